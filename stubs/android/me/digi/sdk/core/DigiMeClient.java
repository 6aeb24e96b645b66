package me.digi.sdk.core;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import me.digi.sdk.core.entities.CAAccounts;
import me.digi.sdk.core.entities.CAFiles;
import me.digi.sdk.core.session.CASession;

/**
 * Stand-in for the digi.me SDK, which no registry reachable here serves. The user's data comes
 * from a folder on this machine instead of the digi.me service: the system property
 * "digime.folder", by default "digime" in the external storage. Its JSON files are the user's
 * files, and its accounts.json, {"accounts": [service names]}, lists the user's accounts.
 * Authorizing opens a session and always succeeds. As the SDK's network calls do, each call tells
 * the listeners on the main thread after it returns; the per-call callbacks are not used.
 */
public class DigiMeClient {
    private static final String ACCOUNTS_FILE = "accounts.json";
    private static DigiMeClient instance;

    private final List<SDKListener> listeners = new CopyOnWriteArrayList<>();
    private final AuthManager authManager = new AuthManager();

    public static synchronized DigiMeClient getInstance() {
        if (instance == null) {
            instance = new DigiMeClient();
        }
        return instance;
    }

    public void addListener(SDKListener listener) {
        listeners.add(listener);
    }

    public void removeListener(SDKListener listener) {
        listeners.remove(listener);
    }

    public AuthManager getAuthManager() {
        return authManager;
    }

    public void authorize(Activity activity, Object callback) {
        final CASession session = new CASession();
        tell(l -> {
            l.sessionCreated(session);
            l.authorizeSucceeded(session);
        });
    }

    public void getFileList(Object callback) {
        File[] files = folder().listFiles((dir, name) -> name.endsWith(".json") && !name.equals(ACCOUNTS_FILE));
        if (files == null) {
            SDKException reason = new SDKException("No digi.me data at " + folder());
            tell(l -> l.clientFailedOnFileList(reason));
            return;
        }
        Arrays.sort(files);
        CAFiles list = new CAFiles();
        list.fileIds = new ArrayList<>();
        for (File file : files) {
            list.fileIds.add(file.getName());
        }
        tell(l -> l.clientRetrievedFileList(list));
    }

    public void getFileJSON(String fileId, Object callback) {
        try (Reader reader = open(fileId)) {
            JsonElement content = JsonParser.parseReader(reader);
            tell(l -> l.jsonRetrievedForFile(fileId, content));
        } catch (IOException | JsonParseException e) {
            SDKException reason = new SDKException(e.toString());
            tell(l -> l.contentRetrieveFailed(fileId, reason));
        }
    }

    public void getAccounts(Object callback) {
        try (Reader reader = open(ACCOUNTS_FILE)) {
            CAAccounts accounts = new Gson().fromJson(reader, CAAccounts.class);
            if (accounts == null || accounts.accounts == null) {
                throw new JsonParseException("no accounts in " + ACCOUNTS_FILE);
            }
            tell(l -> l.accountsRetrieved(accounts));
        } catch (IOException | JsonParseException e) {
            SDKException reason = new SDKException(e.toString());
            tell(l -> l.accountsRetrieveFailed(reason));
        }
    }

    /**
     * Authorizing starts no activity here, so there is no result to take.
     */
    public static class AuthManager {
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
        }
    }

    private static File folder() {
        return new File(System.getProperty("digime.folder", new File(Environment.getExternalStorageDirectory(), "digime").getPath()));
    }

    private static Reader open(String fileName) throws IOException {
        return new InputStreamReader(new FileInputStream(new File(folder(), fileName)), "UTF-8");
    }

    private void tell(Consumer<SDKListener> call) {
        new Handler(Looper.getMainLooper()).post(() -> {
            for (SDKListener listener : listeners) {
                call.accept(listener);
            }
        });
    }
}

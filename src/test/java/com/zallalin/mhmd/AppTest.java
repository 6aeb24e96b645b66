/*
 * Base class for the app's Robolectric tests. Before each test it starts a LocoServer, points
 * LocoComms at it and resets the static state the app keeps between screens; after each test it
 * stops the server. The helpers let a test run the main looper until a background reply lands,
 * check and build the next started screen, seed a registered, logged-in user and send raw commands
 * straight to the server.
 */
package com.zallalin.mhmd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.zallalin.mhmd.utils.DataStorer;
import com.zallalin.mhmd.utils.LocoComms;

import java.util.function.BooleanSupplier;

import loco.LocoServer;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Each test runs the app against its own backend stand-in, started on a free port of this machine.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    static final String EMAIL = "ada@example.org";
    static final String PASSWORD = "lovelace1815";

    Application app;
    LocoServer server;

    @Before
    public void startServer() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Port 0 lets the system pick a free port; getPort then reads the one actually bound.
        server = new LocoServer(0, "stubs/server/notifications.json");
        // The app's screens read these static addresses, so they are overwritten before any
        // activity is built.
        LocoComms.SERVER = "http://localhost:" + server.getPort() + "/loco";
        LocoComms.SERVER_GNUBILA = "http://localhost:" + server.getPort() + "/store/";
        // These fields are static, so they are reset here to keep one test's leftovers out of the
        // next.
        MyDataActivity.dataRequests.clear();
        DashboardActivity.notificationGenerator = null;
        DataStorer.clearDigiMeData();
        DataStorer.clearBrarozoData();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Runs the main thread until the condition holds, while the app's background tasks go on. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Ten-second deadline; each pass sleeps 20 ms so background threads such as HTTP calls can
        // progress, then idles the main looper to run the results they posted.
        long end = System.currentTimeMillis() + 10000;
        // Idling once first lets a condition met by already queued main-thread work pass without
        // sleeping.
        shadowOf(Looper.getMainLooper()).idle();
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Builds the screen that the app started, as Android would, after checking which one it is. */
    <T extends Activity> T next(Class<T> screen) {
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertNotNull("no screen was started", intent);
        // Compares class names from the intent's component, so starting any other screen fails
        // here before it is built.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    <T extends Activity> T waitForNext(Class<T> screen) throws InterruptedException {
        // peekNextStartedActivity leaves the intent queued, so next can still take it with
        // getNextStartedActivity.
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        return next(screen);
    }

    /** A user registered with the backend and logged in, as sign-up and log-in leave the app. */
    void loggedIn() throws Exception {
        command("mhmdRegisterUser", "firstName", "Ada", "lastName", "Lovelace", "email", EMAIL,
                "password", PASSWORD, "isAdult", true, "country", "UK");
        // The session from logon is needed to create the API token; both are then stored as the
        // app keeps them after logging in.
        String session = command("logon", "username", EMAIL, "password", PASSWORD).getString("session");
        String apiToken = command("createApiToken", "session", session).getString("apiToken");
        String[] stored = {"firstName", "Ada", "lastName", "Lovelace", "country", "UK", "emailAddress", EMAIL,
                "pwd", PASSWORD, "session", session, "apiToken", apiToken};
        // stored holds key and value pairs, so i steps by two; for example i = 0 stores firstName
        // as Ada.
        for (int i = 0; i < stored.length; i += 2) {
            DataStorer.storeData(app, stored[i], stored[i + 1]);
        }
    }

    static JSONObject command(String operation, Object... fields) throws Exception {
        JSONObject command = new JSONObject().put("operation", operation);
        // fields alternate a name and a value; an odd count makes fields[i + 1] read past the end
        // and throw.
        for (int i = 0; i < fields.length; i += 2) {
            command.put((String) fields[i], fields[i + 1]);
        }
        return LocoComms.executeLocoCommand(command, LocoComms.SERVER);
    }

    static AlertDialog latestDialog() {
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    static String message(AlertDialog dialog) {
        return shadowOf(dialog).getMessage().toString();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}

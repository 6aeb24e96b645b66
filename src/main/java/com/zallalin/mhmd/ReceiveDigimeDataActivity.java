/*
 * Registers with an external data SDK client, authorizes, then downloads as JSON every file the
 * client lists, showing progress as it goes. onCreate adds the listener and calls authorize.
 * authorizeSucceeded requests the file list, and clientRetrievedFileList then requests the
 * accounts and each file. Every file callback, whether it succeeds or fails, calls updateCounters,
 * which tracks outstanding requests in counter and failures in failedCount. When counter reaches
 * zero, the collected jsonDigime array is stored and the finished state is shown. The listener is
 * removed in onDestroy and before the cancel or continue buttons leave the screen.
 */
package com.zallalin.mhmd;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.zallalin.mhmd.utils.DataStorer;

import java.util.LinkedList;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

import me.digi.sdk.core.DigiMeClient;
import me.digi.sdk.core.SDKException;
import me.digi.sdk.core.SDKListener;
import me.digi.sdk.core.entities.CAAccounts;
import me.digi.sdk.core.entities.CAFileResponse;
import me.digi.sdk.core.entities.CAFiles;
import me.digi.sdk.core.internal.AuthorizationException;
import me.digi.sdk.core.session.CASession;

import org.json.JSONArray;
import org.json.JSONObject;

public class ReceiveDigimeDataActivity extends AppCompatActivity implements SDKListener {

    private TextView statusText;
    private TextView accountInfo;
    private TextView downloadedCount;
    private DigiMeClient dgmClient;
    /**
     * Counts outstanding file requests: raised once for each requested file and lowered once for
     * each file callback in updateCounters.
     */
    private final AtomicInteger counter = new AtomicInteger(0);
    /**
     * Files that failed to download or to parse; subtracted from the shown done count.
     */
    private final AtomicInteger failedCount = new AtomicInteger(0);
    private ImageView ivSpin;
    RotateAnimation rotateAnimation;
    private TextView txtTitle, txtConsent;
    private TextView txtCancel;
    private Button btnResync, btnManageConsents;
    /**
     * Size of the listed file set. A value of 0 sends the continue button to the dashboard, and
     * the value is stored as digime_file_count on that click.
     */
    private int allFiles = 0;
    /**
     * Holds one JSONObject per file parsed successfully and is stored once every request has been
     * answered.
     */
    private JSONArray jsonDigime = null;
    private LinkedList<String> jsonDigimeTypes;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_receive_individual_data);

        dgmClient = DigiMeClient.getInstance();
        jsonDigime = new JSONArray();

        jsonDigimeTypes = new LinkedList<>();
        statusText = findViewById(R.id.status_text);
        accountInfo = findViewById(R.id.accountInfo);
        txtTitle = findViewById(R.id.txt_title);
        txtConsent =findViewById(R.id.txt_consent_message);
        txtCancel =findViewById(R.id.txt_cancel);
        txtCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dgmClient.removeListener(ReceiveDigimeDataActivity.this);
                openDashboardActivity();
            }
        });
        btnResync = findViewById(R.id.btn_sync_again);

        btnResync.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                openConnectDataSourceActivity();

            }
        });

        btnManageConsents = findViewById(R.id.go_to_callback);
        btnManageConsents.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is removed before leaving, and the file count is stored for either
                // destination.
                dgmClient.removeListener(ReceiveDigimeDataActivity.this);
                DataStorer.storeData(getApplicationContext(),"digime_file_count",""+allFiles);
                if(allFiles==0)
                {
                    openDashboardActivity();
                }else{
                    openManageDataActivity();
                }

            }
        });
        btnManageConsents.setVisibility(View.GONE);
        btnResync.setVisibility(View.GONE);
        downloadedCount = findViewById(R.id.counter);
        // The listener is added before authorize is called, so callbacks from the authorization
        // flow reach this activity.
        dgmClient.addListener(this);
        dgmClient.authorize(this, null);
        ivSpin = findViewById(R.id.iv_spin);
        rotateAnimation = new RotateAnimation(
                0f, 360f, Animation.RELATIVE_TO_SELF,
                0.5f, Animation.RELATIVE_TO_SELF, 0.5f);

        rotateAnimation.setInterpolator(new LinearInterpolator());
        rotateAnimation.setDuration(1000);
        rotateAnimation.setRepeatCount(Animation.INFINITE);
        ivSpin.startAnimation(rotateAnimation);

    }

    @Override
    protected void onDestroy() {
        dgmClient.removeListener(this);
        super.onDestroy();
    }

    @Override
    protected void onActivityResult( int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every activity result is forwarded to the client's auth manager, so the authorization
        // started in onCreate can complete.
        dgmClient.getAuthManager().onActivityResult(requestCode, resultCode, data);
    }

    /////// Implement SDKListener functions ////////
    @Override
    public void sessionCreated(@NonNull CASession session) {
        statusText.setText(R.string.session_created);

    }

    @Override
    public void sessionCreateFailed(@NonNull SDKException reason) {
        // When session creation fails, the spinner stops and both buttons are shown so the user
        // can leave or retry.
        btnManageConsents.setVisibility(View.VISIBLE);
        btnResync.setVisibility(View.VISIBLE);
        ivSpin.clearAnimation();

    }

    @Override
    public void authorizeSucceeded(@NonNull CASession session) {
        statusText.setText(R.string.session_authorized);
        // The file list is requested only after authorization succeeds, and its result arrives in
        // clientRetrievedFileList.
        DigiMeClient.getInstance().getFileList(null);

    }

    @Override
    public void authorizeDenied(@NonNull AuthorizationException reason) {

        statusText.setText(R.string.auth_declined);
        ivSpin.clearAnimation();
        btnManageConsents.setVisibility(View.VISIBLE);
        btnResync.setVisibility(View.VISIBLE);
    }

    @Override
    public void authorizeFailedWithWrongRequestCode() {
        ivSpin.clearAnimation();

    }

    @Override
    public void clientRetrievedFileList(@NonNull CAFiles files) {
        accountInfo.setText(R.string.fetch_accounts);
        DigiMeClient.getInstance().getAccounts(null);

        // SDK has successfully retrieved a list of files,
        // each item represents a file ID which can be used to retrieve a file content
        downloadedCount.setText(String.format(Locale.getDefault(), "Downloaded : %d/%d", 0, files.fileIds.size()));
        allFiles = files.fileIds.size();
        // Each id raises counter before its JSON is requested. With three ids, counter rises by
        // three, and each of the three answers lowers it by one.
        for (String fileId : files.fileIds) {
            counter.incrementAndGet();
           DigiMeClient.getInstance().getFileJSON(fileId, null);
        }
        // With no files there is nothing to count down, so the no-data state is shown now.
        if (allFiles == 0) {
            stopSpinning(false);
        }

        String progress = getResources().getQuantityString(R.plurals.files_retrieved, files.fileIds.size(), files.fileIds.size());
        statusText.setText(progress);
        // The buttons are shown as soon as the list arrives, even while downloads may still be
        // running.
        btnManageConsents.setVisibility(View.VISIBLE);
        btnResync.setVisibility(View.VISIBLE);


    }

    @Override
    public void clientFailedOnFileList(@NonNull SDKException reason) {

        ivSpin.clearAnimation();
        btnManageConsents.setVisibility(View.VISIBLE);
        btnResync.setVisibility(View.VISIBLE);

    }

    @Override
    public void contentRetrievedForFile(@NonNull String fileId, @NonNull CAFileResponse caFileResponse) {
        // File contents are requested as JSON and handled in jsonRetrievedForFile
    }

    @Override
    public void jsonRetrievedForFile(@NonNull String fileId, @NonNull JsonElement content) {

        // SDK has successfully retrieved a content of file
        try {
            // The content is parsed again from its Gson text into an org.json object. A parse
            // failure counts as failed but still completes this request.
            jsonDigime.put(new JSONObject(content.toString()));
        } catch (Exception e) {
            e.printStackTrace();
            failedCount.incrementAndGet();
        }
        updateCounters();
    }

    @Override
    public void contentRetrieveFailed(@Nullable String fileId, @NonNull SDKException reason) {
        // SDK failed to retrieve a content of the file
        failedCount.incrementAndGet();
        updateCounters();
    }

    @Override
    public void accountsRetrieved(@NonNull CAAccounts accounts) {

        accountInfo.setText(String.format(Locale.getDefault(), "Returning data for %d accounts: %s", accounts.accounts.size(), accounts.getAllServiceNames()));

    }

    @Override
    public void accountsRetrieveFailed(@NonNull SDKException reason) {
        accountInfo.setText(R.string.account_fail);
    }


    /////// Log counters ////////
    private void updateCounters() {
        // Each answered request lowers counter. The done count is allFiles minus outstanding minus
        // failed; with 5 files, 1 failed and 1 outstanding, current is 1 and the counter shows
        // 3/5.
        int current = counter.decrementAndGet();

        downloadedCount.setText(String.format(Locale.getDefault(), "%d/%d;\n", allFiles - current - failedCount.get(), allFiles));

        // stopSpinning(true) runs whenever the last request is answered, whatever failedCount
        // holds, and the collected array is stored afterwards.
        if (current == 0) {
            stopSpinning(true);

            try {
                DataStorer.storeDigiMeData(jsonDigime);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }
    /**
     * Both branches only enable the buttons, since the SDK callbacks set their visibility. Success
     * also reveals the consent text, and the empty branch relabels the continue button for the
     * dashboard.
     */
    private void stopSpinning(boolean dataExists){
        if(dataExists){
            ivSpin.clearAnimation();
            ivSpin.setImageResource(R.drawable.ic_tick_icon);
            txtTitle.setText("DATA SYNC FINISHED");
            txtConsent.setVisibility(View.VISIBLE);
            btnManageConsents.setEnabled(true);
            btnResync.setEnabled(true);
        }else{
            ivSpin.clearAnimation();
            ivSpin.setImageResource(R.drawable.ic_tick_icon_alt);
            txtTitle.setText("NO NEW DATA AVAILABLE");
            btnManageConsents.setEnabled(true);
            btnResync.setEnabled(true);
            btnManageConsents.setText("GO TO DASHBOARD");
        }
    }

    /**
     * Each navigation helper finishes this activity, so Back does not return to the download
     * screen.
     */
    private void openManageDataActivity() {
        Intent i = new Intent(this, ManageDataActivity.class);
        startActivity(i);
        finish();
    }
    private void openDashboardActivity() {
        Intent i = new Intent(this, DashboardActivity.class);
        startActivity(i);
        finish();
    }
    private void openConnectDataSourceActivity() {
        Intent i = new Intent(this, ConnectDataSourceActivity.class);
        startActivity(i);
        finish();
    }
}

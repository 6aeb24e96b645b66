/*
 * Opens an external FHIR export through a deep link and, once the user comes back to this screen,
 * imports the exported files from the fhir folder on external storage and shows the outcome.
 * onCreate builds the screen and spinner, gives FHIRSettingsManager the folder and keys, launches
 * the link and records the launch time. A later onResume calls getFiles, which cuts the folder
 * down to one file per type, and passes the listing to handleImport. handleImport decrypts each
 * file into jsonBrarozo, stores the array and calls stopSpinning. The flags brarozoExportRequested
 * and handleImportCalled limit the import to one run per activity instance.
 */
package com.zallalin.mhmd;

import ai.brarozo.medicuscore.FHIRCryptography;
import ai.brarozo.medicuscore.FHIRSettingsManager;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zallalin.mhmd.utils.DataStorer;

import java.io.File;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class ReceiveBrarozoDataActivity extends AppCompatActivity {

    /**
     * Key strings that configure hands to FHIRSettingsManager before the export link is launched.
     */
    private static final String PUBLIC_KEY = "YOUR_FHIR_PUBLIC_KEY";
    private static final String PRIVATE_KEY = "YOUR_FHIR_PRIVATE_KEY";


    /**
     * Launched with ACTION_VIEW in onCreate, so whichever app handles the link performs the
     * export.
     */
    private static final String DEEP_LINK_URL = "https://brarozo.page.link/fhirexport";

    private TextView statusText;
    private TextView accountInfo;
    private TextView downloadedCount;
    /**
     * Set at the end of onCreate once the link has been launched; onResume imports only after this
     * is true.
     */
    private boolean brarozoExportRequested = false;

    private ImageView ivSpin;
    RotateAnimation rotateAnimation;
    private TextView txtTitle, txtConsent;
    private TextView txtCancel;
    private Button btnResync, btnManageConsents;
    /**
     * Number of files passed to handleImport. A value of 0 sends the continue button to the
     * dashboard instead of the manage screen, and the value is stored as brarozo_file_count on
     * that click.
     */
    private int allFiles = 0;

    /**
     * Read by onResume and set at the start of handleImport, so a later resume neither imports
     * again nor appends more objects to jsonBrarozo.
     */
    boolean handleImportCalled = false;
    /**
     * onCreate replaces this with the real launch time before any onResume can run; onResume
     * measures the one-second wait from it.
     */
    long exportRequestTime = 1000000000000000000L;

    /**
     * Holds one JSONObject per decrypted file and is handed whole to DataStorer.storeBrarozoData.
     */
    private JSONArray jsonBrarozo = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_receive_individual_data);


        jsonBrarozo = new JSONArray();

        statusText = findViewById(R.id.status_text);
        accountInfo = findViewById(R.id.accountInfo);
        txtTitle = findViewById(R.id.txt_title);
        txtConsent = findViewById(R.id.txt_consent_message);
        txtCancel = findViewById(R.id.txt_cancel);
        txtCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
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
                // The count is stored before either screen opens. A zero count means no file
                // arrived, so the dashboard opens instead of the manage screen.
                DataStorer.storeData(getApplicationContext(),"brarozo_file_count",""+allFiles);
                if(allFiles==0)
                {
                    openDashboardActivity();
                }else{
                    openManageDataActivity();
                }

            }
        });
        // Both actions stay hidden until stopSpinning reveals them after the import.
        btnManageConsents.setVisibility(View.GONE);
        btnResync.setVisibility(View.GONE);

        downloadedCount = findViewById(R.id.counter);
        ivSpin = findViewById(R.id.iv_spin);
        // Pivots at half the width and half the height, so the icon turns in place once per second
        // until stopSpinning clears the animation.
        rotateAnimation = new RotateAnimation(
                0f, 360f, Animation.RELATIVE_TO_SELF,
                0.5f, Animation.RELATIVE_TO_SELF, 0.5f);

        rotateAnimation.setInterpolator(new LinearInterpolator());
        rotateAnimation.setDuration(1000);
        rotateAnimation.setRepeatCount(Animation.INFINITE);
        ivSpin.startAnimation(rotateAnimation);

        // The folder and keys are set before the link is launched, so they are in place when the
        // user returns.
        configure();

        //1. open Brarozo Deep Link
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(DEEP_LINK_URL));
        startActivity(intent);
        exportRequestTime = System.currentTimeMillis();
        brarozoExportRequested = true;
    }

    private void configure() {
        // The same folder that getFiles scans, built from the external storage root.
        FHIRSettingsManager.setFolderPath(Environment.getExternalStorageDirectory().getAbsolutePath() + "/fhir/");
        FHIRSettingsManager.setPublicKey(PUBLIC_KEY);
        FHIRSettingsManager.setPrivateKey(PRIVATE_KEY);
    }

    /**
     * Cuts the export folder down to the last file, in name order, of each type and returns what
     * remains. Any exception, such as listFiles returning null for a missing folder, is printed,
     * and the folder is listed again, so the result may itself be null.
     */
    private File[] getFiles() {
        String path = Environment.getExternalStorageDirectory().toString() + "/fhir/";
        File directory = new File(path);

        //iterate over files ,group them by types and keep the latest one for each type

        try{
            LinkedList<Integer> toDeleteRefs = new LinkedList<>();
            LinkedList<File> toNotDelete = new LinkedList<>();

        String lastString = "";
        int i;
        // sorted by name, each type's files stand together, oldest first
        File[] sorted = directory.listFiles();
        Arrays.sort(sorted);
        for( i = 0; i<sorted.length; i++){
            File file = sorted[i];
            String fPath = file.getPath();
            // the last 14 characters hold the timestamp; the rest identifies the type
            String fPath_NoTime = fPath.substring(fPath.length() - 14, fPath.length());
            // The group key is the path with that suffix removed, and each change of key marks
            // index i as the start of a new group. For example, sorted keys A, A, B give
            // toDeleteRefs [0, 2].
            if (!(lastString.equals(fPath.replace(fPath_NoTime, "")))) {
                lastString = fPath.replace(fPath_NoTime, "");

                toDeleteRefs.add(i);
}
        }
            //check what to delete , meaning the nearest of each
            for(i =1 ; i<toDeleteRefs.size(); i++){
                // The file just before each group start is the last file of the previous group.
                // With [0, 2] this keeps sorted[1]; the first start is skipped because no group
                // comes before it.
                toNotDelete.add(sorted[toDeleteRefs.get(i)-1]);
            }
            // The last file overall closes the final group. With three files this keeps sorted[2],
            // which leaves sorted[0] to be deleted.
            if(sorted.length > 0 )
            toNotDelete.add(sorted[sorted.length-1]);

            //delete all files that are not in
            for( i = directory.listFiles().length-1;i>=0; i--){
                File fdelete = directory.listFiles()[i];
                boolean skip = false;
                for(int j=0; j<toNotDelete.size(); j++){
                    if (fdelete.getPath().equals( toNotDelete.get(j).getPath())){

                        skip = true;
                    }
                }
                if (!skip) {
                    if (fdelete.exists()) {
                            // The file is made writable before deletion. The delete result is only
                            // printed, so a file that fails to delete stays in the returned
                            // listing.
                            fdelete.setWritable(true);
                            if (fdelete.delete()) {
                                System.out.println("file Deleted");
                            } else {
                                System.out.println("file not Deleted : PROBLEM");
                            }
                    }
                }
            }

        }catch (Exception e){
            e.printStackTrace();
        }


        return directory.listFiles();
    }

    /**
     * Asks the system for the given permissions under request code 1.
     */
    protected void checkAndroidPermissions(String[] androidPermissions) {
        ActivityCompat.requestPermissions(this, androidPermissions, 1);
    }

    /**
     * Decrypts each file by name through FHIRCryptography, parses the result as a JSONObject into
     * jsonBrarozo and updates the counter, for example "Downloaded : 2/5" after the second of five
     * files. A file that fails to parse is printed and skipped but still counted. The whole array
     * is then stored, and the finished state is shown only when at least one file was listed.
     */
    private void handleImport(File[] files) {
        handleImportCalled = true; //Indicates if we have called the method or not - we dont want it to be called more than once
        //Access the contents of the files now which will be unencrypted and json encoded
        if (files != null) {
            allFiles = files.length;
            int currentCount = 0;
            for (File file : files) {
                String fileContent = FHIRCryptography.decrypt(file.getName());
                currentCount++;


                downloadedCount.setText(String.format(Locale.getDefault(), "Downloaded : %d/%d", currentCount, allFiles));
                try {
                    jsonBrarozo.put( new JSONObject(fileContent));
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
            try{
                DataStorer.storeBrarozoData(jsonBrarozo);
            }catch (Exception e ){e.printStackTrace();
            }
            stopSpinning(allFiles > 0);
        } else {
            // no export folder could be read
            stopSpinning(false);
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        System.out.println();
    }


    //On returning from the Brarozo export, import the exported files once
    @Override
    public void onResume() {
        super.onResume();

        // The import waits until the link has been launched and no import has run yet. The
        // one-second gap skips any onResume that comes within a second of the launch, usually the
        // one right after onCreate, so the folder is read after the user returns.
        if(brarozoExportRequested == true && handleImportCalled == false) {
            if( (System.currentTimeMillis()-exportRequestTime) >1000)
                handleImport(getFiles());
        }
    }

    /**
     * Stops the spinner and switches to the success or the empty state. Both branches show and
     * enable the two buttons; only success reveals the consent text, and the empty branch relabels
     * the continue button for the dashboard.
     */
    private void stopSpinning(boolean dataExists){
        if(dataExists){
            ivSpin.clearAnimation();
            ivSpin.setImageResource(R.drawable.ic_tick_icon);
            txtTitle.setText("DATA SYNC FINISHED");
            txtConsent.setVisibility(View.VISIBLE);
            btnManageConsents.setVisibility(View.VISIBLE);
            btnManageConsents.setEnabled(true);
            btnResync.setVisibility(View.VISIBLE);
            btnResync.setEnabled(true);
        }else{
            ivSpin.clearAnimation();
            ivSpin.setImageResource(R.drawable.ic_tick_icon_alt);
            txtTitle.setText("NO NEW DATA AVAILABLE");
            btnManageConsents.setEnabled(true);
            btnManageConsents.setVisibility(View.VISIBLE);
            btnManageConsents.setText("GO TO DASHBOARD");
            btnResync.setVisibility(View.VISIBLE);
            btnResync.setEnabled(true);

        }
    }

    /**
     * Each navigation helper finishes this activity, so Back does not return to the import screen.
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

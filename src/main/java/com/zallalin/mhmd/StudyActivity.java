/*
 * Shows one data request, picked from the shared MyDataActivity.dataRequests list, and lets the
 * user accept or decline it. The "studyID" extra is used as a list index. populateTextViews fills
 * the views, builds dataToSave as "*"-joined title, requested data and organisation, and logs the
 * current status. Accept and decline change contractStatusID in the shared list, log again with an
 * "accepted" or "declined" suffix, and return to MyStudiesActivity. Each log line goes through
 * saveStudyData, which appends to studies.txt and bumps the "studyCount" preference only while the
 * "survey_sent" preference is not "true".
 */
package com.zallalin.mhmd;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.util.Linkify;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zallalin.mhmd.utils.DataRequest;
import com.zallalin.mhmd.utils.DataStorer;

import java.io.File;
import java.io.FileWriter;

public class StudyActivity extends AppCompatActivity {
    TextView
            txtDateRange
            ,txtStatus
            ,txtOrganisation
            ,txtRequestedData
            ,txtDetails
            ,txtContractTitle;
    /**
     * Set by populateTextViews during onCreate; both button handlers append a status suffix to it,
     * so it must be filled before they can run.
     */
    String dataToSave = "";

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_study);
        // A position in MyDataActivity.dataRequests, not a request id; a missing extra gives 0 and
        // so shows the first entry.
        final int studyID = this.getIntent().getIntExtra("studyID", 0);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setHomeAsUpIndicator(R.drawable.ic_arrow_back_white_24dp);
        actionBar.setDisplayHomeAsUpEnabled(true);

        txtDateRange = findViewById(R.id.txtDateRange);
        txtStatus = findViewById(R.id.txtStatus);
        txtOrganisation = findViewById(R.id.txtOrganisation);
        txtRequestedData = findViewById(R.id.txtDataRequested);
        txtDetails = findViewById(R.id.txtContractDetails);
        txtContractTitle = findViewById(R.id.txtContractTitle);

        // Runs before the listeners are attached, so dataToSave is ready for them; every opening
        // of the screen also writes one log line.
        populateTextViews(studyID);

        Button btnDecline = findViewById(R.id.button_decline);
        btnDecline.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {

                // 2 is the declined code (see populateTextViews), so the dialog only appears for
                // pending or active requests; tapping on an already declined one does nothing.
                if(MyDataActivity.dataRequests.get(studyID).contractStatusID != 2) {
                    AlertDialog alert = new AlertDialog.Builder(StudyActivity.this).create();
                    alert.setTitle("Decline Consent");
                    alert.setMessage("If you intend to decline the request, please click 'OK'");

                    alert.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            txtStatus.setText("Declined");
                            MyDataActivity.dataRequests.get(studyID).contractStatusID = 2;
                            saveStudyData(getApplicationContext(), dataToSave+"*declined");
                            openStudiesActivity("Declined");
                            dialog.dismiss();
                        }
                    });
                    alert.setButton(DialogInterface.BUTTON_NEGATIVE, "CANCEL", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    alert.show();
                }
            }
        });

        Button btnAccept = findViewById(R.id.button_accept);
        // Unlike decline there is no confirmation and no status check, so each tap on an already
        // active request logs another "accepted" line.
        btnAccept.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                txtStatus.setText("Active");
                MyDataActivity.dataRequests.get(studyID).contractStatusID = 1;
                saveStudyData(getApplicationContext(), dataToSave+"*accepted");
                openStudiesActivity("Active");
            }
        });
    }

    /**
     * Example: a "studyCount" of "3" becomes "4", and an empty value becomes "1". The appended
     * line reads "<millis>*<title>*<requested>*<organisation>*<status>" followed by "\n\r". The
     * count is stored before the file write, so it rises even when the write fails, because write
     * errors are only printed.
     */
    private void saveStudyData(Context context, String textString){
        if(!DataStorer.retrieveData(context, "survey_sent").equals("true")) {
            int studyCount = 1;

            if(!DataStorer.retrieveData(context, "studyCount").equals("")){
                studyCount = Integer.parseInt(DataStorer.retrieveData(context, "studyCount")) + 1;
            }
            DataStorer.storeData(context, "studyCount", ""+studyCount);
            String time = System.currentTimeMillis() + "*";
            textString = time + textString + "\n\r";
            try{
                String savedSurveyFilename = "studies.txt";
                File directories = new File(context.getFilesDir(), savedSurveyFilename);

                // Opens the file in append mode, so earlier lines are kept; try-with-resources
                // closes the writer even if write throws.
                try (FileWriter fw = new FileWriter(directories.getAbsoluteFile(), true)) {
                    fw.write(textString);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void populateTextViews(final int _position){
        DataRequest dataRequest = MyDataActivity.dataRequests.get(_position);
        txtDateRange.setText(dataRequest.contractDateRange);
        txtOrganisation.setText(dataRequest.contractOrganisation);
        txtRequestedData.setText(dataRequest.contractRequestedData);
        txtDetails.setText(dataRequest.contractDetails);
        txtContractTitle.setText(dataRequest.contractTitle);
        // Web links are made clickable only when the details text contains "http".
        if(dataRequest.contractDetails.contains("http")) {
            Linkify.addLinks(txtDetails, Linkify.WEB_URLS);
        }

        dataToSave = dataRequest.contractTitle+"*"+dataRequest.contractRequestedData+"*"+dataRequest.contractOrganisation;
        String dataStatus = "";

        // Codes other than 0, 1 and 2 leave txtStatus unchanged and dataStatus empty, so the log
        // line then ends in a bare "*".
        switch (dataRequest.contractStatusID) {
            case 0:
                dataStatus = "Pending";
                txtStatus.setText(dataStatus);
                break;
            case 1:
                dataStatus = "Active";
                txtStatus.setText(dataStatus);
                break;
            case 2:
                dataStatus = "Declined";
                txtStatus.setText(dataStatus);
                break;
        }
        saveStudyData(this, dataToSave+"*"+dataStatus);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_kebab, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        boolean returnVal;
        switch (id){
            // The toolbar arrow starts MyStudiesActivity with an empty "type" rather than just
            // going back.
            case android.R.id.home:
                openStudiesActivity("");
                returnVal = true;
                break;
            default:
                returnVal = super.onOptionsItemSelected(item);
                break;
        }
        return returnVal;
    }

    /**
     * Passes s as the "type" extra and finishes this activity, so it is not left on the back
     * stack.
     */
    private void openStudiesActivity(String s) {
        Intent i = new Intent(this, MyStudiesActivity.class);
        i.putExtra("type", s);
        startActivity(i);
        finish();
    }
}

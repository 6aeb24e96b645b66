/*
 * Shows the user a list of data consents and, when they confirm, records the consents and uploads
 * their stored data from two sources. The save button in the list footer opens a confirmation
 * dialog. Confirming appends the consents to a local file and starts two chains of background
 * tasks, one per source. Each chain gets an upload token from the server, uploads that source's
 * data with it, and then registers the returned data token together with the consents. The chains
 * share the clicked, uploadAttempted and spinnerClosed flags, the one dialog and the one spinner,
 * and entry 1 of the adapter's static dataConsents list is the consent set used throughout.
 */
package com.zallalin.mhmd;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.zallalin.mhmd.utils.CustomExpandableListAdapter;
import com.zallalin.mhmd.utils.DataConsentsObject;
import com.zallalin.mhmd.utils.DataStorer;
import com.zallalin.mhmd.utils.ExpandableListDataManager;
import com.zallalin.mhmd.utils.LocoComms;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
This activity is in charge of managing the data consents.

It displays a list of data consents, and asks for consent from the user.
 */

public class ManageDataActivity extends AppCompatActivity{
    /**
     * Built from the title and subtitle lists and given the footer view that holds the save
     * button.
     */
    CustomExpandableListAdapter expandableListAdapter;
    ExpandableListView expandableListView;
    List<String> expandableListTitle;
    ArrayList<String> expandableListDetail;
    List<String> expandableListSubtitle;
    Button button_save;
    /**
     * Shared by the confirm handler and the task callbacks that set it back to false.
     */
    boolean clicked = false;
    /**
     * The two upload tasks each set one of these flags. Once both are set, the next upload of data
     * to finish closes the spinner and dialog.
     */
    boolean uploadAttemptedDigime = false;
    boolean uploadAttemptedBrarozo = false;
    /**
     * Set once the spinner is closed; showing it again clears it, so it closes once per attempt.
     */
    boolean spinnerClosed = false;

    /**
     * Created once in onCreate and reused for every attempt: shown on confirm and closed only
     * through cancelWaitingSpinner.
     */
    private ProgressDialog waitingSpinner;

    //On Create method, mandatory for Android apps.
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_data_manage);

        Toolbar infoBar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(infoBar);

        //Pan the window so the focused field stays visible when the keyboard opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        // Runs before the list exists, so confirm always has a spinner to show; both spinner
        // helpers skip their work while it is null.
        setupWaitingSpinner();

        expandableListView = (ExpandableListView) findViewById(R.id.expandableListView);
        LayoutInflater mInflater=(LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Header and footer are inflated without a parent and are attached to the list further
        // down with addHeaderView and addFooterView.
        LinearLayout header = (LinearLayout) mInflater.inflate(R.layout.data_items_header,null);
        LinearLayout footer=(LinearLayout) mInflater.inflate(R.layout.data_items_footer,null);
        // The save button is looked up in the footer view rather than the activity layout, because
        // it sits in the list footer.
        button_save = (Button) footer.findViewById(R.id.button_save);
        button_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A new dialog is built on every tap, and the tasks started from it keep this
                // instance and dismiss it when they finish.
                final AlertDialog alertDialog = new AlertDialog.Builder(ManageDataActivity.this).create();

                // The dialog body is the manage_alert layout, and its two text views act as the
                // confirm and cancel buttons because no dialog buttons are set.
                View mView = getLayoutInflater().inflate(R.layout.manage_alert, null);

                alertDialog.setView(mView);

                TextView btnTextConf = (TextView) mView.findViewById(R.id.txtConf);
                TextView btnTextNeg = (TextView) mView.findViewById(R.id.txtNeg);

                alertDialog.setTitle("Set Consents");
                alertDialog.setMessage("The consents you have set will now be associated with the data you registered with MHMD.\r\nYou can change these at any time.");
                alertDialog.setCancelable(true);

                btnTextConf.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // clicked stays true until a task callback or closeSpinnerAndAlert resets
                        // it, so further taps while the chains run start nothing.
                        if(!clicked) {
                            clicked = true;
                            // Consents are written locally before any network call, so they are
                            // kept even when every upload later fails.
                            saveConsentsToFile(getApplicationContext(), CustomExpandableListAdapter.dataConsents.get(1).getJSON().toString());

                            // With no data from either source there is nothing to upload.
                            if (DataStorer.getIndividualDataDigime() == null && DataStorer.getIndividualDataBrarozo() == null) {
                                closeSpinnerAndAlert(alertDialog, false);
                                return;
                            }

                            // Each later step is a new task started from the previous task's
                            // onPostExecute, so the results of the two chains can arrive
                            // interleaved and in either order.
                            new RegisterTaskDigime(alertDialog).execute();

                            new RegisterTaskBrarozo(alertDialog).execute();

                            // The spinner is shown after both tasks are queued, but their
                            // onPostExecute runs on the main thread only after this handler
                            // returns, so it cannot be closed before it is shown.
                            showWaitingSpinner();
                        }
                    }
                });

                btnTextNeg.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Cancelling only closes the dialog; nothing has been written to the file
                        // or uploaded at this point.
                        alertDialog.dismiss();
                    }
                });


                alertDialog.show();

                // Analytics events are logged as soon as the dialog opens, before the user has
                // confirmed or cancelled.
                sendToFirebase(CustomExpandableListAdapter.dataConsents.get(1));
            }
        });


        expandableListView.addHeaderView(header);
        expandableListView.addFooterView(footer);

        expandableListDetail = ExpandableListDataManager.getData();
        expandableListTitle = ExpandableListDataManager.getData();
        expandableListSubtitle = ExpandableListDataManager.getSubtitles();
        expandableListAdapter = new CustomExpandableListAdapter(this, expandableListTitle, expandableListSubtitle, footer);
        expandableListView.setAdapter(expandableListAdapter);
        expandableListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {

            @Override
            public void onGroupExpand(int groupPosition) {
            }
        });

        expandableListView.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {

            @Override
            public void onGroupCollapse(int groupPosition) {
                //Do nothing
            }
        });

        // None of the three list listeners act; onChildClick returns false, so the list still
        // treats child clicks in its default way.
        expandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

            @Override
            public boolean onChildClick(ExpandableListView parent, View v,
                                        int groupPosition, int childPosition, long id) {
                return false;
            }
        });
    }

    /**
     * Appends one two-line record to consents.txt in the app's private files directory and marks
     * consent as given, but does nothing when the stored survey_sent value is "true". It is
     * static, so any Context is enough to call it. Write failures are only printed, and the caller
     * is not told.
     */
    public static void saveConsentsToFile(Context context, String textString) {
        if(!DataStorer.retrieveData(context, "survey_sent").equals("true")) {
            // The consentGiven flag is stored before the file is written, so it is set even when
            // the write fails.
            DataStorer.storeData(context, "consentGiven", "1");
            String filenameF;
            // First line of the record, e.g. "digimeFileCount: 3, brarozoFileCount: 1, <epoch
            // millis>". The second line is the consent JSON.
            String consentSerializerLine = "digimeFileCount: " + DataStorer.retrieveData(context, "digime_file_count") + ", brarozoFileCount: " + DataStorer.retrieveData(context, "brarozo_file_count") + ", " + System.currentTimeMillis() + "\n";
            consentSerializerLine += textString + "\n";
            try {
                filenameF = "consents.txt";
                File fileF = new File(context.getFilesDir(), filenameF);
                // The true argument opens the file in append mode, so each confirm adds a record
                // instead of replacing the last. try-with-resources closes the writer even when
                // write throws.
                try (FileWriter fileWriter2 = new FileWriter(fileF.getAbsoluteFile(), true)) {
                    fileWriter2.write(consentSerializerLine);
                }
            } catch (
                    Exception e)

            {
                e.printStackTrace();
            }
        }
    }

    //Menu management.
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_data_manage, menu);
        // Returning true makes the inflated menu appear.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        switch (item.getItemId()) {
            // Skip leaves for the dashboard without saving consents or uploading anything.
            case R.id.skip:
                openDashboardActivity();
                break;
            case 2:

                break;
            default://Something else
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    //Opens the dashboard and finishes this activity.
    private void openDashboardActivity() {
        Intent intent = new Intent(this, DashboardActivity.class);
        startActivity(intent);
        // finish() takes this activity off the back stack, so Back from the dashboard does not
        // return here; later task callbacks test isFinishing() to see that this has happened.
        finish();
    }

    /**
     * Logs one SELECT_CONTENT analytics event per entry in the consent object's dataTypes: with
     * three entries, three events with ITEM_ID MHMD_Con_0, MHMD_Con_1 and MHMD_Con_2. Each event
     * carries the pair's first value as ITEM_NAME and its second as a custom content parameter. It
     * uses the static analytics instance held by SplashActivity.
     */
    private void sendToFirebase(DataConsentsObject dataConsentsObject) {
        for(int i = 0; i < dataConsentsObject.dataTypes.size(); i++) {
            Bundle bundle2 = new Bundle();
            bundle2.putString(FirebaseAnalytics.Param.ITEM_ID, "MHMD_Con_" + i);
            bundle2.putString(FirebaseAnalytics.Param.ITEM_NAME, dataConsentsObject.dataTypes.get(i).first);
            bundle2.putString("content", dataConsentsObject.dataTypes.get(i).second);
            SplashActivity.mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle2);
        }
    }

    private void setupWaitingSpinner() {
        waitingSpinner = new ProgressDialog(this,
                R.style.MyTheme);
        // Cancelable, so Back can close the spinner, but that leaves spinnerClosed unchanged and
        // the running tasks keep going.
        waitingSpinner.setCancelable(true);
        waitingSpinner.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        waitingSpinner.setProgressStyle(android.R.style.Widget_Material_ProgressBar_Large);
        // Indeterminate, because the task chains report no progress.
        waitingSpinner.setIndeterminate(true);
    }

    /**
     * Does nothing while the spinner is already showing, so a repeated call neither shows it again
     * nor resets spinnerClosed.
     */
    private void showWaitingSpinner() {
        if (waitingSpinner != null
                && !waitingSpinner.isShowing()) {
            spinnerClosed = false;
            waitingSpinner.show();
        }
    }

    /**
     * Called from closeSpinnerAndAlert and from the Digime consent step. Exceptions are caught and
     * printed so that the calling callback still carries on with its next steps.
     */
    private void cancelWaitingSpinner() {
        try {
            // dismiss() keeps the dialog object, so it can be shown again. spinnerClosed then makes
            // every later call do nothing until it is.
            if (!spinnerClosed && waitingSpinner != null
                    && waitingSpinner.isShowing()) {
                waitingSpinner.dismiss();
            }
            // Set even when nothing was showing, so the upload callbacks, which test
            // !spinnerClosed, stop closing the dialog after the first close.
            spinnerClosed = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Uploads the Digime data using the upload token from RegisterTaskDigime and, on success,
     * starts consent registration with the data token the server returns. The result string is the
     * server's JSON, "no data" when nothing is stored, or "UNDEFINED" when the request or the JSON
     * handling threw.
     */
    private class UploadDataToGnubilaTaskDigime extends AsyncTask<String, Void, String> {

        private String gToken = "";
        private AlertDialog alrt;

        public UploadDataToGnubilaTaskDigime(AlertDialog alrt, String _gT) {
            this.alrt = alrt;
            this.gToken = _gT;
        }

        @Override
        protected String doInBackground(String... params) {
            String stringResponse = "UNDEFINED";
            try {
                // Set in the background before the data is read, so the source counts as attempted
                // even when it has no data or the request throws.
                uploadAttemptedDigime = true;

                JSONObject command = DataStorer.getIndividualDataDigime();

                if(command != null) {
                    System.out.println("digime token: " + gToken);

                    // The token is sent with a slash appended, so a token abc goes out as abc/.
                    JSONObject response = LocoComms.executeGnubilaCommand(command, LocoComms.SERVER_GNUBILA, gToken + "/");

                    stringResponse = response.toString();
                }
                else{
                    stringResponse = "no data";
                }
            } catch (IOException | JSONException e) {
                e.printStackTrace();
            }
            return stringResponse;
        }

        protected void onPostExecute(String temp) {
            // Runs on the main thread once this upload is done, so the dashboard opens after it.
            if (!temp.contains("no data") && uploadAttemptedBrarozo && uploadAttemptedDigime && !spinnerClosed) {
                closeSpinnerAndAlert(alrt, false);
            }
            // A "no data" result is neither an error nor a success: no toast is shown, no token is
            // read and no consents are registered.
            if ((temp.contains("error") || temp.contains("UNDEFINED"))&&!temp.contains("no data")) {
                Toast.makeText(ManageDataActivity.this, temp, Toast.LENGTH_LONG).show();
            }else if(!temp.contains("no data")){
                try{
                    // If the response has no token field, the exception is caught and printed, and
                    // the upload date is not stored and the data is not cleared.
                    String lastDataToken = (new JSONObject(temp)).getString("token");

                    DataStorer.storeData(ManageDataActivity.this.getApplicationContext(), "lastUploadDate", (System.currentTimeMillis()) + "");

                    // Stored data is cleared only after a successful upload, so after a failed
                    // upload the data is still there for the next attempt.
                    DataStorer.clearDigiMeData();

                    //We register the consents given by user.
                    new RegisterFirstConsentsTaskDigime(alrt, lastDataToken, (CustomExpandableListAdapter.dataConsents.get(1)), "FedEHR").execute();

                }catch(Exception err){
                    err.printStackTrace();
                }

            }
            // Reset whatever the outcome, so the confirm button responds again once this upload
            // has returned.
            clicked = false;
        }

    }
    /**
     * Same flow as the Digime upload, but it reads Brarozo data and starts the Brarozo consent
     * registration.
     */
    private class UploadDataToGnubilaTaskBrarozo extends AsyncTask<String, Void, String> {

        private String gToken = "";
        private AlertDialog alrt;

        public UploadDataToGnubilaTaskBrarozo(AlertDialog alrt, String _gT) {
            this.alrt = alrt;
            this.gToken = _gT;
        }

        @Override
        protected String doInBackground(String... params) {
            String stringResponse = "UNDEFINED";
            try {
                // As in the Digime task, this is set before reading data so that the other
                // upload's callback can see this attempt.
                uploadAttemptedBrarozo = true;

                JSONObject command = DataStorer.getIndividualDataBrarozo();

                if(command != null) {
                    System.out.println("brarozo token: " + gToken);

                    JSONObject response = LocoComms.executeGnubilaCommand(command, LocoComms.SERVER_GNUBILA, gToken + "/");

                    stringResponse = response.toString();
                }
                else{
                    stringResponse = "no data";
                }
            } catch (IOException | JSONException e) {
                e.printStackTrace();
            }
            return stringResponse;
        }

        protected void onPostExecute(String temp) {
            // For example, if Digime returns "no data" and Brarozo uploads, only this callback can
            // close the dialog, and it does so because the Digime background step has already set
            // its flag.
            if (!temp.contains("no data") && uploadAttemptedBrarozo && uploadAttemptedDigime && !spinnerClosed) {
                closeSpinnerAndAlert(alrt, false);
            }
            if ((temp.contains("error") || temp.contains("UNDEFINED"))&&!temp.contains("no data")) {
                Toast.makeText(ManageDataActivity.this, temp, Toast.LENGTH_LONG).show();
            }else if(!temp.contains("no data")){
                try{
                    String lastDataToken = (new JSONObject(temp)).getString("token");

                    DataStorer.storeData(ManageDataActivity.this.getApplicationContext(), "lastUploadDate", (System.currentTimeMillis()) + "");

                    // Clears only the Brarozo data; the Digime chain clears its own.
                    DataStorer.clearBrarozoData();

                    //We register the consents given by user.
                    new RegisterFirstConsentsTaskBrarozo(alrt, lastDataToken, (CustomExpandableListAdapter.dataConsents.get(1)), "FedEHR").execute();

                }catch(Exception err){
                    err.printStackTrace();
                }

            }
            clicked = false;
        }

    }

    /**
     * First step of the Digime chain: it asks the main server for an upload token using the stored
     * API token and then passes the token to the Digime upload task.
     */
    private class RegisterTaskDigime extends AsyncTask<String, Void, String> {

        private AlertDialog alrt;

        public RegisterTaskDigime(AlertDialog alrt) {
            this.alrt = alrt;
        }

        @Override
        protected String doInBackground(String... params) {
            String stringResponse = "UNDEFINED";
            try {
                JSONObject command = new JSONObject();
                command.put("operation", "mhmdGetUploadToken");
                command.put("apiToken", LocoComms.getAPIToken(getApplicationContext()));
                // Goes to LocoComms.SERVER, not the Gnubila server that the upload itself uses.
                JSONObject response = LocoComms.executeLocoCommand(command, LocoComms.SERVER);
                stringResponse = response.toString();
            } catch (IOException | JSONException e) {
                e.printStackTrace();
            }
            return stringResponse;
        }

        protected void onPostExecute(String temp) {
            String gToken = null;
            // Any response text containing "error", or a failed request, ends this chain.
            // isError=true closes the dialogs but keeps the user on this screen.
            if (temp.contains("error") || temp.contains("UNDEFINED")) {
                closeSpinnerAndAlert(alrt, true);

                Toast.makeText(ManageDataActivity.this, temp, Toast.LENGTH_LONG).show();
            } else {
                try {
                    // Both register tasks store their token under the same gToken key, so the
                    // stored value is the one from whichever task finishes last.
                    gToken = (new JSONObject(temp)).getString("token");
                    DataStorer.storeData(ManageDataActivity.this.getApplicationContext(), "gToken", gToken);
                } catch (Exception err) {
                    err.printStackTrace();
                }

                // Started from onPostExecute, so the upload runs only after the token request has
                // returned.
                new UploadDataToGnubilaTaskDigime(alrt, gToken).execute();
            }
        }

    }

    /**
     * Same as RegisterTaskDigime, but it continues into the Brarozo upload.
     */
    private class RegisterTaskBrarozo extends AsyncTask<String, Void, String> {

        private AlertDialog alrt;

        public RegisterTaskBrarozo(AlertDialog alrt) {
            this.alrt = alrt;
        }

        @Override
        protected String doInBackground(String... params) {
            String stringResponse = "UNDEFINED";
            try {
                JSONObject command = new JSONObject();
                // Same request as RegisterTaskDigime; each chain fetches its own upload token.
                command.put("operation", "mhmdGetUploadToken");
                command.put("apiToken", LocoComms.getAPIToken(getApplicationContext()));
                JSONObject response = LocoComms.executeLocoCommand(command, LocoComms.SERVER);
                stringResponse = response.toString();
            } catch (IOException | JSONException e) {
                e.printStackTrace();
            }
            return stringResponse;
        }

        protected void onPostExecute(String temp) {
            String gToken = null;
            if (temp.contains("error") || temp.contains("UNDEFINED")) {
                // A failure here closes the shared dialog and spinner, which also hides the Digime
                // chain's progress, although the Digime tasks keep running.
                closeSpinnerAndAlert(alrt, true);

                Toast.makeText(ManageDataActivity.this, temp, Toast.LENGTH_LONG).show();
            } else {
                try {
                    gToken = (new JSONObject(temp)).getString("token");
                    DataStorer.storeData(ManageDataActivity.this.getApplicationContext(), "gToken", gToken);
                } catch (Exception err) {
                    err.printStackTrace();
                }

                new UploadDataToGnubilaTaskBrarozo(alrt, gToken).execute();
            }
        }

    }

    /**
     * Last step of the Digime chain: it registers the uploaded data's token together with the
     * user's consents on the main server, then shows the error or opens the dashboard.
     */
    private class RegisterFirstConsentsTaskDigime extends AsyncTask<String, Void, String> {

        private String gDataToken = "";
        private AlertDialog alrt;
        private DataConsentsObject dco;
        private String sourceName = "";

        public RegisterFirstConsentsTaskDigime(AlertDialog alrt, String _gT, DataConsentsObject _dco, String _sourceName) {
            this.alrt = alrt;
            this.gDataToken = _gT;
            this.dco = _dco;
            this.sourceName = _sourceName;
        }

        @Override
        protected String doInBackground(String... params) {
            String stringResponse = "UNDEFINED";
            try {


                // Request shape: {operation, apiToken, sourceName, data: {data_and_consent:
                // [{dataIds: [token], consent: consent JSON}]}}, with one entry that holds one
                // data id.
                JSONObject command = new JSONObject();
                command.put("operation", "mhmdRegisterData");
                command.put("apiToken", LocoComms.getAPIToken(getApplicationContext()));

                command.put("sourceName", sourceName);

                JSONObject data = new JSONObject();

                JSONArray data_and_consent = new JSONArray();

                JSONObject dataIDs = new JSONObject();

                JSONArray dataIDArray = new JSONArray();
                dataIDArray.put(gDataToken);
                dataIDs.put("dataIds", dataIDArray);

                JSONObject consent = new JSONObject();
                dataIDs.put("consent", this.dco.getJSON());

                data_and_consent.put(dataIDs);

                data.put("data_and_consent", data_and_consent);

                command.put("data", data);

                JSONObject response = LocoComms.executeLocoCommand(command, LocoComms.SERVER);
                stringResponse = response.toString();
            } catch (IOException | JSONException e) {
                e.printStackTrace();
            }
            return stringResponse;
        }

        protected void onPostExecute(String temp) {
            // A response containing "errorCode":44, is handled like a response with no error, so
            // it leads to the dashboard.
            if ((temp.contains("error") || temp.contains("UNDEFINED"))&&!temp.contains("errorCode\":44,\"")) {
                AlertDialog alert=new AlertDialog.Builder(ManageDataActivity.this).create();
                alert.setTitle("Error");
                String eMessage = "";
                try {
                    // If the response is not JSON or has no errorText, the alert is shown with an
                    // empty message.
                    eMessage = new JSONObject(temp).getString("errorText");
                }catch(Exception e){
                    e.printStackTrace();
                }
                alert.setMessage(eMessage);
                alert.setButton(AlertDialog.BUTTON_POSITIVE, "OK",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                // Once the upload step has opened the dashboard, this screen can show no dialog.
                if (isFinishing()) {
                    Toast.makeText(ManageDataActivity.this, eMessage, Toast.LENGTH_LONG).show();
                } else {
                    alert.show();
                }
            }else if(!isFinishing()){
                openDashboardActivity();
                alrt.dismiss();
            }
            // Only this chain closes the spinner and resets clicked after registration; the
            // Brarozo chain only shows a toast.
            cancelWaitingSpinner();
            clicked = false;
        }
    }

    /**
     * Last step of the Brarozo chain: it sends the same registration request as the Digime step,
     * but shows the outcome only as a toast.
     */
    private class RegisterFirstConsentsTaskBrarozo extends AsyncTask<String, Void, String> {

        private String gDataToken = "";
        private AlertDialog alrt;
        private DataConsentsObject dco;
        private String sourceName = "";

        public RegisterFirstConsentsTaskBrarozo(AlertDialog alrt, String _gT, DataConsentsObject _dco, String _sourceName) {
            this.alrt = alrt;
            this.gDataToken = _gT;
            this.dco = _dco;
            this.sourceName = _sourceName;
        }

        @Override
        protected String doInBackground(String... params) {
            String stringResponse = "UNDEFINED";
            try {


                JSONObject command = new JSONObject();
                command.put("operation", "mhmdRegisterData");
                command.put("apiToken", LocoComms.getAPIToken(getApplicationContext()));

                command.put("sourceName", sourceName);

                JSONObject data = new JSONObject();

                JSONArray data_and_consent = new JSONArray();

                JSONObject dataIDs = new JSONObject();

                JSONArray dataIDArray = new JSONArray();
                dataIDArray.put(gDataToken);
                dataIDs.put("dataIds", dataIDArray);

                JSONObject consent = new JSONObject();
                dataIDs.put("consent", this.dco.getJSON());

                data_and_consent.put(dataIDs);

                data.put("data_and_consent", data_and_consent);

                command.put("data", data);

                JSONObject response = LocoComms.executeLocoCommand(command, LocoComms.SERVER);
                stringResponse = response.toString();
            } catch (IOException | JSONException e) {
                e.printStackTrace();
            }
            return stringResponse;
        }

        protected void onPostExecute(String temp) {
            // Same rule as the Digime step, including handling errorCode 44 as success; a failure
            // here shows only a toast, even while the activity is finishing.
            if ((temp.contains("error") || temp.contains("UNDEFINED"))&&!temp.contains("errorCode\":44,\"")) {
                String eMessage = "";
                try {
                    eMessage = new JSONObject(temp).getString("errorText");
                }catch(Exception e){
                    e.printStackTrace();
                }
                Toast.makeText(ManageDataActivity.this, eMessage, Toast.LENGTH_LONG).show();
            }else{
                Toast.makeText(ManageDataActivity.this, "Data registered successfully", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Ends the flow for the current attempt: it resets clicked and closes the spinner and the
     * confirmation dialog, and when isError is false it opens the dashboard, which finishes this
     * activity. It is called on a confirm with no data, after a failed token request and from the
     * upload callbacks.
     */
    private void closeSpinnerAndAlert(AlertDialog alrt, boolean isError) {
        clicked = false;
        cancelWaitingSpinner();
        alrt.dismiss();
        if(!isError) {
            openDashboardActivity();
        }
    }
}

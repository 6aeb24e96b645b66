/*
 * Shows the signed-in user's account screen, with the stored name, a link to edit the account,
 * logout, a post-mortem consent switch and a "forget me" account deletion. Each server action runs
 * in its own AsyncTask. Its doInBackground builds a JSON command with the stored API token, sends
 * it through LocoComms to LocoComms.SERVER and returns the response text, or "UNDEFINED" if no
 * response was obtained. onPostExecute then runs on the UI thread and picks between an error
 * dialog showing the response's errorText and the success path. Logout and deletion wipe all
 * DataStorer data and move to another screen, while the consent update only reports failures.
 */
package com.zallalin.mhmd;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import com.zallalin.mhmd.utils.DataStorer;
import com.zallalin.mhmd.utils.LocoComms;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountActivity extends AppCompatActivity {

    private Button btnForget;

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        //set layout
        setContentView(R.layout.activity_account);


        //Create toolbar and set-up back button
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // getSupportActionBar is non-null here only because setSupportActionBar was just given the
        // layout's toolbar. The up arrow it enables is handled in onOptionsItemSelected, which
        // finishes this activity.
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setHomeAsUpIndicator(R.drawable.ic_arrow_back_white_24dp);
        actionBar.setDisplayHomeAsUpEnabled(true);

        //Edit account actions
        TextView tv_edit_account = (TextView) findViewById(R.id.tv_edit_account);
        tv_edit_account.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // openSignupActivity also finishes this activity, so leaving the signup screen
                // does not return here.
                openSignupActivity();
            }
        });

        TextView tv_logout = (TextView) findViewById(R.id.txtLogOut);
        tv_logout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Login Activity opens once the logout succeeded
                new LogoutTask().execute();
            }
        });

        TextView tvFullname = (TextView) findViewById(R.id.txtFullName);
        // The stored first and last name are joined with a single space.
        tvFullname.setText(DataStorer.retrieveData(getApplicationContext(), "firstName") + " " + DataStorer.retrieveData(getApplicationContext(), "lastName"));

        TextView tv_data = (TextView) findViewById(R.id.txtData);
        // Only an empty stored upload date changes the label; any other value leaves the text set
        // by the layout. equals is called on the returned value, so retrieveData must give a
        // non-null string for this key.
        if (DataStorer.retrieveData(getApplicationContext(), "lastUploadDate").equals("")) {
            tv_data.setText("Last data registered: NEVER");
        }

        btnForget = (Button) findViewById(R.id.button_forget_me);
        btnForget.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new dialog is built on each tap. Confirm hands its DialogInterface to
                // DeleteAccountTask, which calls dismiss on it only after a successful deletion.
                AlertDialog alertDialog = new AlertDialog.Builder(AccountActivity.this).create();
                alertDialog.setTitle("Are you sure?");
                alertDialog.setMessage("All the data you have registered will be forgotten.\r\n\r\nYou will exercise your GDPR right that MHMD forgets you and your data, including where your data has been or is being used in research studies.");
                alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Confirm",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                new DeleteAccountTask(dialog).execute();
                            }
                        });
                alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "Cancel",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                alertDialog.show();

            }
        });

        //Start Switch stuff
        Switch sw_Post = (Switch) findViewById(R.id.data_switch);
        // Runs on every check change, so each toggle starts a separate PostmortemTask that sends
        // the switch's new state.
        sw_Post.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                new PostmortemTask(isChecked).execute();
            }
        });





    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        boolean rtn;

        // The toolbar's home arrow closes this screen; every other item is left to the superclass.
        switch ( id ) {
            case android.R.id.home:
                finish();
                rtn = true;
                break;
            default:
                rtn = super.onOptionsItemSelected(item);
        }

        return rtn;
    }


    private void openSignupActivity() {
        Intent i = new Intent(this, SignupActivity.class);
        // Passes type "edit" as an extra, then finishes this screen so it is not left on the back
        // stack.
        i.putExtra("type", "edit");
        startActivity(i);
        finish();
    }

    private void openSplashActivity() {
        // Unlike the other navigation helpers here, this one does not call finish(), so this
        // activity stays on the back stack below the splash screen.
        Intent i = new Intent(this, SplashActivity.class);
        startActivity(i);
    }

    /**
     * Deletes the API token on the server, then clears all local data and opens the login screen
     * unless the response text contains "error".
     */
    private class LogoutTask extends AsyncTask<String, Void, String> {

        //Not using these
        private boolean postmortemUsageOn;
        public LogoutTask(){}

        @Override
        protected String doInBackground(String... strings) {
            // Stays "UNDEFINED" when the token is empty or when building or sending the command
            // throws.
            String stringResponse = "UNDEFINED";
            try {
                JSONObject command = new JSONObject();
                command.put("operation", "deleteApiToken");
                String apiToken = LocoComms.getAPIToken(getApplicationContext());
                command.put("apiToken", apiToken);

                // An empty token skips the server call. The result stays "UNDEFINED", which
                // contains no "error", so onPostExecute still clears local data and opens the
                // login screen.
                if (!apiToken.equals("")) {

                    JSONObject response = LocoComms.executeLocoCommand(command, LocoComms.SERVER);

                    stringResponse = response.toString();
                }
            } catch (IOException | JSONException e) {
                e.printStackTrace();
            }

            return stringResponse;
        }

        @Override
        protected void onPostExecute(String temp) {
            // Only a literal "error" substring selects the error path. An exception in
            // doInBackground leaves "UNDEFINED", which takes the logout path like a success.
            if (temp.contains("error")) {
                AlertDialog alert = new AlertDialog.Builder(AccountActivity.this).create();
                alert.setTitle("Error");

                String eMessage = "";
                try {
                    // If the text is not JSON or has no errorText, the message stays empty and the
                    // dialog shows only its title.
                    JSONObject errorJSON = new JSONObject(temp);
                    eMessage = errorJSON.getString("errorText");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                alert.setMessage(eMessage);
                alert.setButton(AlertDialog.BUTTON_POSITIVE, "OK",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                alert.show();
            }
            else {
                // Local data is cleared before LoginActivity starts, and finish() removes this
                // screen, so back cannot return to the signed-out account view.
                DataStorer.deleteAllData(getApplicationContext());
                Intent i = new Intent(AccountActivity.this, LoginActivity.class);
                startActivity(i);
                finish();
            }
        }
    }


    /**
     * Sends the switch's new state to the server as the post_mortem_consent field of an
     * updateConsents command and acts only when that fails.
     */
    private class PostmortemTask extends AsyncTask<String, Void, String> {

        private boolean postmortemUsageOn;
        public PostmortemTask(boolean _postmortemUsageOn){
            postmortemUsageOn = _postmortemUsageOn;
        }

        @Override
        protected String doInBackground(String... strings) {
            String stringResponse = "UNDEFINED";
            try {
                JSONObject command = new JSONObject();
                command.put("operation", "updateConsents");
                command.put("apiToken", LocoComms.getAPIToken(getApplicationContext()));

                // The consent goes as the string "true" or "false", not as a JSON boolean.
                if (postmortemUsageOn){
                    command.put("post_mortem_consent", "true");
                } else {
                    command.put("post_mortem_consent", "false");
                }

                // Unlike LogoutTask, the request is sent even when the stored token is empty.
                JSONObject response = LocoComms.executeLocoCommand(command, LocoComms.SERVER);

                stringResponse = response.toString();
            } catch (IOException | JSONException e) {
                e.printStackTrace();
            }

            return stringResponse;
        }

        @Override
        protected void onPostExecute(String temp) {
            // "UNDEFINED" means the request failed, so the consent was not saved either.
            if (temp.contains("error") || temp.contains("UNDEFINED")) {
                AlertDialog alert = new AlertDialog.Builder(AccountActivity.this).create();
                alert.setTitle("Error");

                String eMessage = "";
                try {
                    // When the text is the "UNDEFINED" sentinel, parsing throws and the dialog
                    // appears with an empty message.
                    JSONObject errorJSON = new JSONObject(temp);
                    eMessage = errorJSON.getString("errorText");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                alert.setMessage(eMessage);
                alert.setButton(AlertDialog.BUTTON_POSITIVE, "OK",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                alert.show();
            }
        }
    }

    /**
     * Sends mhmdDeleteAccount for the stored token. On success it opens SplashActivity, dismisses
     * the confirmation dialog and wipes all local data.
     */
    private class DeleteAccountTask extends AsyncTask<String, Void, String> {

        /**
         * The confirmation dialog from the Confirm button, dismissed only on the success path.
         */
        DialogInterface alertDialog;
        private TextView textView;

        public DeleteAccountTask(DialogInterface _alertDialog) {
            this.alertDialog = _alertDialog;
        }

        @Override
        protected String doInBackground(String... strings) {
            String stringResponse = "UNDEFINED";
            try {
                JSONObject command = new JSONObject();
                command.put("operation", "mhmdDeleteAccount");
                command.put("apiToken", LocoComms.getAPIToken(getApplicationContext()));

                // Like PostmortemTask, this call is made even if the stored token is empty.
                JSONObject response = LocoComms.executeLocoCommand(command, LocoComms.SERVER);

                stringResponse = response.toString();
            } catch (IOException | JSONException e) {
                e.printStackTrace();
            }

            return stringResponse;
        }

        @Override
        protected void onPostExecute(String temp) {
            // As in PostmortemTask, "UNDEFINED" also counts as failure here. A network or JSON
            // exception therefore never wipes local data; the dialog message is empty because the
            // sentinel is not JSON.
            if (temp.contains("error") || temp.contains("UNDEFINED")) {
                AlertDialog alert = new AlertDialog.Builder(AccountActivity.this).create();
                alert.setTitle("Error");
                String eMessage = "";
                try {
                    JSONObject errorJSON = new JSONObject(temp);
                    eMessage = errorJSON.getString("errorText");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                alert.setMessage(eMessage);
                alert.setButton(AlertDialog.BUTTON_POSITIVE, "OK",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                alert.show();
            } else {
                // startActivity only queues the launch. Because onPostExecute runs on the main
                // thread, the splash screen is created only after this method returns and the wipe
                // below has run.
                openSplashActivity();
                this.alertDialog.dismiss();
                DataStorer.deleteAllData(getApplicationContext());
            }
        }
    }

}

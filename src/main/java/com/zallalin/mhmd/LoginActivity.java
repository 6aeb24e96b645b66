/*
 * Drives sign-in for the app. onCreate reads an optional "type" extra, prefills stored
 * credentials, and handles an email-verification link by removing a fixed path prefix to get a
 * token for VerifyEmailTask. The login button starts LoginTask. On success, LoginTask stores the
 * session and starts APITokenTask, which requests and stores an API token. The stored session must
 * be written before APITokenTask starts, because that task reads it from shared preferences. Both
 * LoginTask and VerifyEmailTask then go to ConnectActivity for newly registered users and to the
 * dashboard for everyone else.
 */
package com.zallalin.mhmd;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.zallalin.mhmd.utils.DataStorer;
import com.zallalin.mhmd.utils.LocoComms;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A login screen that offers login via email/password.
 */
public class LoginActivity extends AppCompatActivity {
    Button btnLogin = null;
    TextView txtSignup = null;
    /**
     * Holds the "type" extra; the value "registered" shows the validation dialog and routes a
     * successful login or verification to ConnectActivity.
     */
    String message = "";
    EditText etEmail = null;
    EditText etPwd = null;
    Boolean isEmailVerified = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        // Set up the login form.
        try{
            // With no extras, getExtras() returns null and the exception is swallowed; the next
            // line also turns a missing key into an empty string.
            message = getIntent().getExtras().getString("type");
        }catch(Exception e){
        }

        if(message == null){message = "";}

        //email verification link handling
        Intent intent = getIntent();
        String action = intent.getAction();
        if (Intent.ACTION_VIEW.equals(action)) {
            // The token is the path with the prefix removed, for example
            // "/mhmd/portal/verify/abc123" becomes "abc123"; replaceAll removes every occurrence,
            // not only a leading one.
            String path = intent.getData().getPath();
            String mPath = path.replaceAll("/mhmd/portal/verify/", "");
            new VerifyEmailTask(mPath).execute();
        }

        if(message.equals("registered")){
            AlertDialog alert = new AlertDialog.Builder(this).create();
            alert.setTitle("User Registration");
            alert.setMessage("Please check your email account to validate your registration");
            alert.setButton(AlertDialog.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            alert.show();
        }

        etEmail = (EditText)findViewById(R.id.editTextEmail);
        etPwd = (EditText)findViewById(R.id.editTextPassword);

        //obtain user and password
        String mUser = DataStorer.retrieveData(getApplicationContext(), "emailAddress");
        String mPwd = DataStorer.retrieveData(getApplicationContext(), "pwd");
        // Stored credentials are prefilled only when present, so a first launch shows empty
        // fields.
        if(!mUser.equals("")) etEmail.setText(mUser);
        if(!mPwd.equals("")) etPwd.setText(mPwd);

        btnLogin = (Button)findViewById(R.id.button_login);
        txtSignup = (TextView)findViewById(R.id.textBoxSignUp);

        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //log the user in
                LoginTask lToken = new LoginTask(etEmail.getText().toString(), etPwd.getText().toString());
                // The field values are read at click time, so edits made after prefilling are the
                // ones sent.
                lToken.execute();
            }
        });

        txtSignup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openSignupActivity();
            }
        });

    }

    private void openDashboardActivity(){
        Intent i = new Intent(this, DashboardActivity.class);
        startActivity(i);
        // Finishing the login screen keeps Back on the dashboard from returning to it.
        finish();
    }

    private void openSignupActivity(){
        Intent i = new Intent(this, SignupActivity.class);
        startActivity(i);
        finish();
    }

    private void openConnectActivity(){
        Intent i = new Intent(this, ConnectActivity.class);
        startActivity(i);
        finish();
    }

    private class VerifyEmailTask extends AsyncTask<String, Void, String> {
        String mToken = "";
        public VerifyEmailTask(String _token) {
            this.mToken = _token;
        }

        @Override
        protected String doInBackground(String... strings) {
            String stringResponse;
            try{
                JSONObject command = new JSONObject();
                command.put("operation", "mhmdVerifyEmail");
                command.put("token", mToken);

                JSONObject response = LocoComms.executeLocoCommand(command, LocoComms.SERVER);
                stringResponse = response.toString();

            }catch(IOException | JSONException e){
                e.printStackTrace();
                // The exception is turned into a string that starts with "error:", which sends
                // onPostExecute to the dialog branch.
                stringResponse ="error: " + e.toString();
            }

            return stringResponse;
        }

        protected void onPostExecute(String temp) {
            // Unlike LoginTask, success here means the text contains no "error" at all and is not
            // "UNDEFINED".
            if(! temp.contains("error") && ! temp.equals("UNDEFINED")){
                if(message.equals("registered")){
                    openConnectActivity();
                } else {
                    //just the email is verified.
                    openDashboardActivity();
                }
            }else{
                AlertDialog alert = new AlertDialog.Builder(LoginActivity.this).create();
                alert.setTitle("Error");
                String eMessage = "";
                try {
                    JSONObject json2 = new JSONObject(temp);
                    eMessage = json2.getString("errorText");
                }catch(Exception e){
                    e.printStackTrace();
                    // the request failed: its reason is the message
                    eMessage = temp;
                }
                alert.setMessage(eMessage);
                alert.setButton(AlertDialog.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                alert.show();
            }
        }
    }

    private class APITokenTask extends AsyncTask<String, Void, String> {

        public APITokenTask() {

        }

        @Override
        protected String doInBackground(String... strings) {
            String stringResponse = "UNDEFINED";

            try{
                SharedPreferences sharedPrefs = getApplicationContext().getSharedPreferences(DataStorer.MY_PREFS, Context.MODE_PRIVATE);
                // Reads the session saved by LoginTask just before it started this task; the value
                // is null if none was stored.
                String sessionToken = sharedPrefs.getString("session", null);

                // The device description is brand and model followed by the Android release, for
                // example "BRAND MODEL; Android 9".
                String deviceName = android.os.Build.BRAND + " " + android.os.Build.MODEL + "; Android " + android.os.Build.VERSION.RELEASE;

                JSONObject command = new JSONObject();
                try {
                    JSONArray permissions = new JSONArray();
                    permissions.put("MHMD_LIST_NOTIFICATIONS");
                    // The token asks for exactly two permissions: listing notifications and
                    // registering data.
                    permissions.put("MHMD_REGISTER_DIGIME_DATA");

                    command.put("operation", "createApiToken");
                    command.put("permissions", permissions);
                    command.put("session", sessionToken);
                    command.put("expireAfter", 7776000);
                    command.put("selfDelete", true);
                    command.put("tokenName", "MHMD app");
                    command.put("deviceInfo", deviceName);

                } catch (Exception e) {
                }
                // The inner catch is empty, so if building the command fails, whatever was added
                // so far is still sent.
                JSONObject response = LocoComms.executeLocoCommand(command, LocoComms.SERVER);
                stringResponse = response.toString();

                // The raw text is searched before the field is read, so a response without a token
                // stores nothing and leaves any earlier token in place.
                if(stringResponse.contains("apiToken")) {
                    String apiToken = response.getString("apiToken");
                    DataStorer.storeData(getApplicationContext(), "apiToken", apiToken);
                }

            }catch(IOException | JSONException e){
                e.printStackTrace();
            }

            return stringResponse;
        }

        /**
         * Nothing is shown on the UI; the only lasting result is the token stored in the
         * background step.
         */
        protected void onPostExecute(String temp) {
        }
    }

    private class LoginTask extends AsyncTask<String, Void, String> {
        String mUser = "";
        String mPwd = "";

        public LoginTask(String _mUser, String _mPwd) {
            this.mUser = _mUser;
            this.mPwd = _mPwd;
        }

        @Override
        protected String doInBackground(String... strings) {
            String stringResponse = "UNDEFINED";

            try{
                JSONObject command = new JSONObject();

                // request a session token from backend provider
                command.put("operation", "logon");
                command.put("username", mUser);
                command.put("password", mPwd);

                JSONObject response = LocoComms.executeLocoCommand(command, LocoComms.SERVER);
                stringResponse = response.toString();

            }catch(IOException | JSONException e){
                e.printStackTrace();
            }

            return stringResponse;
        }

        protected void onPostExecute(String temp) {
            // Success means no "errorCode" in the response and a completed request; a response
            // that has no session still counts as success and navigates on.
            if (!temp.contains("errorCode") && !temp.equals("UNDEFINED")) {
                if (temp.contains("session")) {
                    try{
                        JSONObject json = new JSONObject(temp);
                        String sToken = json.getString("session");
                        // The session is stored before APITokenTask starts, since that task reads
                        // it from shared preferences.
                        DataStorer.storeData(getApplicationContext(), "session",sToken);
                        //request an API token for this session
                        APITokenTask getToken = new APITokenTask();
                        getToken.execute();
                    }catch(Exception e){
                        e.printStackTrace();
                    }
                }

                //newly registered users go to the connect page, others to the dashboard
                if (message.equals("registered")){
                    openConnectActivity();
                } else {
                    openDashboardActivity();
                }
            } else {
                AlertDialog alert = new AlertDialog.Builder(LoginActivity.this).create();
                alert.setTitle("Error");
                String eMessage = "";
                try {
                    JSONObject json2 = new JSONObject(temp);
                    eMessage = json2.getString("errorText");
                }catch(Exception e){
                    // When the response has no "errorText", the dialog is shown with an empty
                    // message.
                    e.printStackTrace();
                }
                alert.setMessage(eMessage);
                alert.setButton(AlertDialog.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                alert.show();
            }
        }
    }
}

/*
 * Collects a participant's name, email, password, adult confirmation and country, checks them, and
 * then either registers a new account or sends only the changed parts of an existing one to the
 * server. onCreate picks the signup or edit layout from the "type" intent extra, fills the fields
 * from local storage through getUserDataFromStorage, and wires the register button, adult switch,
 * country spinner and a disclaimer dialog. For an existing account, the password, email and detail
 * updates run one after another as AsyncTasks. Each task's onPostExecute reads the shared
 * update*Server flags to decide which task starts next. The last successful step stores the fields
 * locally and opens the dashboard, or the login screen after registration.
 */
package com.zallalin.mhmd;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import com.zallalin.mhmd.utils.DataStorer;
import com.zallalin.mhmd.utils.LocoComms;
import com.zallalin.mhmd.utils.MhmdUser;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class SignupActivity extends AppCompatActivity {

    Button btnRegister=null;
    TextView txtLogin=null;

    ImageView imgBack =null;
    DatePickerDialog.OnDateSetListener mdate=null;

    boolean isEdit=false;
    /**
     * The *Changed flags record which fields differ from mUser when register is pressed.
     * savedPasswordExists marks that a stored account was found at load. The update*Server flags
     * mark which server updates are still pending, and they set the order of the update tasks:
     * password first, then email, then user details.
     */
    boolean firstNameChanged=false, lastNameChanged=false, emailChanged=false, pwdChanged=false, ageChanged=false, countryChanged=false, savedPasswordExists=false,updatePwdServer=false, updateEmailServer=false, updateUserServer=false;

    EditText etFirstName=null, etLastName=null, etEmail=null, et_pwd=null, etPwdConf=null;
    Switch swOver18=null;

    Spinner sp_country=null;

    TextView tv_age=null,tv_spin_country=null;

    /**
     * Holds the current form state. It starts from the stored values and is overwritten field by
     * field by the register click, the switch and the spinner, so it is the single source every
     * task reads from.
     */
    MhmdUser mUser=new MhmdUser();

    /**
     * Kept as a field so the cancel button inside the password dialog can dismiss the same dialog
     * instance.
     */
    AlertDialog alertDialog=null;

    /**
     * The stored password captured at load. checkPassword compares against it, and UpdatePwdTask
     * sends it as the old password.
     */
    String oldPassword=null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Defaults to empty so that a launch without extras, where getExtras() returns null and
        // the exception is swallowed, falls through to the signup layout.
        String message="";
        try{
            message=this.getIntent().getExtras().getString("type", "");
        }catch(Exception e){

        }
        // Any value other than "edit", including the empty default, shows the signup layout.
        if(!message.equals("edit"))
            setContentView(R.layout.activity_signup);
        else {
            setContentView(R.layout.activity_signup_edit);
            isEdit=true;
        }

        tv_spin_country=(TextView)findViewById(R.id.tv_spin_country);
        tv_age=(TextView)findViewById(R.id.txt_age);

        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        etFirstName=(EditText)findViewById(R.id.editTextFirstName);
        etLastName=(EditText)findViewById(R.id.editTextLastName);
        swOver18=(Switch)findViewById(R.id.sw_age_over18);
        etEmail=(EditText)findViewById(R.id.editTextEmail);
        et_pwd=(EditText)findViewById(R.id.editTextPassword);
        etPwdConf=(EditText)findViewById(R.id.editTextPasswordConf);

        // Must run before the prefill checks below, which read mUser. It also sets
        // savedPasswordExists and oldPassword, and these later decide between registering and
        // updating.
        getUserDataFromStorage();

        if(!mUser.firstName.equals("")){
            etFirstName.setText(mUser.firstName);
        }

        if(!mUser.lastName.equals("")){
            etLastName.setText(mUser.lastName);
        }

        // A stored email stands for an existing account, so the adult switch is turned on. The
        // switch listener is attached further down, so this setChecked does not run it and
        // ageChanged stays false; over18 itself was already set to true while loading.
        if(!mUser.emailAddress.equals("")){
            etEmail.setText(mUser.emailAddress);
            swOver18.setChecked(true);
            tv_age.setTextColor(Color.BLACK );
        }

        // Both password fields get the stored value, so an untouched form passes the confirmation
        // check and pwdChanged stays false.
        if(!mUser.pwd.equals("")){
            et_pwd.setText(mUser.pwd );
            etPwdConf.setText(mUser.pwd);

        }

        if(!mUser.country.equals("")){
            tv_spin_country.setText(mUser.country);
            tv_spin_country.setTextColor(Color.BLACK );
        }

        btnRegister=(Button)findViewById(R.id.button_sign_up);
        btnRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Each differing field is copied into mUser and flagged before any validation
                // runs. A rejected submit therefore leaves mUser and the flags updated for the
                // next press.
                if(!mUser.firstName.equals(etFirstName.getText().toString())){
                    mUser.firstName=etFirstName.getText().toString();
                    firstNameChanged=true;
                }

                if(!mUser.lastName.equals(etLastName.getText().toString())){
                    mUser.lastName=etLastName.getText().toString();
                    lastNameChanged=true;
                }

                if(!mUser.emailAddress.equals(etEmail.getText().toString())){
                    mUser.emailAddress=etEmail.getText().toString();
                    emailChanged=true;
                }

                if(!mUser.pwd.equals(et_pwd.getText().toString())){
                    mUser.pwd=et_pwd.getText().toString();
                    pwdChanged=true;
                }


                // Checks run in order: names, adult switch, country, password, email. The first
                // failing check shows its dialog and returns, so the later checks and the server
                // calls are skipped.
                if( mUser.firstName.equals("") ||  mUser.lastName.equals("")){
                    android.app.AlertDialog alert = new android.app.AlertDialog.Builder(SignupActivity.this).create();
                    alert.setTitle("Input Error");
                    alert.setMessage("Please enter a valid first and last name");
                    alert.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            return;
                        }
                    });
                    alert.show();
                    return;
                }

                // over18 is changed only by the switch listener or by loading a stored account.
                if(!mUser.over18){
                    android.app.AlertDialog alert = new android.app.AlertDialog.Builder(SignupActivity.this).create();
                    alert.setTitle("Input Error");
                    alert.setMessage("You must be at least 18 years old to participate");
                    alert.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            return;
                        }
                    });
                    alert.show();
                    return;
                }

                // country is set only by a spinner selection or from storage, so it stays empty
                // until one of them supplies a value.
                if(mUser.country.equals("")){
                    android.app.AlertDialog alert = new android.app.AlertDialog.Builder(SignupActivity.this).create();
                    alert.setTitle("Input Error");
                    alert.setMessage("Please select your country of domicile");
                    alert.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            return;
                        }
                    });
                    alert.show();
                    return;
                }

                // The password must be non-empty, equal to the confirmation, and at least 8
                // characters. For example, "abc12345" with the same confirmation passes, while
                // "abc1234" fails because it is 7 characters long.
                if(mUser.pwd.equals("") ||
                        !mUser.pwd.equals(etPwdConf.getText().toString()) ||
                        etPwdConf.getText().toString().equals("") ||
                        mUser.pwd.length()<8){

                    android.app.AlertDialog alert = new android.app.AlertDialog.Builder(SignupActivity.this).create();
                    alert.setTitle("Input Error");
                    alert.setMessage("Please input your password and password confirmation correctly. The password must be 8 chars or longer");
                    alert.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            return;
                        }
                    });
                    alert.show();
                    return;
                }

                // Email is checked last, after the password checks.
                if(!isValidEmail(mUser.emailAddress)){
                    android.app.AlertDialog alert = new android.app.AlertDialog.Builder(SignupActivity.this).create();
                    alert.setTitle("Input Error");
                    alert.setMessage("You email address is invalid");
                    alert.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            return;
                        }
                    });
                    alert.show();
                    return;
                }

                // With no stored account, the whole form is sent as a registration. Otherwise only
                // the changed groups are sent.
                if(!savedPasswordExists){
                    // do the POST call
                    registerUser();
                }
                else{
                    // updatePwdServer is set before the email and detail checks below run. Their
                    // helper methods see the flag and defer, so the password task runs first and
                    // starts them afterwards.
                    if(pwdChanged){
                        // Launch the dialog that asks for the old password
                        updatePwdServer=true;
                        // Uses a custom view with its own confirm and cancel text views instead of
                        // the dialog's built-in buttons.
                        alertDialog = new AlertDialog.Builder(SignupActivity.this).create();
                        LayoutInflater factory = getLayoutInflater();
                        final View dialogView = factory.inflate(R.layout.sign_up_alert_pwd, null);
                        alertDialog.setView(dialogView);
                        final EditText editTextConf=(EditText) dialogView.findViewById(R.id.editTextPasswordConf);
                        TextView btnTextConf=(TextView)dialogView.findViewById(R.id.txtConf);
                        TextView btnTextNeg=(TextView)dialogView.findViewById(R.id.txtNeg);

                        alertDialog.setTitle("Please Confirm");
                        alertDialog.setMessage("To update your password we must ask you to confirm your old password");
                        alertDialog.setCancelable(true);
                        btnTextConf.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {

                                // The typed text is compared with oldPassword, the value loaded
                                // from storage, and not with anything returned by the server.
                                boolean isCorrectOldPwd=checkPassword(editTextConf.getText().toString());
                                if(isCorrectOldPwd){
                                    updateUserPwd();

                                }else{
                                    // On a mismatch the field is cleared and the hint explains
                                    // why, while the dialog stays open for another try.
                                    editTextConf.setText("");
                                    editTextConf.setHint("Incorrect old password, try again");
                                }
                            }
                        });

                        btnTextNeg.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                alertDialog.dismiss();
                            }
                        });
                        // show() does not block, so execution goes straight on to the email and
                        // detail checks while the dialog is still open.
                        alertDialog.show();

                    }
                    // If a password update is pending, updateEmailDetails does nothing here, and
                    // UpdatePwdTask calls it again once the password succeeds.
                    if(emailChanged){
                        updateEmailServer=true;
                        updateEmailDetails();
                    }
                    // updateUserDetails starts its task only when neither the password nor the
                    // email update is pending. Otherwise the last of those tasks starts it.
                    if(firstNameChanged || lastNameChanged || countryChanged){
                        updateUserServer=true;
                        updateUserDetails();
                    }
                }



            }
        });

        txtLogin=(TextView)findViewById(R.id.textBoxLogin);
        txtLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openLoginActivity("");
            }
        });

        swOver18.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                // This parses as (!isChecked) == over18, which is true whenever the new state
                // differs from the old one. For example, with over18 false and isChecked true,
                // !true is false, which equals false, so ageChanged is set.
                if(!isChecked==mUser.over18){
                    ageChanged=true;
                }
                mUser.over18=isChecked;
                if(isChecked){

                    tv_age.setTextColor(Color.BLACK);
                }else {
                    // Unchecking returns the label to the theme's normal text colour.
                    tv_age.setTextColor(getResources().getColor(R.color.colorText));

                }
            }
        });



        imgBack=(ImageView)findViewById(R.id.imageViewBackButton);
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        sp_country=(Spinner)findViewById(R.id.spin_country);
        // The text view stands in for the spinner until it is tapped. Tapping swaps it for the
        // real spinner and opens its dropdown immediately.
        tv_spin_country.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sp_country.setVisibility(View.VISIBLE);
                tv_spin_country.setVisibility(View.GONE);
                sp_country.performClick();
            }
        });


        // The selection listener uses the spinner position as an index into this same array, so
        // the adapter and the listener must share it.
        String[] countries = new String[]{"Austria","Belgium","Bulgaria","Croatia",
                                            "Republic of Cyprus","Czech Republic","Denmark","Estonia",
                                            "Finland","France","Germany","Greece","Hungary","Ireland",
                                            "Italy","Latvia","Lithuania","Luxembourg","Malta","Netherlands",
                                            "Poland","Portugal","Romania","Slovakia",
                                            "Slovenia","Spain","Sweden","Switzerland","UK"};
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.spinner_item,countries);
        sp_country.setAdapter(adapter);
        sp_country.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {

                // Comparing before assigning sets countryChanged only when the selection differs
                // from the current value.
                if(!mUser.country.equals(countries[position])){
                    countryChanged=true;
                }
                mUser.country=countries[position];
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
            }

        });

        // Tints the spinner's background drawable black.
        sp_country.getBackground().setColorFilter(getResources().getColor(R.color.black), PorterDuff.Mode.SRC_ATOP);
        // The disclaimer is built and shown on every onCreate. OK only dismisses it, while CANCEL
        // also finishes the activity.
        android.app.AlertDialog alert = new android.app.AlertDialog.Builder(this).create();

        alert.setTitle("DISCLAIMER");
        alert.setMessage("Please note that, by using this app, you are contributing to the MHMD research project. All related activities - including survey, consent options and notifications - are formulated to accommodate specific research scopes and are purely speculative. No data is actually transferred or sold to third parties outside the consortium");

        alert.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                return ;
            }
        });

        alert.setButton(DialogInterface.BUTTON_NEGATIVE, "CANCEL", new DialogInterface.OnClickListener(){
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                finish();
                return ;
            }
        });

        alert.show();

    }

    private void updateUserPwd() {
        // Each call creates a new task, because an AsyncTask instance can be executed only once.
        new UpdatePwdTask().execute();
    }

    private void updateEmailDetails() {

        // While the password update is pending, this does nothing. UpdatePwdTask clears
        // updatePwdServer and calls it again.
        if(updatePwdServer){

        }else{
            new UpdateEmailTask().execute();
        }
    }

    private void updateUserDetails() {
        // Deferred while either earlier update is pending. Whichever of the password or email task
        // finishes last clears its flag and calls this again, so the guard then passes.
        if(updatePwdServer||updateEmailServer){

        }else{
            new UpdateUserTask().execute();
        }
    }

    private void registerUser() {
        new RegisterUserTask().execute();
    }

    /**
     * A plain string equality check. s comes from an EditText and is never null. oldPassword is
     * null only when no account was stored, and then this dialog is never reached, because
     * savedPasswordExists is false.
     */
    private boolean checkPassword(String s) {
        if(s.equals(oldPassword)){
            return true;
        }
        return false;

    }

    private void openDashboardActivity(){
        // finish() removes this screen from the back stack, so Back from the dashboard does not
        // return to the form.
        Intent i = new Intent(this,DashboardActivity.class);
        startActivity(i);
        finish();
    }

    /**
     * _msg is passed on as the "type" extra: "registered" after a successful registration, and ""
     * when the login link is tapped.
     */
    private void openLoginActivity(String _msg){
        Intent i = new Intent(this, LoginActivity.class);
        i.putExtra("type",_msg);
        startActivity(i);
        finish();
    }

    /**
     * TextUtils.isEmpty rejects null and "" before the platform email pattern is applied.
     */
    public final boolean isValidEmail(CharSequence target) {
        return !TextUtils.isEmpty(target)
                && android.util.Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }

    /**
     * Writes nothing while the email is empty. The key names must match those read in
     * getUserDataFromStorage.
     */
    private void storeUserData(){

        if(!mUser.emailAddress.equals("")){
            DataStorer.storeData(getApplicationContext(), "firstName", mUser.firstName);
            DataStorer.storeData(getApplicationContext(), "lastName", mUser.lastName);
            DataStorer.storeData(getApplicationContext(), "country", mUser.country);
            DataStorer.storeData(getApplicationContext(), "emailAddress", mUser.emailAddress);
            DataStorer.storeData(getApplicationContext(), "pwd", mUser.pwd);
        }


    }

    /**
     * The stored email is the marker of an existing account. When it is non-empty, the adult flag
     * is assumed, savedPasswordExists is set, and the stored password becomes the reference for
     * the old-password check.
     */
    private void getUserDataFromStorage(){
        mUser.firstName= DataStorer.retrieveData(getApplicationContext(),"firstName");
        mUser.lastName= DataStorer.retrieveData(getApplicationContext(),"lastName");

        mUser.country= DataStorer.retrieveData(getApplicationContext(),"country");

        mUser.emailAddress= DataStorer.retrieveData(getApplicationContext(),"emailAddress");
        mUser.pwd= DataStorer.retrieveData(getApplicationContext(),"pwd");

        if(!mUser.emailAddress.equals("")){
            mUser.over18=true;
            savedPasswordExists=true;
            oldPassword=mUser.pwd;
        }


    }

    /**
     * Sends the whole form as an "mhmdRegisterUser" command off the UI thread. The response string
     * goes to onPostExecute, or "UNDEFINED" if building the JSON or the call throws.
     */
    private class RegisterUserTask extends AsyncTask<String,Void,String> {
        public RegisterUserTask(){

        }

        protected String doInBackground(String... strings) {
            String stringResponse = "UNDEFINED";
            try {

                JSONObject command = new JSONObject();
                command.put("operation", "mhmdRegisterUser");

                command.put("firstName", mUser.firstName);
                command.put("lastName", mUser.lastName);
                command.put("email", mUser.emailAddress);
                command.put("password", mUser.pwd);
                command.put("isAdult", mUser.over18);
                command.put("country", mUser.country);


                // The response object is turned into a string, and onPostExecute judges success by
                // that text alone.
                stringResponse = LocoComms.executeLocoCommand(command, LocoComms.SERVER).toString();
                System.out.println(stringResponse);
            } catch (IOException | JSONException e) {
                e.printStackTrace();
            }
            return stringResponse;
        }

        protected void onPostExecute(String temp) {

            // Only the exact text "{}" counts as success. Anything else, including "UNDEFINED"
            // after an exception, is shown verbatim in an error dialog.
            if(temp.equals("{}")){
                openLoginActivity("registered");
                // finish() inside openLoginActivity does not end this method, so the form data is
                // still stored after the navigation call.
                storeUserData();
            }else{
                android.app.AlertDialog alert = new android.app.AlertDialog.Builder(SignupActivity.this).create();
                alert.setTitle("Server Error");
                alert.setMessage(temp);
                alert.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        return;
                    }
                });
                alert.show();
            }


        }

    }

    /**
     * Sends the name and country together with the session token as "mhmdUpdateUser". It is the
     * last step of the update chain.
     */
    private class UpdateUserTask extends AsyncTask<String,Void,String> {
        public UpdateUserTask(){

        }

        protected String doInBackground(String... strings) {
            String stringResponse = "UNDEFINED";
            try {

                JSONObject command = new JSONObject();
                command.put("operation", "mhmdUpdateUser");
                command.put("firstName", mUser.firstName);
                command.put("lastName", mUser.lastName);
                command.put("country", mUser.country);
                command.put("session", LocoComms.getSessionToken(getApplicationContext()));


                stringResponse = LocoComms.executeLocoCommand(command, LocoComms.SERVER).toString();
            } catch (IOException | JSONException e) {
                e.printStackTrace();
            }
            return stringResponse;
        }

        protected void onPostExecute(String temp) {

            // Success here is either "{}" or any response text containing "notifications".
            if(temp.equals("{}")||temp.contains("notifications")){
                updateUserServer=false;
                openDashboardActivity();
                storeUserData();
            }else{
                android.app.AlertDialog alert = new android.app.AlertDialog.Builder(SignupActivity.this).create();
                alert.setTitle("Server Error");
                alert.setMessage(temp);
                alert.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        return;
                    }
                });
                alert.show();
            }


        }

    }

    /**
     * Sends the new email with the session token as "mhmdChangeEmail".
     */
    private class UpdateEmailTask extends AsyncTask<String,Void,String> {
        public UpdateEmailTask(){

        }

        protected String doInBackground(String... strings) {
            String stringResponse = "UNDEFINED";
            try {

                JSONObject command = new JSONObject();
                command.put("operation", "mhmdChangeEmail");
                command.put("email", mUser.emailAddress);
                command.put("session", LocoComms.getSessionToken(getApplicationContext()));
                stringResponse = LocoComms.executeLocoCommand(command, LocoComms.SERVER).toString();
            } catch (IOException | JSONException e) {
                e.printStackTrace();
            }
            return stringResponse;
        }

        protected void onPostExecute(String temp) {

            if(temp.equals("{}")||temp.contains("notifications")){
                // If detail changes are pending, this task clears its own flag first so the guard
                // in updateUserDetails lets UpdateUserTask start. Otherwise it is the last step
                // and goes to the dashboard.
                if(updateUserServer){
                    updateEmailServer=false;
                    updateUserDetails();
                }else{
                    openDashboardActivity();
                    storeUserData();
                }
            }else{
                android.app.AlertDialog alert = new android.app.AlertDialog.Builder(SignupActivity.this).create();
                alert.setTitle("Server Error");
                alert.setMessage(temp);
                alert.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        return;
                    }
                });
                alert.show();
            }


        }

    }

    /**
     * Sends the new password together with the stored old one and the session token as
     * "setPassword". It is the first step of the update chain.
     */
    private class UpdatePwdTask extends AsyncTask<String,Void,String> {
        public UpdatePwdTask(){

        }

        protected String doInBackground(String... strings) {
            String stringResponse = "UNDEFINED";
            try {

                JSONObject command = new JSONObject();
                command.put("operation", "setPassword");
                command.put("password", mUser.pwd);
                command.put("oldPassword", oldPassword);

                command.put("session", LocoComms.getSessionToken(getApplicationContext()));

                stringResponse = LocoComms.executeLocoCommand(command, LocoComms.SERVER).toString();
            } catch (IOException | JSONException e) {
                e.printStackTrace();
            }
            return stringResponse;
        }

        protected void onPostExecute(String temp) {

            // The next step is chosen by the pending flags. For example, with the password and
            // name changed but the email unchanged, this clears updatePwdServer and calls
            // updateUserDetails, whose guard now sees both earlier flags false and starts
            // UpdateUserTask.
            if(temp.equals("{}")||temp.contains("notifications")){
                if(updateEmailServer){
                    updatePwdServer=false;
                    updateEmailDetails();
                }else if(!updateEmailServer&&updateUserServer){
                    updatePwdServer=false;
                    updateUserDetails();
                }else{
                    openDashboardActivity();
                    storeUserData();
                }
            }else{
                android.app.AlertDialog alert = new android.app.AlertDialog.Builder(SignupActivity.this).create();
                alert.setTitle("Server Error");
                alert.setMessage(temp);
                alert.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        return;
                    }
                });
                alert.show();
            }


        }

    }
}

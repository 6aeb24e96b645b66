/*
 * Drives the sign-up, log-in, email verification, account editing, log-out, post-mortem consent
 * and account deletion screens against the running LocoServer. Each test then checks both what the
 * server holds and what the app stored through DataStorer. A test builds a screen with Robolectric
 * and clicks its views, then uses waitFor or waitForNext from AppTest so background server calls
 * can finish before it asserts. Error paths come from wrong passwords, a replaced apiToken or a
 * stopped server, and are checked through the latest dialog.
 */
package com.zallalin.mhmd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import com.zallalin.mhmd.utils.DataStorer;

import loco.LocoServer;

import org.junit.Test;
import org.robolectric.Robolectric;

public class AccountTest extends AppTest {

    /**
     * SignupActivity opens a disclaimer dialog on start; the helper checks its title and accepts
     * it so the form underneath can be filled.
     */
    private SignupActivity openSignup(Intent intent) {
        SignupActivity signup = Robolectric.buildActivity(SignupActivity.class, intent).setup().get();
        AlertDialog disclaimer = latestDialog();
        assertEquals("DISCLAIMER", shadowOf(disclaimer).getTitle().toString());
        disclaimer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        return signup;
    }

    /**
     * The password goes into both the password and confirmation fields, so the match check passes
     * unless a test changes one of them afterwards.
     */
    private static void fill(SignupActivity signup, String first, String last, String email, String password) {
        ((EditText) signup.findViewById(R.id.editTextFirstName)).setText(first);
        ((EditText) signup.findViewById(R.id.editTextLastName)).setText(last);
        ((EditText) signup.findViewById(R.id.editTextEmail)).setText(email);
        ((EditText) signup.findViewById(R.id.editTextPassword)).setText(password);
        ((EditText) signup.findViewById(R.id.editTextPasswordConf)).setText(password);
    }

    private static void chooseCountry(SignupActivity signup, int position) {
        // Clicks the country label as a user would, then sets the spinner position; idling the
        // main looper lets any posted selection callback run before the form is submitted.
        signup.findViewById(R.id.tv_spin_country).performClick();
        ((Spinner) signup.findViewById(R.id.spin_country)).setSelection(position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Returns the message of the newest dialog, which is the one the failing validation is
     * expected to have opened.
     */
    private static String errorAfterSignUp(SignupActivity signup) {
        signup.findViewById(R.id.button_sign_up).performClick();
        return message(latestDialog());
    }

    @Test
    public void signUpRegistersStoresTheDetailsAndLogsInToConnect() throws Exception {
        SignupActivity signup = openSignup(new Intent());
        fill(signup, "Ada", "Lovelace", EMAIL, PASSWORD);
        ((Switch) signup.findViewById(R.id.sw_age_over18)).setChecked(true);
        // Position 28 of the country list gives the value UK, as the asserts on the server and the
        // stored country show.
        chooseCountry(signup, 28);
        signup.findViewById(R.id.button_sign_up).performClick();

        // A successful registration opens LoginActivity, prefilled with the email and password
        // just entered, and shows a reminder to validate the address.
        LoginActivity login = waitForNext(LoginActivity.class);
        LocoServer.User user = server.user(EMAIL);
        assertEquals("Lovelace", user.lastName);
        assertEquals("UK", user.country);
        assertEquals("Please check your email account to validate your registration", message(latestDialog()));
        assertEquals(EMAIL, ((EditText) login.findViewById(R.id.editTextEmail)).getText().toString());
        assertEquals(PASSWORD, ((EditText) login.findViewById(R.id.editTextPassword)).getText().toString());
        assertEquals("UK", DataStorer.retrieveData(app, "country"));

        login.findViewById(R.id.button_login).performClick();
        ConnectActivity connect = waitForNext(ConnectActivity.class);
        // Log-in stores a session and then fetches an API token in the background, so the test
        // waits for apiToken before it checks the session.
        waitFor(() -> !DataStorer.retrieveData(app, "apiToken").isEmpty());
        assertTrue(DataStorer.retrieveData(app, "session").length() > 0);

        // Closing the connect screen leads to the dashboard, whose header joins the stored first
        // and last name.
        connect.findViewById(R.id.ivClose).performClick();
        DashboardActivity dashboard = next(DashboardActivity.class);
        TextView name = dashboard.findViewById(R.id.txtFullNameHeader);
        assertEquals("Ada Lovelace", name.getText().toString());
    }

    @Test
    public void signUpRefusesEachInvalidFieldWithItsMessage() {
        SignupActivity signup = openSignup(new Intent());
        // Each step fixes the field that failed before and leaves the next one wrong, so the
        // checks are met in order: name (last name empty here), age switch, country, password,
        // email.
        fill(signup, "Ada", "", EMAIL, PASSWORD);
        assertEquals("Please enter a valid first and last name", errorAfterSignUp(signup));

        fill(signup, "Ada", "Lovelace", EMAIL, PASSWORD);
        assertEquals("You must be at least 18 years old to participate", errorAfterSignUp(signup));

        ((Switch) signup.findViewById(R.id.sw_age_over18)).setChecked(true);
        assertEquals("Please select your country of domicile", errorAfterSignUp(signup));

        // After chooseCountry with position 0 the country check passes, as the following password
        // error shows.
        chooseCountry(signup, 0);
        // "short" fails the password check; when only the password field is reset below, the
        // confirmation still holds "short", so the error still starts with the same text.
        fill(signup, "Ada", "Lovelace", EMAIL, "short");
        assertTrue(errorAfterSignUp(signup).startsWith("Please input your password and password confirmation correctly"));
        ((EditText) signup.findViewById(R.id.editTextPassword)).setText(PASSWORD);
        assertTrue(errorAfterSignUp(signup).startsWith("Please input your password"));

        fill(signup, "Ada", "Lovelace", "ada.example.org", PASSWORD);
        // The address has no @; assertNull shows that the refused form never reached the server.
        assertEquals("You email address is invalid", errorAfterSignUp(signup));
        assertNull(server.user("ada.example.org"));
    }

    @Test
    public void logInOpensTheDashboardAndAWrongPasswordShowsTheServersError() throws Exception {
        loggedIn();
        // Overwriting the stored pwd makes the log-in form carry a wrong password, so the first
        // click gets the server's refusal.
        DataStorer.storeData(app, "pwd", "not-the-password");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.button_login).performClick();
        waitFor(() -> latestDialog() != null);
        assertEquals("Wrong email address or password", message(latestDialog()));
        // No screen was started, so the user stays on the log-in screen after the error.
        assertNull(shadowOf(app).getNextStartedActivity());

        ((EditText) login.findViewById(R.id.editTextPassword)).setText(PASSWORD);
        login.findViewById(R.id.button_login).performClick();
        waitForNext(DashboardActivity.class);
    }

    @Test
    public void verificationLinkVerifiesTheEmailOrShowsWhyNot() throws Exception {
        command("mhmdRegisterUser", "firstName", "Ada", "lastName", "Lovelace", "email", EMAIL,
                "password", PASSWORD, "isAdult", true, "country", "UK");
        // The link carries the token the server issued for this email; resolveActivity confirms
        // that the manifest routes such links to LoginActivity.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("http://localhost/mhmd/portal/verify/" + server.verifyToken(EMAIL)));
        assertEquals(LoginActivity.class.getName(), app.getPackageManager().resolveActivity(link, 0).activityInfo.name);

        Robolectric.buildActivity(LoginActivity.class, link).setup();
        waitForNext(DashboardActivity.class);
        assertTrue(server.user(EMAIL).verified);

        // Opening the same link a second time must fail, as the token has already verified the
        // address.
        Robolectric.buildActivity(LoginActivity.class, link).setup();
        waitFor(() -> latestDialog() != null);
        assertEquals("This verification link is not valid", message(latestDialog()));
    }

    @Test
    public void editAccountAsksTheOldPasswordThenUpdatesPasswordEmailAndName() throws Exception {
        loggedIn();
        AccountActivity account = Robolectric.buildActivity(AccountActivity.class).setup().get();
        assertEquals("Ada Lovelace", text(account, R.id.txtFullName));
        account.findViewById(R.id.tv_edit_account).performClick();
        // The edit button starts SignupActivity with type set to edit; Robolectric does not launch
        // started screens, so openSignup builds it from this intent.
        Intent edit = shadowOf(app).getNextStartedActivity();
        assertEquals("edit", edit.getStringExtra("type"));

        SignupActivity signup = openSignup(edit);
        // In edit mode the form is prefilled from the stored account.
        assertEquals(EMAIL, ((EditText) signup.findViewById(R.id.editTextEmail)).getText().toString());
        fill(signup, "Augusta", "Lovelace", "augusta@example.org", "analytical-engine");
        signup.findViewById(R.id.button_sign_up).performClick();

        // Saving in edit mode first asks for the old password in a dialog confirmed through
        // txtConf; a wrong entry is reported in the field's hint and the dialog stays.
        AlertDialog oldPassword = latestDialog();
        EditText old = oldPassword.findViewById(R.id.editTextPasswordConf);
        old.setText("wrong");
        oldPassword.findViewById(R.id.txtConf).performClick();
        assertEquals("Incorrect old password, try again", old.getHint().toString());
        old.setText(PASSWORD);
        oldPassword.findViewById(R.id.txtConf).performClick();

        waitForNext(DashboardActivity.class);
        // The server keys users by email, so after the change the old address finds nobody, and
        // the new details are also stored locally.
        LocoServer.User user = server.user("augusta@example.org");
        assertEquals("analytical-engine", user.password);
        assertEquals("Augusta", user.firstName);
        assertNull(server.user(EMAIL));
        assertEquals("Augusta", DataStorer.retrieveData(app, "firstName"));
        assertEquals("augusta@example.org", DataStorer.retrieveData(app, "emailAddress"));
    }

    @Test
    public void logOutDeletesTheApiTokenAndTheLocalDataOrShowsWhyNot() throws Exception {
        loggedIn();
        String apiToken = DataStorer.retrieveData(app, "apiToken");
        AccountActivity account = Robolectric.buildActivity(AccountActivity.class).setup().get();
        // With a token the server does not know, log-out is refused: the screen stays, nothing is
        // started and the local data is kept.
        DataStorer.storeData(app, "apiToken", "revoked");
        account.findViewById(R.id.txtLogOut).performClick();
        waitFor(() -> latestDialog() != null);
        assertEquals("No such API token", message(latestDialog()));
        assertFalse(account.isFinishing());
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals("Ada", DataStorer.retrieveData(app, "firstName"));

        // With the real token restored, log-out opens LoginActivity and then clears the local
        // data; the old token is refused afterwards, shown by an errorCode reply.
        DataStorer.storeData(app, "apiToken", apiToken);
        account.findViewById(R.id.txtLogOut).performClick();
        waitForNext(LoginActivity.class);
        // The local data is cleared after the screen change, so the test waits for it rather than
        // asserting at once.
        waitFor(() -> DataStorer.retrieveData(app, "firstName").isEmpty());
        assertEquals("", DataStorer.retrieveData(app, "apiToken"));
        assertTrue(command("mhmdGetNotifications", "apiToken", apiToken).has("errorCode"));
    }

    @Test
    public void postMortemSwitchSendsTheConsentOrShowsTheServersError() throws Exception {
        loggedIn();
        AccountActivity account = Robolectric.buildActivity(AccountActivity.class).setup().get();
        ((Switch) account.findViewById(R.id.data_switch)).setChecked(true);
        // Checking the switch sends the consent in the background; the test waits until the server
        // holds post_mortem_consent.
        waitFor(() -> server.user(EMAIL).consents.has("post_mortem_consent"));
        assertEquals("true", server.user(EMAIL).consents.get("post_mortem_consent").getAsString());

        // With a rejected token, unchecking the switch is refused and the server keeps the earlier
        // value true.
        DataStorer.storeData(app, "apiToken", "revoked");
        ((Switch) account.findViewById(R.id.data_switch)).setChecked(false);
        waitFor(() -> latestDialog() != null);
        assertEquals("No such API token", message(latestDialog()));
        assertEquals("true", server.user(EMAIL).consents.get("post_mortem_consent").getAsString());

        latestDialog().dismiss();
        // With the server stopped the request cannot connect, and the app shows a dialog titled
        // Error instead of a server message.
        server.stop();
        ((Switch) account.findViewById(R.id.data_switch)).setChecked(true);
        waitFor(() -> latestDialog().isShowing());
        assertEquals("Error", shadowOf(latestDialog()).getTitle().toString());
    }

    @Test
    public void forgetMeDeletesTheAccountClearsTheDataAndStartsAgain() throws Exception {
        loggedIn();
        AccountActivity account = Robolectric.buildActivity(AccountActivity.class).setup().get();
        // Confirming the dialog deletes the account on the server, clears the stored token and
        // starts over at SplashActivity.
        account.findViewById(R.id.button_forget_me).performClick();
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForNext(SplashActivity.class);
        assertNull(server.user(EMAIL));
        assertEquals("", DataStorer.retrieveData(app, "apiToken"));
    }
}

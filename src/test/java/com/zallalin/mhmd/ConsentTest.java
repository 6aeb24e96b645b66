/*
 * Exercises the consent form in the expandable list of ManageDataActivity and MyDataActivity.
 * Saving from ManageDataActivity uploads whatever imported data DataStorer holds, registers a
 * consent for each upload with the server, logs the consents to consents.txt and returns to the
 * dashboard. Tests seed imports with storeDigiMeData and storeBrarozoData, then check the server's
 * uploads and registered consents, the cleared local copies and the stored flags. Other tests
 * cover a refused upload token, the date picker, switch state kept across a collapse, the hint
 * dialog and skipping the form.
 */
package com.zallalin.mhmd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.Switch;
import android.widget.TextView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.JsonObject;
import com.zallalin.mhmd.utils.CustomExpandableListAdapter;
import com.zallalin.mhmd.utils.DataStorer;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class ConsentTest extends AppTest {

    /** Opens the healthcare data's consent form and gives the secondary use and a disease. */
    private static void giveConsents(Activity screen) {
        ((ExpandableListView) screen.findViewById(R.id.expandableListView)).expandGroup(1);
        // Idling lets the list lay out group 1's child views before its switches and fields are
        // looked up.
        shadowOf(Looper.getMainLooper()).idle();
        ((Switch) screen.findViewById(R.id.sw_secondary_use)).setChecked(true);
        ((EditText) screen.findViewById(R.id.et_specific_disease)).setText("asthma");
        // Once a consent is given the save button's container must be visible; saving then asks
        // for confirmation in a dialog confirmed through txtConf.
        assertEquals(View.VISIBLE, ((View) screen.findViewById(R.id.button_save).getParent()).getVisibility());
        screen.findViewById(R.id.button_save).performClick();
        latestDialog().findViewById(R.id.txtConf).performClick();
    }

    private String consentsLog() throws Exception {
        // consents.txt sits in the app's files folder and is read whole as UTF-8 text.
        return new String(Files.readAllBytes(new File(app.getFilesDir(), "consents.txt").toPath()), "UTF-8");
    }

    @Test
    public void savingConsentsAfterAnImportUploadsTheDataAndRegistersItsConsent() throws Exception {
        loggedIn();
        // The static analytics field is set before ManageDataActivity saves, as in each test here
        // that saves through that screen.
        SplashActivity.mFirebaseAnalytics = FirebaseAnalytics.getInstance(app);
        // The stored file count appears in the consents log, as the startsWith check shows, with
        // brarozoFileCount left empty because nothing from that source was counted.
        DataStorer.storeData(app, "digime_file_count", "1");
        DataStorer.storeDigiMeData(new JSONArray().put(new JSONObject().put("steps", 8000)));

        giveConsents(Robolectric.buildActivity(ManageDataActivity.class).setup().get());
        DashboardActivity dashboard = waitForNext(DashboardActivity.class);

        // Exactly one data token results; the upload and its consent share it as their key in both
        // maps.
        Map<String, JsonObject> registered = server.registeredConsents();
        assertEquals(1, registered.size());
        String dataToken = registered.keySet().iterator().next();
        assertEquals(8000, server.uploads().get(dataToken).getAsJsonArray("data").get(0).getAsJsonObject().get("steps").getAsInt());
        JsonObject consent = registered.get(dataToken).getAsJsonObject("properties");
        assertEquals("checked", consent.get("secondary").getAsString());
        assertEquals("asthma", consent.get("disease").getAsString());
        // After a successful upload the imported data is removed from local storage.
        assertEquals(null, DataStorer.getIndividualDataDigime());
        assertTrue(consentsLog().startsWith("digimeFileCount: 1, brarozoFileCount: , "));
        assertTrue(consentsLog().contains("\"secondary\":\"checked\""));
        assertEquals("1", DataStorer.retrieveData(app, "consentGiven"));
        assertFalse(DataStorer.retrieveData(app, "lastUploadDate").isEmpty());
        TextView header = ((NavigationView) dashboard.findViewById(R.id.navigation_view)).getHeaderView(0).findViewById(R.id.txtData);
        assertEquals("Your data is registered with MHMD", header.getText().toString());
    }

    @Test
    public void savingConsentsWithNothingOrBothSourcesImportedUploadsWhatThereIs() throws Exception {
        loggedIn();
        SplashActivity.mFirebaseAnalytics = FirebaseAnalytics.getInstance(app);
        giveConsents(Robolectric.buildActivity(ManageDataActivity.class).setup().get());
        waitForNext(DashboardActivity.class);
        // With nothing imported no upload is made, yet the consents still save and the dashboard
        // opens.
        assertTrue(server.uploads().isEmpty());

        DataStorer.storeDigiMeData(new JSONArray().put(new JSONObject().put("steps", 8000)));
        DataStorer.storeBrarozoData(new JSONArray().put(new JSONObject().put("patient", "Ada")));
        giveConsents(Robolectric.buildActivity(ManageDataActivity.class).setup().get());
        // The two uploads finish in the background, so the test waits for both registrations
        // before building the dashboard and counting uploads.
        waitFor(() -> server.registeredConsents().size() == 2);
        next(DashboardActivity.class);
        assertEquals(2, server.uploads().size());
        assertEquals(null, DataStorer.getIndividualDataDigime());
        assertEquals(null, DataStorer.getIndividualDataBrarozo());
    }

    @Test
    public void savingConsentsWithoutAnUploadTokenShowsTheErrorAndStays() throws Exception {
        loggedIn();
        // With a revoked token the upload token is refused: the server's error appears in a toast,
        // no screen starts and nothing is uploaded.
        DataStorer.storeData(app, "apiToken", "revoked");
        SplashActivity.mFirebaseAnalytics = FirebaseAnalytics.getInstance(app);
        DataStorer.storeDigiMeData(new JSONArray().put(new JSONObject().put("steps", 8000)));

        giveConsents(Robolectric.buildActivity(ManageDataActivity.class).setup().get());
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertTrue(ShadowToast.getTextOfLatestToast().contains("No such API token"));
        assertEquals(null, shadowOf(app).getNextStartedActivity());
        assertTrue(server.uploads().isEmpty());
    }

    @Test
    public void myDataConsentSaveLogsTheConsentsAndReturnsToTheDashboard() throws Exception {
        // Without loggedIn, saving from MyDataActivity still logs the consents and sets
        // consentGiven.
        MyDataActivity myData = Robolectric.buildActivity(MyDataActivity.class).setup().get();
        giveConsents(myData);
        waitForNext(DashboardActivity.class);
        assertTrue(consentsLog().contains("\"disease\":\"asthma\""));
        assertEquals("1", DataStorer.retrieveData(app, "consentGiven"));

        myData = Robolectric.buildActivity(MyDataActivity.class).setup().get();
        ExpandableListView list = myData.findViewById(R.id.expandableListView);
        // The first row of the list opens ConnectDataSourceActivity.
        list.getChildAt(0).performClick();
        next(ConnectDataSourceActivity.class);
    }

    @Test
    public void consentFormPicksDatesExplainsOptionsAndCanBeSkipped() {
        ManageDataActivity manage = Robolectric.buildActivity(ManageDataActivity.class).setup().get();
        ((ExpandableListView) manage.findViewById(R.id.expandableListView)).expandGroup(1);
        shadowOf(Looper.getMainLooper()).idle();

        manage.findViewById(R.id.et_available_until).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The month is zero-based, so 0 is January; the field then shows day/month/two-digit year,
        // 31/01/30, and consent 1's JSON holds the same text with each slash escaped by
        // JSONObject.toString.
        picker.updateDate(2030, 0, 31);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("31/01/30", ((EditText) manage.findViewById(R.id.et_available_until)).getText().toString());
        assertTrue(CustomExpandableListAdapter.dataConsents.get(1).getJSON().toString().contains("\"until\":\"31\\/01\\/30\""));

        ExpandableListView list = manage.findViewById(R.id.expandableListView);
        ((Switch) manage.findViewById(R.id.sw_research_global)).setChecked(true);
        // Collapsing and expanding the group rebuilds its views; the switch stays checked because
        // its state is kept in CustomExpandableListAdapter.dataConsents, as the next assert shows.
        list.collapseGroup(1);
        list.expandGroup(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(((Switch) manage.findViewById(R.id.sw_research_global)).isChecked());
        assertTrue(CustomExpandableListAdapter.dataConsents.get(1).getJSON().toString().contains("\"research\":\"checked\""));

        // The hint icon opens a dialog whose message starts with the hint_stats string.
        manage.findViewById(R.id.iv_hint_stats).performClick();
        assertTrue(message(latestDialog()).startsWith(app.getString(R.string.hint_stats)));

        // clickMenuItem reports that the skip item was handled; skipping goes straight to the
        // dashboard without saving.
        assertTrue(shadowOf(manage).clickMenuItem(R.id.skip));
        next(DashboardActivity.class);
    }
}

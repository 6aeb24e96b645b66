/*
 * Drives the two data-import screens under Robolectric and checks what each leaves on screen, in
 * DataStorer and in the next started activity. The Brarozo tests let setup start an ACTION_VIEW
 * intent, wait just over a second of real time, then pause and resume the controller before
 * checking results. The digi.me tests point the screen at a local folder through the
 * "digime.folder" system property and poll until a view changes. write prepares folders before
 * setup, and the @After hook clears the property so one test's folder cannot leak into the next.
 */
package com.zallalin.mhmd;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.view.View;

import ai.brarozo.medicuscore.FHIRSettingsManager;

import com.zallalin.mhmd.utils.DataStorer;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class ImportTest extends AppTest {

    /** Writes each named file, given as name then text, into the folder. */
    private static void write(File folder, String... files) throws Exception {
        // mkdirs creates any missing parents and just returns false if the folder already exists,
        // so write can be called twice on one folder, as the last test does.
        folder.mkdirs();
        // The arguments alternate name and content, so the loop steps by two; write(f, "a", "x",
        // "b", "y") creates a holding x and b holding y, and an odd count throws
        // ArrayIndexOutOfBoundsException on files[i + 1].
        for (int i = 0; i < files.length; i += 2) {
            Files.write(new File(folder, files[i]).toPath(), files[i + 1].getBytes("UTF-8"));
        }
    }

    @After
    public void forgetDigimeFolder() {
        System.clearProperty("digime.folder");
    }

    @Test
    public void brarozoImportWithoutAnExportFolderShowsThatNoDataCame() throws Exception {
        ActivityController<ReceiveBrarozoDataActivity> controller = Robolectric.buildActivity(ReceiveBrarozoDataActivity.class).setup();
        // Setup must start the export's ACTION_VIEW intent even when no export folder exists.
        assertEquals(Intent.ACTION_VIEW, shadowOf(app).getNextStartedActivity().getAction());
        // The results below are only checked after this real 1100 ms sleep and the pause/resume
        // that follows it, so the test takes over a second to run.
        Thread.sleep(1100);
        controller.pause().resume();
        assertEquals("NO NEW DATA AVAILABLE", text(controller.get(), R.id.txt_title));
        controller.get().findViewById(R.id.go_to_callback).performClick();
        next(DashboardActivity.class);
    }

    @Test
    public void brarozoImportKeepsAndReadsTheNewestExportOfEachType() throws Exception {
        File exports = new File(Environment.getExternalStorageDirectory(), "fhir");
        // Two exports each of patient and report, stamped in their names and listed out of order;
        // the newest are report_20200303120000 and patient_20200202120000.
        write(exports, "report_20200303120000", "{\"report\": \"new\"}", "patient_20200101120000", "{\"patient\": \"old\"}",
                "report_20200101120000", "{\"report\": \"old\"}", "patient_20200202120000", "{\"patient\": \"new\"}");

        ActivityController<ReceiveBrarozoDataActivity> controller = Robolectric.buildActivity(ReceiveBrarozoDataActivity.class).setup();
        Intent export = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, export.getAction());
        // The settings must name the same folder with a trailing slash added.
        assertEquals(exports.getAbsolutePath() + "/", FHIRSettingsManager.getFolderPath());
        assertEquals("YOUR_FHIR_PRIVATE_KEY", FHIRSettingsManager.getPrivateKey());

        Thread.sleep(1100);
        controller.pause().resume();
        ReceiveBrarozoDataActivity screen = controller.get();
        String[] kept = exports.list();
        // File.list returns names in no guaranteed order, so they are sorted first; "patient_"
        // sorts before "report_".
        Arrays.sort(kept);
        assertArrayEquals(new String[]{"patient_20200202120000", "report_20200303120000"}, kept);
        String data = DataStorer.getIndividualDataBrarozo().getJSONArray("data").toString();
        // JSONArray.toString drops the space after each colon, which is why {"patient":"new"} is
        // expected although the files hold {"patient": "new"}; any "old" would mean an older
        // export was read.
        assertTrue(data.contains("{\"patient\":\"new\"}") && data.contains("{\"report\":\"new\"}") && !data.contains("old"));
        assertEquals("DATA SYNC FINISHED", text(screen, R.id.txt_title));
        // The two kept exports give the count 2 out of 2.
        assertEquals("Downloaded : 2/2", text(screen, R.id.counter));

        screen.findViewById(R.id.go_to_callback).performClick();
        next(ManageDataActivity.class);
        assertEquals("2", DataStorer.retrieveData(app, "brarozo_file_count"));
    }

    @Test
    public void digimeImportFetchesEachFileAndTheAccounts() throws Exception {
        File folder = new File(app.getFilesDir(), "digime");
        write(folder, "accounts.json", "{\"accounts\": [\"Facebook\", \"Fitbit\"]}", "posts.json", "{\"posts\": 12}",
                "steps.json", "{\"steps\": 8000}");
        // The property is set after the files are written and before setup, so the screen finds
        // them on its first read.
        System.setProperty("digime.folder", folder.getPath());

        ReceiveDigimeDataActivity screen = Robolectric.buildActivity(ReceiveDigimeDataActivity.class).setup().get();
        // The test polls for the finished title instead of asserting right after setup.
        waitFor(() -> text(screen, R.id.txt_title).equals("DATA SYNC FINISHED"));
        assertEquals("Returning data for 2 accounts: Facebook, Fitbit", text(screen, R.id.accountInfo));
        // Three files were written but the accounts go to accountInfo, and 2 files are reported;
        // posts and steps are the two stored in the data array below.
        assertEquals("2 files retrieved", text(screen, R.id.status_text));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.txt_consent_message).getVisibility());
        JSONArray data = DataStorer.getIndividualDataDigime().getJSONArray("data");
        assertEquals(12, data.getJSONObject(0).getInt("posts"));
        assertEquals(8000, data.getJSONObject(1).getInt("steps"));

        screen.findViewById(R.id.go_to_callback).performClick();
        next(ManageDataActivity.class);
        assertEquals("2", DataStorer.retrieveData(app, "digime_file_count"));
    }

    @Test
    public void digimeImportWithoutDataStopsAndLeadsToTheDashboard() throws Exception {
        // The folder "none" does not exist at first, so the first two screens find no data at all.
        File folder = new File(app.getFilesDir(), "none");
        System.setProperty("digime.folder", folder.getPath());
        // This first screen is sent back and destroyed during its sync; its title is checked at
        // the end to show it stayed at "SYNCING YOUR DATA".
        ActivityController<ReceiveDigimeDataActivity> left = Robolectric.buildActivity(ReceiveDigimeDataActivity.class).setup();
        left.get().onBackPressed();
        left.pause().stop().destroy();
        ReceiveDigimeDataActivity screen = Robolectric.buildActivity(ReceiveDigimeDataActivity.class).setup().get();
        waitFor(() -> screen.findViewById(R.id.go_to_callback).getVisibility() == View.VISIBLE);
        // With no data the status shows the session-authorized string and both the dashboard and
        // sync-again buttons become visible.
        assertEquals(app.getString(R.string.session_authorized), text(screen, R.id.status_text));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.btn_sync_again).getVisibility());

        screen.findViewById(R.id.go_to_callback).performClick();
        next(DashboardActivity.class);

        // Now the folder exists with an accounts file listing no accounts, which must give "NO NEW
        // DATA AVAILABLE".
        write(folder, "accounts.json", "{\"accounts\": []}");
        ReceiveDigimeDataActivity empty = Robolectric.buildActivity(ReceiveDigimeDataActivity.class).setup().get();
        waitFor(() -> text(empty, R.id.txt_title).equals("NO NEW DATA AVAILABLE"));
        assertEquals("GO TO DASHBOARD", text(empty, R.id.go_to_callback));
        assertEquals("SYNCING YOUR DATA", text(left.get(), R.id.txt_title));
    }
}

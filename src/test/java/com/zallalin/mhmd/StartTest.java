/*
 * Checks app start from the launcher intent: SplashActivity must be the launcher entry, and a
 * stored apiToken decides between login and dashboard. The splash keeps one UUID and one daily
 * repeating alarm across launches. Firing that alarm's PendingIntent merges the server's requests
 * into MyDataActivity.dataRequests and notifies about new ones, and opening My Studies from the
 * notification counts the tap.
 */
package com.zallalin.mhmd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Looper;

import com.zallalin.mhmd.utils.DataRequest;
import com.zallalin.mhmd.utils.DataStorer;

import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager;

public class StartTest extends AppTest {

    /**
     * The launcher intent is resolved first to prove SplashActivity is the entry point; two
     * seconds of looper time then let the splash run work it posts for later before the caller
     * checks the next screen.
     */
    private void launch() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        assertEquals(SplashActivity.class.getName(), app.getPackageManager().resolveActivity(launcher, 0).activityInfo.name);
        Robolectric.buildActivity(SplashActivity.class, launcher).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    @Test
    public void launcherOpensLoginWithoutApiTokenAndDashboardWithOne() {
        launch();
        next(LoginActivity.class);

        // With any apiToken stored, the same launch leads to the dashboard instead.
        DataStorer.storeData(app, "apiToken", "a-token");
        launch();
        next(DashboardActivity.class);
    }

    @Test
    public void splashKeepsOneUserIdAndSchedulesOneDailyCheck() {
        launch();
        String userId = DataStorer.retrieveData(app, "UUID");
        assertFalse(userId.isEmpty());
        // A second launch must reuse the stored UUID and leave one alarm, not two.
        launch();
        assertEquals(userId, DataStorer.retrieveData(app, "UUID"));

        ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
        assertEquals(1, alarms.getScheduledAlarms().size());
        // The alarm repeats once a day.
        assertEquals(AlarmManager.INTERVAL_DAY, alarms.getNextScheduledAlarm().getIntervalMs());
    }

    @Test
    public void dailyCheckMergesTheServersRequestsAndNotifiesNewOnes() throws Exception {
        // Request 101 is known locally as active with a title, before the server's list is merged
        // in.
        loggedIn();
        DataRequest known = new DataRequest("101");
        known.contractStatusID = 1;
        known.contractTitle = "Heart Study";
        MyDataActivity.dataRequests.add(known);
        launch();

        PendingIntent check = shadowOf(app.getSystemService(AlarmManager.class)).getNextScheduledAlarm().operation;
        // The alarm's PendingIntent is sent directly instead of waiting a day.
        check.send();
        waitFor(() -> MyDataActivity.dataRequests.size() == 2);

        // After the merge request 101 keeps its local status and title and gains the server's
        // organisation, and new request 102 is added after it.
        assertEquals(1, MyDataActivity.dataRequests.get(0).contractStatusID);
        assertEquals("Heart Study", MyDataActivity.dataRequests.get(0).contractTitle);
        assertEquals("Karolinska Institute", MyDataActivity.dataRequests.get(0).contractOrganisation);
        assertEquals("102", MyDataActivity.dataRequests.get(1).id);
        List<Notification> notifications = shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications();
        // Only the new request 102 brings a notification.
        assertEquals(1, notifications.size());
        assertEquals("New Data Request", notifications.get(0).extras.getString(Notification.EXTRA_SUMMARY_TEXT));

        // The intent saved in the notification opens My Studies, which must record one click under
        // notificationsClicked.
        Intent tap = shadowOf(notifications.get(0).contentIntent).getSavedIntent();
        Robolectric.buildActivity(MyStudiesActivity.class, tap).setup();
        assertEquals("1", DataStorer.retrieveData(app, "notificationsClicked"));
    }
}

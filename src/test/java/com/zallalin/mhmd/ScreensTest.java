/*
 * Walks the app's main screens under Robolectric: dashboard counts, reward line, drawer and links,
 * the connect and data-source screens, accepting and declining studies in My Studies, the My Data
 * charts and the news page. Several tests rely on the static MyDataActivity.dataRequests list and
 * advance the main looper's clock so the app's request generator adds requests over time. select
 * fires a drawer item found by its title, and row moves the studies pager to a tab, idles the
 * looper and picks the page whose list holds rows. Most steps then check which activity starts
 * next.
 */
package com.zallalin.mhmd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.zallalin.mhmd.utils.DataRequest;
import com.zallalin.mhmd.utils.DataStorer;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import lecho.lib.hellocharts.view.LineChartView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class ScreensTest extends AppTest {

    /**
     * Title match is exact and case-sensitive; performIdentifierAction runs the item's action
     * without opening the drawer.
     */
    private void select(Activity screen, String title) {
        NavigationView drawer = screen.findViewById(R.id.navigation_view);
        for (int i = 0; i < drawer.getMenu().size(); i++) {
            MenuItem item = drawer.getMenu().getItem(i);
            if (item.getTitle().toString().equals(title)) {
                drawer.getMenu().performIdentifierAction(item.getItemId(), 0);
                return;
            }
        }
        // An unknown title fails the test here instead of letting it pass with no action taken.
        throw new AssertionError("no drawer item " + title);
    }

    @Test
    public void dashboardCountsTheRequestsTheGeneratorSends() {
        ActivityController<DashboardActivity> controller = Robolectric.buildActivity(DashboardActivity.class).setup();
        DashboardActivity dashboard = controller.get();
        // Setting up the dashboard alone must already hold the first generated request, the
        // Navarra study.
        assertEquals("Uni of Navarra Virtual Cohort Study", MyDataActivity.dataRequests.get(0).contractTitle);
        // That one request counts as pending, with none active.
        assertEquals("1", text(dashboard, R.id.txt_pending_number));
        assertEquals("0", text(dashboard, R.id.txt_active_number));
        View header = ((NavigationView) dashboard.findViewById(R.id.navigation_view)).getHeaderView(0);
        assertEquals("Last data registered: NEVER", ((TextView) header.findViewById(R.id.txtData)).getText().toString());

        // Thirty seconds of looper time bring a second request; setting the first to 1 and the
        // second to 2 and resuming gives 0 pending, 1 active and 1 declined, so 1 means active and
        // 2 declined.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        MyDataActivity.dataRequests.get(0).contractStatusID = 1;
        MyDataActivity.dataRequests.get(1).contractStatusID = 2;
        controller.pause().resume();
        assertEquals(2, MyDataActivity.dataRequests.size());
        assertEquals("0", text(dashboard, R.id.txt_pending_number));
        assertEquals("1", text(dashboard, R.id.txt_active_number));
        assertEquals("1", text(dashboard, R.id.txt_declined_number));

        dashboard.findViewById(R.id.txtRequests).performClick();
        next(MyStudiesActivity.class);
        dashboard.findViewById(R.id.txtRewards).performClick();
        next(RewardActivity.class);
        dashboard.findViewById(R.id.txtNews).performClick();
        next(NewsActivity.class);
        // The snackbar's action must open ConnectActivity with type "second".
        dashboard.snackBar.getView().findViewById(android.support.design.R.id.snackbar_action).performClick();
        assertEquals("second", next(ConnectActivity.class).getIntent().getStringExtra("type"));
        assertEquals("https://mobile.twitter.com/myhealthmydata/status/835166317808402433",
                shadowOf((WebView) dashboard.findViewById(R.id.timeline_webview)).getLastLoadedUrl());
    }

    @Test
    public void dashboardRewardLineFollowsConsentStudiesAndClaim() {
        // Three stages of the reward line: with consent and 3 studies it asks for more studies, at
        // 4 it offers the survey, and once voucher_claimed is "true" it points to email. A new
        // dashboard is built after each change so the line is read from the new state.
        DataStorer.storeData(app, "consentGiven", "1");
        DataStorer.storeData(app, "studyCount", "3");
        assertEquals("Look at My Studies and register your data to unlock your reward",
                text(Robolectric.buildActivity(DashboardActivity.class).setup().get(), R.id.txtDashReward));
        DataStorer.storeData(app, "studyCount", "4");
        assertEquals("You can now fill in our survey to claim your reward",
                text(Robolectric.buildActivity(DashboardActivity.class).setup().get(), R.id.txtDashReward));
        DataStorer.storeData(app, "voucher_claimed", "true");
        assertEquals("Check your email to get your reward",
                text(Robolectric.buildActivity(DashboardActivity.class).setup().get(), R.id.txtDashReward));
    }

    @Test
    public void drawerTitlesOpenTheirScreensAndAboutAndHelpGoBack() {
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        // Launches made during setup are cleared so each getNextStartedActivity below returns what
        // the drawer started.
        shadowOf(app).clearNextStartedActivities();
        // Titles and screens are paired by index; the loop checks six drawer items.
        String[] titles = {"My Data", "Rewards", "Latest News", "About MHMD", "Help & Support", "My Studies"};
        Class<?>[] screens = {MyDataActivity.class, RewardActivity.class, NewsActivity.class, AboutActivity.class,
                HelpActivity.class, MyStudiesActivity.class};
        for (int i = 0; i < titles.length; i++) {
            select(dashboard, titles[i]);
            assertEquals(screens[i].getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        }
        // Choosing the dashboard's own item starts nothing.
        select(dashboard, "My Dashboard");
        assertNull(shadowOf(app).getNextStartedActivity());

        // HelpActivity extends AboutActivity, and the home item must finish both; the raw Class
        // array gives an unchecked conversion.
        for (Class<? extends AboutActivity> page : new Class[]{AboutActivity.class, HelpActivity.class}) {
            AboutActivity about = Robolectric.buildActivity(page).setup().get();
            shadowOf(about).clickMenuItem(android.R.id.home);
            assertTrue(about.isFinishing());
        }
    }

    @Test
    public void connectOffersTheDataSourcesOrTheDashboard() {
        // Without a "type" extra the screen reads CONNECT and leads to the source chooser; with
        // "second" it reads CONNECT AGAIN and its close icon leads to the dashboard.
        ConnectActivity first = Robolectric.buildActivity(ConnectActivity.class).setup().get();
        assertEquals("CONNECT", text(first, R.id.button_connect));
        first.findViewById(R.id.button_connect).performClick();
        next(ConnectDataSourceActivity.class);

        Intent second = new Intent(app, ConnectActivity.class).putExtra("type", "second");
        ConnectActivity again = Robolectric.buildActivity(ConnectActivity.class, second).setup().get();
        assertEquals("CONNECT AGAIN", text(again, R.id.button_connect));
        again.findViewById(R.id.ivClose).performClick();
        next(DashboardActivity.class);
    }

    @Test
    public void dataSourceChooserAdvisesWifiAndOpensEachSourceOrSkips() {
        ConnectDataSourceActivity chooser = Robolectric.buildActivity(ConnectDataSourceActivity.class).setup().get();
        // Setup must show the Wi-Fi dialog and ask for a permission with request code 1.
        assertEquals("No Wifi Data Connection", shadowOf(latestDialog()).getTitle().toString());
        assertEquals(1, shadowOf(chooser).getLastRequestedPermission().requestCode);
        chooser.findViewById(R.id.rl_digi).performClick();
        assertEquals(ReceiveDigimeDataActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // A fresh chooser is built for each choice so every check starts from its first state.
        chooser = Robolectric.buildActivity(ConnectDataSourceActivity.class).setup().get();
        chooser.findViewById(R.id.rl_mi).performClick();
        assertEquals(ReceiveBrarozoDataActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        chooser = Robolectric.buildActivity(ConnectDataSourceActivity.class).setup().get();
        // clickMenuItem returns true only when the skip item was handled.
        assertTrue(shadowOf(chooser).clickMenuItem(R.id.skip));
        next(DashboardActivity.class);
    }

    /**
     * A ViewPager keeps its nearby pages as children whose index need not match the tab, so the
     * loop keeps the last page whose llScrollInside list has more than one child. Child 0 of that
     * list is skipped, so index 0 gives the first row after it. If no page qualifies, page 0 is
     * searched and a missing row comes back as null.
     */
    private static View row(Activity studies, int tab, int index) {
        ViewPager pager = studies.findViewById(R.id.viewpager);
        pager.setCurrentItem(tab);
        // Idling lets the pager build and lay out the pages for the new tab before they are
        // searched.
        shadowOf(Looper.getMainLooper()).idle();
        View page = pager.getChildAt(0);
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (((ViewGroup) pager.getChildAt(i).findViewById(R.id.llScrollInside)).getChildCount() > 1) page = pager.getChildAt(i);
        }
        return ((ViewGroup) page.findViewById(R.id.llScrollInside)).getChildAt(index + 1);
    }

    @Test
    public void aStudyOpenedFromMyStudiesIsAcceptedOrDeclinedAndLogged() throws Exception {
        // Each request uses its title as its id, so Heart Study and Stroke Study can be told
        // apart.
        for (String title : new String[]{"Heart Study", "Stroke Study"}) {
            DataRequest request = new DataRequest(title);
            request.contractTitle = title;
            request.contractOrganisation = "Hospital";
            request.contractRequestedData = "Medical History";
            MyDataActivity.dataRequests.add(request);
        }
        MyStudiesActivity studies = Robolectric.buildActivity(MyStudiesActivity.class).setup().get();
        // Three tabs, used below as 0 pending, 1 active and 2 declined.
        assertEquals(3, ((TabLayout) studies.findViewById(R.id.tablayout)).getTabCount());
        // Row 1 of the pending tab is expected to be the second added request, Stroke Study.
        row(studies, 0, 1).findViewById(R.id.txtClick).performClick();
        StudyActivity study = next(StudyActivity.class);
        assertEquals("Stroke Study", text(study, R.id.txtContractTitle));
        assertEquals("Pending", text(study, R.id.txtStatus));

        // Accepting sets the Stroke Study request, at list index 1, to status 1 and returns to My
        // Studies on the active tab.
        study.findViewById(R.id.button_accept).performClick();
        assertEquals(1, MyDataActivity.dataRequests.get(1).contractStatusID);
        studies = next(MyStudiesActivity.class);
        assertEquals(1, ((ViewPager) studies.findViewById(R.id.viewpager)).getCurrentItem());
        assertEquals("ACTIVE", ((TextView) row(studies, 1, 0).findViewById(R.id.txtStatusActive)).getText().toString());

        row(studies, 0, 0).findViewById(R.id.txtClick).performClick();
        study = next(StudyActivity.class);
        study.findViewById(R.id.button_decline).performClick();
        // A cancelled decline keeps studyCount at the 3 reached after the accept; the confirmed
        // decline below raises it to 4, so both kinds of decision count.
        latestDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertEquals("3", DataStorer.retrieveData(app, "studyCount"));
        study.findViewById(R.id.button_decline).performClick();
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The confirmed decline's work posted to the main looper must run before its status is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, MyDataActivity.dataRequests.get(0).contractStatusID);
        assertEquals(2, ((ViewPager) next(MyStudiesActivity.class).findViewById(R.id.viewpager)).getCurrentItem());

        // Each logged line ends in title*data*organisation*decision; what comes before the first
        // star is not checked, hence the leading star in each search.
        String log = new String(Files.readAllBytes(new File(app.getFilesDir(), "studies.txt").toPath()), "UTF-8");
        assertTrue(log.contains("*Stroke Study*Medical History*Hospital*accepted"));
        assertTrue(log.contains("*Heart Study*Medical History*Hospital*declined"));
        assertEquals("4", DataStorer.retrieveData(app, "studyCount"));
    }

    @Test
    public void reopeningTheDashboardAfterMyStudiesKeepsEachSentStudyOnce() {
        Activity screen = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        // Three minutes of looper time must bring the list to 5 requests.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(3));
        assertEquals(5, MyDataActivity.dataRequests.size());
        select(screen, "My Studies");
        screen = next(MyStudiesActivity.class);
        // Four accepts, each from row 0 of the pending tab, leave one pending and end with
        // studyCount 8.
        for (int i = 0; i < 4; i++) {
            row(screen, 0, 0).findViewById(R.id.txtClick).performClick();
            next(StudyActivity.class).findViewById(R.id.button_accept).performClick();
            screen = next(MyStudiesActivity.class);
        }
        assertEquals("8", DataStorer.retrieveData(app, "studyCount"));
        // Five rounds of dashboard, three more minutes and My Studies must keep 1 pending and 4
        // active, 5 requests in all with 5 distinct ids, so reopening the dashboard never adds a
        // sent study again.
        for (int i = 0; i < 5; i++) {
            select(screen, "My Dashboard");
            screen = next(DashboardActivity.class);
            assertEquals("1", text(screen, R.id.txt_pending_number));
            assertEquals("4", text(screen, R.id.txt_active_number));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(3));
            select(screen, "My Studies");
            screen = next(MyStudiesActivity.class);
        }
        assertEquals(5, MyDataActivity.dataRequests.size());
        assertEquals(5, MyDataActivity.dataRequests.stream().map(request -> request.id).distinct().count());
    }

    @Test
    public void myDataAnalyticsTabDrawsTheThreeCharts() {
        // A studyID extra alone leaves the pager on tab 0; the "analytics" type opens tab 1.
        Intent other = new Intent(app, MyDataActivity.class).putExtra("studyID", 0);
        assertEquals(0, ((ViewPager) Robolectric.buildActivity(MyDataActivity.class, other).setup().get().findViewById(R.id.viewpager)).getCurrentItem());
        Intent analytics = new Intent(app, MyDataActivity.class).putExtra("type", "analytics");
        MyDataActivity myData = Robolectric.buildActivity(MyDataActivity.class, analytics).setup().get();
        assertEquals(1, ((ViewPager) myData.findViewById(R.id.viewpager)).getCurrentItem());
        LineChartView lines = myData.findViewById(R.id.graph1);
        // The first chart draws three lines, and the key views of all three charts are shown.
        assertEquals(3, lines.getLineChartData().getLines().size());
        assertEquals(View.VISIBLE, myData.findViewById(R.id.txtKey3).getVisibility());
        assertEquals(View.VISIBLE, myData.findViewById(R.id.txtbKey1).getVisibility());
        assertEquals(View.VISIBLE, myData.findViewById(R.id.txtpKey1).getVisibility());
    }

    @Test
    public void latestNewsShowsTheTimelineAndItsDrawerGoesHome() {
        NewsActivity news = Robolectric.buildActivity(NewsActivity.class).setup().get();
        assertEquals("https://mobile.twitter.com/example_account?lang=en",
                shadowOf((WebView) news.findViewById(R.id.timeline_webview)).getLastLoadedUrl());
        select(news, "My Dashboard");
        next(DashboardActivity.class);
        // Going to the dashboard from the news drawer starts it without finishing the news screen.
        assertFalse(news.isFinishing());
    }
}

/*
 * Shows the user's studies in three swipeable tabs for pending, active, and declined or completed
 * studies, inside a screen with a toolbar and navigation drawer. onCreate reads an optional "type"
 * extra, counts launches that carry it in DataStorer, picks the starting tab, and wires up the
 * drawer header and the pager. Each tab fragment fills its list by filtering the shared static
 * MyDataActivity.dataRequests on contractStatusID equal to its tab position, so that list must be
 * filled before the tabs build. The static msa field holds the latest instance so static helpers
 * and nested classes can start activities from it and finish it.
 */
package com.zallalin.mhmd;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zallalin.mhmd.utils.DataStorer;
import com.zallalin.mhmd.utils.LocoComms;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class MyStudiesActivity extends AppCompatActivity {

    private DrawerLayout mDrawerLayout;
    /**
     * Set in onCreate to the most recent instance and null before the first onCreate; static code
     * and the nested classes finish the screen through it.
     */
    static MyStudiesActivity msa = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Defaults to empty; the catch absorbs the failure when the intent carries no extras
        // bundle, and the null check below covers a bundle without a "type" key.
        String incomingExtra = "";
        try {
            incomingExtra = getIntent().getExtras().getString("type");
        }
        catch (Exception e) {}

        if (incomingExtra == null)
            incomingExtra = "";

        // A non-empty type marks a launch with that extra; the stored counter is parsed as a
        // decimal string, taken as 0 when nothing is stored, and written back incremented, so a
        // stored "4" becomes "5".
        if (!incomingExtra.equals("")) {
            int notifClickedAlready = 0;
            if (!DataStorer.retrieveData(this,"notificationsClicked").equals(""))
                notifClickedAlready = Integer.parseInt(DataStorer.retrieveData(this,"notificationsClicked"));

            DataStorer.storeData(this,"notificationsClicked",""+(notifClickedAlready+1));
        }

        // Maps the extra to a tab index in pager order: Pending 0, Active 1, Declined 2; any other
        // value, including empty, keeps tab 0.
        int tabToTarget = 0;
        if (incomingExtra.equals("Declined"))
            tabToTarget = 2;
        else if (incomingExtra.equals("Pending"))
            tabToTarget = 0;
        else if (incomingExtra.equals("Active"))
            tabToTarget = 1;

        setContentView(R.layout.activity_mystudies);

        // Published before the pager creates fragments, because row click handlers finish the
        // activity through msa.
        MyStudiesActivity.msa = this;

// Set a toolbar to replace the action bar.
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar actionbar = getSupportActionBar();

        // The home button shows a menu icon here, and onOptionsItemSelected makes it open the
        // drawer instead of navigating up.
        actionbar.setHomeAsUpIndicator(R.drawable.ic_menu_white_24dp);
        actionbar.setDisplayHomeAsUpEnabled(true);

        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

        NavigationView mNavigationView = (NavigationView) findViewById(R.id.navigation_view);
        View headerLayout = mNavigationView.getHeaderView(0);
        LinearLayout ll1=(LinearLayout)headerLayout.findViewById(R.id.ll1);
        ll1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openAccountActivity();
            }
        });
        TextView tvFullName = (TextView)headerLayout.findViewById(R.id.txtFullNameHeader);
        tvFullName.setText(DataStorer.retrieveData(getApplicationContext(),"firstName")+" "+DataStorer.retrieveData(getApplicationContext(),"lastName"));
        TextView tv_data=(TextView)headerLayout.findViewById(R.id.txtData);
        // Only the empty case sets text; otherwise the header keeps the text from the layout.
        String lastUpDate= DataStorer.retrieveData(getApplicationContext(),"lastUploadDate");
        if(lastUpDate.equals("")){
            tv_data.setText("Last data registered: NEVER");
        }
        // Set behavior of Navigation drawer

        mNavigationView.setNavigationItemSelectedListener(
                new NavigationView.OnNavigationItemSelectedListener() {
                    @Override
                    public boolean onNavigationItemSelected(MenuItem menuItem) {
                        // Set item in checked state
                        menuItem.setChecked(true);

                        mDrawerLayout.closeDrawers();

                        // Titles are matched as exact strings in moveToSelectedPage, so drawer
                        // menu labels must match them character for character.
                        moveToSelectedPage(menuItem.getTitle());

                        return true;
                    }
                });
        // Passing null turns off tinting, so menu icons keep their own colours.
        mNavigationView.setItemIconTintList(null);

        MyStudiesActivity.MyStudiesPagerAdapter fragmentPagerAdapter = new MyStudiesActivity.MyStudiesPagerAdapter(getSupportFragmentManager());
/**
 * The {@link android.support.v4.view.ViewPager} that will host the section contents.
 */
        ViewPager mViewPager = (ViewPager) findViewById(R.id.viewpager);
        mViewPager.setAdapter(fragmentPagerAdapter);

        TabLayout mTabLayout = (TabLayout)findViewById(R.id.tablayout);

        // The adapter supplies no page titles, so tabs show only the icons set below.
        mTabLayout.setupWithViewPager(mViewPager);

        // tabToTarget can only be 0, 1 or 2 here, so the last else selects the active tab.
        if (tabToTarget == 2)
            mViewPager.setCurrentItem(2);
        else if (tabToTarget == 0)
            mViewPager.setCurrentItem(0);
        else
            mViewPager.setCurrentItem(1);

        // Icon order must follow tab order; the loop stays inside this array only because the
        // adapter reports exactly three pages.
        int icons[] = {R.drawable.ic_contract_requests_msg_icon, R.drawable.ic_active_contracts_play_icon, R.drawable.ic_contract_history_timer_icon};
        for(int i = 0; i < mTabLayout.getTabCount(); i++) {
            TabLayout.Tab tab = mTabLayout.getTabAt(i);
            tab.setIcon(icons[i]);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Clears this app's notifications each time the screen comes back to the foreground.
        cancelNotification(this,0);
    }

    /**
     * Cancels every notification this app has posted through the system NotificationManager; any
     * exception is printed, not thrown.
     */
    public void cancelNotification(Context ctx, int notifyId) {
        try {
            String ns = Context.NOTIFICATION_SERVICE;
            NotificationManager nMgr = (NotificationManager) ctx.getSystemService(ns);
            nMgr.cancelAll();
        }
        catch(Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch(id)
        {
            case android.R.id.home:
                mDrawerLayout.openDrawer(GravityCompat.START);
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Main sections finish this screen after starting their activity, so Back does not return
     * here; About and Help open on top so Back comes back to this screen, and My Studies does
     * nothing because it is this screen.
     */
    private void moveToSelectedPage(CharSequence title) {
        if(title.equals("My Dashboard"))
        {
            Intent i = new Intent(this,DashboardActivity.class);
            startActivity(i);
            finish();
        }
        else if(title.equals("My Data"))
        {
            Intent i = new Intent(this,MyDataActivity.class);
            startActivity(i);
            finish();
        }
        else if(title.equals("Rewards"))
        {
            Intent i = new Intent(this,RewardActivity.class);
            startActivity(i);
            finish();
        }
        else if(title.equals("Latest News"))
        {
            Intent i = new Intent(this,NewsActivity.class);
            startActivity(i);
            finish();
        }
        else if(title.equals("About MHMD"))
        {
            Intent i = new Intent(this,AboutActivity.class);
            startActivity(i);
        }
        else if(title.equals("Help & Support"))
        {
            Intent i = new Intent(this,HelpActivity.class);
            startActivity(i);
        }
        else if(title.equals("My Studies"))
        {}
    }

    private void openAccountActivity() {
        Intent i = new Intent(this, AccountActivity.class);
        startActivity(i);
    }

    /**
     * Static so the row click listeners can reach it. It finishes the instance held in msa, not
     * the activity behind con, so msa must be set.
     */
    private static void openStudyActivity(int studyID, Context con) {
        Intent i = new Intent(con, StudyActivity.class);
        i.putExtra("studyID", studyID);
        con.startActivity(i);

        msa.finish();
    }

    /**
     * Builds a fresh fragment for each page index; FragmentStatePagerAdapter may destroy
     * off-screen pages and recreate them through getItem, which builds their rows again.
     */
    static class MyStudiesPagerAdapter extends FragmentStatePagerAdapter {
        public MyStudiesPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return MyStudiesFragment.newInstance(position);
        }

        @Override
        public int getCount() {
            // Fixed at three to match the status values 0 to 2 and the three tab icons.
            return 3;
        }
    }

    public static class MyStudiesFragment extends Fragment {

        private static final String TAB_POSITION = "tab_position";

        /**
         * The empty public constructor lets the framework recreate the fragment, which then reads
         * its tab from the arguments set in newInstance.
         */
        public MyStudiesFragment() {

        }

        public static MyStudiesFragment newInstance(int tabPosition)
        {
            MyStudiesFragment fragment = new MyStudiesFragment();
            Bundle args = new Bundle();
            args.putInt(TAB_POSITION, tabPosition);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public @Nullable View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
        {
            // The tab position doubles as the contract status ID that getStudies filters on.
            int tabPosition = getArguments().getInt(TAB_POSITION);

            // attachToRoot is false because the pager adds the returned view itself.
            View v = inflater.inflate(R.layout.fragment_study_view, container, false);

            MyStudiesActivity.getStudies(v, v.getContext(), tabPosition);

            return v;
        }

        private void openDashboardActivity() {
            Intent i = new Intent(msa, DashboardActivity.class);
            startActivity(i);

            msa.finish();
        }

        private void openConnectDataSourceActivity() {
            Intent i = new Intent(msa, ConnectDataSourceActivity.class);
            startActivity(i);

            msa.finish();
        }
    }

    /**
     * Sets the empty-state message for the status, then appends a row for each request whose
     * contractStatusID equals status, hiding the message once any row is added. For example, with
     * statuses [1, 0, 1] and status 1, rows for indices 0 and 2 are added. A status outside 0 to 2
     * keeps the layout's text.
     */
    private static void getStudies(View view, Context con, int status) {
        TextView txtEmpty = (TextView)view.findViewById(R.id.txtEmpty);

        switch(status)
        {
            case 0:
                txtEmpty.setText("No pending study requests");
                break;
            case 1:
                txtEmpty.setText("No active studies");
                break;
            case 2:
                txtEmpty.setText("No declined or completed studies");
                break;
            default:
                break;
        }

        // List indices serve as study IDs for rows and click handlers, so the list order must not
        // change while rows are shown.
        for(int i = 0; i < MyDataActivity.dataRequests.size(); i++)
        {
            if(MyDataActivity.dataRequests.get(i).contractStatusID == status)
            {
                addStudyToUI(i, view, con);

                txtEmpty.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Inflates a single_study row, appends it to the scroll container, and fills its title, date
     * range and requested-data fields from the request at index studyID.
     */
    private static void addStudyToUI(final int studyID, View view, Context con)
    {
        LayoutInflater inflater = (LayoutInflater) con.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent, so layout params on the row's root are ignored and addView
        // applies defaults.
        View rowView = inflater.inflate(R.layout.single_study, null);

        LinearLayout llScrollInside = (LinearLayout)view.findViewById(R.id.llScrollInside);
        llScrollInside.addView(rowView);

        TextView txtTitle = (TextView)rowView.findViewById(R.id.txtContractTitle);
        txtTitle.setText(MyDataActivity.dataRequests.get(studyID).contractTitle);

        TextView txtDataRange = (TextView)rowView.findViewById(R.id.txtDateRange);
        txtDataRange.setText(MyDataActivity.dataRequests.get(studyID).contractDateRange);

        TextView txtDataRequested = (TextView)rowView.findViewById(R.id.txtDataRequested);
        txtDataRequested.setText(MyDataActivity.dataRequests.get(studyID).contractRequestedData);

        TextView txtStatusPending = (TextView)rowView.findViewById(R.id.txtStatusPending);
        TextView txtStatusActive = (TextView)rowView.findViewById(R.id.txtStatusActive);
        TextView txtStatusDeclined = (TextView)rowView.findViewById(R.id.txtStatusDeclined);

        // Statuses 0 to 2 show exactly one label; the others are INVISIBLE, not GONE, so they keep
        // their space. Any other status leaves the layout's visibility.
        switch(MyDataActivity.dataRequests.get(studyID).contractStatusID)
        {
            case 0:
                txtStatusPending.setVisibility(View.VISIBLE);
                txtStatusActive.setVisibility(View.INVISIBLE);
                txtStatusDeclined.setVisibility(View.INVISIBLE);
                break;
            case 1:
                txtStatusPending.setVisibility(View.INVISIBLE);
                txtStatusActive.setVisibility(View.VISIBLE);
                txtStatusDeclined.setVisibility(View.INVISIBLE);
                break;
            case 2:
                txtStatusPending.setVisibility(View.INVISIBLE);
                txtStatusActive.setVisibility(View.INVISIBLE);
                txtStatusDeclined.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }

        TextView txtClick = (TextView)rowView.findViewById(R.id.txtClick);
        txtClick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Uses the clicked view's context to start StudyActivity, then finishes this
                // screen through msa.
                openStudyActivity(studyID, view.getContext());
            }
        });
    }

    /**
     * Sends an updateConsents command off the UI thread, then on the UI thread opens the dashboard
     * in place of this screen and dismisses the dialog it was given.
     */
    private static class UpdateConsentsTask extends AsyncTask<String, Void, String> {

        private AlertDialog alrt;
        public UpdateConsentsTask(AlertDialog alrt) {
            this.alrt=alrt;
        }

        @Override
        protected String doInBackground(String... strings) {
            // Keeps UNDEFINED when building the command or the call throws.
            String stringResponse = "UNDEFINED";
            try {
                JSONObject command = new JSONObject();
                command.put("operation", "updateConsents");
                JSONObject response = LocoComms.executeLocoCommandFake(command, LocoComms.SERVER);

                stringResponse = response.toString();
            } catch (IOException | JSONException e) {
                e.printStackTrace();
            }

            return stringResponse;
        }

        @Override
        protected void onPostExecute(String temp) {
            // Runs whatever doInBackground returned, so the dashboard opens even when the call
            // failed.
            openDashboardActivity();
            alrt.dismiss();
        }

        private void openDashboardActivity() {
            Intent i = new Intent(msa, DashboardActivity.class);
            msa.startActivity(i);

            msa.finish();
        }
    }
}

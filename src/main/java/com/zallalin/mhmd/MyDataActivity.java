/*
 * Shows the "My Data" screen: a toolbar with a navigation drawer over a two-tab pager, where tab 0
 * lists data items with consent controls and tab 1 draws three charts. The optional "type" extra
 * in the launch intent picks the starting tab. The static mda field holds the running activity,
 * and the fragments and the static background task use it as their Context to start other screens
 * and to finish this one. Saving consents runs UpdateConsentsTask, which sends an updateConsents
 * command off the UI thread and then opens the dashboard. It also appends the consents JSON to a
 * local file at once.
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
import android.support.v4.content.ContextCompat;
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
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zallalin.mhmd.utils.CustomExpandableListAdapter;
import com.zallalin.mhmd.utils.DataRequest;
import com.zallalin.mhmd.utils.DataStorer;
import com.zallalin.mhmd.utils.ExpandableListDataManager;
import com.zallalin.mhmd.utils.LocoComms;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import lecho.lib.hellocharts.model.Axis;
import lecho.lib.hellocharts.model.Column;
import lecho.lib.hellocharts.model.ColumnChartData;
import lecho.lib.hellocharts.model.Line;
import lecho.lib.hellocharts.model.LineChartData;
import lecho.lib.hellocharts.model.PieChartData;
import lecho.lib.hellocharts.model.PointValue;
import lecho.lib.hellocharts.model.SliceValue;
import lecho.lib.hellocharts.model.SubcolumnValue;
import lecho.lib.hellocharts.model.ValueShape;
import lecho.lib.hellocharts.util.ChartUtils;
import lecho.lib.hellocharts.view.ColumnChartView;
import lecho.lib.hellocharts.view.LineChartView;
import lecho.lib.hellocharts.view.PieChartView;

import org.json.JSONException;
import org.json.JSONObject;

public class MyDataActivity extends AppCompatActivity {

    /**
     * Set in onCreate and never cleared, so it points at the most recently created instance.
     * MyDataFragment, populateCharts and UpdateConsentsTask all read it in place of a Context of
     * their own.
     */
    static MyDataActivity mda = null;
    private DrawerLayout mDrawerLayout;
    public static LinkedList<DataRequest> dataRequests = new LinkedList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Defaults to "" so the equals checks below cannot throw when no extra is supplied.
        String type = "";

        // getExtras returns null when the intent carries no extras. The resulting
        // NullPointerException is swallowed here, which leaves type as "".
        try {
            Intent intent = getIntent();
            Bundle b = intent.getExtras();
            type = b.getString("type", "");
        } catch (Exception e) {
        }

        // "analytics" selects tab 1. "consents", a missing extra and any other value all leave tab
        // 0.
        int startWithTab = 0;

        if (type.equals("analytics")) {
            startWithTab = 1;
        } else if (type.equals("consents")) {
            startWithTab = 0;
        }

        setContentView(R.layout.activity_mydata);
        // Assigned before the pager adapter is attached, because fragment views created by the
        // pager use mda.
        mda = this;

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();

        // Replaces the back arrow with a menu icon. Pressing it reaches android.R.id.home in
        // onOptionsItemSelected, which opens the drawer.
        actionBar.setHomeAsUpIndicator(R.drawable.ic_menu_white_24dp);
        actionBar.setDisplayHomeAsUpEnabled(true);

        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

        NavigationView navigationView = (NavigationView) findViewById(R.id.navigation_view);

        // Header view 0 is the profile block. Tapping it opens the account screen.
        View header = navigationView.getHeaderView(0);
        LinearLayout ll1 = (LinearLayout) header.findViewById(R.id.ll1);
        ll1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openAccountActivity();
            }
        });
        TextView tvFullName = (TextView) header.findViewById(R.id.txtFullNameHeader);
        // Joins the stored first and last name with a single space.
        tvFullName.setText(DataStorer.retrieveData(getApplicationContext(), "firstName") + " " + DataStorer.retrieveData(getApplicationContext(), "lastName"));
        TextView tv_data = (TextView) header.findViewById(R.id.txtData);
        String lastUploadDate = DataStorer.retrieveData(getApplicationContext(), "lastUploadDate");
        // The header text is set to NEVER only when no upload date is stored; otherwise the
        // layout's own text stays.
        if (lastUploadDate.equals("")) tv_data.setText("Last data registered: NEVER");
        navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            // This method will trigger on item Click of navigation menu.
            @Override
            public boolean onNavigationItemSelected(MenuItem menuItem) {
                // Set item in checked state
                menuItem.setChecked(true);

                // Close drawer
                mDrawerLayout.closeDrawers();

                // Move to selected page
                moveToSelectedPage(menuItem.getTitle());

                return true;
            }
        });
        // A null tint list keeps each menu icon in its own colours instead of the default tint.
        navigationView.setItemIconTintList(null);

        MyDataPagerAdapter adapter = new MyDataPagerAdapter(getSupportFragmentManager());

        ViewPager viewPager = (ViewPager) findViewById(R.id.viewpager);
        viewPager.setAdapter(adapter);

        TabLayout tabLayout = (TabLayout) findViewById(R.id.tablayout);
        tabLayout.setupWithViewPager(viewPager);

        // Page indices match the adapter positions: 0 is the data list and 1 is analytics.
        if (startWithTab == 2) {
            viewPager.setCurrentItem(2);
        } else if (startWithTab == 0) {
            viewPager.setCurrentItem(0);
        } else {
            viewPager.setCurrentItem(1);
        }

        // One icon per tab, indexed by tab position. The array length must stay at least the
        // adapter's getCount, or getTabAt(i).setIcon throws ArrayIndexOutOfBoundsException.
        int[] icons = {R.drawable.ic_my_data_icon_white, R.drawable.ic_data_activity_icon};

        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            tabLayout.getTabAt(i).setIcon(icons[i]);
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Clears notification id 0 every time the screen comes to the foreground, including the
        // first start.
        cancelNotification(this, 0);
    }

    /**
     * Any exception from the service lookup or the cancel call is printed and swallowed, so the
     * caller never sees a failure.
     */
    public void cancelNotification(Context ctx, int notifyId) {
        try {
            String ns = Context.NOTIFICATION_SERVICE;
            NotificationManager nMgr = (NotificationManager) ctx.getSystemService(ns);
            nMgr.cancel(notifyId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Only the toolbar's navigation button is handled here. Every other item falls through to
        // the superclass.
        switch (id) {
            case android.R.id.home:
                mDrawerLayout.openDrawer(GravityCompat.START);
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Routes by comparing the menu item's visible title text, so renaming a menu entry in
     * resources silently stops its navigation. "My Data" does nothing because it is this screen.
     * Dashboard, Rewards and News finish this activity. About, Help and Studies are stacked on
     * top, so back returns here.
     */
    private void moveToSelectedPage(CharSequence title) {
        if (title.equals("My Dashboard")) {
            Intent i = new Intent(this, DashboardActivity.class);
            startActivity(i);
            finish();
        } else if (title.equals("My Data")) {
        } else if (title.equals("Rewards")) {
            Intent i = new Intent(this, RewardActivity.class);
            startActivity(i);
            finish();
        } else if (title.equals("Latest News")) {
            Intent i = new Intent(this, NewsActivity.class);
            startActivity(i);
            finish();
        } else if (title.equals("About MHMD")) {
            Intent i = new Intent(this, AboutActivity.class);
            startActivity(i);
        } else if (title.equals("Help & Support")) {
            Intent i = new Intent(this, HelpActivity.class);
            startActivity(i);
        } else if (title.equals("My Studies")) {
            Intent i = new Intent(this, MyStudiesActivity.class);
            startActivity(i);
        }
    }

    /**
     * Started without finishing this activity, so back returns to My Data.
     */
    private void openAccountActivity() {
        Intent i = new Intent(this, AccountActivity.class);
        startActivity(i);
    }

    /**
     * Off-screen tabs may be destroyed and rebuilt through getItem, so each fragment takes its
     * position from its arguments rather than from fields.
     */
    static class MyDataPagerAdapter extends android.support.v4.app.FragmentStatePagerAdapter {

        public MyDataPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return MyDataFragment.newInstance(position);
        }

        @Override
        public int getCount() {
            // Two pages: 0 builds the data list and 1 builds the charts. This count must agree
            // with the icons array in onCreate and the branches in onCreateView.
            return 2;
        }
    }


    public static class MyDataFragment extends Fragment {
        /**
         * Bundle key under which newInstance stores the page position.
         */
        private static final String TAB_POSITION = "tab_position";

        CustomExpandableListAdapter expandableListAdapter;
        ExpandableListView expandableListView;
        ArrayList<String> expandableListDetail;

        List<String> expandableListTitle;
        List<String> expandableListSubtitle;

        Button button_save = null;

        /**
         * Stores the position in the arguments Bundle, which the framework restores when it
         * recreates the fragment; a constructor parameter would be lost.
         */
        public static MyDataFragment newInstance(int tabPosition) {
            MyDataFragment fragment = new MyDataFragment();
            Bundle args = new Bundle();
            args.putInt(TAB_POSITION, tabPosition);
            fragment.setArguments(args);
            return fragment;
        }

        @Nullable
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // Only positions 0 and 1 build a layout; any other position returns a null view.
            int tabPosition = getArguments().getInt(TAB_POSITION);

            View v = null;

            if (tabPosition == 0) {

                v = inflater.inflate(R.layout.fragment_my_data_view, container, false);
                inflateMyDataView(v);

            } else if (tabPosition == 1) {
                v = inflater.inflate(R.layout.fragment_analytics_view, container, false);
                // mda serves as the Context for colour lookups, so it must already be set by
                // MyDataActivity.onCreate.
                populateCharts(v, mda);

            }

            return v;
        }

        /**
         * Builds the consents list: a tappable header that leads to data-source connection, a save
         * footer that starts hidden, and an adapter over the titles and subtitles from
         * ExpandableListDataManager. The footer view itself is handed to the adapter.
         */
        private void inflateMyDataView(View v) {

            expandableListView = (ExpandableListView) v.findViewById(R.id.expandableListView);

            LayoutInflater layoutInflater = (LayoutInflater)getContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // Both views are inflated without a parent; addHeaderView and addFooterView attach
            // them below.
            RelativeLayout header = (RelativeLayout) layoutInflater.inflate(R.layout.data_items_header_resync, null);
            LinearLayout footer = (LinearLayout) layoutInflater.inflate(R.layout.data_items_footer, null);
            button_save = (Button) footer.findViewById(R.id.button_save);
            button_save.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v2) {

                    // The dialog uses a custom view from manage_alert whose two text views act as
                    // confirm and cancel buttons, shown under the title and message set here.
                    final AlertDialog alertDialog = new AlertDialog.Builder(v2.getContext()).create();

                    View dialogView = getLayoutInflater().inflate(R.layout.manage_alert, null);
                    alertDialog.setView(dialogView);
                    TextView btnTextConf = (TextView) dialogView.findViewById(R.id.txtConf);
                    TextView btnTextNeg = (TextView) dialogView.findViewById(R.id.txtNeg);

                    alertDialog.setTitle("Set Consents");
                    alertDialog.setMessage("The consents you have set will now be associated with the data you registered with MHMD.\r\nYou can change these at any time.");
                    alertDialog.setCancelable(true);

                    btnTextConf.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // execute returns immediately, so saveConsentsToFile below runs on the
                            // UI thread before the task finishes. The task's onPostExecute later
                            // opens the dashboard and dismisses this dialog.
                            UpdateConsentsTask ucTask = new UpdateConsentsTask(alertDialog);
                            ucTask.execute();
                            // Writes the JSON of the element at index 1 of the adapter's static
                            // dataConsents list. This throws IndexOutOfBoundsException if that
                            // list holds fewer than two entries.
                            saveConsentsToFile(getContext(), CustomExpandableListAdapter.dataConsents.get(1).getJSON().toString());
                        }
                    });

                    btnTextNeg.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            alertDialog.dismiss();
                        }
                    });

                    alertDialog.show();
                }
            });
            // Tapping the header opens ConnectDataSourceActivity and finishes this activity.
            header.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openConnectDataSourceActivity();
                }
            });
            // Hidden at first. Only the adapter, which holds this reference, can show it again.
            footer.setVisibility(View.GONE);

            // Header and footer are added before setAdapter, because older platform ListViews
            // reject header views added after an adapter is set.
            expandableListView.addHeaderView(header);
            expandableListView.addFooterView(footer);

            // Title and detail lists come from two separate getData calls.
            expandableListDetail = ExpandableListDataManager.getData();

            expandableListTitle = ExpandableListDataManager.getData();

            expandableListSubtitle = ExpandableListDataManager.getSubtitles();

            expandableListAdapter = new CustomExpandableListAdapter(getContext(), expandableListTitle, expandableListSubtitle, footer);

            expandableListView.setAdapter(expandableListAdapter);

            // Expand and collapse listeners are present but do nothing, so the default expand and
            // collapse behaviour applies.
            expandableListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {

                @Override
                public void onGroupExpand(int groupPosition) {
                }
            });

            expandableListView.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {

                @Override
                public void onGroupCollapse(int groupPosition) {
                }
            });

            expandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

                @Override
                public boolean onChildClick(ExpandableListView parent, View v,
                                            int groupPosition, int childPosition, long id) {
                    // Returning false marks the click as unhandled, so default child-click
                    // handling continues.
                    return false;
                }
            });

        }

        /**
         * Appends one record per call to consents.txt in app-private storage. The file is created
         * on first use and never truncated. A record is a header line and then the JSON on its own
         * line, e.g. "digimeFileCount: 3, brarozoFileCount: 0, <millis>" followed by the consents
         * text. Once survey_sent is "true" this does nothing at all, not even setting
         * consentGiven.
         */
        public static void saveConsentsToFile(Context con, String textString)
        {
            // append the consents to a text file unless the survey was already sent
            if (!DataStorer.retrieveData(con, "survey_sent").equals("true")) {
                // The flag is stored before the file write, so it stays "1" even if the write
                // below fails.
                DataStorer.storeData(con, "consentGiven", "1");
                String comment = "digimeFileCount: " + DataStorer.retrieveData(con, "digime_file_count") + ", brarozoFileCount: " + DataStorer.retrieveData(con, "brarozo_file_count") + ", " + System.currentTimeMillis() + "\n";
                String response = comment + textString + "\n";

                // An IOException from opening or writing is printed and swallowed. The caller gets
                // no signal of failure.
                try {
                    String savedSurveyFilename = "consents.txt";
                    File file = new File(con.getFilesDir(), savedSurveyFilename);
                    // The second argument true opens in append mode. try-with-resources closes the
                    // writer even when write throws.
                    try (FileWriter fw = new FileWriter(file.getAbsoluteFile(), true)) {
                        fw.write(response);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        /**
         * Starts the dashboard through the fragment and finishes the hosting activity through mda.
         */
        private void openDashboardActivity() {
            Intent i = new Intent(mda, DashboardActivity.class);
            startActivity(i);
            mda.finish();
        }

        /**
         * Finishing mda removes My Data from the back stack, so back from the connect screen does
         * not return here.
         */
        private void openConnectDataSourceActivity() {
            Intent i = new Intent(mda, ConnectDataSourceActivity.class);
            startActivity(i);
            mda.finish();
        }

    }

    /**
     * Fills the three analytics charts with values from Math.random. In each chart, index 0, 1 and
     * 2 take the green, dusk and carnation colours in turn. The matching legend TextView is made
     * visible as each series is added.
     */
    private static void populateCharts(View v, Context context) {
        LineChartView graph1 = (LineChartView) v.findViewById(R.id.graph1);

        // numberOfLines must not exceed maxNumberOfLines, because randomNumbersTab has only
        // maxNumberOfLines rows.
        int numberOfLines = 3;
        int maxNumberOfLines = 3;
        int numberOfPoints = 12;

        boolean hasAxes = true;
        boolean hasAxesNames = false;
        boolean hasLines = true;
        boolean hasPoints = true;
        ValueShape shape = ValueShape.CIRCLE;
        boolean isFilled = false;
        boolean hasLabels = false;
        boolean isCubic = false;
        boolean hasLabelForSelected = true;
        boolean pointsHaveDifferentColor = false;

        // 3 rows by 12 columns, each value in [0, 100).
        float[][] randomNumbersTab = new float[maxNumberOfLines][numberOfPoints];

        // Lets the chart compute its viewport from the data range instead of using fixed bounds.
        graph1.setViewportCalculationEnabled(true);

        for (int i = 0; i < maxNumberOfLines; ++i) {
            for (int j = 0; j < numberOfPoints; ++j) {
                randomNumbersTab[i][j] = (float) Math.random() * 100f;
            }
        }

        List<Line> lines = new ArrayList<Line>();

        TextView lineKey1 = (TextView) v.findViewById(R.id.txtKey1);
        TextView lineKey2 = (TextView) v.findViewById(R.id.txtKey2);
        TextView lineKey3 = (TextView) v.findViewById(R.id.txtKey3);

        for (int i = 0; i < numberOfLines; ++i) {

            List<PointValue> values = new ArrayList<PointValue>();
            for (int j = 0; j < numberOfPoints; ++j) {
                // x is the point index 0..11 and y is the random value for that line and point.
                values.add(new PointValue(j, randomNumbersTab[i][j]));
            }

            Line line = new Line(values);

            if (i == 0) {
                line.setColor(ContextCompat.getColor(context, R.color.mhmdGreen));
                lineKey1.setVisibility(View.VISIBLE);
            } else if (i == 1) {
                line.setColor(ContextCompat.getColor(context, R.color.mhmdDusk));
                lineKey2.setVisibility(View.VISIBLE);
            } else if (i == 2) {
                line.setColor(ContextCompat.getColor(context, R.color.mhmdCarnation));
                lineKey3.setVisibility(View.VISIBLE);
            }
            line.setShape(shape);
            line.setCubic(isCubic);
            line.setFilled(isFilled);
            line.setHasLabels(hasLabels);
            line.setHasLabelsOnlyForSelected(hasLabelForSelected);
            line.setHasLines(hasLines);
            line.setHasPoints(hasPoints);
            // When enabled, point colours come from ChartUtils.COLORS offset by one and wrapped by
            // modulo; for example, line i=2 uses index 3.
            if (pointsHaveDifferentColor) {
                line.setPointColor(ChartUtils.COLORS[(i + 1) % ChartUtils.COLORS.length]);
            }
            lines.add(line);
        }

        LineChartData data = new LineChartData(lines);

        // Bottom X axis and left Y axis; only the Y axis draws grid lines. Axis names stay unset
        // while hasAxesNames is false.
        if (hasAxes) {
            Axis axisX = new Axis();
            Axis axisY = new Axis().setHasLines(true);
            if (hasAxesNames) {
                axisX.setName("Axis X");
                axisY.setName("Axis Y");
            }
            data.setAxisXBottom(axisX);
            data.setAxisYLeft(axisY);
        } else {
            data.setAxisXBottom(null);
            data.setAxisYLeft(null);
        }

        graph1.setLineChartData(data);

        ColumnChartView graph2 = (ColumnChartView) v.findViewById(R.id.graph2);

        TextView colKey1 = (TextView) v.findViewById(R.id.txtbKey1);
        TextView colKey2 = (TextView) v.findViewById(R.id.txtbKey2);
        TextView colKey3 = (TextView) v.findViewById(R.id.txtbKey3);

        // One column holding three sub-values, each in [5, 55), coloured green, dusk and
        // carnation.
        int numColumns = 1;
        int numSubcolumns = 3;

        List<Column> columns = new ArrayList<Column>();

        for (int i = 0; i < numColumns; ++i) {

            List<SubcolumnValue> values = new ArrayList<SubcolumnValue>();
            for (int j = 0; j < numSubcolumns; ++j) {
                if (j == 0) {
                    values.add(new SubcolumnValue((float) Math.random() * 50f + 5, ContextCompat.getColor(context, R.color.mhmdGreen)));
                    colKey1.setVisibility(View.VISIBLE);
                } else if (j == 1) {
                    values.add(new SubcolumnValue((float) Math.random() * 50f + 5, ContextCompat.getColor(context, R.color.mhmdDusk)));
                    colKey2.setVisibility(View.VISIBLE);
                } else if (j == 2) {
                    values.add(new SubcolumnValue((float) Math.random() * 50f + 5, ContextCompat.getColor(context, R.color.mhmdCarnation)));
                    colKey3.setVisibility(View.VISIBLE);
                }
            }

            Column column = new Column(values);
            // Labels appear only for the selected column, since hasLabels is false and
            // hasLabelForSelected is true.
            column.setHasLabels(hasLabels);
            column.setHasLabelsOnlyForSelected(hasLabelForSelected);
            columns.add(column);
        }

        ColumnChartData cdata = new ColumnChartData(columns);
        graph2.setColumnChartData(cdata);

        int numValues = 3;
        PieChartView chart = (PieChartView) v.findViewById(R.id.graph3);

        TextView pieKey1 = (TextView) v.findViewById(R.id.txtpKey1);
        TextView pieKey2 = (TextView) v.findViewById(R.id.txtpKey2);
        TextView pieKey3 = (TextView) v.findViewById(R.id.txtpKey3);
        List<SliceValue> pvalues = new ArrayList<>();
        // Shown before the loop because slice 0 keeps the default green and passes through neither
        // branch below.
        pieKey1.setVisibility(View.VISIBLE);
        for (int i = 0; i < numValues; ++i) {
            int seg_color = ContextCompat.getColor(context, R.color.mhmdGreen);
            if (i == 1) {
                seg_color = ContextCompat.getColor(context, R.color.mhmdDusk);
                pieKey2.setVisibility(View.VISIBLE);
            } else if (i == 2) {
                seg_color = ContextCompat.getColor(context, R.color.mhmdCarnation);
                pieKey3.setVisibility(View.VISIBLE);
            }
            // Each slice value lies in [15, 45). The pie draws each slice's share of the total, so
            // with values 15, 30 and 45 the slices cover 1/6, 1/3 and 1/2 of the circle.
            SliceValue sliceValue = new SliceValue((float) Math.random() * 30f + 15, seg_color);

            pvalues.add(sliceValue);
        }
        PieChartData pdata = new PieChartData(pvalues);

        // No slice labels and no centre hole; the pie is a plain filled circle.
        pdata.setHasLabels(false);
        pdata.setHasLabelsOnlyForSelected(false);
        pdata.setHasLabelsOutside(false);
        pdata.setHasCenterCircle(false);

        chart.setPieChartData(pdata);
    }

    /**
     * A static nested class, so it keeps no reference to the fragment. It holds only the dialog
     * and uses mda for navigation.
     */
    private static class UpdateConsentsTask extends AsyncTask<String, Void, String> {

        /**
         * The dialog to dismiss once the background call completes.
         */
        private AlertDialog alrt;

        public UpdateConsentsTask(AlertDialog alertDialog) {
            alrt = alertDialog;
        }

        @Override
        protected String doInBackground(String... strings) {

            // Returned unchanged if building the command or the LocoComms call throws IOException
            // or JSONException.
            String stringResponse = "UNDEFINED";

            try {

                JSONObject command = new JSONObject();

                command.put("operation", "updateConsents");

                // The command is a single-key JSON object with operation "updateConsents", sent
                // with LocoComms.SERVER as the target. The reply is converted to its string form.
                JSONObject response = LocoComms.executeLocoCommandFake(command, LocoComms.SERVER);

                stringResponse = response.toString();

            } catch (IOException | JSONException e) {
                e.printStackTrace();
            }

            return stringResponse;
        }

        /**
         * The result string is ignored. The dashboard opens and the dialog is dismissed whether or
         * not the call succeeded.
         */
        @Override
        protected void onPostExecute(String temp) {
            openDashboardActivity();
            alrt.dismiss();
        }

        /**
         * Uses mda because the static task has no Context of its own. Finishing it keeps back from
         * the dashboard from returning here.
         */
        private void openDashboardActivity() {
            Intent i = new Intent(mda, DashboardActivity.class);
            mda.startActivity(i);
            mda.finish();
        }

    }
}

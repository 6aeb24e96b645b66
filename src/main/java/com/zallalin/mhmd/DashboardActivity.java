/*
 * Builds the home screen after login: a toolbar whose menu button opens a side drawer, a drawer
 * header with the stored user name, an update prompt, clickable cards for studies, rewards and
 * news, and an embedded web page. Each card and drawer item starts another activity. The request
 * counts are recomputed from the static list MyDataActivity.dataRequests on every onResume. The
 * reward text is recomputed from stored values in onCreate and again on every onResume.
 * DataActivityTask downloads notifications, merges them into that same shared list by id, and
 * raises a system notification for each new one. The fake notification generator is created once
 * per process and is also handed that list.
 */
package com.zallalin.mhmd;

import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.NavigationView;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zallalin.mhmd.utils.AlarmReceiver;
import com.zallalin.mhmd.utils.DataRequest;
import com.zallalin.mhmd.utils.DataStorer;
import com.zallalin.mhmd.utils.FakeNotificationGenerator;
import com.zallalin.mhmd.utils.LocoComms;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import lecho.lib.hellocharts.model.Axis;
import lecho.lib.hellocharts.model.Line;
import lecho.lib.hellocharts.model.LineChartData;
import lecho.lib.hellocharts.model.PointValue;
import lecho.lib.hellocharts.model.ValueShape;
import lecho.lib.hellocharts.util.ChartUtils;
import lecho.lib.hellocharts.view.LineChartView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Only reachable after a successful login or email verification, since LoginActivity starts it and
 * then finishes itself.
 */
public class DashboardActivity extends AppCompatActivity {
    /**
     * These three card counters are looked up once in onCreate and rewritten by
     * dataActivityTaskDummy each time the activity resumes.
     */
    TextView txtRequestsPending;
    TextView txtRequestsApproved;
    TextView txtRequestsDeclined;
    WebView webview = null;
    private DrawerLayout mDrawerLayout;
    Snackbar snackBar = null;
    /**
     * Static, so it outlives a single activity instance; onCreate builds it only while it is still
     * null, which gives at most one generator per process however often the dashboard is
     * recreated.
     */
    static FakeNotificationGenerator notificationGenerator = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dashboard);
        //setup toolbar
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        // The up arrow is replaced by a menu icon; onOptionsItemSelected turns a tap on
        // android.R.id.home into opening the drawer.
        actionBar.setHomeAsUpIndicator(R.drawable.ic_menu_white_24dp);
        actionBar.setDisplayHomeAsUpEnabled(true);

        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        NavigationView navigationView = (NavigationView) findViewById(R.id.navigation_view);
        // Index 0 is the single header view inflated by the NavigationView; the name, data line
        // and account link all live inside it.
        View header = navigationView.getHeaderView(0);
        LinearLayout ll1 = (LinearLayout) header.findViewById(R.id.ll1);
        ll1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openAccountActivity();
            }
        });

        TextView tvFullName = (TextView) header.findViewById(R.id.txtFullNameHeader);
        // The full name is the two stored name parts joined by one space.
        tvFullName.setText(DataStorer.retrieveData(getApplicationContext(), "firstName") + " " + DataStorer.retrieveData(getApplicationContext(), "lastName"));

        // fill in the data dashboard
        TextView tv_data = (TextView) header.findViewById(R.id.txtData);
        String lastUploadDate = DataStorer.retrieveData(getApplicationContext(), "lastUploadDate");
        // Only the empty case is handled, so when an upload date is stored the header keeps the
        // text set in the layout.
        if(lastUploadDate.equals("")) {
            tv_data.setText("Last data registered: NEVER");
        }

        //Setup side drawer navigation
        navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem menuItem) {
                //Checking if the item is in checked state or not, if not make it in checked state
                menuItem.setChecked(true);

                //Closing drawer on item click
                mDrawerLayout.closeDrawers();

                //move to selected page
                moveToSelectedPage(menuItem.getTitle());
                return true;
            }
        });

        // A null tint list stops the view recoloring the icons, so each drawer icon keeps its own
        // colors.
        navigationView.setItemIconTintList(null);

        // The prompt has indefinite length; the delayed runnable below hides it after 10000 ms
        // unless the user taps UPDATE first, which opens ConnectActivity.
        snackBar = Snackbar
                .make(findViewById(R.id.coordinator), "It's time to update your data", Snackbar.LENGTH_INDEFINITE);

        snackBar.setAction("UPDATE", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openConnectActivity();
            }
        });

        snackBar.show();

        //setup the card views
        TextView txtRequests = (TextView)findViewById(R.id.txtRequests);
        txtRequests.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openMyStudiesActivity(0);
            }
        });

        txtRequestsPending = (TextView)findViewById(R.id.txt_pending_number);
        txtRequestsApproved = (TextView)findViewById(R.id.txt_active_number);
        txtRequestsDeclined = (TextView)findViewById(R.id.txt_declined_number);

        TextView txtRewards = (TextView)findViewById(R.id.txtRewards);
        txtRewards.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openRewardActivity();
            }
        });

        TextView txtNews = (TextView)findViewById(R.id.txtNews);
        txtNews.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openNewsActivity();
            }
        });

        //let's open the webview
        WebView webView = (WebView) findViewById(R.id.timeline_webview);
        // Scripts and DOM storage are switched on for the mobile page loaded below; the
        // transparent background lets the layout behind the view show through.
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setBackgroundColor(Color.TRANSPARENT); // set transparency

        //load the mobile version of the tweet
        webView.loadUrl("https://mobile.twitter.com/myhealthmydata/status/835166317808402433");

        //We start the Fake notifications generator, once per run of the app
        if(notificationGenerator == null) {
            // The generator receives the shared request list and the application context rather
            // than the activity, so it is not tied to this screen's lifecycle.
            notificationGenerator = new FakeNotificationGenerator(MyDataActivity.dataRequests, getApplicationContext());
        }

        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                snackBar.dismiss();
            }
        }, 10000);

        Bundle bundle = new Bundle();
        bundle.putString("item_id", "MHMD_01");
        bundle.putString("item_name", "In Dashboard Activity");

        // Called here and again from onResume, so the reward card is filled on first display and
        // refreshed after returning from other screens.
        updateRewardSection();
    }

    /**
     * Reads three stored strings; empty values count as 0 or false, but a non-empty value that is
     * not an integer makes parseInt throw. Example: consentGiven "1", studyCount "4" and no
     * claimed voucher give the active text and icon, while studyCount "3" leaves the card
     * unchanged because the check is strictly greater than 3.
     */
    private void updateRewardSection(){
        String s_consentGiven = DataStorer.retrieveData(this,"consentGiven");
        int consentGiven = 0;
        if(s_consentGiven.length() != 0){
            consentGiven = Integer.parseInt(s_consentGiven);
        }

        String s_studyCount = DataStorer.retrieveData(this,"studyCount");
        int studyCount = 0;
        if(s_studyCount.length() != 0){
            studyCount = Integer.parseInt(s_studyCount);
        }

        String s_voucher_claimed = DataStorer.retrieveData(this,"voucher_claimed");
        boolean voucherClaimed = false;
        if(s_voucher_claimed.equals("true")){
            voucherClaimed = true;
        }

        TextView txtDashReward = (TextView)findViewById(R.id.txtDashReward);
        // All three conditions must hold together: some consent given, at least four studies, and
        // no voucher claimed yet.
        if(consentGiven > 0 && studyCount > 3 && voucherClaimed == false){
            txtDashReward.setText("You can now fill in our survey to claim your reward");
            ImageView imgDashReward = (ImageView) findViewById(R.id.imgDashReward);
            imgDashReward.setImageResource(R.drawable.ic_rewards_icon_large_active);
        }

        // This branch runs independently of the one above and only swaps the text, so the reward
        // icon keeps whatever image it already had.
        if(voucherClaimed){
            txtDashReward.setText("Check your email to get your reward");
        }
    }

    /**
     * Tallies the shared list by contractStatusID: 0 counts as pending, 1 as approved and 2 as
     * declined, and any other value is skipped. Example: statuses 0, 1, 1, 5 produce 1, 2 and 0.
     * With an empty list the views are not touched and keep their previous text.
     */
    private void dataActivityTaskDummy(TextView txtRequestsPending, TextView txtRequestsApproved, TextView txtRequestsDeclined){
        if(MyDataActivity.dataRequests.size() > 0) {
            int pCounter = 0;
            int aCounter = 0;
            int dCounter = 0;
            for (DataRequest dr : MyDataActivity.dataRequests) {
                if (dr.contractStatusID == 0) {
                    pCounter++;
                } else if (dr.contractStatusID == 1) {
                    aCounter++;
                } else if (dr.contractStatusID == 2) {
                    dCounter++;
                }
            }
            txtRequestsPending.setText(("" + pCounter));
            txtRequestsApproved.setText(("" + aCounter));
            txtRequestsDeclined.setText(("" + dCounter));
        }
    }

    private void sendNotifications(){
        // Posts one "New Data Request" system notification; DataActivityTask calls this once for
        // each request id it has not seen before.
        AlarmReceiver.sendStudyNotification(getApplicationContext(), "New Data Request");
    }

    @Override
    protected void onResume(){
        super.onResume();

        // let's do a count of the number of dataRequest's to populate the cards
        dataActivityTaskDummy(txtRequestsPending, txtRequestsApproved, txtRequestsDeclined);
        updateRewardSection();
    }


    /**
     * Fills a 3 by 12 table with random values in the range 0 (inclusive) to 100 (exclusive) and
     * turns each row into one line, with x as the point index. Each line gets a fixed color by its
     * index and reveals the matching key label. The local flags fix the styling; because they
     * never change, only one side of each branch below runs.
     */
    private void populateCharts(){
        LineChartView graph1 = (LineChartView) findViewById(R.id.graph1);

        int numberOfLines = 3;
        int maxNumberOfLines = 3;
        int numberOfPoints = 12;

        float[][] randomNumbersTab = new float[maxNumberOfLines][numberOfPoints];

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

        // The library derives the visible range from the data, so the random values never need
        // explicit bounds.
        graph1.setViewportCalculationEnabled(true);

        for (int i = 0; i < maxNumberOfLines; ++i) {
            for (int j = 0; j < numberOfPoints; ++j) {
                randomNumbersTab[i][j] = (float) Math.random() * 100f;
            }
        }

        List<Line> lines = new ArrayList<Line>();
        TextView lineKey1 = (TextView)findViewById(R.id.txtKey1);
        TextView lineKey2 = (TextView)findViewById(R.id.txtKey2);
        TextView lineKey3 = (TextView)findViewById(R.id.txtKey3);
        // numberOfLines must not exceed maxNumberOfLines, since each row of the table is read by
        // this loop.
        for (int i = 0; i < numberOfLines; ++i) {

            List<PointValue> values = new ArrayList<PointValue>();
            for (int j = 0; j < numberOfPoints; ++j) {
                values.add(new PointValue(j, randomNumbersTab[i][j]));
            }

            Line line = new Line(values);
            if(i==0){
                line.setColor(ContextCompat.getColor(this, R.color.mhmdGreen));
                lineKey1.setVisibility(View.VISIBLE);
            }else if(i==1){
                line.setColor(ContextCompat.getColor(this, R.color.mhmdDusk));
                lineKey2.setVisibility(View.VISIBLE);
            }else if(i==2){
                line.setColor(ContextCompat.getColor(this, R.color.mhmdCarnation));
                lineKey3.setVisibility(View.VISIBLE);
            }

            line.setShape(shape);
            line.setCubic(isCubic);
            line.setFilled(isFilled);
            line.setHasLabels(hasLabels);
            line.setHasLabelsOnlyForSelected(hasLabelForSelected);
            line.setHasLines(hasLines);
            line.setHasPoints(hasPoints);
            // pointsHaveDifferentColor is false, so the shared default point color applies; the
            // modulo would keep any index inside the palette.
            if (pointsHaveDifferentColor){
                line.setPointColor(ChartUtils.COLORS[(i + 1) % ChartUtils.COLORS.length]);
            }
            lines.add(line);
        }

        LineChartData data = new LineChartData(lines);

        // A left Y axis with grid lines and a bottom X axis are attached; hasAxesNames is false,
        // so neither axis is labelled.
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
    }


    private void moveToSelectedPage(CharSequence charSequence){
        // "My Dashboard" is the current screen, so nothing is started for it, and a title that
        // matches none of the branches also does nothing.
        if(!charSequence.equals("My Dashboard")) {
            if (charSequence.equals("My Data")) {
                Intent i = new Intent(this, MyDataActivity.class);
                startActivity(i);
            } else if(charSequence.equals("Rewards")){
                Intent i = new Intent(this, RewardActivity.class);
                startActivity(i);
            } else if(charSequence.equals("Latest News")){
                Intent i = new Intent(this, NewsActivity.class);
                startActivity(i);
            } else if (charSequence.equals("About MHMD")) {
                Intent i = new Intent(this, AboutActivity.class);
                startActivity(i);
            } else if (charSequence.equals("Help & Support")) {
                Intent i = new Intent(this, HelpActivity.class);
                startActivity(i);
            } else if(charSequence.equals("My Studies")){
                Intent i = new Intent(this, MyStudiesActivity.class);
                startActivity(i);
            }
        }
    }

    @Override
    public void onStop(){
        super.onStop();
        try{
            // Any exception from stopping the page load is caught and printed, so onStop always
            // completes.
            webview.stopLoading();
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id){
            case(android.R.id.home):
                // This is the home button whose icon onCreate replaced, so it opens the drawer
                // from the start edge.
                mDrawerLayout.openDrawer(Gravity.START);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private void openManageDataActivity(){
        Intent i = new Intent(this, ManageDataActivity.class);
        startActivity(i);
        // Finishing removes the dashboard from the back stack, so Back from the manage screen does
        // not return here.
        finish();
    }

    private void openAccountActivity(){
        Intent i = new Intent(this, AccountActivity.class);
        startActivity(i);
    }

    private void openNewsActivity(){
        Intent i = new Intent(this, NewsActivity.class);
        startActivity(i);
    }

    private void openMyStudiesActivity(int _activity){
        Intent i = new Intent(this, MyStudiesActivity.class);
        startActivity(i);
    }

    private void openMyDataActivity(int _activity){
        Intent i = new Intent(this, MyDataActivity.class);
        // Only the value 3 adds the "analytics" type extra; every other value opens the plain data
        // screen.
        if (_activity == 3){
            i.putExtra("type", "analytics");
        }
        startActivity(i);
    }

    private void openConnectActivity(){
        Intent i = new Intent(this, ConnectActivity.class);
        // The "second" type extra is passed on so ConnectActivity can tell it was opened from the
        // dashboard's update prompt.
        i.putExtra("type", "second");
        startActivity(i);
    }

    private void openRewardActivity(){
        Intent i = new Intent(this, RewardActivity.class);
        startActivity(i);
    }

    //Async tasks

    private class DataActivityTask extends AsyncTask<String, Void, String> {
        /**
         * Only the approved and declined views are kept; onPostExecute writes a count into the
         * approved view and never uses the declined one.
         */
        private TextView textViewApproved;
        private TextView textViewDeclined;

        public DataActivityTask(TextView _textViewApproved, TextView _textViewDeclined) {
            this.textViewApproved = _textViewApproved;
            this.textViewDeclined = _textViewDeclined;
        }

        @Override
        protected String doInBackground(String... strings) {
            // The value stays "UNDEFINED" when the request or JSON building fails, and
            // onPostExecute then sends it through the error branch.
            String stringResponse = "UNDEFINED";

            try{
                JSONObject command = new JSONObject();
                command.put("operation", "mhmdGetNotifications");
                // The request carries the stored API token, which LoginActivity's APITokenTask
                // saves after logging in.
                command.put("apiToken", LocoComms.getAPIToken(getApplicationContext()));

                JSONObject response = LocoComms.executeLocoCommand(command, LocoComms.SERVER);
                stringResponse = response.toString();

            }catch(IOException | JSONException e){
                e.printStackTrace();
            }

            return stringResponse;
        }

        protected void onPostExecute(String temp) {
            // apply data to dataRequests and set the dataActivityTaskTextViews
            int numNotifs = 0;
            // Any response containing "error" anywhere in its text, including inside a message,
            // goes to the toast branch.
            if(! temp.contains("error")){
                try{
                    //we convert the JSON to a hash map and create the data requests objects
                    JSONObject json = new JSONObject(temp);
                    JSONArray jarray = json.getJSONArray("notifications");

                    for (int i = 0; i < jarray.length(); i++) {
                        boolean alreadyGot = false;
                        JSONObject json2 = jarray.getJSONObject(i);
                        String type = json2.getString("type");
                        String msg = json2.getString("message");
                        String nDate = json2.getString("date");
                        String notif = json2.getString("notification");
                        String organ = json2.getString("organisation");

                        // Each notification becomes a DataRequest keyed by its "notification" id,
                        // with the type, message, organisation and date copied into its fields.
                        DataRequest dr = new DataRequest(notif);
                        dr.type = type;
                        dr.contractDetails = msg;
                        dr.contractOrganisation = organ;
                        dr.contractDateRange = nDate;

                        // numNotifs is the list size taken before the current item is merged; its
                        // value after the last pass is what the approved view shows.
                        numNotifs = MyDataActivity.dataRequests.size();
                        for (int j = 0; j < numNotifs; j++) {
                            // The scan does not stop at the first match, so every entry with this
                            // id is replaced by the fresh copy.
                            if (MyDataActivity.dataRequests.get(j).id.equals(notif)) {
                                alreadyGot = true;
                                //update
                                MyDataActivity.dataRequests.set(j, dr);
                            }
                        }

                        // Only ids not already in the list are appended, and each of them raises
                        // exactly one notification.
                        if (!alreadyGot) {
                            //add
                            MyDataActivity.dataRequests.add(dr);
                            sendNotifications();
                        }
                    }
                }catch(Exception e){
                    e.printStackTrace();
                }
                // This sits outside the parsing try, so the count is written even when parsing
                // stops early on a missing field.
                textViewApproved.setText(("" + numNotifs));
            }else{
                try{
                    JSONObject json = new JSONObject(temp);
                    // The error body is expected to carry an "errorText" field; if it is absent,
                    // the exception is printed and no toast appears.
                    String eMessage = json.getString("errorText");
                    Toast.makeText(getApplicationContext(), eMessage, Toast.LENGTH_LONG).show();
                }catch(Exception e){
                    e.printStackTrace();
                }
            }
        }
    }
}

/*
 * Shows a news timeline in a WebView, inside the same toolbar and navigation-drawer layout used by
 * the other screens. onCreate fills the drawer header from values stored in DataStorer, routes
 * drawer selections through moveToSelectedPage, and loads a fixed remote page with JavaScript and
 * DOM storage enabled. Unlike MyStudiesActivity, it never finishes itself when navigating away, so
 * it stays on the back stack under the chosen screen. It also declares a list adapter that pairs
 * text values with icon resources.
 */
package com.zallalin.mhmd;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zallalin.mhmd.utils.DataStorer;

public class NewsActivity extends AppCompatActivity {

    /**
     * Assigned in onCreate and used by both the drawer listener and the home button handler.
     */
    private DrawerLayout mDrawerLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_news);

// Set a toolbar to replace the action bar.
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar actionbar = getSupportActionBar();

        actionbar.setHomeAsUpIndicator(R.drawable.ic_menu_white_24dp);
        actionbar.setDisplayHomeAsUpEnabled(true);

        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

        NavigationView mNavigationView = (NavigationView) findViewById(R.id.navigation_view);
        View headerLayout = mNavigationView.getHeaderView(0);
        LinearLayout ll1 = (LinearLayout) headerLayout.findViewById(R.id.ll1);
        ll1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openAccountActivity();
            }
        });
        TextView tvFullName = (TextView) headerLayout.findViewById(R.id.txtFullNameHeader);
        // The header shows the stored first and last name joined by one space.
        tvFullName.setText(DataStorer.retrieveData(getApplicationContext(), "firstName") + " " + DataStorer.retrieveData(getApplicationContext(), "lastName"));
        TextView tv_data = (TextView) headerLayout.findViewById(R.id.txtData);
        String lastUpDate = DataStorer.retrieveData(getApplicationContext(), "lastUploadDate");
        // Only the empty case sets text; otherwise the header keeps the text from the layout.
        if (lastUpDate.equals("")) {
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

                        moveToSelectedPage(menuItem.getTitle());

                        return true;
                    }
                });

        mNavigationView.setItemIconTintList(null);

        WebView wv = (WebView) findViewById(R.id.timeline_webview);
        // Both settings are applied before loadUrl, so the page's scripts and storage work on its
        // first load.
        wv.getSettings().setDomStorageEnabled(true);
        wv.getSettings().setJavaScriptEnabled(true);
        // A transparent background lets the activity layout show through behind the page.
        wv.setBackgroundColor(Color.TRANSPARENT);
        wv.loadUrl("https://mobile.twitter.com/example_account?lang=en");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case android.R.id.home:
                mDrawerLayout.openDrawer(GravityCompat.START);
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Every branch starts its target on top of this screen without finishing it; Latest News is
     * this screen, so it does nothing.
     */
    private void moveToSelectedPage(CharSequence title) {
        if (title.equals("My Dashboard")) {
            Intent i = new Intent(this, DashboardActivity.class);
            startActivity(i);
        } else if (title.equals("My Data")) {
            Intent i = new Intent(this, MyDataActivity.class);
            startActivity(i);
        } else if (title.equals("Rewards")) {
            Intent i = new Intent(this, RewardActivity.class);
            startActivity(i);
        } else if (title.equals("Latest News")) {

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

    private void openAccountActivity() {
        Intent i = new Intent(this, AccountActivity.class);
        startActivity(i);
    }


    /**
     * Shows one row per entry in values, pairing values[i] with icon resource flags[i], so flags
     * must be at least as long as values.
     */
    private class CustomAdapter extends BaseAdapter {
        Context context;
        String values[];
        int flags[];
        LayoutInflater inflater;

        public CustomAdapter(Context _context, String values[], int flags[]) {
            this.context = _context;
            this.values = values;
            this.flags = flags;
            this.inflater = LayoutInflater.from(_context);
        }

        @Override
        public int getCount() {
            return values.length;
        }

        @Override
        public Object getItem(int i) {
            // Rows have no backing object or stable ID, so every position returns null here and 0
            // from getItemId.
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // Inflates a new row on every call instead of reusing the passed view, with no parent,
            // so the row's root layout params are dropped.
            view = inflater.inflate(R.layout.notification_list_view_item, null);
            TextView notice = (TextView) view.findViewById(R.id.textView);
            ImageView icon = (ImageView) view.findViewById(R.id.icon);
            notice.setText(values[i]);
            icon.setImageResource(flags[i]);
            return view;
        }
    }
}

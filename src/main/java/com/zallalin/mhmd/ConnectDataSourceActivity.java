/*
 * Lets the user choose a data source. Tapping one of the two rows opens the matching receive
 * activity, and the toolbar's skip item goes to the dashboard; each of these finishes this screen.
 * On creation it also requests storage and network-state permissions, and shows a dismissible
 * warning when Wi-Fi is not connected, without stopping the user from continuing on mobile data.
 */
package com.zallalin.mhmd;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;

public class ConnectDataSourceActivity extends AppCompatActivity {

    private static final int DELAY = 3000;

    RelativeLayout rlDigi = null;
    RelativeLayout rlMi = null;

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_connect_data_source);
        Toolbar infoBar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(infoBar);
        rlDigi = (RelativeLayout) findViewById(R.id.rl_digi);
        rlDigi.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View view) {
                openReceiveDigimeActivity();
            }

        });
        rlMi = (RelativeLayout) findViewById(R.id.rl_mi);

        rlMi.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                openReceiveBrarozoActivity();
            }

        });

        // Requests both permissions with request code 1 on every creation. requestPermissions
        // returns at once, so the Wi-Fi check below runs before the user answers.
        checkAndroidPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_NETWORK_STATE});
        try {
            ConnectivityManager cm =
                    (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

            // Only Wi-Fi is tested, so a device on a working mobile network still sees the
            // warning. Any exception here, such as from a null NetworkInfo, is printed by the
            // catch below and the warning is skipped.
            NetworkInfo mWifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            if (!(mWifi.isConnected())) {
                AlertDialog alert = new AlertDialog.Builder(this).create();
                alert.setTitle("No Wifi Data Connection");
                alert.setMessage("You can use mobile data if you want, but we recommend using WiFi as there could be a lot of data to register.");
                alert.setButton(AlertDialog.BUTTON_POSITIVE, "OK",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                alert.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void openReceiveBrarozoActivity() {
        Intent i = new Intent (this, ReceiveBrarozoDataActivity.class);
        startActivity(i);
        finish();
    }
    /**
     * Subclasses can override this protected hook. As written it passes the whole array in a
     * single request under code 1.
     */
    protected void checkAndroidPermissions(String[] androidPermissions) {
        ActivityCompat.requestPermissions(this, androidPermissions, 1);
    }


    private void openDashboardActivity() {
        Intent i = new Intent(this, DashboardActivity.class);
        startActivity(i);
        finish();
    }

    private void openReceiveDigimeActivity(){
        Intent i = new Intent(this, ReceiveDigimeDataActivity.class);
        startActivity(i);
        finish();
    }

    @Override

    public boolean onCreateOptionsMenu(Menu menu) {

        // Inflate the menu; this adds items to the action bar if it is present.

        getMenuInflater().inflate(R.menu.menu_data_manage, menu);

        return true;

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Handle item selection
        boolean rtn;
        // R.id.skip opens the dashboard and finishes this screen. An item whose id is 2 is
        // consumed with no action, and every other id goes to the superclass.
        switch (item.getItemId()) {
            case R.id.skip:
                openDashboardActivity();
                rtn = true;
                break;

            case 2:
                rtn = true;
                break;
            default:
                rtn = super.onOptionsItemSelected(item);
        }

        return rtn;

    }
}

/*
 * Entry screen that offers to connect a data source or to close and go to the dashboard. A "type"
 * extra of "second" selects activity_connect_again; any other value, or no extras at all, selects
 * the first-time layout. Each button starts its next activity and finishes this one.
 */
package com.zallalin.mhmd;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

public class ConnectActivity extends AppCompatActivity {

    private static final int DELAY = 3000;
    Button btnConnect = null;
    ImageView imgBack = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        boolean firstTime = true;

        String message = "";
        try {
            // With no extras, getExtras() gives null and the call throws. The empty catch leaves
            // message as "", which picks the first-time layout.
            message=getIntent().getExtras().getString("type", "");
        } catch (Exception e) {}

        if (message.equals("second")){
            firstTime = false;
        }
        if (firstTime) {
            setContentView(R.layout.activity_connect);
        } else {
            setContentView(R.layout.activity_connect_again);
        }
        // Both layouts must define button_connect and ivClose, since these lookups and listeners
        // run for either one.
        btnConnect = (Button) findViewById(R.id.button_connect);

        btnConnect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openConnectDataSourceActivity();
            }
        });

        imgBack = (ImageView) findViewById(R.id.ivClose);

        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openDashboardActivity();
            }
        });
    }

    private void openConnectDataSourceActivity() {
        Intent i = new Intent(this, ConnectDataSourceActivity.class);
        startActivity(i);
        finish();
    }
    private void openDashboardActivity() {
        Intent i = new Intent(this, DashboardActivity.class);
        startActivity(i);
        finish();
    }


}

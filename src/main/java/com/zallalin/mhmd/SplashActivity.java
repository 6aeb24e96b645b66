package com.zallalin.mhmd;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.app.AppCompatActivity;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.zallalin.mhmd.utils.AlarmReceiver;
import com.zallalin.mhmd.utils.DataStorer;

import java.util.Calendar;
import java.util.UUID;

//Class handling the splash screen of the application
public class SplashActivity  extends AppCompatActivity {
    private static final int DELAY = 2000;
    public static FirebaseAnalytics  mFirebaseAnalytics;

    //Method to initialize the user interface components
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        new CountDownTimer(DELAY, DELAY) {
            public void onTick(long millisUntilFinished) {
                // Nothing happens as every tick is DELAY
            }
            public void onFinish() {
                checkLogin();
            }

        }.start();

        String savedUserID= DataStorer.retrieveData(this,"UUID");
        boolean noSavedUserID=false;
        if(savedUserID.equals(""))
            noSavedUserID=true;

        if(noSavedUserID){
            String uniqueID = UUID.randomUUID().toString();
            DataStorer.storeData(this,"UUID",uniqueID);
        }

        mFirebaseAnalytics.setUserId(DataStorer.retrieveData(this,"UUID"));
        startBackgroundCheckingForNotifications();

    }

    private void startBackgroundCheckingForNotifications() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        calendar.set(Calendar.HOUR_OF_DAY, 9);
        calendar.set(Calendar.MINUTE, 6);

        Intent alarmI = new Intent(this, AlarmReceiver.class);
        boolean alarmRunning = (PendingIntent.getBroadcast(this, 0, alarmI, PendingIntent.FLAG_NO_CREATE) != null);


        if (alarmRunning == false) {
            PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0, alarmI, 0);
            AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
            alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(),AlarmManager.INTERVAL_DAY,pendingIntent);
        } else {
            System.out.println("Alarm is already running. Do nothing.");
        }

    }

    //Method to check if there's a saved API key that allows the user to log in
    private void checkLogin(){
        // gets session token for user
        SharedPreferences preferences = this.getApplicationContext().getSharedPreferences(DataStorer.MY_PREFS, Context.MODE_PRIVATE);
        String apiToken = preferences.getString("apiToken",null);
        if(apiToken == null) {
            openLoginActivity();
        } else {
            openDashboardActivity();
        }
    }

    //Creates an intent for the dashboard activity to be opened and then finishes the splash activity
    private void openDashboardActivity(){
        Intent i = new Intent(this,DashboardActivity.class);
        startActivity(i);
        finish();
    }


    //Creates an intent for the login activity to be opened and then finishes the splash activity
    private void openLoginActivity(){
        Intent i = new Intent(this,LoginActivity.class);
        startActivity(i);
        finish();
    }


    //Creates an intent for the tour activity to be opened and then finishes the splash activity
    private void openTourActivity(){
        Intent i = new Intent(this,TourActivity.class);

        startActivity(i);
        finish();
    }


}

/*
 * Polls the server for notifications on each alarm broadcast and merges them into the shared
 * MyDataActivity.dataRequests list. doInBackground sends an "mhmdGetNotifications" command with
 * the API token through LocoComms and returns the response text, or "UNDEFINED" if it fails.
 * onPostExecute runs on the main thread, so it can change the shared list and post notifications
 * there. It parses the "notifications" array, updates entries whose id matches and adds the
 * others, posting one study notification per addition. Both notification builders share channel
 * "mhmd_001" and the static notificationNumber counter.
 */
package com.zallalin.mhmd.utils;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.zallalin.mhmd.MyDataActivity;
import com.zallalin.mhmd.MyStudiesActivity;
import com.zallalin.mhmd.R;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AlarmReceiver extends BroadcastReceiver {
    /**
     * Notification id. _sendNotification increments it after each use, while sendStudyNotification
     * reuses the current value. Example from 1: two study notifications both use id 1, so the
     * second replaces the first; a later _sendNotification also posts as 1, then moves the counter
     * to 2.
     */
    private static int notificationNumber = 1;
    @Override
    public void onReceive(Context context, Intent intent) {
        checkForNotification(context);
    }

    public void checkForNotification(Context context) {
        // execute returns at once; the fetch and merge finish after onReceive has returned.
        new DataActivityTask(context).execute();
    }

    /**
     * Posts fixed text; a tap opens MyDataActivity with "type" set to "edit".
     */
    public static void _sendNotification(Context mContext) {
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(mContext.getApplicationContext(),"mhmd_001");
        Intent ii = new Intent(mContext.getApplicationContext(), MyDataActivity.class);
        ii.putExtra("type","edit");
        PendingIntent pendingIntent = PendingIntent.getActivity(mContext, 0, ii, 0);
        NotificationCompat.BigTextStyle bigText = new NotificationCompat.BigTextStyle();
        bigText.bigText("MHMD");
        bigText.setBigContentTitle("My Health My Data");
        bigText.setSummaryText("Data in use");
        mBuilder.setContentIntent(pendingIntent);
        mBuilder.setSmallIcon(R.drawable.ic_data_request_icon);
        mBuilder.setContentTitle("MHMD");
        mBuilder.setContentText("Your data is being used by ...");
        mBuilder.setPriority(NotificationCompat.PRIORITY_MAX);
        mBuilder.setStyle(bigText);
        NotificationManager mNotificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);

        // Channels are required from API 26. Recreating an existing channel with the same values
        // has no effect, so calling this on every post is harmless.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel("mhmd_001","MHMD notifications", NotificationManager.IMPORTANCE_DEFAULT);
            mNotificationManager.createNotificationChannel(channel);
        }
        mNotificationManager.notify(notificationNumber++, mBuilder.build());
    }

    /**
     * Same layout as _sendNotification, but the subtitle becomes the summary text and a tap opens
     * MyStudiesActivity.
     */
    public static void sendStudyNotification(Context mContext, String subtitle) {
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(mContext.getApplicationContext(),"mhmd_001");
        Intent ii = new Intent(mContext.getApplicationContext(), MyStudiesActivity.class);
        ii.putExtra("type","edit");
        PendingIntent pendingIntent = PendingIntent.getActivity(mContext, 0, ii, 0);
        NotificationCompat.BigTextStyle bigText = new NotificationCompat.BigTextStyle();
        bigText.bigText("MHMD");
        bigText.setBigContentTitle("My Health My Data");
        bigText.setSummaryText(subtitle);
        mBuilder.setContentIntent(pendingIntent);
        mBuilder.setSmallIcon(R.drawable.ic_data_request_icon);
        mBuilder.setContentTitle("MHMD");
        mBuilder.setContentText("Your data is requested for use in a study");
        mBuilder.setPriority(NotificationCompat.PRIORITY_MAX);
        mBuilder.setStyle(bigText);
        NotificationManager mNotificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel("mhmd_001","MHMD notifications", NotificationManager.IMPORTANCE_DEFAULT);
            mNotificationManager.createNotificationChannel(channel);
        }
        mNotificationManager.notify(notificationNumber, mBuilder.build());
    }

    private class DataActivityTask extends AsyncTask<String, Void, String> {
        Context context = null;

        public DataActivityTask(Context c){
            context = c;
        }

        @Override
        protected String doInBackground(String... strings) {
            // Returned when an IOException or JSONException occurs. It contains no "error", so
            // onPostExecute tries to parse it, fails, and prints the exception, leaving the list
            // untouched.
            String stringResponse = "UNDEFINED";
            try{
                JSONObject command = new JSONObject();
                command.put("operation", "mhmdGetNotifications");
                command.put("apiToken", LocoComms.getAPIToken(context));

                stringResponse = LocoComms.executeLocoCommand(command, LocoComms.SERVER).toString();
            }

            catch(IOException ioe)
            {
                ioe.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return stringResponse;
        }

        @Override
        protected void onPostExecute(String temp) {
            // A response containing "error" anywhere is skipped whole, with no partial merge.
            if(!temp.contains("error")){
                try {
                    JSONObject json;
                    JSONArray jarray = new JSONObject(temp).getJSONArray("notifications");
                    String type
                            ,msg
                            ,nDate
                            ,notif
                            ,organ;
                    boolean alreadyGot;
                    // Each entry needs all five string keys. A missing key throws and ends the
                    // loop: earlier entries keep their changes and later ones are not read.
                    for (int i = 0; i < jarray.length(); i++) {
                        json = jarray.getJSONObject(i);
                        type = json.getString("type");
                        msg = json.getString("message");
                        nDate = json.getString("date");
                        notif = json.getString("notification");
                        organ = json.getString("organisation");
                        alreadyGot = false;

                        // New entries start with an empty title and requested data and status 0,
                        // shown as "Pending" by StudyActivity.
                        DataRequest dr = new DataRequest(notif);
                        dr.type = type;
                        dr.contractDetails = msg;
                        dr.contractOrganisation = organ;
                        dr.contractDateRange = nDate;

                        // Every entry with a matching id takes the server's fields, not just the
                        // first; its status, title and requested data stay as they are.
                        for(int j = 0; j < MyDataActivity.dataRequests.size(); j++){
                            if(MyDataActivity.dataRequests.get(j).id.equals(notif)){
                                alreadyGot = true;
                                DataRequest known = MyDataActivity.dataRequests.get(j);
                                known.type = type;
                                known.contractDetails = msg;
                                known.contractOrganisation = organ;
                                known.contractDateRange = nDate;
                            }
                        }
                        // A repeated id within one response is added only once, because the copy
                        // added first matches the later one.
                        if(!alreadyGot) {
                            MyDataActivity.dataRequests.add(dr);
                            AlarmReceiver.sendStudyNotification(context, "New Data Request");
                        }
                    }
                }
                catch (Exception e){
                    e.printStackTrace();
                }
            }
        }
    }
}

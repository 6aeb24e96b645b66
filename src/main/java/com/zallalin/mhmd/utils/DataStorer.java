/*
 * Wraps the "mhmd_prefs" SharedPreferences as a string key-value store. It also holds two source
 * payloads in static fields, each wrapped as {"sourceName": ..., "data": array}. The payloads live
 * only in memory for the life of the process and are not written anywhere by this class.
 */
package com.zallalin.mhmd.utils;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONObject;

public class DataStorer {
    public static final String
            MY_PREFS = "mhmd_prefs";

    // properties
    private static JSONObject jsonDigime = null;
    private static JSONObject jsonBrarozo = null;

    /**
     * commit writes synchronously on the calling thread; its success result is ignored.
     */
    public static void storeData(Context _context, String _key, String _value){
        SharedPreferences sharedPref = _context.getSharedPreferences(MY_PREFS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString(_key, _value);
        editor.commit();
    }

    /**
     * A missing key gives "", never null, so callers such as StudyActivity can call equals on the
     * result directly.
     */
    public static String retrieveData(Context _context, String _requestedKey){
        SharedPreferences settings = _context.getSharedPreferences(MY_PREFS, Context.MODE_PRIVATE);
        String data = settings.getString(_requestedKey, "");
        if(data == null){
            data = "";
        }

        return data;
    }

    /**
     * Replaces any earlier payload. If put fails, the error is printed and the partly filled
     * object is still stored.
     */
    public static void storeDigiMeData(JSONArray _jsonArray){
        JSONObject tJson = new JSONObject();
        try {
            tJson.put("sourceName", "digime");
            tJson.put("data", _jsonArray);
        }
        catch(Exception e){
            e.printStackTrace();
        }
        jsonDigime = tJson;
    }

    public static void storeBrarozoData(JSONArray _jsonArray){
        JSONObject tJson = new JSONObject();
        try {
            tJson.put("sourceName", "brarozo");
            tJson.put("data", _jsonArray);
        }
        catch(Exception e){
            e.printStackTrace();
        }
        jsonBrarozo = tJson;
    }

    /**
     * Null until storeDigiMeData runs, and again after clearDigiMeData or deleteAllData.
     */
    public static JSONObject getIndividualDataDigime(){
        return jsonDigime;
    }

    public static JSONObject getIndividualDataBrarozo(){
        return jsonBrarozo;
    }

    public static void clearDigiMeData(){
        jsonDigime = null;
    }

    public static void clearBrarozoData(){
        jsonBrarozo = null;
    }

    /**
     * Clears every preference and the in-memory digime data. jsonBrarozo keeps its value.
     */
    public static void deleteAllData(Context _context){
        SharedPreferences sharedPreferences = _context.getSharedPreferences(DataStorer.MY_PREFS, Context.MODE_PRIVATE);
        sharedPreferences.edit().clear().commit();
        clearDigiMeData();
    }
}

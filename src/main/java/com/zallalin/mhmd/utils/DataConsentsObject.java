/*
 * Builds the consent payload sent as JSON. The 17 property names all start with empty values, and
 * getJSON wraps them as {"consentTypeName":"anonymous data","properties":{...}}. Because
 * android.util.Pair fields are final, a value can only change by replacing its pair in dataTypes.
 */
package com.zallalin.mhmd.utils;

import android.util.Pair;

import java.util.LinkedList;

import org.json.JSONObject;

/**
 * Holds a fixed set of 17 consent properties, each starting as "". listPosition is only stored
 * here.
 */
public class DataConsentsObject {
    public LinkedList<Pair<String, String>> dataTypes = null;
    public int listPosition = 0;

    public DataConsentsObject(int listPosition) {
        initialiseObject();
        this.listPosition = listPosition;
    }

    /**
     * List order sets the order in which getJSON inserts keys; a repeated name would overwrite the
     * earlier value in the JSON.
     */
    private void initialiseObject(){
        dataTypes = new LinkedList<>();
        dataTypes.add(new Pair<String, String>("disease", ""));
        dataTypes.add(new Pair<String, String>("not", ""));
        dataTypes.add(new Pair<String, String>("until", ""));
        dataTypes.add(new Pair<String, String>("secondary", ""));
        dataTypes.add(new Pair<String, String>("private", ""));
        dataTypes.add(new Pair<String, String>("public", ""));
        dataTypes.add(new Pair<String, String>("virtual", ""));
        dataTypes.add(new Pair<String, String>("contact", ""));
        dataTypes.add(new Pair<String, String>("disease_industrial", ""));
        dataTypes.add(new Pair<String, String>("disease_industrial_not", ""));
        dataTypes.add(new Pair<String, String>("specific", ""));
        dataTypes.add(new Pair<String, String>("until_industrial", ""));
        dataTypes.add(new Pair<String, String>("profile", ""));
        dataTypes.add(new Pair<String, String>("stats", ""));
        dataTypes.add(new Pair<String, String>("research", ""));
        dataTypes.add(new Pair<String, String>("clinical", ""));
        dataTypes.add(new Pair<String, String>("industry", ""));
    }

    /**
     * Any exception is printed and the partly built jOP is still returned.
     */
    public JSONObject getJSON(){
        JSONObject jO;
        JSONObject jOP = null;
        try {
            jO = new JSONObject();
            jOP = new JSONObject();
            for (int i =0; i < dataTypes.size(); i++) {
                jO.put(dataTypes.get(i).first, dataTypes.get(i).second);
            }
            jOP.put("consentTypeName", "anonymous data");
            jOP.put("properties", jO);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return jOP;
    }
}

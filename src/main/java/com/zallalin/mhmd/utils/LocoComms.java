package com.zallalin.mhmd.utils;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends the app's commands to the backend as JSON over HTTP. The addresses come from the system
 * properties "mhmd.server" and "mhmd.gnubila", which default to this machine.
 */
public class LocoComms {
    public static String SERVER = System.getProperty("mhmd.server", "http://localhost:8080/loco");
    public static String SERVER_GNUBILA = System.getProperty("mhmd.gnubila", "http://localhost:8080/store/");

    public static JSONObject executeLocoCommand(JSONObject _command, String _server) throws IOException, JSONException {
        HttpURLConnection connection = (HttpURLConnection) new URL(_server).openConnection();
        try {
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(_command.toString().getBytes("UTF-8"));
            }
            // A refused command answers with an error status; its body still holds errorCode and
            // errorText.
            InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
            ByteArrayOutputStream reply = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) != -1; ) {
                reply.write(buffer, 0, n);
            }
            in.close();
            return new JSONObject(reply.toString("UTF-8"));
        } finally {
            connection.disconnect();
        }
    }

    /**
     * Uploads to the data store; _path is the upload token followed by "/".
     */
    public static JSONObject executeGnubilaCommand(JSONObject _command, String _server, String _path) throws IOException, JSONException {
        return executeLocoCommand(_command, _server + _path);
    }

    /**
     * Sends nothing and answers as a successful command does.
     */
    public static JSONObject executeLocoCommandFake(JSONObject _command, String _server) throws IOException, JSONException {
        return new JSONObject();
    }

    public static String getAPIToken(Context _context) {
        return DataStorer.retrieveData(_context, "apiToken");
    }

    public static String getSessionToken(Context _context) {
        return DataStorer.retrieveData(_context, "session");
    }
}

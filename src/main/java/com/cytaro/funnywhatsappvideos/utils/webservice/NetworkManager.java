package com.cytaro.funnywhatsappvideos.utils.webservice;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Sends the app's requests to its server. FWVApp creates the one instance with
 * getInstance(context); getInstance() reaches it afterwards from any thread. Requests run off the
 * main thread and their listeners are called on the main thread with null when the server can't be
 * reached, false when it answers with an error or with no JSON object, and true with the object.
 */
public class NetworkManager {
    private static NetworkManager instance;

    private final ExecutorService executor = Executors.newFixedThreadPool(4);
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private NetworkManager() {
    }

    public static synchronized NetworkManager getInstance(Context context) {
        if (instance == null) {
            instance = new NetworkManager();
        }
        return instance;
    }

    public static synchronized NetworkManager getInstance() {
        return instance;
    }

    public void post(final String url, final RequestResponseListener<JSONObject> listener) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                Boolean isSuccess;
                JSONObject response = null;
                try {
                    String body = request(url);
                    try {
                        response = body == null ? null : new JSONObject(body);
                    } catch (JSONException e) {
                        response = null;
                    }
                    isSuccess = response != null;
                } catch (IOException e) {
                    isSuccess = null;
                }
                final Boolean result = isSuccess;
                final JSONObject object = response;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onResult(result, object);
                    }
                });
            }
        });
    }

    /**
     * The answer's body, or null when the server answers with an error status.
     */
    private static String request(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setRequestMethod("POST");
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            if (connection.getResponseCode() >= 400) {
                return null;
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        } finally {
            connection.disconnect();
        }
    }
}

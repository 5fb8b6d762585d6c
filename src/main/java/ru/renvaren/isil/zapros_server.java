package ru.renvaren.isil;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONObject;

// One request to the app's server: start(...) of a request class hands its form fields to send(),
// run() POSTs them, answer() gives the answer.
public class zapros_server extends Thread {
    static final String SERVER = "http://app-host.example/";
    private String page;
    private String[] fields;
    private String otvet;

    // fields: name, value, name, value, ...; a null value is sent as empty
    void send(String page, String... fields) {
        this.page = page;
        this.fields = fields;
        start();
    }

    @Override
    public void run() {
        otvet = post(page, fields);
    }

    static String post(String page, String... fields) {
        try {
            StringBuilder form = new StringBuilder();
            for (int i = 0; i < fields.length; i += 2) {
                form.append(i == 0 ? "" : "&").append(fields[i]).append('=')
                        .append(URLEncoder.encode(fields[i + 1] == null ? "" : fields[i + 1], "UTF-8"));
            }
            HttpURLConnection connection = (HttpURLConnection) new URL(SERVER + page).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            OutputStream out = connection.getOutputStream();
            out.write(form.toString().getBytes("UTF-8"));
            out.close();
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                body.write(buffer, 0, n);
            }
            in.close();
            return body.toString("UTF-8");
        } catch (IOException e) {
            Log.e("zapros", page + ": " + e);
            return null;
        }
    }

    // the answer as a JSON object; null when the request failed or the answer is no object
    public JSONObject answer() {
        try {
            return new JSONObject(otvet);
        } catch (Exception e) {
            return null;
        }
    }
}

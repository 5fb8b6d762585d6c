/*
 * Registers or logs in a user from the login, password and email fields, and remembers the login
 * on success. Once all three fields are filled, zapros_login runs the request on its own thread. A
 * second thread waits for that request and then posts the result handling to the main thread. An
 * answer whose first key is "success" stores the login in the "v" preferences and closes the
 * screen, and Foto and Kabinet read that value as the current user. Any other answer shows its
 * "error" value.
 */
package ru.renvaren.isil;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends ActionBarActivity{
        zapros_login loginRequest;
        private Button sign_in_register;
    private JSONObject surnames;
    private  EditText email, password;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        sign_in_register = (Button) findViewById(R.id.sign_in_register);

        sign_in_register.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EditText editText = (EditText) findViewById(R.id.login);
                String login = editText.getText().toString();
                EditText editText1 = (EditText) findViewById(R.id.password);
                String password = editText1.getText().toString();
                EditText editText2 = (EditText) findViewById(R.id.email);
                String email = editText2.getText().toString();
                // If any field is empty, the user gets a toast and no request is sent.
                if (login.isEmpty() || password.isEmpty() || email.isEmpty()) {
                    Toast.makeText(getApplicationContext(),
                            "Заполните все поля",
                            Toast.LENGTH_SHORT).show();
                } else {
                    loginRequest = new zapros_login();
                    loginRequest.start(login, password, email);
                    // Waiting for the request in a separate thread keeps the screen responsive.
                    // Only the final handling runs on the main thread.
                    new Thread() { public void run() { // the answer is awaited off the main thread, then shown on it
                    try {
                        loginRequest.join();
                    } catch (InterruptedException e) {
                        Log.e("pass 0 ", e.getMessage());
                    }
                    runOnUiThread(new Runnable() { public void run() {
                    surnames = loginRequest.answer();
                    try {
                        // The branch depends on the first name returned by names(). For example,
                        // {"success":"ok"} takes this branch, while {"error":"taken"} shows
                        // "taken" below.
                        if (surnames.names().get(0).equals("success")) {
                            Toast.makeText(getApplicationContext(),
                                    " " + surnames.getString("success"),
                                    Toast.LENGTH_SHORT).show();
                            // Stores the typed login, not anything from the answer, under key "v"
                            // in the "v" preferences.
                            getSharedPreferences("v", MODE_PRIVATE).edit().putString("v", login).apply();
                            finish();
                        } else {
                            Toast.makeText(getApplicationContext(),
                                    " " + surnames.getString("error"),
                                    Toast.LENGTH_SHORT).show();
                        }

                    } catch (JSONException | NullPointerException e) {
                        // Reached when the answer is null or lacks the key the chosen branch
                        // reads, and shows a fixed message.
                        Toast.makeText(getApplicationContext(),
                                "xnj nj gjikj yt nfr",
                                Toast.LENGTH_SHORT).show();
                    }
                    }}); }}.start();
                }
            }
        });
    }
}

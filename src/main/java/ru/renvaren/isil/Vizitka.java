/*
 * Shows another user's profile card and lets the viewer open a direct-message screen with that
 * user. onCreate binds the views, reads the profile owner from the intent and the logged-in name
 * from preferences, then calls abot_get. abot_get starts a zapros_about request with the owner's
 * name and waits for it on a helper thread. The result is then written into the views on the UI
 * thread.
 */
package ru.renvaren.isil;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Vizitka extends ActionBarActivity {


	Button ls_vizitka; 


    JSONArray jsonMainNode = null;
    private JSONObject surnames=null;

    TextView editTextStatus;
    TextView editTextAbout;
    TextView textViewUser;
    ImageView imgUser;
    String userr;
    zapros_about ZaprosAbout;
    public static final String APP_V= "v";
    SharedPreferences mSV;
    String currentUser;
    
    
    

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_vizitka);
		// The profile owner's name comes from the launching intent under the key "userr"; it is
		// used both as the request argument and as the shown title.
		userr=getIntent().getStringExtra("userr");
		
		editTextAbout=(TextView)findViewById(R.id.editTextAbout);
		editTextStatus=(TextView)findViewById(R.id.editTextStatus);
			    mSV = getSharedPreferences(APP_V,MODE_PRIVATE);
			    // The logged-in name is read from the "v" preferences under the same key "v"; if
			    // it is absent this gives an empty string.
			    currentUser=mSV.getString(APP_V,"");

		textViewUser=(TextView)findViewById(R.id.textView51);
		imgUser=(ImageView)findViewById(R.id.imgUser);
		ls_vizitka = (Button)findViewById(R.id.ls_vizitka);
		
		ls_vizitka.setOnClickListener(new View.OnClickListener() {
        
            @Override
            public void onClick(View v) {
                       // The button refuses to open a chat with oneself; otherwise Main2Activity
                       // gets tipo "a" and loc_tip set to the owner, and this screen is closed.
                       if(userr.equals(currentUser)){
                       	Toast toast=Toast.makeText(Vizitka.this,("Вы пытаетесь отправить сообщение самому себе "),Toast.LENGTH_LONG);
            			toast.show();
                       }
                       else{
                       	

						Intent intent = new Intent(Vizitka.this, Main2Activity.class);
						// записываем в intent название переменной для поиска
						intent.putExtra("tipo","a");						
						// записываем в intent значение переменной для поиска
						intent.putExtra("loc_tip",userr);	
						// вызываем экран сообщений
					Vizitka.this.startActivity(intent);
finish();
					}

            }
        });
		
		
		abot_get();
		
	}
	
	public void abot_get(){

		ZaprosAbout=new zapros_about();
		ZaprosAbout.start(userr);

					        
					new Thread() { public void run() { // the answer is awaited off the main thread, then shown on it
					        try {
					            ZaprosAbout.join();
					        } catch (InterruptedException e) {
					            Log.e("pass 0 ", e.getMessage());
					        }
					runOnUiThread(new Runnable() { public void run() {
					// answer() is read only after join has returned, and the view updates run
					// inside runOnUiThread.
					surnames=ZaprosAbout.answer();
					String urlimgPer;
					String aboutPer;
					String statusPer;
					// A null response or one without a "chluz" array falls to the else branch,
					// which sets status and about to a single space but still shows the name.
					if (surnames!=null && surnames.optJSONArray("chluz")!=null){
					        jsonMainNode = surnames.optJSONArray("chluz");

					        try{
					            /********** Берём первый узел JSON ************/
					            JSONObject jsonChildNode = jsonMainNode.getJSONObject(0);
					            /******* Fetch node values **********/
					            aboutPer = jsonChildNode.optString("about");
					            statusPer = jsonChildNode.optString("status");
					            urlimgPer= jsonChildNode.optString("urlimg");
					            editTextStatus.setText(statusPer);
					            editTextAbout.setText(aboutPer);
					            textViewUser.setText(userr);
					            // optString yields an empty string for a missing key, so photoimg
					            // runs only when a URL is present.
					            if(!urlimgPer.equals("")){
					            new photoimg((ImageView) findViewById(R.id.imgUser)).execute(urlimgPer);
					           }
					        }catch(JSONException e){
					        }



					}
					else{
					        editTextStatus.setText((" "));
					        editTextAbout.setText(" ");
					        textViewUser.setText(userr);
					}
					}}); }}.start();
		
	}

}

/*
 * Runs a screen that, while the shared radstop flag equals 1, polls every 5 seconds with
 * RadiusTask. Each poll reports the login, the GPS coordinates and the chosen radius, and reads
 * back a chluz array whose size is shown on a button and whose log_name values are kept. Picking
 * an entry from that list, or opening the own wall, starts a second 5-second poll with WallTask
 * that loads one login's wall messages into the chat list, and the send button posts text through
 * on_chat2. A LocationListener keeps the latitude and longitude fields current for the background
 * tasks. onStop and onDestroy set radstop to 0, as do most paths that finish the activity, so
 * pending runnables stop rescheduling; the vix button and onDestroy also send a final request with
 * stop "0" through LeaveRadiusTask.
 */
package ru.renvaren.isil;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Most fields are shared between the main thread and the tasks: doInBackground writes a response
 * field and onPostExecute reads it afterwards on the main thread.
 */
public class RadiusActivity extends ActionBarActivity {

    /**
     * Each key names both a SharedPreferences file and the single key read from it: "q" holds the
     * radius as a string, "i" an image string and "v" the login.
     */
    public static final String APP_V_RR = "q" ;
    public static final String APP_I = "i" ;
    public static final String APP_V = "v" ;
    /**
     * The three preference files behind APP_V, APP_I and APP_V_RR, each opened once in onCreate.
     */
    SharedPreferences mSV, simg, radiusPrefs;
    Button button_user_radius, rad_clos, ls_button, lsspisok, nazad1,
            nazad2, rad_vhod_vizitka, vix;
    ImageView maska2, prewww;
    TextView textView3, user_radius;
    EditText editTextID2;
    RelativeLayout giff2, ls1, ls_spisok_sms, ls_chat;
    ListView lsj;
    ListView ls_chj;
    /**
     * surnames_chluz holds the latest RadiusTask answer, surnames_ls_chat_radius the answer
     * rendered by on_chat or on_chat2, and surnames_ls_chat_radius2 the latest WallTask answer;
     * each stays null until its request returns one.
     */
    private JSONObject surnames_chluz, surnames_ls_chat_radius,
            surnames_ls_chat_radius2;
    /**
     * Request objects are started with start, awaited with join and then read through answer(); a
     * new one is created for every request.
     */
    zapros_radius radiusRequest;
    zapros_ls_chat_radius_red Zapros_ls_chat_radius_red;
    zapros_o_ls_radius Zapros_o_ls_radius, Zapros_o_ls_radius2;
    /**
     * radiusRunnable reschedules itself on radiusHandler and wallRunnable on wallHandler;
     * removeCallbacks needs the same runnable reference to cancel a pending run.
     */
    Runnable radiusRunnable, wallRunnable;
    Handler radiusHandler, wallHandler;
    private LocationManager locationManager;
    private ProductListAdapter adapter24;
    /**
     * adapter backs the list of radius entries in lsj, and adapter24 backs the messages in ls_chj.
     */
    private ProductListAdapter4 adapter;
    private List<Product> mProductList_ls, mProductList_ls_chat;
    /**
     * opp is the login whose wall is open and receives posts, gfg is the login the last WallTask
     * queried, stop is the presence flag sent with the radius request, and loc_tip is the login
     * picked in a reply dialog.
     */
    String sharaImg, radius, loc_tip, log_name, opp, stop, userLogin, gfg;
    /**
     * The chluz array from the last non-null radius answer; lisst builds the visible list from it.
     */
    JSONArray jsonMainNode;
    /**
     * Coordinates sent by the tasks; they stay 0.0 until the launch intent or a GPS fix sets them.
     */
    double longitude;
    double latitude;
    /**
     * 1 while polling may continue and 0 once the screen is leaving or radius mode is switched
     * off; both runnables check it before rescheduling.
     */
    int radstop = 0;
    /**
     * Logins from the latest radius answer; WallTask only lets the user write on walls whose login
     * is in this list.
     */
    ArrayList<String> mProductList_ls_chat_name = new ArrayList<String>(1);
    MenuItem titleItem;
    /**
     * The GPS warning currently shown, kept so repeated checks do not stack dialogs.
     */
    AlertDialog alertGps;
    LeaveRadiusTask leaveTask;
    RadiusTask radiusTask;
    WallTask wallTask;
    Menu menu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_radius);
        // locationManager has to be set before showLocation2, which registers the listener on it.
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        showLocation2();
        // Set before the first post so the first tick of radiusRunnable starts a request rather
        // than ending the chain.
        radstop = 1;
        button_user_radius = (Button) findViewById(R.id.button_user_radius);
        rad_vhod_vizitka = (Button) findViewById(R.id.rad_vhod_vizitka);
        rad_clos = (Button) findViewById(R.id.rad_clos);
        lsj = (ListView) findViewById(R.id.ls);
        ls_chj = (ListView) findViewById(R.id.ls_ch);
        // Stacking from the bottom keeps the last rows of the message list in view.
        ls_chj.setStackFromBottom(true);
        ls_chj.setOverScrollMode(View.OVER_SCROLL_NEVER);
        ls1 = (RelativeLayout) findViewById(R.id.ls1);
        ls_spisok_sms = (RelativeLayout) findViewById(R.id.ls_spisok_sms);
        ls_button = (Button) findViewById(R.id.ls_button);
        lsspisok = (Button) findViewById(R.id.lsspisok);
        nazad1 = (Button) findViewById(R.id.nazad1);
        nazad2 = (Button) findViewById(R.id.nazad2);
        vix = (Button) findViewById(R.id.vix);
        prewww = (ImageView) findViewById(R.id.prewww);
        maska2 = (ImageView) findViewById(R.id.maska2);
        ls_chat = (RelativeLayout) findViewById(R.id.ls_chat);
        giff2 = (RelativeLayout) findViewById(R.id.giff2);
        radiusHandler = new Handler();
        editTextID2 = (EditText) findViewById(R.id.editTextID2);
        textView3 = (TextView) findViewById(R.id.textView3);
        user_radius = (TextView) findViewById(R.id.user_radius);
        mSV = getSharedPreferences(APP_V, MODE_PRIVATE);
        // The login defaults to an empty string when nothing is stored.
        userLogin = mSV.getString(APP_V, "");
        getSupportActionBar().setTitle("Радиус");
        user_radius.setText("Пользователь: " + userLogin);

        // Координаты, переданные при запуске активности
        Intent intent = getIntent();
        // "Y" carries longitude and "X" latitude; with no extra the current field value, 0.0 here,
        // is kept.
        longitude = intent.getDoubleExtra("Y", longitude);
        latitude = intent.getDoubleExtra("X", latitude);

        simg = getSharedPreferences(APP_I, MODE_PRIVATE);
        sharaImg = simg.getString(APP_I, "");
        radiusPrefs = getSharedPreferences(APP_V_RR, MODE_PRIVATE);
        // The radius is kept as the stored string, "5" by default, and sent and shown without
        // conversion.
        radius = radiusPrefs.getString(APP_V_RR, "5");
        // An avatar is loaded only when an image string is stored; maska2 is shown over it in that
        // case.
        if (!sharaImg.equals("")) {
            maska2.setVisibility(View.VISIBLE);
            photoimg task = new photoimg((ImageView) findViewById(R.id.prewww));
            task.execute(sharaImg);
        }

        // Tick chain: posted with no delay, each run starts a RadiusTask and reposts itself for
        // 5000 ms later, giving requests at 0 s, 5 s, 10 s and so on. Losing connectivity sets
        // radstop to 0 and finishes the screen. onStart cancels this first post and posts the
        // runnable again.
        radiusHandler.postDelayed(radiusRunnable = new Runnable() {
            @Override
            public void run() {
                // Runs on every tick, so switching GPS off mid-session brings the warning back
                // within 5 seconds.
                checkGps();
                if (radstop == 1) {
                    if (isConnected()) {
                        radiusTask = new RadiusTask();
                        radiusTask.execute();
                        Log.d("myLogs", "шлюз радиуса открыт");
                        // Reposts through the radiusHandler field, so after onStart swaps the
                        // handler the chain continues on the new one.
                        radiusHandler.postDelayed(this, 5000);
                    } else {
                        radstop = 0;
                        RadiusActivity.this.finish();
                    }
                } else {
                    // Removing pending copies and not reposting ends the chain once radstop is 0.
                    radiusHandler.removeCallbacks(radiusRunnable);
                }
            }
        }, 0);

        // Opens the user's own wall: opp becomes the login, so WallTask's userLogin check lets the
        // user post there.
        lsspisok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                opp = userLogin;
                // Every click makes a fresh Handler and runnable and stores them in the fields;
                // vix, onStop and onDestroy cancel through whatever these fields hold at that
                // moment.
                wallHandler = new Handler();
                wallHandler.postDelayed(wallRunnable = new Runnable() {
                    @Override
                    public void run() {
                        checkGps();
                        if (radstop == 1) {
                            if (isConnected()) {
                                wallTask = new WallTask();
                                wallTask.execute(opp);
                                Log.d("myLogs", "автообновление чата радиуса открыт");
                                wallHandler.postDelayed(this, 5000);
                            } else {
                                radstop = 0;
                                RadiusActivity.this.finish();
                            }
                        } else {
                            wallHandler.removeCallbacks(wallRunnable);
                        }
                    }
                }, 0);
                textView3.setText("Стена: " + userLogin);
                // The business card button is hidden because this wall is the user's own.
                rad_vhod_vizitka.setVisibility(View.INVISIBLE);
                ls_spisok_sms.setVisibility(View.INVISIBLE);
                ls_chat.setVisibility(View.VISIBLE);
                ls1.setVisibility(View.INVISIBLE);
                // nazad2 only switches panels back; the wall poll keeps running until radstop
                // becomes 0.
                nazad2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ls_spisok_sms.setVisibility(View.INVISIBLE);
                        ls_chat.setVisibility(View.INVISIBLE);
                        ls1.setVisibility(View.VISIBLE);
                    }
                });
            }
        });

        // lisst rebuilds the list from the latest radius answer; before any answer arrives it does
        // nothing and the list keeps its earlier content.
        button_user_radius.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                lisst();
                ls_spisok_sms.setVisibility(View.VISIBLE);
                ls_chat.setVisibility(View.INVISIBLE);
                ls1.setVisibility(View.INVISIBLE);
                // The toast shows the radius string followed by a km unit.
                Toast toast = Toast.makeText(RadiusActivity.this, "Количество пользователей в радиусе " + radius + "км.", Toast.LENGTH_LONG);
                toast.show();
            }
        });

        ls_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is posted to opp, the wall opened last; before any wall has been opened
                // opp is still null.
                String ids = editTextID2.getText().toString();
                on_chat2(ids, opp);
                editTextID2.setText("");
            }
        });

        // Turns radius mode off without leaving the screen: both buttons are disabled, radstop
        // stops both polls at their next tick and LeaveRadiusTask sends stop "0" once.
        vix.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Toast toast = Toast.makeText(RadiusActivity.this, "Радиусы отключены", Toast.LENGTH_LONG);
                toast.show();
                giff2.setVisibility(View.INVISIBLE);
                button_user_radius.setEnabled(false);
                button_user_radius.setText("\u0445");
                lsspisok.setText("Отключено");
                lsspisok.setEnabled(false);
                radstop = 0;
                leaveTask = new LeaveRadiusTask();
                leaveTask.execute();
                // wallHandler exists only after a wall has been opened.
                if (wallHandler != null){
                    wallHandler.removeCallbacks(wallRunnable);
                }
            }
        });

        rad_clos.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // radstop is cleared before finishing so a tick already queued ends its chain
                // instead of starting another request.
                radstop = 0;
                RadiusActivity.this.finish();
            }
        });

        nazad1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ls_spisok_sms.setVisibility(View.INVISIBLE);
                ls_chat.setVisibility(View.INVISIBLE);
                ls1.setVisibility(View.VISIBLE);
            }
        });

    }

    private void showLocation(Location location) {
        if (location == null || !location.getProvider().equals(LocationManager.GPS_PROVIDER)) {
        }
    }

    /**
     * Asks the "gps" provider for updates with no minimum interval and a minimum distance of 5
     * metres; onStart registers again and onStop removes the listener.
     */
    private void showLocation2() {
        locationManager.requestLocationUpdates("gps", 0, 5, locationListener);
    }

    /**
     * Only fixes reported by the GPS provider update the coordinates the tasks send.
     */
    private LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            showLocation(location);
            if ((location != null)
                    && (location.getProvider().equals(LocationManager.GPS_PROVIDER))) {
                longitude = location.getLongitude();
                latitude = location.getLatitude();
            }
        }
        @Override
        public void onProviderDisabled(String provider) {
            }
        @Override
        public void onProviderEnabled(String provider) {
            // On enabling, the last known location is passed to showLocation only; the coordinate
            // fields wait for the next onLocationChanged.
            Location location = locationManager
                    .getLastKnownLocation(provider);
            showLocation(location);
        }
        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }
    };

    /**
     * True only when an active network exists and reports itself connected; with no active network
     * the result is false.
     */
    public boolean isConnected() {
        ConnectivityManager cm =
                (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        if (activeNetwork != null && activeNetwork.isConnected()) {
            return  true;
        }
        return false;
    }

    /**
     * With GPS off it shows a dialog the user cannot cancel, unless one is already showing; both
     * polls call this every 5 seconds, so alertGps keeps them to one dialog. The first button sets
     * radstop to 0 and closes the screen, and the second opens the system location settings.
     */
    public void checkGps(){
        if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) == true) {
        } else if (alertGps == null || !alertGps.isShowing()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Ошибка")
                    .setMessage("GPS отключин")
                    .setCancelable(false)
                    .setPositiveButton("Назад",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    radstop = 0;
                                    RadiusActivity.this.finish();
                                    dialog.cancel();
                                }
                            })
                    .setNegativeButton("Включить GPS",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    startActivity(new Intent(
                                            android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                                }
                            });
            AlertDialog alert = builder.create();
            alert.show();
            alertGps = alert;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        // The menu is kept in a field and must contain at least six items, as indexes 2, 3 and 5
        // are hidden below.
        this.menu = menu;
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main_activity_dub, menu);
        titleItem = menu.findItem(R.id.action_example);
        menu.getItem(3).setVisible(false);
        menu.getItem(2).setVisible(false);
        menu.getItem(5).setVisible(false);
        // A single space keeps the title item present but visually empty.
        titleItem.setTitle(" ");
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        if (id == R.id.action_settings) {
            // Every branch that finishes sets radstop to 0 first, except nast, which relies on
            // onStop and onDestroy to clear it.
            radstop = 0;
            this.finish();
        }

        // Asks for confirmation first; "Да" opens MapsActivity and closes this screen, "Нет" only
        // dismisses the dialog.
        if (id == R.id.action_example2) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Создать чат?")
                    .setCancelable(false)
                    .setPositiveButton("Да",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    Intent intent2 = new Intent(RadiusActivity.this, MapsActivity.class);
                                    RadiusActivity.this.startActivity(intent2);
                                    RadiusActivity.this.finish();
                                }
                            })
                    .setNegativeButton("Нет",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                }
                            });
            AlertDialog alert = builder.create();
            alert.show();
        }

        if (id == R.id.lss) {
            // tipo "b" with the user's own login as loc_tip; the lisst dialog and the reply
            // dialogs send tipo "a" with another login.
            Intent intent2 = new Intent(this, Main2Activity.class);
            intent2.putExtra("tipo", "b");
            intent2.putExtra("loc_tip", userLogin);
            startActivity(intent2);
            radstop = 0;
            finish();
        }

        if (id == R.id.action_vih) {
            Intent intent2 = new Intent(this, MainActivity.class);
            // Uses the same "Y" and "X" keys onCreate reads, so the coordinates travel back and
            // forth between screens.
            intent2.putExtra("Y", longitude);
            intent2.putExtra("X", latitude);
            startActivity(intent2);
            radstop = 0;
            finish();
        }

        if (id == R.id.radiusi) {
            // Kabinet and InfoActivity open on top of this screen without finishing it, so onStop
            // pauses polling and onStart resumes it on return.
            Intent intent2 = new Intent(this, Kabinet.class);
            startActivity(intent2);
        }

        if (id == R.id.info) {
            Intent intent2ty = new Intent(this, InfoActivity.class);
            intent2ty.putExtra("tipo", "d");
            startActivity(intent2ty);
        }

        if (id == R.id.Aut) {
            radstop = 0;
            finish();
            // Ends the whole process right after finishing, so onDestroy and its leave request may
            // not get to run.
            System.runFinalizersOnExit(true);
            System.exit(0);
        }

        if (id == R.id.nast) {
            Intent intent2v = new Intent(this, Nastroiki.class);
            intent2v.putExtra("tipo", "b");
            startActivity(intent2v);
            finish();
        }

        return super.onOptionsItemSelected(item);
    }


    /**
     * Builds the radius list from jsonMainNode and wires each row to a dialog; it needs a non-null
     * answer from RadiusTask first. Rows are rebuilt only when this runs, not on every radius
     * tick.
     */
    public void lisst(){
        if(surnames_chluz != null && jsonMainNode != null) {
            mProductList_ls = new ArrayList<Product>();
            for (int i = 0; i < jsonMainNode.length(); i++) {
                JSONObject jsonChildNode = null;
                try {
                    jsonChildNode = jsonMainNode.getJSONObject(i);
                } catch (JSONException e) {
                }
                String name1 = jsonChildNode.optString("log_name");
                String surname1 = jsonChildNode.optString("dostup");
                String surname2 = jsonChildNode.optString("data");
                // The login appears twice: inside the display title and as the last constructor
                // argument.
                mProductList_ls.add(new Product("Стена: " + name1, surname1, surname2, name1));
            }
            adapter = new ProductListAdapter4(getApplicationContext(),
                    mProductList_ls, userLogin);
            lsj.setAdapter(adapter);
            lsj.setOverScrollMode(View.OVER_SCROLL_NEVER);
            lsj.setOnItemClickListener(new AdapterView.OnItemClickListener()

            {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The row's tag is taken as the login; concatenation turns a null tag into the
                    // text "null".
                    opp = view.getTag() + "";
                    AlertDialog.Builder builder = new AlertDialog.Builder(RadiusActivity.this);
                    builder.setTitle("Стена пользователя: " + opp)
                            .setCancelable(false)
                            .setPositiveButton("Написать сообщение",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int idd) {
                                            Intent intent = new Intent(RadiusActivity.this, Main2Activity.class);
                                            intent.putExtra("tipo", "a");
                                            // tipo "a" with opp as loc_tip; this screen closes and
                                            // its polls stop at their next check.
                                            intent.putExtra("loc_tip", opp);
                                            startActivity(intent);
                                            radstop = 0;
                                            RadiusActivity.this.finish();
                                        }
                                    })
                            .setNegativeButton("Войти",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int idd) {
                                            // Unlike the own-wall button, another user's wall
                                            // shows the business card button, which opens Vizitka
                                            // with opp under "userr".
                                            rad_vhod_vizitka.setVisibility(View.VISIBLE);
                                            ls_spisok_sms.setVisibility(View.INVISIBLE);
                                            ls_chat.setVisibility(View.VISIBLE);
                                            ls1.setVisibility(View.INVISIBLE);
                                            textView3.setText("Стена: " + opp);
                                            rad_vhod_vizitka.setOnClickListener(new View.OnClickListener() {
                                                public void onClick(View v) {
                                                    Intent intent32 = new Intent(RadiusActivity.this, Vizitka.class);
                                                    intent32.putExtra("userr", opp);
                                                    startActivity(intent32);
                                                }
                                            });
                                            // nazad2 is rebound here so going back rebuilds and
                                            // shows the radius list instead of the main panel.
                                            nazad2.setOnClickListener(new View.OnClickListener() {
                                                public void onClick(View v) {
                                                    lisst();
                                                    ls_spisok_sms.setVisibility(View.VISIBLE);
                                                    ls_chat.setVisibility(View.INVISIBLE);
                                                    ls1.setVisibility(View.INVISIBLE);
                                                }
                                            });

                                            // Same 5-second wall poll as the own-wall button, now
                                            // for opp; a fresh handler and runnable replace the
                                            // stored ones.
                                            wallHandler = new Handler();
                                            wallHandler.postDelayed(wallRunnable = new Runnable() {
                                                @Override
                                                public void run() {
                                                    checkGps();
                                                    if (radstop == 1) {
                                                        if (isConnected()) {
                                                            wallTask = new WallTask();
                                                            wallTask.execute(opp);
                                                            wallHandler.postDelayed(this, 5000);
                                                        }else{
                                                            radstop = 0;
                                                            RadiusActivity.this.finish();
                                                        }
                                                    }else {
                                                        wallHandler.removeCallbacks(wallRunnable);
                                                    }
                                                }
                                            }, 0);
                                            Toast toast = Toast.makeText(RadiusActivity.this, "Стена " + opp, Toast.LENGTH_LONG);
                                            toast.show();
                                        }
                                    });
                    AlertDialog alert = builder.create();
                    alert.show();
                }
            });
        }

    }

    /**
     * Blocks the calling thread in join until the request thread ends, then renders the "employee"
     * array of the answer. A null answer leaves the message list as it was, and rows here do
     * nothing when tapped.
     */
    private void on_chat(String op){
        Zapros_o_ls_radius = new zapros_o_ls_radius();
        Zapros_o_ls_radius.start(op);
        try{
            Zapros_o_ls_radius.join();
        }
        catch (InterruptedException e) {
            Log.e("pass 0 ",e.getMessage());
        }
        surnames_ls_chat_radius = Zapros_o_ls_radius.answer();
        if (surnames_ls_chat_radius != null) {
            String  name1, surname1, surname2;
            JSONArray jsonMainNode2 = surnames_ls_chat_radius.optJSONArray("employee");
            mProductList_ls_chat = new ArrayList<Product>();
            // Each element gives login, message and data; the login is passed both as the first
            // and the last argument.
            for (int i = 0; i < jsonMainNode2.length(); i++) {
                JSONObject jsonChildNode2 = null;
                try {
                    jsonChildNode2 = jsonMainNode2.getJSONObject(i);
                } catch (JSONException e) {
                }
                name1 = jsonChildNode2.optString("login");
                surname1 = jsonChildNode2.optString("message");
                surname2 = jsonChildNode2.optString("data");
                mProductList_ls_chat.add(new Product(name1, surname1, surname2, name1));
            }
            adapter24 = new ProductListAdapter(getApplicationContext(),
                    mProductList_ls_chat, userLogin);
            ls_chj.setAdapter(adapter24);
            ls_chj.setOverScrollMode(View.OVER_SCROLL_NEVER);
            ls_chj.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    String s = " " + view.getTag();
                }
            });
        }

    }

    /**
     * Starts a request with the typed text, the user's login and the target wall login. Its
     * answer, an "employee" array, replaces the message list, and rows get the same reply dialog
     * WallTask sets up.
     */
    private void on_chat2(String ids, String op){
        Zapros_ls_chat_radius_red = new zapros_ls_chat_radius_red();
        Zapros_ls_chat_radius_red.start(ids, userLogin, op);
        new Thread() { public void run() { // the answer is awaited off the main thread, then shown on it
        try{
            Zapros_ls_chat_radius_red.join();
        }
        catch (InterruptedException e) {
            Log.e("pass 0 ",e.getMessage());
        }
        runOnUiThread(new Runnable() { public void run() {
        // A null answer skips rendering, so the list stays as it was until the next WallTask
        // refresh.
        surnames_ls_chat_radius = Zapros_ls_chat_radius_red.answer();
        if (surnames_ls_chat_radius != null) {
            String  name1, surname1, surname2;
            JSONArray jsonMainNode2 = surnames_ls_chat_radius.optJSONArray("employee");
            mProductList_ls_chat = new ArrayList<Product>();
            for (int i = 0; i < jsonMainNode2.length(); i++) {
                JSONObject jsonChildNode2 = null;
                try {
                    jsonChildNode2 = jsonMainNode2.getJSONObject(i);
                } catch (JSONException e) {
                }
                name1 = jsonChildNode2.optString("login");
                surname1 = jsonChildNode2.optString("message");
                surname2 = jsonChildNode2.optString("data");
                mProductList_ls_chat.add(new Product(name1, surname1, surname2, name1));
            }
            adapter24 = new ProductListAdapter(getApplicationContext(),
                    mProductList_ls_chat, userLogin);
            ls_chj.setAdapter(adapter24);
            ls_chj.setOverScrollMode(View.OVER_SCROLL_NEVER);
            ls_chj.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // loc_tip is a field because the dialog callbacks read it after this method
                    // returns; the user's own rows get a toast instead of a dialog.
                    loc_tip = "" + view.getTag();
                    if (loc_tip.equals(userLogin)) {
                        Toast toast = Toast.makeText(RadiusActivity.this, "Вы пытаетесь отправить сообщение самому себе ", Toast.LENGTH_LONG);
                        toast.show();
                    } else {
                        AlertDialog.Builder builder = new AlertDialog.Builder(RadiusActivity.this);
                        builder.setTitle("Ответить пользователю")
                                .setCancelable(false)
                                .setPositiveButton("На стене",
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int idd) {
                                                // Prefills the input with a reply header naming
                                                // loc_tip; the text is only sent when the send
                                                // button is pressed.
                                                editTextID2.setText("Ответ " + loc_tip+ ":\n\n");

                                            }
                                        })
                                .setNegativeButton("Личным сообщением",
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int idd) {
                                                Intent intent = new Intent(RadiusActivity.this, Main2Activity.class);
                                                intent.putExtra("tipo", "a");
                                                // Opens a private conversation with loc_tip and
                                                // closes this screen, setting radstop to 0 first.
                                                intent.putExtra("loc_tip", loc_tip);
                                                startActivity(intent);
                                                radstop = 0;
                                                RadiusActivity.this.finish();
                                            }
                                        });
                        AlertDialog alert = builder.create();
                        alert.show();
                    }
                }
            });
        }
        }}); }}.start();
    }

    /**
     * One presence report per tick: sends the login, coordinates, stop "1" and radius, waits for
     * the answer and, on the main thread, refreshes the count button and the allowed-login list.
     */
    class RadiusTask extends AsyncTask<Void, Void, Void>
    {
       @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            stop = "1";
            // Coordinates become decimal strings by concatenation, latitude first, e.g. latitude
            // 55.75 is sent as "55.75".
            String  sx = "" + latitude,  sy = "" + longitude;
            radiusRequest = new zapros_radius();
            radiusRequest.start(userLogin, sx, sy, stop, radius);
            try{
                radiusRequest.join();
            }
            catch (InterruptedException e) {
                Toast toast = Toast.makeText(RadiusActivity.this, "Нет локаций1", Toast.LENGTH_LONG);
                toast.show();
            }
            // Stored in a field so onPostExecute can read it on the main thread; a null answer
            // means no data this tick.
            surnames_chluz = radiusRequest.answer();
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Example: a chluz array of 3 entries sets the button to "3" and the name list to
            // their 3 log_name values. A null answer sets "0" and leaves only the user's own login
            // in the list.
            if (surnames_chluz != null) {
                jsonMainNode = surnames_chluz.optJSONArray("chluz");
                button_user_radius.setText(jsonMainNode.length() + "");
                mProductList_ls_chat_name = new ArrayList<String>();
                for (int i = 0; i < jsonMainNode.length(); i++) {
                    JSONObject jsonChildNode = null;
                    try {
                        jsonChildNode = jsonMainNode.getJSONObject(i);
                    } catch (JSONException e) {
                    }
                    mProductList_ls_chat_name.add(jsonChildNode.optString("log_name"));
                }
            }else {
                mProductList_ls_chat_name = new ArrayList<String>();
                mProductList_ls_chat_name.clear();
                button_user_radius.setText("0");
                mProductList_ls_chat_name.add(userLogin);
            }
        }
    }

    /**
     * Fetches the wall of the login given as its parameter, then shows the messages with the input
     * enabled if that login is in the latest radius list or is the user's own; otherwise it shows
     * a single placeholder row with the input hidden.
     */
    class WallTask extends AsyncTask<String, Void, Void>
    {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(String... params) {
            Zapros_o_ls_radius2 = new zapros_o_ls_radius();
            // gfg keeps the queried login for onPostExecute, which compares it with the name list.
            gfg = params[0];
            Zapros_o_ls_radius2.start(gfg);
            try{
                Zapros_o_ls_radius2.join();
            }
            catch (InterruptedException e) {
                Log.e("pass 0 ",e.getMessage());
            }
            surnames_ls_chat_radius2 = Zapros_o_ls_radius2.answer();
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            if (surnames_ls_chat_radius2 != null) {
                String  name1, surname1, surname2;
                int jom = 0;
                // Example: names ["anna", "boris"] with gfg "boris" gives jom 1; gfg "ivan" gives
                // 0 unless it equals userLogin. The userLogin test sits inside the loop, so with
                // an empty name list even the own wall gets the placeholder.
                for(int ii = 0; ii<mProductList_ls_chat_name.size(); ii++){
                    if(mProductList_ls_chat_name.get(ii).equals(gfg) || userLogin.equals(gfg)){
                        jom = 1;
                    }
                }
                if(jom == 1) {
                    ls_button.setVisibility(View.VISIBLE);
                    editTextID2.setVisibility(View.VISIBLE);
                    JSONArray jsonMainNode2 = surnames_ls_chat_radius2.optJSONArray("employee");
                    mProductList_ls_chat = new ArrayList<Product>();
                    for (int i = 0; i < jsonMainNode2.length(); i++) {
                        JSONObject jsonChildNode2 = null;
                        try {
                            jsonChildNode2 = jsonMainNode2.getJSONObject(i);
                        } catch (JSONException e) {
                        }
                        name1 = jsonChildNode2.optString("login");
                        surname1 = jsonChildNode2.optString("message");
                        surname2 = jsonChildNode2.optString("data");
                        mProductList_ls_chat.add(new Product(name1, surname1, surname2, name1));
                    }
                        adapter24 = new ProductListAdapter(getApplicationContext(),
                                mProductList_ls_chat, userLogin);
                        // Saving and restoring the list state around setAdapter keeps the scroll
                        // position across the 5-second refreshes.
                        Parcelable state = ls_chj.onSaveInstanceState();
                        ls_chj.setAdapter(adapter24);
                        ls_chj.onRestoreInstanceState(state);
                        ls_chj.setOverScrollMode(View.OVER_SCROLL_NEVER);
                        ls_chj.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                loc_tip = "" + view.getTag();
                                if (loc_tip.equals(userLogin)) {
                                     Toast toast = Toast.makeText(RadiusActivity.this, "Вы пытаетесь отправить сообщение самому себе ", Toast.LENGTH_LONG);
                                    toast.show();
                                } else {
                                    AlertDialog.Builder builder = new AlertDialog.Builder(RadiusActivity.this);
                                    builder.setTitle("Ответить пользователю")
                                            .setCancelable(false)
                                            .setPositiveButton("На стене",
                                                    new DialogInterface.OnClickListener() {
                                                        public void onClick(DialogInterface dialog, int idd) {
                                                            editTextID2.setText("Ответ " + loc_tip+ ":\n\n");

                                                        }
                                                    })
                                            .setNegativeButton("Личным сообщением",
                                                    new DialogInterface.OnClickListener() {
                                                        public void onClick(DialogInterface dialog, int idd) {
                                                            Intent intent = new Intent(RadiusActivity.this, Main2Activity.class);
                                                            intent.putExtra("tipo", "a");
                                                            intent.putExtra("loc_tip", loc_tip);
                                                            startActivity(intent);
                                                            radstop = 0;
                                                            RadiusActivity.this.finish();
                                                        }
                                                    });
                                    AlertDialog alert = builder.create();
                                    alert.show();
                                }
                            }
                        });
                }else{
                    // The input is hidden and one placeholder row replaces the messages; tapping
                    // it does nothing.
                    ls_button.setVisibility(View.INVISIBLE);
                    editTextID2.setVisibility(View.INVISIBLE);
                    mProductList_ls_chat = new ArrayList<Product>();
                    mProductList_ls_chat.add(new Product("MyPlace", "Пользователь вышел из радиуса", "", ""));
                    adapter24 = new ProductListAdapter(getApplicationContext(),
                            mProductList_ls_chat, userLogin);
                    ls_chj.setAdapter(adapter24);
                    ls_chj.setOverScrollMode(View.OVER_SCROLL_NEVER);
                    ls_chj.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            String s = " " + view.getTag();
                        }
                    });
                }
            }
        }
    }

    /**
     * Sends the same request as RadiusTask but with stop "0", and ignores the answer.
     */
    class LeaveRadiusTask extends AsyncTask<Void, Void, Void>
    {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // stop is the field RadiusTask sets to "1"; whichever task runs last decides the value
            // it holds.
            stop = "0";
            String  sx = "" + latitude,  sy = "" + longitude;
            radiusRequest = new zapros_radius();
            radiusRequest.start(userLogin, sx, sy, stop, radius);
            try{
                radiusRequest.join();
            }
            catch (InterruptedException e) {
                Toast toast = Toast.makeText(RadiusActivity.this, "Нет локаций1", Toast.LENGTH_LONG);
                toast.show();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
        }
    }
    /**
     * Restarts polling when the screen returns to view: radstop goes back to 1, any pending tick
     * on the old handler is removed before a new handler posts the runnable, so only one chain
     * runs, and GPS updates are registered again.
     */
    @Override
    protected void onStart() {
        super.onStart();
        radstop = 1;
        radiusHandler.removeCallbacks(radiusRunnable);
        radiusHandler = new Handler();
        radiusHandler.post(radiusRunnable);
        showLocation2();
    }

    /**
     * Pauses everything while hidden: radstop 0 ends both chains, pending ticks are removed and
     * GPS updates stop; onStart resumes only the radius poll.
     */
    @Override
    protected void onStop() {
        super.onStop();
        radstop = 0;
        radiusHandler.removeCallbacks(radiusRunnable);
        locationManager.removeUpdates(locationListener);
        if (wallHandler != null){
            wallHandler.removeCallbacks(wallRunnable);
        }
    }

    /**
     * Leaving for good sends stop "0" through LeaveRadiusTask and cancels both polls; radstop 0
     * ends any tick that still runs.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        radstop = 0;
        leaveTask = new LeaveRadiusTask();
        leaveTask.execute();
        if (wallHandler != null){
            wallHandler.removeCallbacks(wallRunnable);
        }
        radiusHandler.removeCallbacks(radiusRunnable);
    }

}

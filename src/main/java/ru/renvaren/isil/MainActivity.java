/*
 * Shows a chat tied to the geographic area the device is standing in. A GPS listener keeps
 * latitude and longitude current. A 20-second loop runs RadiusTask, which asks the server through
 * zapros_chluz for locations within the saved radius. A 5-second loop runs LocationTask, which
 * re-reads that answer, tests the position against each location's polygon and, on the first hit,
 * opens that chat through On and starts ChatRefreshTask every 5 seconds. Every loop keeps
 * reposting itself only while stape is 1, and lastText carries the open chat's id between the
 * tasks and the send, rename, clear and delete actions.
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
 * Every server call goes through a helper object that is started with its arguments, joined off
 * the main thread, and then read with answer(). UI changes happen afterwards, either in
 * runOnUiThread or in an AsyncTask's onPostExecute.
 */
public class MainActivity extends ActionBarActivity {


    private ProductListAdapter_img adapter;
    private ProductListAdapter2 adapter2;
    private ProductListAdapter22 adapter22;
    /**
     * Login of the chat message author last tapped. The dialog buttons read it after the tap,
     * which is why it lives in a field.
     */
    String loc_tip;
    /**
     * Message input box. It is looked up only when LocationTask enters a chat, so OnClick and the
     * reply button depend on a chat having been entered first.
     */
    private EditText id;
    private String ids;
    /**
     * The "chluz" array from the latest locations answer. lisst2 and lisst3 use its length to walk
     * the parallel arrays myArray, myArrayname, urlr and vid.
     */
    JSONArray jsonMainNode;
    /**
     * Last chat answer from zapros_o. On and ChatRefreshTask both write it, and read its
     * "employee" array to build the message list.
     */
    private JSONObject surnames;
    /**
     * These hold the fields of whichever location LocationTask's loop handled most recently. They
     * are overwritten on every iteration.
     */
    String koord;
    String idChat;
    String chatName;
    String locTip;
    private EditText editText_iz_name;
    private EditText name;
    /**
     * Id of the chat currently shown. It is set when LocationTask enters a zone or when a row in
     * lisst's list is tapped, and it is copied into locationType before each chat request.
     */
    String lastText;
    /**
     * Owner login of the location last processed. It is compared with currentUser to decide
     * whether the settings button appears.
     */
    String xozain;
    String chatTitle;
    private LocationManager locationManager;
    /**
     * Current position. It is seeded from the launching intent's X and Y extras and then replaced
     * by each GPS fix, and all polygon tests and requests read it.
     */
    double latitude;
    double longitude;
    /**
     * Two private preference files: "r" stores the search radius under key "r", and "v" stores the
     * current user under key "v".
     */
    SharedPreferences mSV_RL;
    SharedPreferences mSV;
    String currentUser;
    Button button_null;
    /**
     * Number of polygon edges crossed in the current LocationTask test. An odd count means the
     * position lies inside that polygon.
     */
    int insideCount = 0;
    /**
     * Loop switch. The radius, location and chat-refresh runnables repost themselves only while it
     * is 1. It is set to 0 before each finish() here and in onStop and onDestroy.
     */
    int stape = 0;
    private List<Product_img> mProductList;
    private List<Product22> mProductList22;
    private List<Product> mProductList2;
    Handler chatRefreshHandler;
    Handler radiusHandler;
    Handler locationHandler;
    TextView null_text;
    Button nastroiki;
    Button button5;
    Button del_chat;
    RelativeLayout nastroiki_r;
    Button clear_chat;
    public static final String APP_V_RL = "r";
    public static final String APP_V = "v";
    /**
     * Search radius in kilometres as read from preferences, "10" when nothing is stored. It is
     * sent to the server and shown in titles and toasts.
     */
    String searchRadius;
    MenuItem titleItem;
    Button vkl_chat;
    ChatRefreshTask chatRefreshTask;
    RadiusTask radiusTask;
    LocationTask locationTask;
    /**
     * visitCounter counts, within one LocationTask pass, the containing polygons whose id equals
     * lastText. visitCount counts containing polygons and is reset only at the end of a pass whose
     * last polygon is outside. The last iteration of each pass uses both to decide whether the
     * user is still in the current chat.
     */
    int visitCounter;
    int visitCount;
    /**
     * Chat id sent with every chat request. On, renameChat, clearChat and deleteChat copy it from
     * lastText, and it stays null until one of them runs.
     */
    String locationType;
    /**
     * 0 while no chat is open. The first containing polygon in a pass opens its chat and raises
     * this to 1. A pass whose last iteration finds no match for lastText sets it back to 0, so the
     * next pass picks a zone again.
     */
    int inChat = 0;
    private JSONObject surnames_chluz;
    /**
     * urlr and vid are filled in step with myArray and myArrayname, one slot per location, holding
     * chat id and location type. Slots after the index where LocationTask returned early stay
     * null.
     */
    String[] urlr;
    String[] vid;
    /**
     * Vertex string of the location row last tapped. The map button in the dialog reads it later.
     */
    String locationsString;
    Runnable chatRefreshRunnable;
    Runnable radiusRunnable;
    Runnable locationRunnable;
    ListView lvMain_null;
    /**
     * Chat id and name of the tapped open location, passed to Open_loc when the user chooses to
     * enter.
     */
    String uurr;
    String uurr_name;
    Button iz_nazad;
    Button izmen_name;
    Button button_kolLok;
    Button izmenit_name2;
    ListView lvMain;
    ListView lvMain2;
    ListView lvMain22;
    Button spisok_chat;
    RelativeLayout chat_l;
    RelativeLayout list_l;
    RelativeLayout map2;
    RelativeLayout zamok;
    RelativeLayout izz;
    RelativeLayout udd;
    /**
     * Message count at the last list rebuild. ChatRefreshTask rebuilds only when a new answer's
     * count differs from it.
     */
    int lastMessageCount = 0;
    String previousLogin = "";
    /**
     * Rebuilt on each LocationTask pass from the polygons that contain the position. catNames and
     * catKoord get the chat id, catId gets the chat name and login gets the owner.
     */
    ArrayList<String> catNames = new ArrayList<>(1);
    ArrayList<String> catId = new ArrayList<>(1);
    ArrayList<String> login = new ArrayList<>(1);
    ArrayList<String> catKoord = new ArrayList<>(1);
    ArrayList<String> catNames_pr = new ArrayList<>(1);
    ArrayList<String> catId_pr = new ArrayList<>(1);
    final String LOG_TAG = "myLogs";
    private View mProgressBar;

    /**
     * Vertex strings of the polygon of the chat being shown. init() hands them to the map screen,
     * and they stay null until a zone has been matched.
     */
    String[] polyud3;

    String[] myArray;
    String[] myArrayname;
    /**
     * Stored by onCreateOptionsMenu. Button handlers and ChatRefreshTask look up the title item
     * through it, so they assume the menu already exists.
     */
    Menu menu;
    /**
     * Last GPS dialog shown. checkGps consults it so repeated checks do not stack a second dialog
     * over an open one.
     */
    AlertDialog alertGps;
    /**
     * Request helpers, one field per kind of call. They are kept as fields so the waiting thread
     * or the task's later step can read answer() from the same object.
     */
    zapros messageRequest;
    zapros_o chatRequest;
    zapros_chluz locationsRequest;
    clear_chat Clear_chat;
    del_chat Del_chat;
    iz_name_chat Iz_name_chat;

    /**
     * Builds the screen, reads the saved radius and user, and checks GPS. With a network
     * connection it starts location updates and both polling loops and wires the buttons; without
     * one it shows a dialog that only closes the activity.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        getSupportActionBar().setElevation(0f);
        // The runnables created below keep running only while this is 1.
        stape = 1;
        button5 = (Button) findViewById(R.id.button5);
        nastroiki = (Button) findViewById(R.id.nastroiki);
        button_null = (Button) findViewById(R.id.button_null);
        spisok_chat = (Button) findViewById(R.id.spisok_chat);
        clear_chat = (Button) findViewById(R.id.clear_chat);
        null_text = (TextView) findViewById(R.id.null_text);
        vkl_chat = (Button) findViewById(R.id.vkl_chat);
        button_kolLok = (Button) findViewById(R.id.button_kolLok);
        mSV_RL = getSharedPreferences(APP_V_RL, MODE_PRIVATE);
        // The stored radius falls back to "10" and the user to "" when the files are empty.
        searchRadius = mSV_RL.getString(APP_V_RL, "10");
        mSV = getSharedPreferences(APP_V, MODE_PRIVATE);
        currentUser = mSV.getString(APP_V, "");
        chat_l = (RelativeLayout) findViewById(R.id.chat_l);
        map2 = (RelativeLayout) findViewById(R.id.map2);
        list_l = (RelativeLayout) findViewById(R.id.list_l);
        lvMain_null = (ListView) findViewById(R.id.lvMain_null);
        zamok = (RelativeLayout) findViewById(R.id.zamok);
        izz = (RelativeLayout) findViewById(R.id.izz);
        udd = (RelativeLayout) findViewById(R.id.udd);
        nastroiki_r = (RelativeLayout) findViewById(R.id.nastroiki_r);
        // Every content panel starts hidden, and the progress bar shows until LocationTask finds a
        // zone or reports that none is near.
        chat_l.setVisibility(View.GONE);
        list_l.setVisibility(View.GONE);
        map2.setVisibility(View.GONE);
        zamok.setVisibility(View.GONE);
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        mProgressBar = findViewById(R.id.progressBar3);
        mProgressBar.setVisibility(View.VISIBLE);
        button_null.setVisibility(View.VISIBLE);
        spisok_chat.setVisibility(View.INVISIBLE);
        checkGps();




        if (isConnected()) {
            Intent intent = getIntent();
            // If the intent lacks an extra, the current field value is kept, which is still 0.0
            // here.
            longitude = intent.getDoubleExtra("Y", longitude);
            latitude = intent.getDoubleExtra("X", latitude);
            showLocation2();
            radiusHandler = new Handler();
            // Runs every 20 seconds. Each run re-checks GPS and, while connected, starts a
            // RadiusTask to refresh the location list. Losing the connection stops the loop and
            // closes the activity.
            radiusRunnable = new Runnable() {
                public void run() {
                    checkGps();
                    if (stape == 1) {
                        if (isConnected()) {
                            radiusTask = new RadiusTask();
                            radiusTask.execute();
                            radiusHandler.postDelayed(this, 20000);
                        } else {
                            stape = 0;
                            finish();
                        }
                    } else radiusHandler.removeCallbacks(radiusRunnable);
                }
            };
            // Zero delay, so the first location fetch starts as soon as the message queue runs.
            radiusHandler.postDelayed(radiusRunnable, 0);

            locationHandler = new Handler();
            // Runs LocationTask every 5 seconds, reprocessing the newest list against the newest
            // position. Fetching happens only every 20 seconds in the radius loop.
            locationRunnable = new Runnable() {
                public void run() {
                    if (stape == 1) {
                        locationTask = new LocationTask();
                        locationTask.execute();
                        locationHandler.postDelayed(this, 5000);

                    } else locationHandler.removeCallbacks(locationRunnable);
                }
            };
            // Starts 1090 ms after the radius loop, which gives RadiusTask's background step time
            // to create locationsRequest, the object LocationTask reads.
            locationHandler.postDelayed(locationRunnable, 1090);

            spisok_chat.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Shows the list of zones the user is currently inside, then retitles the
                    // action bar through menu.
                    lisst();
                    Toast toast = Toast.makeText(MainActivity.this,
                            "Количество локаций в которых вы находитесь", Toast.LENGTH_LONG);
                    toast.show();
                    titleItem = menu.findItem(R.id.action_example);
                    titleItem.setTitle("Локаций в которых вы находитесь");

                }
            });
            button_kolLok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Shows the map2 panel listing every location returned for the radius.
                    lisst2();
                    Toast toast = Toast.makeText(MainActivity.this,
                            "Количество локаций в радиусе " + searchRadius + "км.", Toast.LENGTH_LONG);
                    toast.show();

                    titleItem = menu.findItem(R.id.action_example);
                    titleItem.setTitle("Локаций в радиусе " + searchRadius + " км.");
                }
            });
            button_null.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Lists the nearby locations inside the empty-state panel, which is shown when
                    // the user stands in no zone.
                    lisst3();
                    Toast toast = Toast.makeText(MainActivity.this,
                            "Количество локаций в радиусе " + searchRadius + " км.", Toast.LENGTH_LONG);
                    toast.show();
                }
            });
            button5.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the map with the current chat's polygon.
                    init();
                }
            });

            nastroiki.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Switches to the settings panel. Its inner listeners are set again on every
                    // opening, each replacing the one set before.
                    chat_l.setVisibility(View.GONE);
                    list_l.setVisibility(View.GONE);
                    map2.setVisibility(View.GONE);
                    nastroiki_r.setVisibility(View.VISIBLE);
                    mProgressBar.setVisibility(View.GONE);
                    null_text.setVisibility(View.GONE);
                    izmen_name = (Button) findViewById(R.id.izmen_name);

                    del_chat = (Button) findViewById(R.id.del_chat);
                    iz_nazad = (Button) findViewById(R.id.iz_nazad);
                    izmenit_name2 = (Button) findViewById(R.id.izmenit_name2);
                    izz.setVisibility(View.GONE);
                    udd.setVisibility(View.VISIBLE);
                    izmen_name.setVisibility(View.VISIBLE);
                    izmen_name.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Swaps the buttons row (udd) for the rename form (izz). The back
                            // button restores the buttons row.
                            izmen_name.setVisibility(View.GONE);
                            izz.setVisibility(View.VISIBLE);
                            udd.setVisibility(View.GONE);
                            izmenit_name2.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    renameChat();
                                }
                            });

                            iz_nazad.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    izmen_name.setVisibility(View.VISIBLE);
                                    izz.setVisibility(View.GONE);
                                    udd.setVisibility(View.VISIBLE);
                                }
                            });


                        }
                    });

                    clear_chat.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Asks for confirmation before clearChat, which also closes the
                            // activity once the server call returns.
                            AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                            builder.setTitle("Очистить чат?")
                                    .setCancelable(true)
                                    .setPositiveButton("Да", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            clearChat();
                                        }
                                    })
                                    .setNegativeButton("Нет", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            dialog.cancel();
                                        }
                                    });
                            AlertDialog alert = builder.create();
                            alert.show();
                        }
                    });

                    del_chat.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Asks for confirmation before deleteChat, which sends the current
                            // position with the chat id and then closes the activity.
                            AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                            builder.setTitle("Удалить чат?")
                                    .setCancelable(true)
                                    .setPositiveButton("Да", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            deleteChat();

                                        }
                                    })
                                    .setNegativeButton("Нет", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            dialog.cancel();
                                        }
                                    });
                            AlertDialog alert = builder.create();
                            alert.show();
                        }
                    });


                }
            });

            vkl_chat.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Returns from the settings panel to the chat panel.
                    nastroiki_r.setVisibility(View.GONE);
                    chat_l.setVisibility(View.VISIBLE);
                    list_l.setVisibility(View.GONE);
                    map2.setVisibility(View.GONE);
                    mProgressBar.setVisibility(View.GONE);
                    Toast toast = Toast.makeText(MainActivity.this,
                            "Количество записей в чате", Toast.LENGTH_LONG);
                    toast.show();
                    titleItem = menu.findItem(R.id.action_example);
                    titleItem.setTitle("Вы в чате");
                }
            });


        } else {
            // Without a network the dialog cannot be dismissed by tapping outside it, and its only
            // button stops the loops flag and closes the activity.
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Нет интернет соединения")
                    .setCancelable(false)
                    .setNegativeButton("Закрыть",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    stape = 0;
                                    finish();
                                    dialog.cancel();
                                }
                            });
            AlertDialog alert = builder.create();
            alert.show();


        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        this.menu = menu;
        getMenuInflater().inflate(R.menu.main_activity_dub, menu);
        // The title item doubles as a status line that other handlers retitle later.
        titleItem = menu.findItem(R.id.action_example);
        titleItem.setTitle("My Place приветсвует вас");
        // Items are hidden by position, so this depends on the order of items in the
        // main_activity_dub menu resource.
        menu.getItem(2).setVisible(false);
        menu.getItem(4).setVisible(false);
        menu.getItem(5).setVisible(false);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only one branch can match, because each compares a different menu id.
        int id = item.getItemId();
        if (id == R.id.action_settings) {
            stape = 0;
            finish();
        }
        if (id == R.id.action_example2) {
            // After confirmation, opens MapsActivity with the current position so a new chat area
            // can be drawn there, and closes this screen.
            AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
            builder.setTitle("Создать чат?")
                    .setCancelable(true)
                    .setPositiveButton("Да", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {

                            Intent intent2 = new Intent(MainActivity.this, MapsActivity.class);
                            intent2.putExtra("X", latitude);
                            intent2.putExtra("Y", longitude);
                            startActivity(intent2);
                            stape = 0;
                            finish();

                        }
                    })
                    .setNegativeButton("Нет", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });
            AlertDialog alert = builder.create();
            alert.show();
        }
        if (id == R.id.lss) {//       ваши локации
            // Opens Main2Activity in mode "b" for the current user's own locations, then closes
            // this screen.
            Intent intent2 = new Intent(this, Main2Activity.class);
            intent2.putExtra("tipo", "b");
            intent2.putExtra("loc_tip", currentUser);
            startActivity(intent2);
            stape = 0;
            finish();


        }

        if (id == R.id.radiusi) {//radii
            Intent intent2 = new Intent(this, Kabinet.class);
            startActivity(intent2);
        }
        if (id == R.id.info) {//info
            Intent intent2i = new Intent(this, InfoActivity.class);
            intent2i.putExtra("tipo", "a");

            startActivity(intent2i);
        }
        if (id == R.id.Aut) {

            // Stops the loops, finishes, then ends the whole process with System.exit(0).
            stape = 0;
            finish();
            System.runFinalizersOnExit(true);
            System.exit(0);
        }
        if (id == R.id.nast) {

            // Opens Nastroiki and finishes without touching stape. onStop and onDestroy clear it
            // anyway.
            Intent intent2v = new Intent(this, Nastroiki.class);
            intent2v.putExtra("tipo", "a");
            startActivity(intent2v);
            finish();


        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Shows list_l with one row per zone that contained the position on the last full LocationTask
     * pass. Tapping a row opens that chat directly.
     */
    private void lisst() {
        mProgressBar.setVisibility(View.GONE);
        null_text.setVisibility(View.GONE);
        chat_l.setVisibility(View.GONE);
        list_l.setVisibility(View.VISIBLE);
        map2.setVisibility(View.GONE);
        nastroiki_r.setVisibility(View.GONE);

        mProductList2 = new ArrayList<Product>();
        for (int ij = 0; ij < catId_pr.size(); ij++) {
            // Name comes from catId_pr, owner from login and chat id from catKoord. All three
            // lists are filled together in LocationTask, so the same index refers to one zone.
            mProductList2.add(new Product("Чат ", catId_pr.get(ij), "Чат создал - " + login.get(ij), catKoord.get(ij)));
        }
        lvMain2 = (ListView) findViewById(R.id.lvMain2);
        adapter2 = new ProductListAdapter2(getApplicationContext(), mProductList2, currentUser);
        lvMain2.setOverScrollMode(View.OVER_SCROLL_NEVER);
        lvMain2.setAdapter(adapter2);
        lvMain2.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView<?> adapterView, final View view, int i, long l) {
                // The row view's tag is used as the chat id to open.
                final String as = view.getTag() + "";
                titleItem = menu.findItem(R.id.action_example);
                titleItem.setTitle("Входим в чат");
                lastText = as;
                // Resetting visitCounter keeps LocationTask from reusing a match counted for the
                // previously open chat.
                visitCounter = 0;

                mProgressBar.setVisibility(View.GONE);
                null_text.setVisibility(View.GONE);
                chat_l.setVisibility(View.VISIBLE);
                list_l.setVisibility(View.GONE);
                map2.setVisibility(View.GONE);
                // On loads the chosen chat's messages. The map and settings buttons are hidden
                // until LocationTask's match branch shows them again.
                On();
                button5.setVisibility(View.GONE);
                nastroiki.setVisibility(View.GONE);

            }

        });
    }

    /**
     * Lists every location from the last answer in map2. Tapping a row either opens its polygon on
     * a map or, for open locations, offers a choice between map and entering.
     */
    private void lisst2() {
        mProgressBar.setVisibility(View.GONE);
        null_text.setVisibility(View.GONE);
        chat_l.setVisibility(View.GONE);
        list_l.setVisibility(View.GONE);
        map2.setVisibility(View.VISIBLE);
        nastroiki_r.setVisibility(View.GONE);

        mProductList22 = new ArrayList<Product22>();
        // The loop stops at the first null vid slot. A LocationTask pass that opened a chat
        // returned before filling later slots, so the list then ends at that location.
        for (int ij = 0; jsonMainNode != null && ij < jsonMainNode.length() && vid[ij] != null; ij++) {
            // Product22 gets name, chat id, type, a fixed "2 " and the raw vertex string.
            mProductList22.add(new Product22("Чат ", myArrayname[ij], urlr[ij], vid[ij], "2 ", myArray[ij]));
        }
        lvMain22 = (ListView) findViewById(R.id.lvMain22);
        adapter22 = new ProductListAdapter22(getApplicationContext(), mProductList22, currentUser);
        lvMain22.setOverScrollMode(View.OVER_SCROLL_NEVER);
        lvMain22.setAdapter(adapter22);
        lvMain22.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            public void onItemClick(final AdapterView<?> adapterView, final View view, final int i, final long l) {
                // The tags under these ids give the location type, vertex string, chat id and
                // name. The dialog buttons read them later, which is why they are copied into
                // fields.
                String vid_ch = view.getTag(R.id.name22) + "";
                locationsString = view.getTag(R.id.date22) + "";
                uurr = view.getTag(R.id.name2244) + "";
                uurr_name = view.getTag(R.id.name2255) + "";

                // Only the "o_chat" type offers entering. All other types go straight to the map.
                if (vid_ch.equals("o_chat")) {

                    AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                    builder.setTitle("Открытая локация")
                            .setCancelable(true)
                            .setPositiveButton("Посмотреть на карте", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int idd) {
                                    // Vertices are separated by "i", so each array element is one
                                    // "a,b" pair for MapsActivity_loc.
                                    String[] array2 = locationsString.split("i");
                                    Intent intent = new Intent(MainActivity.this, MapsActivity_loc.class);
                                    intent.putExtra("X", latitude);
                                    intent.putExtra("Y", longitude);
                                    Bundle mBundle = new Bundle();
                                    mBundle.putSerializable("list", array2);
                                    intent.putExtras(mBundle);
                                    startActivity(intent);
                                }
                            })
                            .setNegativeButton("Войти", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int idd) {
                                    Intent intent = new Intent(MainActivity.this, Open_loc.class);
                                    intent.putExtra("tipo", uurr);
                                    intent.putExtra("name", uurr_name);
                                    startActivity(intent);

                                }
                            });

                    AlertDialog alert = builder.create();
                    alert.show();


                } else {
                    String[] array2 = locationsString.split("i");
                    Intent intent = new Intent(MainActivity.this, MapsActivity_loc.class);
                    intent.putExtra("X", latitude);
                    intent.putExtra("Y", longitude);
                    Bundle mBundle = new Bundle();
                    mBundle.putSerializable("list", array2);
                    intent.putExtras(mBundle);
                    startActivity(intent);
                }
            }

        });

    }

    /**
     * Fills the empty-state list lvMain_null with the same rows and tap behaviour as lisst2. It
     * does nothing until a locations answer and its array exist.
     */
    private void lisst3() {

        if (surnames_chluz != null && jsonMainNode != null) {
            lvMain_null.setVisibility(View.VISIBLE);
            mProductList22 = new ArrayList<Product22>();
            // This loop has no null check on vid, so it relies on the arrays having been filled
            // for every location.
            for (int ij = 0; ij < jsonMainNode.length(); ij++) {
                mProductList22.add(new Product22("Чат ", myArrayname[ij], urlr[ij], vid[ij], "2 ", myArray[ij]));
            }
            lvMain22 = (ListView) findViewById(R.id.lvMain22);
            adapter22 = new ProductListAdapter22(getApplicationContext(), mProductList22, currentUser);
            lvMain_null.setOverScrollMode(View.OVER_SCROLL_NEVER);
            lvMain_null.setAdapter(adapter22);
            lvMain_null.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                public void onItemClick(final AdapterView<?> adapterView, final View view, final int i, final long l) {


                    String vid_ch = view.getTag(R.id.name22) + "";
                    locationsString = view.getTag(R.id.date22) + "";
                    uurr = view.getTag(R.id.name2244) + "";
                    uurr_name = view.getTag(R.id.name2255) + "";

                    if (vid_ch.equals("o_chat")) {

                        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                        builder.setTitle("Открытая локация")
                                .setCancelable(true)
                                .setPositiveButton("Посмотреть на карте", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int idd) {
                                        String[] array2 = locationsString.split("i");
                                        Intent intent = new Intent(MainActivity.this, MapsActivity_loc.class);
                                        intent.putExtra("X", latitude);
                                        intent.putExtra("Y", longitude);
                                        Bundle mBundle = new Bundle();
                                        mBundle.putSerializable("list", array2);
                                        intent.putExtras(mBundle);
                                        startActivity(intent);
                                    }
                                })
                                .setNegativeButton("Войти", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int idd) {
                                        Intent intent = new Intent(MainActivity.this, Open_loc.class);
                                        intent.putExtra("tipo", uurr);
                                        intent.putExtra("name", uurr_name);
                                        startActivity(intent);

                                    }
                                });

                        AlertDialog alert = builder.create();
                        alert.show();


                    } else {
                        String[] array2 = locationsString.split("i");
                        Intent intent = new Intent(MainActivity.this, MapsActivity_loc.class);
                        intent.putExtra("X", latitude);
                        intent.putExtra("Y", longitude);
                        Bundle mBundle = new Bundle();
                        mBundle.putSerializable("list", array2);
                        intent.putExtras(mBundle);
                        startActivity(intent);
                    }
                }

            });
        }

    }


    /**
     * Requests GPS fixes with no minimum time and a minimum distance of 5 metres. onPause removes
     * the listener, and onResume calls this again.
     */
    private void showLocation2() {
        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 5, locationListener);
    }

    /**
     * Receives GPS fixes and copies their coordinates into latitude and longitude. The polygon
     * tests and requests then read those fields.
     */
    private LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            showLocation(location);
            // A null location leaves the stored coordinates unchanged.
            if (location == null) {
            } else if (location.getProvider().equals(LocationManager.GPS_PROVIDER)) {
                longitude = location.getLongitude();
                latitude = location.getLatitude();
            }
        }

        @Override
        public void onProviderDisabled(String provider) {
        }

        @Override
        public void onProviderEnabled(String provider) {
            // When a provider is switched on, its last known fix is passed to showLocation.
            showLocation(locationManager.getLastKnownLocation(provider));
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }
    };

    /**
     * Stops GPS updates and all three loops while the screen is not in front. onResume restarts
     * them.
     */
    @Override
    protected void onPause() {
        super.onPause();
        locationManager.removeUpdates(locationListener);
        radiusHandler.removeCallbacks(radiusRunnable);
        locationHandler.removeCallbacks(locationRunnable);
        chatRefreshHandler.removeCallbacks(chatRefreshRunnable);
    }

    private void showLocation(Location location) {
        if (location == null) {
        } else if (location.getProvider().equals(LocationManager.GPS_PROVIDER)) {
            ;
        }
    }

    /**
     * Sends the typed text to the open chat as the current user through zapros, with locationType
     * as the chat id. An empty field shows a toast and sends nothing.
     */
    public void OnClick(View view) throws JSONException {
        ids = id.getText().toString();
        if (ids.equals("")) {


            Toast toast = Toast.makeText(this,
                    "Вы пытаетесь отправить пустое сообщение", Toast.LENGTH_LONG);
            toast.show();

        } else {
            messageRequest = new zapros();
            messageRequest.start(ids, locationType, currentUser);
            // join() blocks, so it runs on a separate thread. The reload via On and the input
            // reset happen back on the UI thread.
            new Thread() { public void run() { // the answer is awaited off the main thread, then shown on it
            try {
                messageRequest.join();
            } catch (InterruptedException e) {
                Log.e("pass 0 ", e.getMessage());
            }
            runOnUiThread(new Runnable() { public void run() {

            On();
            id.setText("");
            // Turning focus off and back on for touch drops focus from the box while still letting
            // a tap focus it again.
            id.setFocusable(false);
            id.setFocusableInTouchMode(true);
            }}); }}.start();
        }
    }

    /**
     * Loads the messages of the chat in lastText and rebuilds the message list. Tapping another
     * author's message offers a reply, a private message or their account.
     */
    public void On() {

        // locationType is what the chat requests send, so it must follow lastText before each
        // load.
        locationType = lastText;
        chatRequest = new zapros_o();
        chatRequest.start(locationType);
        new Thread() { public void run() { // the answer is awaited off the main thread, then shown on it
        try {
            chatRequest.join();
        } catch (InterruptedException e) {
            Log.e("pass 0 ", e.getMessage());
        }
        runOnUiThread(new Runnable() { public void run() {

        surnames = chatRequest.answer();

        // A null answer leaves the current list and adapter untouched.
        if (surnames != null) {
            JSONArray jsonMainNode = surnames.optJSONArray("employee");
            mProductList = new ArrayList<Product_img>();
            for (int i = 0; i < jsonMainNode.length(); i++) {
                JSONObject jsonChildNode = null;
                try {
                    jsonChildNode = jsonMainNode.getJSONObject(i);
                } catch (JSONException e) {
                }


                String name1 = jsonChildNode.optString("login");
                String surname1 = jsonChildNode.optString("message");
                String surname2 = jsonChildNode.optString("data");
                String surname2q = jsonChildNode.optString("imgurl");
                // The login is passed twice, in the first and last argument.
                mProductList.add(new Product_img(name1, surname1, surname2, surname2q, name1));
            }


            // This local shadows the lvMain field, which LocationTask sets and ChatRefreshTask
            // uses.
            ListView lvMain = (ListView) findViewById(R.id.lvMain);
            adapter = new ProductListAdapter_img(getApplicationContext(), mProductList, currentUser);
            lvMain.setAdapter(adapter);
            lvMain.setOverScrollMode(View.OVER_SCROLL_NEVER);
            lvMain.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                public void onItemClick(final AdapterView<?> adapterView, final View view, int i, long l) {


                    loc_tip = view.getTag() + "";
                    // Row tags hold the author's login. Tapping one's own message only shows a
                    // toast.
                    if (loc_tip.equals(currentUser)) {
                        Toast toast = Toast.makeText(MainActivity.this,
                                "Вы пытаетесь отправить сообщение самому себе ", Toast.LENGTH_LONG);
                        toast.show();
                    } else {


                        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                        builder.setTitle("Выберите действие")
                                .setMessage("ответить пользователю в чате, написать личное сообщение, посмотреть аккаунт пользователя")
                                .setCancelable(true)
                                .setNeutralButton("Ответить", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int idd) {
                                        // Replying only prefills the input with the author's login
                                        // and two line breaks. Sending still goes through OnClick.
                                        id.setText("Ответ " + loc_tip + ":\n\n");
                                    }
                                })
                                .setNegativeButton("Сообщение", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int idd) {
                                        // Opens Main2Activity in mode "a" addressed to the tapped
                                        // author and closes this screen, which stops the loops.
                                        Intent intent = new Intent(MainActivity.this, Main2Activity.class);
                                        intent.putExtra("tipo", "a");
                                        intent.putExtra("loc_tip", loc_tip);
                                        startActivity(intent);
                                        stape = 0;
                                        finish();

                                    }
                                })
                                .setPositiveButton("Аккаунт", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int idd) {
                                        Intent intent32 = new Intent(MainActivity.this, Vizitka.class);
                                        intent32.putExtra("userr", loc_tip);
                                        startActivity(intent32);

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
     * Re-enables the loops and restarts them immediately on fresh handlers. Pending posts on the
     * old handlers are removed first so each loop keeps a single chain.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Set before posting, because each runnable checks stape and stops itself when it is 0.
        stape = 1;
        if (radiusHandler != null) radiusHandler.removeCallbacks(radiusRunnable);
        if (locationHandler != null) locationHandler.removeCallbacks(locationRunnable);
        if (chatRefreshHandler != null) chatRefreshHandler.removeCallbacks(chatRefreshRunnable);
        radiusHandler = new Handler();
        radiusHandler.post(radiusRunnable);
        chatRefreshHandler = new Handler();
        chatRefreshHandler.post(chatRefreshRunnable);
        locationHandler = new Handler();
        locationHandler.post(locationRunnable);
        // Re-registers the GPS listener removed in onPause.
        showLocation2();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Clearing stape also stops any runnable already executing from reposting itself.
        stape = 0;
        radiusHandler.removeCallbacks(radiusRunnable);
        locationHandler.removeCallbacks(locationRunnable);
        chatRefreshHandler.removeCallbacks(chatRefreshRunnable);
    }

    /**
     * Android calls onStart and onResume right after this. onResume removes the posts made here
     * from these same handlers before posting again, leaving one pending run of each loop.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        stape = 1;
        radiusHandler = new Handler();
        radiusHandler.post(radiusRunnable);
        chatRefreshHandler = new Handler();
        chatRefreshHandler.post(chatRefreshRunnable);
        locationHandler = new Handler();
        locationHandler.post(locationRunnable);
        showLocation2();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        stape = 0;
        radiusHandler.removeCallbacks(radiusRunnable);
        locationHandler.removeCallbacks(locationRunnable);
        chatRefreshHandler.removeCallbacks(chatRefreshRunnable);
    }

    /**
     * Opens MapsActivity_loc centred on the current position with the vertex strings of the
     * current polygon.
     */
    private void init() {
        Intent intent = new Intent(this, MapsActivity_loc.class);
        intent.putExtra("X", latitude);
        intent.putExtra("Y", longitude);
        Bundle mBundle = new Bundle();
        mBundle.putSerializable("list", polyud3);
        intent.putExtras(mBundle);

        startActivity(intent);
    }

    /**
     * Sends the new name, the chat id and the current position as strings, then closes the
     * activity once the call returns. An empty name only shows a toast.
     */
    private void renameChat() {
        locationType = lastText;
        editText_iz_name = (EditText) findViewById(R.id.editText_iz_name);
        String namee = editText_iz_name.getText().toString();
        if (namee.equals("")) {
            Toast toast = Toast.makeText(this,
                    "Заполните поле", Toast.LENGTH_LONG);
            toast.show();
        } else {

            Iz_name_chat = new iz_name_chat();
            Iz_name_chat.start(locationType, namee, Double.toString(latitude), Double.toString(longitude));
            new Thread() { public void run() { // the answer is awaited off the main thread, then shown on it

            try {
                Iz_name_chat.join();
            } catch (InterruptedException e) {
                Log.e("pass 0 ", e.getMessage());
            }
            runOnUiThread(new Runnable() { public void run() {
            editText_iz_name.setText("");

            Toast toast = Toast.makeText(MainActivity.this,
                    "Название чата изменено", Toast.LENGTH_LONG);
            toast.show();
            // stape is cleared before finish so the polling runnables do not repost after the
            // screen closes.
            stape = 0;
            finish();
            }}); }}.start();


        }
    }

    /**
     * Empties the open chat on the server through clear_chat, then toasts and closes the activity.
     */
    private void clearChat() {
        locationType = lastText;

        Clear_chat = new clear_chat();
        Clear_chat.start(locationType);
        new Thread() { public void run() { // the answer is awaited off the main thread, then shown on it
        try {
            Clear_chat.join();
        } catch (InterruptedException e) {
            Log.e("pass 0 ", e.getMessage());
        }
        runOnUiThread(new Runnable() { public void run() {

        Toast toast = Toast.makeText(MainActivity.this,
                "Чат очищен", Toast.LENGTH_LONG);
        toast.show();
        stape = 0;
        finish();
        }}); }}.start();


    }

    /**
     * Deletes the open chat through del_chat, sending the chat id with the current position as
     * strings, then closes the activity.
     */
    private void deleteChat() {
        locationType = lastText;

        Del_chat = new del_chat();
        Del_chat.start(locationType, Double.toString(latitude), Double.toString(longitude));
        new Thread() { public void run() { // the answer is awaited off the main thread, then shown on it
        try {
            Del_chat.join();
        } catch (InterruptedException e) {
            Log.e("pass 0 ", e.getMessage());
        }
        runOnUiThread(new Runnable() { public void run() {
        Toast toast = Toast.makeText(MainActivity.this,
                "Чат удалён", Toast.LENGTH_LONG);
        toast.show();
        stape = 0;
        finish();
        }}); }}.start();

    }


    /**
     * Returns true only when an active network exists and reports itself connected. Having no
     * active network also counts as offline.
     */
    public boolean isConnected() {


        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm.getActiveNetworkInfo();
        if (ni != null && ni.isConnected()) {
            return true;
        } else {
            return false;
        }
    }

    // Asks the user to turn GPS on when it is disabled
    public void checkGps() {
        // Shows the dialog only when the GPS provider is off and no earlier GPS dialog is still on
        // screen. Without the second check, each 20-second radius run would add another dialog.
        if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) && (alertGps == null || !alertGps.isShowing())) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("GPS отключен")
                    .setCancelable(false)
                    .setPositiveButton("Назад", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            stape = 0;
                            finish();
                            dialog.cancel();
                        }
                    })
                    .setNegativeButton("Включить GPS", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // This action string opens the system location settings screen, the
                            // same value as Settings.ACTION_LOCATION_SOURCE_SETTINGS.
                            startActivity(new Intent("android.settings.LOCATION_SOURCE_SETTINGS"));
                        }
                    });
            AlertDialog alert = builder.create();
            alert.show();
            // Remembered so the next call can see whether this dialog is still showing.
            alertGps = alert;
        }
    }

    /**
     * Polls the open chat every 5 seconds once LocationTask has entered a zone. It rebuilds the
     * list only when the number of messages has changed.
     */
    class ChatRefreshTask extends AsyncTask<Void, Void, Void> {


        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected Void doInBackground(Void... params) {

            // Joining inside doInBackground blocks only the task's worker thread.
            chatRequest = new zapros_o();
            chatRequest.start(locationType);
            try {
                chatRequest.join();
            } catch (InterruptedException e) {
                Log.e("pass 0 ", e.getMessage());
            }

            // Stored in the shared surnames field, which onPostExecute reads on the UI thread.
            surnames = chatRequest.answer();

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Retitles the action bar with the open chat's name on every poll.
            titleItem = menu.findItem(R.id.action_example);
            titleItem.setTitle("Чат: " + chatTitle);


            if (surnames != null) {
                JSONArray jsonMainNode = surnames.optJSONArray("employee");


                // Only the count is compared. With 12 messages stored and 12 returned, nothing is
                // redrawn, even if the contents differ. With 13 returned, the list is rebuilt and
                // 13 is stored.
                if (jsonMainNode.length() == lastMessageCount) {
                    Log.d(LOG_TAG, "чат не поменялся");
                } else {
                    lastMessageCount = jsonMainNode.length();
                    Log.d(LOG_TAG, "чат поменялся");

                    mProductList = new ArrayList<Product_img>();

                    for (int i = 0; i < jsonMainNode.length(); i++) {
                        JSONObject jsonChildNode = null;
                        try {
                            jsonChildNode = jsonMainNode.getJSONObject(i);
                        } catch (JSONException e) {
                        }


                        String name1 = jsonChildNode.optString("login");
                        String surname1 = jsonChildNode.optString("message");
                        String surname2 = jsonChildNode.optString("data");
                        String surname2q = jsonChildNode.optString("imgurl");

                        mProductList.add(new Product_img(name1, surname1, surname2, surname2q, name1));
                    }
                    // The chat button shows the message count under a line break.
                    vkl_chat.setText("\n" + jsonMainNode.length());
                    adapter = new ProductListAdapter_img(getApplicationContext(), mProductList, currentUser);
                    // Scroll position is saved before swapping the adapter and restored after, so
                    // a refresh does not jump the user away from where they were reading.
                    Parcelable state = lvMain.onSaveInstanceState();
                    lvMain.setAdapter(adapter);
                    lvMain.onRestoreInstanceState(state);
                    lvMain.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                        public void onItemClick(final AdapterView<?> adapterView, final View view, int i, long l) {


                            loc_tip = view.getTag() + "";
                            if (loc_tip.equals(currentUser)) {
                                Toast toast = Toast.makeText(MainActivity.this,
                                        "Вы пытаетесь отправить сообщение самому себе ", Toast.LENGTH_LONG);
                                toast.show();
                            } else {


                                AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
                                builder.setTitle("Выберите действие")
                                        .setMessage("ответить пользователю в чате, написать личное сообщение, посмотреть аккаунт пользователя")
                                        .setCancelable(true)
                                        .setNeutralButton("Ответить", new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int idd) {
                                                id.setText("Ответ " + loc_tip + ":\n\n");
                                            }
                                        })
                                        .setNegativeButton("Сообщение", new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int idd) {
                                                Intent intent = new Intent(MainActivity.this, Main2Activity.class);
                                                intent.putExtra("tipo", "a");
                                                intent.putExtra("loc_tip", loc_tip);
                                                startActivity(intent);
                                                stape = 0;
                                                finish();

                                            }
                                        })
                                        .setPositiveButton("Аккаунт", new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int idd) {
                                                Intent intent32 = new Intent(MainActivity.this, Vizitka.class);
                                                intent32.putExtra("userr", loc_tip);
                                                startActivity(intent32);

                                            }
                                        });
                                AlertDialog alert = builder.create();
                                alert.show();
                            }
                        }

                    });
                }
            }
        }
    }

    /**
     * Takes the latest locations answer, fills the parallel arrays, and decides by polygon tests
     * whether to enter a chat, stay in it, or leave it. It also updates the count buttons and the
     * zone list.
     */
    class LocationTask extends AsyncTask<Void, Void, Void> {


        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected Void doInBackground(Void... params) {

            // Only reads the answer RadiusTask's request produced. No new request is sent from
            // here.
            surnames_chluz = locationsRequest.answer();


            return null;
        }

        @Override
        protected void onPostExecute(Void result) {


            if (surnames_chluz != null) {
                jsonMainNode = surnames_chluz.optJSONArray("chluz");
                myArray = new String[jsonMainNode.length()];
                myArrayname = new String[jsonMainNode.length()];
                urlr = new String[jsonMainNode.length()];
                vid = new String[jsonMainNode.length()];
                // The number of returned locations appears on both count buttons.
                int rub = jsonMainNode.length();
                button_kolLok.setText(rub + "");
                button_null.setText(rub + "");
                // These lists are refilled from scratch on every pass.
                catNames.clear();
                catId.clear();
                login.clear();
                catKoord.clear();

                for (int i = 0; i < jsonMainNode.length(); i++) {
                    JSONObject jsonChildNode = null;
                    try {
                        jsonChildNode = jsonMainNode.getJSONObject(i);
                    } catch (JSONException e) {
                    }
                    ///обрабатываем
                    koord = jsonChildNode.optString("koord");
                    // Fields absent from a row come back from optString as an empty string.
                    idChat = jsonChildNode.optString("id_chat");
                    chatName = jsonChildNode.optString("base_name_1");
                    xozain = jsonChildNode.optString("log_name");
                    locTip = jsonChildNode.optString("loc_tip");

                    // Index i in all four arrays refers to the same location.
                    myArray[i] = koord;
                    myArrayname[i] = chatName;
                    urlr[i] = idChat;
                    vid[i] = locTip;


                    // A vertex string such as "55.1,37.2i55.3,37.2i55.3,37.5" gives three rows of
                    // two numbers. Element [0] is compared with latitude and element [1] with
                    // longitude. A part that is not a number makes Double.valueOf throw
                    // NumberFormatException.
                    double[][] polyCords = new double[koord.split("i").length][2];
                    String[] array = koord.split("i");
                    for (int iu = 0; iu < array.length; iu++) {
                        String oo = array[iu];
                        String[] min = oo.split(",");
                        for (int iuu = 0; iuu < min.length; iuu++) {
                            polyCords[iu][iuu] = Double.valueOf(min[iuu]);
                        }
                    }

                    // Ray-casting test: count how many polygon edges cross the line of constant
                    // longitude through the position on the side below its latitude.
                    insideCount = 0;
                    // j starts at the last vertex. The loop header's j = iiii++ then makes j the
                    // previous vertex each round, so every edge, including the closing one, is
                    // checked once.
                    int j = polyCords.length - 1;
                    for (int iiii = 0; iiii < polyCords.length; j = iiii++) {
                        // Skips edges whose two ends lie on the same side of the current
                        // longitude, since they cannot cross that line.
                        if (!(polyCords[iiii][1] > longitude) == !(polyCords[j][1] > longitude)) {


                        } else {
                            // Computes the latitude where the edge meets the current longitude and
                            // counts a crossing when the position lies below it. For the square
                            // 0,0 i 0,2 i 2,2 i 2,0 and the point 1,1, only the edge from 2,2 to
                            // 2,0 qualifies (1 < 2), giving one crossing.
                            if (latitude < (polyCords[j][0] - polyCords[iiii][0]) * (longitude - polyCords[iiii][1]) / (polyCords[j][1] - polyCords[iiii][1]) + polyCords[iiii][0]) {

                                insideCount++;
                            }
                        }


                    }

                    // An odd crossing count means inside. Even counts, including zero, are handled
                    // below as outside.
                    if (insideCount % 2 == 1) {//точка внутри полигона

                        // No chat open: this first containing polygon becomes the chat. The panels
                        // switch to it, the input box and list are looked up, On loads the
                        // messages and the refresh loop starts.
                        if (inChat == 0) {
                            //первая зона
                            lastText = idChat;
                            chatTitle = chatName;
                            mProgressBar.setVisibility(View.GONE);
                            null_text.setVisibility(View.GONE);
                            button_null.setVisibility(View.GONE);
                            chat_l.setVisibility(View.VISIBLE);
                            zamok.setVisibility(View.VISIBLE);
                            lvMain_null.setVisibility(View.GONE);
                            id = (EditText) findViewById(R.id.editTextID);
                            polyud3 = array;
                            button5.setVisibility(View.VISIBLE);
                            // Only the location's owner sees the settings button.
                            if (xozain.equals(currentUser)) {
                                nastroiki.setVisibility(View.VISIBLE);
                            }
                            insideCount = 0;
                            visitCounter = 0;
                            id.setText("");
                            lvMain = (ListView) findViewById(R.id.lvMain);
                            // Stacking from the bottom keeps the list anchored to its last rows.
                            lvMain.setStackFromBottom(true);
                            lvMain.setOverScrollMode(View.OVER_SCROLL_NEVER);
                            inChat = inChat + 1;
                            visitCount = visitCount + 1;
                            Log.d(LOG_TAG, "соба" + visitCounter + " " + idChat + " " + lastText);
                            On();
                            // Any earlier refresh chain is removed before a new handler and
                            // runnable replace it, so only one 5-second chat poll runs.
                            chatRefreshHandler.removeCallbacks(chatRefreshRunnable);
                            chatRefreshHandler = new Handler();
                            chatRefreshRunnable = new Runnable() {
                                public void run() {
                                    chatRefreshTask = new ChatRefreshTask();
                                    chatRefreshTask.execute();
                                    chatRefreshHandler.postDelayed(this, 5000);

                                }
                            };
                            // First refresh after 1 second, then every 5 seconds while stape is 1.
                            chatRefreshHandler.postDelayed(chatRefreshRunnable, 1000);
                            insideCount = 0;
                            // Ends the whole pass. Later locations are not parsed, the zone lists
                            // stay as cleared, and the count on spisok_chat is not updated until
                            // the next pass.
                            return;
                        } else {

                            //присваиваем данные, что мы вошли
                            visitCount = visitCount + 1;
                            // A chat is already open: every containing polygon is recorded for
                            // lisst's list and counted in visitCount.
                            catNames.add(idChat);
                            catId.add(chatName);
                            login.add(xozain);
                            catKoord.add(idChat);

                            // The containing polygon is the open chat, so it counts as a match and
                            // its name, vertices and owner controls are refreshed.
                            if (lastText.equals(idChat)) {

                                //мы в этой зоне
                                insideCount = 0;
                                visitCounter = visitCounter + 1;
                                previousLogin = idChat;
                                chatTitle = chatName;


                                Log.d(LOG_TAG, "обработчик массива удавшихся входов СОВПАДЕНИЕ" + visitCounter + " " + i);
                                Log.d(LOG_TAG, "обработчик массива удавшихся входов СОВПАДЕНИЕ" + visitCounter + " " + previousLogin + " " + lastText);
                                Log.d(LOG_TAG, "обработчик массива удавшихся входов СОВПАДЕНИЕ" + visitCounter + " " + idChat + " " + lastText);

                                polyud3 = array;
                                button5.setVisibility(View.VISIBLE);
                                if (xozain.equals(currentUser)) {
                                    nastroiki.setVisibility(View.VISIBLE);
                                }

                                // On the last location, any match this pass means staying, and no
                                // match sets inChat to 0 so the next pass enters the first
                                // containing zone. Example with A at index 0 and B at index 1,
                                // chat A open, position inside B only: index 1 is inside with no
                                // match and visitCounter 0, so the chat is left.
                                if (i == jsonMainNode.length() - 1 && visitCounter > 0) {
                                    Log.d(LOG_TAG, "всё нормально, остаёмся в локации" + (lastText));
                                    visitCounter = 0;
                                } else if (i == jsonMainNode.length() - 1 && visitCounter == 0) {

                                    previousLogin = lastText;

                                    inChat = 0;
                                    Log.d(LOG_TAG, "мы вышли из локации" + (lastText));

                                    visitCounter = 0;
                                }
                            } else {
                                //мы в не той зоне
                                Log.d(LOG_TAG, "обработчик массива удавшихся входов НЕТ СОВПАДЕНИЯ" + visitCounter + " " + i);
                                // The open chat is not this polygon. The same last-index rule
                                // applies, so standing in another zone alone leads to leaving the
                                // current one.
                                previousLogin = idChat;
                                Log.d(LOG_TAG, "обработчик массива удавшихся входов НЕТ СОВПАДЕНИЯ" + visitCounter + " " + previousLogin + " " + lastText);
                                Log.d(LOG_TAG, "обработчик массива удавшихся входов НЕТ СОВПАДЕНИЯ" + visitCounter + " " + idChat + " " + lastText);
                                if (i == jsonMainNode.length() - 1 && visitCounter > 0) {
                                    Log.d(LOG_TAG, "всё нормально, остаёмся в локации" + (lastText));
                                    visitCounter = 0;
                                } else if (i == jsonMainNode.length() - 1 && visitCounter == 0) {

                                    previousLogin = lastText;

                                    inChat = 0;
                                    Log.d(LOG_TAG, "мы вышли из локации" + (lastText));

                                    visitCounter = 0;
                                }

                            }

                        }
                    } else if (insideCount == 0) {//точка снаружи от полигона
                        // Outside this polygon with zero crossings. Decisions happen only when
                        // this is the last location.
                        Log.d(LOG_TAG, "не попал " + visitCounter + " " + i);
                        // Last location, with a match and a containing polygon counted: stay in
                        // the chat and reset both counters for the next pass.
                        if (i == jsonMainNode.length() - 1 && visitCounter > 0 && visitCount > 0) {
                            Log.d(LOG_TAG, "всё нормально, остаёмся в локации" + (lastText));
                            visitCounter = 0;
                            visitCount = 0;
                            Log.d(LOG_TAG, "обработчик массива удавшихся входов НЕТ СОВПАДЕНИЯ" + visitCounter + " " + previousLogin + " " + lastText);
                            Log.d(LOG_TAG, "обработчик массива удавшихся входов НЕТ СОВПАДЕНИЯ" + visitCounter + " " + idChat + " " + lastText);

                        } else if (i == jsonMainNode.length() - 1 && visitCounter == 0 && visitCount > 0) {
                            // Last location, with containing polygons but none matching lastText:
                            // leave the chat so the next pass can enter another zone.
                            previousLogin = lastText;

                            Log.d(LOG_TAG, "мы вышли из локации" + lastText);
                            visitCounter = 0;
                            inChat = 0;
                            visitCount = 0;
                            Log.d(LOG_TAG, "обработчик массива удавшихся входов НЕТ СОВПАДЕНИЯ" + visitCounter + " " + previousLogin + " " + lastText);
                            Log.d(LOG_TAG, "обработчик массива удавшихся входов НЕТ СОВПАДЕНИЯ" + visitCounter + " " + idChat + " " + lastText);
                        } else if (i == jsonMainNode.length() - 1 && visitCount == 0) {
                            // Last location, with no containing polygon counted since the last
                            // reset: show the empty-state panel with its list and a prompt to
                            // create a location.
                            chat_l.setVisibility(View.GONE);
                            zamok.setVisibility(View.GONE);
                            mProgressBar.setVisibility(View.VISIBLE);
                            lvMain_null.setVisibility(View.VISIBLE);
                            button_null.setVisibility(View.VISIBLE);
                            null_text.setVisibility(View.VISIBLE);
                            null_text.setText("Вы не находитесь в локации.\n Создайте свою локацию.");
                            inChat = 0;
                            visitCounter = 0;
                        }

                    } else if (insideCount % 2 == 0) {//точка снаружи от полигона
                        // Outside with an even, non-zero crossing count. The same three
                        // end-of-pass outcomes apply as for zero crossings.
                        Log.d(LOG_TAG, "не попал " + visitCounter + " " + i);
                        if (i == jsonMainNode.length() - 1 && visitCounter > 0 && visitCount > 0) {
                            Log.d(LOG_TAG, "всё нормально, остаёмся в локации" + (lastText));
                            visitCounter = 0;
                            visitCount = 0;
                        } else if (i == jsonMainNode.length() - 1 && visitCounter == 0 && visitCount > 0) {
                            previousLogin = lastText;
                            inChat = 0;
                            visitCount = 0;
                            Log.d(LOG_TAG, "мы вышли из локации" + lastText);
                            visitCounter = 0;
                        } else if (i == jsonMainNode.length() - 1 && visitCount == 0) {
                            chat_l.setVisibility(View.GONE);
                            zamok.setVisibility(View.GONE);
                            mProgressBar.setVisibility(View.VISIBLE);
                            lvMain_null.setVisibility(View.VISIBLE);
                            button_null.setVisibility(View.VISIBLE);
                            null_text.setVisibility(View.VISIBLE);
                            null_text.setText("Вы не находитесь в локации.\n Создайте свою локацию.");
                            inChat = 0;
                            visitCounter = 0;
                        }

                    }
                }

                // These copy references, so the _pr names and the originals are one list each from
                // here on. The clear() calls at the top of the next pass empty what lisst reads.
                catNames_pr = catNames;
                catId_pr = catId;


                int rubb = catNames.size();
                // With no containing zone the button shows "!", and otherwise the zone count. It
                // becomes visible only once the count is non-zero.
                if (rubb == 0) {
                    spisok_chat.setText("\n!");
                } else {
                    spisok_chat.setVisibility(View.VISIBLE);
                    spisok_chat.setText("\n" + rubb);
                }




            } else {
                // With no answer, the count resets to "0" and a message says no locations are
                // nearby.
                button_null.setText("0");
                null_text.setVisibility(View.VISIBLE);
                null_text.setText("Вокруг вас нет локаций");
            }

        }
    }

    /**
     * Fetches the locations around the current position, within searchRadius, through
     * zapros_chluz. It blocks only its worker thread and keeps the request object for LocationTask
     * to read.
     */
    class RadiusTask extends AsyncTask<Void, Void, Void> {


        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected Void doInBackground(Void... params) {


            // Coordinates go out as decimal strings built by string concatenation.
            String sx = latitude + "";
            String sy = longitude + "";
            locationsRequest = new zapros_chluz();
            // locationType is also sent and stays null until a chat has been loaded.
            locationsRequest.start(locationType, sx, sy, searchRadius);


            try {
                locationsRequest.join();
            } catch (InterruptedException e) {
            }


            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Stores the answer in the field that lisst3 checks. LocationTask reads the same
            // request again on its next run.
            surnames_chluz = locationsRequest.answer();

        }
    }

}

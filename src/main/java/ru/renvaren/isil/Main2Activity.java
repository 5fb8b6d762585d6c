/*
 * Runs a private-messaging screen with three panels: a start panel showing the unread count, a
 * list of the user's chats, and a single chat with a send box. Data comes from request objects
 * that are started, joined and then read through answer(). Their JSON replies are turned into
 * Product lists for the two ListViews. Handlers post runnables that re-run ChatListTask or
 * ChatTask every 5000 ms while the shared lsstop flag is 1. onStart sets that flag, and onStop,
 * onDestroy and the exit actions clear it. The 'tipo' extra in the launching intent picks the
 * first panel: 'a' opens a new chat with the user named by 'loc_tip', and 'b' shows the start
 * panel.
 */
package ru.renvaren.isil;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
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
 * Shared fields hold the current chat id, the last JSON replies and the list data. Background
 * tasks write them and their onPostExecute methods read them on the main thread.
 */
public class Main2Activity extends ActionBarActivity {
    Button lsspisok;
    TextView textView10,textView5,ls_kab;
    Button nazad1,ls_nazz,button2ter,b_vhod_vizitka;
    Button nazad2;
    Button ls_button;
    ImageView maskas;
    ImageView prevs;
    RelativeLayout ls1;
    RelativeLayout ls_spisok_sms;
    RelativeLayout ls_chat;
    ListView ls,ls_ch;
    EditText editTextID2;
   /**
    * Each request field is replaced by a new instance per request, started, joined, and only then
    * asked for answer(), so answer() is never read before the request has finished.
    */
   zapros_o_ls Zapros_o_ls;
    zapros_ls_spisok Zapros_ls_spisok;
    zapros_ls_chat Zapros_ls_chat;
    zapros_ls_newchat Zapros_ls_newchat;

    /**
     * Each handler is recreated on every click that starts polling; the runnable fields keep only
     * the latest runnable, which is the one the stop and cleanup code removes.
     */
    Handler chatHandler,chatListHandler;
    Runnable chatRunnable,chatListRunnable;

    /**
     * Rows of the chat list. They are rebuilt from the "chluz" array on every refresh and shown
     * through ProductListAdapter33.
     */
    private List<Product> mProductList_ls;
    private JSONObject surnames_ls;
    private ProductListAdapter33 adapter;

    /**
     * Rows of the open chat. They are rebuilt from the "employee" array on every refresh and shown
     * through ProductListAdapter.
     */
    private List<Product> mProductList_ls_chat;
    private JSONObject surnames_ls_chat;
    private ProductListAdapter adapter2;

    SharedPreferences simg;
    String sharaImg;

    /**
     * Number of messages in the last chat reply as text, shown on button2ter; for a reply with 12
     * entries it is "12".
     */
    String koll;

    /**
     * Id of the open chat. It is passed to ChatTask and SentChatTask, set from a list row's tag or
     * from the new-chat answer.
     */
    String opp;
    String surnames_lss;
    /**
     * Name given in the launching intent for a new chat; On_new sends it with the login and also
     * copies it into vizitka_name.
     */
    String loc_tip;
    /**
     * Name shown in ls_kab above the chat and passed to Vizitka; it stays null until a chat row is
     * tapped or On_new starts polling.
     */
    String vizitka_name;
    String userLogin;
    Menu  menu;
    MenuItem  titleItem;
    /**
     * Polling gate: every repeating runnable checks it on each tick, reschedules itself only while
     * it is 1, and removes its callbacks otherwise.
     */
    int lsstop=0;
    SharedPreferences mSV;
    /**
     * Preference file names, also used as the keys inside them: "v" holds the login and "i" holds
     * the stored image value.
     */
    public static final String APP_V="v";
    public static final String APP_I="i"; ChatTask chatTask;
    ChatListTask chatListTask; SentChatTask sentChatTask;
    /**
     * Running count of chats flagged "1". It is reset to 0 right after being displayed so the next
     * count starts fresh.
     */
    UnreadTask unreadTask; int unreadCount=0;


    /**
     * Binds the views, reads the login and image from preferences, picks the first panel from the
     * intent extras and wires the buttons that switch panels and start polling.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main2);
        // Set before any runnable is posted, so the first ticks scheduled from onCreate pass their
        // lsstop check.
        lsstop =1;

        lsspisok = (Button)findViewById(R.id.lsspisok);
        textView10=(TextView)findViewById(R.id.textView10);
        textView5 = (TextView)findViewById(R.id.textView5);
        ls_kab=(TextView)findViewById(R.id.ls_kab);
        nazad1 = (Button)findViewById(R.id.nazad1);
        ls_nazz=(Button)findViewById(R.id.ls_nazz);
        button2ter=(Button)findViewById(R.id.button2ter);
        b_vhod_vizitka=(Button)findViewById(R.id.b_vhod_vizitka);
        nazad2=(Button)findViewById(R.id.nazad2);
        maskas = (ImageView)findViewById( R.id.maskas );
        prevs = (ImageView)findViewById( R.id.prevs );
        ls_button=(Button)findViewById(R.id.ls_button);
        ls1 = (RelativeLayout ) findViewById(R.id.ls1);
        ls_spisok_sms = (RelativeLayout ) findViewById(R.id.ls_spisok_sms);
        ls_chat = (RelativeLayout ) findViewById(R.id.ls_chat);
        ls_ch=(ListView)findViewById(R.id.ls_ch);
        // Stacking from the bottom keeps the newest messages at the bottom of the chat list, as in
        // a messenger.
        ls_ch.setStackFromBottom(true);
        ls_ch.setOverScrollMode(View.OVER_SCROLL_NEVER);
        ls=(ListView)findViewById(R.id.ls);
        editTextID2 = (EditText)findViewById(R.id.editTextID2);
        mSV = getSharedPreferences(APP_V, Context.MODE_PRIVATE);
        // An empty login is the default when none was saved, and requests are then sent with an
        // empty user name.
        userLogin=mSV.getString(APP_V, "");

        getSupportActionBar().setElevation(0);
        getSupportActionBar().setTitle("Личные сообщения");
        textView5.setText("Пользователь: "+userLogin);


        simg = getSharedPreferences(APP_I, Context.MODE_PRIVATE);
        sharaImg=simg.getString(APP_I, "");
        // The image view is filled only when a value was stored under "i"; maskas is shown first
        // and photoimg fills prevs with that value.
        if(!sharaImg.equals("")){

            maskas.setVisibility( View.VISIBLE);
            new photoimg((ImageView) findViewById(R.id.prevs)).execute(sharaImg );
        }



        Intent intent4r = getIntent();
        // The launching intent must carry "tipo", because equals() is called on it directly. A
        // value other than "a" or "b" leaves the panels as the layout defines them.
        String tipo = intent4r.getStringExtra("tipo");
        loc_tip= intent4r.getStringExtra("loc_tip");
        // Case "a": the chat panel is shown without the action bar and the back button, and On_new
        // asks for a chat with loc_tip.
        if(tipo.equals("a")){
            ls_spisok_sms.setVisibility( View.INVISIBLE);
            ls_chat.setVisibility( View.VISIBLE);
            getSupportActionBar().hide();
            ls1.setVisibility( View.INVISIBLE);
            nazad2.setVisibility( View.INVISIBLE);
            On_new();
        }
        else if(tipo.equals("b")){
            ls_spisok_sms.setVisibility( View.INVISIBLE);
            ls_chat.setVisibility( View.INVISIBLE);
            ls1.setVisibility( View.VISIBLE);
            unreadTask= new UnreadTask();
            unreadTask.execute();

        }


        // Opens the chat list and starts polling it: the runnable is posted with delay 0, so the
        // first ChatListTask runs at once and then every 5000 ms.
        lsspisok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {

               ls_spisok_sms.setVisibility( View.VISIBLE);
               ls1.setVisibility( View.INVISIBLE);

                chatListHandler = new Handler();

                chatListHandler.postDelayed(chatListRunnable = new Runnable() {

                    public void run() {
                        if(lsstop==1) {
                            chatListTask = new ChatListTask();
                            chatListTask.execute();

                            chatListHandler.postDelayed(this, 5000);
                        }
                        else {chatListHandler.removeCallbacks(chatListRunnable);}

                    }

                }, 0);

            }
        });

        // Long-press-free info button: it only shows a toast naming what its text (koll) counts.
        button2ter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Toast toast = Toast.makeText(Main2Activity.this,
                        "Количество записей чата", Toast.LENGTH_LONG);
                toast.show();

            }
        });
        // Back from the list to the start panel; the unread badge is recounted each time, since it
        // is only refreshed on demand.
        nazad1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {

                ls_spisok_sms.setVisibility( View.INVISIBLE);
                ls1.setVisibility( View.VISIBLE);
                unreadTask= new UnreadTask();
                unreadTask.execute();


            }
        });
        // lsstop is cleared before finish so that any runnable still queued stops instead of
        // starting another request.
        ls_nazz.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                lsstop = 0;
                finish();


            }
        });
        // Opens the Vizitka screen for the chat partner, passing vizitka_name under "userr".
        b_vhod_vizitka.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent intent32  = new Intent(Main2Activity.this, Vizitka.class);
                intent32 .putExtra( "userr", vizitka_name);
                startActivity(intent32);
            }
        });
        // Back from a chat to the list: the action bar comes back and list polling starts again
        // from delay 0.
        nazad2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
               ls_spisok_sms.setVisibility( View.VISIBLE);
               ls1.setVisibility( View.INVISIBLE);
               ls_chat.setVisibility( View.INVISIBLE);
                getSupportActionBar().show();

                chatListHandler = new Handler();

                chatListHandler.postDelayed(chatListRunnable = new Runnable() {

                    public void run() {
                        if(lsstop==1) {
                            chatListTask = new ChatListTask();
                            chatListTask.execute();

                            chatListHandler.postDelayed(this, 5000);
                        }
                        else {chatListHandler.removeCallbacks(chatListRunnable);}

                    }

                }, 0);



            }
        });



    }





    /**
     * Inflates main_activity_dub and hides four entries by position, so the menu must contain at
     * least eight items or getItem throws.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        this. menu=menu;
        // Раздуваем меню

        getMenuInflater().inflate(R.menu.main_activity_dub, menu);
        // The action_example item is kept but its title is blanked to a single space.
        titleItem = menu.findItem(R.id.action_example);
        menu.getItem(3).setVisible(false);
        menu.getItem(2).setVisible(false);
        menu.getItem(7).setVisible(false);
        menu.getItem(5).setVisible(false);

        titleItem.setTitle(" ");
       return true;
    }
    /**
     * Handles menu actions; each branch that leaves the screen clears lsstop before finish so the
     * polling runnables wind down.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Чтобы проверить нажатие на Действие
        int id = item.getItemId();
        if(id==R.id.action_settings){
            lsstop=0;
            finish();
        }
        if (id == R.id.action_example2) {
            // Confirmation dialog: "Да" opens MapsActivity and closes this screen, "Нет" only
            // dismisses the dialog. setCancelable(false) forces one of the two choices.
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Создать чат?")
                    .setCancelable(false)
                    .setPositiveButton("Да",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    Intent intentr=new Intent(Main2Activity.this, MapsActivity.class);
                                    startActivity(intentr);
                                    lsstop=0;
                                    finish();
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
        if(id==R.id.action_vih){
            Intent intent2= new Intent(this, MainActivity.class);
            startActivity(intent2);
            lsstop=0;
            finish();
        }

        if(id==R.id.radiusi){
            Intent intent2= new Intent(this,Kabinet.class);
            startActivity(intent2);
        }
        if(id==R.id.info){
            Intent intent2ty = new Intent(this, InfoActivity.class);
            intent2ty.putExtra("tipo", "c");
            startActivity(intent2ty);
        }

        // Full exit: after finish the process is ended with System.exit(0), so any later code and
        // pending callbacks never run.
        if(id==R.id.Aut){
            lsstop=0;
            finish();
            System.runFinalizersOnExit(true);
            System.exit(0);
        }



        return super.onOptionsItemSelected(item);
    }
                                                    //запрос на вывод всех опанентов в список
          public  void On_ls() {

              // Fetches the chat list, blocking the calling thread on join() until the request
              // ends, then builds the list and its click handling.
              Zapros_ls_spisok = new zapros_ls_spisok();
              Zapros_ls_spisok.start(userLogin);
              try {
                  Zapros_ls_spisok.join();
              } catch (InterruptedException e) {
                  Log.e("pass 0 ", e.getMessage());
              }
              surnames_ls = Zapros_ls_spisok.answer();
              if (surnames_ls != null) {
                  // optJSONArray returns null when "chluz" is missing, and the loop below then
                  // stops on length(); a reply must carry this array.
                  JSONArray jsonMainNode = surnames_ls.optJSONArray("chluz");
                  mProductList_ls = new ArrayList<Product>();
                   for (int i = 0; i < jsonMainNode.length(); i++) {
                      JSONObject jsonChildNode = null;
                      try {
                          jsonChildNode = jsonMainNode.getJSONObject(i);
                      } catch (JSONException e) {
                      }

                      String name1 = jsonChildNode.optString("name_opanent");
                      String surname1 = jsonChildNode.optString("id_chat");
                      String surname2 = jsonChildNode.optString("pamiat");
                      String surname22;
                      // Status code to label: "0" gives a blank, "1" and "2" give fixed Russian
                      // labels, and any other value, e.g. "5", gives "/".
                      if (surname2.equals("0")) {
                          surname22 = " ";
                      } else if (surname2.equals("1")) {
                          surname22 = "вам сообщение";
                      } else if (surname2.equals("2")) {
                          surname22 = "не прочитано";
                      } else {
                          surname22 = "/";
                      }

                      // The chat id is passed both as the second field and as the fourth field of
                      // the Product.
                      mProductList_ls.add(new Product(name1, surname1, surname22, surname1));
                   }

                 adapter = new ProductListAdapter33(getApplicationContext(), mProductList_ls, userLogin);
                  ls.setAdapter(adapter);
                  ls.setOverScrollMode(View.OVER_SCROLL_NEVER);


                  ls.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
                      public void onItemClick(android.widget.AdapterView<?> parent,
                                              final View view, int position, long id) {

                          // The row's view tag is read as the chat id; the ""+ turns a null tag
                          // into the text "null".
                          opp = ""+view.getTag();
                          //таймер 5 сек
                          ls_spisok_sms.setVisibility(View.INVISIBLE);
                          ls_chat.setVisibility(View.VISIBLE);
                          getSupportActionBar().hide();
                          // Starts chat polling for the tapped row: ChatTask runs at once and then
                          // every 5000 ms while lsstop is 1.
                          chatHandler = new Handler();
                          // Запускает метод run() сразу, затем каждые 5 сек
                          chatHandler.postDelayed(chatRunnable = new Runnable() {
                              public void run() {


                                  if (lsstop == 1) {

                                      chatTask = new ChatTask();
                                      chatTask.execute(opp);

                                      chatHandler.postDelayed(this, 5000);
                                  } else {
                                      chatHandler.removeCallbacks(chatRunnable);
                                  }
                              }
                          }, 0);


/********* отправка сообщения********************************************/
                          ls_button.setOnClickListener(new View.OnClickListener() {
                              @Override
                              public void onClick(View arg0) {
                                  String ids = editTextID2.getText().toString();
                                  Zapros_ls_chat = new zapros_ls_chat();
                                  Zapros_ls_chat.start(ids, opp, userLogin);
                                  try {
                                      // Here join() runs on the main thread, so the screen waits
                                      // for the send to finish before the input is cleared and the
                                      // chat reloaded.
                                      Zapros_ls_chat.join();
                                  } catch (InterruptedException e) {
                                      Log.e("pass 0 ", e.getMessage());
                                  }

                                  editTextID2.setText("");
                                  // Turning focusable off drops focus from the input, and
                                  // focusable-in-touch-mode lets a later tap focus it again.
                                  editTextID2.setFocusable(false);
                                  editTextID2.setFocusableInTouchMode(true);
                                  chatTask = new ChatTask();
                                  chatTask.execute(opp);


                              }
                          });
                      }
                  });

                     }

    }
                                                        //открытие нового чата с опанентом
    public  void On_new() {
        // Asks for a chat between the user and loc_tip. A helper thread waits on join() and then
        // hands the answer to the main thread, where chat polling and the send button are set up.
        Zapros_ls_newchat = new zapros_ls_newchat();
        Zapros_ls_newchat.start(loc_tip,userLogin);
        new Thread() { public void run() { // the answer is awaited off the main thread, then shown on it
        try {
            Zapros_ls_newchat.join();
        } catch (InterruptedException e) {
            Log.e("pass 0 ", e.getMessage());
        }
        runOnUiThread(new Runnable() { public void run() {
     // The answer is used as the chat id both for polling (opp) and for sending (surnames_lss).
     surnames_lss=  Zapros_ls_newchat.answer();
        opp = surnames_lss;
        chatHandler = new Handler();
        // Запускает метод run() сразу, затем каждые 5 сек
        chatHandler.postDelayed(chatRunnable = new Runnable() {
            public void run() {

                if(lsstop==1) {
                    // vizitka_name is reset to loc_tip on each tick, so the header always shows
                    // the partner of this new chat.
                    vizitka_name =loc_tip;
                    chatTask = new ChatTask();
                    chatTask.execute(opp);

                chatHandler.postDelayed(this, 5000);
                }
                else {chatHandler.removeCallbacks(chatRunnable);}
            }
        }, 0);


            /********* отправка сообщения*******1*************************************************************/
        ls_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                String ids = editTextID2.getText().toString();
                Zapros_ls_chat = new zapros_ls_chat();
                Zapros_ls_chat.start(ids, surnames_lss, userLogin);
                new Thread() { public void run() { // the answer is awaited off the main thread, then shown on it
                try {
                    Zapros_ls_chat.join();
                } catch (InterruptedException e) {
                    Log.e("pass 0 ", e.getMessage());
                }
                runOnUiThread(new Runnable() { public void run() {

                editTextID2.setText("");
                editTextID2.setFocusable(false);
                editTextID2.setFocusableInTouchMode(true);
                sentChatTask = new SentChatTask();
                sentChatTask.execute(opp);
                }}); }}.start();


            }
        });
        }}); }}.start();

    }
                                                  //запрос на чат
    private void on_chat(String xp) {


        // Loads the messages of chat xp synchronously: the caller waits on join(), then the
        // "employee" array is turned into rows for ls_ch.
        Zapros_o_ls=new zapros_o_ls();
        Zapros_o_ls.start(userLogin, xp);
        try {
            Zapros_o_ls.join();
        } catch (InterruptedException e) {
            Log.e("pass 0 ", e.getMessage());
        }
        surnames_ls_chat = Zapros_o_ls.answer();
        if (surnames_ls_chat != null) {

            JSONArray jsonMainNode = surnames_ls_chat.optJSONArray("employee");
            mProductList_ls_chat = new ArrayList<Product>();
            for (int i = 0; i < jsonMainNode.length(); i++) {
                JSONObject jsonChildNode = null;
                try {
                    jsonChildNode = jsonMainNode.getJSONObject(i);
                } catch (JSONException e) {
                }

                String name1 = jsonChildNode.optString("login");
                String surname1 = jsonChildNode.optString("message");
                String surname2 = jsonChildNode.optString("data");
                // Each row carries login, message text and date, with the login also in the fourth
                // field.
                mProductList_ls_chat.add(new Product(name1, surname1,surname2, name1));

            }
            adapter2 = new ProductListAdapter(getApplicationContext(), mProductList_ls_chat,userLogin);
            ls_ch.setAdapter(adapter2);
            ls_ch.setOverScrollMode(View.OVER_SCROLL_NEVER);
            // The row click listener is empty, so tapping a message does nothing.
            ls_ch.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
                public void onItemClick(android.widget.AdapterView<?> parent,
                                        final View view, int position, long id) {


                }
            });
        }

    }

                                         //количество сообщение в ожиданиии
     private void chislo_new() {
         // Counts chats whose status is "1" and shows the number in textView10, hiding it when
         // there are none. Example: statuses "1","0","1" show "2", then the counter returns to 0.
         Zapros_ls_spisok = new zapros_ls_spisok();
         Zapros_ls_spisok.start(userLogin);
         try {
             Zapros_ls_spisok.join();
         } catch (InterruptedException e) {
             Log.e("pass 0 ", e.getMessage());
         }
         surnames_ls = Zapros_ls_spisok.answer();
         if (surnames_ls != null) {
                  JSONArray jsonMainNode = surnames_ls.optJSONArray("chluz");
                  for (int i = 0; i < jsonMainNode.length(); i++) {
                       JSONObject jsonChildNode = null;
                       try {  jsonChildNode = jsonMainNode.getJSONObject(i); }
                       catch (JSONException e) {}

                       String surname2 = jsonChildNode.optString("pamiat");
                         if (surname2.equals("1")) {
                              unreadCount++;
                            }
                      }
               if(unreadCount>0){ textView10.setVisibility(View.VISIBLE); textView10.setText(""+unreadCount); unreadCount=0;}else{
                   textView10.setVisibility(View.INVISIBLE);
               }
         }
    }

    public void On_ls33() {
    }


    /**
     * Refreshes the chat list. doInBackground only runs the request and stores the reply in
     * surnames_ls; onPostExecute rebuilds the rows on the main thread.
     */
    class ChatListTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }


        @Override
        protected Void doInBackground(Void... params) {
            Zapros_ls_spisok = new zapros_ls_spisok();
            Zapros_ls_spisok.start(userLogin);
            try {
                Zapros_ls_spisok.join();
            } catch (InterruptedException e) {
                Log.e("pass 0 ", e.getMessage());
            }
              // The reply is stored in a shared field rather than returned, and onPostExecute
              // reads it from there; a null answer leaves the list unchanged.
              surnames_ls = Zapros_ls_spisok.answer();


            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            if (surnames_ls != null) {
                JSONArray jsonMainNode = surnames_ls.optJSONArray("chluz");
                mProductList_ls = new ArrayList<Product>();
                for (int i = 0; i < jsonMainNode.length(); i++) {
                    JSONObject jsonChildNode = null;
                    try {
                        jsonChildNode = jsonMainNode.getJSONObject(i);
                    } catch (JSONException e) {
                    }

                    String name1 = jsonChildNode.optString("name_opanent");
                    String surname1 = jsonChildNode.optString("id_chat");
                    String surname2 = jsonChildNode.optString("pamiat");
                    String surname22;
                    if (surname2.equals("0")) {
                        surname22 = " ";
                    } else if (surname2.equals("1")) {
                        surname22 = "вам сообщение";
                    } else if (surname2.equals("2")) {
                        surname22 = "не прочитано";
                    } else {
                        surname22 = "/";
                    }


                    mProductList_ls.add(new Product(name1, surname1, surname22, surname1));
                }

                adapter = new ProductListAdapter33(getApplicationContext(), mProductList_ls, userLogin);
                // The list state is saved before and restored after swapping in the new adapter,
                // so the user's scroll position survives each five-second rebuild.
                Parcelable state = ls.onSaveInstanceState();
                ls.setAdapter(adapter);
                ls.onRestoreInstanceState(state);
                ls.setOverScrollMode(View.OVER_SCROLL_NEVER);
                ls.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
                    public void onItemClick(android.widget.AdapterView<?> parent,
                                            final View view, int position, long id) {

                        // Chat id and partner name come from two separate row tags set by the
                        // adapter, unlike the plain getTag() read in On_ls.
                        opp = ""+view.getTag(R.id.name33444);
                        vizitka_name = ""+view.getTag(R.id.name33555);
                        //таймер 5 сек
                        ls_spisok_sms.setVisibility(View.INVISIBLE);
                        ls_chat.setVisibility(View.VISIBLE);
                        getSupportActionBar().hide();


                        // Opening a chat from the list starts chat polling from delay 0; the list
                        // runnable keeps its own schedule on chatListHandler.
                        chatHandler = new Handler();
                        // Запускает метод run() сразу, затем каждые 5 сек
                        chatHandler.postDelayed(chatRunnable = new Runnable() {
                            public void run() {


                                if (lsstop == 1) {

                                    chatTask = new ChatTask();
                                    chatTask.execute(opp);

                                    chatHandler.postDelayed(this, 5000);
                                } else {
                                    chatHandler.removeCallbacks(chatRunnable);
                                }

                            }
                        }, 0);


/********* отправка сообщения********************************************/
                        ls_button.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View arg0) {
                                String ids = editTextID2.getText().toString();
                                Zapros_ls_chat = new zapros_ls_chat();
                                Zapros_ls_chat.start(ids, opp, userLogin);
                                new Thread() { public void run() { // the answer is awaited off the main thread, then shown on it
                                try {
                                    Zapros_ls_chat.join();
                                } catch (InterruptedException e) {
                                    Log.e("pass 0 ", e.getMessage());
                                }
                                runOnUiThread(new Runnable() { public void run() {

                                editTextID2.setText("");
                                editTextID2.setFocusable(false);
                                editTextID2.setFocusableInTouchMode(true);

                                sentChatTask = new SentChatTask();
                                sentChatTask.execute(opp);
                                }}); }}.start();

                            }
                        });
                    }
                });

            }
        }
    }

    /**
     * Reloads one chat. params[0] is the chat id, the reply goes into surnames_ls_chat, and
     * onPostExecute rebuilds ls_ch and the message count.
     */
    class ChatTask extends AsyncTask<String, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }


        @Override
        protected Void doInBackground(String... params) {
            Zapros_o_ls=new zapros_o_ls();
            Zapros_o_ls.start(userLogin, params[0]);
            try {
                Zapros_o_ls.join();
            } catch (InterruptedException e) {
                Log.e("pass 0 ", e.getMessage());
            }

            // A null answer skips the whole refresh, leaving the previous messages, header and
            // count on screen.
            surnames_ls_chat = Zapros_o_ls.answer();


            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            if (surnames_ls_chat != null) {
                // The header is refreshed on each poll, so a name set after polling began appears
                // at the next tick.
                ls_kab.setText(vizitka_name);

                JSONArray jsonMainNode = surnames_ls_chat.optJSONArray("employee");
                mProductList_ls_chat = new ArrayList<Product>();
                 // The message count is taken before the loop so button2ter shows the array length
                 // even when rows are rebuilt.
                 koll = ""+jsonMainNode.length();
                for (int i = 0; i < jsonMainNode.length(); i++) {
                    JSONObject jsonChildNode = null;
                    try {
                        jsonChildNode = jsonMainNode.getJSONObject(i);
                    } catch (JSONException e) {
                    }
                    String name1 = jsonChildNode.optString("login");
                    String surname1 = jsonChildNode.optString("message");
                    String surname2 = jsonChildNode.optString("data");

                    mProductList_ls_chat.add(new Product(name1, surname1, surname2, name1));

                }
                adapter2 = new ProductListAdapter(getApplicationContext(), mProductList_ls_chat, userLogin);
                // Saving and restoring the state keeps the scroll position in ls_ch across the
                // adapter swap made on every tick.
                Parcelable state = ls_ch.onSaveInstanceState();
                ls_ch.setAdapter(adapter2);
                ls_ch.onRestoreInstanceState(state);
                ls_ch.setOverScrollMode(View.OVER_SCROLL_NEVER);
                ls_ch.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
                    public void onItemClick(android.widget.AdapterView<?> parent,
                                            final View view, int position, long id) {


                    }
                });


               button2ter.setText(koll);
              }

             }


       }

/**
 * Same request and row building as ChatTask, run once right after a message is sent so the new
 * message appears without waiting for the next tick. The header text and the scroll state are left
 * as they are.
 */
class SentChatTask extends AsyncTask<String, Void, Void> {

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

    }


    @Override
    protected Void doInBackground(String... params) {
        Zapros_o_ls=new zapros_o_ls();
        Zapros_o_ls.start(userLogin, params[0]);
        try {
            Zapros_o_ls.join();
        } catch (InterruptedException e) {
            Log.e("pass 0 ", e.getMessage());
        }

        surnames_ls_chat = Zapros_o_ls.answer();


        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);

        if (surnames_ls_chat != null) {

            JSONArray jsonMainNode = surnames_ls_chat.optJSONArray("employee");
            mProductList_ls_chat = new ArrayList<Product>();
            // For a reply with 7 messages koll becomes "7" and the button shows it below.
            koll = ""+jsonMainNode.length();
            for (int i = 0; i < jsonMainNode.length(); i++) {
                JSONObject jsonChildNode = null;
                try {
                    jsonChildNode = jsonMainNode.getJSONObject(i);
                } catch (JSONException e) {
                }
                String name1 = jsonChildNode.optString("login");
                String surname1 = jsonChildNode.optString("message");
                String surname2 = jsonChildNode.optString("data");

                mProductList_ls_chat.add(new Product(name1, surname1, surname2, name1));

            }
            adapter2 = new ProductListAdapter(getApplicationContext(), mProductList_ls_chat, userLogin);
            ls_ch.setAdapter(adapter2);
            ls_ch.setOverScrollMode(View.OVER_SCROLL_NEVER);
            ls_ch.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
                public void onItemClick(android.widget.AdapterView<?> parent,
                                        final View view, int position, long id) {


                }
            });

            button2ter.setText(koll);

        }


    }


}
    /**
     * Counts unread chats for the start panel; the request runs in doInBackground and the badge is
     * updated in onPostExecute.
     */
    class UnreadTask extends AsyncTask<String, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }


        @Override
        protected Void doInBackground(String... params) {
            Zapros_ls_spisok = new zapros_ls_spisok();
            Zapros_ls_spisok.start(userLogin);
            try {
                Zapros_ls_spisok.join();
            } catch (InterruptedException e) {
                Log.e("pass 0 ", e.getMessage());
            }
            // The reply shares surnames_ls with ChatListTask, so whichever task finishes last
            // decides what the other's onPostExecute reads.
            surnames_ls = Zapros_ls_spisok.answer();



            return null;



        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);


            if (surnames_ls != null) {
                JSONArray jsonMainNode = surnames_ls.optJSONArray("chluz");

                for (int i = 0; i < jsonMainNode.length(); i++) {
                    JSONObject jsonChildNode = null;
                    try {
                        jsonChildNode = jsonMainNode.getJSONObject(i);
                    } catch (JSONException e) {
                    }


                    String surname2 = jsonChildNode.optString("pamiat");
                    // Only status "1" counts as unread; "2" and every other value are left out of
                    // the badge.
                    if (surname2.equals("1")) {
                        unreadCount++;
                    }
                }
                // The counter is reset only after it is shown; when it is 0 it already holds the
                // reset value for the next run.
                if (unreadCount > 0) {
                    textView10.setVisibility(View.VISIBLE);
                    textView10.setText("" + unreadCount);
                    unreadCount=0;
                } else {
                    textView10.setVisibility(View.INVISIBLE);
                }
            }


        }
    }

   /**
    * Re-opens the polling gate when the screen becomes visible again.
    */
   @Override
   protected void onStart() {
        super.onStart();
     lsstop=1;
    }
    /**
     * Clearing lsstop makes any runnable that still fires remove itself instead of rescheduling.
     * The explicit removal targets the chat handler when one exists, otherwise the list handler.
     */
    @Override
    protected void onStop() {
        super.onStop();
        lsstop=0;

      if(chatHandler!=null) {chatHandler.removeCallbacks(chatRunnable);}
     else if(chatListHandler!=null) {chatListHandler.removeCallbacks(chatListRunnable);}
    }
    /**
     * Final cleanup: both pending runnables are removed, so no request is started after the
     * activity is gone.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        lsstop=0;

        if(chatHandler!=null) {chatHandler.removeCallbacks(chatRunnable);}
        if(chatListHandler!=null) {chatListHandler.removeCallbacks(chatListRunnable);}


    }
}

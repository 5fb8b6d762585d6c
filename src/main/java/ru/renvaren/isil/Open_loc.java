package ru.renvaren.isil;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Open_loc extends ActionBarActivity {

    DBHelper dbHelper;
    Button vkl_chat;
    Button spisok_izb;
    private EditText id;
    //создаём обьект с ответами сервера
    private JSONObject chatAnswer;
    int lastMessageCount = 0;

    SharedPreferences  mSV;

    String myLogin;
    //название заведения
    String name_loc;
    //тип чата
    String locationType;
    //переменные для хендлера 5000ms
    Handler refreshHandler;
    Runnable refreshRunnable;
    ChatRefreshTask refreshTask;


    final String LOG_TAG = "myLogs";

    private String ids;

    private ProductListAdapter_img adapter;
    //список сообщений чата
    private List<Product_img> mProductList;

    //для нового типа сообщений
    zapros_img messageRequest;
    zapros_o chatRequest;

    ListView lvMain;
    String loc_tip;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_open_loc);
//убираем тень от actionbar
        getSupportActionBar().setElevation(0);
        stape = 1;
//подключаем основной чат
        lvMain = (ListView) findViewById(R.id.lvMain);

        //получаем сохраненные предпочтения v
        mSV=getSharedPreferences("v", MODE_PRIVATE);
        // записываем полученное значение v я именно я
        myLogin = mSV.getString("v", "");
        // вводимый текст
        id = (EditText) findViewById(R.id.editTextID);

        //получаем данные из интента
        Intent intent = getIntent();
        locationType = intent.getStringExtra("tipo");
        name_loc = intent.getStringExtra("name");

        //меняем заголовок окна на название заведения
        getSupportActionBar().setTitle("Открытая локация: " + name_loc);

        //показываем чаты заведения
        On();

        // подключаем базу данных
        dbHelper = new DBHelper(this);
        // находим кнопки и вешаем слушатель
        vkl_chat = (Button) findViewById(R.id.vkl_chat);

        spisok_izb = (Button) findViewById(R.id.spisok_izb);

        spisok_izb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
// подключаем БД
                SQLiteDatabase db = dbHelper.getWritableDatabase();
                //  класс для сохранения полей записи.
                ContentValues cv = new ContentValues();
                //сохраняем в поле name ник заведения
                cv.put("name", name_loc);
                //сохраняем идентификатор
                cv.put("mail", locationType);
                //вставляем запись в базу контактов
                db.insert("contacts", null, cv);
                Toast toast1= Toast.makeText(Open_loc.this,
                        "Добавлена в избранное", Toast.LENGTH_LONG);
                toast1.show();
                //убираем кнопку добавить в избранное
                spisok_izb.setEnabled(false);
                spisok_izb.setVisibility(View.INVISIBLE);

            }
        });

        //создаем обработчик
        refreshHandler = new Handler();
        // опреденляем действия обработчика
        refreshHandler.postDelayed(refreshRunnable = new Runnable() {
            public void run() {
                //проверяем активно ли окно, то есть на заднем фоне или на переднем
                if (stape == 1) {
                    refreshTask = new ChatRefreshTask();
                    refreshTask.execute();
                    //interval рефреша
                    refreshHandler.postDelayed(this, 5000);
                }else{refreshHandler.removeCallbacks(refreshRunnable);}
            }
        }, 1000); // sec

    }
    //значение для проверки на активность
    int stape = 0;
    public void On() {
////////////отправляем запрос на отображение всех сообщений
        chatRequest = new zapros_o();
        chatRequest.start(locationType);//запускаем список Потока
        new Thread() { public void run() { // the answer is awaited off the main thread, then shown on it
        try {
            chatRequest.join();     // жду завершения выполнения
        } catch (InterruptedException e) {
            Log.e("pass 0 ", e.getMessage());
        }
        runOnUiThread(new Runnable() { public void run() {
chatAnswer=chatRequest.answer();
        /////////////////////
        if (chatAnswer != null) {
            JSONArray jsonMainNode = chatAnswer.optJSONArray("employee");
            //создаю пустой лист для сообщений
            mProductList = new ArrayList<>();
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
                // повторяю и отрисовываю
            }
            //создаём и отрисовываем список
            final ListView lvMain = (ListView) findViewById(R.id.lvMain);
            //Создаем адаптер
            adapter = new ProductListAdapter_img(getApplicationContext(), mProductList,myLogin);
            //опускаем окно вниз
            lvMain.setStackFromBottom(true);
            //присваиваем список адаптеру
            lvMain.setAdapter(adapter);
            //делаем border disabled
            lvMain.setOverScrollMode(View.OVER_SCROLL_NEVER);


           //при нажатии на сообщения открываем окно выбора (в чате или лично)
            lvMain.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> parent, View itemClicked, int position, long id) {
                    loc_tip = itemClicked.getTag() + "";
                    //если зашли сами в себя
                    if (loc_tip.equals(myLogin)) {
                        Toast toast1 = Toast.makeText(Open_loc.this,
                                "Вы пытаетесь отправить сообщение самому себе ", Toast.LENGTH_LONG);
                        toast1.show();
                    } else {
                        AlertDialog.Builder builder = new AlertDialog.Builder(Open_loc.this);
                        builder.setTitle("Ответить пользователю")
                                .setCancelable(true)
                                .setPositiveButton("В данном чате",
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {
                                                //нажатие на кнопку "В данном чате"
                                                Open_loc.this.id.setText("Ответ " + loc_tip + ":\n\n");
                                            }
                                        })
                                .setNegativeButton("Личным сообщением",
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int id) {
                                                //нажатие на кнопку "Личным сообщением"
                                                Intent intent = new Intent(Open_loc.this, Main2Activity.class);
                                                intent.putExtra("tipo", "a");
                                                //передаём в какой чат нужно добавить лс
                                                intent.putExtra("loc_tip", loc_tip);
                                                startActivity(intent);
                                                // закрываю Open_loc
                                                finish();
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

    //отправка сообщения
    public void OnClick(View view) throws JSONException {

        // получаем вводимый текст
        ids = id.getText().toString();
//проверяем на пустоту
        if (ids.equals("")) {
            Toast toast = Toast.makeText(this,
                    "Вы пытаетесь отправить пустое сообщение", Toast.LENGTH_LONG);
            toast.show();
        } else {

            messageRequest = new zapros_img();
            messageRequest.start(ids, locationType, myLogin, "1");
            new Thread() { public void run() { // the answer is awaited off the main thread, then shown on it
            try {
                messageRequest.join();     // жду завершения выполнения
            } catch (InterruptedException e) {
                Log.e("pass 0 ", e.getMessage());
            }
            runOnUiThread(new Runnable() { public void run() {
            //обновляем чат
            On();
            //очищаем поле ввода текста
            id.setText("");
            //убрал фокус, чтобы потом поменять на фокусабл
            id.setFocusable(false);
            //ставим фокус обратно, чтобы при нажатии на сообщение не появляалась клавиатура
            id.setFocusableInTouchMode(true);
            }}); }}.start();
        }
    }

//останавливаем обновление чата
    @Override
    protected void onStop() {
        super.onStop();
        stape = 0;
        refreshHandler.removeCallbacks(refreshRunnable);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        stape = 1;
        refreshHandler = new Handler();
        // опреденляем действия обработчика
        refreshHandler.postDelayed(refreshRunnable = new Runnable() {
            public void run() {
                //проверяем активно ли окно, то есть на заднем фоне или на переднем
                if (stape == 1) {
                    refreshTask = new ChatRefreshTask();
                    refreshTask.execute();
                    //interval рефреша
                    refreshHandler.postDelayed(this, 5000);
                }else{refreshHandler.removeCallbacks(refreshRunnable);}
            }
        }, 1000); // sec
    }

    //что я буду делать если пользователь меня вдруг насмерть закрыл
    @Override
    protected void onDestroy() {
        super.onDestroy();
        stape = 0;
        refreshHandler.removeCallbacks(refreshRunnable);
    }
    class ChatRefreshTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected Void doInBackground(Void... params) {

////////////отправляем запрос на отображение всех сообщений
            chatRequest = new zapros_o();
            chatRequest.start(locationType);//запускаем список Потока
            try {
                chatRequest.join();     // жду завершения выполнения
            } catch (InterruptedException e) {
                Log.e("pass 0 ", e.getMessage());
            }

            chatAnswer=chatRequest.answer();
            return null;

        }

        @Override
        protected void onPostExecute(Void result) {
            if (chatAnswer != null) {
                JSONArray jsonMainNode = chatAnswer.optJSONArray("employee");
                if (jsonMainNode.length() == lastMessageCount) {
                    Log.d(LOG_TAG, "чат не поменялся");
                } else {
                    lastMessageCount=jsonMainNode.length();
                    Log.d(LOG_TAG, "чат поменялся");


                    //создаю пустой лист для сообщений
                    mProductList = new ArrayList<>();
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

                        String lolo=surname2+"  "+name1 +"    :\n"+surname1;

                        mProductList.add(new Product_img(name1, surname1, surname2, surname2q, name1));
                        // повторяю и отрисовываю
                    }

                    // количество сообщения

                    vkl_chat.setText("\n"+jsonMainNode.length());
                    adapter = new ProductListAdapter_img(getApplicationContext(), mProductList,myLogin);


                    //находим позицию листвью
                    Parcelable state = lvMain.onSaveInstanceState();
                    lvMain.setAdapter(adapter);
                    //устанавливаем прокрутку в позицию листвью
                    lvMain.onRestoreInstanceState(state);
                    //при нажатии на сообщения открываем окно выбора (в чате или лично)
                    lvMain.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        public void onItemClick(AdapterView<?> parent, View itemClicked, int position, long id) {
                            loc_tip = itemClicked.getTag() + "";
                            //если зашли сами в себя
                            if (loc_tip.equals(myLogin)) {
                                Toast toast1 = Toast.makeText(Open_loc.this,
                                        "Вы пытаетесь отправить сообщение самому себе ", Toast.LENGTH_LONG);
                                toast1.show();
                            } else {
                                AlertDialog.Builder builder = new AlertDialog.Builder(Open_loc.this);
                                builder.setTitle("Ответить пользователю")
                                        .setCancelable(true)
                                        .setPositiveButton("В этом чате",
                                                new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int id) {
                                                        //нажатие на кнопку "В этом чате"
                                                        Open_loc.this.id.setText("Ответ " + loc_tip + ":\n\n");
                                                    }
                                                })
                                        .setNegativeButton("Личным сообщением",
                                                new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int id) {
                                                        //нажатие на кнопку "Личным сообщением"
                                                        Intent intent = new Intent(Open_loc.this, Main2Activity.class);
                                                        intent.putExtra("tipo", "a");
                                                        //передаём в какой чат нужно добавить лс
                                                        intent.putExtra("loc_tip", loc_tip);
                                                        startActivity(intent);
                                                        // закрываю Open_loc
                                                        finish();
                                                    }
                                                });
                                AlertDialog alert = builder.create();
                                alert.show();
                            }
                        }
                    });

                }
            }
            }}}

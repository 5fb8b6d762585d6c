/*
 * Account screen for the user named in the "v" preferences, switching between a main panel and two
 * sub-panels inside one layout. The about panel loads status and about text through zapros_about
 * and saves edits through zapros_iz_status and zapros_iz_about. The favourites panel lists rows
 * from the local contacts table and opens Open_loc for a tapped row. If Foto has stored an
 * uploaded image URL under "i", photoimg loads that picture into the preview; other buttons open
 * Foto, Vizitka or Main2Activity.
 */
package ru.renvaren.isil;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Kabinet extends ActionBarActivity implements View.OnClickListener{

    Button izbran, bosebe, smotret, stena, kab_fin, btnClear, statusSave, aboutSave, kab_naz2, kab_naz3;
    RelativeLayout kabinet, o_sebe, izbrannoe;
    String loc_tip;
    /**
     * Holds only the placeholder row shown after the list is cleared.
     */
    private List<Product> izProductList2;
    /**
     * Filled from the contacts table each time the favourites panel is opened.
     */
    private List<Product> izProductList;
    private ProductListAdapterIz izadapter;
    SharedPreferences userPrefs;
    String currentUser;
    ListView listView;
    zapros_iz_status Zapros_iz_status;
    zapros_iz_about Zapros_iz_about;
    zapros_about ZaprosAbout;
    DBHelper dbHelper;
    ImageView imageViewPrev, maska;
    EditText editTextStatus, editTextAbout;
    /**
     * The "chluz" array taken from the last zapros_about answer. Both this field and surnames are
     * written on the main thread inside abot_get.
     */
    JSONArray jsonMainNode;
    private JSONObject surnames;
    SharedPreferences imagePrefs;
    public static final String APP_I = "i";
    String savedImageUrl;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_kabinet);
        izbran = (Button)findViewById(R.id.izbran);
        izbran.setOnClickListener(this);
        imageViewPrev = (ImageView) findViewById(R.id.imageViewPrev);
        maska = (ImageView) findViewById(R.id.maska);

        imageViewPrev.setOnClickListener(this);

        kabinet = (RelativeLayout)findViewById(R.id.kabinet);
        editTextAbout = (EditText) findViewById(R.id.editTextAbout);
        editTextStatus = (EditText) findViewById(R.id.editTextStatus);
        o_sebe = (RelativeLayout)findViewById(R.id.o_sebe);
        izbrannoe = (RelativeLayout)findViewById(R.id.izbrannoe);
        btnClear = (Button)findViewById(R.id.btnClear);
        btnClear.setOnClickListener(this);

        kab_fin = (Button)findViewById(R.id.kab_fin);
        kab_fin.setOnClickListener(this);
        bosebe = (Button)findViewById(R.id.bosebe);
        bosebe.setOnClickListener(this);
        kab_naz2 = (Button)findViewById(R.id.kab_naz2);
        kab_naz2.setOnClickListener(this);
        kab_naz3 = (Button)findViewById(R.id.kab_naz3);
        kab_naz3.setOnClickListener(this);
        smotret = (Button)findViewById(R.id.smotret);
        smotret.setOnClickListener(this);
        stena = (Button)findViewById(R.id.stena);
        stena.setOnClickListener(this);
        statusSave = (Button)findViewById(R.id.statuSsave);
        aboutSave = (Button)findViewById(R.id.aboutSave);
        statusSave.setOnClickListener(this);
        aboutSave.setOnClickListener(this);


        userPrefs = getSharedPreferences("v", Context.MODE_PRIVATE);
        currentUser = userPrefs.getString("v", "");

        listView = (ListView) findViewById(R.id.ls_izb);
        dbHelper = new DBHelper(this);
        // Shows the stored login, or nothing after the prefix when no one has logged in.
        getSupportActionBar().setTitle("Аккаунт: "+currentUser);

        imagePrefs = getSharedPreferences(APP_I, Context.MODE_PRIVATE);
        savedImageUrl = imagePrefs.getString(APP_I, "");
        // An empty string means Foto has not stored an upload yet. The mask view is shown only
        // when a picture is being loaded.
        if(!savedImageUrl.equals("")) {
            maska.setVisibility(View.VISIBLE);
            new photoimg((ImageView) findViewById(R.id.imageViewPrev)).execute(savedImageUrl);
        }

    }

    @Override
    public void onClick(View v) {
        Cursor cursor;
        // The database is opened on every click, even for buttons that never touch it, and
        // dbHelper.close after the switch releases it.
        SQLiteDatabase database = dbHelper.getWritableDatabase();
        switch (v.getId()){
            case R.id.kab_fin:
                finish();
                break;
            case R.id.imageViewPrev:
                // Kabinet finishes itself, so when Foto closes it is not returned to. Opening it
                // again reloads the saved URL in onCreate.
                Intent intent22 = new Intent(this, Foto.class);
                startActivity(intent22);
                finish();
                break;
            case R.id.bosebe:
                o_sebe.setVisibility(View.VISIBLE);
                kabinet.setVisibility(View.GONE);
                abot_get();
                break;
            case R.id.izbran:
                izbrannoe.setVisibility(View.VISIBLE);
                kabinet.setVisibility(View.GONE);
                // The query reads all rows and all columns of the contacts table.
                cursor = database.query("contacts", null, null, null, null, null, null);
                // A false result means the table is empty, which leads to the "list is empty"
                // toast instead of the list.
                if (cursor.moveToFirst()) {
                    ArrayList<String> catNames = new ArrayList<>(1);
                    izProductList = new ArrayList<>();
                    int Indx = cursor.getColumnIndex("_id");
                    int nameIndx = cursor.getColumnIndex("name");
                    int mailIndx = cursor.getColumnIndex("mail");

                    do {
                        // Each row becomes a Product built from its name and mail columns, with
                        // the fixed label "Чат" and a blank third value.
                        izProductList.add(new Product(cursor.getString(nameIndx), "Чат", " ", cursor.getString(mailIndx)));
                        catNames.add(cursor.getString(nameIndx));
                    } while (cursor.moveToNext());
                    // 1. Присваиваем адаптер

                    izadapter = new ProductListAdapterIz(getApplicationContext(), izProductList, currentUser);
                    listView.setAdapter(izadapter);
                    listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
                    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            // 1. Создаем новый Intent Write Message
                            String uurr = "" + view.getTag(R.id.name22444);
                            String uurr_name = "" + view.getTag(R.id.name22555);
                            Intent intent = new Intent(Kabinet.this, Open_loc.class);
                            // 3. Передаем нажатый пункт списка в Intent Write Message
                            intent.putExtra("tipo", uurr);
                            intent.putExtra("name", uurr_name);
                            // 4. Стартуем Intent Write Message
                            startActivity(intent);
                        }
                    });
                    // The cursor is closed in both branches, once the rows have been copied into
                    // izProductList.
                    cursor.close();
                } else {
                    Toast toast2 = Toast.makeText(this, "Список пуст", Toast.LENGTH_LONG);
                    toast2.show();
                    cursor.close();
                }
                break;
            case R.id.stena:
                Intent intent2 = new Intent(this, Main2Activity.class);
                // Main2Activity receives "b" as tipo and the current user as loc_tip, and Kabinet
                // then closes.
                intent2.putExtra("tipo", "b");
                intent2.putExtra("loc_tip", currentUser);
                startActivity(intent2);
                finish();

                break;
            case R.id.btnClear:
                // A null where clause deletes every row. The list then shows a single "Список
                // очищен" placeholder instead of going blank.
                database.delete("contacts", null, null);
                izProductList2 = new ArrayList<>();
                izProductList2.add(new Product("Список очищен", " ", " ", " "));
                izadapter = new ProductListAdapterIz(getApplicationContext(), izProductList2, currentUser);
                listView.setAdapter(izadapter);
                listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
                break;
            // Returns from the favourites panel to the main panel.
            case R.id.kab_naz3:
                izbrannoe.setVisibility(View.GONE);
                kabinet.setVisibility(View.VISIBLE);
                break;
            // Returns from the about panel to the main panel.
            case R.id.kab_naz2:
                o_sebe.setVisibility(View.GONE);
                kabinet.setVisibility(View.VISIBLE);
                break;
            case R.id.statuSsave:
                istatus_getSave();
                break;
            case R.id.aboutSave:
                abot_getSave();
                break;
            case R.id.smotret:
                Intent intent32 = new Intent(this, Vizitka.class);
                intent32.putExtra("userr", currentUser);
                startActivity(intent32);

                break;

        }
        // Runs after every case of the switch, so each click opens and closes the database exactly
        // once.
        dbHelper.close();
    }

    /**
     * Starts zapros_about for the current user, then a second thread joins it so the main thread
     * never blocks. The result is applied to the text fields through runOnUiThread.
     */
    public void abot_get(){
                ZaprosAbout = new zapros_about();
                ZaprosAbout.start(currentUser);
                new Thread() { public void run() { // the answer is awaited off the main thread, then shown on it
                try {
                    ZaprosAbout.join();
                } catch (InterruptedException e) {
                    Log.e("pass 0 ", e.getMessage());
                }
                runOnUiThread(new Runnable() { public void run() {

                // Read after join has returned, so the request thread has already finished.
                surnames = Kabinet.this.ZaprosAbout.answer();

        if (surnames != null){
                try {

                    // Expects a "chluz" array whose first object carries "about" and "status".
                    // optString returns an empty string when a key is missing, and a JSONException
                    // leaves both fields unchanged.
                    jsonMainNode = surnames.optJSONArray("chluz");

                    JSONObject jsonChildNode = jsonMainNode.getJSONObject(0);
                    String aboutPer = jsonChildNode.optString("about");
                    String statusPer = jsonChildNode.optString("status");

                    editTextStatus.setText(statusPer);
                    editTextAbout.setText(aboutPer);

                } catch (JSONException e) {

                }
            } else{
                // A null answer fills both fields with an error text, which the save buttons would
                // then send if tapped.
                editTextStatus.setText("Неизвестная ошибка");
                editTextAbout.setText("Неизвестная ошибка");
            }
                }}); }}.start();
    }

    /**
     * The toast appears as soon as the request thread starts, so it does not confirm that the
     * server saved anything.
     */
    public void abot_getSave(){
        Zapros_iz_about = new zapros_iz_about();
        Zapros_iz_about.start(currentUser, editTextAbout.getText().toString());
        Toast toast2 = Toast.makeText(this, "Информация сохранена", Toast.LENGTH_LONG);
        toast2.show();
    }

    /**
     * Like abot_getSave, the toast is shown without waiting for zapros_iz_status to reply.
     */
    public void istatus_getSave(){

        Zapros_iz_status = new zapros_iz_status();
        Zapros_iz_status.start(currentUser, editTextStatus.getText().toString());
        Toast toast2 = Toast.makeText(this, "Статус сохранен", Toast.LENGTH_LONG);
        toast2.show();

    }
}

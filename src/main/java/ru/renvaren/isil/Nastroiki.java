/*
 * Shows one of two radius settings panels, chosen by the "tipo" intent extra: "a" shows the r
 * slider and "b" shows the q slider. onCreate reads both saved values from the preference files
 * "r" and "q" (defaults "10" and "5") and puts them on the sliders before any listener is
 * attached. It then calls seekbargo or seekbargorad. Each of these sets a minimum on its slider (3
 * km for r, 1 km for q), keeps the "current km / max km" label up to date, and saves the last
 * slider value as a string when its button is pressed.
 */
package ru.renvaren.isil;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

public class Nastroiki extends ActionBarActivity {



private static SeekBar seekBar;
    private static SeekBar seekBarRad;

    Button lokRadiusSek;
    Button lokRadiusRad;

    //переменная с предпочтениями
    SharedPreferences radiusPrefs;
    //лейауты настроек r и q
    RelativeLayout nast_lock,nast_rad;
//значение seekBar r
    String lockRadiusPref;
//значение seekBar q
    String radiusPref;
// текущее значение r в км
    private static TextView textSeekLock;
    // текущее значение в q в км
    private static TextView textSeekRad;
//  ключ для сохранения значения r радиуса
    public static final String APP_V_RL = "r";
// // ключ для сохранения значения q радиуса
        public static final String APP_V_RR = "q";

    //переменная с предпочтениями
    SharedPreferences lockPrefs;


    //текущее значение seekBar r
    int progress_velue ;
    /**
     * Each of these two fields holds the last progress value of its slider, and its save button
     * writes that value.
     */
    int progress_velue_rad ;

@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nastroiki);
    //создаем обьекты
        seekBar=(SeekBar) findViewById(R.id.seekBar);
        lokRadiusSek= (Button)findViewById(R.id.lokRadiusSek);
        // текущее значение r в км
        textSeekLock = (TextView)findViewById(R.id.textSeekLock);
        //лейаут настроек r
        nast_lock = (RelativeLayout)findViewById(R.id.nast_lock);
       //лейаут настроек q
        nast_rad = (RelativeLayout)findViewById(R.id.nast_rad);

        seekBarRad=(SeekBar) findViewById(R.id.seekBarRad);
        lokRadiusRad= (Button)findViewById(R.id.lokRadiusRad);
        // текущее значение q в км
        textSeekRad = (TextView)findViewById(R.id.textSeekRad);

// получаем значение r и q при старте
        // получаем сохраненные предпочтения r
        lockPrefs=getSharedPreferences(APP_V_RL, MODE_PRIVATE);
        // записываем полученное значение
        lockRadiusPref = lockPrefs.getString(APP_V_RL, "10");
        // получаем сохраненные предпочтения q
        radiusPrefs=getSharedPreferences(APP_V_RR, MODE_PRIVATE);
        // записываем полученное значение
        radiusPref = radiusPrefs.getString(APP_V_RR, "5");


        // Values are stored as decimal strings from an int, so they parse back, and SeekBar clamps
        // the result to 0..max. The listener is attached later, so this setProgress fires no
        // callback.
        int BKL = Integer.parseInt(lockRadiusPref);
        seekBar.setProgress(BKL);
        int BKLR = Integer.parseInt(radiusPref);
        seekBarRad.setProgress(BKLR);



        String tipo = getIntent().getStringExtra("tipo");
        // Any other tipo value shows neither panel and attaches no listeners.
        if (tipo.equals("a") ) {
            nast_lock.setVisibility(View.VISIBLE);
            seekbargo();
        }
    else if (tipo.equals("b") ) {
            nast_rad.setVisibility(View.VISIBLE);
            seekbargorad();
        }


    }

public void seekbargo(){
    // This seeds the saved value, so pressing save without dragging still works; with the default
    // "10", the button saves "10".
    progress_velue = seekBar.getProgress();

    textSeekLock.setText("Радиус : " + seekBar.getProgress()+" км / " + seekBar.getMax()+" км");
    //рисуем ползунок и получаем значение

    seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            //записываем значение в переменную
            progress_velue=progress;
            // Dragging to 1 sets progress_velue to 1, and setProgress(3) then calls back into this
            // method with 3. That second call leaves progress_velue at 3 and the label at 3 km.
            if (progress_velue<3) {
                seekBar.setProgress(3);
                textSeekLock.setText("Радиус : " + seekBar.getProgress()+" км / " + seekBar.getMax()+" км");
            } else {textSeekLock.setText("Радиус : " +  seekBar.getProgress()+" км / " + seekBar.getMax()+" км");
            } }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) { }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

                textSeekLock.setText("Радиус : " +  seekBar.getProgress()+" км / " + seekBar.getMax()+" км");


        }
    });
    //при нажатии записываем значение r в preferences  r
    lokRadiusSek.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Dragging cannot get the value below 3, but a lower value loaded from preferences in
            // onCreate can. For example, a stored "2" gives a toast here instead of a save.
            if (progress_velue>=3){
                SharedPreferences.Editor editor2 = lockPrefs.edit();
                // The value is written as a string because onCreate reads it with getString and
                // parseInt. apply() persists it in the background.
                editor2.putString(APP_V_RL, "" + progress_velue);
                editor2.apply();
                Toast toast= Toast.makeText(Nastroiki.this,
                        "Сохранено - радиус захвата: "+ progress_velue+" км", Toast.LENGTH_LONG);
                toast.show(); }
            else{
                Toast toast= Toast.makeText(Nastroiki.this,
                        "Радиус - ниже 3 км установить нельзя", Toast.LENGTH_LONG);
                toast.show();
                            }



        }});}

public void seekbargorad(){
    progress_velue_rad = seekBarRad.getProgress();


    textSeekRad.setText("Радиус : " + seekBarRad.getProgress()+" км / " + seekBarRad.getMax()+" км");
    //рисуем ползунок и получаем значение

    seekBarRad.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            progress_velue_rad=progress;
            // Same floor as for r, with 1 km: setProgress(1) re-enters this method, which leaves
            // progress_velue_rad at 1.
            if (progress_velue_rad<1) {
                seekBar.setProgress(1);
                textSeekRad.setText("Радиус : " + seekBar.getProgress()+" км / " + seekBar.getMax()+" км");

            }else {
                textSeekRad.setText("Радиус : " +  seekBar.getProgress()+" км / " + seekBar.getMax()+" км");
               }}

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) { }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

                textSeekRad.setText("Радиус : " +  seekBar.getProgress()+" км / " + seekBar.getMax()+" км");

        }
    });
    //при нажатии записываем значение q в preferences
    lokRadiusRad.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {


            // No minimum is checked here; the saved value is whatever progress_velue_rad holds,
            // including a value loaded in onCreate.
            SharedPreferences.Editor editor3 = radiusPrefs.edit();
            editor3.putString(APP_V_RR, "" + progress_velue_rad);
            editor3.apply();

            Toast toast1= Toast.makeText(Nastroiki.this,
                    "Сохранено - радиус захвата: "+ progress_velue_rad +" км", Toast.LENGTH_LONG);
            toast1.show();
}});
}
}

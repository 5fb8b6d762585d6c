/*
 * Hides the action bar and shows one of four info panels, chosen by the "tipo" string extra.
 * Values "a" to "d" reveal info_loc, info_glav, info_lic and info_rad in that order, and any other
 * value leaves the panels as the layout sets them.
 */
package ru.renvaren.isil;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.RelativeLayout;

public class InfoActivity extends ActionBarActivity {
    RelativeLayout info_loc, info_glav, info_lic, info_rad;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_info);
        ActionBar actionBar = getSupportActionBar();
        info_loc = (RelativeLayout)findViewById(R.id.info_loc);
        info_glav = (RelativeLayout)findViewById(R.id.info_glav);
        info_lic = (RelativeLayout)findViewById(R.id.info_lic);
        info_rad = (RelativeLayout)findViewById(R.id.info_rad);
        actionBar.hide();
        // The caller must supply a "tipo" extra, because the comparisons below call equals on it.
        String tipo = getIntent().getStringExtra("tipo");
        if (tipo.equals("a")){
            info_loc.setVisibility(View.VISIBLE);
        } else if (tipo.equals("b")){
            info_glav.setVisibility(View.VISIBLE);
        } else if (tipo.equals("c")){
            info_lic.setVisibility(View.VISIBLE);
        } else if (tipo.equals("d")){
            info_rad.setVisibility(View.VISIBLE);
        }


    }
}

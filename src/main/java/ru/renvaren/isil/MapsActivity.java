/*
 * Lets the user outline a location on the map by long-pressing its corners, then submit it as a
 * new chat. Each long press drops a marker, draws a grey segment from the previous point and
 * appends "lat,lngi" to the textView, which is the only store of the vertex list. The create
 * button parses that text back into coordinates, draws a filled polygon, computes the bounding-box
 * center and spans, and stops further presses. The send button checks the spans and the name,
 * passes everything to createRequest, waits for it on a worker thread and then finishes. All of
 * this is wired in onMapReady, so nothing responds before the map is ready.
 */
package ru.renvaren.isil;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

public class MapsActivity extends FragmentActivity implements OnMapReadyCallback {

    private LatLng here;
    private GoogleMap mMap;
    TextView textView;
    EditText textviewName;
    TextView textview;
    int i = 0;
    Button button_nazad ;

    Button button1, button3, clear_b;
    SharedPreferences mSV;
    zapros_sozdanie createRequest;
    private LocationManager locationManager;
    private JSONObject surnames;
    /**
     * pp and zz hold the previous vertex; both being 0.0 means no vertex has been placed yet.
     */
    double pp, ppp, zz;
    double X, Y;
    /**
     * Filled by the create button and read by the send button, so they stay 0.0 until the polygon
     * has been built.
     */
    double centerLat, centerLng, latSpan, lngSpan;
    /**
     * Counts long presses; the action buttons appear when it reaches 4.
     */
    int nagatie = 0;
    String currentUser, tip;
    RelativeLayout ooo,rel;
    CheckBox checkBox_open ;
    /**
     * Used both as the preferences file name and as the key under which the current user is
     * stored.
     */
    public static final String APP_V = "v";


    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_maps);


        locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);

        checkBox_open = (CheckBox) findViewById(R.id.checkBox_open);

        mSV = getSharedPreferences(APP_V, MODE_PRIVATE);
        currentUser = mSV.getString(APP_V, "");

        Intent intent = getIntent();
        // Missing extras fall back to the fields' initial 0.0.
        Y = intent.getDoubleExtra("Y", Y);
        X = intent.getDoubleExtra("X", X);

        // Obtain the SupportMapFragment and get notified when the map is ready to be used.
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        mapFragment.getMapAsync(this);
        // Registers for GPS updates right away; onPause removes them again.
        showLocation2();

        Toast toast = Toast.makeText(this, "Создайте границы локации нажатием на карту", Toast.LENGTH_LONG);
        toast.show();

        ooo = (RelativeLayout) findViewById(R.id.ooo);
        rel = (RelativeLayout) findViewById(R.id.rel);
        textviewName = (EditText) findViewById(R.id.textName);
        textview = (TextView) findViewById(R.id.textView);
        button_nazad = (Button) findViewById(R.id.button_nazad);

    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;



        // X is used as latitude and Y as longitude here and in every intent this class sends.
        here = new LatLng(X, Y);
        mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(here, 16));

        mMap.setOnMapLongClickListener(new GoogleMap.OnMapLongClickListener() {
            @Override

            public void onMapLongClick(LatLng latLng) {

                ppp = 0;
                nagatie++;
                LatLng point = new LatLng(latLng.latitude, latLng.longitude);
                mMap.addMarker(new MarkerOptions().position(point).icon(BitmapDescriptorFactory.fromResource(R.drawable.cvc)));

                // On the first press pp and zz are still 0.0, so they take this point and the
                // first segment has zero length. A real vertex at exactly 0,0 would also count as
                // no vertex.
                if ((pp ==0)&&(zz ==0)){
                 pp = latLng.latitude;
                 zz = latLng.longitude;
                }

                    mMap.addPolyline(new PolylineOptions()
                            .add(new LatLng(pp,zz), new LatLng(latLng.latitude,latLng.longitude))
                            .color(Color.GRAY)
                            .width(7));


                // This point becomes the start of the next segment.
                pp = latLng.latitude;
                zz = latLng.longitude;
                ppp = latLng.longitude;

                double[][] polyud = {{pp,zz}};
                textView = (TextView) findViewById(R.id.textView);
                // Each press appends one entry, for example "55.75,37.61i", so after two presses
                // the text reads "55.75,37.61i55.76,37.62i".
                textView.append(polyud[0][0] + "," + polyud[0][1] +  "i");

                button1 = (Button) findViewById(R.id.button1);
                button3 = (Button) findViewById(R.id.button3);
                clear_b = (Button) findViewById(R.id.clear_b);


                // Only the fourth press shows the buttons; later presses leave their visibility
                // unchanged.
                if (nagatie == 4) {
                    button1.setVisibility(View.VISIBLE);
                    clear_b.setVisibility(View.VISIBLE);
                }



                // The listeners are set again on every press; setOnClickListener replaces the old
                // one, so only the latest is active.
                button1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Removes the markers and segments before the polygon replaces them.
                        mMap.clear();
                        ooo.setVisibility(View.VISIBLE);
                        button1.setVisibility(View.GONE);
                        clear_b.setVisibility(View.GONE);

                        double[][] polyud;
                        String idname = textview.getText().toString();

                        List<LatLng> list = new ArrayList<>();
                        ArrayList<Double> pervoe = new ArrayList<Double>();
                        ArrayList<Double> vtoroe = new ArrayList<Double>();
                        // split drops the trailing empty piece, so "55.75,37.61i55.76,37.62i"
                        // yields two entries. Each entry is then split on ",", and must hold at
                        // most two numbers; a third would index past the row.
                        String[] array = idname.split("i");
                        polyud = new double[array.length][2];

                        for (int iu = 0; iu < array.length; iu++ ) {
                            String oo = array[iu];
                            final String[] min = oo.split(",");
                            for(int iuu = 0;iuu < min.length ;iuu++) {
                                @SuppressLint("ParserError") Double tempD = Double.valueOf(min[iuu]);
                                polyud[iu][iuu] = tempD;
                            }
                            list.add((new LatLng(polyud[iu][0], polyud[iu][1])));
                            pervoe.add(polyud[iu][0]);
                            vtoroe.add(polyud[iu][1]);
                        }

                        String maxLat = "" + Collections.max(pervoe);
                        String minLat = "" + Collections.min(pervoe);
                        String maxLng = "" + Collections.max(vtoroe);
                        String minLng = "" + Collections.min(vtoroe);


                        // Bounding-box center and size in degrees: for latitudes 55.75 and 55.95
                        // the center is 55.85 and latSpan is 0.2.
                        centerLat = (Double.parseDouble(maxLat) + Double.parseDouble(minLat)) / 2;
                        latSpan = Double.parseDouble(maxLat) - Double.parseDouble(minLat);
                        centerLng = (Double.parseDouble(maxLng) + Double.parseDouble(minLng)) / 2;
                        lngSpan = Double.parseDouble(maxLng) - Double.parseDouble(minLng);



                        //Создание границ  локации
                            PolygonOptions polygoneOptions = new PolygonOptions().addAll(list).strokeColor(Color.GRAY).strokeWidth(4).fillColor(Color.GRAY).geodesic(true);
                            mMap.addPolygon(polygoneOptions);
                            set();
                    }
                });

                clear_b.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Restarts this activity at the same camera position and finishes the
                        // current one, which discards all points, counters and text.
                        Intent intent = new Intent(MapsActivity.this, MapsActivity.class).putExtra("X", X).putExtra("Y", Y);
                        startActivity(intent);
                        finish();
                    }
                });
                // назад
                button_nazad.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(MapsActivity.this, MapsActivity.class).putExtra("X", X).putExtra("Y", Y);
                        startActivity(intent);
                        finish();
                    }
                });

                button3.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        final TextView textView = (TextView) findViewById(R.id.textView);
                        String id = textView.getText().toString();

                        // Rejects a box wider than 0.95 degrees in either direction; latSpan 0.2
                        // and lngSpan 0.3 pass.
                        if ((Math.abs(latSpan) >0.95) || (Math.abs(lngSpan) > 0.95)){
                            Toast toast = Toast.makeText(MapsActivity.this, "Локация не может иметь размер более чем 70км в длину или ширину", Toast.LENGTH_LONG);
                            toast.show();
                        }else {

                            textviewName.setFocusable(false);
                            textviewName.setFocusableInTouchMode(true);
                            String ids = textviewName.getText().toString();




                            // An empty name stops the submit here with a prompt, and nothing is
                            // sent.
                            if (ids.equals("")) {
                                Toast toast = Toast.makeText(MapsActivity.this, "Заполните поле", Toast.LENGTH_LONG);
                                toast.show();

                            } else {

                                // The checkbox decides the type string sent with the request.
                                if (checkBox_open.isChecked()){
                                    tip = "o_chat";
                                }else {
                                    tip = "chat";
                                }


                                createRequest = new zapros_sozdanie();
                                // Sends the name, the raw vertex text, the center as decimal
                                // strings, the stored user and the type.
                                createRequest.start(ids, id, Double.toString(centerLat), Double.toString(centerLng), currentUser, tip);
                                new Thread() { public void run() { // the answer is awaited off the main thread, then shown on it
                                try {
                                    // join blocks, which is why it runs on this extra thread and
                                    // not the UI thread. If it is interrupted, the error is logged
                                    // and the code still goes on to read the answer.
                                    createRequest.join();
                                } catch (InterruptedException e) {
                                    Log.e("pass 0 ", e.getMessage());
                                }
                                runOnUiThread(new Runnable() { public void run() {
                                // получить результат
                                surnames = createRequest.answer();
                                finish();
                                }}); }}.start();
                            }
                        }
                    }
                });
            }
        });

    }



    private LocationListener locationListener = new LocationListener() {


    @Override
    public void onLocationChanged(Location location) {
        showLocation(location);
    }

    @Override
    public void onProviderDisabled(String provider) {
    }

    @Override
    public void onProviderEnabled(String provider) {
        Location l = locationManager.getLastKnownLocation(provider);
        showLocation(l);
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }};

    private void showLocation2() {
        // Minimum interval of 0 ms and minimum distance of 30000 m between updates.
        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER,0,30000, locationListener);
    }

    @Override
    protected void onPause() {
        super.onPause();
        locationManager.removeUpdates(locationListener);
    }

    private void showLocation(Location location) {
        // getLastKnownLocation can return null when the provider has no fix, so null is ignored.
        if (location == null)
            return;
        if (location.getProvider().equals(LocationManager.GPS_PROVIDER)) {

            location.getLongitude();
            location.getLatitude();
        }
    }

    /**
     * Called once the polygon is drawn to turn off vertex placement.
     */
    private void set(){
        mMap.setOnMapLongClickListener(new GoogleMap.OnMapLongClickListener() {
            @Override
            public void onMapLongClick(LatLng latLng) {
            }
        });
    }

}

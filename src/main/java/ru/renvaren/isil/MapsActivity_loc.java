/*
 * Shows an existing location boundary, passed as "lat,lng" strings in the "list" extra, as a white
 * polygon with a marker at the user's position taken from the X and Y extras. onCreate reads the
 * extras and requests the map. onMapReady parses the strings into vertices, draws the polygon and
 * centers the camera on the first vertex. A GPS listener, when registered through showLocation2,
 * moves the camera to each fix and is removed in onPause.
 */
package ru.renvaren.isil;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolygonOptions;

import java.util.ArrayList;
import java.util.List;


public class MapsActivity_loc extends FragmentActivity implements OnMapReadyCallback {

    private LatLng here;
    private GoogleMap mMap;


    private LocationManager locationManager;
    double X, Y;
    String[] passedString_list;


    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_maps_loc);


        locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);

        // Obtain the SupportMapFragment and get notified when the map is ready to be used.
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map2);
        mapFragment.getMapAsync(this);

        Intent intent = getIntent();
        Y = intent.getDoubleExtra("Y", Y);
        X = intent.getDoubleExtra("X", X);

        // The intent must carry extras with a String[] under "list", or this line throws.
        passedString_list = (String[]) getIntent().getExtras().getSerializable("list");

        Toast toast = Toast.makeText(this, "Граница локации", Toast.LENGTH_LONG);
        toast.show();
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;

        double[][] polyud;

        List<LatLng> list = new ArrayList<>();

        polyud = new double[passedString_list.length][2];

        for (int iu = 0; iu < passedString_list.length; iu++) {

            String oo = passedString_list[iu];


            // Each entry must be "lat,lng"; an entry with one number leaves longitude at 0.0, and
            // a third number would index past the row.
            final String[] min = oo.split(",");
            for (int iuu = 0; iuu < min.length; iuu++) {

                @SuppressLint("ParserError") Double tempD = Double.valueOf(min[iuu]);
                polyud[iu][iuu] = tempD;
            }

            list.add((new LatLng(polyud[iu][0], polyud[iu][1])));

        }
            PolygonOptions polygoneOptions = new PolygonOptions().addAll(list).strokeColor(Color.GRAY).strokeWidth(4).fillColor(Color.WHITE).geodesic(true);
            mMap.addPolygon(polygoneOptions);

        // Centers on the first vertex, so the list needs at least one entry.
        CameraPosition cameraPosition = new CameraPosition.Builder()
                .target(new LatLng(polyud[0][0], polyud[0][1])) // Sets the center of the map
                .zoom(15)
                .build();
        CameraUpdate cameraUpdate = CameraUpdateFactory.newCameraPosition(cameraPosition);
        mMap.moveCamera(cameraUpdate);
        // X is the latitude and Y the longitude, in the same order MapsActivity sends them.
        mMap.addMarker(new MarkerOptions().position(new LatLng(X, Y)).title("Вы находитесь здесь"));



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
        }
    };

    private void showLocation2() {
        // Minimum interval of 0 ms and minimum distance of 30000 m between updates.
        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 30000, locationListener);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops GPS updates when the activity leaves the foreground.
        locationManager.removeUpdates(locationListener);
    }

    private void showLocation(Location location) {
        if (location == null)
            return;
        if (location.getProvider().equals(LocationManager.GPS_PROVIDER)) {

            location.getLongitude();
            location.getLatitude();
            // Each GPS fix moves the camera to the user at zoom 16, replacing the boundary view.
            here = new LatLng(location.getLatitude(), location.getLongitude());
            mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(here, 16));
        }
    }

}

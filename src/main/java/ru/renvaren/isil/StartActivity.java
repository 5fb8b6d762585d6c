/*
 * Shows the start screen and wires its five buttons to one click handler, which picks the screen
 * to start from the clicked view's id. The locations screen and the radius screen get the device's
 * last known GPS position as "X" (latitude) and "Y" (longitude) extras through koordinaty(). The
 * info screen gets "tipo" set to "b".
 */
package ru.renvaren.isil;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.Button;

// the start screen: sign-in, locations, radius, the info panel and the picture
public class StartActivity extends ActionBarActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start);
        // Each id must exist in activity_start and be a Button, or the cast or the
        // setOnClickListener call fails while the screen is being created.
        int[] buttons = {R.id.start_login, R.id.start_lokacii, R.id.start_radius, R.id.start_info, R.id.start_photo};
        for (int button : buttons) {
            ((Button) findViewById(button)).setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.start_login:
                intent = new Intent(this, LoginActivity.class);
                break;
            case R.id.start_lokacii:
                // koordinaty() adds the position in place and returns the same intent, so the
                // extras go with it.
                intent = koordinaty(new Intent(this, MainActivity.class));
                break;
            case R.id.start_radius:
                intent = koordinaty(new Intent(this, RadiusActivity.class));
                break;
            case R.id.start_info:
                intent = new Intent(this, InfoActivity.class);
                intent.putExtra("tipo", "b");
                break;
            // Any id not matched above falls through to Photo, and that covers start_photo.
            default:
                intent = new Intent(this, Photo.class);
        }
        startActivity(intent);
    }

    // "X" latitude and "Y" longitude of the last known GPS location, when there is one
    private Intent koordinaty(Intent intent) {
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // This is only the last fix the GPS provider cached. It can be null, and then no X/Y
        // extras are sent, so the started screen must cope without them.
        Location location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        if (location != null) {
            intent.putExtra("X", location.getLatitude());
            intent.putExtra("Y", location.getLongitude());
        }
        return intent;
    }
}

/*
 * Robolectric tests drive the map screens through the Base helpers against a local stub of the
 * server. Long presses on the map fragment's view add corner markers and lines, a button closes
 * them into a polygon, and the named location is then sent and looked up again around the same
 * place. The static helpers map, fragment and longPress are also used outside this class. map
 * needs the fragment already attached to the activity, and longPress holds each touch for 1000 ms
 * of scheduler time so that it registers as a long press.
 */
package ru.renvaren.isil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;

import org.json.JSONArray;
import org.junit.Test;

public class MapsTest extends Base {

    @Test
    public void longPressesDrawALocationThatIsCreatedOnTheServer() throws Exception {
        // The returned login is the one the server must record as the location's author, checked
        // against log_name at the end.
        String me = signIn("ivan");
        double[] p = place();
        // at builds an intent that carries the place p; reopening MainActivity at p at the end
        // shows the new location count.
        MainActivity main = open(MainActivity.class, at(MainActivity.class, p));
        shadowOf(main).clickMenuItem(R.id.action_example2);
        press(AlertDialog.BUTTON_POSITIVE);
        MapsActivity maps = open(MapsActivity.class, next(main));
        GoogleMap map = map(maps, R.id.map);
        // Four presses at the corners of a 200 px square, clockwise from top-left; each press must
        // add one marker and one line.
        float[][] presses = {{50, 50}, {250, 50}, {250, 250}, {50, 250}};
        for (float[] xy : presses) {
            longPress(maps, R.id.map, xy[0], xy[1]);
        }
        assertEquals(4, map.markers.size());
        assertEquals(4, map.polylines.size());
        // Screen y grows downward and x grows rightward, so the top-left press (marker 0) must lie
        // north and west of the bottom-right one (marker 2).
        assertTrue(map.markers.get(0).position.latitude > map.markers.get(2).position.latitude);
        assertTrue(map.markers.get(0).position.longitude < map.markers.get(2).position.longitude);

        // button1 replaces the four markers with one four-point polygon and shows the ooo form.
        click(maps, R.id.button1);
        assertEquals(0, map.markers.size());
        assertEquals(4, map.polygons.get(0).points.size());
        assertTrue(maps.findViewById(R.id.ooo).isShown());
        // Sending with the name field empty is refused with a toast before anything is sent.
        click(maps, R.id.button3);
        assertEquals("Заполните поле", toast());
        type(maps, R.id.textName, "Площадь");
        click(maps, R.id.checkBox_open);
        // slowClick waits for the sozdanie.php request, and the screen finishes once the location
        // exists.
        slowClick(maps, R.id.button3, "sozdanie.php");
        assertTrue(maps.isFinishing());

        JSONArray found = LocationsTest.around(p);
        assertEquals("Площадь", found.getJSONObject(0).getString("base_name_1"));
        assertEquals("o_chat", found.getJSONObject(0).getString("loc_tip"));
        assertEquals(me, found.getJSONObject(0).getString("log_name"));
        // The server joins the corner coordinates with "i", so four corners split into four parts.
        assertEquals(4, found.getJSONObject(0).getString("koord").split("i").length);
        assertEquals("1", text(open(MainActivity.class, at(MainActivity.class, p)), R.id.button_kolLok));
    }

    @Test
    public void aLocationOver70KmIsRefusedAndClearStartsAgain() {
        signIn("ivan");
        double[] p = place();
        MapsActivity maps = open(MapsActivity.class, at(MapsActivity.class, p));
        GoogleMap map = map(maps, R.id.map);
        // a border at London about 200 km long across the 0° meridian
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(51.5, 0), 7));
        // The long edge spans 280 px and the short edge only 30 px, so only the width is expected
        // to exceed the 70 km limit.
        float[][] presses = {{20, 150}, {300, 150}, {300, 180}, {20, 180}};
        for (float[] xy : presses) {
            longPress(maps, R.id.map, xy[0], xy[1]);
        }
        // clear_b restarts the map at p. The same restart follows button_nazad after the refused
        // send below.
        click(maps, R.id.clear_b);
        startsAgainAt(maps, p);
        click(maps, R.id.button1);
        type(maps, R.id.textName, "Область");
        click(maps, R.id.button3);
        assertEquals("Локация не может иметь размер более чем 70км в длину или ширину", toast());
        click(maps, R.id.button_nazad);
        startsAgainAt(maps, p);
    }

    // the map was started again where this one was: its X and Y are handed on
    static void startsAgainAt(MapsActivity maps, double[] p) {
        Intent again = next(maps);
        assertEquals(MapsActivity.class.getName(), again.getComponent().getClassName());
        // A delta of 0 demands the exact double that was handed on, with no rounding.
        assertEquals(p[0], again.getDoubleExtra("X", 0), 0);
        assertEquals(p[1], again.getDoubleExtra("Y", 0), 0);
        assertTrue(maps.isFinishing());
    }

    @Test
    public void theBorderAndThePositionAreShown() {
        // list gives the border corners as "lat,lng" strings, while X and Y give the user's own
        // position.
        Intent intent = new Intent(context(), MapsActivity_loc.class).putExtra("X", 50.5).putExtra("Y", 30.5)
                .putExtra("list", new String[]{"50.4,30.4", "50.4,30.6", "50.6,30.6", "50.6,30.4"});
        MapsActivity_loc border = open(MapsActivity_loc.class, intent);
        GoogleMap map = map(border, R.id.map2);
        assertEquals(4, map.polygons.get(0).points.size());
        assertEquals(30.6, map.polygons.get(0).points.get(1).longitude, 0);
        assertEquals("Вы находитесь здесь", map.markers.get(0).title);
        assertEquals(50.5, map.markers.get(0).position.latitude, 0);
        // The camera is expected on the first corner's latitude, 50.4, not on the marker's 50.5.
        assertEquals(50.4, map.camera.target.latitude, 0);
    }

    static GoogleMap map(FragmentActivity activity, int id) {
        // The one-element array lets the anonymous callback hand the map back to this method.
        final GoogleMap[] map = new GoogleMap[1];
        fragment(activity, id).getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                map[0] = googleMap;
            }
        });
        // idle(0) is relied on to run the queued onMapReady, so map[0] is set before it is
        // returned.
        idle(0);
        return map[0];
    }

    static SupportMapFragment fragment(FragmentActivity activity, int id) {
        // Returns null when no fragment has this id. The cast throws if the fragment is not a
        // SupportMapFragment.
        return (SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(id);
    }

    static void longPress(FragmentActivity activity, int id, float x, float y) {
        View view = fragment(activity, id).getView();
        // Both events share the down time now. The up event is stamped now + 1000, matching the
        // 1000 ms idled between them, which is longer than Android's default long-press timeout.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        idle(1000);
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 1000, MotionEvent.ACTION_UP, x, y, 0));
        // Letting the looper run here lets the map's long-click handling finish before the next
        // press starts.
        idle(0);
    }
}

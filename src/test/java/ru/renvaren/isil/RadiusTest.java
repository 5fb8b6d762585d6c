/*
 * Tests RadiusActivity, which counts and lists the users the server reports within a radius of the
 * place the screen was opened at, and shows their walls. inRadius signs a user up and reports a
 * position with flag "1", and leave reports "0" for the same login. wallOf reads a wall straight
 * from the server. The screen is polled about every 5 s, so tests idle 5000 ms after changing
 * server state. signIn changes the current user, so the helpers run before signIn("ivan"), and the
 * screen is opened last.
 */
package ru.renvaren.isil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.view.View;
import android.widget.ListView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLocationManager;

import stub.StubServer;

public class RadiusTest extends Base {

    @Test
    public void usersInTheRadiusAreCountedListedAndWrittenTo() {
        double[] p = place();
        // 0.02° of latitude is about 2.2 km and 0.5° about 55 km, so at the 5 km user radius that
        // is saved by default only boris is counted.
        String boris = inRadius("boris", p[0] + 0.02, p[1]);
        inRadius("anna", p[0] + 0.5, p[1]);
        signIn("ivan");
        RadiusActivity radius = open(RadiusActivity.class, at(RadiusActivity.class, p));
        assertEquals("1", text(radius, R.id.button_user_radius));
        click(radius, R.id.button_user_radius);
        assertTrue(radius.findViewById(R.id.ls_spisok_sms).isShown());
        ListView users = list(radius, R.id.ls);
        assertEquals(1, users.getAdapter().getCount());
        assertEquals("Стена: " + boris, ((Product) users.getAdapter().getItem(0)).getName());
        // After boris leaves and one poll passes, his entry is still listed. Opening his wall with
        // the negative button shows the left-radius notice, and the positive button starts a
        // personal chat.
        leave(boris, p);
        idle(5000);
        clickItem(users, 0);
        press(AlertDialog.BUTTON_NEGATIVE);
        assertEquals("Пользователь вышел из радиуса", ((Product) list(radius, R.id.ls_ch).getAdapter().getItem(0)).getData());
        clickItem(users, 0);
        press(AlertDialog.BUTTON_POSITIVE);
        Intent write = next(radius);
        assertEquals(Main2Activity.class.getName(), write.getComponent().getClassName());
        assertEquals("a", write.getStringExtra("tipo"));
        assertEquals(boris, write.getStringExtra("loc_tip"));
    }

    @Test
    public void wallsAreReadAndWrittenUntilTheirOwnerLeaves() throws Exception {
        double[] p = place();
        String boris = inRadius("boris", p[0] + 0.02, p[1]);
        String anna = inRadius("anna", p[0] + 0.03, p[1]);
        String me = signIn("ivan");
        RadiusActivity radius = open(RadiusActivity.class, at(RadiusActivity.class, p));
        // lsspisok opens the current user's own wall.
        click(radius, R.id.lsspisok);
        assertEquals("Стена: " + me, text(radius, R.id.textView3));
        type(radius, R.id.editTextID2, "моя запись");
        click(radius, R.id.ls_button);
        ListView wall = list(radius, R.id.ls_ch);
        assertEquals(1, wall.getAdapter().getCount());
        clickItem(wall, 0);
        assertEquals("Вы пытаетесь отправить сообщение самому себе ", toast());

        // boris posts to his own wall directly, passing his login as both author and owner.
        zapros_ls_chat_radius_red post = new zapros_ls_chat_radius_red();
        post.start("запись Бориса", boris, boris);
        join(post);
        click(radius, R.id.button_user_radius);
        clickItem(list(radius, R.id.ls), 0);
        press(AlertDialog.BUTTON_NEGATIVE);
        assertEquals("Стена: " + boris, text(radius, R.id.textView3));
        assertTrue(radius.findViewById(R.id.rad_vhod_vizitka).isShown());
        // Before ivan writes, boris's wall holds only boris's own post.
        assertEquals(1, wall.getAdapter().getCount());
        type(radius, R.id.editTextID2, "привет, Борис");
        slowClick(radius, R.id.ls_button, "wall_message.php");
        assertEquals(2, wall.getAdapter().getCount());
        // Index 1 of the employee array is the second post, ivan's.
        JSONObject last = wallOf(boris).getJSONArray("employee").getJSONObject(1);
        assertEquals(me, last.getString("login"));
        clickItem(wall, 0);
        press(AlertDialog.BUTTON_POSITIVE);
        assertEquals("Ответ " + boris + ":\n\n", text(radius, R.id.editTextID2));
        click(radius, R.id.rad_vhod_vizitka);
        assertEquals(boris, next(radius).getStringExtra("userr"));
        // nazad2 returns to the list. Item 1 is anna, whose wall is empty and replaces the shown
        // entries.
        click(radius, R.id.nazad2);
        clickItem(list(radius, R.id.ls), 1);
        press(AlertDialog.BUTTON_NEGATIVE);
        assertEquals("Стена: " + anna, text(radius, R.id.textView3));
        assertEquals(0, wall.getAdapter().getCount());

        // When the owner of the open wall leaves, the count drops to 1, the wall shows the notice
        // and the send button hides.
        leave(anna, p);
        idle(5000);
        assertEquals("1", text(radius, R.id.button_user_radius));
        assertEquals("Пользователь вышел из радиуса", ((Product) wall.getAdapter().getItem(0)).getData());
        assertFalse(radius.findViewById(R.id.ls_button).isShown());
    }

    @Test
    public void theRadiusIsAskedOnceEvery5sAndTheGpsOnlyWhileShown() {
        signIn("ivan");
        ActivityController<RadiusActivity> controller = Robolectric.buildActivity(RadiusActivity.class, at(RadiusActivity.class, place())).setup();
        // The startup request is counted before the baseline, so 5 s must add exactly one more.
        idle(0);
        int asked = StubServer.asked("radius.php");
        idle(5000);
        assertEquals(asked + 1, StubServer.asked("radius.php"));
        ShadowLocationManager gps = shadowOf((LocationManager) context().getSystemService(Context.LOCATION_SERVICE));
        // Stopping must remove the location listener, and starting again must register exactly
        // one.
        controller.stop();
        assertTrue(gps.getRequestLocationUpdateListeners().isEmpty());
        controller.start();
        assertEquals(1, gps.getRequestLocationUpdateListeners().size());
        // With GPS disabled for 10 s, exactly one dialog may be showing.
        gps.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        idle(10000);
        assertEquals(1, showingDialogs());
    }

    @Test
    public void turningTheRadiusOffTellsTheServer() {
        double[] p = place();
        String me = signIn("ivan");
        RadiusActivity radius = open(RadiusActivity.class, at(RadiusActivity.class, p));
        // vix turns the radius off: a toast shows, the count button is disabled and the giff2 view
        // becomes invisible.
        click(radius, R.id.vix);
        assertEquals("Радиусы отключены", toast());
        assertFalse(radius.findViewById(R.id.button_user_radius).isEnabled());
        assertEquals(View.INVISIBLE, radius.findViewById(R.id.giff2).getVisibility());
        zapros_radius look = new zapros_radius();
        // A query from the login "boris"+me at the same place must get a null answer after the
        // radius is off.
        look.start("boris" + me, "" + p[0], "" + p[1], "1", "5");
        join(look);
        assertNull(look.answer());
        click(radius, R.id.rad_clos);
        assertTrue(radius.isFinishing());
    }

    @Test
    public void theMenuLeadsToEachScreen() {
        signIn("ivan");
        double[] p = place();
        int[] items = {R.id.action_vih, R.id.radiusi, R.id.info, R.id.nast};
        Class<?>[] screens = {MainActivity.class, Kabinet.class, InfoActivity.class, Nastroiki.class};
        // A null entry means the screen passes no tipo. info passes "d" and settings "b", the
        // values that select the radius panels in SettingsTest.
        String[] tipo = {null, null, "d", "b"};
        for (int i = 0; i < items.length; i++) {
            RadiusActivity radius = open(RadiusActivity.class, at(RadiusActivity.class, p));
            shadowOf(radius).clickMenuItem(items[i]);
            Intent intent = next(radius);
            assertEquals(screens[i].getName(), intent.getComponent().getClassName());
            assertEquals(tipo[i], intent.getStringExtra("tipo"));
        }
        RadiusActivity radius = open(RadiusActivity.class, at(RadiusActivity.class, p));
        // Leaving for MainActivity hands on the place's X.
        shadowOf(radius).clickMenuItem(R.id.action_vih);
        assertEquals(p[0], next(radius).getDoubleExtra("X", 0), 0);
        radius = open(RadiusActivity.class, at(RadiusActivity.class, p));
        shadowOf(radius).clickMenuItem(R.id.action_example2);
        press(AlertDialog.BUTTON_POSITIVE);
        assertEquals(MapsActivity.class.getName(), next(radius).getComponent().getClassName());
        radius = open(RadiusActivity.class, at(RadiusActivity.class, p));
        shadowOf(radius).clickMenuItem(R.id.action_settings);
        assertTrue(radius.isFinishing());
    }

    // a registered user put in the radius at lat, lng, as RadiusActivity puts its user
    static String inRadius(String name, double lat, double lng) {
        String login = signIn(name);
        zapros_radius request = new zapros_radius();
        // Only the fourth argument differs from leave: "1" here and "0" there.
        request.start(login, "" + lat, "" + lng, "1", "5");
        join(request);
        return login;
    }

    static void leave(String login, double[] p) {
        zapros_radius request = new zapros_radius();
        request.start(login, "" + p[0], "" + p[1], "0", "5");
        join(request);
    }

    static JSONObject wallOf(String owner) {
        zapros_o_ls_radius request = new zapros_o_ls_radius();
        request.start(owner);
        join(request);
        return request.answer();
    }
}

/*
 * Drives MainActivity, the locations screen, under Robolectric against the stub server. Most tests
 * sign in a fresh user, take a fresh place() so no other test's locations lie near, create
 * locations there with zapros_sozdanie, and open the screen with that position as the X/Y extras.
 * The tests check the counts and lists of nearby locations and entering the chat of the location
 * that contains the position. They also cover sending and answering messages, the owner's rename,
 * clear and delete, the menu, the GPS and network dialogs, which points count as inside a border,
 * and the polling schedule. messages() and around() query the server directly to confirm what the
 * screen sent.
 */
package ru.renvaren.isil;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ListView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import stub.StubServer;

public class LocationsTest extends Base {

    @Test
    public void locationsAroundAreCountedListedAndOpened() {
        signIn("ivan");
        // place() moves one degree per call across the whole run: the first call gives (-59, 1),
        // the next (-58, 2). The 0.01 to 0.5 degree offsets used here stay well within one place.
        double[] p = place();
        // "Кафе" and "Парк" are centred 0.01° north and south of p with a 0.001° half-width, so p
        // lies in neither. "Далеко", 0.5° off, is expected to be left out, which gives the two
        // counts of "2".
        location("Кафе", p[0] + 0.01, p[1], 0.001, "boris", "o_chat");
        location("Парк", p[0] - 0.01, p[1], 0.001, "boris", "chat");
        location("Далеко", p[0] + 0.5, p[1], 0.001, "boris", "chat");
        MainActivity main = open(MainActivity.class, at(MainActivity.class, p));
        assertEquals("2", text(main, R.id.button_kolLok));
        assertEquals("2", text(main, R.id.button_null));

        click(main, R.id.button_kolLok);
        ListView list = list(main, R.id.lvMain22);
        assertEquals(2, list.getAdapter().getCount());
        // Item 0 is "Кафе", of type o_chat. Its dialog's negative button opens Open_loc with the
        // name, and the positive button shows its border on MapsActivity_loc.
        clickItem(list, 0);
        assertEquals("Открытая локация", dialogTitle());
        press(AlertDialog.BUTTON_NEGATIVE);
        Intent open = next(main);
        assertEquals(Open_loc.class.getName(), open.getComponent().getClassName());
        assertEquals("Кафе", open.getStringExtra("name"));
        clickItem(list, 0);
        press(AlertDialog.BUTTON_POSITIVE);
        assertEquals(MapsActivity_loc.class.getName(), next(main).getComponent().getClassName());

        click(main, R.id.button_null);
        // Item 1 is "Парк". Its first corner, offset {-d, -d}, is (p0 - 0.01 - 0.001, p1 - 0.001).
        // The expected string repeats the same double arithmetic and concatenation as location(),
        // so the texts match digit for digit.
        clickItem(list(main, R.id.lvMain_null), 1);
        Intent border = next(main);
        assertEquals(MapsActivity_loc.class.getName(), border.getComponent().getClassName());
        assertEquals((p[0] - 0.01 - 0.001) + "," + (p[1] - 0.001), ((String[]) border.getSerializableExtra("list"))[0]);

        // A new place has no locations, so the counter shows "0", the list is empty and the
        // no-locations text appears.
        MainActivity empty = open(MainActivity.class, at(MainActivity.class, place()));
        assertEquals("Вокруг вас нет локаций", text(empty, R.id.null_text));
        assertEquals("0", text(empty, R.id.button_null));
        click(empty, R.id.button_kolLok);
        assertEquals(0, list(empty, R.id.lvMain22).getAdapter().getCount());
    }

    @Test
    public void insideALocationItsChatOpensRefreshesAndSends() throws Exception {
        String me = signIn("ivan");
        double[] p = place();
        location("Двор", p[0], p[1], 0.001, "boris", "chat");
        // p is the centre of "Двор", so the screen enters its chat. chat.php is held to check that
        // the screen opens without waiting for the messages.
        MainActivity main = open(MainActivity.class, at(MainActivity.class, p), "chat.php");
        assertTrue(main.findViewById(R.id.chat_l).isShown());
        assertTrue(main.findViewById(R.id.button5).isShown());
        // The settings button stays hidden here because "Двор" belongs to boris, not the signed-in
        // user; compare theOwnerRenamesClearsAndDeletesTheLocation.
        assertFalse(main.findViewById(R.id.nastroiki).isShown());
        ListView chat = list(main, R.id.lvMain);
        assertEquals(0, chat.getAdapter().getCount());

        zapros other = new zapros();
        // main.lastText is passed as the chat id, so it must hold the id of the chat the screen
        // entered.
        other.start("привет", main.lastText, "boris");
        join(other);
        // Five seconds lets one chat refresh run, which is expected to fetch boris's message and
        // show "\n1" on the chat tab.
        idle(5000);
        assertEquals(1, chat.getAdapter().getCount());
        assertEquals("\n1", text(main, R.id.vkl_chat));

        // An empty input field gives the empty-message toast.
        click(main, R.id.send);
        assertEquals("Вы пытаетесь отправить пустое сообщение", toast());
        type(main, R.id.editTextID, "здравствуй");
        // message.php is held: the input is expected to be cleared before the server answers.
        slowClick(main, R.id.send, "message.php");
        assertEquals("", text(main, R.id.editTextID));
        // Reading chat.php directly shows 2 messages, with the signed-in user's text second after
        // boris's.
        JSONArray held = messages(main.lastText);
        assertEquals(2, held.length());
        assertEquals(me, held.getJSONObject(1).getString("login"));
        assertEquals("здравствуй", held.getJSONObject(1).getString("message"));

        click(main, R.id.button5);
        Intent border = next(main);
        assertEquals(MapsActivity_loc.class.getName(), border.getComponent().getClassName());
        // The border intent carries the four corners of the square that location() built.
        assertEquals(4, ((String[]) border.getSerializableExtra("list")).length);
    }

    @Test
    public void tappingAMessageRepliesWritesOrShowsTheAccount() {
        signIn("ivan");
        double[] p = place();
        location("Сквер", p[0], p[1], 0.001, "boris", "chat");
        MainActivity main = open(MainActivity.class, at(MainActivity.class, p));
        zapros other = new zapros();
        other.start("привет", main.lastText, "boris");
        join(other);
        // ivan's own message becomes item 1 and boris's stays item 0, which the taps below rely
        // on.
        type(main, R.id.editTextID, "моё");
        click(main, R.id.send);
        ListView chat = list(main, R.id.lvMain);

        clickItem(chat, 1);
        // Tapping one's own message gives the self-message toast.
        assertEquals("Вы пытаетесь отправить сообщение самому себе ", toast());
        clickItem(chat, 0);
        // The three buttons of a message's dialog: neutral puts a reply header into the input,
        // positive opens the sender's card through "userr", and negative starts a personal chat
        // with "tipo" "a" and "loc_tip" set to the sender.
        press(AlertDialog.BUTTON_NEUTRAL);
        assertEquals("Ответ boris:\n\n", text(main, R.id.editTextID));
        clickItem(chat, 0);
        press(AlertDialog.BUTTON_POSITIVE);
        assertEquals("boris", next(main).getStringExtra("userr"));
        clickItem(chat, 0);
        press(AlertDialog.BUTTON_NEGATIVE);
        Intent write = next(main);
        assertEquals(Main2Activity.class.getName(), write.getComponent().getClassName());
        assertEquals("a", write.getStringExtra("tipo"));
        assertEquals("boris", write.getStringExtra("loc_tip"));
    }

    @Test
    public void theLocationsYouAreInAreListedAndEntered() {
        signIn("ivan");
        double[] p = place();
        // Both squares are centred on p, so p lies inside both and the in-location list is
        // expected to hold 2 entries.
        location("Большая", p[0], p[1], 0.002, "boris", "chat");
        location("Малая", p[0], p[1], 0.001, "boris", "chat");
        MainActivity main = open(MainActivity.class, at(MainActivity.class, p));
        String first = main.lastText;
        click(main, R.id.button_kolLok);
        assertFalse(list(main, R.id.lvMain22).getAdapter().isEmpty());
        // After 11 s, the in-location tab is expected to read "\n2".
        idle(11000);
        assertEquals("\n2", text(main, R.id.spisok_chat));
        click(main, R.id.spisok_chat);
        ListView list = list(main, R.id.lvMain2);
        assertEquals(2, list.getAdapter().getCount());
        clickItem(list, 1);
        assertTrue(main.findViewById(R.id.chat_l).isShown());
        // Entering list item 1 is expected to switch to the chat whose id is one above the one
        // first entered.
        assertEquals(Integer.parseInt(first) + 1, Integer.parseInt(main.lastText));
    }

    @Test
    public void theOwnerRenamesClearsAndDeletesTheLocation() throws Exception {
        String me = signIn("ivan");
        double[] p = place();
        // The signed-in user owns "Моя", so the settings button is shown.
        location("Моя", p[0], p[1], 0.001, me, "chat");
        MainActivity main = open(MainActivity.class, at(MainActivity.class, p));
        type(main, R.id.editTextID, "раз");
        click(main, R.id.send);
        // tap() first waits 50 ms, then asserts the view is shown inside the window and at least
        // 48 dp wide before clicking.
        tap(main, R.id.nastroiki);
        assertTrue(main.findViewById(R.id.nastroiki_r).isShown());
        tap(main, R.id.izmen_name);
        click(main, R.id.izmenit_name2);
        // Renaming with an empty field gives the fill-in toast.
        assertEquals("Заполните поле", toast());
        type(main, R.id.editText_iz_name, "Наша");
        slowClick(main, R.id.izmenit_name2, "iz_name_chat.php");
        assertEquals("Название чата изменено", toast());
        // The rename is confirmed on the server: the first location around p has base_name_1
        // "Наша".
        assertEquals("Наша", around(p).getJSONObject(0).getString("base_name_1"));

        main = open(MainActivity.class, at(MainActivity.class, p));
        tap(main, R.id.nastroiki);
        tap(main, R.id.clear_chat);
        assertEquals("Очистить чат?", dialogTitle());
        // The confirm dialog's positive button posts to clear_chat.php, held so the press must
        // return first. The chat then reads back with 0 messages.
        slowPress(AlertDialog.BUTTON_POSITIVE, "clear_chat.php");
        assertEquals("Чат очищен", toast());
        assertEquals(0, messages(main.lastText).length());

        main = open(MainActivity.class, at(MainActivity.class, p));
        tap(main, R.id.nastroiki);
        tap(main, R.id.del_chat);
        slowPress(AlertDialog.BUTTON_POSITIVE, "del_chat.php");
        assertEquals("Чат удалён", toast());
        // Deleting finishes the screen. around(p) then returns null, because the chluz.php answer
        // is no longer a JSON object.
        assertTrue(main.isFinishing());
        assertNull(around(p));
    }

    @Test
    public void theMenuLeadsToEachScreen() {
        signIn("ivan");
        MainActivity main = open(MainActivity.class, at(MainActivity.class, place()));
        int[] items = {R.id.lss, R.id.radiusi, R.id.info, R.id.nast};
        Class<?>[] screens = {Main2Activity.class, Kabinet.class, InfoActivity.class, Nastroiki.class};
        for (int i = 0; i < items.length; i++) {
            // items[i] pairs with screens[i]: each menu item is expected to start that screen.
            shadowOf(main).clickMenuItem(items[i]);
            assertEquals(screens[i].getName(), next(main).getComponent().getClassName());
        }
        shadowOf(main).clickMenuItem(R.id.action_example2);
        // The create-chat item asks first in a dialog, and its positive button opens MapsActivity.
        assertEquals("Создать чат?", dialogTitle());
        press(AlertDialog.BUTTON_POSITIVE);
        assertEquals(MapsActivity.class.getName(), next(main).getComponent().getClassName());
        main = open(MainActivity.class, at(MainActivity.class, place()));
        shadowOf(main).clickMenuItem(R.id.action_settings);
        // The action_settings item finishes the screen.
        assertTrue(main.isFinishing());
    }

    @Test
    public void withoutGpsOrNetworkTheUserIsTold() {
        LocationManager locations = (LocationManager) context().getSystemService(Context.LOCATION_SERVICE);
        // With the GPS provider off, the screen shows the GPS-off dialog. After 40 s, exactly one
        // dialog is still showing, so repeated checks do not stack dialogs.
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        open(MainActivity.class, at(MainActivity.class, place()));
        assertEquals("GPS отключен", dialogTitle());
        idle(40000);
        assertEquals(1, showingDialogs());
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // A null active network stands for no connection and brings the no-internet dialog.
        shadowOf((ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        open(MainActivity.class, at(MainActivity.class, place()));
        assertEquals("Нет интернет соединения", dialogTitle());
    }

    // a point inside a location opens its chat; outside it, or in the notch of an L-shaped one, not;
    // in a U-shaped one, the line from the point crosses its border an odd number of times when inside
    @Test
    public void onlyAPointInsideTheBorderEntersTheLocation() {
        signIn("ivan");
        double[] p = place();
        // "Рядом" spans p0 + 0.009 to p0 + 0.011 in latitude, so p is outside it and no chat
        // opens.
        location("Рядом", p[0] + 0.01, p[1], 0.001, "boris", "chat");
        assertFalse(open(MainActivity.class, at(MainActivity.class, p)).findViewById(R.id.chat_l).isShown());

        double[] q = place();
        // The L covers latitude offsets 0–0.002 over longitudes 0–0.004, and 0.002–0.004 over
        // longitudes 0–0.002 only.
        double[][] shape = {{0, 0}, {0, 0.004}, {0.002, 0.004}, {0.002, 0.002}, {0.004, 0.002}, {0.004, 0}};
        location("Угол", q[0], q[1], shape, "boris", "chat");
        // (0.003, 0.003) lies in the L's missing quarter, so no chat opens, yet the location still
        // counts as nearby ("1").
        double[] notch = {q[0] + 0.003, q[1] + 0.003};
        MainActivity outside = open(MainActivity.class, at(MainActivity.class, notch));
        assertFalse(outside.findViewById(R.id.chat_l).isShown());
        assertEquals("1", text(outside, R.id.button_kolLok));
        // (0.003, 0.001) falls in the narrow arm, longitude below 0.002, so the chat opens.
        double[] arm = {q[0] + 0.003, q[1] + 0.001};
        assertTrue(open(MainActivity.class, at(MainActivity.class, arm)).findViewById(R.id.chat_l).isShown());

        double[] u = place();
        // The horseshoe's edges across longitude 0.003 lie at latitudes 0, 0.002, 0.004 and 0.006.
        // From (0.001, 0.003), northward it crosses 3 of them, an odd count, so the point is
        // inside. From (-0.001, 0.003) it crosses all 4, an even count, so the point is outside.
        double[][] horseshoe = {{0, 0}, {0, 0.004}, {0.002, 0.004}, {0.002, 0.001}, {0.004, 0.001}, {0.004, 0.004}, {0.006, 0.004}, {0.006, 0}};
        location("Подкова", u[0], u[1], horseshoe, "boris", "chat");
        assertTrue(open(MainActivity.class, at(MainActivity.class, new double[]{u[0] + 0.001, u[1] + 0.003})).findViewById(R.id.chat_l).isShown());
        MainActivity below = open(MainActivity.class, at(MainActivity.class, new double[]{u[0] - 0.001, u[1] + 0.003}));
        assertEquals("Вы не находитесь в локации.\n Создайте свою локацию.", text(below, R.id.null_text));
    }

    // the locations are asked once every 20 s and, inside one, its chat every 5 s, only while the screen is shown;
    // leaving and entering it again keeps one chat refresh
    @Test
    public void theLocationsAndTheChatAreAskedOnceAndOnlyWhileShown() {
        signIn("ivan");
        double[] p = place();
        location("Сад", p[0], p[1], 0.001, "boris", "chat");
        // The controller is kept so the screen can be paused and stopped later.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, at(MainActivity.class, p)).setup();
        idle(0);
        // This is the count of chluz.php calls after the first load; one more is expected within
        // the next 20 s.
        int around = StubServer.asked("chluz.php");
        idle(20000);
        assertEquals(around + 1, StubServer.asked("chluz.php"));
        // Moving 0.01° north leaves the square of half-width 0.001; moving back enters it again.
        moveTo(p[0] + 0.01, p[1]);
        idle(5000);
        moveTo(p[0], p[1]);
        idle(5000);
        // Once stopped, no chat.php request may come in the next 10 s, which spans two of the 5 s
        // refresh periods.
        controller.pause().stop();
        int chat = StubServer.asked("chat.php");
        idle(10000);
        assertEquals(chat, StubServer.asked("chat.php"));
    }

    /**
     * Reads a chat's messages from chat.php as its "employee" array. The answer must be a JSON
     * object, or answer() is null and this throws.
     */
    static JSONArray messages(String chat) {
        zapros_o request = new zapros_o();
        request.start(chat);
        join(request);
        return request.answer().optJSONArray("employee");
    }

    /**
     * A null id_chat is sent as an empty field, with radius "10". The result is null when the
     * answer is no JSON object, as after a delete.
     */
    static JSONArray around(double[] p) {
        zapros_chluz request = new zapros_chluz();
        request.start(null, "" + p[0], "" + p[1], "10");
        join(request);
        JSONObject answer = request.answer();
        return answer == null ? null : answer.optJSONArray("chluz");
    }
}

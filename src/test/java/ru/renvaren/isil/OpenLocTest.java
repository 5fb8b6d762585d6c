/*
 * Tests the open-location chat screen Open_loc. openLocation creates a location at a new place
 * with boris as its author, finds its chat id through LocationsTest.around and posts one message
 * as boris, so each chat starts with one entry. The first test sends a message, receives one,
 * replies and saves the location in the local contacts table. The second test counts chat.php
 * requests over 10 s after the activity leaves the screen and returns.
 */
package ru.renvaren.isil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.ListView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import stub.StubServer;

public class OpenLocTest extends Base {

    @Test
    public void anOpenLocationsChatIsReadWrittenAndKeptInFavourites() throws Exception {
        String me = signIn("ivan");
        String id = openLocation("Клуб");
        // The open helper waits for the first chat.php request before returning the screen.
        Open_loc open = open(Open_loc.class, new Intent(context(), Open_loc.class).putExtra("tipo", id).putExtra("name", "Клуб"), "chat.php");
        assertEquals("Открытая локация: Клуб", open.getSupportActionBar().getTitle());
        ListView chat = list(open, R.id.lvMain);
        assertEquals(1, chat.getAdapter().getCount());

        // An empty message is refused with a toast and nothing is sent.
        click(open, R.id.send);
        assertEquals("Вы пытаетесь отправить пустое сообщение", toast());
        type(open, R.id.editTextID, "всем привет");
        slowClick(open, R.id.send, "message.php");
        JSONObject sent = LocationsTest.messages(id).getJSONObject(1);
        assertEquals(me, sent.getString("login"));
        // The stored message must carry imgurl "1", and the own message's row must show its
        // img_img view.
        assertEquals("1", sent.getString("imgurl"));
        assertEquals(View.VISIBLE, item(chat, 1).findViewById(R.id.img_img).getVisibility());

        // zapros posts as boris from outside the screen. idle(6000) covers more than one 5 s poll,
        // so the chat grows to three entries: the welcome, ivan's message and boris's reply.
        zapros other = new zapros();
        other.start("и тебе", id, "boris");
        join(other);
        idle(6000);
        assertEquals(3, chat.getAdapter().getCount());
        assertEquals("\n3", text(open, R.id.vkl_chat));

        // Item 1 is ivan's own message, and item 2 is boris's. On item 2 the positive button
        // quotes boris into the text field, and the negative button opens a personal chat with
        // tipo "a" and loc_tip set to the author.
        clickItem(chat, 1);
        assertEquals("Вы пытаетесь отправить сообщение самому себе ", toast());
        clickItem(chat, 2);
        press(AlertDialog.BUTTON_POSITIVE);
        assertEquals("Ответ boris:\n\n", text(open, R.id.editTextID));
        clickItem(chat, 2);
        press(AlertDialog.BUTTON_NEGATIVE);
        Intent write = next(open);
        assertEquals("a", write.getStringExtra("tipo"));
        assertEquals("boris", write.getStringExtra("loc_tip"));

        click(open, R.id.spisok_izb);
        assertEquals("Добавлена в избранное", toast());
        assertFalse(open.findViewById(R.id.spisok_izb).isShown());
        // Favourites are read from the local contacts table: the name is stored in name and the
        // chat id in mail.
        Cursor favourites = new DBHelper(context()).getReadableDatabase().query("contacts", null, null, null, null, null, null);
        favourites.moveToFirst();
        assertEquals("Клуб", favourites.getString(favourites.getColumnIndex("name")));
        assertEquals(id, favourites.getString(favourites.getColumnIndex("mail")));
    }

    // after a quick switch away and back, the chat is asked once every 5 s
    @Test
    public void theChatIsAskedOnceEvery5sAfterAQuickReturn() throws Exception {
        signIn("ivan");
        String id = openLocation("Бар");
        ActivityController<Open_loc> controller = Robolectric.buildActivity(Open_loc.class, new Intent(context(), Open_loc.class).putExtra("tipo", id).putExtra("name", "Бар")).setup();
        idle(2000);
        // Pauses, stops and resumes the activity right after setup. If a second poller outlived
        // the first, the count would grow by more than 2 in 10 s.
        controller.pause().stop().restart().start().resume();
        idle(0);
        // The baseline is taken after the return settles, so 10 s at one request per 5 s must add
        // exactly 2.
        int asked = StubServer.asked("chat.php");
        idle(10000);
        assertEquals(asked + 2, StubServer.asked("chat.php"));
    }

    // an open location with one message of boris's, as MapsActivity creates it; its chat id
    static String openLocation(String name) throws Exception {
        double[] p = place();
        // o_chat is the location type that MapsActivity gives an open location, as MapsTest
        // checks.
        location(name, p[0], p[1], 0.001, "boris", "o_chat");
        JSONArray found = LocationsTest.around(p);
        String id = found.getJSONObject(0).getString("id_chat");
        zapros message = new zapros();
        message.start("добро пожаловать", id, "boris");
        // join waits for the posting thread, so the message exists before any screen reads the
        // chat.
        join(message);
        return id;
    }
}

/*
 * Tests Main2Activity, which its "tipo" extra switches between a one-to-one chat ("a", with
 * loc_tip naming the other user) and the list of chats ("b"). login rewrites the current login
 * kept in shared preferences "v", so one test can act as several signed-up users in turn. write
 * and messages then open a fresh activity for whoever is current. Unread counts and read states
 * are checked from each side after messages pass between three users.
 */
package ru.renvaren.isil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.ListView;

import org.junit.Test;

public class PersonalTest extends Base {

    @Test
    public void aChatWithAUserIsOpenedAndWrittenTo() {
        String boris = signIn("boris");
        // signIn leaves ivan as the current user, and boris stays only as the other party.
        String me = signIn("ivan");
        Main2Activity chat = open(Main2Activity.class, new Intent(context(), Main2Activity.class).putExtra("tipo", "a").putExtra("loc_tip", boris), "ls_newchat.php");
        assertTrue(chat.findViewById(R.id.ls_chat).isShown());
        assertEquals(boris, text(chat, R.id.ls_kab));
        type(chat, R.id.editTextID2, "как дела?");
        slowClick(chat, R.id.ls_button, "ls_message.php");
        ListView messages = list(chat, R.id.ls_ch);
        assertEquals(1, messages.getAdapter().getCount());
        assertEquals("1", text(chat, R.id.button2ter));
        assertEquals(me, ((Product) messages.getAdapter().getItem(0)).getName());
        // Opening a chat with boris a second time must yield the same surnames_lss as the first,
        // so the chat is reused rather than created twice.
        assertEquals(chat.surnames_lss, write(boris).surnames_lss);
        click(chat, R.id.b_vhod_vizitka);
        // The b_vhod_vizitka button starts a screen with "userr" set to the other user's login.
        assertEquals(boris, next(chat).getStringExtra("userr"));
    }

    @Test
    public void theListShowsEachChatsStateAndTheUnreadCount() {
        String boris = signIn("boris");
        String anna = signIn("anna");
        String ivan = signIn("ivan");
        assertFalse(messages().findViewById(R.id.textView10).isShown());
        // ivan writes to boris, anna writes to ivan and boris writes to ivan. ivan ends with two
        // chats that have incoming messages, and anna's message stays unread.
        send(write(boris), "привет, Борис");
        login(anna);
        send(write(ivan), "привет от Анны");
        login(boris);
        send(write(ivan), "привет от Бориса");

        login(ivan);
        Main2Activity list = messages();
        // textView10 shows the 2 chats with unread messages for ivan.
        assertEquals("2", text(list, R.id.textView10));
        click(list, R.id.lsspisok);
        assertTrue(list.findViewById(R.id.ls_spisok_sms).isShown());
        ListView chats = list(list, R.id.ls);
        assertEquals(2, chats.getAdapter().getCount());
        // Item 0 is the chat with boris, whose id boris posts to below. Its text marks a new
        // incoming message.
        assertEquals("вам сообщение", ((Product) chats.getAdapter().getItem(0)).getText());
        clickItem(chats, 0);
        assertTrue(list.findViewById(R.id.ls_chat).isShown());
        ListView chat = list(list, R.id.ls_ch);
        // That chat holds ivan's first message and boris's reply, and ivan's answer makes three.
        assertEquals(2, chat.getAdapter().getCount());
        type(list, R.id.editTextID2, "ответ");
        slowClick(list, R.id.ls_button, "ls_message.php");
        assertEquals(3, chat.getAdapter().getCount());

        login(boris);
        // zapros_ls_chat posts as boris directly. The 5 s idle lets the still-open chat's poll
        // pick the post up.
        zapros_ls_chat more = new zapros_ls_chat();
        more.start("ещё", ((Product) chats.getAdapter().getItem(0)).getId(), boris);
        join(more);
        idle(5000);
        assertEquals(4, chat.getAdapter().getCount());

        login(ivan);
        idle(5000);
        // Once ivan has read the chat, its entry text becomes a single space.
        assertEquals(" ", ((Product) list(list, R.id.ls).getAdapter().getItem(0)).getText());
        login(anna);
        Main2Activity annas = messages();
        assertFalse(annas.findViewById(R.id.textView10).isShown());
        click(annas, R.id.lsspisok);
        // anna sees her chat marked unread, because ivan never opened it.
        assertEquals("не прочитано", ((Product) list(annas, R.id.ls).getAdapter().getItem(0)).getText());
    }

    @Test
    public void theMenuLeadsToEachScreen() {
        signIn("ivan");
        // items and screens pair up by index, and only the info item also passes tipo "c".
        int[] items = {R.id.action_vih, R.id.radiusi, R.id.info};
        Class<?>[] screens = {MainActivity.class, Kabinet.class, InfoActivity.class};
        for (int i = 0; i < items.length; i++) {
            Main2Activity list = messages();
            shadowOf(list).clickMenuItem(items[i]);
            Intent intent = next(list);
            assertEquals(screens[i].getName(), intent.getComponent().getClassName());
            if (items[i] == R.id.info) {
                assertEquals("c", intent.getStringExtra("tipo"));
            }
        }
        Main2Activity list = messages();
        // action_example2 asks for confirmation before MapsActivity starts, and action_settings
        // finishes the list screen.
        shadowOf(list).clickMenuItem(R.id.action_example2);
        press(AlertDialog.BUTTON_POSITIVE);
        assertEquals(MapsActivity.class.getName(), next(list).getComponent().getClassName());
        list = messages();
        shadowOf(list).clickMenuItem(R.id.action_settings);
        assertTrue(list.isFinishing());
    }

    static Main2Activity write(String other) {
        return open(Main2Activity.class, new Intent(context(), Main2Activity.class).putExtra("tipo", "a").putExtra("loc_tip", other));
    }

    static Main2Activity messages() {
        return open(Main2Activity.class, new Intent(context(), Main2Activity.class).putExtra("tipo", "b"));
    }

    static void send(Main2Activity chat, String text) {
        type(chat, R.id.editTextID2, text);
        click(chat, R.id.ls_button);
    }

    static void login(String login) {
        // Mode 0 is MODE_PRIVATE. commit writes synchronously, so the next activity opened reads
        // the new login.
        context().getSharedPreferences("v", 0).edit().putString("v", login).commit();
    }
}

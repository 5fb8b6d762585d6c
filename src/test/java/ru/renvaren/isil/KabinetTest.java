/*
 * Drives Kabinet, the account screen, and Vizitka, the user card, under Robolectric against the
 * stub server. The first test adds two favourites through Open_loc and follows them back from the
 * account's list, then clears them. The second saves a status and an about text, then reads both
 * back on a new Kabinet and on the user's own card. The third follows the account's links to the
 * picture and messages screens and opens another user's card.
 */
package ru.renvaren.isil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;

import org.json.JSONObject;
import org.junit.Test;

public class KabinetTest extends Base {

    @Test
    public void favouritesAreListedOpenedAndCleared() throws Exception {
        // signIn appends System.nanoTime() to the name, so this is a brand-new user whose
        // favourites list starts empty.
        signIn("ivan");
        Kabinet kabinet = open(Kabinet.class);
        click(kabinet, R.id.izbran);
        // With no favourites saved, opening the favourites panel only shows the empty-list toast.
        assertEquals("Список пуст", toast());
        // The returned ids go out as the "tipo" extra and the names as "name", the same pair the
        // favourites list is later expected to send back.
        String[] ids = {OpenLocTest.openLocation("Клуб"), OpenLocTest.openLocation("Бар")};
        String[] names = {"Клуб", "Бар"};
        for (int i = 0; i < 2; i++) {
            Open_loc open = open(Open_loc.class, new Intent(context(), Open_loc.class).putExtra("tipo", ids[i]).putExtra("name", names[i]));
            click(open, R.id.spisok_izb);
        }

        // Kabinet is reopened so that it reads the favourites saved by the two Open_loc screens.
        kabinet = open(Kabinet.class);
        click(kabinet, R.id.izbran);
        assertTrue(kabinet.findViewById(R.id.izbrannoe).isShown());
        ListView list = list(kabinet, R.id.ls_izb);
        assertEquals(2, list.getAdapter().getCount());
        // Item 1 is "Бар", the second favourite added, so the list is expected to keep the order
        // of adding.
        clickItem(list, 1);
        Intent open = next(kabinet);
        assertEquals(Open_loc.class.getName(), open.getComponent().getClassName());
        assertEquals(ids[1], open.getStringExtra("tipo"));
        assertEquals("Бар", open.getStringExtra("name"));

        // Right after the clear button, the adapter is expected to report 1 item. The empty-list
        // toast only comes once the panel is left through kab_naz3 and opened again.
        click(kabinet, R.id.btnClear);
        assertEquals(1, list.getAdapter().getCount());
        click(kabinet, R.id.kab_naz3);
        click(kabinet, R.id.izbran);
        assertEquals("Список пуст", toast());
    }

    @Test
    public void statusAndAboutAreSavedAndShownOnTheCard() throws Exception {
        String me = signIn("ivan");
        Kabinet kabinet = open(Kabinet.class);
        assertEquals("Аккаунт: " + me, kabinet.getSupportActionBar().getTitle());
        click(kabinet, R.id.bosebe);
        assertEquals("", text(kabinet, R.id.editTextStatus));
        type(kabinet, R.id.editTextStatus, "на работе");
        click(kabinet, R.id.statuSsave);
        assertEquals("Статус сохранен", toast());
        // The save button starts this request thread and shows its toast without waiting. Joining
        // it makes sure the status reached the server before the next save and before the reopen.
        join(kabinet.Zapros_iz_status);
        type(kabinet, R.id.editTextAbout, "люблю кофе");
        click(kabinet, R.id.aboutSave);
        assertEquals("Информация сохранена", toast());
        join(kabinet.Zapros_iz_about);

        kabinet = open(Kabinet.class);
        // about.php is held, so the click must return before the answer; the status and about
        // fields are checked only after the held answers are let go.
        slowClick(kabinet, R.id.bosebe, "about.php");
        assertEquals("на работе", text(kabinet, R.id.editTextStatus));
        assertEquals("люблю кофе", text(kabinet, R.id.editTextAbout));

        click(kabinet, R.id.kab_naz2);
        click(kabinet, R.id.smotret);
        // The intent started by smotret opens the card, and about.php is held while it opens. The
        // card is expected to show the signed-in login with the saved status and about text.
        Vizitka card = open(Vizitka.class, next(kabinet), "about.php");
        assertEquals(me, text(card, R.id.textView51));
        assertEquals("на работе", text(card, R.id.editTextStatus));
        assertEquals("люблю кофе", text(card, R.id.editTextAbout));
        click(card, R.id.ls_vizitka);
        // On one's own card, the message button yields the self-message toast instead of opening a
        // chat.
        assertEquals("Вы пытаетесь отправить сообщение самому себе ", toast());
    }

    @Test
    public void theAccountLeadsToMessagesThePictureAndAnotherUsersCard() throws Exception {
        signIn("ivan");
        Kabinet kabinet = open(Kabinet.class);
        click(kabinet, R.id.imageViewPrev);
        assertEquals(Foto.class.getName(), next(kabinet).getComponent().getClassName());
        kabinet = open(Kabinet.class);
        click(kabinet, R.id.stena);
        Intent messages = next(kabinet);
        assertEquals(Main2Activity.class.getName(), messages.getComponent().getClassName());
        assertEquals("b", messages.getStringExtra("tipo"));

        // boris's status is written straight to the server. The later signIn("ivan") registers yet
        // another fresh user, so the card opened below is someone else's.
        String boris = signIn("boris");
        zapros_iz_status status = new zapros_iz_status();
        status.start(boris, "в отпуске");
        join(status);
        signIn("ivan");
        Vizitka card = open(Vizitka.class, new Intent(context(), Vizitka.class).putExtra("userr", boris));
        assertEquals(boris, text(card, R.id.textView51));
        assertEquals("в отпуске", text(card, R.id.editTextStatus));
        click(card, R.id.ls_vizitka);
        Intent write = next(card);
        assertEquals("a", write.getStringExtra("tipo"));
        // Writing from another user's card starts a personal chat, "tipo" "a", with "loc_tip"
        // holding that user's login, as a message tap does in LocationsTest.
        assertEquals(boris, write.getStringExtra("loc_tip"));
    }
}

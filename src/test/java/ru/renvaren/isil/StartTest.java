/*
 * Drives the start screen and the login form through helpers inherited from Base, with the stub
 * server answering the login requests. The first test checks which activity each start button's
 * intent names and that two of them carry the GPS position as X and Y. The others check the
 * server's answer as shown in a toast, and what the login form stores in shared preferences.
 */
package ru.renvaren.isil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;

import org.junit.Test;

import stub.StubServer;

public class StartTest extends Base {

    @Test
    public void startScreenOpensEachScreenWithTheGpsPosition() {
        moveTo(55.75, 37.61);
        StartActivity start = open(StartActivity.class);
        // buttons and screens are parallel arrays: index i pairs a button with the activity its
        // intent must name, so both must keep the same order and length.
        int[] buttons = {R.id.start_login, R.id.start_lokacii, R.id.start_radius, R.id.start_info, R.id.start_photo};
        Class<?>[] screens = {LoginActivity.class, MainActivity.class, RadiusActivity.class, InfoActivity.class, Photo.class};
        for (int i = 0; i < buttons.length; i++) {
            click(start, buttons[i]);
            Intent intent = next(start);
            assertEquals(screens[i].getName(), intent.getComponent().getClassName());
            // Only indexes 1 and 2 (MainActivity and RadiusActivity) are checked for X and Y; a
            // missing extra gives the default 0, which fails the comparison.
            if (i == 1 || i == 2) {
                assertEquals(55.75, intent.getDoubleExtra("X", 0), 0);
                assertEquals(37.61, intent.getDoubleExtra("Y", 0), 0);
            }
        }
        // InfoActivity is then really opened from the intent to see that its info_glav view is
        // shown.
        click(start, R.id.start_info);
        InfoActivity info = open(InfoActivity.class, next(start));
        assertTrue(info.info_glav.isShown());
    }

    @Test
    public void newUserRegistersThenSignsInAndAWrongPasswordIsRefused() {
        // The nanoTime suffix makes the login unknown to the server, so the first call registers
        // it and the second signs in.
        String login = "anna" + System.nanoTime();
        assertEquals(" Вы зарегистрированы", signInWith(login, "secret", "a@mail.example"));
        // After a sign-in the login is kept in preferences file "v" under key "v".
        assertEquals(login, context().getSharedPreferences("v", Context.MODE_PRIVATE).getString("v", ""));
        assertEquals(" Вы вошли", signInWith(login, "secret", "a@mail.example"));
        assertEquals(" Неверный пароль", signInWith(login, "wrong", "a@mail.example"));

        // The stub drops login.php requests until letGo(), so this click's request gets no answer;
        // the form must show the failure toast and stay open.
        StubServer.drop("login.php");
        LoginActivity offline = filled(login, "secret", "a@mail.example");
        click(offline, R.id.sign_in_register);
        StubServer.letGo();
        assertEquals("xnj nj gjikj yt nfr", toast());
        assertFalse(offline.isFinishing());
    }

    @Test
    public void anEmptyFieldIsRefusedBeforeTheServer() {
        // Each row leaves exactly one of login, password and email empty.
        String[][] forms = {{"", "p", "e"}, {"l", "", "e"}, {"l", "p", ""}};
        for (String[] form : forms) {
            assertEquals("Заполните все поля", signInWith(form[0], form[1], form[2]));
        }
        // No refused form may store a login.
        assertFalse(context().getSharedPreferences("v", Context.MODE_PRIVATE).contains("v"));
    }

    private String signInWith(String login, String password, String email) {
        LoginActivity activity = filled(login, password, email);
        slowClick(activity, R.id.sign_in_register, "login.php");
        // The activity finishes exactly when the toast starts with " Вы", the prefix both success
        // answers share.
        assertEquals(toast().startsWith(" Вы"), activity.isFinishing());
        return toast();
    }

    private LoginActivity filled(String login, String password, String email) {
        LoginActivity activity = open(LoginActivity.class);
        type(activity, R.id.login, login);
        type(activity, R.id.password, password);
        type(activity, R.id.email, email);
        return activity;
    }
}

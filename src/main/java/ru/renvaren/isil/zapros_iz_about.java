/*
 * Posts the login and new about text to iz_about.php.
 */
package ru.renvaren.isil;

public class zapros_iz_about extends zapros_server {

    public void start(String login, String about) {
        send("iz_about.php", "login", login, "about", about);
    }
}

/*
 * Posts the login and new picture URL to iz_url.php.
 */
package ru.renvaren.isil;

public class zapros_iz_url extends zapros_server {

    public void start(String login, String urlimg) {
        send("iz_url.php", "login", login, "urlimg", urlimg);
    }
}

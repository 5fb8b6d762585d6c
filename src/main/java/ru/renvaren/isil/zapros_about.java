/*
 * Posts a login to about.php to fetch that user's profile.
 */
package ru.renvaren.isil;

public class zapros_about extends zapros_server {

    public void start(String login) {
        send("about.php", "login", login);
    }
}

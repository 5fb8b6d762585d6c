/*
 * Posts the login and new status to iz_status.php.
 */
package ru.renvaren.isil;

public class zapros_iz_status extends zapros_server {

    public void start(String login, String status) {
        send("iz_status.php", "login", login, "status", status);
    }
}

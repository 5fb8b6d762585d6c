/*
 * Posts the login, password and email to login.php on a thread.
 */
package ru.renvaren.isil;

public class zapros_login extends zapros_server {

    public void start(String login, String password, String email) {
        send("login.php", "login", login, "password", password, "email", email);
    }
}

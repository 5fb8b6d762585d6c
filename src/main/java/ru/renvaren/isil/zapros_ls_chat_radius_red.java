/*
 * Posts a message, sender login and wall owner to wall_message.php.
 */
package ru.renvaren.isil;

public class zapros_ls_chat_radius_red extends zapros_server {

    public void start(String message, String login, String owner) {
        send("wall_message.php", "message", message, "login", login, "owner", owner);
    }
}

/*
 * Posts a personal message, its chat id and sender to ls_message.php.
 */
package ru.renvaren.isil;

public class zapros_ls_chat extends zapros_server {

    public void start(String message, String id_chat, String login) {
        send("ls_message.php", "message", message, "id_chat", id_chat, "login", login);
    }
}

/*
 * Posts a chat message with its chat id and sender login to message.php.
 */
package ru.renvaren.isil;

public class zapros extends zapros_server {

    public void start(String message, String id_chat, String login) {
        send("message.php", "message", message, "id_chat", id_chat, "login", login);
    }
}

/*
 * Posts a chat id to chat.php for its messages.
 */
package ru.renvaren.isil;

public class zapros_o extends zapros_server {

    public void start(String id_chat) {
        send("chat.php", "id_chat", id_chat);
    }
}

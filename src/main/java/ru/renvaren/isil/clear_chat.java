/*
 * Posts the chat id to clear_chat.php on a new thread.
 */
package ru.renvaren.isil;

public class clear_chat extends zapros_server {

    public void start(String id_chat) {
        send("clear_chat.php", "id_chat", id_chat);
    }
}

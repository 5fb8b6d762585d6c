/*
 * Posts the chat id and position to del_chat.php on a thread.
 */
package ru.renvaren.isil;

public class del_chat extends zapros_server {

    public void start(String id_chat, String lat, String lng) {
        send("del_chat.php", "id_chat", id_chat, "lat", lat, "lng", lng);
    }
}

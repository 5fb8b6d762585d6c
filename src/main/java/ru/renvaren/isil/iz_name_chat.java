/*
 * Posts the chat id, new name and position to iz_name_chat.php.
 */
package ru.renvaren.isil;

public class iz_name_chat extends zapros_server {

    public void start(String id_chat, String name, String lat, String lng) {
        send("iz_name_chat.php", "id_chat", id_chat, "name", name, "lat", lat, "lng", lng);
    }
}

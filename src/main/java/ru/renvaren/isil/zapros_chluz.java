/*
 * Posts chat id, position and radius to chluz.php on a thread.
 */
package ru.renvaren.isil;

public class zapros_chluz extends zapros_server {

    public void start(String id_chat, String lat, String lng, String radius) {
        send("chluz.php", "id_chat", id_chat, "lat", lat, "lng", lng, "radius", radius);
    }
}

/*
 * Posts to message.php like zapros, adding the image URL as imgurl.
 */
package ru.renvaren.isil;

public class zapros_img extends zapros_server {

    public void start(String message, String id_chat, String login, String imgurl) {
        send("message.php", "message", message, "id_chat", id_chat, "login", login, "imgurl", imgurl);
    }
}

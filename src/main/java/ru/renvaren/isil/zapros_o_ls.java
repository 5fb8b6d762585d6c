/*
 * Posts login and chat id to ls_chat.php for personal messages.
 */
package ru.renvaren.isil;

public class zapros_o_ls extends zapros_server {

    public void start(String login, String id_chat) {
        send("ls_chat.php", "login", login, "id_chat", id_chat);
    }
}

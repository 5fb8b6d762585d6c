/*
 * Posts a login to ls_spisok.php for its personal chats.
 */
package ru.renvaren.isil;

public class zapros_ls_spisok extends zapros_server {

    public void start(String login) {
        send("ls_spisok.php", "login", login);
    }
}

/*
 * Posts the wall owner's login to wall.php on a thread.
 */
package ru.renvaren.isil;

public class zapros_o_ls_radius extends zapros_server {

    public void start(String owner) {
        send("wall.php", "owner", owner);
    }
}

/*
 * Posts the login, position, dostup and radius to radius.php on a new thread.
 */
package ru.renvaren.isil;

public class zapros_radius extends zapros_server {

    public void start(String login, String lat, String lng, String dostup, String radius) {
        send("radius.php", "login", login, "lat", lat, "lng", lng, "dostup", dostup, "radius", radius);
    }
}

/*
 * Posts a new location to sozdanie.php: its name, koord corner string, centre lat/lng, owner login
 * and loc_tip.
 */
package ru.renvaren.isil;

public class zapros_sozdanie extends zapros_server {

    public void start(String name, String koord, String lat, String lng, String login, String loc_tip) {
        send("sozdanie.php", "name", name, "koord", koord, "lat", lat, "lng", lng, "login", login, "loc_tip", loc_tip);
    }
}

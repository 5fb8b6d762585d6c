/*
 * Tests Nastroiki, whose "tipo" extra shows the location-radius panel ("a") or the user-radius
 * panel ("b"), and the four panels of InfoActivity. Each radius test first puts its target 0.15°
 * north of p, about 17 km, where the default radius does not reach it. It then saves a larger
 * radius and reopens the screen to see the target counted.
 */
package ru.renvaren.isil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.SeekBar;

import org.junit.Test;

public class SettingsTest extends Base {

    @Test
    public void theLocationRadiusIsAtLeast3KmAndUsedByTheLocations() {
        signIn("ivan");
        double[] p = place();
        location("За городом", p[0] + 0.15, p[1], 0.001, "boris", "chat");
        // The default location radius of 10 km, shown in the first toast, does not reach the
        // location about 17 km away.
        assertEquals("0", text(open(MainActivity.class, at(MainActivity.class, p)), R.id.button_null));

        Nastroiki settings = settings("a");
        assertTrue(settings.findViewById(R.id.nast_lock).isShown());
        click(settings, R.id.lokRadiusSek);
        assertEquals("Сохранено - радиус захвата: 10 км", toast());
        SeekBar bar = (SeekBar) settings.findViewById(R.id.seekBar);
        // Progress 1 is raised to 3, the minimum. The next setProgress(20) is then saved.
        bar.setProgress(1);
        assertEquals(3, bar.getProgress());
        bar.setProgress(20);
        click(settings, R.id.lokRadiusSek);
        assertEquals("Сохранено - радиус захвата: 20 км", toast());
        // The label shows the chosen radius against a 100 km maximum.
        assertEquals("Радиус : 20 км / 100 км", text(settings, R.id.textSeekLock));
        assertEquals("1", text(open(MainActivity.class, at(MainActivity.class, p)), R.id.button_null));
    }

    @Test
    public void theUserRadiusIsSavedAndUsedByTheRadius() {
        double[] p = place();
        RadiusTest.inRadius("boris", p[0] + 0.15, p[1]);
        signIn("ivan");
        assertEquals("0", text(open(RadiusActivity.class, at(RadiusActivity.class, p)), R.id.button_user_radius));
        Nastroiki settings = settings("b");
        assertTrue(settings.findViewById(R.id.nast_rad).isShown());
        click(settings, R.id.lokRadiusRad);
        assertEquals("Сохранено - радиус захвата: 5 км", toast());
        ((SeekBar) settings.findViewById(R.id.seekBarRad)).setProgress(30);
        click(settings, R.id.lokRadiusRad);
        assertEquals("Сохранено - радиус захвата: 30 км", toast());
        assertEquals("1", text(open(RadiusActivity.class, at(RadiusActivity.class, p)), R.id.button_user_radius));
    }

    @Test
    public void eachInfoPanelIsShown() {
        String[] tipo = {"a", "b", "c", "d"};
        int[] panels = {R.id.info_loc, R.id.info_glav, R.id.info_lic, R.id.info_rad};
        for (int i = 0; i < tipo.length; i++) {
            InfoActivity info = open(InfoActivity.class, new Intent(context(), InfoActivity.class).putExtra("tipo", tipo[i]));
            for (int j = 0; j < panels.length; j++) {
                // tipo a, b, c and d select info_loc, info_glav, info_lic and info_rad in order,
                // and only the matching panel may be shown.
                assertEquals(i == j, info.findViewById(panels[j]).isShown());
            }
        }
    }

    static Nastroiki settings(String tipo) {
        return open(Nastroiki.class, new Intent(context(), Nastroiki.class).putExtra("tipo", tipo));
    }
}

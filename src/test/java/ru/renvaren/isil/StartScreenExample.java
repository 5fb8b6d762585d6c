package ru.renvaren.isil;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

// An example, not a test (the test run leaves it out): the README's start command runs it. It starts
// the stub server, opens the start screen in Robolectric and writes a picture of it to target/start-screen.png.
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartScreenExample extends Base {

    @Test
    public void start() throws Exception {
        View screen = open(StartActivity.class).getWindow().getDecorView();
        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture));
        try (FileOutputStream out = new FileOutputStream("target/start-screen.png")) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}

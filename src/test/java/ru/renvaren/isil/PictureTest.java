/*
 * Tests the icon upload screen Foto. picked opens Foto, answers its ACTION_PICK request with a
 * temporary copy of a PNG from the stub server's files, and checks that the upload button appears.
 * The first upload fails while the stub drops save.php, and the second succeeds. The URL saved in
 * preferences "i" must match the server's user record, and the bitmap served at it must equal what
 * Kabinet, Main2Activity and RadiusActivity display.
 */
package ru.renvaren.isil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.widget.ImageView;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import stub.StubServer;

// ImageView.setImageURI decodes with ImageDecoder, which only Robolectric's native graphics run
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PictureTest extends Base {

    @Test
    public void aPickedImageIsUploadedAndShownOnTheScreens() throws Exception {
        String me = signIn("ivan");
        Foto foto = picked();
        // While save.php is dropped, the failure text shows and no "i" preference may be written.
        StubServer.drop("save.php");
        click(foto, R.id.bUploadImage);
        StubServer.letGo();
        assertEquals("Иконка не загружена", text(foto, R.id.etUploadName));
        assertFalse(context().getSharedPreferences("i", Context.MODE_PRIVATE).contains("i"));

        foto = picked();
        click(foto, R.id.bUploadImage);
        assertEquals("Иконка добавлена", text(foto, R.id.etUploadName));
        // join waits for Foto's Zapros_iz_url thread, so the preference is written before it is
        // read.
        join(foto.Zapros_iz_url);

        String url = context().getSharedPreferences("i", Context.MODE_PRIVATE).getString("i", "");
        assertTrue(url.startsWith("http://app-host.example/material/imgs/"));
        zapros_about about = new zapros_about();
        about.start(me);
        join(about);
        assertEquals(url, about.answer().getJSONArray("chluz").getJSONObject(0).getString("urlimg"));
        Bitmap served;
        // try-with-resources closes the stream. decodeStream returns null when the bytes do not
        // decode.
        try (InputStream in = new URL(url).openStream()) {
            served = BitmapFactory.decodeStream(in);
        }

        Kabinet kabinet = open(Kabinet.class);
        assertTrue(kabinet.findViewById(R.id.maska).isShown());
        // sameAs compares size and every pixel, so each screen must show the served image
        // unscaled.
        assertTrue(shown(kabinet, R.id.imageViewPrev).sameAs(served));
        Main2Activity messages = open(Main2Activity.class, new Intent(context(), Main2Activity.class).putExtra("tipo", "b"));
        assertTrue(messages.findViewById(R.id.maskas).isShown());
        assertTrue(shown(messages, R.id.prevs).sameAs(served));
        RadiusActivity radius = open(RadiusActivity.class);
        assertTrue(radius.findViewById(R.id.maska2).isShown());
        assertTrue(shown(radius, R.id.prewww).sameAs(served));
    }

    static Foto picked() throws Exception {
        Foto foto = open(Foto.class);
        click(foto, R.id.imageToUpload);
        Intent pick = next(foto);
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        File image = File.createTempFile("picked", ".png");
        // createTempFile has already made an empty file, so without REPLACE_EXISTING the copy
        // would throw FileAlreadyExistsException.
        Files.copy(Paths.get("stubs/server/22new.png"), image.toPath(), StandardCopyOption.REPLACE_EXISTING);
        shadowOf(foto).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));
        assertTrue(foto.findViewById(R.id.bUploadImage).isShown());
        return foto;
    }

    static Bitmap shown(Activity activity, int id) {
        // Throws when the view has no drawable or holds a drawable that is not a BitmapDrawable.
        return ((BitmapDrawable) ((ImageView) activity.findViewById(id)).getDrawable()).getBitmap();
    }

    @Test
    public void photoShowsThePictureFromTheServer() {
        // Photo, opened without extras, must show a picture 64 px wide.
        assertEquals(64, shown(open(Photo.class), R.id.imageView7).getWidth());
    }
}

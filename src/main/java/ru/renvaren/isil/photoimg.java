/*
 * Downloads the image at the first URL on the AsyncTask's worker thread and decodes it into a
 * Bitmap. onPostExecute then sets it on the ImageView given to the constructor, on the main
 * thread.
 */
package ru.renvaren.isil;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;

// loads the picture at a url into an ImageView
public class photoimg extends AsyncTask<String, Void, Bitmap> {
    ImageView bmImage;

    public photoimg(ImageView bmImage) {
        this.bmImage = bmImage;
    }

    @Override
    protected Bitmap doInBackground(String... urls) {
        try {
            // Only urls[0] is read. Any further URLs passed to execute are ignored.
            InputStream in = new URL(urls[0]).openStream();
            try {
                return BitmapFactory.decodeStream(in);
            } finally {
                in.close();
            }
        } catch (Exception e) {
            // Concatenating with "" makes a null exception message log as the text "null". Any
            // failure gives a null result.
            Log.e("photoimg", "" + e.getMessage());
            return null;
        }
    }

    @Override
    protected void onPostExecute(Bitmap result) {
        // On a failed download or an undecodable image, the view keeps whatever it showed before.
        if (result != null) {
            bmImage.setImageBitmap(result);
        }
    }
}

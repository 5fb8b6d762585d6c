/*
 * Lets the user pick a picture from the gallery, upload it to the server as a Base64 JPEG form
 * post, and record where it will be served. Tapping the image view starts the gallery pick, and
 * onActivityResult shows the picked image and reveals the upload button. The upload button hands
 * the image's bitmap to an UploadImage task, which posts in the background and then updates the
 * views on the main thread. When the post raises no exception, the task stores the image URL in
 * the "i" preferences, where Kabinet reads it for the profile picture. It also passes that URL,
 * with the user name from the "v" preferences, to zapros_iz_url.
 */
package ru.renvaren.isil;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.ActionBarActivity;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Date;

import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class Foto extends ActionBarActivity implements View.OnClickListener {
    /**
     * Request code that ties startActivityForResult in onClick to the matching check in
     * onActivityResult.
     */
    private static final int RESULT_LOAD_IMAGE = 1;
    /**
     * Each key serves as both a preference file name and the key inside that file. "v" holds the
     * login that LoginActivity writes after success, and "i" holds the URL of the last uploaded
     * image.
     */
    public static final String APP_V = "v";
    public static final String APP_I = "i";
    Button bUploadImage, bDownLoadImage;
    TextView etUploadName;
    EditText etDownLoadName;
    ProgressBar progressBar2;
    ImageView imageToUpload, downLoadImage;
    zapros_iz_url Zapros_iz_url;
    UploadImage uploadTask;
    SharedPreferences userPrefs;
    SharedPreferences imagePrefs;
    String currentUser;
    String savedImageUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_foto);
        bUploadImage = (Button) findViewById(R.id.bUploadImage);
        bDownLoadImage = (Button) findViewById(R.id.bDownLoadImage);

        etUploadName = (TextView) findViewById(R.id.etUploadName);
        etDownLoadName = (EditText) findViewById(R.id.etDownLoadName);
        imageToUpload = (ImageView) findViewById(R.id.imageToUpload);
        downLoadImage = (ImageView) findViewById(R.id.downLoadImage);
        progressBar2 = (ProgressBar) findViewById(R.id.progressBar2);
        imageToUpload.setOnClickListener(this);
        bUploadImage.setOnClickListener(this);
        bDownLoadImage.setOnClickListener(this);
        userPrefs = getSharedPreferences(APP_V, Context.MODE_PRIVATE);
        // This is an empty string when no login has been stored yet, and it is passed unchanged to
        // zapros_iz_url.
        currentUser = userPrefs.getString(APP_V, "");

        imagePrefs = getSharedPreferences(APP_I, Context.MODE_PRIVATE);
        savedImageUrl = imagePrefs.getString(APP_I, "");

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imageToUpload:
                Intent galleryIntent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(galleryIntent, RESULT_LOAD_IMAGE);
                break;
            case R.id.bUploadImage:
                // The cast needs the image view to hold a bitmap-backed drawable. onActivityResult
                // makes this button visible only after a picked picture has been set.
                Bitmap image = ((BitmapDrawable)imageToUpload.getDrawable()).getBitmap();

                // The task ignores the typed text passed here and builds its own file name in
                // doInBackground.
                uploadTask = new UploadImage(image, etUploadName.getText().toString());
                uploadTask.execute();

                // The button is hidden while the task runs, so a second tap cannot start another
                // upload. onPostExecute hides the progress bar again.
                progressBar2.setVisibility(View.VISIBLE);
                bUploadImage.setVisibility(View.GONE);
                break;
            case R.id.bDownLoadImage:
                // This button is only made visible in onPostExecute, so it just closes the screen
                // after an upload attempt.
                finish();
                break;
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick returns a result other than RESULT_OK and is ignored, as is a reply
        // without data.
        if (requestCode == RESULT_LOAD_IMAGE && resultCode == RESULT_OK && data !=null) {
            Uri selectadImage = data.getData();
            imageToUpload.setImageURI(selectadImage);
            bUploadImage.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 30 * 1000 = 30000 ms, so the client waits up to 30 seconds to connect and up to 30 seconds
     * between incoming data.
     */
    private HttpParams getHttpRequestParams() {
        HttpParams httpRequestParams = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(httpRequestParams, 30 * 1000);
        HttpConnectionParams.setSoTimeout(httpRequestParams, 30 * 1000);
        return httpRequestParams;
    }
    /**
     * Runs the upload off the main thread. The error field carries any exception from
     * doInBackground to onPostExecute, which uses it to choose the message.
     */
    private class UploadImage extends AsyncTask<Void, Void, Void> {

        Bitmap image;
        String name;
        Exception error;
        /**
         * Set when the task is constructed, which is the moment the upload button is tapped.
         */
        private Date startDate = new Date();
        SecureRandom secureRandom = new SecureRandom();

        public UploadImage(Bitmap image, String name) {
            this.image = image;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected Void doInBackground(Void... params) {
            long millis = startDate.getTime();
            // Worked example: millis 5000 and nextInt -42 give "5000-42". The random part keeps
            // two uploads in the same millisecond apart, and because nextInt can be negative the
            // name may contain a minus sign.
            name = String.valueOf(millis)+String.valueOf(secureRandom.nextInt());
            // The address where the file is expected under the generated name with a .JPG suffix.
            // It is stored only if the post does not throw.
            String imageUrl = "http://app-host.example/material/imgs/"+name + ".JPG";



            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            // Quality 100 is the highest JPEG setting, so it produces the largest encoded image.
            image.compress(Bitmap.CompressFormat.JPEG, 100 , byteArrayOutputStream);
            // получаем массив байт_ов содержащих картинку
            byte[] imageBytes = byteArrayOutputStream.toByteArray();

            // Base64.DEFAULT breaks lines every 76 characters. UrlEncodedFormEntity then
            // percent-encodes those breaks and the plus and slash characters for the form body.
            String encodedimage = Base64.encodeToString(imageBytes, Base64.DEFAULT);
            ArrayList<NameValuePair> dataToSend = new ArrayList<>();


            dataToSend.add(new BasicNameValuePair("image", encodedimage));
            dataToSend.add(new BasicNameValuePair("name", name));

            HttpParams httpRequestParams = getHttpRequestParams();

            HttpClient client = new DefaultHttpClient(httpRequestParams);
            HttpPost post = new HttpPost("http://app-host.example/save.php");
            try {
                post.setEntity(new UrlEncodedFormEntity(dataToSend));
                // The response is not read, so any HTTP status counts as success. Only an
                // exception sets error.
                client.execute(post);
                // apply writes in the background. Kabinet picks up the new URL the next time it is
                // created.
                SharedPreferences.Editor imageEditor = imagePrefs.edit();
                imageEditor.putString(APP_I, imageUrl);
                imageEditor.apply();
                // A new zapros_iz_url is created for each upload and started with the user and the
                // URL, without waiting for it to finish.
                Zapros_iz_url = new zapros_iz_url();
                Zapros_iz_url.start(currentUser, imageUrl);

            } catch (Exception e) {
                e.printStackTrace();
                // Recorded so that onPostExecute shows the failure text instead of the success
                // text.
                error = e;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            progressBar2.setVisibility(View.GONE);
            // Picking another image is disabled after one attempt, whether it succeeded or failed.
            imageToUpload.setEnabled(false);
            bDownLoadImage.setVisibility(View.VISIBLE);
            etUploadName.setVisibility(View.VISIBLE);
            // The message depends only on whether doInBackground stored an exception.
            etUploadName.setText(error == null ? "Иконка добавлена" : "Иконка не загружена");
        }
    }



}

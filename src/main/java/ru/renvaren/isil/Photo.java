/*
 * Opens a screen that gives its ImageView to a photoimg task and runs the task with a fixed image
 * URL.
 */
package ru.renvaren.isil;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.widget.ImageView;

public class Photo extends ActionBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo);
        photoimg task = new photoimg((ImageView) findViewById(R.id.imageView7));
        task.execute("http://images.example/material/imgs/22new.png");
    }
}

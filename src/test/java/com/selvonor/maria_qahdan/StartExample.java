/*
 * Runs as a test with native graphics mode so that drawing the decor view produces real pixels
 * rather than an empty bitmap.
 */
package com.selvonor.maria_qahdan;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The app's start (see README): starts MainActivity, prints the titles the song list shows and
 * saves a screenshot of the window to target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartExample {

    @Test
    public void start() throws Exception {
        MainActivity activity = new AppHost().activity;

        RecyclerView songList = activity.findViewById(R.id.songList);
        // getChildCount counts only the rows currently laid out, not every item in the adapter.
        for (int i = 0; i < songList.getChildCount(); i++) {
            TextView title = songList.getChildAt(i).findViewById(R.id.titleSong);
            System.out.println("song: " + title.getText());
        }

        View window = activity.getWindow().getDecorView();
        // The decor view must already have a size; a zero width or height makes createBitmap
        // throw.
        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        // The target folder must already exist, or FileOutputStream throws; try-with-resources
        // closes the file even if compress fails.
        try (FileOutputStream out = new FileOutputStream(new File("target", "screen.png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: target/screen.png");
    }
}

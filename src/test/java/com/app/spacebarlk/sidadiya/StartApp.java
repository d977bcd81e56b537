/*
 * Opens the main screen under Robolectric, waits until the feed shows posts from the test server,
 * then lays the window out at phone size, prints each visible text and writes the drawn screen to
 * a PNG file.
 */
package com.app.spacebarlk.sidadiya;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.app.spacebarlk.sidadiya.activity.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start command (see README.md): opens the app as a user does, against the stubs/ server,
 * under Robolectric as its host; prints what the screen shows and saves a screenshot.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTest {

    @Test
    public void start() throws Exception {
        final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        final RecyclerView feed = activity.findViewById(R.id.recycler_view_post);
        // The feed fills from a network reply, so its adapter stays empty until waitFor has let
        // that reply reach the main looper.
        waitFor(() -> feed.getAdapter().getItemCount() > 0);
        View screen = activity.getWindow().getDecorView();
        // Measured and laid out at an exact 1080 by 1920, the same size as the bitmap, so the
        // drawing covers the full frame.
        screen.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        screen.layout(0, 0, 1080, 1920);
        for (String text : texts(activity)) {
            System.out.println("| " + text);
        }
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File file = new File("target/start-screenshot.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + file.getAbsolutePath());
    }
}

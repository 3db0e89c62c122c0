/*
 * Serves the stub data, starts MainActivity and waits for ten cards in the second tab's list. It
 * then prints the action-bar title, the tab labels and each card's texts. Finally it draws the
 * window's decor view into a bitmap and writes that bitmap out as a PNG.
 */
package com.cytaro.funnywhatsappvideos;


import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.cytaro.funnywhatsappvideos.ui.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import stubserver.VideoServer;

/**
 * The start command (README): launches MainActivity in Robolectric against the stub server, prints
 * what the home screen shows and saves a picture of it as target/home.png. Not part of the tests.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart extends TestSupport {

    @Test
    public void start() throws Exception {
        // Serving comes first so that the requests the activity makes are answered by the stub.
        serve(VideoServer.stubData());
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        RecyclerView home = tabList(activity, 1);
        waitForItems(home, 10);
        System.out.println("Title: " + activity.getSupportActionBar().getTitle());
        System.out.println("Tabs: " + texts(activity.findViewById(R.id.tabs)));
        // Only the child views laid out in the list are printed, which may be fewer than its ten
        // items.
        for (int i = 0; i < home.getChildCount(); i++) {
            System.out.println("Card: " + texts(home.getChildAt(i)));
        }
        View screen = activity.getWindow().getDecorView();
        // NATIVE graphics mode lets this draw produce real pixels; the quality of 100 passed to
        // compress is ignored for PNG, which is lossless.
        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture));
        // The path is relative to the working directory, and its target folder must already exist.
        try (FileOutputStream out = new FileOutputStream("target/home.png")) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen saved as target/home.png");
    }
}

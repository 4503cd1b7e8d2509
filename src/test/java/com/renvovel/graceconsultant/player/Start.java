/*
 * Starts the app from InitActivity under Robolectric with native graphics, waits until its guide
 * pager has pages or the screen closes itself, then prints the screen's name, the guide page it
 * shows and every visible text, and saves a PNG picture of the window.
 */
package com.renvovel.graceconsultant.player;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The start command (see README): the backend stand-in, then the app from its launcher InitActivity in
 * Robolectric; prints what the screen shows and writes it to target/start-screen.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start extends AppHarness {

    @Test
    public void start() throws Exception {
        InitActivity init = launch();
        ViewPager pager = init.findViewById(R.id.view_pager);
        // Either outcome ends the wait: a filled pager means the guide is showing, while a
        // finishing InitActivity means it moved on without a guide.
        waitUntil(() -> pager.getAdapter() != null || init.isFinishing());
        View screen = init.getWindow().getDecorView();
        // The page number is printed from one, so current item 0 of a 3-page adapter prints "guide
        // page 1 of 3".
        System.out.println("Screen: " + init.getClass().getSimpleName()
                + (pager.getAdapter() != null ? ", guide page " + (pager.getCurrentItem() + 1) + " of " + pager.getAdapter().getCount() : ""));
        print(screen);
        // The bitmap takes the decor view's laid-out size, so the picture covers the whole window.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/start-screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture: target/start-screen.png");
    }

    private static void print(View view) {
        // A view inside a hidden parent is not shown either, so returning here skips each hidden
        // subtree whole.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}

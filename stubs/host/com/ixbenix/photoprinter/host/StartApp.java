/*
 * Stands in for tapping the app's icon on a phone: starts the app through Host (outside the default
 * test run: mvn -B test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false), saves a PNG of
 * the settled screen (with any dialog over it) to target/start.png and prints the texts it shows.
 */
package com.ixbenix.photoprinter.host;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class StartApp {
    @Test
    public void start() throws Exception {
        Host host = new Host().start();
        try {
            Activity a = host.controller.get();
            View root = a.getWindow().getDecorView();
            Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(shot);
            root.draw(canvas);
            for (Dialog d : ShadowDialog.getShownDialogs()) {      // dialogs over the screen, dimmed behind
                View dv = d.isShowing() && d.getWindow() != null ? d.getWindow().getDecorView() : null;
                if (dv == null || dv.getWidth() == 0) continue;
                canvas.drawColor(0x99000000);
                canvas.save();
                canvas.translate((shot.getWidth() - dv.getWidth()) / 2f, (shot.getHeight() - dv.getHeight()) / 2f);
                dv.draw(canvas);
                canvas.restore();
            }
            File png = new File("target/start.png");
            png.getParentFile().mkdirs();
            try (OutputStream os = new FileOutputStream(png)) {
                shot.compress(Bitmap.CompressFormat.PNG, 100, os);
            }
            System.out.println("Screen of " + a.getClass().getSimpleName() + " saved to " + png.getAbsolutePath());
            System.out.println("Texts shown:");
            for (String t : Host.texts(a)) System.out.println("  " + t);
        } finally {
            host.stop();
        }
    }
}

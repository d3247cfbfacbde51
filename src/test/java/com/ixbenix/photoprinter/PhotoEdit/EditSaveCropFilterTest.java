package com.ixbenix.photoprinter.PhotoEdit;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.widget.ImageView;

import com.edmodo.cropper.cropwindow.edge.Edge;
import com.ixbenix.photoprinter.Attach.PhotoChoice;
import com.ixbenix.photoprinter.x46.MainActivity;
import com.ixbenix.photoprinter.x46.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 14-17: save, fixed crop, free crop, filter; and the rules they rest on. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class EditSaveCropFilterTest {
    private final EditFlow flow = new EditFlow();

    @After
    public void stop() {
        flow.stop();
    }

    private static File[] saved() {
        File[] files = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "PhotoBee").listFiles();
        return files == null ? new File[0] : files;
    }

    /** Same colour within {@code tol} per channel. */
    static void near(String what, int expected, int actual, int tol) {
        boolean ok = Math.abs(Color.red(expected) - Color.red(actual)) <= tol
                && Math.abs(Color.green(expected) - Color.green(actual)) <= tol
                && Math.abs(Color.blue(expected) - Color.blue(actual)) <= tol;
        assertTrue(what + ": expected #" + Integer.toHexString(expected) + " got #" + Integer.toHexString(actual), ok);
    }


    private String alertMessage() {
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        return ask != null && ask.isShowing() ? shadowOf(ask).getMessage().toString() : null;
    }

    /** Job 14: unedited, save says so; after an edit it writes Pictures/PhotoBee/<stamp>.jpg; back then asks to save. */
    @Test
    public void saveAfterEdit() throws Exception {
        EditMain main = flow.openEditMain(0);
        flow.click(R.id.iv_edit_main_top_save);
        assertEquals(main.getString(R.string.msg_photo_not_save), ShadowToast.getTextOfLatestToast());
        assertEquals(0, saved().length);

        flow.click(R.id.iv_edit_main_filter);
        flow.clickItem(R.id.gallery_filter, 15);
        flow.click(R.id.iv_filter_check);
        Bitmap edited = flow.result(1800, 1200);

        flow.click(R.id.iv_edit_main_top_save);
        assertEquals(main.getString(R.string.word_save_complete), ShadowToast.getTextOfLatestToast());
        File[] files = saved();
        assertEquals(1, files.length);
        assertTrue(files[0].getName(), files[0].getName().matches("\\d{14}\\.jpg"));
        Bitmap file = BitmapFactory.decodeFile(files[0].getPath());
        assertEquals(1800, file.getWidth());
        assertEquals(1200, file.getHeight());
        near("saved photo", edited.getPixel(900, 600), file.getPixel(900, 600), 8);

        flow.pressBack();
        assertEquals(main.getString(R.string.msg_edit_save), alertMessage());
        flow.clickAlert(AlertDialog.BUTTON_NEGATIVE);
        flow.top(PhotoChoice.class);
        assertEquals(1, saved().length);
    }

    /** Job 15: the fixed crop keeps 1800x1200 and takes what the frame shows after a pan. */
    @Test
    public void fixedCrop() throws Exception {
        flow.openEditMain(0);
        Bitmap before = MainActivity.s_canvasBitmap.copy(Bitmap.Config.ARGB_8888, false);
        flow.click(R.id.iv_edit_main_crop);
        flow.clickInDialog(R.id.iv_cut_fix);
        // the photo (on its 1.5x white margin, zoomed 1.5x) fills the 360x240 frame; pan it 60 px right
        flow.drag(flow.view(R.id.pv_edit_crop_fix2), 180, 120, 240, 120);
        flow.click(R.id.btn_edit_crop_fix_top_right);

        Bitmap out = flow.result(1800, 1200);
        // 60 view px are 300 output px: the margin shows at the left, the photo moved right
        near("margin", Color.WHITE, out.getPixel(350, 600), 8);
        near("moved photo", before.getPixel(1450, 600), out.getPixel(1750, 600), 12);
        near("moved photo", before.getPixel(700, 300), out.getPixel(1000, 300), 12);
    }

    /**
     * A portrait canvas stays portrait: the fixed crop pans in a 240x360 frame (60 px down =
     * 300 output px) and the filter lays the portrait overlay over the 1200x1800 canvas.
     */
    @Test
    public void portraitCanvasStaysPortrait() throws Exception {
        flow.openEditMain(1);
        Bitmap before = MainActivity.s_canvasBitmap.copy(Bitmap.Config.ARGB_8888, false);
        assertEquals(1200, before.getWidth());
        flow.click(R.id.iv_edit_main_crop);
        flow.clickInDialog(R.id.iv_cut_fix);
        flow.drag(flow.view(R.id.pv_edit_crop_fix2), 120, 180, 120, 240);
        flow.click(R.id.btn_edit_crop_fix_top_right);
        Bitmap out = flow.result(1200, 1800);
        near("margin", Color.WHITE, out.getPixel(600, 350), 8);
        near("moved photo", before.getPixel(600, 700), out.getPixel(600, 1000), 12);
        near("moved photo", before.getPixel(600, 1450), out.getPixel(600, 1750), 12);

        int middle = out.getPixel(600, 900);
        flow.click(R.id.iv_edit_main_filter);
        flow.clickItem(R.id.gallery_filter, 3);
        flow.click(R.id.iv_filter_check);
        out = flow.result(1200, 1800);
        Bitmap overlay = BitmapFactory.decodeResource(flow.top().getResources(), R.drawable.h_filter4);
        near("overlay frame", overlay.getPixel(0, 18), out.getPixel(2, 900), 6);
        near("overlay middle", middle, out.getPixel(600, 900), 2);
    }

    /** Job 16: a free crop narrower than high makes a portrait 1200x1800 canvas of that part. */
    @Test
    public void freeCrop() throws Exception {
        flow.openEditMain(0);
        Bitmap before = MainActivity.s_canvasBitmap.copy(Bitmap.Config.ARGB_8888, false);
        flow.click(R.id.iv_edit_main_crop);
        flow.clickInDialog(R.id.iv_cut_free);
        flow.top(EditCropFree.class);
        // the 1800x1200 canvas shows 360x240 in the 360 square; drag the crop window's left edge to the middle
        float midY = (Edge.TOP.getCoordinate() + Edge.BOTTOM.getCoordinate()) / 2;
        flow.drag(flow.view(R.id.iv_edit_cropfree_bg), Edge.LEFT.getCoordinate(), midY, 180, midY);
        flow.click(R.id.iv_cropfree_check);

        Bitmap out = flow.result(1200, 1800);
        assertTrue(MainActivity.s_isHeightLong);
        // the crop x 900..1620, y 120..1080 (720x960) fills 1200x1600, white above and below
        near("above", Color.WHITE, out.getPixel(600, 50), 8);
        near("centre", before.getPixel(1260, 600), out.getPixel(600, 900), 12);
        near("lower left", before.getPixel(1020, 960), out.getPixel(200, 1500), 12);
    }

    /**
     * Job 17: black & white turns the preview grey; blur, then OK: the edge of the ground strip
     * (canvas y 900) becomes a blend some 12 rows wide, colours 30 rows from it stay.
     */
    @Test
    public void filter() throws Exception {
        flow.openEditMain(0);
        Bitmap before = MainActivity.s_canvasBitmap.copy(Bitmap.Config.ARGB_8888, false);
        flow.click(R.id.iv_edit_main_filter);
        flow.clickItem(R.id.gallery_filter, 1);
        int c = before.getPixel(900, 600), g = preview().getPixel(900, 600);
        assertTrue("photo colour", Color.red(c) - Color.blue(c) > 100);
        assertEquals(Color.red(g), Color.green(g), 2);
        assertEquals(Color.green(g), Color.blue(g), 2);
        int lum = (int) (0.213 * Color.red(c) + 0.715 * Color.green(c) + 0.072 * Color.blue(c));
        assertEquals(lum, Color.green(g), 6);

        flow.clickItem(R.id.gallery_filter, 9);
        flow.click(R.id.iv_filter_check);
        Bitmap out = flow.result(1800, 1200);
        int above = before.getPixel(600, 870), below = before.getPixel(600, 930);
        near("above the edge", above, out.getPixel(600, 870), 4);
        near("below the edge", below, out.getPixel(600, 930), 4);
        near("far from it", c, out.getPixel(900, 600), 4);
        int blend = 0;
        for (int y = 870; y < 930; y++) {
            float part = (Color.red(out.getPixel(600, y)) - Color.red(below)) / (float) (Color.red(above) - Color.red(below));
            if (part > 0.1f && part < 0.9f) blend++;
        }
        assertTrue("rows of blend: " + blend, blend >= 8);
    }

    /**
     * The filters' rules, seen in the preview: OK is off on "none" (also when chosen again);
     * sepia tints grey, invert is 255 - x, an overlay draws its frame over the photo's edge and
     * leaves the middle.
     */
    @Test
    public void filterRules() throws Exception {
        flow.openEditMain(0);
        Bitmap before = MainActivity.s_canvasBitmap.copy(Bitmap.Config.ARGB_8888, false);
        flow.click(R.id.iv_edit_main_filter);
        assertFalse("OK with no filter", flow.click(R.id.iv_filter_check));
        int c = before.getPixel(900, 600);

        flow.clickItem(R.id.gallery_filter, 2);
        int s = preview().getPixel(900, 600);
        int grey = (int) (0.213 * Color.red(c) + 0.715 * Color.green(c) + 0.072 * Color.blue(c));
        near("sepia", Color.rgb(grey, (int) (grey * 0.95f), (int) (grey * 0.82f)), s, 6);

        flow.clickItem(R.id.gallery_filter, 15);
        near("invert", Color.rgb(255 - Color.red(c), 255 - Color.green(c), 255 - Color.blue(c)), preview().getPixel(900, 600), 2);

        flow.clickItem(R.id.gallery_filter, 3);
        Bitmap overlay = BitmapFactory.decodeResource(flow.top().getResources(), R.drawable.w_filter4);
        near("overlay frame", overlay.getPixel(0, 12), preview().getPixel(2, 600), 6);
        near("overlay middle", c, preview().getPixel(900, 600), 2);

        flow.clickItem(R.id.gallery_filter, 0);
        assertFalse("OK back on none", flow.click(R.id.iv_filter_check));
        flow.top(EditFilter.class);
    }

    private Bitmap preview() {
        return ((BitmapDrawable) ((ImageView) flow.view(R.id.iv_edit_filter_bg)).getDrawable()).getBitmap();
    }

    /**
     * Only an applied edit counts: after an editor is left with back, save has nothing and back
     * closes at once; after one is applied, home asks, and OK saves and closes the photo list too.
     */
    @Test
    public void onlyAnAppliedEditAsksToSave() throws Exception {
        EditMain main = flow.openEditMain(0);
        flow.click(R.id.iv_edit_main_crop);
        flow.clickInDialog(R.id.iv_cut_fix);
        flow.click(R.id.iv_edit_crop_fix_top_back);
        assertSame(main, flow.top());
        flow.click(R.id.iv_edit_main_top_save);
        assertEquals(main.getString(R.string.msg_photo_not_save), ShadowToast.getTextOfLatestToast());
        AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
        flow.pressBack();
        assertSame("no new alert", shown, ShadowAlertDialog.getLatestAlertDialog());
        flow.top(PhotoChoice.class);

        flow.clickItem(R.id.gv_image_list_view, 0);
        main = flow.top(EditMain.class);
        flow.click(R.id.iv_edit_main_crop);
        flow.clickInDialog(R.id.iv_cut_fix);
        flow.click(R.id.btn_edit_crop_fix_top_right);
        flow.click(R.id.iv_edit_main_top_home);
        assertEquals(main.getString(R.string.msg_edit_save), alertMessage());
        flow.clickAlert(AlertDialog.BUTTON_POSITIVE);
        assertEquals(1, saved().length);
        flow.top(MainActivity.class);
    }
}

package com.ixbenix.photoprinter.PhotoEdit;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;

import com.ixbenix.photoprinter.Attach.PhotoAAA;
import com.ixbenix.photoprinter.Attach.PhotoCCC;
import com.ixbenix.photoprinter.x46.MainActivity;
import com.ixbenix.photoprinter.x46.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import uk.co.senab.photoview.PhotoView;

import static com.ixbenix.photoprinter.PhotoEdit.EditSaveCropFilterTest.near;
import static org.junit.Assert.assertTrue;

/**
 * Jobs 18-19: collage, ID photo; and the divider rules. On the 360 px screen the collage frame
 * is 240x360 (margin 7 px), stretched 5x into the 1200x1800 result.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class EditCollageIdTest {
    private static final int ORANGE = Color.rgb(200, 120, 40), GREEN = Color.rgb(60, 160, 90), GROUND = Color.rgb(40, 50, 40);
    private final EditFlow flow = new EditFlow();

    @After
    public void stop() {
        flow.stop();
    }


    private void openCollage(int button) throws Exception {
        flow.openEditMain(0);
        flow.click(R.id.iv_edit_main_divide);
        flow.clickInDialog(button);
        flow.top(EditDivide.class);
    }

    /** Job 18: a collage of two, the lower tile replaced by another photo, the divider dragged down. */
    @Test
    public void collageOfTwo() throws Exception {
        openCollage(R.id.iv_collage_two);
        flow.click(R.id.iv_edit_divide_add2);
        flow.top(PhotoAAA.class);
        flow.click(R.id.fl_photo_album_list_cell_top);
        flow.top(PhotoCCC.class);
        flow.clickItem(R.id.gv_image_list_view, 1);
        flow.top(EditDivide.class);
        // the move button shows the divider frame; the divider (y 177..183) goes down to 250
        flow.click(R.id.iv_edit_divide_flag);
        flow.drag(flow.view(R.id.iv_edit_divide_prame), 120, 180, 120, 250);
        flow.click(R.id.btn_edit_divide_top_right);

        Bitmap out = flow.result(1200, 1800);
        assertTrue(MainActivity.s_isHeightLong);
        near("outer margin", Color.WHITE, out.getPixel(15, 400), 8);
        near("upper tile", ORANGE, out.getPixel(600, 460), 16);
        near("upper tile, grown over the old gap", GROUND, out.getPixel(600, 900), 16);
        near("new gap", Color.WHITE, out.getPixel(600, 1268), 8);
        near("lower tile: the new photo", GREEN, out.getPixel(600, 1525), 16);
    }

    /**
     * Job 19: the photo dragged 54 px down in the 3:4 frame; the sheet holds two whole 400x533
     * copies of what the frame shows, at (183,45) and (183,578), scaled alike across and down.
     */
    @Test
    public void idPhoto() throws Exception {
        flow.openEditMain(0);
        Bitmap before = MainActivity.s_canvasBitmap.copy(Bitmap.Config.ARGB_8888, false);
        flow.click(R.id.iv_edit_main_divide);
        flow.clickInDialog(R.id.iv_collage_id);
        flow.top(EditID.class);
        PhotoView frame = (PhotoView) flow.view(R.id.pv_edit_id2);
        flow.drag(frame, 135, 150, 135, 204);
        // copy pixel -> frame pixel -> padded canvas (the photo at a quarter of its sides) -> photo
        Matrix toCanvas = new Matrix();
        frame.getDisplayMatrix().invert(toCanvas);
        toCanvas.preScale(frame.getWidth() / 400f, frame.getHeight() / 533f);
        toCanvas.postTranslate(-before.getWidth() / 2f, -before.getHeight() / 2f);
        flow.click(R.id.btn_edit_id_top_right);

        Bitmap out = flow.result(1200, 1800);
        assertTrue(MainActivity.s_isHeightLong);
        int compared = 0, photo = 0;
        for (int y = 4; y < 533; y += 16) {
            for (int x = 4; x < 400; x += 16) {
                float[] at = {x, y};
                toCanvas.mapPoints(at);
                int expected = canvasColour(before, at[0], at[1]);
                if (expected == 0) continue;            // next to an edge of the picture: left out
                near("first copy at " + x + "," + y, expected, out.getPixel(183 + x, 45 + y), 12);
                near("second copy at " + x + "," + y, expected, out.getPixel(183 + x, 578 + y), 12);
                compared++;
                if (expected != Color.WHITE) photo++;
            }
        }
        assertTrue("compared " + compared + ", photo " + photo, compared > 500 && photo > 200);
        near("left of the copies", Color.WHITE, out.getPixel(150, 600), 8);
        near("right of the copies", Color.WHITE, out.getPixel(600, 600), 8);
        near("under the copies", Color.WHITE, out.getPixel(380, 1150), 8);
    }

    /** The colour of the padded canvas at photo point (x,y): white off the photo; 0 where its neighbours differ. */
    private static int canvasColour(Bitmap photo, float x, float y) {
        int colour = 0;
        for (int dy = -6; dy <= 6; dy += 6) {
            for (int dx = -6; dx <= 6; dx += 6) {
                int px = Math.round(x) + dx, py = Math.round(y) + dy;
                boolean in = px >= 0 && py >= 0 && px < photo.getWidth() && py < photo.getHeight();
                int c = in ? photo.getPixel(px, py) : Color.WHITE;
                if (colour == 0) colour = c;
                else if (Math.abs(Color.red(c) - Color.red(colour)) + Math.abs(Color.green(c) - Color.green(colour))
                        + Math.abs(Color.blue(c) - Color.blue(colour)) > 12) return 0;
            }
        }
        return colour;
    }

    /**
     * In a collage of four: the top right tile (only this layout has it) takes another photo;
     * dividers move only with the move button on, the column divider (x 117..123) moves in both
     * rows and stays within the middle half: dragged far left, it stops at 64.
     */
    @Test
    public void collageOfFourRules() throws Exception {
        openCollage(R.id.iv_collage_four);
        flow.click(R.id.iv_edit_divide_add4);
        flow.click(R.id.fl_photo_album_list_cell_top);
        flow.clickItem(R.id.gv_image_list_view, 1);
        flow.top(EditDivide.class);
        flow.drag(flow.view(R.id.iv_edit_divide_prame), 120, 270, 200, 270);     // move button off: no effect
        flow.click(R.id.iv_edit_divide_flag);
        flow.drag(flow.view(R.id.iv_edit_divide_prame), 120, 270, 40, 270);
        flow.click(R.id.btn_edit_divide_top_right);

        Bitmap out = flow.result(1200, 1800);
        // tiles 1 and 2 are x 7..64, gaps 64..71, tiles 4 and 3 from 71 (times 5)
        for (int y : new int[]{400, 1350}) {
            assertTrue("left tile kept", out.getPixel(250, y) != Color.WHITE);
            near("new gap", Color.WHITE, out.getPixel(337, y), 8);
            assertTrue("right tile over the old gap", out.getPixel(600, y) != Color.WHITE);
        }
        near("left tile", ORANGE, out.getPixel(180, 460), 16);
        near("top right tile: the new photo, moved with its left edge", GREEN, out.getPixel(630, 460), 16);
        near("bottom right tile", ORANGE, out.getPixel(630, 1375), 16);
    }
}

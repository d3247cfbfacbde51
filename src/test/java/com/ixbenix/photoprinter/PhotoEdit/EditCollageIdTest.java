package com.ixbenix.photoprinter.PhotoEdit;

import android.graphics.Bitmap;
import android.graphics.Color;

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

    /** Job 19: the ID photo puts two copies of the framed photo on a white 1200x1800 sheet. */
    @Test
    public void idPhoto() throws Exception {
        flow.openEditMain(0);
        Bitmap before = MainActivity.s_canvasBitmap.copy(Bitmap.Config.ARGB_8888, false);
        flow.click(R.id.iv_edit_main_divide);
        flow.clickInDialog(R.id.iv_collage_id);
        flow.top(EditID.class);
        flow.click(R.id.btn_edit_id_top_right);

        Bitmap out = flow.result(1200, 1800);
        assertTrue(MainActivity.s_isHeightLong);
        // each copy is the 270x360 frame (photo on its 2x margin, zoomed 3x) stretched to
        // 1200x1800: copy pixel (x,y) shows canvas (x+300, y*8/9-200); pasted at (183,45) and (183,578)
        near("left of the copies", Color.WHITE, out.getPixel(100, 900), 8);
        near("first copy, margin", Color.WHITE, out.getPixel(700, 150), 8);
        near("first copy", before.getPixel(817, 116), out.getPixel(700, 400), 12);
        near("first copy, sun", before.getPixel(1220, 250), out.getPixel(1103, 551), 12);
        near("second copy, margin", Color.WHITE, out.getPixel(700, 700), 8);
        near("second copy, sun", before.getPixel(1220, 360), out.getPixel(1103, 1208), 12);
        near("second copy, cut at the bottom", before.getPixel(817, 885), out.getPixel(700, 1799), 12);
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

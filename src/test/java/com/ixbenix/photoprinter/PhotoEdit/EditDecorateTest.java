package com.ixbenix.photoprinter.PhotoEdit;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ixbenix.photoprinter.SingleFinger.SingleFingerView;
import com.ixbenix.photoprinter.x46.MainActivity;
import com.ixbenix.photoprinter.x46.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class EditDecorateTest {
    private final EditFlow flow = new EditFlow();

    @After
    public void stop() {
        flow.stop();
    }

    private void tapItem(int id, int pos) throws InterruptedException {
        tapItem(id, pos, true);
    }

    /**
     * Taps item {@code pos} of the top activity's gallery {@code id} (scrolled to it first if not
     * shown). {@code settle}: waits for the app, the taps before and after 600 ms apart (the
     * screens take taps 500 ms apart); else only runs the app 300 ms.
     */
    private void tapItem(int id, int pos, boolean settle) throws InterruptedException {
        AdapterView<?> g = flow.top().findViewById(id);
        if (pos < g.getFirstVisiblePosition() || pos > g.getLastVisiblePosition()) {
            g.setSelection(pos);
            flow.host.idle(200);
        }
        if (settle) Thread.sleep(600);
        long t = System.currentTimeMillis();
        g.performItemClick(g.getChildAt(pos - g.getFirstVisiblePosition()), pos, g.getItemIdAtPosition(pos));
        if (!settle) {
            flow.host.idle(300);
            return;
        }
        flow.settle();
        Thread.sleep(Math.max(0, t + 600 - System.currentTimeMillis()));
    }

    /** Opens decorate editor {@code button} from EditMain's decorate popup. */
    private void openDecorate(int button) {
        flow.click(R.id.iv_edit_main_decorate);
        flow.clickInDialog(button);
    }

    /** EditMain shows the canvas the editor left, and counts as edited. */
    private static void assertShown(EditMain main) {
        ImageView iv = main.findViewById(R.id.iv_edit_main1);
        assertSame(MainActivity.s_canvasBitmap, ((BitmapDrawable) iv.getDrawable()).getBitmap());
        assertTrue(MainActivity.s_isEdit);
    }

    private static int at(Bitmap b, float fx, float fy) {
        return b.getPixel((int) (b.getWidth() * fx), (int) (b.getHeight() * fy));
    }

    private static boolean near(int c1, int c2, int tol) {
        return Math.abs(Color.red(c1) - Color.red(c2)) <= tol && Math.abs(Color.green(c1) - Color.green(c2)) <= tol
                && Math.abs(Color.blue(c1) - Color.blue(c2)) <= tol;
    }

    /** Job 20: a frame type, a frame from PrameChoice's gallery, OK: the photo inside that frame. */
    @Test
    public void frame() throws Exception {
        EditMain main = flow.openEditMain(0);
        Bitmap before = MainActivity.s_canvasBitmap;
        openDecorate(R.id.iv_deco_prame);
        flow.top(EditPrame.class);

        flow.click(R.id.ll_edit_prame_prame_2);
        Intent in = flow.top(PrameChoice.class).getIntent();
        assertEquals(2, in.getIntExtra("prame_type", 0));
        assertEquals("w", in.getStringExtra("prame_wh"));
        tapItem(R.id.gallery_prame, 3);
        flow.top(EditPrame.class);

        flow.click(R.id.btn_edit_prame_top_right);
        assertSame(main, flow.top());
        Bitmap out = MainActivity.s_canvasBitmap;
        assertEquals(1800, out.getWidth());
        assertEquals(1200, out.getHeight());
        Bitmap frame = frame(main, "w204");
        assertEquals(at(frame, 0, 0), at(out, 0, 0));                  // the frame w204 is on top
        assertNotEquals(at(before, 0, 0), at(out, 0, 0));
        assertTrue(near(at(before, .5f, .5f), at(out, .5f, .5f), 8));  // the photo shows through its middle
        assertShown(main);
    }

    private static Bitmap frame(EditMain a, String name) {
        return BitmapFactory.decodeResource(a.getResources(), a.getResources().getIdentifier(name, "drawable", a.getPackageName()));
    }

    /** A user's drag on {@code v} by (dx, dy) pixels. */
    private void drag(View v, float dx, float dy) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100 + dx / 2, 100 + dy / 2, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 100 + dx, 100 + dy, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, 100 + dx, 100 + dy, 0));
        flow.settle();
    }

    /**
     * Job 21: a sticker is added, scaled to twice its size and turned 90 degrees with its push
     * handle, dragged right; a second one is added and removed with its cancel handle; OK: the
     * canvas carries the first one, moved and scaled, and not the second.
     */
    @Test
    public void stickers() throws Exception {
        EditMain main = flow.openEditMain(0);
        Bitmap before = MainActivity.s_canvasBitmap;
        openDecorate(R.id.iv_deco_stiker);
        EditSticker ed = flow.top(EditSticker.class);
        tapItem(R.id.gallery_sticker, 0);
        SingleFingerView s1 = ed.findViewById(R.id.sf_sticker_move1);
        assertEquals(View.VISIBLE, s1.getVisibility());
        assertEquals(30, s1.mView.getWidth());                         // 240 px drawable at an eighth
        drag(s1.mPushView, -45, 15);                                   // corner (15,15) from the centre to (-30,30)
        assertEquals(60, s1.mView.getWidth());
        assertEquals(90f, s1.mView.getRotation(), 1f);
        drag(s1.mView, 60, 0);

        tapItem(R.id.gallery_sticker, 1);
        SingleFingerView s2 = ed.findViewById(R.id.sf_sticker_move2);
        assertEquals(View.VISIBLE, s2.getVisibility());
        flow.click(s2.mCancelView);
        assertEquals(View.GONE, s2.getVisibility());

        flow.click(R.id.iv_sticker_check);
        assertSame(main, flow.top());
        Bitmap out = MainActivity.s_canvasBitmap;
        assertEquals(1800, out.getWidth());
        assertEquals(1200, out.getHeight());
        // view 360 px -> canvas 1800: the sticker (60 px, centre 240,180) spans x 1050..1350 at y 600
        int orange = ((GradientDrawable) main.getDrawable(R.drawable.p3_sticker1_img)).getColor().getDefaultColor();
        assertTrue(near(orange, out.getPixel(1200, 600), 8));
        assertTrue(near(orange, out.getPixel(1320, 600), 8));
        assertTrue(near(at(before, .5f, .5f), at(out, .5f, .5f), 8)); // the second sticker is gone
        assertShown(main);
    }

    /** Job 22: the memo text, colour and today's date; OK: the text drawn on the canvas in that colour. */
    @Test
    public void memo() throws Exception {
        EditMain main = flow.openEditMain(0);
        openDecorate(R.id.iv_deco_memo);
        EditMemoText text = flow.top(EditMemoText.class);              // EditMemo opens the text editor at once
        EditText input = text.findViewById(R.id.et_memo_text_input);
        assertEquals(main.getString(R.string.msg_please_input), input.getText().toString());
        input.setText("Hello");
        flow.click(R.id.iv_memo_text_color_2);
        flow.click(R.id.iv_memo_text_date);
        assertEquals(new SimpleDateFormat("yyyy.MM.dd", Locale.KOREA).format(new Date()),
                ((TextView) text.findViewById(R.id.tv_memo_text_date)).getText().toString());
        flow.click(R.id.iv_memo_text_check);
        flow.top(EditMemo.class);

        flow.click(R.id.iv_memo_check);
        assertSame(main, flow.top());
        Bitmap out = MainActivity.s_canvasBitmap;
        assertEquals(1800, out.getWidth());
        assertEquals(1200, out.getHeight());
        assertTrue(count(out, main.getColor(R.color.memo_text_color_2)) > 500);
        assertShown(main);
    }

    /**
     * Job 23: the 9 fields entered (field 1 position, field 2 name), background 6 (dark, white
     * text), turned vertical; OK: a 1200x1800 name tag on that background with the photo on top
     * and white text below; the fields keep what was entered.
     */
    @Test
    public void nameTag() throws Exception {
        EditMain main = flow.openEditMain(0);
        Bitmap before = MainActivity.s_canvasBitmap;
        openDecorate(R.id.iv_deco_nametag);
        flow.top(EditNameTag.class);
        flow.click(R.id.iv_edit_name_tag_info);
        EditNameTagText text = flow.top(EditNameTagText.class);
        assertEquals("Position", field(text, 1).getText().toString());
        assertEquals("Name", field(text, 2).getText().toString());
        for (int i = 1; i <= 9; i++) field(text, i).setText("F" + i);
        flow.click(R.id.iv_name_tag_text_check);
        flow.top(EditNameTag.class);
        tapItem(R.id.gallery_name_tag, 5);
        flow.click(R.id.btn_edit_name_tag_top_rota);

        flow.click(R.id.iv_edit_name_tag_info);
        text = flow.top(EditNameTagText.class);
        for (int i = 1; i <= 9; i++) assertEquals("F" + i, field(text, i).getText().toString());
        flow.click(R.id.iv_name_tag_text_cancel);

        flow.click(R.id.btn_edit_name_tag_top_right);
        assertSame(main, flow.top());
        Bitmap out = MainActivity.s_canvasBitmap;
        assertEquals(1200, out.getWidth());
        assertEquals(1800, out.getHeight());
        assertTrue(MainActivity.s_isHeightLong);
        assertTrue(near(color(main, "hn106"), out.getPixel(0, 0), 4));
        assertTrue(near(at(before, .5f, .5f), out.getPixel(600, 450), 8)); // the photo, top half
        int white = 0;
        for (int y = 900; y < 1800; y += 3)
            for (int x = 0; x < 1200; x += 3)
                if (near(Color.WHITE, out.getPixel(x, y), 30)) white++;
        assertTrue("white text pixels " + white, white > 300);
        assertShown(main);
    }

    private static int color(Activity a, String drawable) {
        return ((ColorDrawable) a.getDrawable(a.getResources().getIdentifier(drawable, "drawable", a.getPackageName()))).getColor();
    }

    private static EditText field(EditNameTagText a, int n) {
        return a.findViewById(a.getResources().getIdentifier("et_name_tag_text_info_" + n, "id", a.getPackageName()));
    }

    /**
     * Job 24: contrast down 10 steps, saturation down 20, brightness up 20, sharpness up 30, turned
     * 90 then 180 degrees (270 clockwise: canvas pixel (x,y) lands at (y, 1799 - x)); OK: the
     * adjusted 1200x1800 canvas, flat areas as the colour matrix gives, the ground's edge steeper.
     */
    @Test
    public void adjust() throws Exception {
        EditMain main = flow.openEditMain(0);
        Bitmap before = MainActivity.s_canvasBitmap.copy(Bitmap.Config.ARGB_8888, false);
        flow.click(R.id.iv_edit_main_tool);
        EditSetting ed = flow.top(EditSetting.class);
        int[][] steps = {{R.id.iv_edit_setting_set_1_1, 10}, {R.id.iv_edit_setting_set_2_1, 20},
                {R.id.iv_edit_setting_set_3_2, 20}, {R.id.iv_edit_setting_set_4_2, 30}};
        for (int[] step : steps) {
            for (int i = 0; i < step[1]; i++) ed.findViewById(step[0]).performClick();   // the step buttons take every tap
        }
        flow.settle();
        assertEquals(54, ((SeekBar) ed.findViewById(R.id.sb_edit_setting_set_1_1)).getProgress());
        assertEquals(80, ((SeekBar) ed.findViewById(R.id.sb_edit_setting_set_2_1)).getProgress());
        assertEquals(147, ((SeekBar) ed.findViewById(R.id.sb_edit_setting_set_3_1)).getProgress());
        assertEquals(30, ((SeekBar) ed.findViewById(R.id.sb_edit_setting_set_4_1)).getProgress());
        flow.click(R.id.iv_edit_setting_90);
        flow.click(R.id.iv_edit_setting_180);
        flow.click(R.id.iv_edit_setting_check);

        assertSame(main, flow.top());
        Bitmap out = MainActivity.s_canvasBitmap;
        assertEquals(1200, out.getWidth());
        assertEquals(1800, out.getHeight());
        assertTrue(MainActivity.s_isHeightLong);
        assertShown(main);
        assertTrue("photo", near(adjusted(before.getPixel(600, 500)), out.getPixel(500, 1199), 3));
        assertTrue("sun, turned", near(adjusted(before.getPixel(1220, 360)), out.getPixel(360, 579), 3));
        assertTrue("ground, turned", near(adjusted(before.getPixel(600, 1050)), out.getPixel(1050, 1199), 3));
        // across the ground's edge (canvas y 900), the steepest step of red grows
        int step = 0, sharpStep = 0;
        for (int y = 880; y < 920; y++) {
            step = Math.max(step, Color.red(adjusted(before.getPixel(600, y))) - Color.red(adjusted(before.getPixel(600, y + 1))));
            sharpStep = Math.max(sharpStep, Color.red(out.getPixel(y, 1199)) - Color.red(out.getPixel(y + 1, 1199)));
        }
        assertTrue("steepest step " + step + ", sharpened " + sharpStep, sharpStep > step + 6);
    }

    /** Colour {@code c} after brightness +20, contrast 118/127 (+4.5), saturation 0.8, in that order. */
    private static int adjusted(int c) {
        float contrast = 118 / 127f, s = 0.8f;
        float r = contrast * (Color.red(c) + 20) + 4.5f, g = contrast * (Color.green(c) + 20) + 4.5f, b = contrast * (Color.blue(c) + 20) + 4.5f;
        float grey = (1 - s) * (0.213f * r + 0.715f * g + 0.072f * b);
        return Color.rgb(Math.min(255, Math.round(grey + s * r)), Math.min(255, Math.round(grey + s * g)), Math.min(255, Math.round(grey + s * b)));
    }

    /**
     * Job 20's rules: back from PrameChoice leaves OK off; a portrait photo gets the tall frames,
     * the type switched in PrameChoice counts, and its tenth frame is "h410"; OK: 1200x1800.
     */
    @Test
    public void frameChoiceRules() throws Exception {
        EditMain main = flow.openEditMain(1);                           // 480x640
        openDecorate(R.id.iv_deco_prame);
        EditPrame ed = flow.top(EditPrame.class);
        View ok = ed.findViewById(R.id.btn_edit_prame_top_right);
        flow.click(R.id.ll_edit_prame_prame_1);
        assertEquals("h", flow.top(PrameChoice.class).getIntent().getStringExtra("prame_wh"));
        flow.click(R.id.iv_prame_choice_top_back);
        assertSame(ed, flow.top());
        assertFalse(ok.isClickable());

        flow.click(R.id.ll_edit_prame_prame_1);
        flow.click(R.id.ll_prame_choice_prame_4);
        tapItem(R.id.gallery_prame, 9);
        assertSame(ed, flow.top());
        assertTrue(ok.isClickable());
        flow.click(ok);
        assertSame(main, flow.top());
        Bitmap out = MainActivity.s_canvasBitmap;
        assertEquals(1200, out.getWidth());
        assertEquals(1800, out.getHeight());
        assertEquals(at(frame(main, "h410"), 0, 0), at(out, 0, 0));
        assertShown(main);
    }

    private static int stickerColor(Activity a, int n) {
        int id = a.getResources().getIdentifier("p3_sticker" + n + "_img", "drawable", a.getPackageName());
        return ((GradientDrawable) a.getDrawable(id)).getColor().getDefaultColor();
    }

    /** The user touches sticker {@code s} (selecting it, its handles shown) and taps its cancel handle. */
    private static void remove(SingleFingerView s) {
        long t = SystemClock.uptimeMillis();
        s.mView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        s.mView.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, 10, 0));
        assertEquals(View.VISIBLE, s.mCancelView.getVisibility());
        s.mCancelView.performClick();
    }

    /**
     * Job 21's rules: at most 10 stickers, the 11th refused with a message; a removed sticker frees
     * its slot for the next; OK is off until a sticker is added and again once none is left.
     */
    @Test
    public void stickerLimit() throws Exception {
        EditMain main = flow.openEditMain(0);
        openDecorate(R.id.iv_deco_stiker);
        EditSticker ed = flow.top(EditSticker.class);
        View ok = ed.findViewById(R.id.iv_sticker_check);
        assertFalse(ok.isClickable());
        for (int i = 0; i < 10; i++) tapItem(R.id.gallery_sticker, i, false);
        assertTrue(ok.isClickable());
        assertEquals(0, ShadowToast.shownToastCount());
        tapItem(R.id.gallery_sticker, 10, false);
        assertEquals(main.getString(R.string.msg_sticker_max), ShadowToast.getTextOfLatestToast());
        SingleFingerView[] s = EditSticker.s_sfvArray;
        for (int i = 0; i < 10; i++) {
            assertEquals(View.VISIBLE, s[i].getVisibility());
            assertEquals(stickerColor(ed, i + 1), ((GradientDrawable) s[i].mView.getDrawable()).getColor().getDefaultColor());
        }

        remove(s[3]);
        assertEquals(View.GONE, s[3].getVisibility());
        tapItem(R.id.gallery_sticker, 10, false);
        assertEquals(View.VISIBLE, s[3].getVisibility());
        assertEquals(stickerColor(ed, 11), ((GradientDrawable) s[3].mView.getDrawable()).getColor().getDefaultColor());

        for (int i = 0; i < 10; i++) {
            remove(s[i]);
            assertTrue(ok.isClickable() == (i < 9));
        }
        flow.settle();
    }

    /** Job 22's rule: a blank memo is refused (the editor stays); the memo's cancel handle re-opens the editor with the text. */
    @Test
    public void memoEmptyTextRefused() throws Exception {
        EditMain main = flow.openEditMain(0);
        openDecorate(R.id.iv_deco_memo);
        EditMemoText text = flow.top(EditMemoText.class);
        EditText input = text.findViewById(R.id.et_memo_text_input);
        String placeholder = main.getString(R.string.msg_please_input);
        for (String blank : new String[]{"", " \n  "}) {
            input.setText(blank);
            int toasts = ShadowToast.shownToastCount();
            flow.click(R.id.iv_memo_text_check);
            assertSame(text, flow.top());
            assertEquals(toasts + 1, ShadowToast.shownToastCount());
            assertEquals(placeholder, ShadowToast.getTextOfLatestToast());
        }
        assertEquals(placeholder, EditMemo.s_memo);

        input.setText(" Hi ");
        flow.click(R.id.iv_memo_text_check);
        flow.top(EditMemo.class);
        flow.click(EditMemo.s_sfMove1.mCancelView);
        text = flow.top(EditMemoText.class);
        assertEquals(" Hi ", ((EditText) text.findViewById(R.id.et_memo_text_input)).getText().toString());
    }

    /** Job 24's rule: OK takes no tap until a change; cancel then leaves the canvas unedited. */
    @Test
    public void adjustOkOffUntilChange() throws Exception {
        EditMain main = flow.openEditMain(0);
        Bitmap before = MainActivity.s_canvasBitmap;
        flow.click(R.id.iv_edit_main_tool);
        EditSetting ed = flow.top(EditSetting.class);
        View ok = ed.findViewById(R.id.iv_edit_setting_check);
        long t = SystemClock.uptimeMillis();                           // a finger's tap on OK
        ok.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        ok.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0));
        flow.settle();
        assertSame(ed, flow.top());
        flow.click(R.id.iv_edit_setting_cancel);
        assertSame(main, flow.top());
        assertSame(before, MainActivity.s_canvasBitmap);
        assertFalse(MainActivity.s_isEdit);
    }

    /** Pixels of about colour {@code c} in the middle fifth of {@code b} (every 2nd). */
    private static int count(Bitmap b, int c) {
        int n = 0;
        for (int y = b.getHeight() * 2 / 5; y < b.getHeight() * 3 / 5; y += 2)
            for (int x = b.getWidth() * 2 / 5; x < b.getWidth() * 3 / 5; x += 2)
                if (near(c, b.getPixel(x, y), 40)) n++;
        return n;
    }
}

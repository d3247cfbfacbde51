package com.ixbenix.photoprinter.PhotoEdit;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.ixbenix.photoprinter.Attach.PhotoChoice;
import com.ixbenix.photoprinter.host.Host;
import com.ixbenix.photoprinter.x46.R;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The user's way through the editing screens (shared by the PhotoEdit tests): starts the app on
 * Host, opens the Camera album and a photo into EditMain, and runs the activity stack as Android
 * does. settle() launches each activity the top one started (the one below is paused and
 * stopped), and removes each that finished, handing its result to the one that started it for a
 * result (receiveResult), which is then resumed. Tests run it under
 * {@code @GraphicsMode(GraphicsMode.Mode.NATIVE)} (thumbnails are decoded, pixels drawn).
 */
public class EditFlow {
    public final Host host = new Host();
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private final List<Intent> forResult = new ArrayList<>();      // per stack entry: its start intent if started for a result
    private final List<Intent> outside = new ArrayList<>();
    private long lastClick;

    /**
     * Starts the app, taps the Camera album (the list's top cell), then the photo at
     * {@code position} of its grid (0: IMG_0003 640x480, 1: IMG_0002 480x640, 2: IMG_0001 640x480;
     * newest first), and returns the EditMain that opened, settled.
     */
    public EditMain openEditMain(int position) throws Exception {
        host.start();
        stack.add(host.controller);
        forResult.add(null);
        click(R.id.fl_photo_album_list_cell_top);
        top(PhotoChoice.class);
        clickItem(R.id.gv_image_list_view, position);
        return top(EditMain.class);
    }

    /** The activity on top of the stack. */
    public Activity top() {
        return stack.get(stack.size() - 1).get();
    }

    /** The activity on top, which must be a {@code cls}. */
    public <T extends Activity> T top(Class<T> cls) {
        Activity a = top();
        assertTrue("on top: " + a.getClass().getSimpleName() + ", expected " + cls.getSimpleName(), cls.isInstance(a));
        return cls.cast(a);
    }

    /** The bitmap EditMain (on top) shows in its image view. */
    public Bitmap editMainImage() {
        Drawable d = ((ImageView) top(EditMain.class).findViewById(R.id.iv_edit_main1)).getDrawable();
        return d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap() : null;
    }

    /** The new canvas after an editor's OK: EditMain is back on top, shows it, and it has this size. */
    public Bitmap result(int width, int height) {
        Bitmap out = com.ixbenix.photoprinter.x46.MainActivity.s_canvasBitmap;
        assertSame(out, editMainImage());
        assertEquals(width, out.getWidth());
        assertEquals(height, out.getHeight());
        return out;
    }

    /** Intents started that no activity of the app takes (e.g. another app's), in order. */
    public List<Intent> outsideIntents() {
        return outside;
    }

    /** A tap on the top activity's view {@code id}, then settle(); see click(View). */
    public boolean click(int id) {
        return click(view(id));
    }

    /** The top activity's view {@code id}, which must exist. */
    public View view(int id) {
        View v = top().findViewById(id);
        assertTrue("no view " + id + " on " + top().getClass().getSimpleName(), v != null);
        return v;
    }

    /**
     * A tap on {@code v}, then settle(). As a tap does, it clicks only a shown, enabled and
     * clickable view; returns whether it did. The app refuses clicks closer than 500 ms of real
     * time (ComFun.checkToTime), so a tap comes at least 600 ms after the one before was handled.
     */
    public boolean click(View v) {
        boolean taps = v.isShown() && v.isEnabled() && v.isClickable();
        if (taps) {
            pace();
            v.performClick();
            lastClick = System.currentTimeMillis();
        }
        settle();
        return taps;
    }

    /** A tap on item {@code position} of the top activity's AdapterView {@code id} (grid, gallery), then settle(). */
    public void clickItem(int id, int position) {
        AdapterView<?> list = (AdapterView<?>) view(id);
        View item = list.getChildAt(position - list.getFirstVisiblePosition());
        if (item == null) item = list.getAdapter().getView(position, null, list);
        pace();
        list.performItemClick(item, position, list.getAdapter().getItemId(position));
        lastClick = System.currentTimeMillis();
        settle();
    }

    /**
     * A finger drag from ({@code x},{@code y}) to ({@code toX},{@code toY}), in {@code v}'s own
     * pixels, sent through the window's root as a touch is (the topmost view there gets it): down,
     * ten moves, a 300 ms hold at the end (no fling), up; then settle().
     */
    public void drag(View v, float x, float y, float toX, float toY) {
        int[] at = new int[2];
        v.getLocationInWindow(at);
        View root = v.getRootView();
        long t0 = SystemClock.uptimeMillis();
        touch(root, t0, t0, MotionEvent.ACTION_DOWN, at[0] + x, at[1] + y);
        for (int i = 1; i <= 10; i++) {
            touch(root, t0, t0 + 20 * i, MotionEvent.ACTION_MOVE, at[0] + x + (toX - x) * i / 10, at[1] + y + (toY - y) * i / 10);
        }
        for (int i = 1; i <= 3; i++) touch(root, t0, t0 + 200 + 100 * i, MotionEvent.ACTION_MOVE, at[0] + toX, at[1] + toY);
        touch(root, t0, t0 + 600, MotionEvent.ACTION_UP, at[0] + toX, at[1] + toY);
        settle();
    }

    private static void touch(View root, long down, long time, int action, float x, float y) {
        MotionEvent e = MotionEvent.obtain(down, time, action, x, y, 0);
        root.dispatchTouchEvent(e);
        e.recycle();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void pace() {
        long wait = lastClick + 600 - System.currentTimeMillis();
        if (wait > 0) {
            try {
                Thread.sleep(wait);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    /** A click on view {@code id} of the dialog shown last (CutDialog, CollageDialog, ...), then settle(). */
    public boolean clickInDialog(int id) {
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue("no dialog shown", d != null && d.isShowing());
        return click(d.findViewById(id));
    }

    /** A click on button {@code which} (AlertDialog.BUTTON_POSITIVE, ...) of the alert shown last, then settle(). */
    public boolean clickAlert(int which) {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue("no alert shown", d != null && d.isShowing());
        return click(d.getButton(which));
    }

    /** The user presses Back on the top activity (its key events, as the window sends them), then settle(). */
    public void pressBack() {
        Activity a = top();
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        settle();
    }

    /**
     * Runs the app (Host.idle) until no AsyncTask has run and no activity started or finished
     * for 1 s of app time (longer than the screens' delayed zooms; at most 30 s), launching
     * started activities and removing finished ones as it goes.
     */
    public void settle() {
        int quiet = 0;
        for (int ms = 0; ms < 30000 && quiet < 10; ms += 100) {
            host.idle(100);
            boolean changed = launchStarted() | removeFinished();
            boolean busy = ((ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR).getActiveCount() > 0;
            quiet = busy || changed ? 0 : quiet + 1;
        }
    }

    private boolean launchStarted() {
        Activity from = top();
        ShadowActivity sa = shadowOf(from);
        Intent intent = sa.getNextStartedActivity();
        if (intent == null) return false;
        ShadowActivity.IntentForResult ifr = sa.peekNextStartedActivityForResult();
        boolean wantsResult = ifr != null && ifr.intent.filterEquals(intent);
        if (wantsResult) sa.getNextStartedActivityForResult();
        Class<? extends Activity> cls = null;
        try {
            if (intent.getComponent() != null) cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            cls = null;
        }
        if (cls == null) {
            outside.add(intent);
            return true;
        }
        ActivityController<? extends Activity> below = stack.get(stack.size() - 1);
        below.pause().stop();
        stack.add(Robolectric.buildActivity(cls, intent).setup());
        forResult.add(wantsResult ? intent : null);
        return true;
    }

    private boolean removeFinished() {
        boolean changed = false;
        while (stack.size() > 1 && top().isFinishing()) {
            ActivityController<? extends Activity> done = stack.remove(stack.size() - 1);
            Activity finished = done.get();
            Intent started = forResult.remove(forResult.size() - 1);
            done.pause().stop().destroy();
            ActivityController<? extends Activity> below = stack.get(stack.size() - 1);
            below.restart();
            if (started != null) {
                ShadowActivity sf = shadowOf(finished);
                shadowOf(below.get()).receiveResult(started, sf.getResultCode(), sf.getResultIntent());
            }
            below.resume();
            changed = true;
        }
        for (int i = stack.size() - 2; i > 0; i--) {          // one below the top that finished (a broadcast closed it)
            if (stack.get(i).get().isFinishing()) {
                stack.remove(i).destroy();
                forResult.remove(i);
                changed = true;
            }
        }
        return changed;
    }

    /** Stops Host's stand-ins. */
    public void stop() {
        host.stop();
    }
}

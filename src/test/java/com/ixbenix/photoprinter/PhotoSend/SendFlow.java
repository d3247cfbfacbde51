package com.ixbenix.photoprinter.PhotoSend;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;

import com.ixbenix.photoprinter.host.Host;
import com.ixbenix.photoprinter.x46.R;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The user's way through the print and settings screens (shared by the PhotoSend and Setting
 * tests): starts the app on Host and runs the activity stack as Android does.
 */
public class SendFlow {
    public final Host host;
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    /** Started intents no activity of the app takes (another app's), in order. */
    public final List<Intent> outside = new ArrayList<>();
    private long lastClick;

    public SendFlow(Host host) throws Exception {
        this.host = host;
        host.start();
        stack.add(host.controller);
    }

    /** In PhotoChoice (the Camera album): taps the grid's photo at {@code position} (0: IMG_0003 640x480, 1: IMG_0002 480x640, 2: IMG_0001). */
    public void tapPhoto(int position) {
        GridView grid = top().findViewById(R.id.gv_image_list_view);
        tap(() -> grid.performItemClick(grid.getChildAt(position), position, position));
    }

    public Activity top() {
        return stack.get(stack.size() - 1).get();
    }

    public <T extends Activity> T top(Class<T> cls) {
        assertTrue("on top: " + top().getClass().getSimpleName(), cls.isInstance(top()));
        return cls.cast(top());
    }

    public void click(int id) {
        View v = top().findViewById(id);
        assertTrue("no view " + id + " on " + top().getClass().getSimpleName(), v != null);
        click(v);
    }

    /** The app refuses taps closer than 500-1000 ms of real time (ComFun.checkToTime): taps come 1.1 s apart. */
    public void click(View v) {
        tap(v::performClick);
    }

    /** Button {@code which} of the alert shown last. */
    public void clickAlert(int which) {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue("no alert shown", d != null && d.isShowing());
        click(d.getButton(which));
    }

    private void tap(Runnable action) {
        long wait = lastClick + 1100 - System.currentTimeMillis();
        try {
            if (wait > 0) Thread.sleep(wait);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        lastClick = System.currentTimeMillis();
        action.run();
        settle();
    }

    /**
     * Runs the app until {@code condition} holds, then settles: for the printer's answers, which
     * come in real time (the SDK's one request queue may first wait out a request of an earlier
     * test to a printer that has gone, 5 s).
     */
    public void await(String what, BooleanSupplier condition) {
        long end = System.nanoTime() + 20_000_000_000L;
        while (!condition.getAsBoolean()) {
            assertTrue("waited 20 s for " + what, System.nanoTime() < end);
            host.idle(100);
        }
        settle();
    }

    /** Waits until the screen or a dialog shows {@code text}. */
    public void awaitText(String text) {
        await(text, () -> texts().contains(text));
    }

    /** Texts of the top activity and of the dialogs shown. */
    public List<String> texts() {
        return Host.texts(top());
    }

    /** Runs the app (Host.settle) until the screen stays still, launching started activities and dropping finished ones. */
    public void settle() {
        boolean changed = true;
        while (changed) {
            host.settle();
            changed = false;
            Intent next;
            while ((next = shadowOf(top()).getNextStartedActivity()) != null) {
                if (next.getComponent() == null) {
                    outside.add(next);
                    continue;
                }
                try {
                    Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
                    stack.get(stack.size() - 1).pause();
                    stack.add(Robolectric.buildActivity(cls, next).setup());
                } catch (ClassNotFoundException e) {
                    throw new AssertionError(e);
                }
                changed = true;
            }
            while (stack.size() > 1 && top().isFinishing()) {
                stack.remove(stack.size() - 1).pause().stop().destroy();
                stack.get(stack.size() - 1).resume();
                changed = true;
            }
            host.controller = stack.get(stack.size() - 1);
        }
    }
}

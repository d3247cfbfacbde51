/*
 * On touch-down it records the finger's raw screen position and the margins of the image and both
 * handles, then selects the image. On each move it sets all three margins to their recorded values
 * plus the finger's total offset, so the three move as one. Down and move are the only actions
 * that change anything; every other action is consumed and does nothing.
 */
package com.ixbenix.photoprinter.SingleFinger;

import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.ixbenix.photoprinter.PhotoEdit.EditSticker;

/**
 * Touch handler of a SingleFingerView's image. A touch selects the view the way the end of
 * SingleFingerView.initSF() does (raised to the front, only its handles shown); dragging moves
 * the image together with its push and cancel handles.
 */
class ViewOnTouchListener implements View.OnTouchListener {

    private final ImageView m_pushView;
    private final ImageView m_cancelView;

    /**
     * Raw coordinates are screen-based, so they do not shift when the dragged view moves under the
     * finger.
     */
    private float m_rawX, m_rawY;
    /**
     * Each move adds the total offset to these start margins rather than to the current ones, so
     * rounding never builds up over many moves.
     */
    private int m_viewLeft, m_viewTop, m_pushLeft, m_pushTop, m_cancelLeft, m_cancelTop;

    ViewOnTouchListener(ImageView pushView, ImageView cancelView) {
        m_pushView = pushView;
        m_cancelView = cancelView;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // All three views must sit in a FrameLayout; otherwise these casts throw.
        FrameLayout.LayoutParams viewLp = (FrameLayout.LayoutParams) v.getLayoutParams();
        FrameLayout.LayoutParams pushLp = (FrameLayout.LayoutParams) m_pushView.getLayoutParams();
        FrameLayout.LayoutParams cancelLp = (FrameLayout.LayoutParams) m_cancelView.getLayoutParams();

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                m_rawX = event.getRawX();
                m_rawY = event.getRawY();
                m_viewLeft = viewLp.leftMargin;
                m_viewTop = viewLp.topMargin;
                m_pushLeft = pushLp.leftMargin;
                m_pushTop = pushLp.topMargin;
                m_cancelLeft = cancelLp.leftMargin;
                m_cancelTop = cancelLp.topMargin;
                select(v);
                break;

            case MotionEvent.ACTION_MOVE: {
                // For example, a finger going from 100.4 to 130.6 gives dx = round(30.2) = 30, and
                // each margin becomes its start value plus 30.
                int dx = Math.round(event.getRawX() - m_rawX);
                int dy = Math.round(event.getRawY() - m_rawY);
                viewLp.leftMargin = m_viewLeft + dx;
                viewLp.topMargin = m_viewTop + dy;
                v.setLayoutParams(viewLp);
                pushLp.leftMargin = m_pushLeft + dx;
                pushLp.topMargin = m_pushTop + dy;
                m_pushView.setLayoutParams(pushLp);
                cancelLp.leftMargin = m_cancelLeft + dx;
                cancelLp.topMargin = m_cancelTop + dy;
                m_cancelView.setLayoutParams(cancelLp);
                break;
            }
        }
        // Returning true claims the whole gesture, so this view keeps getting the move events
        // after the down.
        return true;
    }

    private void select(View v) {
        m_pushView.setVisibility(View.VISIBLE);
        m_cancelView.setVisibility(View.VISIBLE);

        // The image's grandparent is taken as the owning SingleFingerView. A detached image still
        // shows its handles, but nothing is raised and no other handles are hidden.
        if (v.getParent() == null || v.getParent().getParent() == null)
            return;
        View owner = (View) v.getParent().getParent();
        owner.bringToFront();

        // Only the other visible views lose their handles; hidden ones are left as they are, and
        // the owner keeps the handles it has just shown.
        if (EditSticker.s_sfvArray != null) {
            for (SingleFingerView sfv : EditSticker.s_sfvArray) {
                if (sfv != null && sfv != owner && sfv.getVisibility() == View.VISIBLE) {
                    sfv.mPushView.setVisibility(View.GONE);
                    sfv.mCancelView.setVisibility(View.GONE);
                }
            }
        }
    }
}

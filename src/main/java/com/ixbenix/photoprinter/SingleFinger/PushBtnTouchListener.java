package com.ixbenix.photoprinter.SingleFinger;

import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

/**
 * Touch handler of a SingleFingerView's push handle. Dragging the handle scales the image by the
 * change of the handle's distance from the image's centre and rotates it by the angle the handle
 * sweeps round that centre; the push handle stays on the image's bottom-right corner and the
 * cancel handle on its bottom-left corner, as setViewToAttr places them.
 */
class PushBtnTouchListener implements View.OnTouchListener {

    private final ImageView m_view;
    private final ImageView m_cancelView;

    private float m_rawX, m_rawY;
    private float m_centerX, m_centerY;
    private float m_cornerX, m_cornerY;
    private int m_width, m_height;
    private float m_rotation;

    PushBtnTouchListener(ImageView view, ImageView cancelView) {
        m_view = view;
        m_cancelView = cancelView;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        FrameLayout.LayoutParams viewLp = (FrameLayout.LayoutParams) m_view.getLayoutParams();
        FrameLayout.LayoutParams pushLp = (FrameLayout.LayoutParams) v.getLayoutParams();

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                m_rawX = event.getRawX();
                m_rawY = event.getRawY();
                m_width = viewLp.width;
                m_height = viewLp.height;
                m_centerX = viewLp.leftMargin + m_width / 2f;
                m_centerY = viewLp.topMargin + m_height / 2f;
                // The handle is centred on the corner, so the corner moves with the finger.
                m_cornerX = pushLp.leftMargin + pushLp.width / 2f;
                m_cornerY = pushLp.topMargin + pushLp.height / 2f;
                m_rotation = m_view.getRotation();
                break;

            case MotionEvent.ACTION_MOVE: {
                float x = m_cornerX + event.getRawX() - m_rawX;
                float y = m_cornerY + event.getRawY() - m_rawY;
                double startDist = Math.hypot(m_cornerX - m_centerX, m_cornerY - m_centerY);
                if (startDist == 0)
                    break;
                double scale = Math.hypot(x - m_centerX, y - m_centerY) / startDist;

                int width = Math.max(1, (int) Math.round(m_width * scale));
                int height = Math.max(1, (int) Math.round(m_height * scale));
                viewLp.width = width;
                viewLp.height = height;
                viewLp.leftMargin = Math.round(m_centerX - width / 2f);
                viewLp.topMargin = Math.round(m_centerY - height / 2f);
                m_view.setLayoutParams(viewLp);

                float angle = m_rotation + (float) Math.toDegrees(Math.atan2(y - m_centerY, x - m_centerX)
                        - Math.atan2(m_cornerY - m_centerY, m_cornerX - m_centerX));
                m_view.setRotation(angle);

                placeOnCorner(v, width / 2f, height / 2f, angle);
                placeOnCorner(m_cancelView, -width / 2f, height / 2f, angle);
                break;
            }
        }
        return true;
    }

    /** Centres the handle on the image corner at (dx, dy) from the centre, turned by degrees. */
    private void placeOnCorner(View handle, float dx, float dy, float degrees) {
        double rad = Math.toRadians(degrees);
        double x = m_centerX + dx * Math.cos(rad) - dy * Math.sin(rad);
        double y = m_centerY + dx * Math.sin(rad) + dy * Math.cos(rad);

        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) handle.getLayoutParams();
        lp.leftMargin = (int) Math.round(x - lp.width / 2f);
        lp.topMargin = (int) Math.round(y - lp.height / 2f);
        handle.setLayoutParams(lp);
    }
}

/*
 * Overlays a text memo on the current print image and then bakes it into that image. onCreate
 * starts ImageDrawTask, which pads MainActivity.s_canvasBitmap into a square canvas, and then
 * opens EditMemoText. When the task ends, the square is shown behind the SingleFingerView, and the
 * memo built from s_memo, s_date and s_color is rendered into that view. A broadcast whose
 * "result" is "init_memo" redraws the memo, and "finish" closes the screen. Confirming draws a
 * snapshot of the view onto the square canvas, crops the photo area back out, stores it in
 * MainActivity.s_canvasBitmap and asks EditMain to reload.
 */
package com.ixbenix.photoprinter.PhotoEdit;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixbenix.photoprinter.Common.ComFun;
import com.ixbenix.photoprinter.Common.LogTemp;
import com.ixbenix.photoprinter.SingleFinger.SingleFingerView;
import com.ixbenix.photoprinter.ixbenix.BCService;
import com.ixbenix.photoprinter.x46.MainActivity;
import com.ixbenix.photoprinter.x46.R;

public class EditMemo extends Activity implements View.OnClickListener {
    private Context m_context;
    private Display m_display;

    /**
     * Memo text, optional date line and color code read by drawMemo. onCreate resets them to the
     * placeholder text, an empty date and code "9" each time this screen opens.
     */
    public static String s_memo;
    public static String s_date;
    public static String s_color;

    private ImageView m_ivEditStickerBg;
    private ImageView m_ivCancel;
    private ImageView m_ivCheck;

    /**
     * Shared static view reference; onDestroy clears it only while it still belongs to this
     * instance.
     */
    public static SingleFingerView s_sfMove1;

    /**
     * m_canvas, m_paint and m_canvasBitmap are created in doInBackground, which is why onClick
     * waits for the task to finish before using them.
     */
    private Canvas m_canvas;
    private Paint m_paint;
    private Bitmap m_bitmap;
    /**
     * Square bitmap with PHOTO_SIZE_LONG on each side holding the padded photo; it is also the
     * background image, and confirming draws the memo onto it.
     */
    private Bitmap m_canvasBitmap;
    private Bitmap m_canvasTextBitmap;

    private ImageDrawTask m_imageDrawTask;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.edit_memo);
        m_context = this;

        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        m_display = wm.getDefaultDisplay();

        s_date = "";
        s_color = "9";
        s_memo = m_context.getString(R.string.msg_please_input);

        m_ivEditStickerBg = (ImageView) findViewById(R.id.iv_edit_memo_bg);
        s_sfMove1 = (SingleFingerView) findViewById(R.id.sf_memo_move1);

        m_ivCancel = (ImageView) findViewById(R.id.iv_memo_cancel);
        m_ivCancel.setOnClickListener(this);
        m_ivCheck = (ImageView)findViewById(R.id.iv_memo_check);
        m_ivCheck.setOnClickListener(this);

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.ixbenix.photoprinter.PhotoEdit.EditMemo");
        registerReceiver(m_Receiver, intentFilter);

        // The task is started before EditMemoText opens on top, so the canvas can be prepared
        // while the user types.
        m_imageDrawTask = new ImageDrawTask();
        m_imageDrawTask.execute();
        startActivity(new Intent(m_context, EditMemoText.class));
    }
    private void drawMemo() {
        int textColor;
        // Codes "1" to "8" and "10" pick their own color; any other value, including the default
        // "9", falls back to memo_text_color_9.
        if (s_color.equals("1")) {
            textColor = m_context.getResources().getColor(R.color.memo_text_color_1);
        } else if (s_color.equals("2")) {
            textColor = m_context.getResources().getColor(R.color.memo_text_color_2);
        } else if (s_color.equals("3")) {
            textColor = m_context.getResources().getColor(R.color.memo_text_color_3);
        } else if (s_color.equals("4")) {
            textColor = m_context.getResources().getColor(R.color.memo_text_color_4);
        } else if (s_color.equals("5")) {
            textColor = m_context.getResources().getColor(R.color.memo_text_color_5);
        } else if (s_color.equals("6")) {
            textColor = m_context.getResources().getColor(R.color.memo_text_color_6);
        } else if (s_color.equals("7")) {
            textColor = m_context.getResources().getColor(R.color.memo_text_color_7);
        } else if (s_color.equals("8")) {
            textColor = m_context.getResources().getColor(R.color.memo_text_color_8);
        } else if (s_color.equals("10")) {
            textColor = m_context.getResources().getColor(R.color.memo_text_color_10);
        } else {
            textColor = m_context.getResources().getColor(R.color.memo_text_color_9);
        }

        String memo = s_memo;
        // A non-empty date becomes the first line, so "d" with memo "m" renders as "d\nm".
        if (!s_date.equals("")) {
            memo = s_date + "\n" + s_memo;
        }
        addMemo(memo, textColor);
    }
    private void addMemo(String str, int textColor) {
        // Clears the previous text so repeated "init_memo" broadcasts replace the memo instead of
        // stacking it.
        s_sfMove1.removeAllViewsInLayout();
        s_sfMove1.invalidate();

        FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(s_sfMove1.getLayoutParams());
        // The view becomes a screen-width square, matching the background view sized in
        // onPostExecute, so its snapshot lines up with the photo square.
        param.width = m_display.getWidth();
        param.height = m_display.getWidth();
        param.gravity = Gravity.CENTER;
        s_sfMove1.setLayoutParams(param);
        s_sfMove1.setCenterInParent(true);

        LogTemp.error("텍스트길이->" + str.length());
        // Text size depends on the exact screen width: 1440 gives 1440/26 = 55, 1080 gives 1080/30
        // = 36, and any other width uses /22, so 720 gives 32. setTextSize reads the value as
        // scaled pixels.
        int textSize = 0;

        // These metrics are used only for the density log line.
        DisplayMetrics displayMetrics = new DisplayMetrics();
        WindowManager windowManager = (WindowManager)m_context.getSystemService(Context.WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);
        LogTemp.error("########### 디피아이 =>" + displayMetrics.densityDpi);


        //폰크기 별로 글씨 사이즈
        if (m_display.getWidth() == 1440) {
            textSize = m_display.getWidth() / 26;
        } else if (m_display.getWidth() == 1080) {
            textSize = m_display.getWidth() / 30;
        } else {
            textSize = m_display.getWidth() / 22;
        }

        TextView tv = new TextView(m_context);
        tv.setText(str);
        tv.setTextSize(textSize);
        tv.setTextColor(textColor);
        tv.setDrawingCacheEnabled(true);
        // UNSPECIFIED specs let the text take its natural size, so the bitmap below fits the text,
        // including the extra date line, exactly.
        tv.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        tv.layout(0, 0, tv.getMeasuredWidth(), tv.getMeasuredHeight());

        m_canvasTextBitmap = Bitmap.createBitmap(tv.getMeasuredWidth(), tv.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(m_canvasTextBitmap);
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
        tv.draw(canvas);
        tv.setDrawingCacheEnabled(false);

        // Widths above 800 px give width/7 (1080 gives 154); others give width/5 (720 gives 144).
        int nImgSize = 0;
        if (m_display.getWidth() > 800) {
            nImgSize = m_display.getWidth() / 7;
        } else {
            nImgSize = m_display.getWidth() / 5;
        }
        s_sfMove1.setImageDrawable(new BitmapDrawable(m_canvasTextBitmap));
        s_sfMove1.setImageHeight(nImgSize);
        s_sfMove1.setImageWidth(nImgSize);
        s_sfMove1.setVisibility(View.VISIBLE);
        s_sfMove1.setInit();
        s_sfMove1.initSF();
    }
    private BroadcastReceiver m_Receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A broadcast without a "result" extra, or with an unknown value, is ignored.
            final String action = intent.getStringExtra("result");
            if (null == action) {
                return;
            }
            if (action.equals("init_memo")) {
                drawMemo();
            } else if (action.equals("finish")) {
                ((Activity) m_context).finish();
            }
        }
    };
    @Override
    public void onClick(View v) {
        int nWidth = 0;
        int nHeight = 0;
        switch(v.getId()) {
        case R.id.iv_memo_cancel:
            ((Activity)m_context).finish();
            break;
        case R.id.iv_memo_check:
            // Confirming does nothing until the task has finished, because m_canvas does not exist
            // before then.
            if (m_imageDrawTask == null || m_imageDrawTask.getStatus() != AsyncTask.Status.FINISHED) {
                break;
            }
            // The push and cancel handles are hidden so the drawing cache does not capture them.
            s_sfMove1.mPushView.setVisibility(View.GONE);
            s_sfMove1.mCancelView.setVisibility(View.GONE);

            s_sfMove1.buildDrawingCache();
            m_bitmap = s_sfMove1.getDrawingCache();

            nWidth = BCService.PHOTO_SIZE_LONG;
            nHeight = BCService.PHOTO_SIZE_SHORT;

            // Margin used when the photo was centered in the square; with a long side of 1800 and
            // a short side of 1200, the offset is 300.
            int offset = (nWidth - nHeight) / 2;
            m_canvas.setDrawFilter(new PaintFlagsDrawFilter(0,
                    Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
            // The screen-width snapshot is scaled over the whole square canvas, so the memo lands
            // at the same relative position over the photo.
            m_canvas.drawBitmap(m_bitmap, null, new Rect(0, 0, nWidth, nWidth), m_paint);
            // Portrait images take a column nHeight wide starting at x = offset, and landscape
            // images a row starting at y = offset. This mirrors the placement in doInBackground,
            // so exactly the photo area is cut back out.
            if (MainActivity.s_isHeightLong) {
                m_bitmap = Bitmap.createBitmap(m_canvasBitmap, offset, 0, nHeight, nWidth);
            } else {
                m_bitmap = Bitmap.createBitmap(m_canvasBitmap, 0, offset, nWidth, nHeight);
            }
            // A mutable ARGB_8888 copy becomes the shared image that EditMain reloads after the
            // broadcast.
            MainActivity.s_canvasBitmap = m_bitmap.copy(Bitmap.Config.ARGB_8888, true);
            ComFun.sendBC(m_context, "com.ixbenix.photoprinter.PhotoEdit.EditMain", "re_image_load");
            ((Activity)m_context).finish();
            break;
        }
    }
    protected void onDestroy() {
        super.onDestroy();
        boolean drawing = false;
        if (m_imageDrawTask != null) {
            // Once cancelled, AsyncTask skips onPostExecute, so drawMemo does not run on a
            // destroyed activity. A task still drawing frees its canvas bitmap in onCancelled.
            drawing = m_imageDrawTask.getStatus() != AsyncTask.Status.FINISHED;
            m_imageDrawTask.cancel(true);
            m_imageDrawTask = null;
        }
        // A newer EditMemo may already have assigned its own view to the static field, so only
        // this instance's view is cleared.
        if (s_sfMove1 != null && s_sfMove1.getContext() == this) {
            s_sfMove1 = null;
        }
        // While the task is still running, onCancelled recycles the canvas bitmap after
        // doInBackground returns; recycling it here could pull it from under the drawing.
        if (!drawing && m_canvasBitmap != null) {
            m_canvasBitmap.recycle();
            m_canvasBitmap = null;
        }
        if (m_bitmap != null) {
            m_bitmap.recycle();
            m_bitmap = null;
        }
        if (m_canvasTextBitmap != null) {
            m_canvasTextBitmap.recycle();
            m_canvasTextBitmap = null;
        }
        // Failures from unregisterReceiver are caught and logged so they do not interrupt
        // destruction.
        try {
        	unregisterReceiver(m_Receiver);
        } catch (Exception e) {
        	LogTemp.error(e.toString());
        }
    }
    private class ImageDrawTask extends AsyncTask<String, String, String> {
        /**
         * Releases the canvas bitmap left by an earlier task before a new one is drawn.
         */
        public ImageDrawTask() {
            if (m_canvasBitmap != null) {
                m_canvasBitmap.recycle();
                m_canvasBitmap = null;
            }
        }

        @Override
        protected String doInBackground(String... params) {
            ComFun.getBitmapOfWidth(MainActivity.s_imagePath[0]);
            ComFun.getBitmapOfHeight(MainActivity.s_imagePath[0]);
            int nWidth = BCService.PHOTO_SIZE_LONG;
            int nHeight = BCService.PHOTO_SIZE_SHORT;
            m_paint = new Paint();
            m_paint.setDither(true);

            m_canvasBitmap = null;
            // The square side equals the photo's long side, and the background color fills the
            // margins not covered by the photo.
            m_canvasBitmap = Bitmap.createBitmap(nWidth, nWidth, Bitmap.Config.ARGB_8888);
            m_canvas = new Canvas(m_canvasBitmap);
            m_canvas.drawColor(m_context.getResources().getColor(R.color.background_color));

            // The task draws from a copy of the shared bitmap and recycles only that copy
            // afterwards.
            Bitmap tempBitmap = MainActivity.s_canvasBitmap.copy(Bitmap.Config.ARGB_8888, true);
            // Portrait photos are centered horizontally and landscape photos vertically, both by
            // (long - short) / 2.
            if (MainActivity.s_isHeightLong) {
                int ow = (nWidth - nHeight)/2;
                m_canvas.drawBitmap(tempBitmap, ow, 0, m_paint);
            } else {
                int oh = (nWidth - nHeight)/2;
                m_canvas.drawBitmap(tempBitmap, 0, oh, m_paint);
            }
            if (tempBitmap != null) {
                tempBitmap.recycle();
            }
            return null;
        }

        @Override
        protected void onCancelled(String result) {
            super.onCancelled(result);
            if (m_canvasBitmap != null) {
                m_canvasBitmap.recycle();
                m_canvasBitmap = null;
            }
        }

        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // The background view is sized to the same screen-width square as the memo view, so
            // the two overlap exactly.
            FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(m_ivEditStickerBg.getLayoutParams());
            param.width = m_display.getWidth();
            param.height = m_display.getWidth();
            param.gravity = Gravity.CENTER;
            m_ivEditStickerBg.setLayoutParams(param);

            m_ivEditStickerBg.setImageBitmap(m_canvasBitmap);
            m_ivEditStickerBg.setVisibility(View.VISIBLE);
            // The memo is first drawn here, once the background image is ready.
            drawMemo();
        }
    }
}

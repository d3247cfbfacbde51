/*
 * Lets the user place a photo inside a 3:4 frame, then turns the framed crop into a print sheet
 * that holds two identical copies. onCreate sizes the views and starts ImageDrawTask. In the
 * background, the task copies MainActivity.s_canvasBitmap onto two enlarged white canvases: one is
 * shown in the PhotoView and one is kept for rendering. When the user confirms, ImageGOGO replays
 * the PhotoView's current display matrix onto the kept canvas, stacks two copies on the sheet,
 * stores the result back in MainActivity.s_canvasBitmap, broadcasts a reload and finishes. Clicks
 * are refused until the task has finished, and onDestroy recycles the bitmaps unless a running
 * task will do so on cancel.
 */
package com.ixbenix.photoprinter.PhotoEdit;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.ixbenix.photoprinter.Common.ComFun;
import com.ixbenix.photoprinter.Common.LogTemp;
import com.ixbenix.photoprinter.ixbenix.BCService;
import com.ixbenix.photoprinter.x46.MainActivity;
import com.ixbenix.photoprinter.x46.R;

import uk.co.senab.photoview.PhotoView;

public class EditID extends Activity implements View.OnClickListener {

   private Context m_context = null;

   private ImageView m_ivEditPrameTopBack = null;
   private ImageView m_ivEditPrameTopHome = null;
   private ImageView m_ivEditPramePrame = null;
   private ProgressBar m_pbEditPrame = null;
   private Button m_btnEditPrameTopRight = null;
   private FrameLayout m_flEditPrameBg = null;
   private PhotoView m_photoView;

   private Display m_display = null;

   /**
    * Copy of the shared source photo while editing; ImageGOGO recycles it and reuses the field for
    * the finished print sheet.
    */
   private Bitmap m_bitmap = null;
   private Bitmap m_bitmapView = null;
   /**
    * One 400x533 framed copy, rebuilt on each confirm and drawn twice onto the sheet.
    */
   private Bitmap m_bitmapID = null;
   /**
    * Enlarged RGB_565 canvas with the photo centered on white, shown in the PhotoView.
    */
   private Bitmap m_canvasBitmap = null;
   /**
    * ARGB_8888 canvas with the same size and content as m_canvasBitmap, so the PhotoView's matrix
    * for one maps the other; ImageGOGO renders from this one.
    */
   private Bitmap m_canvasBitmapPrame = null;

   private String m_prameName = "";
   private int m_prameId; // 현재선택된 프레임 아이디
   private int m_rotate = 0;
   private ImageDrawTask m_imageDrawTask = null;
   private ProgressDialog m_progressDialog = null;

   /**
    * Time of the last click that onClick accepted.
    */
   private long m_clickTime = 0;

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      setContentView(R.layout.edit_id);
      this.m_context = this;

      WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
      m_display = wm.getDefaultDisplay();

      m_flEditPrameBg = (FrameLayout)findViewById(R.id.fl_edit_id_bg);
      m_ivEditPrameTopBack = (ImageView) findViewById(R.id.iv_edit_id_top_back);
      m_ivEditPrameTopBack.setOnClickListener(this);
      m_ivEditPrameTopHome = (ImageView) findViewById(R.id.iv_edit_id_top_home);
      m_ivEditPrameTopHome.setOnClickListener(this);
      m_btnEditPrameTopRight = (Button) findViewById(R.id.btn_edit_id_top_right);
      m_btnEditPrameTopRight.setOnClickListener(this);

      m_pbEditPrame = (ProgressBar) findViewById(R.id.pb_edit_id);
      m_ivEditPramePrame = (ImageView) findViewById(R.id.iv_edit_id_prame);

      m_photoView = (PhotoView) findViewById(R.id.pv_edit_id2);

      m_prameName = "";


      // 뷰 크기를 설정한다.
      FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(m_flEditPrameBg.getLayoutParams());
      // The display width is used for both sides, so the background is a square as wide as the
      // screen.
      params.width = m_display.getWidth();
      params.height = m_display.getWidth();
      params.gravity = Gravity.CENTER;

      m_flEditPrameBg.setLayoutParams(params);

      // 받을 브로트케스트를 여기서 선언
      IntentFilter filter = new IntentFilter();
      filter.addAction("com.ixbenix.photoprinter.PhotoEdit.EditOne");
      registerReceiver(m_editCropFixReceiver, filter);

      // 높이가 길때
      if (MainActivity.s_isHeightLong) {
         m_prameName = "p9_h_guideline_btn_off";
         // getIdentifier looks the guideline drawable up by name and returns 0 when no drawable
         // has that name.
         int prameId = m_context.getResources().getIdentifier(m_prameName, "drawable", this.getPackageName());
         m_prameId = prameId;

         // 폭이 길때
      } else {
         m_prameName = "p9_w_guideline_btn_off";
         int prameId = m_context.getResources().getIdentifier(m_prameName, "drawable", this.getPackageName());
         m_prameId = prameId;
      }


      // Started last because onPostExecute reads m_prameId and the views set up above.
      m_imageDrawTask = new ImageDrawTask();
      m_imageDrawTask.execute();

   }


   private void ImageGOGO() {

      if (m_bitmap != null) {
         m_bitmap.recycle();
         m_bitmap = null;
      }
      // Read when the user confirms, so it holds the pan and zoom currently on screen, in view
      // pixels.
      Matrix matrix = m_photoView.getDisplayMatrix();

      int imageHeight = BCService.PHOTO_SIZE_LONG;
      int imageWidth = BCService.PHOTO_SIZE_SHORT;

      float scailHeight = m_photoView.getHeight();
      float scailWidth = m_photoView.getWidth();

      // Print sheet in portrait: the short side is the width and the long side is the height.
      m_bitmap = Bitmap.createBitmap(imageWidth, imageHeight, Bitmap.Config.ARGB_8888);
      // 400x533 is close to 3:4, matching the shape of the frame view.
      m_bitmapID = Bitmap.createBitmap(400, 533, Bitmap.Config.ARGB_8888);
      // Scales the PhotoView's on-screen matrix from view pixels to copy pixels, so the 3:4 frame's
      // crop maps onto one 400x533 copy.
      matrix.postScale(m_bitmapID.getWidth() / scailWidth, m_bitmapID.getHeight() / scailHeight);

      Canvas tempCanvas = new Canvas(m_bitmapID);
      tempCanvas.drawColor(Color.WHITE);
      // Only the part of the canvas that the scaled matrix places inside 400x533 is kept; the rest
      // falls outside the copy.
      tempCanvas.drawBitmap(m_canvasBitmapPrame, matrix, null);

      Canvas canvasTemp = new Canvas(m_bitmap);
      canvasTemp.drawColor(Color.WHITE);
      // The two copies stand whole, one under the other, at fixed pixel offsets on the sheet.
      canvasTemp.drawBitmap(m_bitmapID, 183, 45, null);
      canvasTemp.drawBitmap(m_bitmapID, 183, 578, null);

      // A copy is stored because m_bitmap is recycled in onDestroy.
      MainActivity.s_canvasBitmap = m_bitmap.copy(Bitmap.Config.ARGB_8888, true);
      // Tells the EditMain screen to reload the shared bitmap before this screen closes.
      ComFun.sendBC(m_context, "com.ixbenix.photoprinter.PhotoEdit.EditMain", "re_image_load");
      ((Activity) m_context).finish();
   }

   private void photoViewDelayZoom() {
      Handler handler = new Handler();
      handler.postDelayed(new Runnable() {
         @Override
         public void run() {
            // Runs 500 ms after onPostExecute queues it, so the view's width and height are read
            // at that point; the scale is applied around the view's center without animation.
            m_photoView.setMaximumScale(6);
            m_photoView.setScale(3, m_photoView.getWidth() / 2.0F, m_photoView.getHeight() / 2.0F, false);
         }
      }, 500);
   }

   private void setBitmapScail() {
      int width = ComFun.getBitmapOfWidth(MainActivity.s_imagePath[0]);
      int height = ComFun.getBitmapOfHeight(MainActivity.s_imagePath[0]);
      BitmapFactory.Options options = new BitmapFactory.Options();
      int scale = ComFun.getImageSampleLarge(width, height, MainActivity.s_type);

      try {
         options.inSampleSize = scale;
         options.inDither = true;

         // Working on a copy leaves the shared MainActivity.s_canvasBitmap untouched when this
         // activity recycles m_bitmap.
         m_bitmap = MainActivity.s_canvasBitmap.copy(Bitmap.Config.ARGB_8888, true);

         m_canvasBitmap = Bitmap.createBitmap(m_bitmap.getWidth() * 2, m_bitmap.getHeight() * 2, Bitmap.Config.RGB_565);
         m_canvasBitmapPrame = Bitmap.createBitmap(m_bitmap.getWidth() * 2, m_bitmap.getHeight() * 2, Bitmap.Config.ARGB_8888);

         // Each side is doubled, but any side over 2000 pixels gets a fixed 4000 instead; for
         // example, a 3000x1500 photo gives a 4000x3000 canvas.
         if (m_bitmap.getHeight() > 2000 && m_bitmap.getWidth() > 2000) {
            m_canvasBitmap = Bitmap.createBitmap(4000, 4000, Bitmap.Config.RGB_565);
            m_canvasBitmapPrame = Bitmap.createBitmap(4000, 4000, Bitmap.Config.ARGB_8888);
         } else if (m_bitmap.getHeight() > 2000) {
            m_canvasBitmap = Bitmap.createBitmap(m_bitmap.getWidth() * 2, 4000, Bitmap.Config.RGB_565);
            m_canvasBitmapPrame = Bitmap.createBitmap(m_bitmap.getWidth() * 2, 4000, Bitmap.Config.ARGB_8888);
         } else if (m_bitmap.getWidth() > 2000) {
            m_canvasBitmap = Bitmap.createBitmap(4000, m_bitmap.getHeight() * 2, Bitmap.Config.RGB_565);
            m_canvasBitmapPrame = Bitmap.createBitmap(4000, m_bitmap.getHeight() * 2, Bitmap.Config.ARGB_8888);
         } else {
            m_canvasBitmap = Bitmap.createBitmap(m_bitmap.getWidth() * 2, m_bitmap.getHeight() * 2, Bitmap.Config.RGB_565);
            m_canvasBitmapPrame = Bitmap.createBitmap(m_bitmap.getWidth() * 2, m_bitmap.getHeight() * 2, Bitmap.Config.ARGB_8888);
         }

         Canvas tempCanvas = new Canvas(m_canvasBitmap);
         Paint p = new Paint();
         tempCanvas.drawColor(Color.WHITE);
         Paint paint = new Paint();

         // The offset is a quarter of the canvas, so a doubled side centers the photo with half
         // its size as margin: a 1000x1500 photo on a 2000x3000 canvas lands at (500,750). Where a
         // side is 4000, the offset is 1000 whatever the photo's size.
         tempCanvas.drawBitmap(m_bitmap, tempCanvas.getWidth() / 4, tempCanvas.getHeight() / 4, paint);

         Canvas tempCanvas2 = new Canvas(m_canvasBitmapPrame);
         tempCanvas2.drawColor(Color.WHITE);


         // The offsets come from tempCanvas, which has the same size as this canvas, so both
         // canvases match pixel for pixel.
         tempCanvas2.drawBitmap(m_bitmap, tempCanvas.getWidth() / 4, tempCanvas.getHeight() / 4, paint);

      } catch (OutOfMemoryError e) {
         // On OutOfMemoryError the main screen is told by broadcast; fields assigned before the
         // failure stay set.
         LogTemp.error(e.toString());
         ComFun.sendBC(m_context, "com.ixbenix.photoprinter.x46.MainActivity", "outofmemory");
      }
   }


   @Override
   public void onClick(View v) {
      // m_clickTime is updated only when ComFun.checkToTime with 500 accepts the click.
      if (ComFun.checkToTime(m_clickTime, 500)) {
         m_clickTime = System.currentTimeMillis();
         // Every button waits until m_bitmap exists and the draw task has finished, since
         // ImageGOGO draws from the canvases the task builds.
         if (m_bitmap == null || (m_imageDrawTask != null && m_imageDrawTask.getStatus() != AsyncTask.Status.FINISHED)) {
            Toast toast = Toast.makeText(m_context, m_context.getString(R.string.msg_wait_image), Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
            return;
         }
         switch (v.getId()) {
            case R.id.btn_edit_id_top_right:
               ImageGOGO();
               break;

            case R.id.iv_edit_id_top_back:
               ((Activity) m_context).finish();
               break;

            case R.id.iv_edit_id_top_home:
               // Home also sends cancel to the photo choice and album list screens before closing
               // this one.
               ComFun.sendBC(m_context, "com.ixbenix.photoprinter.attach.Photochoice", "cancel");
               ComFun.sendBC(m_context, "com.ixbenix.photoprinter.attach.Photoalbumlist", "cancel");
               ((Activity) m_context).finish();
               break;
         }
      }
   }

   @Override
   protected void onDestroy() {
      super.onDestroy();
      //현재 진행중인 Task가 있다면 중지
      boolean taskRunning = false;
      if (m_imageDrawTask != null) {
         // A running task recycles its bitmaps in onCancelled once the drawing ends.
         taskRunning = m_imageDrawTask.getStatus() == AsyncTask.Status.RUNNING;
         m_imageDrawTask.cancel(true);
         m_imageDrawTask = null;
      }
      if (!taskRunning) {
         recycleDrawBitmaps();
      }
      if (m_bitmapView != null) {
         m_bitmapView.recycle();
         m_bitmapView = null;
      }
      if (m_bitmapID != null) {
         m_bitmapID.recycle();
         m_bitmapID = null;
      }
      if (m_progressDialog != null) {
         m_progressDialog.cancel();
         m_progressDialog = null;
      }
      // Pairs with registerReceiver in onCreate.
      unregisterReceiver(m_editCropFixReceiver);
   }

   /** Recycles the bitmaps the draw task writes. */
   private void recycleDrawBitmaps() {
      if (m_canvasBitmapPrame != null) {
         m_canvasBitmapPrame.recycle();
         m_canvasBitmapPrame = null;
      }
      if (m_canvasBitmap != null) {
         m_canvasBitmap.recycle();
         m_canvasBitmap = null;
      }
      if (m_bitmap != null) {
         m_bitmap.recycle();
         m_bitmap = null;
      }
   }

   /**
    * Takes no parameters and returns nothing; it runs setBitmapScail in the background, then sets
    * up the views on the UI thread.
    */
   private class ImageDrawTask extends AsyncTask<String, String, String> {
      public ImageDrawTask() {
         // The constructor runs where the task is created, in onCreate, showing the spinner and
         // hiding the frame until drawing ends.
         m_pbEditPrame.setVisibility(View.VISIBLE);
         m_ivEditPramePrame.setVisibility(View.INVISIBLE);
      }

      @Override
      protected String doInBackground(String... params) {
         setBitmapScail();
         return null;
      }

      @Override
      protected void onCancelled() {
         super.onCancelled();
         recycleDrawBitmaps();
      }

      // onPostExecute() - doInBackground()가 종료된 후 실행됩니다.
      @Override
      protected void onPostExecute(String result) {
         super.onPostExecute(result);

         FrameLayout.LayoutParams params1 = new FrameLayout.LayoutParams(m_ivEditPramePrame.getLayoutParams());
         m_ivEditPramePrame.setImageResource(m_prameId);
         // 뷰 크기를 설정한다.
         params1.width = m_display.getWidth()/4*3;
         params1.height = m_display.getWidth();
         params1.gravity = Gravity.CENTER;
         m_ivEditPramePrame.setLayoutParams(params1);


         // The PhotoView gets the same size and centering as the frame, so the view-size scale in
         // ImageGOGO maps the frame onto the 400x533 copy.
         m_photoView.setLayoutParams(params1);
         m_photoView.setImageBitmap(m_canvasBitmap);
         m_photoView.setVisibility(View.VISIBLE);
         m_ivEditPramePrame.setVisibility(View.VISIBLE);
         // Set after m_prameId, so the view ends up showing p11_idprame_img.
         m_ivEditPramePrame.setImageResource(R.drawable.p11_idprame_img);
         photoViewDelayZoom();

         m_pbEditPrame.setVisibility(View.INVISIBLE);
      }
   }

   private BroadcastReceiver m_editCropFixReceiver = new BroadcastReceiver() {
      @Override
      public void onReceive(Context context, Intent intent) {
         // Only a result of finish closes the activity; a missing or different result is ignored.
         String result = intent.getStringExtra("result");

         if (result == null) {
            return;
         }

         if (result.equals("finish")) {
            ((Activity) m_context).finish();
         }
      }
   };

}

/*
 * Lets the user reposition and zoom the current edited image inside a fixed guideline frame, then
 * renders that framing at print size. An ImageDrawTask copies MainActivity.s_canvasBitmap in the
 * background and pads it onto two larger white canvases. On the UI thread it shows the padded copy
 * in a PhotoView under an orientation-specific overlay, then zooms in after a delay. On confirm,
 * ImageGOGO redraws the padded image through the view's current matrix into a print-sized bitmap
 * and stores it back in MainActivity.s_canvasBitmap. It then broadcasts a reload to the edit
 * screen and finishes.
 */
package com.ixbenix.photoprinter.PhotoEdit;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.FrameLayout.LayoutParams;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.ixbenix.photoprinter.Common.ComFun;
import com.ixbenix.photoprinter.Common.LogTemp;
import com.ixbenix.photoprinter.ixbenix.BCService;
import com.ixbenix.photoprinter.x46.MainActivity;
import com.ixbenix.photoprinter.x46.R;

import uk.co.senab.photoview.PhotoView;

public class EditCropFix extends Activity implements OnClickListener {
	private Context m_context;
	private Display m_display;
	
	/**
	 * Padded RGB_565 copy that is only displayed in the PhotoView; m_canvasBitmapPrame below has
	 * the same size and content in ARGB_8888 and is the one redrawn at confirm.
	 */
	private Bitmap m_canvasBitmap;
	private Bitmap m_canvasBitmapPrame;
	/**
	 * Stamped with System.currentTimeMillis() on every accepted click and handed back to
	 * ComFun.checkToTime with a 500 window.
	 */
	private long m_clickTime;
	
	private FrameLayout m_flEditPrameBg;
	private ImageView m_ivEditPrameTopBack;
	private Button m_btnEditPrameTopRight;
	private ProgressBar m_pbEditPrame;
	private ImageView m_ivEditPramePrame;
	private PhotoView m_photoView;	
	private Bitmap m_bitmapView;
	
	private ImageDrawTask m_imageDrawTask;
	
	private ProgressDialog m_progressDialog; 
	
	private String m_prameName;
	private int m_prameId;
	/**
	 * Holds the unpadded copy of the shared image after the draw task, then the print-sized result
	 * after ImageGOGO; while it is null both buttons only show a wait toast.
	 */
	private Bitmap m_bitmap;
	private int m_rotate=0;
	
	/**
	 * Closes this screen when a broadcast arrives whose "result" extra is "finish"; broadcasts
	 * without that extra are ignored.
	 */
	private BroadcastReceiver m_editCropFixReceiver = new BroadcastReceiver() {
		@Override public void onReceive(Context context, Intent intent) {
			String message = intent.getStringExtra("result");
			if(message == null) return;
			if(message.equals("finish")) {
				((Activity)m_context).finish();
			}		
		}
	};	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.edit_crop_fix);

		m_context = this;
		m_display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
				
		m_flEditPrameBg=(FrameLayout) findViewById(R.id.fl_edit_crop_fix_bg);
		m_ivEditPrameTopBack=(ImageView) findViewById(R.id.iv_edit_crop_fix_top_back);
		m_ivEditPrameTopBack.setOnClickListener(this);
		m_btnEditPrameTopRight=(Button) findViewById(R.id.btn_edit_crop_fix_top_right);
		m_btnEditPrameTopRight.setOnClickListener(this);
		m_pbEditPrame=(ProgressBar) findViewById(R.id.pb_edit_crop_fix);
		m_ivEditPramePrame=(ImageView) findViewById(R.id.iv_edit_crop_fix_prame);
		m_photoView=(PhotoView) findViewById(R.id.pv_edit_crop_fix2);
		
		m_prameName="";
		// Makes the frame a square as wide as the screen, so a 1080-wide display gives a 1080 by
		// 1080 editing area.
		LayoutParams params = new LayoutParams(m_flEditPrameBg.getLayoutParams());
		params.width=m_display.getWidth();
		params.height=m_display.getWidth();
		params.gravity=Gravity.CENTER;
		m_flEditPrameBg.setLayoutParams(params);
		
		// Stays registered until onDestroy, which unregisters it unconditionally because the field
		// is never null.
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.ixbenix.photoprinter.PhotoEdit.EditOne");
		registerReceiver(m_editCropFixReceiver, filter);	
		
		// Picks the overlay drawable by orientation; getIdentifier resolves the name at runtime
		// and yields 0 if no such drawable exists.
		if (MainActivity.s_isHeightLong){
			m_prameName="p9_h_guideline_btn_off";
			m_prameId=m_context.getResources().getIdentifier(m_prameName, "drawable", getPackageName());
		}else {
			m_prameName="p9_w_guideline_btn_off";
			m_prameId=m_context.getResources().getIdentifier(m_prameName, "drawable", getPackageName());
		}
		
		// The task's constructor runs here on the UI thread, so the spinner shows and the overlay
		// hides before any background work starts.
		m_imageDrawTask = new ImageDrawTask();
		m_imageDrawTask.execute();	
	}
	
	private void ImageGOGO() {		
		// The unpadded copy is no longer needed once the padded canvases exist, so it is freed
		// before the output bitmap takes its place.
		if (m_bitmap != null) {
			m_bitmap.recycle();
			m_bitmap = null;
		}
		
		// The display matrix carries the user's pan and zoom in view pixels, relative to the
		// padded bitmap.
		Matrix photoViewMatrix = m_photoView.getDisplayMatrix();
		float resizeScaleW, resizeScaleH;
		float bitmapW = BCService.PHOTO_SIZE_LONG;
		float bitmapH = m_photoView.getHeight();
		float width = BCService.PHOTO_SIZE_SHORT;
		float height = m_photoView.getWidth();
	
		// Tall prints get an output of PHOTO_SIZE_SHORT wide by PHOTO_SIZE_LONG high; wide prints
		// get the transpose.
		if (MainActivity.s_isHeightLong){
			m_bitmap = Bitmap.createBitmap((int)width, (int)bitmapW, Config.ARGB_8888);
			resizeScaleW = width / height;
			resizeScaleH = bitmapW / bitmapH;
		} else {
			m_bitmap = Bitmap.createBitmap((int)bitmapW, (int)width, Config.ARGB_8888);
			resizeScaleW = bitmapW / height;
			resizeScaleH = width / bitmapH;
		}	

		// Scaling after the view transform maps view pixels onto output pixels, e.g. a
		// 720-pixel-wide view and a 1800-pixel-wide output give an x scale of 2.5.
		photoViewMatrix.postScale(resizeScaleW,resizeScaleH);
		Canvas resizeCanvas = new Canvas(m_bitmap);
		resizeCanvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG|Paint.FILTER_BITMAP_FLAG));
		// Filling with white first leaves white, rather than transparent, wherever the moved image
		// does not reach.
		resizeCanvas.drawColor(Color.WHITE);
		resizeCanvas.drawBitmap(m_canvasBitmapPrame,photoViewMatrix,null);
		// The shared slot gets its own copy, while m_bitmap stays with this activity and is
		// recycled in onDestroy.
		MainActivity.s_canvasBitmap=m_bitmap.copy(Config.ARGB_8888, true);
		
		ComFun.sendBC(m_context, "com.ixbenix.photoprinter.PhotoEdit.EditMain", "re_image_load");
		((Activity)m_context).finish();
	}
	
	// 펙쓰뷰 늦게 줌인
	private void photoViewDelayZoom() {
		final Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// Uses the same screen test as setBitmapScail, so the zoom factor (2 or 1.5)
				// equals the padding factor used there.
				if (m_display.getWidth()>480&&m_display.getHeight()>800) {
					m_photoView.setMaximumScale(6);
					m_photoView.setScale(2f,m_photoView.getWidth() / 2f,m_photoView.getHeight() / 2f,false);									
				
				} else {
					m_photoView.setMaximumScale(6);
					m_photoView.setScale(1.5f,m_photoView.getWidth() / 2,m_photoView.getHeight() / 2,false);
				}
			}
		}, 500);
	}

	private void setBitmapScail(){
		
		int width=ComFun.getBitmapOfWidth(MainActivity.s_imagePath[0]);
		int height=ComFun.getBitmapOfHeight(MainActivity.s_imagePath[0]);
		BitmapFactory.Options bFO = new BitmapFactory.Options();
		int option=ComFun.getImageSampleLarge(width,height,MainActivity.s_type);
		try {
			bFO.inSampleSize=option;
			bFO.inDither=true;//optional
			// Works on a copy so the shared bitmap is never drawn into here.
			m_bitmap=MainActivity.s_canvasBitmap.copy(Config.ARGB_8888, true);
			
			// Larger screens pad to twice the size with the image centred: a 1000x600 image gives
			// a 2000x1200 canvas drawn at 500,300, since a quarter of the doubled size is half the
			// original.
			if (m_display.getWidth()>480&&m_display.getHeight()>800) {
				LogTemp.error("화면이 480 * 800 이상");
				m_canvasBitmap = Bitmap.createBitmap(m_bitmap.getWidth()*2,m_bitmap.getHeight()*2,Config.RGB_565);
				m_canvasBitmapPrame = Bitmap.createBitmap(m_bitmap.getWidth()*2,m_bitmap.getHeight()*2,Config.ARGB_8888);

				Canvas canvas = new Canvas(m_canvasBitmap);
				Paint paint = new Paint();
				canvas.drawColor(Color.WHITE);
				paint=new Paint();
				canvas.drawBitmap(m_bitmap,m_canvasBitmap.getWidth()/4,m_canvasBitmap.getHeight()/4,paint);
									
				Canvas canvasPrame = new Canvas(m_canvasBitmapPrame);
				canvasPrame.drawColor(Color.WHITE);
				canvasPrame.drawBitmap(m_bitmap,m_canvasBitmap.getWidth()/4,m_canvasBitmap.getHeight()/4,paint);
				
			} else {
				LogTemp.error("화면이 480 * 800 보다 작아~~");
				// Smaller screens pad by 1.5: a 1000x600 image gives 1500x900, drawn at
				// 1500/3/2=250 and 900/3/2=150, again centred.
				m_canvasBitmap = Bitmap.createBitmap((int)(m_bitmap.getWidth()*1.5),(int)(m_bitmap.getHeight()*1.5),Config.RGB_565);
				m_canvasBitmapPrame = Bitmap.createBitmap((int)(m_bitmap.getWidth()*1.5),(int)(m_bitmap.getHeight()*1.5),Config.ARGB_8888);
				
				Canvas canvas = new Canvas(m_canvasBitmap);
				Paint paint = new Paint();
				canvas.drawColor(Color.WHITE);
				paint=new Paint();

				canvas.drawBitmap(m_bitmap,m_canvasBitmap.getWidth()/3/2,m_canvasBitmap.getHeight()/3/2,paint);
									
				Canvas canvasPrame = new Canvas(m_canvasBitmapPrame);
				canvasPrame.drawColor(Color.WHITE);
				canvasPrame.drawBitmap(m_bitmap,m_canvasBitmap.getWidth()/3/2,m_canvasBitmap.getHeight()/3/2,paint);					
				
			}
		} catch (OutOfMemoryError e) {
			LogTemp.error(e.toString());
			ComFun.sendBC(m_context, "com.ixbenix.photoprinter.x46.MainActivity", "outofmemory");

		}
	}
		
	@Override
	public void onClick(View v) {
		// Clicks that checkToTime rejects against the last stamp are dropped entirely, without
		// updating the stamp.
		if(ComFun.checkToTime(m_clickTime, 500)) {
			m_clickTime = System.currentTimeMillis();
			if(m_bitmap == null) {
				Toast mToast = Toast.makeText(m_context, m_context.getString(R.string.msg_wait_image), Toast.LENGTH_SHORT);
				mToast.setGravity(Gravity.CENTER, 0, 0);
				mToast.show();
				return;
			}
			switch (v.getId()) {
				case R.id.btn_edit_crop_fix_top_right:
					ImageGOGO();
					break;
				case R.id.iv_edit_crop_fix_top_back:
					((Activity)m_context).finish();
					break;
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A draw task still running keeps its bitmaps; they are left to the collector.
		boolean drawing = m_imageDrawTask != null && m_imageDrawTask.getStatus() != AsyncTask.Status.FINISHED;
		if(m_imageDrawTask != null) {
			m_imageDrawTask.cancel(true);
			m_imageDrawTask = null;
		}
		if(!drawing && m_canvasBitmapPrame != null) {
			m_canvasBitmapPrame.recycle();
			m_canvasBitmapPrame = null;
		}
		if(!drawing && m_canvasBitmap != null) {
			m_canvasBitmap.recycle();
			m_canvasBitmap = null;
		}
		if(!drawing && m_bitmap != null) {
			m_bitmap.recycle();
			m_bitmap = null;
		}
		if(!drawing && m_bitmapView != null) {
			m_bitmapView.recycle();
			m_bitmapView = null;
		}
		if(m_progressDialog != null) {
			m_progressDialog.cancel();
			m_progressDialog = null;
		}
		if (m_editCropFixReceiver!=null) unregisterReceiver(m_editCropFixReceiver);
	}

	private class ImageDrawTask extends AsyncTask<String, String, String> {
		
		public ImageDrawTask() {
			m_pbEditPrame.setVisibility(View.VISIBLE);
			m_ivEditPramePrame.setVisibility(View.INVISIBLE);

		}

		@Override
		protected String doInBackground(String... params) {
			setBitmapScail();		
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (m_canvasBitmapPrame == null) {
				m_pbEditPrame.setVisibility(View.INVISIBLE);
				((Activity)m_context).finish();
				return;
			}

			LayoutParams params = new LayoutParams(m_ivEditPramePrame.getLayoutParams());
			// A portrait image gets an overlay s_ssbb wide and screen-width high; a landscape or
			// square one gets the transpose.
			if (m_bitmap.getHeight()>m_bitmap.getWidth()) {
				m_ivEditPramePrame.setImageResource(m_prameId);				
				params.width=(int) MainActivity.s_ssbb;
				params.height=m_display.getWidth();
				params.gravity=Gravity.CENTER;				
			} else {
				m_ivEditPramePrame.setImageResource(m_prameId);
				params.width=m_display.getWidth();
				params.height=(int) MainActivity.s_ssbb;
				params.gravity=Gravity.CENTER;
			}
			m_ivEditPramePrame.setLayoutParams(params);
			// The PhotoView receives the same parameters so image and guideline overlay cover
			// exactly the same area.
			m_photoView.setLayoutParams(params);
			m_photoView.setImageBitmap(m_canvasBitmap);
			m_photoView.setVisibility(View.VISIBLE);
			m_ivEditPramePrame.setVisibility(View.VISIBLE);
			photoViewDelayZoom();
			m_pbEditPrame.setVisibility(View.INVISIBLE);
		}
	}
}

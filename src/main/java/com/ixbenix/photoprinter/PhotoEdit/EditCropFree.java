/*
 * Lets the user crop the current edited image freely and saves the result as the new source image.
 * A background task copies MainActivity.s_canvasBitmap, and onPostExecute shows it in a
 * CropImageView sized to a screen-wide square. Confirm saves the cropped region to
 * "edit_image.jpg", stores the returned path in MainActivity.s_imagePath[0], broadcasts a reload
 * to the edit screen and finishes. Cancel, or a "finish" broadcast, simply closes the screen.
 */
package com.ixbenix.photoprinter.PhotoEdit;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.widget.FrameLayout.LayoutParams;
import android.widget.ImageView;

import com.ixbenix.photoprinter.Common.ComFun;
import com.ixbenix.photoprinter.Common.LogTemp;
import com.ixbenix.photoprinter.x46.MainActivity;
import com.ixbenix.photoprinter.x46.R;
import com.edmodo.cropper.CropImageView;

public class EditCropFree extends Activity implements OnClickListener {
	private Context m_context;
	private Display m_display;
	
	private Bitmap m_canvasBitmap;
	
	
	private ImageDrawTask m_imageDrawTask;
	private CropImageView m_ivEditcropfreeBg;
	private ImageView m_ivCancel;
	private ImageView m_ivCheck;
	
	/**
	 * Closes this screen when a broadcast arrives whose "result" extra is "finish"; broadcasts
	 * without that extra are ignored.
	 */
	private BroadcastReceiver m_cropfreeReceiver = new BroadcastReceiver() {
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
		setContentView(com.ixbenix.photoprinter.x46.R.layout.edit_crop_free);
		m_context=this;
		m_display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		m_ivEditcropfreeBg=(CropImageView) findViewById(R.id.iv_edit_cropfree_bg);
		m_ivCancel=(ImageView) findViewById(R.id.iv_cropfree_cancel);
		m_ivCancel.setOnClickListener(this);
		m_ivCheck=(ImageView) findViewById(R.id.iv_cropfree_check);
		m_ivCheck.setOnClickListener(this);
		
		// Square crop area as wide as the screen, e.g. 720 by 720 on a 720-wide display.
		LayoutParams params = new LayoutParams(m_ivEditcropfreeBg.getLayoutParams());
		params.width=m_display.getWidth();
		params.height=m_display.getWidth();
		params.gravity=Gravity.CENTER;
		m_ivEditcropfreeBg.setLayoutParams(params);
		
		m_imageDrawTask = new ImageDrawTask();
		m_imageDrawTask.execute();		
		
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.ixbenix.photoprinter.PhotoEdit.EditCropFree");
		registerReceiver(m_cropfreeReceiver, filter);	
	}	
		
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.iv_cropfree_cancel:
				((Activity)m_context).finish();
				break;
			case R.id.iv_cropfree_check:
				// Confirm is ignored until the copy task has finished and produced a bitmap, so an
				// early tap does nothing instead of cropping an empty view.
				if (m_imageDrawTask == null || m_imageDrawTask.getStatus() != AsyncTask.Status.FINISHED || m_canvasBitmap == null) break;
				// The crop view returns the selected region as a bitmap, and the saved file's path
				// becomes the image that later loads start from.
				MainActivity.s_imagePath[0] = ComFun.saveBitmapToFileHide(m_context,m_ivEditcropfreeBg.getCroppedImage(),"edit_image.jpg");
				ComFun.sendBC(m_context, "com.ixbenix.photoprinter.PhotoEdit.EditMain", "re_image_load_EditCropFree");
				((Activity)m_context).finish();
				break;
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
		if(!drawing && m_canvasBitmap != null) {
			m_canvasBitmap.recycle();
			m_canvasBitmap = null;
		}
		// unregisterReceiver throws IllegalArgumentException for a receiver that is not
		// registered; nulling the field afterwards also stops a second unregister.
		try {
			if (m_cropfreeReceiver != null) {
				unregisterReceiver(m_cropfreeReceiver);
				m_cropfreeReceiver = null;
			}
		} catch (Exception e) {
			LogTemp.error(e.toString());
		}
	}
	
	
	private class ImageDrawTask extends AsyncTask<String, String, String> implements OnTouchListener {
	
		public ImageDrawTask() {

		}

		@Override
		protected String doInBackground(String... params) {
			// Copies the shared bitmap so that cropping works on this screen's own mutable copy.
			m_canvasBitmap = MainActivity.s_canvasBitmap.copy(Config.ARGB_8888, true); 		
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			m_ivEditcropfreeBg.setImageBitmap(m_canvasBitmap);
			m_ivEditcropfreeBg.setVisibility(View.VISIBLE);
			m_ivEditcropfreeBg.setOnTouchListener(this);	

		}

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Returning false lets the CropImageView handle every touch itself, so its crop
			// handles keep working.
			return false;
		}
	}
}

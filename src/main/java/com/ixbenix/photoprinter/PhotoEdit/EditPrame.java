/*
 * Lets the user place a decorative frame over the photo held in MainActivity.s_canvasBitmap. Each
 * frame tab opens PrameChoice, and its result sets m_prameName, m_prameId and m_prameType, then
 * reruns ImageDrawTask. That task builds a double-size padded copy of the photo off the UI thread
 * and shows it in a zoomable PhotoView under the frame image. The OK button is enabled once a
 * frame type comes back. It renders the PhotoView's current pan and zoom plus the frame at print
 * size, stores the result back in MainActivity.s_canvasBitmap, broadcasts a reload to the editor
 * and closes. An empty m_prameName marks the state where no frame is chosen.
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
import android.graphics.Rect;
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
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.ixbenix.photoprinter.Common.ComFun;
import com.ixbenix.photoprinter.Common.LogTemp;
import com.ixbenix.photoprinter.ixbenix.BCService;
import com.ixbenix.photoprinter.x46.MainActivity;
import com.ixbenix.photoprinter.x46.R;

import uk.co.senab.photoview.PhotoView;

/**
 * Serves as the click listener for the top bar and the four frame tabs, so every tap goes through
 * onClick.
 */
public class EditPrame extends Activity implements View.OnClickListener{
	private Button m_btnEditPrameTopRight;
	private FrameLayout m_flEditPrameBg;
	private ImageView m_ivEditPrameTopBack;
	private ImageView m_ivEditPrameTopHome;
	/**
	 * Latest draw task; onClick and onDestroy check its status to tell whether the bitmaps are
	 * still being rebuilt.
	 */
	private ImageDrawTask m_imageDrawTask;
	private ProgressBar m_pbEditPrame;
	private ImageView m_ivEditPrame1;
	private PhotoView m_photoView;
	private ImageView m_ivEditPramePrame;
	private LinearLayout m_llEditPramePrame1,m_llEditPramePrame2,m_llEditPramePrame3,m_llEditPramePrame4;
	private LinearLayout m_llEditPramePrame;
	private RelativeLayout m_rlEditPrameGalleryBg; 
	
	private ProgressDialog m_progressDialog;
	private Context m_context;
	/**
	 * Drawable name of the chosen frame, empty until PrameChoice returns one; ImageDrawTask and
	 * the OK button both branch on that.
	 */
	private String m_prameName;
	/**
	 * Resource id of the chosen frame, as returned by PrameChoice; it is shown over the PhotoView.
	 */
	private int m_prameId;
	private int m_prameType;
	private Display m_display;
	
	/**
	 * Copy of the source photo whose shape decides the portrait or landscape layout; ImageGOGO
	 * recycles it and reuses the field for the print-size result.
	 */
	private Bitmap m_bitmap;
	public static Bitmap sm_bitmap;
	private Bitmap m_bitmapView;
	/**
	 * ARGB twin of m_canvasBitmap with the same size and the same photo placement; ImageGOGO draws
	 * it so the PhotoView's matrix fits it exactly.
	 */
	private Bitmap m_canvasBitmapPrame;
	/**
	 * Bitmap shown in the views; in the frame case it is RGB_565, which takes two bytes per pixel
	 * instead of four.
	 */
	private Bitmap m_canvasBitmap;
	
	private int m_rotate = 0;
	private String m_prameWH;
	private int m_drawableW1[];
	private int m_drawableW2[];
	private int m_drawableW3[];
	private int m_drawableW4[];
	private int m_drawableH1[];
	private int m_drawableH2[];
	private int m_drawableH3[];
	private int m_drawableH4[];
	
	private long m_clickTime;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.edit_prame);
		
		m_context = this;
		m_display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay(); 
		
		m_drawableW1 = new int[10];
		m_drawableH1 = new int[10];
		m_drawableW2 = new int[10];
		m_drawableH2 = new int[10];
		m_drawableW3 = new int[10];
		m_drawableH3 = new int[10];
		m_drawableW4 = new int[10];
		m_drawableH4 = new int[10];
		// The suffix is padded to two digits: i = 0 builds names ending "01", i = 8 ends "09", and
		// at i = 9 strtemp becomes empty so the suffix is "10".
		String strtemp = "0";
		
		for(int i = 0; i < 10 ; i++)
		{
			if(i+1 == 10){
				strtemp = "";
			}
			
			// getIdentifier returns 0 when no drawable has that name, so missing slots hold 0.
			m_drawableW1[i] = m_context.getResources().getIdentifier("w1"+strtemp+(i+1), "drawable", getPackageName());
			m_drawableH1[i] = m_context.getResources().getIdentifier("h1"+strtemp+(i+1), "drawable", getPackageName());
			m_drawableW2[i] = m_context.getResources().getIdentifier("w2"+strtemp+(i+1), "drawable", getPackageName());
			m_drawableH2[i] = m_context.getResources().getIdentifier("h2"+strtemp+(i+1), "drawable", getPackageName());
			m_drawableW3[i] = m_context.getResources().getIdentifier("w3"+strtemp+(i+1), "drawable", getPackageName());
			m_drawableH3[i] = m_context.getResources().getIdentifier("h3"+strtemp+(i+1), "drawable", getPackageName());
			m_drawableW4[i] = m_context.getResources().getIdentifier("w4"+strtemp+(i+1), "drawable", getPackageName());
			m_drawableH4[i] = m_context.getResources().getIdentifier("h4"+strtemp+(i+1), "drawable", getPackageName());
		}
		
		m_flEditPrameBg = (FrameLayout)findViewById(R.id.fl_edit_prame_bg);
		
		m_ivEditPrameTopBack = (ImageView)findViewById(R.id.iv_edit_prame_top_back);
		m_ivEditPrameTopBack.setOnClickListener(this);
		m_ivEditPrameTopHome = (ImageView)findViewById(R.id.iv_edit_prame_top_home);
		m_ivEditPrameTopHome.setOnClickListener(this);
		m_btnEditPrameTopRight = (Button)findViewById(R.id.btn_edit_prame_top_right);
		m_btnEditPrameTopRight.setOnClickListener(this);
		
		m_pbEditPrame = (ProgressBar)findViewById(R.id.pb_edit_prame);
		m_ivEditPrame1 = (ImageView)findViewById(R.id.iv_edit_prame1);
		m_ivEditPramePrame = (ImageView)findViewById(R.id.iv_edit_prame_prame);
		m_photoView = (PhotoView)findViewById(R.id.pv_edit_prame2);
		
		m_llEditPramePrame1 = (LinearLayout)findViewById(R.id.ll_edit_prame_prame_1);
		m_llEditPramePrame1.setOnClickListener(this);
		m_llEditPramePrame2 = (LinearLayout)findViewById(R.id.ll_edit_prame_prame_2);
		m_llEditPramePrame2.setOnClickListener(this);
		m_llEditPramePrame3 = (LinearLayout)findViewById(R.id.ll_edit_prame_prame_3);
		m_llEditPramePrame3.setOnClickListener(this);
		m_llEditPramePrame4 = (LinearLayout)findViewById(R.id.ll_edit_prame_prame_4);
		m_llEditPramePrame4.setOnClickListener(this);
		
		m_rlEditPrameGalleryBg = (RelativeLayout)findViewById(R.id.rl_edit_prame_gallery);
		m_llEditPramePrame = (LinearLayout)findViewById(R.id.ll_edit_prame_prame);
		
		RelativeLayout.LayoutParams layoutParams_rllist = new RelativeLayout.LayoutParams(m_rlEditPrameGalleryBg.getLayoutParams());
		// Strip height is a seventh of the screen width plus 60 px; on a 1080 px wide screen that
		// is 154 + 60 = 214.
		int img_height = m_display.getWidth()/7;
		layoutParams_rllist.height = img_height + 60;
		layoutParams_rllist.addRule(RelativeLayout.ABOVE, m_llEditPramePrame.getId());
		m_rlEditPrameGalleryBg.setLayoutParams(layoutParams_rllist);
		m_rlEditPrameGalleryBg.setPadding(0, 20, 0, 20);
		m_rlEditPrameGalleryBg.setVisibility(View.INVISIBLE);
		
		m_prameName = "";
		m_prameType = 0;
		
		// The photo area is made a square as wide as the screen and centred.
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(m_flEditPrameBg.getLayoutParams());
		layoutParams.width = m_display.getWidth();
		layoutParams.height = m_display.getWidth();
		layoutParams.gravity = Gravity.CENTER;
		m_flEditPrameBg.setLayoutParams(layoutParams);
		IntentFilter intent = new IntentFilter();
		intent.addAction("com.ixbenix.photoprinter.PhotoEdit.EditOne");
		// Registered here and unregistered at the end of onDestroy; any broadcast of this action
		// with result "finish" closes the screen.
		registerReceiver(m_editPrameReceiver, intent);
		
		// OK stays disabled until onActivityResult receives a non-zero frame type.
		m_btnEditPrameTopRight.setClickable(false);
		m_btnEditPrameTopRight.setBackgroundResource(R.drawable.common_ok_btn_dis);
		
		// On this first run m_prameName is empty, so the task only copies the photo and shows it
		// unframed.
		m_imageDrawTask = new ImageDrawTask();
		m_imageDrawTask.execute();
	}
	
	private BroadcastReceiver m_editPrameReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) 
		{
			String result = intent.getStringExtra("result");
			// Broadcasts without a result extra are ignored.
			if(result == null) return;
			
			if(result.equals("finish")){
				((Activity)m_context).finish();
			}
		}
	};
	
	/**
	 * The constructor runs on the thread that creates the task, the UI thread for both callers, so
	 * it can hide views and show the spinner. doInBackground only builds bitmaps, and
	 * onPostExecute shows them back on the UI thread.
	 */
	private class ImageDrawTask extends AsyncTask<String, String, String> 
	{
		public ImageDrawTask() 
		{
			m_pbEditPrame.setVisibility(View.VISIBLE);
			m_ivEditPrame1.setVisibility(View.INVISIBLE);
			m_photoView.setVisibility(View.INVISIBLE);
			m_ivEditPramePrame.setVisibility(View.INVISIBLE);
		}
		@Override
		protected String doInBackground(String... params) 
		{
			if(m_prameName.equals(""))
			{
				// Two independent mutable copies: m_bitmap is read for orientation checks and
				// m_canvasBitmap is the one displayed.
				m_bitmap = MainActivity.s_canvasBitmap.copy(Bitmap.Config.ARGB_8888, true);
				m_canvasBitmap = MainActivity.s_canvasBitmap.copy(Bitmap.Config.ARGB_8888, true);
			}else{
				setBitmapScail();
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(String result) 
		{
			super.onPostExecute(result);
			
			if(m_prameName.equals(""))
			{
				FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(m_ivEditPrame1.getLayoutParams());
				
				// Portrait photos get width s_ssbb and the screen width as height; other photos
				// get the two swapped. A square photo counts as landscape.
				if(m_bitmap.getHeight() > m_bitmap.getWidth())
				{
					m_ivEditPrame1.setImageResource(m_prameId);
					layoutParams.width = (int)MainActivity.s_ssbb;
					layoutParams.height = m_display.getWidth();
				 	layoutParams.gravity = Gravity.CENTER;
				}else{
					m_ivEditPrame1.setImageResource(m_prameId);
					layoutParams.width =  m_display.getWidth();
					layoutParams.height = (int)MainActivity.s_ssbb;
				 	layoutParams.gravity = Gravity.CENTER;
				}
				m_ivEditPrame1.setLayoutParams(layoutParams);
				// setImageBitmap replaces the resource image set a few lines above, so the
				// unframed photo is what shows.
				m_ivEditPrame1.setImageBitmap(m_canvasBitmap);
				m_ivEditPrame1.setVisibility(View.VISIBLE);
				m_ivEditPramePrame.setVisibility(View.INVISIBLE);
			}else{
				FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(m_ivEditPramePrame.getLayoutParams());
				
				if(m_bitmap.getHeight() > m_bitmap.getWidth())
				{
					m_ivEditPramePrame.setImageResource(m_prameId);
					layoutParams.width = (int)MainActivity.s_ssbb;
					layoutParams.height = m_display.getWidth();
				 	layoutParams.gravity = Gravity.CENTER;
				}else{
					m_ivEditPramePrame.setImageResource(m_prameId);
					layoutParams.width =  m_display.getWidth();
					layoutParams.height = (int)MainActivity.s_ssbb;
				 	layoutParams.gravity = Gravity.CENTER;
				}
				m_ivEditPramePrame.setLayoutParams(layoutParams);
				// The frame view and the PhotoView share the same layout params, so the frame lies
				// exactly over the zoomable photo.
				m_photoView.setLayoutParams(layoutParams);
				m_photoView.setImageBitmap(m_canvasBitmap);
				
				m_photoView.setVisibility(View.VISIBLE);
				m_ivEditPramePrame.setVisibility(View.VISIBLE);
				
				photoViewDelayZoom();
			}
			// The spinner is hidden in both branches once the views are filled.
			m_pbEditPrame.setVisibility(View.INVISIBLE);
			
		}
	}

	/**
	 * Highlights tab on, from 1 to 4, and dims the other three; any other value leaves all
	 * backgrounds unchanged.
	 */
	private void setBtnOnOff(int on)
	{
		if(on == 1)
		{
			m_llEditPramePrame1.setBackgroundResource(R.drawable.p12_prame1_btn_on);
			m_llEditPramePrame2.setBackgroundResource(R.drawable.p12_prame2_btn_off);
			m_llEditPramePrame3.setBackgroundResource(R.drawable.p12_prame3_btn_off);
			m_llEditPramePrame4.setBackgroundResource(R.drawable.p12_prame4_btn_off);
		}else if(on == 2){
			m_llEditPramePrame1.setBackgroundResource(R.drawable.p12_prame1_btn_off);
			m_llEditPramePrame2.setBackgroundResource(R.drawable.p12_prame2_btn_on);
			m_llEditPramePrame3.setBackgroundResource(R.drawable.p12_prame3_btn_off);
			m_llEditPramePrame4.setBackgroundResource(R.drawable.p12_prame4_btn_off);
		}else if(on == 3){
			m_llEditPramePrame1.setBackgroundResource(R.drawable.p12_prame1_btn_off);
			m_llEditPramePrame2.setBackgroundResource(R.drawable.p12_prame2_btn_off);
			m_llEditPramePrame3.setBackgroundResource(R.drawable.p12_prame3_btn_on);
			m_llEditPramePrame4.setBackgroundResource(R.drawable.p12_prame4_btn_off);
		}else if(on == 4){
			m_llEditPramePrame1.setBackgroundResource(R.drawable.p12_prame1_btn_off);
			m_llEditPramePrame2.setBackgroundResource(R.drawable.p12_prame2_btn_off);
			m_llEditPramePrame3.setBackgroundResource(R.drawable.p12_prame3_btn_off);
			m_llEditPramePrame4.setBackgroundResource(R.drawable.p12_prame4_btn_on);
		}
	}
	
	/**
	 * Renders the framed print from the current on-screen pan and zoom, hands it to MainActivity
	 * and closes. It needs a chosen frame and a finished draw task, which onClick checks first.
	 */
	private void ImageGOGO()
	{ 
		// The old photo copy is released before the field is reused for the output bitmap.
		if(m_bitmap != null){
			m_bitmap.recycle();
			m_bitmap = null;
		}
		
		// The display matrix maps bitmap pixels to view pixels, including the user's pan and zoom.
		Matrix matrix = m_photoView.getDisplayMatrix();
		
		int outWidth = BCService.PHOTO_SIZE_LONG;
		float canvasHeight = m_photoView.getHeight();
		int outHeight = BCService.PHOTO_SIZE_SHORT;
		float canvasWidth = m_photoView.getWidth();
		
		// Scale the on-screen photo matrix up to the print size
		if(MainActivity.s_isHeightLong == true)
		{
			m_bitmap = Bitmap.createBitmap(outHeight, outWidth, Config.ARGB_8888);
			// Scaling by output size over view size maps view space onto the print. For example, a
			// 1080 px wide view and a 2160 px wide output double every x, so what was framed on
			// screen fills the output.
			matrix.postScale((float)outHeight/canvasWidth,(float)outWidth/canvasHeight);
		}else{
			m_bitmap = Bitmap.createBitmap(outWidth, outHeight, Config.ARGB_8888);
			matrix.postScale((float)outWidth/canvasWidth,(float)outHeight/canvasHeight);
		}
		Rect rect = new Rect(0, 0, m_bitmap.getWidth(), m_bitmap.getHeight());
		
		Canvas canvas = new Canvas(m_bitmap);
		// The filter flags smooth the bitmap while it is scaled up to print size.
		canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
		// White fills any part of the print the moved photo does not cover.
		canvas.drawColor(Color.WHITE);
		
		// m_canvasBitmapPrame has the same size and layout as the displayed m_canvasBitmap, so the
		// matrix taken from the view applies to it unchanged.
		canvas.drawBitmap(m_canvasBitmapPrame, matrix, null);
		
		// The frame drawable is looked up by name and stretched over the whole output rect,
		// whatever its own aspect.
		Bitmap decodedBitmap = BitmapFactory.decodeResource( getResources(), 
				m_context.getResources().getIdentifier(m_prameName,"drawable",getPackageName()));
		canvas.drawBitmap(decodedBitmap, null, rect, null);
		
		// A separate copy is stored, so recycling m_bitmap in onDestroy does not touch the shared
		// bitmap.
		MainActivity.s_canvasBitmap = m_bitmap.copy(Bitmap.Config.ARGB_8888, true);
		
		// Tells the editor to reload the image, then this screen closes.
		ComFun.sendBC(m_context, "com.ixbenix.photoprinter.PhotoEdit.EditMain", "re_image_load");
		((Activity)m_context).finish();
	}
	
	/**
	 * Zooms the PhotoView after 500 ms, once the layout params set just before have had time to
	 * apply, so getWidth and getHeight are read after that.
	 */
	private void photoViewDelayZoom()
	{
		(new Handler()).postDelayed(new Runnable() {
			public void run() {
				m_photoView.setMaximumScale(6.0f); 
				// The canvas is twice the photo with the photo in its central half, so scaling by
				// 2 about the centre makes the photo fill the view. The user can still zoom out to
				// see the white margin or zoom up to 6x.
				m_photoView.setScale(2.0f, m_photoView.getWidth() / 2.0f, m_photoView.getHeight() / 2.0f, false);
			}
		}, 500);
	}
	
	/**
	 * Builds the padded canvases for the frame view, logging and broadcasting "outofmemory" to
	 * MainActivity if allocation fails.
	 */
	private void setBitmapScail()
	{
		int width = MainActivity.s_canvasBitmap.getWidth();
		int height = 	MainActivity.s_canvasBitmap.getHeight();
		BitmapFactory.Options options = new BitmapFactory.Options();
		
		int iSample = ComFun.getImageSampleLarge(width,height,MainActivity.s_type);
		 
		           try { 
		        	   options.inSampleSize = iSample;
		        	   options.inDither=true;
		        	   
		           		m_bitmap = MainActivity.s_canvasBitmap.copy(Bitmap.Config.ARGB_8888, true);
		           		
		           		m_canvasBitmap = Bitmap.createBitmap(m_bitmap.getWidth()*2, m_bitmap.getHeight()*2, Config.RGB_565);
		           		m_canvasBitmapPrame = Bitmap.createBitmap(m_bitmap.getWidth()*2, m_bitmap.getHeight()*2, Config.ARGB_8888);
		           		 
		           		// Each side is doubled, but a side over 2000 px becomes 4000. A 1000 x 800
		           		// photo gives 2000 x 1600, and 1500 x 2500 gives 3000 x 4000.
		           		if(m_bitmap.getHeight() > 2000 && m_bitmap.getWidth() <= 2000){
		           			m_canvasBitmap = Bitmap.createBitmap(m_bitmap.getWidth()*2, 4000, Config.RGB_565);
		           			m_canvasBitmapPrame = Bitmap.createBitmap(m_bitmap.getWidth()*2, 4000, Config.ARGB_8888);
		           		}else if(m_bitmap.getWidth() > 2000 && m_bitmap.getHeight() <= 2000){
		           			m_canvasBitmap = Bitmap.createBitmap(4000, m_bitmap.getHeight()*2, Config.RGB_565);
		           			m_canvasBitmapPrame = Bitmap.createBitmap(4000, m_bitmap.getHeight()*2, Config.ARGB_8888);
		           		}else if(m_bitmap.getHeight() > 2000 && m_bitmap.getWidth()> 2000){
		           			m_canvasBitmap = Bitmap.createBitmap(4000, 4000, Config.RGB_565);
		           			m_canvasBitmapPrame = Bitmap.createBitmap(4000, 4000, Config.ARGB_8888);
		           		}else{
		           			m_canvasBitmap = Bitmap.createBitmap(m_bitmap.getWidth()*2, m_bitmap.getHeight()*2, Config.RGB_565);
		           			m_canvasBitmapPrame = Bitmap.createBitmap(m_bitmap.getWidth()*2, m_bitmap.getHeight()*2, Config.ARGB_8888);
		           		}
		           		
		           		Canvas canvas = new Canvas(m_canvasBitmap);
		                 Paint paint = new Paint();
		                 canvas.drawColor(Color.WHITE);
		                 paint = new Paint();
		                 // The photo is drawn at a quarter of the canvas size from the top left.
		                 // On a 2000 x 1600 canvas it starts at 500,400 and ends at 1500,1200,
		                 // centred.
		                 canvas.drawBitmap(m_bitmap, canvas.getWidth()/4, canvas.getHeight()/4, paint); 
		                 
		                 Canvas drawCanvas = new Canvas(m_canvasBitmapPrame);
		                 drawCanvas.drawColor(Color.WHITE);
		                 
		                 // The ARGB canvas gets the identical white fill and placement, so both
		                 // bitmaps match pixel for pixel in position.
		                 drawCanvas.drawBitmap(m_bitmap, drawCanvas.getWidth()/4, drawCanvas.getHeight()/4, paint);
		           		
		           	} catch (OutOfMemoryError e) {
		           		// After this error some of the three bitmap fields may already be replaced
		           		// and others not.
		           		LogTemp.error(e.toString());
		           		ComFun.sendBC(m_context, "com.ixbenix.photoprinter.x46.MainActivity" , "outofmemory");
		           	}
	}
	
	@Override
	public void onClick(View v) 
	{
		// Accepted clicks store their time in m_clickTime, which is passed with 500 to
		// ComFun.checkToTime on the next click.
		if( ComFun.checkToTime(m_clickTime, 500)	 )
		{
			m_clickTime = System.currentTimeMillis();
			
			// Every button, back and home included, is blocked with a wait message while there is
			// no photo or a draw task is still running.
			if(m_bitmap == null || (m_imageDrawTask != null && m_imageDrawTask.getStatus() != AsyncTask.Status.FINISHED)){
				Toast toastView = Toast.makeText(m_context, m_context.getString(R.string.msg_wait_image), Toast.LENGTH_SHORT);
				toastView.setGravity(Gravity.CENTER, 0, 0);
				toastView.show();
				return;
			}
			
			// A square photo is sent as "w".
			if(m_bitmap.getHeight() > m_bitmap.getWidth()){
				m_prameWH = "h";
			}else{
				m_prameWH = "w";
			}
			
			switch (v.getId()) 
			{
				case R.id.iv_edit_prame_top_back:
					((Activity)m_context).finish();
				break;
				case R.id.iv_edit_prame_top_home:
					// Home also broadcasts cancel to the two photo picking screens before this one
					// closes.
					ComFun.sendBC(m_context, "com.ixbenix.photoprinter.attach.Photochoice", "cancel");
					ComFun.sendBC(m_context, "com.ixbenix.photoprinter.attach.Photoalbumlist", "cancel");
					((Activity)m_context).finish();
				break;
				case R.id.btn_edit_prame_top_right:
					// Renders only once a frame name has been set.
					if(!m_prameName.equals(""))
					{
						ImageGOGO();
					}
				break;
				case R.id.ll_edit_prame_prame_1:
				{
					// Each tab opens PrameChoice with its tab number and the photo orientation;
					// request code 1001 is matched in onActivityResult.
					Intent intent = new Intent(m_context, PrameChoice.class);
					intent.putExtra("prame_type", 1);
					intent.putExtra("prame_wh", m_prameWH);
					startActivityForResult(intent, 1001);
				}
				break;
				case R.id.ll_edit_prame_prame_2:
				{
					Intent intent = new Intent(m_context, PrameChoice.class);
					intent.putExtra("prame_type", 2);
					intent.putExtra("prame_wh", m_prameWH);
					startActivityForResult(intent, 1001);
				}
				break;
				case R.id.ll_edit_prame_prame_3:
				{
					Intent intent = new Intent(m_context, PrameChoice.class);
					intent.putExtra("prame_type", 3);
					intent.putExtra("prame_wh", m_prameWH);
					startActivityForResult(intent, 1001);
				}
				break;
				case R.id.ll_edit_prame_prame_4:
				{
					Intent intent = new Intent(m_context, PrameChoice.class);
					intent.putExtra("prame_type", 4);
					intent.putExtra("prame_wh", m_prameWH);
					startActivityForResult(intent, 1001);
				}
				break;
			}
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		super.onActivityResult(requestCode, resultCode, data);
		
		// A cancelled chooser changes nothing and keeps the current frame.
		if (resultCode == RESULT_OK)
        {
	        if (requestCode == 1001) 
	        {
	        		m_prameName = data.getStringExtra("prame_name");
	        		m_prameType = data.getIntExtra("prame_type", 0);
	        		m_prameId = data.getIntExtra("prame_id"	, 0);
	        		
	        		// The tab highlight follows the returned type; a missing type reads as 0 and
	        		// leaves the tabs and the OK button as they are.
	        		if(m_prameType == 1){
	        			setBtnOnOff(1);
	        		}else if(m_prameType == 2){
	        			setBtnOnOff(2);
	        		}else if(m_prameType == 3){
	        			setBtnOnOff(3);
	        		}else if(m_prameType == 4){
	        			setBtnOnOff(4);
	        		} 
	        		
	        		if(m_prameType != 0){
	        			m_btnEditPrameTopRight.setClickable(true);
	        			m_btnEditPrameTopRight.setBackgroundResource(R.drawable.ok_btn);
	        		}
	        		
	        		// Redraws with the new frame; the reference to the previous task is replaced
	        		// by this one.
	        		m_imageDrawTask = new ImageDrawTask();
	        		m_imageDrawTask.execute();
	        }
        }
	}
	
	/**
	 * Bitmaps are recycled here, including the static sm_bitmap, so nothing may use them after
	 * this screen is destroyed. Bitmaps a still running draw task may use are left to the collector.
	 */
	@Override
	protected void onDestroy() 
	{
		super.onDestroy();
		
		// drawing is computed before the task is cancelled and dropped. cancel(true) does not make
		// the status FINISHED, and a running task may still be writing these bitmaps.
		boolean drawing = m_imageDrawTask != null && m_imageDrawTask.getStatus() != AsyncTask.Status.FINISHED;
		if(m_imageDrawTask != null)
		{
			m_imageDrawTask.cancel(true);
			m_imageDrawTask = null;
		}
		if(!drawing && m_canvasBitmapPrame != null)
		{
			m_canvasBitmapPrame.recycle();
			m_canvasBitmapPrame = null;
		}
		if(!drawing && m_canvasBitmap != null){
			m_canvasBitmap.recycle();
			m_canvasBitmap= null;
		}
		if(!drawing && m_bitmap != null)
		{
			m_bitmap.recycle();
			m_bitmap = null;
		}
		if(sm_bitmap != null)
		{
			sm_bitmap.recycle();
			sm_bitmap = null;
		}
		
		if(m_bitmapView != null){
			m_bitmapView.recycle();
			m_bitmapView = null;
		}
		
		if( m_progressDialog != null )
		{
			m_progressDialog.cancel();
			m_progressDialog = null;
		}
		// Matches the registerReceiver call in onCreate.
		unregisterReceiver(m_editPrameReceiver);
	}
}

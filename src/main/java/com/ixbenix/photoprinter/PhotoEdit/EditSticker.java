/*
 * Lets the user place up to ten draggable stickers over the current photo and then bake them into
 * it. onCreate wires ten SingleFingerView slots, a gallery of twenty sticker thumbnails and a
 * background task that paints MainActivity.s_canvasBitmap onto a square canvas whose side is
 * BCService.PHOTO_SIZE_LONG. Picking a thumbnail fills the first hidden slot. The check button
 * draws every visible slot onto that canvas, crops it back to the photo's orientation, stores the
 * result in MainActivity.s_canvasBitmap and broadcasts a reload before finishing. The canvas,
 * paint and bitmaps are fields shared by the task, the click handler and onDestroy.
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
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.ixbenix.photoprinter.Common.ComFun;
import com.ixbenix.photoprinter.Common.LogTemp;
import com.ixbenix.photoprinter.SingleFinger.SingleFingerView;
import com.ixbenix.photoprinter.ixbenix.BCService;
import com.ixbenix.photoprinter.x46.MainActivity;
import com.ixbenix.photoprinter.x46.R;

import java.util.ArrayList;

/**
 * Serves as the click listener for its own check and cancel buttons, which are routed through
 * onClick by view id.
 */
public class EditSticker extends Activity implements android.view.View.OnClickListener 
{
	/**
	 * The ten sticker slots, filled in order in onCreate; a slot's visibility doubles as its
	 * in-use flag, since addSticker claims the lowest-index slot that is GONE.
	 */
	public static SingleFingerView s_sfvArray[] = null;

	private Context m_context;
	private Display m_display;
	private ImageDrawTask m_imageDrawTask;

	private SingleFingerView m_sfMove1;
	private SingleFingerView m_sfMove2;
	private SingleFingerView m_sfMove3;
	private SingleFingerView m_sfMove4;
	private SingleFingerView m_sfMove5;
	private SingleFingerView m_sfMove6;
	private SingleFingerView m_sfMove7;
	private SingleFingerView m_sfMove8;
	private SingleFingerView m_sfMove9;
	private SingleFingerView m_sfMove10;
	
	private GalleryImageAdapter m_galleryAdapter;
	private Gallery m_gallery;
	private ArrayList<Integer> m_stickerIdArray;
	private ArrayList<Integer> m_stickerIdArraySmall;
	
	/**
	 * Cropped result built in onClick and recycled in onDestroy after a copy of it has gone to
	 * MainActivity.
	 */
	private Bitmap m_bitmap;
	/**
	 * Created in doInBackground and drawn on again in onClick, so onClick relies on the task
	 * having completed.
	 */
	private Canvas m_canvas;
	private Paint m_paint;
	private Rect m_rectDest;
	private Rect m_rectOut; 
	/**
	 * Square bitmap, PHOTO_SIZE_LONG on each side, holding the centred photo plus any stickers
	 * baked in by onClick.
	 */
	private Bitmap m_canvasBitmap;
	
	private ImageView m_ivEditStickerBg;
	private ImageView m_ivCancel;
	public  static ImageView s_stickerIvCheck;

	private RelativeLayout m_rlStickerGalleryBg;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
        super.onCreate(savedInstanceState);
	    setContentView(R.layout.edit_sticker);
	    m_context = this;

	    WindowManager wdManager = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
        m_display = wdManager.getDefaultDisplay();

        m_ivEditStickerBg = (ImageView)this.findViewById(R.id.iv_edit_sticker_bg);

        m_sfMove1 = (SingleFingerView)this.findViewById(R.id.sf_sticker_move1);
        m_sfMove2 = (SingleFingerView)this.findViewById(R.id.sf_sticker_move2);
        m_sfMove3 = (SingleFingerView)this.findViewById(R.id.sf_sticker_move3);
        m_sfMove4 = (SingleFingerView)this.findViewById(R.id.sf_sticker_move4);
        m_sfMove5 = (SingleFingerView)this.findViewById(R.id.sf_sticker_move5);
        m_sfMove6 = (SingleFingerView)this.findViewById(R.id.sf_sticker_move6);
        m_sfMove7 = (SingleFingerView)this.findViewById(R.id.sf_sticker_move7);
        m_sfMove8 = (SingleFingerView)this.findViewById(R.id.sf_sticker_move8);
        m_sfMove9 = (SingleFingerView)this.findViewById(R.id.sf_sticker_move9);
        m_sfMove10 = (SingleFingerView)this.findViewById(R.id.sf_sticker_move10);

        m_ivCancel = (ImageView)this.findViewById(R.id.iv_sticker_cancel);
        m_ivCancel.setOnClickListener(this);

        s_stickerIvCheck = (ImageView)this.findViewById(R.id.iv_sticker_check);
        s_stickerIvCheck.setOnClickListener(this);
        // Confirmation stays disabled with a greyed background until addSticker enables it, so the
        // photo cannot be confirmed before a sticker has been picked.
        s_stickerIvCheck.setClickable(false);
	    s_stickerIvCheck.setBackgroundResource(R.drawable.common_ok_btn_dis);
        
        s_sfvArray = new SingleFingerView[10];
        s_sfvArray[0] = m_sfMove1;
        s_sfvArray[1] = m_sfMove2;
        s_sfvArray[2] = m_sfMove3;
        s_sfvArray[3] = m_sfMove4;
        s_sfvArray[4] = m_sfMove5;
        s_sfvArray[5] = m_sfMove6;
        s_sfvArray[6] = m_sfMove7;
        s_sfvArray[7] = m_sfMove8;
        s_sfvArray[8] = m_sfMove9;
        s_sfvArray[9] = m_sfMove10;

	    // Twenty full-size sticker drawables whose order must match m_stickerIdArraySmall, because
	    // a thumbnail at gallery position n adds the drawable at index n here.
	    m_stickerIdArray = new ArrayList<Integer>();
	    m_stickerIdArray.add(R.drawable.p3_sticker1_img);
	    m_stickerIdArray.add(R.drawable.p3_sticker2_img);
	    m_stickerIdArray.add(R.drawable.p3_sticker3_img);
	    m_stickerIdArray.add(R.drawable.p3_sticker4_img);
	    m_stickerIdArray.add(R.drawable.p3_sticker5_img);
	    m_stickerIdArray.add(R.drawable.p3_sticker6_img);
	    m_stickerIdArray.add(R.drawable.p3_sticker7_img);
	    m_stickerIdArray.add(R.drawable.p3_sticker8_img);
	    m_stickerIdArray.add(R.drawable.p3_sticker9_img);
	    m_stickerIdArray.add(R.drawable.p3_sticker10_img);
	    m_stickerIdArray.add(R.drawable.p3_sticker11_img);
	    m_stickerIdArray.add(R.drawable.p3_sticker12_img);
	    m_stickerIdArray.add(R.drawable.p3_sticker13_img);
	    m_stickerIdArray.add(R.drawable.p3_sticker14_img);
	    m_stickerIdArray.add(R.drawable.p3_sticker15_img);
	    m_stickerIdArray.add(R.drawable.p3_sticker16_img);
	    m_stickerIdArray.add(R.drawable.p3_sticker17_img);
	    m_stickerIdArray.add(R.drawable.p3_sticker18_img);
	    m_stickerIdArray.add(R.drawable.p3_sticker19_img);
	    m_stickerIdArray.add(R.drawable.p3_sticker20_img);

	    m_stickerIdArraySmall = new ArrayList<Integer>();
	    m_stickerIdArraySmall.add(R.drawable.p3_sticker1_img_small);
	    m_stickerIdArraySmall.add(R.drawable.p3_sticker2_img_small);
	    m_stickerIdArraySmall.add(R.drawable.p3_sticker3_img_small);
	    m_stickerIdArraySmall.add(R.drawable.p3_sticker4_img_small);
	    m_stickerIdArraySmall.add(R.drawable.p3_sticker5_img_small);
	    m_stickerIdArraySmall.add(R.drawable.p3_sticker6_img_small);
	    m_stickerIdArraySmall.add(R.drawable.p3_sticker7_img_small);
	    m_stickerIdArraySmall.add(R.drawable.p3_sticker8_img_small);
	    m_stickerIdArraySmall.add(R.drawable.p3_sticker9_img_small);
	    m_stickerIdArraySmall.add(R.drawable.p3_sticker10_img_small);
	    m_stickerIdArraySmall.add(R.drawable.p3_sticker11_img_small);
	    m_stickerIdArraySmall.add(R.drawable.p3_sticker12_img_small);
	    m_stickerIdArraySmall.add(R.drawable.p3_sticker13_img_small);
	    m_stickerIdArraySmall.add(R.drawable.p3_sticker14_img_small);
	    m_stickerIdArraySmall.add(R.drawable.p3_sticker15_img_small);
	    m_stickerIdArraySmall.add(R.drawable.p3_sticker16_img_small);
	    m_stickerIdArraySmall.add(R.drawable.p3_sticker17_img_small);
	    m_stickerIdArraySmall.add(R.drawable.p3_sticker18_img_small);
	    m_stickerIdArraySmall.add(R.drawable.p3_sticker19_img_small);
	    m_stickerIdArraySmall.add(R.drawable.p3_sticker20_img_small);

	    m_gallery = (Gallery)findViewById(R.id.gallery_sticker);
	    m_gallery.setOnItemClickListener(m_galleryItemClickListener);
	    // The adapter shows thumbnails from m_stickerIdArraySmall, while clicks map the same
	    // position into m_stickerIdArray.
	    m_galleryAdapter = new GalleryImageAdapter(m_stickerIdArray);
	    m_gallery.setAdapter(m_galleryAdapter);

	    m_rlStickerGalleryBg = (RelativeLayout)this.findViewById(R.id.rl_sticker_gallery_bg);        	    

	    // Builds the square canvas off the UI thread; the background view becomes visible only in
	    // onPostExecute.
	    m_imageDrawTask = new ImageDrawTask();
		m_imageDrawTask.execute();

		// Lets another screen close this one by broadcasting this action with result "finish"; the
		// receiver is unregistered in onDestroy.
		IntentFilter viewImageFilter = new IntentFilter();
		viewImageFilter.addAction("com.ixbenix.photoprinter.PhotoEdit.EditSticker");
		this.registerReceiver(m_stickerReceiver, viewImageFilter);
	}
	
	/**
	 * Draws the photo onto the square canvas in the background, then shows it and acts as the
	 * background's touch listener.
	 */
	private class ImageDrawTask extends AsyncTask<String, String, String> implements View.OnTouchListener
    {
		/**
		 * Recycles a canvas bitmap left from an earlier run; on a first run the field is still
		 * null and nothing happens.
		 */
		public ImageDrawTask()
	 	{
	 		if(m_canvasBitmap != null)
	 		{
	 			m_canvasBitmap.recycle();
	 			m_canvasBitmap = null;
	 		}
	 	}

 		@Override
 		protected String doInBackground(String... info)
 		{
	        ComFun.getBitmapOfWidth(MainActivity.s_imagePath[0]);
	        ComFun.getBitmapOfHeight(MainActivity.s_imagePath[0]);
	        
	        // Dithering reduces colour banding when the photo and, later, the stickers are drawn
	        // onto the ARGB_8888 canvas.
	        m_paint = new Paint();
	        m_paint.setDither(true);
	        	        
			m_rectDest = null;
	        m_canvasBitmap = null;
			m_rectOut = null;
			
			// Offset that centres the short side within the long square: with a long side of 1800
			// and a short side of 1200 it is (1800 - 1200) / 2 = 300, leaving 300-pixel bands on
			// both sides.
			int offsetScreenW = (BCService.PHOTO_SIZE_LONG - BCService.PHOTO_SIZE_SHORT) / 2;
			int offsetScreenH = 0;
			
			// 캔버스 사이즈 지정...
			m_rectOut = new Rect(0, 0, BCService.PHOTO_SIZE_LONG, BCService.PHOTO_SIZE_LONG);         	        	        	
			
			// A square of the long side fits either orientation, and a bitmap created this way is
			// mutable, so the Canvas can draw into it.
			m_canvasBitmap = Bitmap.createBitmap(BCService.PHOTO_SIZE_LONG, BCService.PHOTO_SIZE_LONG, Bitmap.Config.ARGB_8888);
			
	        m_canvas = new Canvas(m_canvasBitmap);
	        // Fills the bands outside the photo with the app background colour.
	        m_canvas.drawColor(m_context.getResources().getColor(R.color.background_color));
	        
	        // Center the photo on the square canvas along its short side
	        Bitmap tmpBmp = MainActivity.s_canvasBitmap.copy(Bitmap.Config.ARGB_8888, true);
	        // A tall photo is shifted right by the offset; a wide one is shifted down by the same
	        // amount, because x and y swap roles.
	        if(MainActivity.s_isHeightLong)
				m_canvas.drawBitmap(tmpBmp, offsetScreenW, offsetScreenH, m_paint);
	        else
	        	m_canvas.drawBitmap(tmpBmp, offsetScreenH, offsetScreenW, m_paint);
	        // The copy can be released at once, since drawBitmap has already painted its pixels
	        // into m_canvasBitmap.
	        if(tmpBmp != null)
        	{
	        	tmpBmp.recycle();
	        	tmpBmp = null;
        	}   
	        
	        return null;
     	}

		@Override
		protected void onPostExecute(String result) 
		{            
			super.onPostExecute(result);            

			// The view becomes a square of display width, the same size addSticker gives each
			// sticker slot, so photo and stickers share one screen square that onClick later
			// scales up to the canvas.
			FrameLayout.LayoutParams ivParam = new FrameLayout.LayoutParams(m_ivEditStickerBg.getLayoutParams());
			ivParam.width = m_display.getWidth();
			ivParam.height = m_display.getWidth();
			ivParam.gravity = Gravity.CENTER;
			m_ivEditStickerBg.setLayoutParams(ivParam);
			m_ivEditStickerBg.setImageBitmap(m_canvasBitmap);
			m_ivEditStickerBg.setVisibility(View.VISIBLE);
			// Registers the task itself, so its onTouch runs for touches on the background image.
			m_ivEditStickerBg.setOnTouchListener(this);}

		@Override
		protected void onCancelled()
		{
			// Runs once the draw has ended, so the canvas bitmap is no longer in use.
			if(m_canvasBitmap != null)
			{
				m_canvasBitmap.recycle();
				m_canvasBitmap = null;
			}
		}

		/**
		 * Tapping the photo outside a sticker hides the push and cancel handles of every visible
		 * sticker.
		 */
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if(s_sfvArray != null)
			{
				for(int i=0; i < s_sfvArray.length; i++)
				{
					if(s_sfvArray[i] != null && s_sfvArray[i].getVisibility() == View.VISIBLE)
					{ 
						s_sfvArray[i].mPushView.setVisibility(View.GONE);
						s_sfvArray[i].mCancelView.setVisibility(View.GONE);
					}
				}
			}
			// Returning false leaves the touch unconsumed.
			return false;
		}
 	}
	
	private AdapterView.OnItemClickListener m_galleryItemClickListener = new AdapterView.OnItemClickListener() 
	{
		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position, long id) 
		{
			// The position indexes the full-size list, which relies on the two id lists staying
			// aligned.
			addSticker(m_stickerIdArray.get(position));
		}
	};
		
	/**
	 * Claims the first hidden slot for the sticker, or shows the maximum-stickers toast when all
	 * ten slots are visible.
	 */
	private void addSticker(int drawableId)
	{  
		s_stickerIvCheck.setClickable(true);
	    s_stickerIvCheck.setBackgroundResource(R.drawable.ok_btn);
	    
	    int i;
		for(i=0; i < s_sfvArray.length; i++)
    	{
			if(s_sfvArray[i].getVisibility() == View.GONE)   
    			break;
    		
    		// The toast fires only when the last slot is reached and found visible; if that slot
    		// is GONE, the break above comes first. With all ten visible, i is 9 here, the toast
    		// shows, the loop ends with i at 10 and the early return below follows.
    		if((s_sfvArray.length - 1) == i)
    		{
    			Toast showToast = Toast.makeText(m_context, m_context.getString(R.string.msg_sticker_max), Toast.LENGTH_SHORT);
    	        showToast.setGravity(Gravity.CENTER, 0, 0);
    	        showToast.show();
    		}
    	} 
		
		// No free sticker slot left
		if(i >= s_sfvArray.length)
			return;
		
		// Clears the slot's child views from any earlier use before it is filled again.
		s_sfvArray[i].removeAllViewsInLayout();
		s_sfvArray[i].invalidate();
		FrameLayout.LayoutParams parm = new FrameLayout.LayoutParams(s_sfvArray[i].getLayoutParams());
					
		// Each slot covers a display-width square centred like the background view, so its drawing
		// cache lines up with the photo when onClick scales it onto the canvas.
		parm.width = m_display.getWidth();
		parm.height = m_display.getWidth();
		parm.gravity = Gravity.CENTER;
		s_sfvArray[i].setLayoutParams(parm);
		s_sfvArray[i].setCenterInParent(true);
		s_sfvArray[i].setImageDrawable(m_context.getResources().getDrawable(drawableId));
		// The starting size is one eighth of the drawable's intrinsic size, by integer division: a
		// 400 by 320 drawable starts at 50 wide and 40 high.
		s_sfvArray[i].setImageHeight(m_context.getResources().getDrawable(drawableId).getIntrinsicHeight()/8);
		s_sfvArray[i].setImageWidth(m_context.getResources().getDrawable(drawableId).getIntrinsicWidth()/8);
		s_sfvArray[i].setVisibility(View.VISIBLE);
		s_sfvArray[i].setInit();
		// Sticker 가 추가(add)될 때만 
		s_sfvArray[i].initSF();
		
	}
	
	/**
	 * Supplies the gallery thumbnails; each position serves as both item and id, and the click
	 * listener maps it back to a full-size drawable.
	 */
	public class GalleryImageAdapter extends BaseAdapter
	{
		private ImageView m_ivChoiceImage;
		private LayoutInflater inflater;
		public GalleryImageAdapter(ArrayList<Integer> drawableIdList) 
	    {
			inflater = (LayoutInflater)m_context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	  	}

		@Override
		public int getCount()
		{
			// The count comes from the thumbnail list, so the full-size list must be at least as
			// long for clicks to stay in range.
			return m_stickerIdArraySmall.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			if(convertView == null)
			{
	          	// A recycled row skips inflation, but its image size and drawable are still reset
	          	// below for the new position.
	          	convertView = inflater.inflate(R.layout.sticker_choice, null);
			}
							
			m_ivChoiceImage = (ImageView)convertView.findViewById(R.id.iv_sticker_choice_image);
			FrameLayout.LayoutParams parm = new FrameLayout.LayoutParams(m_ivChoiceImage.getLayoutParams());
							
			// Each thumbnail is a square one sixth of the display width, before margins.
			parm.height = m_display.getWidth() / 6;
			parm.width = m_display.getWidth() / 6;
							
			parm.setMargins(0xA, 0xa, 0xa, 0xa);
			
			m_ivChoiceImage.setLayoutParams(parm);
			m_ivChoiceImage.setImageDrawable(m_context.getResources().getDrawable(m_stickerIdArraySmall.get(position)));		
			convertView.setTag(m_ivChoiceImage); 
	
			return convertView;
			
		}
		
	}

	/**
	 * Check bakes the stickers into the photo and hands the result back; cancel only finishes,
	 * leaving MainActivity.s_canvasBitmap unchanged.
	 */
	@Override
	public void onClick(View v)
	{
		switch(v.getId())
		{
		case R.id.iv_sticker_check:	
		{
			// The same centring offset as in doInBackground, used here to cut the photo back out
			// of the square.
			int srcScreenWidth = BCService.PHOTO_SIZE_LONG;
			int srcScreenHeight = BCService.PHOTO_SIZE_SHORT;
			int offsetw = (srcScreenWidth - srcScreenHeight) / 2;
			 
			// Draw the visible stickers onto the canvas, then crop back to the photo size
			if(s_sfvArray != null)
			{
				for(int i=0; i < s_sfvArray.length; i++)
				{
					if(s_sfvArray[i] != null && s_sfvArray[i].getVisibility() == View.VISIBLE)
					{
						// The handles are hidden before the drawing cache is built, so they are
						// not captured into the photo.
						s_sfvArray[i].mPushView.setVisibility(View.GONE);
						s_sfvArray[i].mCancelView.setVisibility(View.GONE);
						
						s_sfvArray[i].buildDrawingCache();
						Bitmap tmpBmp = s_sfvArray[i].getDrawingCache();
						
						// Each slot's display-width cache is scaled over the whole PHOTO_SIZE_LONG
						// canvas, matching how the background view shows that canvas, so a sticker
						// at the centre of the screen square lands at the canvas centre.
						m_canvas.drawBitmap(tmpBmp, null, new Rect(0, 0, srcScreenWidth, srcScreenWidth),m_paint);
					}
				}				  
			}
			
			// A tall photo keeps width SHORT from x = offset at full height, and a wide one keeps
			// height SHORT from y = offset; with 1800 and 1200, the tall crop is the 1200 by 1800
			// region starting at x = 300.
			if(MainActivity.s_isHeightLong)
  			{
				m_bitmap = Bitmap.createBitmap(m_canvasBitmap, offsetw, 0, srcScreenHeight, srcScreenWidth);
  			}
			else
			{
				m_bitmap = Bitmap.createBitmap(m_canvasBitmap, 0, offsetw, srcScreenWidth, srcScreenHeight);
  			}
	 
			// A copy is stored because m_bitmap is recycled in onDestroy once this activity
			// finishes.
			MainActivity.s_canvasBitmap = m_bitmap.copy(Bitmap.Config.ARGB_8888, true);

			// Sent only after MainActivity.s_canvasBitmap has been replaced, so a receiver that
			// reads it sees the new image.
			ComFun.sendBC(m_context, "com.ixbenix.photoprinter.PhotoEdit.EditMain", "re_image_load");
			
			((Activity)m_context).finish();
			break;
		}
		case R.id.iv_sticker_cancel:
		{
			((Activity)m_context).finish();
			break;
		}
		
		default:
		{
			break;
		}
		}
	}
	
	@Override
	protected void onDestroy() 
	{
		super.onDestroy();
		
		// A task still drawing is cancelled and recycles its canvas bitmap itself in onCancelled.
		boolean drawing = false;
		if(m_imageDrawTask != null)
		{
			// PENDING and RUNNING both count as drawing here.
			drawing = m_imageDrawTask.getStatus() != AsyncTask.Status.FINISHED;
			m_imageDrawTask.cancel(true);
			m_imageDrawTask = null;
		}
		
		if(!drawing && m_canvasBitmap != null)
		{
			m_canvasBitmap.recycle();
			m_canvasBitmap = null;
		}
		
		// m_bitmap is set only if the check button was pressed.
		if(m_bitmap != null)
    	{
			m_bitmap.recycle();
    		m_bitmap = null;
    	}
		
		// unregisterReceiver throws if the receiver is not registered; the exception is logged and
		// does not propagate out of onDestroy.
		try
		{
			if(m_stickerReceiver != null)
			{
				unregisterReceiver(m_stickerReceiver);
				// Nulling the field makes any later pass skip unregistering.
				m_stickerReceiver = null;
			}
		}
		catch(Exception e)
		{
			LogTemp.error(e.toString());
		}
	}

	// Finishes this activity when a "finish" result is broadcast
	private BroadcastReceiver m_stickerReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			String result = intent.getStringExtra("result");
			// Intents without a result extra are ignored.
			if(result == null)
				return;

			if(result.equals("finish"))
			{								
				((Activity)m_context).finish();
			}
		}
	};
}

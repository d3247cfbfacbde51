/*
 * Runs a photo filter picker screen. A horizontal gallery of twenty thumbnails selects a filter
 * index. Each selection starts a background task that renders MainActivity.s_canvasBitmap onto a
 * fresh canvas, either through a colour matrix or blur, or with a drawable overlay stretched on
 * top. The selected index lives in m_point, which the adapter reads to highlight a thumbnail and
 * the task reads to choose the effect. The OK button copies the rendered m_canvasBitmap back into
 * MainActivity.s_canvasBitmap and broadcasts a reload to the edit screen before closing; a
 * "finish" broadcast on this screen's action also closes it.
 */
package com.ixbenix.photoprinter.PhotoEdit;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ixbenix.photoprinter.Common.ComFun;
import com.ixbenix.photoprinter.Common.LogTemp;
import com.ixbenix.photoprinter.ixbenix.BCService;
import com.ixbenix.photoprinter.x46.MainActivity;
import com.ixbenix.photoprinter.x46.R;

import java.util.ArrayList;

public class EditFilter extends Activity implements View.OnClickListener
{
	/**
	 * Set to this activity itself in onCreate; the casts to Activity elsewhere rely on that.
	 */
	private Context m_context;
	private Display m_display;
	private ImageView m_ivCancel, m_ivCheck, m_ivEditFilterBg;
	private Gallery m_gallery;
	private GalleryImageAdapter m_galleryAdapter;
	/**
	 * Selected gallery position, used as the index into all three id lists. It starts at 0, which
	 * renders the photo without any effect.
	 */
	private int m_point;
	private RelativeLayout m_rlFilterGalleryBg;
	/**
	 * All three lists hold twenty entries indexed by gallery position. The _w and _h lists supply
	 * overlays for landscape and portrait canvases. Their entries at positions 0, 1, 2, 9 and 15
	 * are never read, because those positions are drawn by code instead.
	 */
	private ArrayList<Integer> m_filterIdArray_w, m_filterIdArray_h, m_filterIdArraySmall;
	/**
	 * Task rendering the current preview; it is replaced on each new selection and checked by the
	 * OK button before copying.
	 */
	private ImageDrawTask m_imageDrawTask;

	/**
	 * m_bitmap holds the last output of a filter helper; m_canvasBitmap holds the current rendered
	 * preview at full print size.
	 */
	private Bitmap m_bitmap, m_canvasBitmap;
	private Canvas m_canvas;
	private Paint m_paint;
	
	/**
	 * Closes the screen when a broadcast on this activity's action carries the extra "result"
	 * equal to "finish"; an absent or different value is ignored.
	 */
	private BroadcastReceiver m_filterReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context ctx, Intent intent)
		{
			String resultReceiver = intent.getStringExtra("result");

			if (resultReceiver == null) return;

			if (resultReceiver.equals("finish"))
			{
				((Activity)m_context).finish();
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.edit_filter);
		m_context = this;

		m_display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();		

		m_ivEditFilterBg = (ImageView)findViewById(R.id.iv_edit_filter_bg);

		m_ivCancel = (ImageView)findViewById(R.id.iv_filter_cancel);
		m_ivCancel.setOnClickListener(this);
		m_ivCheck = (ImageView)findViewById(R.id.iv_filter_check);
		m_ivCheck.setOnClickListener(this);
		// Disabled until a non-zero filter is picked, since position 0 leaves the photo unchanged.
		m_ivCheck.setClickable(false);
		m_ivCheck.setBackgroundResource(R.drawable.common_ok_btn_dis);

		m_filterIdArray_w = new ArrayList<Integer>();
		m_filterIdArray_w.add(R.drawable.w_filter4);
		m_filterIdArray_w.add(R.drawable.w_filter4);
		m_filterIdArray_w.add(R.drawable.w_filter4);
		m_filterIdArray_w.add(R.drawable.w_filter4);
		m_filterIdArray_w.add(R.drawable.w_filter5);
		m_filterIdArray_w.add(R.drawable.w_filter6);
		m_filterIdArray_w.add(R.drawable.w_filter7);
		m_filterIdArray_w.add(R.drawable.w_filter8);
		m_filterIdArray_w.add(R.drawable.w_filter9);
		m_filterIdArray_w.add(R.drawable.w_filter9);
		m_filterIdArray_w.add(R.drawable.w_filter11);
		m_filterIdArray_w.add(R.drawable.w_filter12);
		m_filterIdArray_w.add(R.drawable.w_filter13);
		m_filterIdArray_w.add(R.drawable.w_filter14);
		m_filterIdArray_w.add(R.drawable.w_filter15);
		m_filterIdArray_w.add(R.drawable.w_filter15);
		m_filterIdArray_w.add(R.drawable.w_filter17);
		m_filterIdArray_w.add(R.drawable.w_filter18);
		m_filterIdArray_w.add(R.drawable.w_filter19);
		m_filterIdArray_w.add(R.drawable.w_filter20);

		m_filterIdArray_h = new ArrayList<Integer>();
		m_filterIdArray_h.add(R.drawable.h_filter4);
		m_filterIdArray_h.add(R.drawable.h_filter4);
		m_filterIdArray_h.add(R.drawable.h_filter4);
		m_filterIdArray_h.add(R.drawable.h_filter4);
		m_filterIdArray_h.add(R.drawable.h_filter5);
		m_filterIdArray_h.add(R.drawable.h_filter6);
		m_filterIdArray_h.add(R.drawable.h_filter7);
		m_filterIdArray_h.add(R.drawable.h_filter8);
		m_filterIdArray_h.add(R.drawable.h_filter9);
		m_filterIdArray_h.add(R.drawable.h_filter9);
		m_filterIdArray_h.add(R.drawable.h_filter11);
		m_filterIdArray_h.add(R.drawable.h_filter12);
		m_filterIdArray_h.add(R.drawable.h_filter13);
		m_filterIdArray_h.add(R.drawable.h_filter14);
		m_filterIdArray_h.add(R.drawable.h_filter15);
		m_filterIdArray_h.add(R.drawable.h_filter15);
		m_filterIdArray_h.add(R.drawable.h_filter17);
		m_filterIdArray_h.add(R.drawable.h_filter18);
		m_filterIdArray_h.add(R.drawable.h_filter19);
		m_filterIdArray_h.add(R.drawable.h_filter20);

		m_filterIdArraySmall = new ArrayList<Integer>();
		m_filterIdArraySmall.add(R.drawable.f_thumbnail1);
		m_filterIdArraySmall.add(R.drawable.f_thumbnail2);
		m_filterIdArraySmall.add(R.drawable.f_thumbnail3);
		m_filterIdArraySmall.add(R.drawable.f_thumbnail4);
		m_filterIdArraySmall.add(R.drawable.f_thumbnail5);
		m_filterIdArraySmall.add(R.drawable.f_thumbnail6);
		m_filterIdArraySmall.add(R.drawable.f_thumbnail7);
		m_filterIdArraySmall.add(R.drawable.f_thumbnail8);
		m_filterIdArraySmall.add(R.drawable.f_thumbnail9);
		m_filterIdArraySmall.add(R.drawable.f_thumbnail10);
		m_filterIdArraySmall.add(R.drawable.f_thumbnail11);
		m_filterIdArraySmall.add(R.drawable.f_thumbnail12);
		m_filterIdArraySmall.add(R.drawable.f_thumbnail13);
		m_filterIdArraySmall.add(R.drawable.f_thumbnail14);
		m_filterIdArraySmall.add(R.drawable.f_thumbnail15);
		m_filterIdArraySmall.add(R.drawable.f_thumbnail16);
		m_filterIdArraySmall.add(R.drawable.f_thumbnail17);
		m_filterIdArraySmall.add(R.drawable.f_thumbnail18);
		m_filterIdArraySmall.add(R.drawable.f_thumbnail19);
		m_filterIdArraySmall.add(R.drawable.f_thumbnail20);
		
		m_gallery = (Gallery)findViewById(R.id.gallery_filter);
		m_gallery.setOnItemClickListener(m_galleryItemClickListener);
		m_galleryAdapter = new GalleryImageAdapter();
		m_gallery.setAdapter(m_galleryAdapter);

		m_rlFilterGalleryBg = (RelativeLayout)findViewById(R.id.rl_filter_gallery_bg);

		// The first render runs at once with m_point 0, so the preview shows the unfiltered photo.
		m_imageDrawTask = new ImageDrawTask();
		m_imageDrawTask.execute();
		
		// Registered here and unregistered in onDestroy, tying the receiver to the activity's
		// lifetime.
		IntentFilter filterFaceId = new IntentFilter();
		filterFaceId.addAction("com.ixbenix.photoprinter.PhotoEdit.EditFilter");
		registerReceiver(m_filterReceiver, filterFaceId);
	}
	
	private AdapterView.OnItemClickListener m_galleryItemClickListener = new AdapterView.OnItemClickListener()
	{
		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position, long id)
		{
			// Tapping the already selected thumbnail does nothing, avoiding a repeat render.
			if (m_point == position) return;

			m_point = position;

			if (m_point == 0){
				m_ivCheck.setClickable(false);
				m_ivCheck.setBackgroundResource(R.drawable.common_ok_btn_dis);
			}else{
				m_ivCheck.setClickable(true);
				m_ivCheck.setBackgroundResource(R.drawable.ok_btn);				
			}
			
			// Redraws the thumbnails so getView moves the highlight to the new position.
			m_galleryAdapter.notifyDataSetChanged();
			
			// The running task is cancelled, so its onPostExecute is not called; the new task's
			// constructor then takes over whatever m_canvasBitmap holds.
			if (m_imageDrawTask != null)
			{
				m_imageDrawTask.cancel(true);
				m_imageDrawTask = null;
			}
			m_imageDrawTask = new ImageDrawTask();
			m_imageDrawTask.execute();
		}
	};
	
	/**
	 * Renders one preview on a worker thread into m_canvasBitmap, then shows it on the UI thread.
	 */
	private class ImageDrawTask extends AsyncTask<String, String, String>
	{
		/**
		 * Runs on the UI thread when a task is created. The previous render is kept and released
		 * once the new one is shown.
		 */
		private Bitmap m_prevBitmap;

		/**
		 * Moving the current render into m_prevBitmap lets the preview keep showing it while the
		 * new one is drawn. Clearing the field makes the new render start from null.
		 */
		public ImageDrawTask()
		{
			if (m_canvasBitmap != null)
			{
				m_prevBitmap = m_canvasBitmap;
				m_canvasBitmap = null;
			}
		}

		@Override
		protected String doInBackground(String... params)
		{
			m_paint = new Paint();
			m_paint.setDither(true);

			m_canvasBitmap = null;

			// The canvas is PHOTO_SIZE_LONG by PHOTO_SIZE_SHORT, swapped to portrait when
			// MainActivity.s_isHeightLong is set, and is first filled with the background colour.
			int bitmapWidth = BCService.PHOTO_SIZE_LONG;
			int bitmapHeight = BCService.PHOTO_SIZE_SHORT;

			if (MainActivity.s_isHeightLong) m_canvasBitmap = Bitmap.createBitmap(bitmapHeight, bitmapWidth, Bitmap.Config.ARGB_8888);
			else m_canvasBitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);

			m_canvas = new Canvas(m_canvasBitmap);
			m_canvas.drawColor(m_context.getResources().getColor(R.color.background_color));
			// Works on a mutable copy, so the shared source photo is not modified or recycled
			// here.
			Bitmap tempBitmap = MainActivity.s_canvasBitmap.copy(Bitmap.Config.ARGB_8888 , true);

			// These five positions are drawn by code: 0 unchanged, 1 greyscale, 2 sepia, 9 blur of
			// radius 10, 15 colour inversion. The photo is drawn at its own size from the top-left
			// corner.
			if ((m_point == 0) || (m_point == 1) || (m_point == 2) || (m_point == 9) || (m_point == 15))
			{
				if (m_point == 1) tempBitmap = blackAndWhite(tempBitmap);
				else if (m_point == 2) tempBitmap = sepia(tempBitmap);
				else if (m_point == 9) tempBitmap = createBitmap_ScriptIntrinsicBlur(tempBitmap, 10);
				else if (m_point == 15) tempBitmap = reversal(tempBitmap);

				m_canvas.drawBitmap(tempBitmap, 0, 0, m_paint);
			}
			else
			{
				// Every other position draws the photo as is, then lays a drawable from the
				// orientation's list over it.
				m_canvas.drawBitmap(tempBitmap, 0, 0, m_paint);

				Bitmap filterBitmap = null;
				if (MainActivity.s_isHeightLong)
				{
					filterBitmap = BitmapFactory.decodeResource(getResources(), m_filterIdArray_h.get(m_point));
					Bitmap VfilterBitmap = Bitmap.createBitmap(filterBitmap);

					// The overlay is stretched to exactly the canvas size, whatever the drawable's
					// own size, so it covers the whole print.
					filterBitmap = Bitmap.createScaledBitmap(VfilterBitmap, bitmapHeight, bitmapWidth, true);
				}
				else
				{
					filterBitmap = BitmapFactory.decodeResource(getResources(), m_filterIdArray_w.get(m_point));
					Bitmap HfilterBitmap = Bitmap.createBitmap(filterBitmap);

					filterBitmap = Bitmap.createScaledBitmap(HfilterBitmap, bitmapWidth, bitmapHeight, true);
				}

				m_canvas.drawBitmap(filterBitmap, 0, 0, m_paint);
				
				// The overlay is only needed for this draw and is freed straight away.
				if (filterBitmap != null) filterBitmap.recycle();
			}			

			// When a helper ran, tempBitmap is that helper's output, the same object as m_bitmap,
			// so that bitmap is freed here too.
			if (tempBitmap != null) tempBitmap.recycle();

			return null;
		}

		@Override
		protected void onPostExecute(String result)
		{
			super.onPostExecute(result);

			// Square preview as wide as the display, centred
			FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(m_ivEditFilterBg.getLayoutParams());
			layoutParams.width = m_display.getWidth();
			layoutParams.height = m_display.getWidth();
			layoutParams.gravity = Gravity.CENTER;

	        m_ivEditFilterBg.setLayoutParams(layoutParams);
			m_ivEditFilterBg.setImageBitmap(m_canvasBitmap);
			// The old render is freed only after the new one is set on the view, so the ImageView
			// never draws a recycled bitmap.
			if (m_prevBitmap != null && m_prevBitmap != m_canvasBitmap) m_prevBitmap.recycle();
			m_ivEditFilterBg.setVisibility(View.VISIBLE);
		}
	}	
	
	/**
	 * Draws img into a new bitmap of the same size through a colour matrix with saturation 0,
	 * giving a grey image. The output is also kept in m_bitmap.
	 */
	private Bitmap blackAndWhite(Bitmap img)
	{
		m_bitmap = Bitmap.createBitmap(img.getWidth(), img.getHeight(), Bitmap.Config.ARGB_8888);
		
		Canvas c = new Canvas(m_bitmap);
		Paint p = new Paint();
		
		ColorMatrix saturation = new ColorMatrix();		
		
		saturation.setSaturation(0);

		ColorMatrixColorFilter filter = new ColorMatrixColorFilter(saturation);		
		
		p.setColorFilter(filter);
		
		c.drawBitmap(img, 0, 0, p);
		
		return m_bitmap;
	}	

	/**
	 * setConcat(lessGreen, saturation) applies the grey step first, then scales red by 1, green by
	 * 0.95 and blue by 0.82, so a grey pixel of 200 becomes (200, 190, 164).
	 */
	private Bitmap sepia(Bitmap img)
	{
		m_bitmap = Bitmap.createBitmap(img.getWidth(), img.getHeight(), Bitmap.Config.ARGB_8888);
		
		Canvas c = new Canvas(m_bitmap);
		Paint p = new Paint();
		
		ColorMatrix saturation = new ColorMatrix();

		saturation.setSaturation(0);
				
		ColorMatrix lessGreen = new ColorMatrix();
		lessGreen.setScale(1, 0.95f, 0.82f, 1);
		
		saturation.setConcat(lessGreen, saturation);
		
		ColorMatrixColorFilter filter = new ColorMatrixColorFilter(saturation);		
		
		p.setColorFilter(filter);
		
		c.drawBitmap(img, 0, 0, p);
		
		return m_bitmap;
	}

	/**
	 * Each colour channel becomes 255 minus its value while alpha is kept, so (30, 100, 255) turns
	 * into (225, 155, 0).
	 */
	private Bitmap reversal(Bitmap img)
	{
		Paint paint = new Paint();

		//Set the color matrix ↓
		ColorMatrix cm = new ColorMatrix(
				new float[] { -1.0f, 0.0f, 0.0f, 0.0f, 255.0f,
						0.0f, -1.0f, 0.0f, 0.0f, 255.0f,
						0.0f, 0.0f, -1.0f, 0.0f, 255.0f,
						0.0f, 0.0f, 0.0f, 1.0f, 0.0f });
		paint.setColorFilter(new ColorMatrixColorFilter(cm));
		
		m_bitmap = Bitmap.createBitmap(img.getWidth(), img.getHeight(), Bitmap.Config.ARGB_8888);
		
		Canvas c = new Canvas(m_bitmap);
		
		c.drawBitmap(img, 0, 0, paint);
		
		return m_bitmap;
	}
	
	/**
	 * Blurs src into a new bitmap of the same size with RenderScript's intrinsic blur at radius r.
	 * The output allocation is copied back into m_bitmap, and the RenderScript context is
	 * destroyed before returning.
	 */
	private Bitmap createBitmap_ScriptIntrinsicBlur(Bitmap src, float r)
	{
		m_bitmap = Bitmap.createBitmap(src.getWidth(), src.getHeight(), Bitmap.Config.ARGB_8888);
		
		RenderScript rs = RenderScript.create(this);

		Allocation input = Allocation.createFromBitmap(rs, src);
		Allocation output = Allocation.createFromBitmap(rs, m_bitmap);

		ScriptIntrinsicBlur script = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
		script.setInput(input);
		script.setRadius(r);
		script.forEach(output);

		output.copyTo(m_bitmap);

		rs.destroy();

		return m_bitmap;
	}	
	
	/**
	 * Feeds the gallery one thumbnail per entry of m_filterIdArraySmall; both item and id are just
	 * the position.
	 */
	public class GalleryImageAdapter extends BaseAdapter
	{
		private LayoutInflater inflater = (LayoutInflater)m_context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		/**
		 * Overwritten by each getView call, so these refer only to the last row built.
		 */
		private ImageView m_ivChoiceBg, m_ivChoiceImage;
		
		@Override
		public Object getItem(int position)
		{
			return position;
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public int getCount()
		{
			return m_filterIdArraySmall.size();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{						
			if (convertView == null)
			{
				convertView = inflater.inflate(R.layout.filter_choice, null);
			}				
			
			m_ivChoiceBg = (ImageView)convertView.findViewById(R.id.iv_filter_choice_bg);
			m_ivChoiceImage = (ImageView)convertView.findViewById(R.id.iv_filter_choice_image);
			
			// The highlight frame is 20 px wider than the thumbnail and sits at a 10 px margin
			// against the thumbnail's 20. On a 1080 px wide display, a 180 px thumbnail spanning
			// 20..200 gets a 200 px frame spanning 10..210, a 10 px border on each side.
			if (position == m_point)
			{
				FrameLayout.LayoutParams rlp = new FrameLayout.LayoutParams(m_ivChoiceBg.getLayoutParams());
				
				rlp.height = (m_display.getWidth() / 6)+20;
				rlp.width = (m_display.getWidth() / 6)+20;
				rlp.setMargins(10, 10, 10, 10);
					
				m_ivChoiceBg.setLayoutParams(rlp);
				m_ivChoiceBg.setVisibility(View.VISIBLE);
			}
			else
			{
				m_ivChoiceBg.setVisibility(View.INVISIBLE);
			}
			
			FrameLayout.LayoutParams rlp = new FrameLayout.LayoutParams(m_ivChoiceImage.getLayoutParams());
			
			rlp.height = m_display.getWidth() / 6;
			rlp.width = m_display.getWidth() / 6;
			rlp.setMargins(20, 20, 20, 20);
				
			m_ivChoiceImage.setLayoutParams(rlp);
									
			m_ivChoiceImage.setImageDrawable(m_context.getResources().getDrawable(m_filterIdArraySmall.get(position)));
			
			// The tag holds the thumbnail's ImageView.
			convertView.setTag(m_ivChoiceImage);
						
			return convertView;
		}
	}
	
	/**
	 * Cancels any running render and frees the current preview and helper output before
	 * unregistering the receiver; a failure to unregister is only logged.
	 */
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		
		if (m_imageDrawTask != null)
		{
			m_imageDrawTask.cancel(true);
			m_imageDrawTask = null;
		}		   
	    
		if (m_canvasBitmap != null)
		{
			m_canvasBitmap.recycle();
			m_canvasBitmap = null;
		}

		if (m_bitmap != null)
		{
			m_bitmap.recycle();
			m_bitmap = null;
		}
		
		try{

			if (m_filterReceiver != null){
				unregisterReceiver(m_filterReceiver);
				m_filterReceiver = null;
	    	}
		}
		catch(Exception e){
			LogTemp.error(e.toString());
		}
	}
	
	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			// Cancel closes without touching MainActivity.s_canvasBitmap.
			case R.id.iv_filter_cancel :
				((Activity)m_context).finish();
				break;
			case R.id.iv_filter_check :
				// OK does nothing until a render exists and its task has finished, so a half-drawn
				// canvas is never passed on.
				if (m_canvasBitmap == null || m_imageDrawTask.getStatus() != AsyncTask.Status.FINISHED) break;
				// A copy is handed to MainActivity, so recycling m_canvasBitmap in onDestroy does
				// not affect it; EditMain is then told to reload its image.
				MainActivity.s_canvasBitmap = m_canvasBitmap.copy(Bitmap.Config.ARGB_8888, true);
				ComFun.sendBC(m_context, "com.ixbenix.photoprinter.PhotoEdit.EditMain", "re_image_load");
				((Activity)m_context).finish();
				break;
		}
	}
}

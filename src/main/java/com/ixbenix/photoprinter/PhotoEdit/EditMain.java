/*
 * Shows the photo at MainActivity.s_imagePath[0] on a fixed-size white canvas and opens the
 * editing screens from its buttons. onCreate wires the buttons, sizes the layout from the display
 * width, registers a receiver for this activity's broadcast action and starts an ImageDrawTask.
 * The task decodes the file off the UI thread, fills the shared MainActivity.s_canvasBitmap and
 * shows it in onPostExecute. Clicks are refused until that task has cleared m_imageDrawTask. The
 * static MainActivity flags s_isEdit, s_isHeightLong and s_isReLoad are shared with other screens,
 * and onDestroy cancels the task, frees m_bitmap and unregisters the receiver.
 */
package com.ixbenix.photoprinter.PhotoEdit;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.ixbenix.photoprinter.Common.ComFun;
import com.ixbenix.photoprinter.Common.ComVal;
import com.ixbenix.photoprinter.Common.ImageUtil;
import com.ixbenix.photoprinter.Common.LogTemp;
import com.ixbenix.photoprinter.PhotoSend.FinalSendBC;
import com.ixbenix.photoprinter.ixbenix.BCService;
import com.ixbenix.photoprinter.x46.MainActivity;
import com.ixbenix.photoprinter.x46.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import uk.co.senab.photoview.PhotoView;

/**
 * The activity is its own click listener for the top bar and the bottom tool buttons, while each
 * of the three popup dialogs gets its own listener field below.
 */
public class EditMain extends Activity implements View.OnClickListener {

	// Context
	private Context m_context;

	// Display
	private Display m_display;

	// ImageView
	private ImageView m_ivEditMainTopBack;
	private ImageView m_ivEditMainTopHome;
	private ImageView m_ivEditMainTopBnA;
	private ImageView m_ivEditMainTopSave;
	private ImageView m_ivEditMainTopPrint;

	private ImageView m_ivEditMain1;
	private PhotoView m_photoView;
	private ImageView m_ivEditMainPrame;

	private ImageView m_ivEditMainCrop;
	private ImageView m_ivEditMainFilter;
	private ImageView m_ivEditMainDivide;
	private ImageView m_ivEditMainDecorate;
	private ImageView m_ivEditMainTool;


	// Bitmap
	private Bitmap m_bitmap;

	// AsyncTask
	private ImageDrawTask m_imageDrawTask;

	/**
	 * doInBackground turns both the canvas and the source bitmap by 180 degrees whenever this is
	 * non-zero.
	 */
	private int m_rotate = 0;

	// ClickTime
	private long m_clickTime;

	private FrameLayout m_flEditMainBg;
	private RelativeLayout m_rlEditMainGalleryBg;
	private ProgressBar m_pbEditMain;

	private DecorateDialog m_decorateDialog;
	private CutDialog m_cutDialog;
	private CollageDialog m_collageDialog;

	private LinearLayout m_llEditMainPrame;

	/**
	 * Acts on the "result" extra of broadcasts on this activity's action. The checks are separate
	 * ifs, but the strings differ, so at most one branch runs.
	 */
	private BroadcastReceiver m_editMainReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String strResult = intent.getStringExtra("result");

			// A broadcast without a "result" extra is ignored.
			if (strResult == null) {
				return;
			}

			// "cancel" closes this screen without any save prompt.
			if (strResult.equals("cancel")) {
				((Activity) m_context).finish();
			}

			// "re_image_load" keeps whatever bitmap is now in s_canvasBitmap and only refreshes
			// the view and the orientation flag; it does not decode the file again.
			if (strResult.equals("re_image_load")) {
				MainActivity.s_isEdit = true;

				// The flag is recomputed because the bitmap in place may have a new shape. A
				// square bitmap counts as not tall.
				if (MainActivity.s_canvasBitmap.getHeight() > MainActivity.s_canvasBitmap.getWidth()) {
					MainActivity.s_isHeightLong = true;
				} else
					MainActivity.s_isHeightLong = false;

				m_ivEditMain1.setImageBitmap(MainActivity.s_canvasBitmap);
			}

			// "re_image_load_EditCropFree" rebuilds the canvas from the file with a new draw task.
			if (strResult.equals("re_image_load_EditCropFree")) {
				MainActivity.s_isEdit = true;

				// Without this guard a second task would start mid-draw, and the task constructor
				// would recycle the bitmaps the running task is using.
				if(m_imageDrawTask == null)
				{
					m_imageDrawTask = new ImageDrawTask();
					m_imageDrawTask.execute();
				}
			}
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.edit_main);

		// A new screen starts unmodified, so back and home skip the save prompt until the receiver
		// sets this flag.
		MainActivity.s_isEdit = false;

		m_context = this;

		// The display width drives the square photo frame and the gallery strip height below.
		m_display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE))
				.getDefaultDisplay();

		m_flEditMainBg = (FrameLayout) findViewById(R.id.fl_edit_main_bg);

		m_ivEditMainTopBack = (ImageView) findViewById(R.id.iv_edit_main_top_back);
		m_ivEditMainTopBack.setOnClickListener(this);

		m_ivEditMainTopHome = (ImageView) findViewById(R.id.iv_edit_main_top_home);
		m_ivEditMainTopHome.setOnClickListener(this);

		m_ivEditMainTopBnA = (ImageView) findViewById(R.id.iv_edit_main_top_bna);
		m_ivEditMainTopBnA.setOnClickListener(this);

		m_ivEditMainTopSave = (ImageView) findViewById(R.id.iv_edit_main_top_save);
		m_ivEditMainTopSave.setOnClickListener(this);

		m_ivEditMainTopPrint = (ImageView) findViewById(R.id.iv_edit_main_top_print);
		m_ivEditMainTopPrint.setOnClickListener(this);
		
		// INVISIBLE, unlike GONE, keeps the button's space, so the rest of the top bar does not
		// shift.
		if(MainActivity.s_IsSupporteBeforeAfter == false)
		{
			m_ivEditMainTopBnA = (ImageView) findViewById(R.id.iv_edit_main_top_bna);
			m_ivEditMainTopBnA.setVisibility(View.INVISIBLE);
			m_ivEditMainTopBnA.setOnClickListener(this);
		}

		m_pbEditMain = (ProgressBar) findViewById(R.id.pb_edit_main);

		m_ivEditMain1 = (ImageView) findViewById(R.id.iv_edit_main1);
		m_ivEditMainPrame = (ImageView) findViewById(R.id.iv_edit_main_prame);
		m_photoView = (PhotoView) findViewById(R.id.pv_edit_main2);

		m_ivEditMainCrop = (ImageView) findViewById(R.id.iv_edit_main_crop);
		m_ivEditMainFilter = (ImageView) findViewById(R.id.iv_edit_main_filter);
		m_ivEditMainDivide = (ImageView) findViewById(R.id.iv_edit_main_divide);
		m_ivEditMainDecorate = (ImageView) findViewById(R.id.iv_edit_main_decorate);
		
		m_ivEditMainCrop.setOnClickListener(this);
		m_ivEditMainFilter.setOnClickListener(this);
		m_ivEditMainDivide.setOnClickListener(this);
		m_ivEditMainDecorate.setOnClickListener(this);

		m_rlEditMainGalleryBg = (RelativeLayout) findViewById(R.id.rl_edit_main_gallery);
		m_llEditMainPrame = (LinearLayout) findViewById(R.id.ll_edit_main_prame);

		m_ivEditMainTool = (ImageView) findViewById(R.id.iv_edit_main_tool);
		m_ivEditMainTool.setOnClickListener(this);

		// Strip height is a seventh of the display width plus 60 px; on a 1080 px display that is
		// 1080/7 = 154 (integer division) + 60 = 214 px. It sits above the frame bar, has 20 px
		// top and bottom padding and starts hidden.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(m_rlEditMainGalleryBg.getLayoutParams()); 
		params.height = m_display.getWidth() / 7 + 60;
		params.addRule(RelativeLayout.ABOVE, m_llEditMainPrame.getId());
		m_rlEditMainGalleryBg.setLayoutParams(params);
		m_rlEditMainGalleryBg.setPadding(0, 20, 0, 20);
		m_rlEditMainGalleryBg.setVisibility(View.INVISIBLE);

		// The photo area becomes a centred square as wide as the display, for example 1080 x 1080.
		FrameLayout.LayoutParams frameParams = new FrameLayout.LayoutParams(m_flEditMainBg.getLayoutParams());
		frameParams.width = m_display.getWidth();
		frameParams.height = m_display.getWidth();
		frameParams.gravity = Gravity.CENTER;
		m_flEditMainBg.setLayoutParams(frameParams);

		// The receiver is registered before the first draw starts and is unregistered in
		// onDestroy.
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.ixbenix.photoprinter.PhotoEdit.EditMain");
		registerReceiver(m_editMainReceiver, filter);

		// The field is still null in a new instance, so this starts the first draw.
		if(m_imageDrawTask == null)
		{
			m_imageDrawTask = new ImageDrawTask();
			m_imageDrawTask.execute();
		}
	}

	/**
	 * Back asks to save only when s_isEdit is set. Saving writes s_canvasBitmap as a JPEG named
	 * from ComFun.getDate() and sets s_isReLoad before finishing.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (MainActivity.s_isEdit) {
				AlertDialog.Builder builder = new AlertDialog.Builder(m_context);
				builder.setMessage(m_context.getString(R.string.msg_edit_save))
						.setCancelable(false)
						.setPositiveButton(m_context.getString(R.string.word_ok),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int id) {
										ComFun.saveImageFile(m_context, MainActivity.s_canvasBitmap, ComFun.getDate() + ".jpg");
										MainActivity.s_isReLoad = true;

										Toast toast = Toast.makeText(m_context, m_context.getString(R.string.word_save_complete), Toast.LENGTH_SHORT);
										toast.setGravity(Gravity.CENTER, 0, 0);
										toast.show();

										((Activity) m_context).finish();
									}
								})
						.setNegativeButton(m_context.getString(R.string.word_cancel),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int id) {
										((Activity) m_context).finish();
									}
								});
				AlertDialog alert = builder.create();
				alert.setCancelable(false);
				alert.show();
			} else
				((Activity) m_context).finish();

			// super.onKeyDown is skipped for back, so only the dialog or the direct finish above
			// ends the screen.
			return false;
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {
		// Taps that fail checkToTime against the last accepted tap with a 500 ms window are
		// dropped. m_clickTime only moves when a tap passes.
		if (ComFun.checkToTime(m_clickTime, 500) == false) {
			return;
		}
		m_clickTime = System.currentTimeMillis();

		// m_bitmap is null from the moment a draw task is constructed until doInBackground assigns
		// the decoded image. Every button is refused until the draw task has finished and cleared
		// m_imageDrawTask.
		if (m_bitmap == null || m_imageDrawTask != null) {
			Toast toast = Toast.makeText(m_context, m_context.getString(R.string.msg_wait_image), Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER, 0, 0);
			toast.show();
			return;
		}

		switch (v.getId()) {
		// Same save-or-leave flow as the hardware back key.
		case R.id.iv_edit_main_top_back:
			if (MainActivity.s_isEdit) {
				AlertDialog.Builder builder = new AlertDialog.Builder(m_context);
				builder.setMessage(m_context.getString(R.string.msg_edit_save))
						.setCancelable(false)
						.setPositiveButton(m_context.getString(R.string.word_ok),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int id) {
										ComFun.saveImageFile(m_context, MainActivity.s_canvasBitmap, ComFun.getDate() + ".jpg");
										MainActivity.s_isReLoad = true;

										Toast toast = Toast.makeText(m_context, m_context.getString(R.string.word_save_complete), Toast.LENGTH_SHORT);
										toast.setGravity(Gravity.CENTER, 0, 0);
										toast.show();

										((Activity) m_context).finish();
									}
								})
						.setNegativeButton(m_context.getString(R.string.word_cancel),
								new DialogInterface.OnClickListener() {
			
									public void onClick(DialogInterface dialog, int id) {
										((Activity) m_context).finish();
									}
								});
				AlertDialog alert = builder.create();
				alert.setCancelable(false);
				alert.show();
			} else {
				((Activity) m_context).finish();
			}

			break;

		// Home also sends "cancel" to the Photochoice and Photoalbumlist actions on every path,
		// saved or not, before finishing.
		case R.id.iv_edit_main_top_home:
			if (MainActivity.s_isEdit) {
				AlertDialog.Builder builder = new AlertDialog.Builder(m_context);
				builder.setMessage(m_context.getString(R.string.msg_edit_save))
						.setCancelable(false)
						.setPositiveButton(m_context.getString(R.string.word_ok),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int id) {
										ComFun.saveImageFile(m_context, MainActivity.s_canvasBitmap, ComFun.getDate() + ".jpg");
										MainActivity.s_isReLoad = true;

										Toast toast = Toast.makeText(m_context, m_context.getString(R.string.word_save_complete), Toast.LENGTH_SHORT);
										toast.setGravity(Gravity.CENTER, 0, 0);
										toast.show();

										ComFun.sendBC(m_context, "com.ixbenix.photoprinter.attach.Photochoice", "cancel");
										ComFun.sendBC(m_context, "com.ixbenix.photoprinter.attach.Photoalbumlist", "cancel");

										((Activity) m_context).finish();
									}
								})
						.setNegativeButton(m_context.getString(R.string.word_cancel),
								new DialogInterface.OnClickListener() {
			
									public void onClick(DialogInterface dialog, int id) {
										ComFun.sendBC(m_context, "com.ixbenix.photoprinter.attach.Photochoice", "cancel");
										ComFun.sendBC(m_context, "com.ixbenix.photoprinter.attach.Photoalbumlist", "cancel");

										((Activity) m_context).finish();
									}
								});
				AlertDialog alert = builder.create();
				alert.setCancelable(false);
				alert.show();
			} else {
				ComFun.sendBC(m_context, "com.ixbenix.photoprinter.attach.Photochoice", "cancel");
				ComFun.sendBC(m_context, "com.ixbenix.photoprinter.attach.Photoalbumlist", "cancel");

				((Activity) m_context).finish();
			}
			break;

		// Checks run in order: a connected printer shows one message, no network shows another,
		// and EditBeforeAfter opens only when IsAgreedPrivacy() returns false.
		case R.id.iv_edit_main_top_bna:
			if (MainActivity.IsConnectedPrinter()) {
				AlertDialog.Builder builder = new AlertDialog.Builder(m_context);
				builder.setMessage(m_context.getString(R.string.msg_wifi_network_disconnect)).setCancelable(false)
						.setPositiveButton(m_context.getString(R.string.word_ok),
								new DialogInterface.OnClickListener() {
												
									public void onClick(DialogInterface dialog, int id) {
												
									}
								});
				AlertDialog alert = builder.create();
				alert.setCancelable(false);
				alert.show();
				return;
			}

			if (!ComFun.isConnectionState(m_context)) {
				AlertDialog.Builder builder = new AlertDialog.Builder(m_context);
				builder.setMessage(m_context.getString(R.string.msg_network_restart)).setCancelable(false)
						.setPositiveButton(m_context.getString(R.string.word_ok),
								new DialogInterface.OnClickListener() {

									public void onClick(DialogInterface dialog, int id) {

									}
								});
				AlertDialog alert = builder.create();
				alert.setCancelable(false);
				alert.show();
				return;
			}

			if (MainActivity.IsAgreedPrivacy()) {
				
			}
			else
				startActivity(new Intent(m_context, EditBeforeAfter.class));

			break;

		// Save writes only after an edit. An unedited photo just gets a toast.
		case R.id.iv_edit_main_top_save:
			if (MainActivity.s_isEdit) {
				ComFun.saveImageFile(m_context, MainActivity.s_canvasBitmap, ComFun.getDate() + ".jpg");
				MainActivity.s_isReLoad = true;

				Toast toast = Toast.makeText(m_context, m_context.getString(R.string.word_save_complete), Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			} else {
				Toast toast = Toast.makeText(m_context, m_context.getString(R.string.msg_photo_not_save), Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}
			
			break;

		// Print opens FinalSendBC whether or not the photo was edited.
		case R.id.iv_edit_main_top_print:
			startActivity(new Intent(m_context, FinalSendBC.class));
			break;

		// The crop popup is sized from the decorate button: one button wide and two tall, anchored
		// bottom-left and raised by one button height.
		case R.id.iv_edit_main_crop:
			m_cutDialog = new CutDialog(m_context, m_cut_clicklistener);
			
			WindowManager.LayoutParams lpCut = m_cutDialog.getWindow().getAttributes();
	        lpCut.gravity = Gravity.BOTTOM | Gravity.LEFT;
	        lpCut.width = m_ivEditMainDecorate.getWidth();
	        lpCut.height = m_ivEditMainDecorate.getHeight() * 2;
	        lpCut.y = m_ivEditMainDecorate.getHeight();
	        m_cutDialog.show();
			break;

		case R.id.iv_edit_main_filter:
			startActivity(new Intent(m_context, EditFilter.class));
			break;

		// The collage popup is one button wide and four tall, anchored bottom-right, raised one
		// button height and moved in one button width from the right edge.
		case R.id.iv_edit_main_divide:
			m_collageDialog = new CollageDialog(m_context, m_collage_clicklistener);
			
			WindowManager.LayoutParams lpCollage = m_collageDialog.getWindow().getAttributes();
			lpCollage.gravity = Gravity.BOTTOM | Gravity.RIGHT;
			lpCollage.width = m_ivEditMainDecorate.getWidth();
			lpCollage.height = m_ivEditMainDecorate.getHeight() * 4;
			lpCollage.y = m_ivEditMainDecorate.getHeight();
			lpCollage.x = m_ivEditMainDecorate.getWidth();
			m_collageDialog.show();
			break;

		// The decorate popup has the same size and anchor as the collage popup but no horizontal
		// offset.
		case R.id.iv_edit_main_decorate:
			m_decorateDialog = new DecorateDialog(m_context, m_clicklistener);
			
			WindowManager.LayoutParams lpDeco = m_decorateDialog.getWindow().getAttributes();
			lpDeco.gravity = Gravity.BOTTOM | Gravity.RIGHT;
			lpDeco.width = m_ivEditMainDecorate.getWidth();
			lpDeco.height = m_ivEditMainDecorate.getHeight() * 4;
			lpDeco.y = m_ivEditMainDecorate.getHeight();
			m_decorateDialog.show();
			break;

		case R.id.iv_edit_main_tool:
			startActivity(new Intent(m_context, EditSetting.class));
			break;
			
		default:
			break;
		}
	}

	/**
	 * The generic arguments are not used. doInBackground ignores its parameters and returns null,
	 * and results reach the UI through the fields and MainActivity.s_canvasBitmap.
	 */
	private class ImageDrawTask extends AsyncTask<String, String, String> {

		/**
		 * Runs on the thread that creates the task, which is the UI thread in every call shown. It
		 * shows the spinner and hides the image views before the old bitmaps are freed.
		 */
		public ImageDrawTask() {
			m_pbEditMain.setVisibility(View.VISIBLE);
			m_ivEditMain1.setVisibility(View.INVISIBLE);
			m_photoView.setVisibility(View.INVISIBLE);
			m_ivEditMainPrame.setVisibility(View.INVISIBLE);

			// The image view holding the old canvas was hidden just above, so it does not draw a
			// recycled bitmap while the new one is built.
			if(MainActivity.s_canvasBitmap != null)
			{
				MainActivity.s_canvasBitmap.recycle();
				MainActivity.s_canvasBitmap = null;
			}
			
			// Leaving m_bitmap null here is what makes onClick refuse taps until the decode
			// assigns it again.
			if(m_bitmap != null)
			{
				m_bitmap.recycle();
				m_bitmap = null;
			}
		}

		@Override
		protected String doInBackground(String... url) {
			// The file's stored dimensions are read first so getImageSampleLarge can pick
			// inSampleSize for the type in MainActivity.s_type.
			int width = ComFun.getBitmapOfWidth(MainActivity.s_imagePath[0]);
			int height = ComFun.getBitmapOfHeight(MainActivity.s_imagePath[0]);

			Paint paint = new Paint();
			
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inSampleSize = ComFun.getImageSampleLarge(width, height, MainActivity.s_type);
			options.inDither = true;
			options.inPreferredConfig = Bitmap.Config.ARGB_8888;

			// The canvas always has the PHOTO_SIZE_LONG by PHOTO_SIZE_SHORT size, turned on its
			// side for tall sources.
			int w = BCService.PHOTO_SIZE_LONG;
			int h = BCService.PHOTO_SIZE_SHORT;

			// The bitmap is rotated by its EXIF orientation right after decoding, so the height
			// and width test below uses the upright image.
			m_bitmap = ComFun.bitmapRotateWithMessage(m_context, BitmapFactory.decodeFile(MainActivity.s_imagePath[0], options), ComFun.photoExif(MainActivity.s_imagePath[0]));

			Rect m_dst = null;

			// A square source falls to the else branch and gets a landscape canvas.
			if(m_bitmap.getHeight() > m_bitmap.getWidth())
			{
				MainActivity.s_isHeightLong = true;
				m_dst = new Rect(0, 0, h, w);
				MainActivity.s_canvasBitmap = Bitmap.createBitmap(h, w, Bitmap.Config.ARGB_8888);
			}
			else
			{
				MainActivity.s_isHeightLong = false;
				m_dst = new Rect(0, 0, w, h);
				MainActivity.s_canvasBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			}

			Canvas canvas = new Canvas(MainActivity.s_canvasBitmap);
			canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
			// The white fill shows wherever the scaled photo does not cover the canvas.
			canvas.drawColor(m_context.getResources().getColor(R.color.white_color));

			// centerRectZoom builds the target rectangle from m_dst and the source size.
			// drawBitmap with a null source rectangle then scales the whole bitmap into it.
			Rect fullRect = new Rect(0, 0, m_bitmap.getWidth(), m_bitmap.getHeight());
			fullRect = ImageUtil.centerRectZoom(m_dst,
					ImageUtil.rectWidth(fullRect),
					ImageUtil.rectHight(fullRect));
			
			LogTemp.warning(fullRect.toString());

			canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
			canvas.drawBitmap(m_bitmap, null, fullRect, paint);

			// Both bitmaps are turned so the canvas and the source stay in the same orientation.
			if(m_rotate != 0)
			{
				MainActivity.s_canvasBitmap = ComFun.bitmapRotateWithMessage(m_context, MainActivity.s_canvasBitmap, 180);
				m_bitmap = ComFun.bitmapRotateWithMessage(m_context, m_bitmap, 180);
			}

			return null;
		}

		@Override
		protected void onCancelled() {
			// A task cancelled while drawing releases its source bitmap once doInBackground has
			// returned.
			if(m_bitmap != null)
			{
				m_bitmap.recycle();
				m_bitmap = null;
			}
		}

		/**
		 * cancel(true) on a task that has already finished has no effect. Clearing the field is
		 * what unlocks the buttons and lets the receiver start another draw.
		 */
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			m_ivEditMain1.setVisibility(View.VISIBLE);
			m_ivEditMain1.setImageBitmap(MainActivity.s_canvasBitmap);
			m_ivEditMainPrame.setVisibility(View.INVISIBLE);
			m_pbEditMain.setVisibility(View.INVISIBLE);

			if(m_imageDrawTask != null) {
				m_imageDrawTask.cancel(true);
				m_imageDrawTask = null;
			}
		}
	}
	
	/**
	 * Decorate choices. The popup is dismissed first so it is gone when the chosen editor returns.
	 */
	View.OnClickListener m_clicklistener = new View.OnClickListener() {
		public void onClick(View v) {
			m_decorateDialog.dismiss();

			switch (v.getId()) {
			case R.id.iv_deco_prame:
				Intent intentPrame = new Intent(m_context, EditPrame.class);
				startActivity(intentPrame);

				break;

			case R.id.iv_deco_stiker:
				Intent intentSticker = new Intent(m_context, EditSticker.class);
				startActivity(intentSticker);
				break;

			case R.id.iv_deco_memo:
				Intent intentMemo = new Intent(m_context, EditMemo.class);
				startActivity(intentMemo);
				break;

			case R.id.iv_deco_nametag:
				Intent intentNameTag = new Intent(m_context, EditNameTag.class);
				startActivity(intentNameTag);
				break;
				
			default:
				break;
			}
		}
	};
	
	/**
	 * Crop choices: EditCropFix or EditCropFree. The popup is dismissed first.
	 */
	View.OnClickListener m_cut_clicklistener = new View.OnClickListener() {
		public void onClick(View v) {
			m_cutDialog.dismiss();
			
			switch (v.getId()) {
				case R.id.iv_cut_fix:
					Intent intent = new Intent(m_context, EditCropFix.class);
					startActivity(intent);
					break;
	
				case R.id.iv_cut_free:
					Intent intent1 = new Intent(m_context, EditCropFree.class);
					startActivity(intent1);
					break;
					
				default:
					break;
			}
		}
	};
	
	/**
	 * Collage choices. The three divide options open the same EditDivide screen and tell it which
	 * layout to use with the "type" extra "two", "three" or "four".
	 */
	View.OnClickListener m_collage_clicklistener = new View.OnClickListener() {
	public void onClick(View v) {
		m_collageDialog.dismiss();
		Intent intent;
		
		switch (v.getId()) {
			case R.id.iv_collage_id:
				intent = new Intent(m_context, EditID.class);
				startActivity(intent);
				break;

			case R.id.iv_collage_two:
				intent = new Intent(m_context, EditDivide.class);
				intent.putExtra("type", "two");
				startActivity(intent);
				break;
	
			case R.id.iv_collage_three:
				intent = new Intent(m_context, EditDivide.class);
				intent.putExtra("type", "three");
				startActivity(intent);
				break;
	
			case R.id.iv_collage_four:
				intent = new Intent(m_context, EditDivide.class);
				intent.putExtra("type", "four");
				startActivity(intent);
				break;
				
			default:
				break;
			}
		}
	};

	/**
	 * Writes the bitmap as JPEG quality 100 into the app's external files directory and records
	 * the path in MainActivity.s_imagePath by sType. Errors are only logged, and the stream is
	 * closed in finally.
	 */
	private void saveBitmapToFile(Bitmap bitmap, String sFileName, String sType) {
		OutputStream out = null;
		File file = new File(m_context.getExternalFilesDir(null).getAbsolutePath());

		try {
			file.createNewFile();
			out = new FileOutputStream(file.getPath() + "/" + sFileName);

			// The path slots are set before compress, so if a slot assignment throws, nothing is
			// written and the error is only logged.
			if (sType.equals("")) {
				MainActivity.s_imagePath[0] = file.getPath() + "/" + sFileName;
			} else if (sType.equals("prame1")) {
				String temp = MainActivity.s_imagePath[0];
				// "prame1" replaces the array with three slots, keeps slot 0, sets slot 1 and
				// leaves slot 2 null until a call with another sType fills it.
				MainActivity.s_imagePath = new String[3];
				MainActivity.s_imagePath[0] = temp;
				MainActivity.s_imagePath[1] = file.getPath() + "/" + sFileName;
			} else
				MainActivity.s_imagePath[2] = file.getPath() + "/" + sFileName;

			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
		} catch (Exception e) {
			LogTemp.error(e.toString());
		} finally {
			try {
				if (out != null) {
					out.close();
				}
			} catch (IOException e) {
				LogTemp.error(e.toString());
			}
		}
	}

	/**
	 * Writes a JPEG quality 100 into the share folder, then passes its path to ComFun.scanFile. It
	 * returns that path, or "" if an error comes before the path is built.
	 */
	private String saveShareImageFile(Bitmap bitmap, String sFileName) {
		String strFilePath = "";
		OutputStream out = null;
		File file = new File(m_context.getExternalFilesDir(null).getAbsolutePath(), ComVal.SHARE_DIR);

		// The folder and its empty .nomedia file are created only when the folder does not exist
		// yet.
		if (!file.exists()) {
			file.mkdirs();
			File nomediaFile = new File(file.getPath() + "/.nomedia");
			try {
				nomediaFile.createNewFile();
			} catch (IOException e) {
				LogTemp.error(e.toString());
			}
		}

		try {
			file.createNewFile();
			// The path is set before the stream opens, so a later write failure still returns this
			// path.
			strFilePath = file.getPath() + "/" + sFileName;
			out = new FileOutputStream(strFilePath);

			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
			ComFun.scanFile(m_context, strFilePath);
		} catch (Exception e) {
			LogTemp.error(e.toString());
		} finally {
			try {
				if (out != null) {
					out.close();
				}
			} catch (IOException e) {
				LogTemp.error(e.toString());
			}
		}

		return strFilePath;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Whether a draw was running is recorded before the field is cleared, so the check below
		// knows who releases m_bitmap.
		boolean isDrawing = m_imageDrawTask != null;
		
		if(m_imageDrawTask != null) {
			m_imageDrawTask.cancel(true);
			m_imageDrawTask = null;
		}

		// Only this activity's source bitmap is released. s_canvasBitmap stays for other screens
		// and is recycled by the next draw task. A running draw task releases it in onCancelled.
		if(m_bitmap != null && !isDrawing)
		{
			m_bitmap.recycle();
			m_bitmap = null;
		}

		// Matches the registration in onCreate. The receiver can no longer start a draw once the
		// activity is gone.
		unregisterReceiver(m_editMainReceiver);
	}
}

/*
 * Splits the current canvas image into two, three or four photo tiles inside a square frame. The
 * user can drag the dividers between tiles, replace any tile with a newly picked photo, and write
 * the composed frame back as MainActivity.s_canvasBitmap. onCreate sizes the frame and starts
 * ImageDrawTask, which halves a copy of MainActivity.s_canvasBitmap on a background thread, then
 * lays out the tiles for the "type" extra and puts the same bitmap in each. An add button stores
 * its slot in s_type and opens PhotoAAA; a later "divide_add" broadcast makes zoomOne load s_path
 * into that slot. The apply button runs ImageGO, which captures the frame, notifies EditMain by
 * broadcast and finishes.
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
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.FrameLayout.LayoutParams;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.ixbenix.photoprinter.Attach.PhotoAAA;
import com.ixbenix.photoprinter.Common.ComFun;
import com.ixbenix.photoprinter.Common.ImageUtil;
import com.ixbenix.photoprinter.Common.LogTemp;
import com.ixbenix.photoprinter.ixbenix.BCService;
import com.ixbenix.photoprinter.x46.MainActivity;
import com.ixbenix.photoprinter.x46.R;

import uk.co.senab.photoview.PhotoView;

/**
 * The activity is its own click listener for the top bar, the divide-mode flag and the add
 * buttons, and its own touch listener for the divider overlay.
 */
public class EditDivide extends Activity implements View.OnClickListener, View.OnTouchListener {

	private Context m_context;

	/**
	 * Its width is the side of the square frame and the base for every vertical size and margin on
	 * this screen.
	 */
	private Display m_display;
	/**
	 * Checked by onClick to refuse input until drawing is done, and cancelled in onDestroy.
	 */
	private ImageDrawTask m_imageDrawTask;
	/**
	 * Drag limits for the horizontal divider, at a quarter and three quarters of the display
	 * width; with a width of 1080 they are 270 and 810, because the division by 4 happens before
	 * the multiplication by 3.
	 */
	private int m_minMarginTop;
	private int m_minMarginBottom;
	/**
	 * Drag limits for the vertical divider, at a quarter and three quarters of
	 * MainActivity.s_ssbb, the width given to the frame.
	 */
	private int m_minMarginLeft;
	private int m_minMarginRight;
	/**
	 * Horizontal gap on each side between the display-wide square and the s_ssbb-wide frame; with
	 * width 1080 and s_ssbb 800 it is 140. Add-button margins and the vertical-drag handler add it
	 * to frame x positions.
	 */
	private int m_imageMagin;
	/**
	 * Gap between tiles and around the frame edge, a fiftieth of the display width; 1080 gives 21.
	 */
	private int m_marginZ;
	/**
	 * Time of the last click that passed the 500 ms debounce in onClick.
	 */
	private long m_clickTime;
	/**
	 * Divide mode, false at start; while true the overlay is shown and can take drag touches.
	 */
	private boolean m_isDivideFlag;
	/**
	 * Set on ACTION_DOWN: 1 when the touch began on the horizontal divider band, 2 on the vertical
	 * band; read on each ACTION_MOVE until the next down.
	 */
	private boolean m_isContain1;
	private boolean m_isContain2;
	/**
	 * Holds the halved copy after ImageDrawTask, the decoded photo in zoomOne and the output in
	 * ImageGO; being non-null is part of onClick's readiness check.
	 */
	private Bitmap m_bitmap;
	/**
	 * White canvas of half the printer size into which zoomOne fits the picked photo.
	 */
	private Bitmap m_bitmapCCC;

	/**
	 * Values "add1" to "add4"; zoomOne picks the tile by this, so it must be set before the
	 * "divide_add" broadcast arrives.
	 */
	public static String s_type; // 추가하기 눌렀을때 -> 어떤 타입인지 받아오기
	private FrameLayout m_flEditPrameBg;
	private Button m_btnEditPrameTopRight;
	/**
	 * Frame whose drawing cache becomes the output in ImageGO; its background is white normally
	 * and blue in divide mode.
	 */
	private FrameLayout m_fl_edit_divide_rect;

	/**
	 * Tile numbering: 1 is the top (top-left in four mode), 4 top-right, 2 bottom or bottom-left,
	 * 3 bottom-right.
	 */
	private PhotoView m_photoView1;
	private PhotoView m_photoView2;
	private PhotoView m_photoView3;
	private PhotoView m_photoView4;

	/**
	 * One add button per tile, numbered like the tiles.
	 */
	private ImageView m_iv_edit_divide_add1;
	private ImageView m_iv_edit_divide_add2;
	private ImageView m_iv_edit_divide_add3;
	private ImageView m_iv_edit_divide_add4;

	private int m_prameId;
	private String m_prameName;
	/**
	 * Bitmap shown in the tiles: built by setBitmapScail and zoomOne, replaced by the frame
	 * capture in ImageGO and recycled in onDestroy. Every tile set in the same pass shares this
	 * one Bitmap object.
	 */
	public static Bitmap s_canvasBitmap1;

	private ImageView m_ivEditPrameTopBack;
	private ProgressBar m_pbEditPrame;
	/**
	 * Overlay that receives divider drags; it is hidden while drawing and whenever divide mode is
	 * off.
	 */
	private ImageView m_ivEditPramePrame;
	private ImageView m_iv_edit_divide_flag;

	private ProgressDialog m_progressDialog;

	/**
	 * "two", "three" or "four" from the intent; any other value leaves every tile hidden and makes
	 * onTouch do nothing.
	 */
	private String m_type;
	/**
	 * zoomOne decodes the picked photo from this path.
	 */
	public static String s_path; // 디바이스에서 가져온 사진 경로
	
	/**
	 * Receives the action registered in onCreate. A "cancel" result closes this screen and
	 * "divide_add" loads the photo at s_path into the tile named by s_type; intents without a
	 * result extra are ignored.
	 */
	private BroadcastReceiver m_receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String text = intent.getStringExtra("result");
			if (text == null) {
				return;
			}
			if (text.equals("cancel")) {
				((Activity) m_context).finish();
			}
			if (text.equals("divide_add")) {
				zoomOne();
			}
		}
	};


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.edit_divide);
		m_context = this;
		// The default display is read once; all layout sizes below are fixed from its width at
		// creation.
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		m_display = wm.getDefaultDisplay();

		m_marginZ = m_display.getWidth() / 50;

		// s_ssbb is a float, so the difference is truncated after halving; 1080 and 800 give 140.
		m_imageMagin = (int) ((m_display.getWidth() - MainActivity.s_ssbb) / 2);

		m_minMarginTop = m_display.getWidth() / 4;
		// Integer division first: 1080 / 4 = 270, then 270 * 3 = 810.
		m_minMarginBottom = m_display.getWidth() / 4 * 3;

		m_minMarginLeft = (int) (MainActivity.s_ssbb / 4);
		m_minMarginRight = (int) (MainActivity.s_ssbb / 4 * 3);

		Intent intent = getIntent();
		m_type = intent.getStringExtra("type");

		m_flEditPrameBg = (FrameLayout) findViewById(R.id.fl_edit_divide_bg);

		m_ivEditPrameTopBack = (ImageView) findViewById(R.id.iv_edit_divide_top_back);
		m_ivEditPrameTopBack.setOnClickListener(this);

		m_btnEditPrameTopRight = (Button) findViewById(R.id.btn_edit_divide_top_right);
		m_btnEditPrameTopRight.setOnClickListener(this);

		m_fl_edit_divide_rect = (FrameLayout) findViewById(R.id.fl_edit_divide_rect);

		m_pbEditPrame = (ProgressBar) findViewById(R.id.pb_edit_divide);
		m_ivEditPramePrame = (ImageView) findViewById(R.id.iv_edit_divide_prame);
		// The overlay only gets touches while it is visible, that is in divide mode.
		m_ivEditPramePrame.setOnTouchListener(this);

		// PhotoView 선언
		m_photoView1 = (PhotoView) findViewById(R.id.pv_edit_divide1);
		m_photoView2 = (PhotoView) findViewById(R.id.pv_edit_divide2);
		m_photoView3 = (PhotoView) findViewById(R.id.pv_edit_divide3);
		m_photoView4 = (PhotoView) findViewById(R.id.pv_edit_divide4);

		m_iv_edit_divide_flag = (ImageView) findViewById(R.id.iv_edit_divide_flag);
		m_iv_edit_divide_flag.setOnClickListener(this);

		// 추가하기 버튼
		m_iv_edit_divide_add1 = (ImageView) findViewById(R.id.iv_edit_divide_add1);
		m_iv_edit_divide_add1.setOnClickListener(this);
		m_iv_edit_divide_add2 = (ImageView) findViewById(R.id.iv_edit_divide_add2);
		m_iv_edit_divide_add2.setOnClickListener(this);
		m_iv_edit_divide_add3 = (ImageView) findViewById(R.id.iv_edit_divide_add3);
		m_iv_edit_divide_add3.setOnClickListener(this);
		m_iv_edit_divide_add4 = (ImageView) findViewById(R.id.iv_edit_divide_add4);
		m_iv_edit_divide_add4.setOnClickListener(this);

		m_prameName = "";

		// The background is forced to a square of display width, so the tile heights computed from
		// the width fill it exactly.
		LayoutParams prameBgLp = new LayoutParams(m_flEditPrameBg.getLayoutParams());
		prameBgLp.width = m_display.getWidth(); // 원본이미지가 아닌 디스플레이 길이가 작은값
		prameBgLp.height = m_display.getWidth();
		prameBgLp.gravity = Gravity.CENTER;
		m_flEditPrameBg.setLayoutParams(prameBgLp);

		// Registered here and unregistered in onDestroy; the two must stay paired or the receiver
		// leaks or the unregister throws.
		IntentFilter mainFilter = new IntentFilter();
		mainFilter.addAction("com.ixbenix.photoprinter.PhotoEdit.EditDivide");
		registerReceiver(m_receiver, mainFilter);

		// Created after the views are found because the task's constructor touches the progress
		// bar and overlay on this thread.
		m_imageDrawTask = new ImageDrawTask();
		m_imageDrawTask.execute();
	}

	/**
	 * Builds the starting bitmap off the main thread, then on the main thread sizes the tiles and
	 * add buttons for m_type, shows them and schedules their zoom.
	 */
	private class ImageDrawTask extends AsyncTask<String, String, String> {

		/**
		 * Runs on the thread that creates the task: shows the spinner and hides the overlay so no
		 * drag can start before layout.
		 */
		public ImageDrawTask() {
			m_pbEditPrame.setVisibility(View.VISIBLE);
			m_ivEditPramePrame.setVisibility(View.INVISIBLE);
		}

		@Override
		protected String doInBackground(String... params) {
			setBitmapScail(); // 비트맵 사이즈 줄이기
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			// The overlay covers the frame area: s_ssbb wide and display-width tall, centred like
			// the frame.
			LayoutParams prametopLp = new LayoutParams(m_ivEditPramePrame.getLayoutParams());
			prametopLp.width = (int) MainActivity.s_ssbb; // 원본이미지가 아닌 디스플레이 길이가 작은값
			prametopLp.height = m_display.getWidth();
			prametopLp.gravity = Gravity.CENTER;
			m_ivEditPramePrame.setLayoutParams(prametopLp);

			// Two tiles stacked, each the full frame width.
			if (m_type.equals("two")) {
				// Top1
				LayoutParams top1Lp = new LayoutParams(m_photoView1.getLayoutParams());
				// Frame width less a gap on both sides; s_ssbb 800 and gap 21 give 758.
				top1Lp.width = (int) MainActivity.s_ssbb - (m_marginZ * 2); // 원본이미지가 아닌 디스플레이
																			// 길이가 작은값
				top1Lp.height = m_display.getWidth() / 2 - (m_marginZ / 2) - m_marginZ;
				top1Lp.setMargins(m_marginZ, m_marginZ, m_marginZ, 0);
				m_photoView1.setLayoutParams(top1Lp);

				// Top2
				LayoutParams top2Lp = new LayoutParams(m_photoView2.getLayoutParams());
				top2Lp.width = (int) MainActivity.s_ssbb - (m_marginZ * 2); // 원본이미지가 아닌 디스플레이
																			// 길이가 작은값
				top2Lp.height = m_display.getWidth() / 2 - (m_marginZ / 2) - m_marginZ;
				// The top margin of 540 + 10 = 550 leaves a 20-pixel gap below tile 1, and 550 +
				// 509 + 21 ends at 1080.
				top2Lp.setMargins(m_marginZ, m_display.getWidth() / 2 + (m_marginZ / 2), m_marginZ, m_marginZ);
				m_photoView2.setLayoutParams(top2Lp);

				// 추가하기1
				LayoutParams add1Lp = new LayoutParams(m_iv_edit_divide_add1.getLayoutParams());
				// A right-gravity margin of m_imageMagin + 2 gaps (140 + 42 = 182) places the
				// button one gap inside the tile's right edge when measured across the display
				// width.
				add1Lp.setMargins(0, m_marginZ * 2, m_imageMagin + m_marginZ * 2, 0);
				add1Lp.gravity = Gravity.RIGHT;
				m_iv_edit_divide_add1.setLayoutParams(add1Lp);
				m_iv_edit_divide_add1.setVisibility(View.VISIBLE);

				// 추가하기2
				LayoutParams add2Lp = new LayoutParams(m_iv_edit_divide_add2.getLayoutParams());
				add2Lp.setMargins(0, m_display.getWidth() / 2 + (m_marginZ / 2) + m_marginZ,
						m_imageMagin + m_marginZ * 2, 0);
				add2Lp.gravity = Gravity.RIGHT;
				m_iv_edit_divide_add2.setLayoutParams(add2Lp);
				m_iv_edit_divide_add2.setVisibility(View.VISIBLE);

				// Each tile starts with the same halved image.
				m_photoView1.setImageBitmap(s_canvasBitmap1);
				m_photoView2.setImageBitmap(s_canvasBitmap1);

				m_photoView1.setVisibility(View.VISIBLE);
				m_photoView2.setVisibility(View.VISIBLE);
			} else if (m_type.equals("three")) {
				// Top1
				LayoutParams top1Lp = new LayoutParams(m_photoView1.getLayoutParams());
				top1Lp.width = (int) MainActivity.s_ssbb - (m_marginZ * 2); // 원본이미지가 아닌 디스플레이
																			// 길이가 작은값
				top1Lp.height = m_display.getWidth() / 2 - (m_marginZ / 2) - m_marginZ;
				top1Lp.setMargins(m_marginZ, m_marginZ, m_marginZ, 0);
				m_photoView1.setLayoutParams(top1Lp);

				// Top2
				LayoutParams top2Lp = new LayoutParams(m_photoView2.getLayoutParams());
				// Half the frame less one outer gap and half a gap: (400 - 21) - 10 = 369, so the
				// left tile spans 21 to 390.
				top2Lp.width = (int) ((MainActivity.s_ssbb / 2) - m_marginZ) - m_marginZ / 2; // 원본이미지가
																								// 아닌
																								// 디스플레이
																								// 길이가
																								// 작은값
				top2Lp.height = m_display.getWidth() / 2 - (m_marginZ / 2) - m_marginZ;
				top2Lp.setMargins(m_marginZ, m_display.getWidth() / 2 + (m_marginZ / 2),
						(int) (MainActivity.s_ssbb / 2) - (m_marginZ / 2), m_marginZ);
				m_photoView2.setLayoutParams(top2Lp);

				// Top3
				LayoutParams top3Lp = new LayoutParams(m_photoView3.getLayoutParams());
				top3Lp.width = (int) ((MainActivity.s_ssbb / 2) - m_marginZ) - m_marginZ / 2; // 원본이미지가
																								// 아닌
																								// 디스플레이
																								// 길이가
																								// 작은값
				top3Lp.height = m_display.getWidth() / 2 - (m_marginZ / 2) - m_marginZ;
				// Right tile starts at 400 + 10 = 410 and ends at 779, leaving the 21-pixel outer
				// gap to 800.
				top3Lp.setMargins((int) (MainActivity.s_ssbb / 2) + (m_marginZ / 2),
						m_display.getWidth() / 2 + (m_marginZ / 2), m_marginZ, m_marginZ);
				m_photoView3.setLayoutParams(top3Lp);

				// 추가하기1
				LayoutParams add1Lp = new LayoutParams(m_iv_edit_divide_add1.getLayoutParams());
				add1Lp.setMargins(0, m_marginZ * 2, m_imageMagin + m_marginZ * 2, 0);
				add1Lp.gravity = Gravity.RIGHT;
				m_iv_edit_divide_add1.setLayoutParams(add1Lp);
				m_iv_edit_divide_add1.setVisibility(View.VISIBLE);

				// 추가하기2
				LayoutParams add2Lp = new LayoutParams(m_iv_edit_divide_add2.getLayoutParams());
				add2Lp.setMargins(0, m_display.getWidth() / 2 + (m_marginZ / 2) + m_marginZ,
						m_imageMagin + (int) (MainActivity.s_ssbb / 2) + (m_marginZ / 2) + m_marginZ, 0);
				add2Lp.gravity = Gravity.RIGHT;
				m_iv_edit_divide_add2.setLayoutParams(add2Lp);
				m_iv_edit_divide_add2.setVisibility(View.VISIBLE);

				// 추가하기3
				LayoutParams add3Lp = new LayoutParams(m_iv_edit_divide_add3.getLayoutParams());
				add3Lp.setMargins(0, m_display.getWidth() / 2 + (m_marginZ / 2) + m_marginZ,
						m_imageMagin + m_marginZ * 2, 0);
				add3Lp.gravity = Gravity.RIGHT;
				m_iv_edit_divide_add3.setLayoutParams(add3Lp);
				m_iv_edit_divide_add3.setVisibility(View.VISIBLE);

				m_photoView1.setImageBitmap(s_canvasBitmap1);
				m_photoView2.setImageBitmap(s_canvasBitmap1);
				m_photoView3.setImageBitmap(s_canvasBitmap1);

				m_photoView1.setVisibility(View.VISIBLE);
				m_photoView2.setVisibility(View.VISIBLE);
				m_photoView3.setVisibility(View.VISIBLE);
			} else if (m_type.equals("four")) {
				// Top1
				LayoutParams top1Lp = new LayoutParams(m_photoView1.getLayoutParams());
				top1Lp.width = (int) ((MainActivity.s_ssbb / 2) - m_marginZ) - m_marginZ / 2; // 원본이미지가
																								// 아닌
																								// 디스플레이
																								// 길이가
																								// 작은값
				top1Lp.height = m_display.getWidth() / 2 - (m_marginZ / 2) - m_marginZ;
				top1Lp.setMargins(m_marginZ, m_marginZ, (int) (MainActivity.s_ssbb / 2) - (m_marginZ / 2), 0);
				m_photoView1.setLayoutParams(top1Lp);

				// Top4
				LayoutParams top4Lp = new LayoutParams(m_photoView4.getLayoutParams());
				top4Lp.width = (int) ((MainActivity.s_ssbb / 2) - m_marginZ) - m_marginZ / 2; // 원본이미지가
																								// 아닌
																								// 디스플레이
																								// 길이가
																								// 작은값
				top4Lp.height = m_display.getWidth() / 2 - (m_marginZ / 2) - m_marginZ;
				top4Lp.setMargins((int) (MainActivity.s_ssbb / 2) + (m_marginZ / 2), m_marginZ, m_marginZ, m_marginZ);
				m_photoView4.setLayoutParams(top4Lp);

				// Top2
				LayoutParams top2Lp = new LayoutParams(m_photoView2.getLayoutParams());
				top2Lp.width = (int) ((MainActivity.s_ssbb / 2) - m_marginZ) - m_marginZ / 2; // 원본이미지가
																								// 아닌
																								// 디스플레이
																								// 길이가
																								// 작은값
				top2Lp.height = m_display.getWidth() / 2 - (m_marginZ / 2) - m_marginZ;
				top2Lp.setMargins(m_marginZ, m_display.getWidth() / 2 + (m_marginZ / 2),
						(int) (MainActivity.s_ssbb / 2) - (m_marginZ / 2), m_marginZ);
				m_photoView2.setLayoutParams(top2Lp);

				// Top3
				LayoutParams top3Lp = new LayoutParams(m_photoView3.getLayoutParams());
				top3Lp.width = (int) ((MainActivity.s_ssbb / 2) - m_marginZ) - m_marginZ / 2; // 원본이미지가
																								// 아닌
																								// 디스플레이
																								// 길이가
																								// 작은값
				top3Lp.height = m_display.getWidth() / 2 - (m_marginZ / 2) - m_marginZ;
				top3Lp.setMargins((int) (MainActivity.s_ssbb / 2) + (m_marginZ / 2),
						m_display.getWidth() / 2 + (m_marginZ / 2), m_marginZ, m_marginZ);
				m_photoView3.setLayoutParams(top3Lp);

				// 추가하기1
				LayoutParams add1Lp = new LayoutParams(m_iv_edit_divide_add1.getLayoutParams());
				add1Lp.setMargins(0, m_marginZ * 2, m_imageMagin + (int) (MainActivity.s_ssbb / 2) + (m_marginZ / 2)
						+ m_marginZ, 0);
				add1Lp.gravity = Gravity.RIGHT;
				m_iv_edit_divide_add1.setLayoutParams(add1Lp);
				m_iv_edit_divide_add1.setVisibility(View.VISIBLE);

				// 추가하기4
				LayoutParams add4Lp = new LayoutParams(m_iv_edit_divide_add4.getLayoutParams());
				add4Lp.setMargins(0, m_marginZ * 2, m_imageMagin + m_marginZ * 2, 0);
				add4Lp.gravity = Gravity.RIGHT;
				m_iv_edit_divide_add4.setLayoutParams(add4Lp);
				m_iv_edit_divide_add4.setVisibility(View.VISIBLE);

				// 추가하기2
				LayoutParams add2Lp = new LayoutParams(m_iv_edit_divide_add2.getLayoutParams());
				add2Lp.setMargins(0, m_display.getWidth() / 2 + (m_marginZ / 2) + m_marginZ,
						m_imageMagin + (int) (MainActivity.s_ssbb / 2) + (m_marginZ / 2) + m_marginZ, 0);
				add2Lp.gravity = Gravity.RIGHT;
				m_iv_edit_divide_add2.setLayoutParams(add2Lp);
				m_iv_edit_divide_add2.setVisibility(View.VISIBLE);

				// 추가하기3
				LayoutParams add3Lp = new LayoutParams(m_iv_edit_divide_add3.getLayoutParams());
				add3Lp.setMargins(0, m_display.getWidth() / 2 + (m_marginZ / 2) + m_marginZ,
						m_imageMagin + m_marginZ * 2, 0);
				add3Lp.gravity = Gravity.RIGHT;
				m_iv_edit_divide_add3.setLayoutParams(add3Lp);
				m_iv_edit_divide_add3.setVisibility(View.VISIBLE);

				m_photoView1.setImageBitmap(s_canvasBitmap1);
				m_photoView2.setImageBitmap(s_canvasBitmap1);
				m_photoView3.setImageBitmap(s_canvasBitmap1);
				m_photoView4.setImageBitmap(s_canvasBitmap1);

				m_photoView1.setVisibility(View.VISIBLE);
				m_photoView2.setVisibility(View.VISIBLE);
				m_photoView3.setVisibility(View.VISIBLE);
				m_photoView4.setVisibility(View.VISIBLE);
			}

			// 딜레이 줌
			photoViewDelayZoom();

			// Hidden only after layout; the overlay stays hidden until divide mode is switched on.
			m_pbEditPrame.setVisibility(View.INVISIBLE);
		}

	}
	
	/**
	 * Loads the photo at s_path, fits it into a half-printer-size white canvas, pastes that into
	 * the centre of a canvas twice as large, and shows it in the tile chosen by s_type with the
	 * same centred zoom as the starting tiles.
	 */
	private void zoomOne()
	{
		//파일경로로 bitmap 만들기
		int image_w = ComFun.getBitmapOfWidth(s_path);
		int image_h = ComFun.getBitmapOfHeight(s_path);
		int printer_w = BCService.PHOTO_SIZE_LONG;
		int printer_h = BCService.PHOTO_SIZE_SHORT;
		
		Rect src_rect;
			
		Paint paint = new Paint();
		
		//해상도 줄이기 
		BitmapFactory.Options options = new BitmapFactory.Options();
		// inSampleSize lets BitmapFactory decode at reduced resolution, keeping memory down for
		// large photos.
		options.inSampleSize = ComFun.getImageSampleLarge(image_w, image_h ,  MainActivity.s_type);
		options.inDither = true;
		options.inPreferredConfig = Bitmap.Config.ARGB_8888;
		
		m_bitmap = BitmapFactory.decodeFile(s_path, options);
		// Rotated by its EXIF orientation first, so the portrait test below sees the photo as it
		// is displayed.
		m_bitmap = ComFun.bitmapRotateWithMessage(m_context, m_bitmap, ComFun.photoExif(s_path));
		// A portrait photo gets a portrait canvas (short side as width); otherwise landscape, each
		// half the printer size.
		if(m_bitmap.getHeight() > m_bitmap.getWidth())
		{
			src_rect = new Rect(0, 0, printer_h/2, printer_w/2);
			m_bitmapCCC = Bitmap.createBitmap(printer_h/2, printer_w/2, Bitmap.Config.ARGB_8888);
		}
		else
		{
			src_rect = new Rect(0, 0, printer_w/2, printer_h/2);
			m_bitmapCCC = Bitmap.createBitmap(printer_w/2, printer_h/2, Bitmap.Config.ARGB_8888);
		}
		
		Canvas canvasBitmap = new Canvas(m_bitmapCCC);
			
		// Filled white so any area the fitted photo does not cover stays white.
		canvasBitmap.drawColor(m_context.getResources().getColor(R.color.white_color));
		
		//줄어든 엑박
		Rect imp_rect = new Rect(0, 0, m_bitmap.getWidth(), m_bitmap.getHeight());
		// The destination rectangle comes from ImageUtil.centerRectZoom, given the canvas
		// rectangle and the photo's width and height.
		Rect ret_rect = ImageUtil.centerRectZoom(src_rect, ImageUtil.rectWidth(imp_rect), ImageUtil.rectHight(imp_rect));

		final PaintFlagsDrawFilter setfil= new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG|Paint.FILTER_BITMAP_FLAG);
		canvasBitmap.setDrawFilter(setfil);
		// A null source rectangle draws the whole photo, scaled into ret_rect.
		canvasBitmap.drawBitmap(m_bitmap, null, ret_rect, paint);
		
		// Twice the fitted canvas in each direction; a 600×400 canvas gives 1200×800.
		s_canvasBitmap1 = Bitmap.createBitmap(m_bitmapCCC.getWidth() * 2, m_bitmapCCC.getHeight() * 2, Bitmap.Config.ARGB_8888);
		
		Canvas canvasBitma = new Canvas(s_canvasBitmap1);
		canvasBitma.drawColor(Color.WHITE);
		
		// 두 배 크기 캔버스 가운데에 줄인 이미지 붙이기
		final PaintFlagsDrawFilter setfilt= new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG|Paint.FILTER_BITMAP_FLAG);
		canvasBitmap.setDrawFilter(setfilt);
		// The quarter offset centres it: at (300, 200) it covers 300–900 by 200–600, leaving a
		// white border around it.
		canvasBitma.drawBitmap(m_bitmapCCC, canvasBitma.getWidth()/4, canvasBitma.getHeight()/4, paint);
		
		
		// Only the tile named by s_type changes; any other value changes no tile.
		if (s_type.equals("add1")){
			m_photoView1.setImageBitmap(s_canvasBitmap1);
		} else if (s_type.equals("add2")){
			m_photoView2.setImageBitmap(s_canvasBitmap1);
		} else if (s_type.equals("add3")){
			m_photoView3.setImageBitmap(s_canvasBitmap1);
		} else if (s_type.equals("add4")){
			m_photoView4.setImageBitmap(s_canvasBitmap1);
		}
		
		// 딜레이 핸들러
		Handler delayHandler = new Handler();
		// Even a 1 ms delay defers the zoom to a later pass of the main loop, after the new bitmap
		// is in place.
		delayHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				if (s_type.equals("add1")){
					m_photoView1.setMaximumScale(8f);
					m_photoView1.setScale(4f, m_photoView1.getWidth() / 2f, m_photoView1.getHeight() / 2f, false);
				} else if (s_type.equals("add2")){
					m_photoView2.setMaximumScale(8f);
					m_photoView2.setScale(4f, m_photoView2.getWidth() / 2f, m_photoView2.getHeight() / 2f, false);
				} else if (s_type.equals("add3")){
					m_photoView3.setMaximumScale(8f);
					m_photoView3.setScale(4f, m_photoView3.getWidth() / 2f, m_photoView3.getHeight() / 2f, false);
				} else if (s_type.equals("add4")){
					m_photoView4.setMaximumScale(8f);
					m_photoView4.setScale(4f, m_photoView4.getWidth() / 2f, m_photoView4.getHeight() / 2f, false);
				}
			}
		}, 1);
		
	}

	/**
	 * Captures the frame as shown, stretches it into a portrait printer-size bitmap, stores a copy
	 * as MainActivity.s_canvasBitmap, tells EditMain to reload and closes.
	 */
	private void ImageGO() {
		// White background and hidden add buttons before capture keep the divide-mode blue and the
		// buttons out of the output.
		m_fl_edit_divide_rect.setBackgroundColor(m_context.getResources().getColor(R.color.white_color));
		m_iv_edit_divide_add1.setVisibility(View.GONE);
		m_iv_edit_divide_add2.setVisibility(View.GONE);
		m_iv_edit_divide_add3.setVisibility(View.GONE);
		m_iv_edit_divide_add4.setVisibility(View.GONE);
		
		m_fl_edit_divide_rect.buildDrawingCache();
		
		// The capture is the view's own drawing-cache bitmap.
		s_canvasBitmap1 =  m_fl_edit_divide_rect.getDrawingCache(); // 출력한 데이터를 getDrawingCache()로 읽어 큰 비트맵으로 변환
		
		int image_w = BCService.PHOTO_SIZE_LONG;
		int image_h = BCService.PHOTO_SIZE_SHORT;
		
		// Width PHOTO_SIZE_SHORT and height PHOTO_SIZE_LONG, so the output is portrait.
		m_bitmap = Bitmap.createBitmap(image_h, image_w, Bitmap.Config.ARGB_8888); 
			
		Canvas canvasBitmap = new Canvas(m_bitmap);
		canvasBitmap.drawColor(Color.WHITE);
		PaintFlagsDrawFilter setfil= new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG|Paint.FILTER_BITMAP_FLAG);
		canvasBitmap.setDrawFilter(setfil);

		Rect src_rect_re = new Rect(0, 0, image_h, image_w);
		// Drawn into a fixed rectangle, so the capture is stretched to fill it without keeping its
		// aspect ratio.
		canvasBitmap.drawBitmap(s_canvasBitmap1, null, src_rect_re, null);

		// A mutable copy is stored, so later work on m_bitmap does not change the stored image.
		MainActivity.s_canvasBitmap = m_bitmap.copy(Bitmap.Config.ARGB_8888, true); // 읽기+수정
		// EditMain reloads on this broadcast; the activity then closes.
		ComFun.sendBC(m_context, "com.ixbenix.photoprinter.PhotoEdit.EditMain", "re_image_load");
		((Activity) m_context).finish(); // 액티비티 종료
	}

	// 딜레이 핸들러 줌
	private void photoViewDelayZoom() {
		// 딜레이 핸들러
		Handler delayHandler = new Handler();
		// The delay gives the tiles time to be laid out with their new sizes, since getWidth and
		// getHeight only change after a layout pass.
		delayHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				if (m_type.equals("two")) {
					// The maximum is raised to 8 so four-times zoom is allowed and the user can
					// zoom further.
					m_photoView1.setMaximumScale(8f);
					m_photoView1.setScale(4f, m_photoView1.getWidth() / 2f, m_photoView1.getHeight() / 2f, false);
					m_photoView2.setMaximumScale(8f);
					m_photoView2.setScale(4f, m_photoView2.getWidth() / 2f, m_photoView2.getHeight() / 2f, false);
				} else if (m_type.equals("three")) {
					m_photoView1.setMaximumScale(8f);
					m_photoView1.setScale(4f, m_photoView1.getWidth() / 2f, m_photoView1.getHeight() / 2f, false);
					m_photoView2.setMaximumScale(8f);
					m_photoView2.setScale(4f, m_photoView2.getWidth() / 2f, m_photoView2.getHeight() / 2f, false);
					m_photoView3.setMaximumScale(8f);
					m_photoView3.setScale(4f, m_photoView3.getWidth() / 2f, m_photoView3.getHeight() / 2f, false);
				} else if (m_type.equals("four")) {
					m_photoView1.setMaximumScale(8f);
					m_photoView1.setScale(4f, m_photoView1.getWidth() / 2f, m_photoView1.getHeight() / 2f, false);
					m_photoView2.setMaximumScale(8f);
					m_photoView2.setScale(4f, m_photoView2.getWidth() / 2f, m_photoView2.getHeight() / 2f, false);
					m_photoView3.setMaximumScale(8f);
					m_photoView3.setScale(4f, m_photoView3.getWidth() / 2f, m_photoView3.getHeight() / 2f, false);
					m_photoView4.setMaximumScale(8f);
					m_photoView4.setScale(4f, m_photoView4.getWidth() / 2f, m_photoView4.getHeight() / 2f, false);
				}
			}
		}, 500);
	}

	/**
	 * 클릭 이벤트
	 */
	@Override
	public void onClick(View v) {
		// 2번 연속 클릭 방지
		if (!ComFun.checkToTime(m_clickTime, 500)) {
			return;
		}
		m_clickTime = System.currentTimeMillis();
		// m_bitmap is set in the background task, and the tiles are laid out only once the task has
		// finished, so either condition means the starting image is not ready yet.
		if(m_bitmap == null || m_imageDrawTask.getStatus() != AsyncTask.Status.FINISHED)
		{
			Toast mToast = Toast.makeText(m_context, m_context.getString(R.string.msg_wait_image), Toast.LENGTH_SHORT);
			mToast.setGravity(Gravity.CENTER, 0, 0);
			mToast.show();
			return;
		}

		switch (v.getId()) {
		// 백버튼
		case R.id.iv_edit_divide_top_back:
			((Activity) m_context).finish();
			break;

		// 적용버튼
		case R.id.btn_edit_divide_top_right:
			ImageGO();
			break;

		// Toggles divide mode: the overlay that takes drag touches is shown only while it is on,
		// and the frame turns blue to mark it.
		case R.id.iv_edit_divide_flag:
			if (m_isDivideFlag) {
				m_isDivideFlag = false;
				m_iv_edit_divide_flag.setBackgroundResource(R.drawable.p17_move_btn_off);
				m_ivEditPramePrame.setVisibility(View.INVISIBLE);
				m_fl_edit_divide_rect.setBackgroundColor(m_context.getResources().getColor(R.color.white_color));
			} else {
				m_isDivideFlag = true;
				m_iv_edit_divide_flag.setBackgroundResource(R.drawable.p17_move_btn_on);
				m_ivEditPramePrame.setVisibility(View.VISIBLE);
				m_fl_edit_divide_rect.setBackgroundColor(m_context.getResources().getColor(R.color.main_blue_color));
			}
			break;

		case R.id.iv_edit_divide_add1:
			// s_type is set before PhotoAAA starts so zoomOne later knows which tile the picked
			// photo belongs to.
			s_type = "add1";
		    Intent intent1 = new Intent(m_context, PhotoAAA.class);
		    startActivity(intent1);
			break;
			
		case R.id.iv_edit_divide_add2:
			s_type = "add2";
		    Intent intent2 = new Intent(m_context, PhotoAAA.class);
		    startActivity(intent2);
			break;
			
		case R.id.iv_edit_divide_add3:
			s_type = "add3";
		    Intent intent3 = new Intent(m_context, PhotoAAA.class);
		    startActivity(intent3);
			break;
			
		case R.id.iv_edit_divide_add4:
			s_type = "add4";
		    Intent intent4 = new Intent(m_context, PhotoAAA.class);
		    startActivity(intent4);
			break;

		}
		LogTemp.error("타입 ->" + s_type);
	}

	/**
	 * On touch down, hit-tests the divider bands between tiles; on move, drags the chosen divider
	 * by moving tile edges and add buttons directly. It runs only on the overlay, so only in
	 * divide mode.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		float x = event.getX(); // 터치한 곳의 절대좌표가 아닌 뷰 안에서의 좌표를 준다는 것!
		float y = event.getY();

		switch (event.getAction()) {
		// A new gesture decides which divider, if any, the following moves will drag.
		case MotionEvent.ACTION_DOWN: // 화면 터치하면 발생

			if (m_type.equals("two")) {

				// Band from two gaps above tile 1's bottom to two gaps below tile 2's top; with
				// the numbers above that is 488 to 592.
				Rect rect2 = new Rect(0, m_photoView1.getBottom() - m_marginZ * 2, (int) MainActivity.s_ssbb, m_photoView2.getTop() + m_marginZ * 2); // 터치한곳이
																					// 사각형
																					// 범위
																					// 내에
																					// 있으면
				if (rect2.contains((int) x, (int) y)) {
					m_isContain1 = true;
				} else {
					m_isContain1 = false;
				}

			} else if (m_type.equals("three")) {
				Rect rect3 = new Rect(0, m_photoView1.getBottom() - m_marginZ * 2, (int) MainActivity.s_ssbb,
						m_photoView2.getTop() + m_marginZ * 2); // 터치한곳이 사각형 범위 내에 있으면
				if (rect3.contains((int) x, (int) y)) {
					LogTemp.error("1포함");
					m_isContain1 = true;
				} else {
					LogTemp.error("1포함 nono");
					m_isContain1 = false;
				}

				// This vertical band starts below the horizontal band, so it only covers the
				// bottom row where tiles 2 and 3 meet.
				Rect rect4 = new Rect(m_photoView2.getRight() - m_marginZ * 2, m_photoView2.getTop() + m_marginZ * 2,
						m_photoView3.getLeft() + m_marginZ * 2, m_display.getWidth()); // 터치한곳이 사각형
																						// 범위 내에 있으면
				if (rect4.contains((int) x, (int) y)) {
					LogTemp.error("2포함");
					m_isContain2 = true;
				} else {
					LogTemp.error("2포함 nono");
					m_isContain2 = false;
				}
			} else if (m_type.equals("four")) {
				Rect rect5 = new Rect(0, m_photoView1.getBottom() - m_marginZ * 2, (int) MainActivity.s_ssbb,
						m_photoView2.getTop() + m_marginZ * 2); // 터치한곳이 사각형 범위 내에 있으면
				if (rect5.contains((int) x, (int) y)) {
					LogTemp.error("1포함");
					m_isContain1 = true;
				} else {
					LogTemp.error("1포함 nono");
					m_isContain1 = false;
				}

				// In four mode the vertical band spans the full height, since both rows share this
				// divider.
				Rect rect6 = new Rect(m_photoView2.getRight() - m_marginZ * 2, 0, m_photoView3.getLeft() + m_marginZ * 2,
						m_display.getWidth()); // 터치한곳이 사각형 범위 내에 있으면
				if (rect6.contains((int) x, (int) y)) {
					LogTemp.error("2포함");
					m_isContain2 = true;
				} else {
					LogTemp.error("2포함 nono");
					m_isContain2 = false;
				}
			}

			break;

		case MotionEvent.ACTION_MOVE: // 손가락을 움직일 때 발생.

			// The horizontal divider takes priority; the vertical one moves only when the gesture
			// did not start on the horizontal band.
			if (m_type.equals("two")) {
				if (m_isContain1) {
					// The divider stays strictly between a quarter and three quarters of the
					// width, 270 and 810 for width 1080.
					if (y > m_minMarginTop && y < m_minMarginBottom) {
						// Tile bounds are set directly rather than through layout params, so a
						// later layout pass can put them back.
						m_photoView1.setBottom((int) y);
						m_photoView2.setTop((int) y + m_marginZ);
						// The button keeps its height and sits two gaps below the divider, one gap
						// inside the lower tile.
						m_iv_edit_divide_add2.setBottom(m_iv_edit_divide_add2.getHeight() + (int) y + m_marginZ * 2);
						m_iv_edit_divide_add2.setTop((int) y + m_marginZ * 2);
					}
				}

			} else if (m_type.equals("three")) {
				if (m_isContain1) {
					if (y > m_minMarginTop && y < m_minMarginBottom) {
						m_photoView1.setBottom((int) y);
						m_photoView2.setTop((int) y + m_marginZ);
						m_photoView3.setTop((int) y + m_marginZ);

						m_iv_edit_divide_add2.setBottom(m_iv_edit_divide_add2.getHeight() + (int) y + m_marginZ * 2);
						m_iv_edit_divide_add2.setTop((int) y + m_marginZ * 2);
						m_iv_edit_divide_add3.setBottom(m_iv_edit_divide_add3.getHeight() + (int) y + m_marginZ * 2);
						m_iv_edit_divide_add3.setTop((int) y + m_marginZ * 2);
					}
				} else if (m_isContain2) {
					// Same clamp for the vertical divider, between a quarter and three quarters of
					// the frame width.
					if (x > m_minMarginLeft && x < m_minMarginRight) {
						m_photoView2.setRight((int) x);
						m_photoView3.setLeft((int) x + m_marginZ);

						// Adding m_imageMagin converts the frame x to a display x; the button's
						// right edge sits one gap left of the divider.
						m_iv_edit_divide_add2.setLeft((int) x + m_imageMagin - m_iv_edit_divide_add2.getWidth() - m_marginZ);
						m_iv_edit_divide_add2.setRight((int) x + m_imageMagin - m_marginZ);
					}
				}

			} else if (m_type.equals("four")) {
				if (m_isContain1) {
					if (y > m_minMarginTop && y < m_minMarginBottom) {
						m_photoView1.setBottom((int) y);
						m_photoView4.setBottom((int) y);
						m_photoView2.setTop((int) y + m_marginZ);
						m_photoView3.setTop((int) y + m_marginZ);

						m_iv_edit_divide_add2.setBottom(m_iv_edit_divide_add2.getHeight() + (int) y + m_marginZ * 2);
						m_iv_edit_divide_add2.setTop((int) y + m_marginZ * 2);
						m_iv_edit_divide_add3.setBottom(m_iv_edit_divide_add3.getHeight() + (int) y + m_marginZ * 2);
						m_iv_edit_divide_add3.setTop((int) y + m_marginZ * 2);
					}
				} else if (m_isContain2) {
					if (x > m_minMarginLeft && x < m_minMarginRight) {
						m_photoView1.setRight((int) x);
						m_photoView4.setLeft((int) x + m_marginZ);
						m_photoView2.setRight((int) x);
						m_photoView3.setLeft((int) x + m_marginZ);

						m_iv_edit_divide_add2.setLeft((int) x + m_imageMagin - m_iv_edit_divide_add2.getWidth() - m_marginZ);
						m_iv_edit_divide_add2.setRight((int) x + m_imageMagin - m_marginZ);
						m_iv_edit_divide_add1.setLeft((int) x + m_imageMagin - m_iv_edit_divide_add1.getWidth() - m_marginZ);
						m_iv_edit_divide_add1.setRight((int) x + m_imageMagin - m_marginZ);
					}
				}

			}

			break;
		}
		// Every event is consumed, which keeps the overlay receiving the move events after a down.
		return true;
	}

	/**
	 * Stops the draw task, frees the bitmaps this screen built and unregisters the receiver.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A draw task still running keeps its bitmaps; they are left to the collector.
		boolean drawing = m_imageDrawTask != null && m_imageDrawTask.getStatus() != AsyncTask.Status.FINISHED;

		if (m_imageDrawTask != null) {
			// Cancel with interruption; the reference is dropped so nothing else consults it.
			m_imageDrawTask.cancel(true);
			m_imageDrawTask = null;
		}
		
		// s_canvasBitmap1 is static and shared by the tiles; it is recycled and cleared here.
		if(!drawing && s_canvasBitmap1 != null)
		{
			s_canvasBitmap1.recycle();
			s_canvasBitmap1 = null;
		}
		if(!drawing && m_bitmap != null)
		{
		    m_bitmap.recycle();
		    m_bitmap = null;
		}
		if(!drawing && m_bitmapCCC != null)
		{ m_bitmapCCC.recycle();
	    m_bitmapCCC = null;
		}
		if (this.m_progressDialog != null) {
			m_progressDialog.cancel();
			m_progressDialog = null;
		}
		
		// Pairs with the registration in onCreate.
		unregisterReceiver(m_receiver);
	}

	/**
	 * Halves a copy of MainActivity.s_canvasBitmap and centres it on a white canvas of the copy's
	 * original size, storing that canvas in s_canvasBitmap1. Runs on the task's background thread.
	 */
	private void setBitmapScail() {
		try
		{
		    // A copy is taken so MainActivity's bitmap is left untouched.
		    m_bitmap = MainActivity.s_canvasBitmap.copy(Bitmap.Config.ARGB_8888, true);
		
			// Halved with filtering: 1200×1800 becomes 600×900; odd sizes round down.
			m_bitmap = Bitmap.createScaledBitmap(m_bitmap, m_bitmap.getWidth() / 2, m_bitmap.getHeight() / 2, true);
			int image_w = m_bitmap.getWidth();
			int image_h = m_bitmap.getHeight();
	
			// Twice the halved size, so 600×900 gives 1200×1800 again.
			s_canvasBitmap1 = Bitmap.createBitmap(image_w * 2, image_h * 2, Bitmap.Config.ARGB_8888);
	
			Canvas canvasBitma = new Canvas(s_canvasBitmap1);
			Paint paintt = new Paint();
			canvasBitma.drawColor(Color.WHITE);
			
			// 두 배 크기 캔버스 가운데에 줄인 이미지 붙이기
			final PaintFlagsDrawFilter setfilt = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG
					| Paint.FILTER_BITMAP_FLAG);
			canvasBitma.setDrawFilter(setfilt);
			// The quarter offset centres the image: drawn at (300, 450) it covers 300–900 by
			// 450–1350.
			canvasBitma.drawBitmap(m_bitmap, canvasBitma.getWidth() / 4, canvasBitma.getHeight() / 4, paintt);
		}
		catch(OutOfMemoryError e)
		{
			// On running out of memory the error is logged and MainActivity is told by broadcast;
			// the task still ends normally.
			LogTemp.error(e.toString());
			ComFun.sendBC(m_context, "com.ixbenix.photoprinter.x46.MainActivity", "outofmemory");
		}
	}
}

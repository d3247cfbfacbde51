package com.ixbenix.photoprinter.PhotoSend;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.net.NetworkInfo;
import android.net.NetworkInfo.DetailedState;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ixbenix.photoprinter.Common.ComFun;
import com.ixbenix.photoprinter.Common.ImageUtil;
import com.ixbenix.photoprinter.Common.LogTemp;
import com.ixbenix.photoprinter.SocketManager;
import com.ixbenix.photoprinter.ixbenix.BCService;
import com.ixbenix.photoprinter.x46.MainActivity;
import com.ixbenix.photoprinter.x46.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.Buffer;
import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import uk.co.senab.photoview.PhotoView;

/**
 * Final preview-and-print screen. It prepares the print image, drives the printer command
 * exchange, and joins the printer's Wi-Fi when needed.
 */
public class FinalSendBC extends Activity implements OnClickListener {
	private Context m_context;
	private Display m_display;

	private Bitmap m_bitmap, m_canvasBitmap, m_canvasBitmapPrame, m_bitmapView;
	private byte[] m_tempBufferStatus;
	private int[] data8888;

	private ProgressDialog m_progressDialog;
	private SocketManager m_socketManager;
	private SendTask m_sendTask;
	private String[] m_imagePath;
	private ImageView m_iv_send_image_top_back, m_iv_send_image_top_home, m_iv_final_send_prame, m_iv_send_image_top_print, m_iv_send_image_top_resetcnt, m_iv_final_send_paperfull, m_iv_final_send_imagefull, m_iv_final_send_up, m_iv_final_send_down;
	private PhotoView m_photoView;
	private FrameLayout m_flFinalSendBg;
	private TextView m_tv_final_send_count, m_tv_final_send_manual;
	private LinearLayout m_ll_final_send_setting, m_ll_final_send_type;
	private ProgressBar m_pbFinalSend;
	private ImageDrawTask m_imageDrawTask;
	private boolean m_IsFactoryResetCountMode = false;

	private boolean m_IsAutoResetCountMode = true;

	private ArrayList<WifiData> m_wifiArray;

	private AlertDialog m_alert, m_dialog;
	private TextView m_tvWifiDialogPowerCheck;
	private CheckWifiTask m_checkWifiTask;
	private ListView m_listViewWifi;
	private ProgressBar m_wifiPro;
	private int m_width, m_height;
	private WifiAdapter m_wifiAdapter;
	private EditText m_input;
	private byte[] m_sendTempArray;
	private int m_prameId;
	private boolean m_isPaperFull = true;
	private View m_layout;
	private LayoutInflater m_inflater;
	private int m_readLangth;
	private int m_rotate;
	private File m_file;
	private long m_clickTime;
	private String[] m_codeArray;
	private String m_wifiStatus = "";
	private boolean m_IsResultOfResetLifeCount = false;

	private BroadcastReceiver m_FinalSend = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// A missing result, or any value other than "finish", is ignored.
			String c = intent.getStringExtra("result");
			if (c == null) {
				return;
			}

			if (c.equals("finish")) {
				((Activity) m_context).finish();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.final_send);

		m_context = this;

		m_display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		m_imagePath = MainActivity.s_imagePath;
		if (savedInstanceState != null) {
			MainActivity.s_imagePath = savedInstanceState.getStringArray("simagePath");
			m_imagePath = savedInstanceState.getStringArray("mimagePath");
		}

		m_inflater = (LayoutInflater) m_context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		m_iv_send_image_top_back = (ImageView) findViewById(R.id.iv_send_image_top_back);
		m_iv_send_image_top_back.setOnClickListener(this);

		m_iv_send_image_top_home = (ImageView) findViewById(R.id.iv_send_image_top_home);
		m_iv_send_image_top_home.setOnClickListener(this);

		m_iv_send_image_top_print = (ImageView) findViewById(R.id.iv_send_image_top_print);
		m_iv_send_image_top_print.setOnClickListener(this);

		File reset_lifecnt = new File(Environment.getExternalStorageDirectory().getAbsoluteFile() + "/photo_system/reset_lifecnt.txt");
		m_IsFactoryResetCountMode = false;
		m_IsAutoResetCountMode = true;
		MainActivity.s_IsCheckPrinting = false;
		// The reset-count button appears only when this file exists on external storage.
		if (reset_lifecnt.exists()) {
			// If there is a reset file, the button will appear.
			m_IsFactoryResetCountMode = true;
			m_iv_send_image_top_resetcnt = (ImageView) findViewById(R.id.iv_send_image_top_resetcnt);
			m_iv_send_image_top_resetcnt.setOnClickListener(this);
			m_iv_send_image_top_resetcnt.setVisibility(View.VISIBLE);
		}

		MainActivity.s_wfMgr = (WifiManager) m_context.getSystemService(WIFI_SERVICE);

		m_flFinalSendBg = (FrameLayout) findViewById(R.id.fl_final_send_bg);
		m_iv_final_send_prame = (ImageView) findViewById(R.id.iv_final_send_prame);
		m_photoView = (PhotoView) findViewById(R.id.pv_final_send1);
		m_pbFinalSend = (ProgressBar) findViewById(R.id.pb_final_send);

		m_iv_final_send_down = (ImageView) findViewById(R.id.iv_final_send_down);
		m_iv_final_send_down.setOnClickListener(this);
		m_iv_final_send_up = (ImageView) findViewById(R.id.iv_final_send_up);
		m_iv_final_send_up.setOnClickListener(this);

		m_tv_final_send_count = (TextView) findViewById(R.id.tv_final_send_count);
		m_ll_final_send_setting = (LinearLayout) findViewById(R.id.ll_final_send_setting);
		m_tv_final_send_manual = (TextView) findViewById(R.id.tv_final_send_manual);
		m_ll_final_send_type = (LinearLayout) findViewById(R.id.ll_final_send_type);

		// paperfull
		m_iv_final_send_paperfull = (ImageView) findViewById(R.id.iv_final_send_paperfull);
		m_iv_final_send_paperfull.setOnClickListener(this);
		m_iv_final_send_imagefull = (ImageView) findViewById(R.id.iv_final_send_imagefull);
		m_iv_final_send_imagefull.setOnClickListener(this);

		m_socketManager = new SocketManager();

		// The preview frame is square, with each side equal to the display width.
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(m_flFinalSendBg.getLayoutParams());
		params.width = m_display.getWidth();
		params.height = m_display.getWidth();
		params.gravity = Gravity.CENTER;
		m_flFinalSendBg.setLayoutParams(params);

		if (MainActivity.s_isHeightLong) {
			m_prameId = m_context.getResources().getIdentifier("p9_h_guideline_btn_off", "drawable", getPackageName());
		} else {
			m_prameId = m_context.getResources().getIdentifier("p9_w_guideline_btn_off", "drawable", getPackageName());
		}

		m_imageDrawTask = new ImageDrawTask();
		m_imageDrawTask.execute();

		IntentFilter filter = new IntentFilter();
		filter.addAction("com.ixbenix.photoprinter.Setting.FinalSend");
		// Another screen closes this one by broadcasting result "finish" on this action.
		registerReceiver(m_FinalSend, filter);
	}

	/**
	 * Both path arrays are saved because MainActivity.s_imagePath is static and can be lost with
	 * the process.
	 */
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		try {
			outState.putStringArray("simagePath", MainActivity.s_imagePath);
			outState.putStringArray("mimagePath", m_imagePath);
		} catch (Exception e) {
			LogTemp.error(e.toString());
		}
	}

	private void photoViewDelayZoom() {
		new Handler().postDelayed(new Runnable() {
			public void run() {
				// The zoom matches the canvas margin: 2.0 for the 2× canvas and 1.5 for the 1.5×
				// canvas, so the photo first fills the view. Zooming waits 500 ms and centres on
				// the view's size at that moment.
				if (m_display.getWidth() > 480&&m_display.getHeight() > 800) {
					 m_photoView.setMaximumScale(6.0f);
					m_photoView.setScale(2.0f, m_photoView.getWidth() / 2.0f, m_photoView.getHeight() / 2.0f, false);
				}else {
					m_photoView.setMaximumScale(6.0f);
					m_photoView.setScale(1.5f, m_photoView.getWidth() / 2, m_photoView.getHeight() / 2, false);
				}

			}
		}, 500);
	}

	/**
	 * Runs on the ImageDrawTask thread. It builds the preview and print sources for the current
	 * mode.
	 */
	private void setBitmapScail() {

		int max = BCService.PHOTO_SIZE_LONG;
		int min = BCService.PHOTO_SIZE_SHORT;

		if (MainActivity.s_isEdit) {
			BitmapFactory.Options p_ops = new BitmapFactory.Options();

			int sampleSize = ComFun.getImageSampleLarge(ComFun.getBitmapOfWidth(m_imagePath[0]), ComFun.getBitmapOfHeight(m_imagePath[0]), MainActivity.s_type);

			try {
				p_ops.inSampleSize = sampleSize;
				p_ops.inDither = true;

				m_bitmap = MainActivity.s_canvasBitmap.copy(Bitmap.Config.ARGB_8888, true);

				if (m_display.getWidth() > 480&&m_display.getHeight() > 800) {
					LogTemp.error("화면이 480 * 800 이상");
					// The canvas is twice the photo's size, and the photo is drawn at a quarter of
					// the canvas, which centres it. For a 1000 px wide photo the canvas is 2000
					// wide and the offset is 500.
					m_canvasBitmap = Bitmap.createBitmap(m_bitmap.getWidth() * 2, m_bitmap.getHeight() * 2, Config.RGB_565);
					m_canvasBitmapPrame = Bitmap.createBitmap(m_bitmap.getWidth() * 2, m_bitmap.getHeight() * 2, Config.ARGB_8888);

					Canvas canvas = new Canvas(m_canvasBitmap);
					Paint paint = new Paint();
					canvas.drawColor(Color.WHITE);

					Paint p = new Paint();
					canvas.drawBitmap(m_bitmap, canvas.getWidth() / 4, canvas.getHeight() / 4, p);

					Canvas canvas_prame = new Canvas(m_canvasBitmapPrame);
					canvas_prame.drawColor(Color.WHITE);

					Paint p_prame = new Paint();
					canvas_prame.drawBitmap(m_bitmap, canvas.getWidth() / 4, canvas.getHeight() / 4, p_prame);
				} else {
					LogTemp.error("화면이 480 * 800 보다 작아~~");
					// The canvas is 1.5 times the photo's size. An offset of width/3/2 equals a
					// quarter of the photo, which centres it. For 1000 px the canvas is 1500 and
					// the offset 250.
					m_canvasBitmap = Bitmap.createBitmap((int) (m_bitmap.getWidth() * 1.5), (int) (m_bitmap.getHeight() * 1.5), Config.RGB_565);
					m_canvasBitmapPrame = Bitmap.createBitmap((int) (m_bitmap.getWidth() * 1.5), (int) (m_bitmap.getHeight() * 1.5), Config.ARGB_8888);

					Canvas canvas = new Canvas(m_canvasBitmap);
					Paint paint = new Paint();
					canvas.drawColor(Color.WHITE);

					Paint p = new Paint();
					canvas.drawBitmap(m_bitmap, canvas.getWidth() / 3 / 2, canvas.getHeight() / 3 / 2, p);

					Canvas canvas_prame = new Canvas(m_canvasBitmapPrame);
					canvas_prame.drawColor(Color.WHITE);

					Paint p_prame = new Paint();
					canvas_prame.drawBitmap(m_bitmap, canvas.getWidth() / 3 / 2, canvas.getHeight() / 3 / 2, p_prame);

				}
			} catch (OutOfMemoryError e) {
				LogTemp.error(e.toString());
				ComFun.sendBC(m_context, "com.ixbenix.photoprinter.x46.MainActivity", "outofmemory");
			}

		} else {

			int widthSize = ComFun.getBitmapOfWidth(m_imagePath[0]);
			int heightSize = ComFun.getBitmapOfHeight(m_imagePath[0]);
			int sampleSize = ComFun.getImageSampleLarge(widthSize, heightSize, MainActivity.s_type);

			Paint p = new Paint();
			BitmapFactory.Options p_ops = new BitmapFactory.Options();
			p_ops.inSampleSize = sampleSize;
			p_ops.inDither = true;
			p_ops.inPreferredConfig = Bitmap.Config.ARGB_8888;
			m_bitmap = BitmapFactory.decodeFile(m_imagePath[0], p_ops);

			m_bitmap = ComFun.bitmapRotateWithMessage(m_context, m_bitmap, ComFun.photoExif(m_imagePath[0]));
			Rect imageRect;
			// The photo's orientation after EXIF rotation sets s_isHeightLong and the print
			// canvas: min×max for portrait, max×min for landscape.
			if (m_bitmap.getHeight() > m_bitmap.getWidth()) {
				MainActivity.s_isHeightLong = true;
				imageRect = new Rect(0, 0, min, max);
				m_bitmapView = Bitmap.createBitmap(min, max, Config.ARGB_8888);
			} else {
				MainActivity.s_isHeightLong = false;
				imageRect = new Rect(0, 0, max, min);
				m_bitmapView = Bitmap.createBitmap(max, min, Config.ARGB_8888);
			}

			Canvas canvas = new Canvas(m_bitmapView);
			canvas.drawColor(m_context.getResources().getColor(R.color.white_color));

			Rect bitmapRect = new Rect(0, 0, m_bitmap.getWidth(), m_bitmap.getHeight());

			// Paper full draws the source rect chosen by ImageUtil.centerRectPF onto the whole
			// print canvas. Image full draws the whole photo into the rect from centerRectZoom.
			if (m_isPaperFull) {
				// 페이퍼풀
				Rect centerRect = ImageUtil.centerRectPF(imageRect, bitmapRect, 0);
				canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
				canvas.drawBitmap(m_bitmap, centerRect, imageRect, p);
			} else {
				// 이미지 풀

				Rect calRect = ImageUtil.centerRectZoom(imageRect, ImageUtil.rectWidth(bitmapRect), ImageUtil.rectHight(bitmapRect));
				canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
				canvas.drawBitmap(m_bitmap, null, calRect, p);

				try {
					// Image full then rebuilds m_canvasBitmap and m_canvasBitmapPrame from
					// MainActivity.s_canvasBitmap, the same way edit mode does.
					m_bitmap = MainActivity.s_canvasBitmap.copy(Bitmap.Config.ARGB_8888, true);

					if (m_display.getWidth() > 480&&m_display.getHeight() > 800) {
						LogTemp.error("화면이 480 * 800 이상");
						m_canvasBitmap = Bitmap.createBitmap(m_bitmap.getWidth() * 2, m_bitmap.getHeight() * 2, Config.RGB_565);
						m_canvasBitmapPrame = Bitmap.createBitmap(m_bitmap.getWidth() * 2, m_bitmap.getHeight() * 2, Config.ARGB_8888);

						Canvas canvas1 = new Canvas(m_canvasBitmap);
						Paint paint = new Paint();
						canvas1.drawColor(Color.WHITE);

						Paint p1 = new Paint();
						canvas1.drawBitmap(m_bitmap, canvas1.getWidth() / 4, canvas1.getHeight() / 4, p1);

						Canvas canvas_prame = new Canvas(m_canvasBitmapPrame);
						canvas_prame.drawColor(Color.WHITE);

						Paint p_prame = new Paint();
						canvas_prame.drawBitmap(m_bitmap, canvas1.getWidth() / 4, canvas1.getHeight() / 4, p_prame);
					} else {
						LogTemp.error("화면이 480 * 800 보다 작아~~");
						m_canvasBitmap = Bitmap.createBitmap((int) (m_bitmap.getWidth() * 1.5), (int) (m_bitmap.getHeight() * 1.5), Config.RGB_565);
						m_canvasBitmapPrame = Bitmap.createBitmap((int) (m_bitmap.getWidth() * 1.5), (int) (m_bitmap.getHeight() * 1.5), Config.ARGB_8888);

						Canvas canvas1 = new Canvas(m_canvasBitmap);
						Paint paint = new Paint();
						canvas1.drawColor(Color.WHITE);

						Paint p1 = new Paint();
						canvas1.drawBitmap(m_bitmap, canvas1.getWidth() / 3 / 2, canvas1.getHeight() / 3 / 2, p1);

						Canvas canvas_prame = new Canvas(m_canvasBitmapPrame);
						canvas_prame.drawColor(Color.WHITE);

						Paint p_prame = new Paint();
						canvas_prame.drawBitmap(m_bitmap, canvas1.getWidth() / 3 / 2, canvas1.getHeight() / 3 / 2, p_prame);

					}
				} catch (OutOfMemoryError e) {
					LogTemp.error(e.toString());
					ComFun.sendBC(m_context, "com.ixbenix.photoprinter.x46.MainActivity", "outofmemory");
				}
			}

		}

	}

	@Override
	public void onClick(View v) {

		// The count buttons are handled before the click throttle, so every tap changes the count,
		// within 1 to 3.
		if (v.getId() == R.id.iv_final_send_down) {

			if (Integer.parseInt(m_tv_final_send_count.getText().toString()) > 1) {
				m_tv_final_send_count.setText(Integer.parseInt(m_tv_final_send_count.getText().toString()) - 1 + "");
			}

		} else if (v.getId() == R.id.iv_final_send_up) {

			if (Integer.parseInt(m_tv_final_send_count.getText().toString()) < 3) {
				m_tv_final_send_count.setText(Integer.parseInt(m_tv_final_send_count.getText().toString()) + 1 + "");
			}

		}

		// All other buttons pass through ComFun.checkToTime with 1000 ms, and each accepted click
		// restamps m_clickTime.
		if (!ComFun.checkToTime(m_clickTime, 1000)) {
			return;
		} else {
			m_clickTime = System.currentTimeMillis();
		}

		switch (v.getId()) {
		case R.id.iv_send_image_top_back:

			((Activity) m_context).finish();

			break;

		case R.id.iv_send_image_top_resetcnt:

			// Manual reset mode only reports the count afterwards and never continues into a
			// print.
			m_IsAutoResetCountMode = false;

			sendTaskGo(CookPrint.get_print_5()); // 5 -  Reset Life Count

			break;

		case R.id.iv_send_image_top_home:
			// In edit mode, the user chooses whether to save the edited image first. Either way
			// the three earlier screens are closed by broadcast.
			if (MainActivity.s_isEdit) {
				AlertDialog.Builder alt_bld = new AlertDialog.Builder(m_context);
				alt_bld.setMessage(m_context.getString(R.string.msg_edit_save)).setCancelable(false).setPositiveButton(m_context.getString(R.string.word_ok), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {

						ComFun.saveImageFile(m_context, MainActivity.s_canvasBitmap, ComFun.getDate() + ".jpg");

						MainActivity.s_isReLoad = true;
						showToast(m_context.getString(R.string.word_save_complete));
						ComFun.sendBC(m_context, "com.ixbenix.photoprinter.attach.Photochoice", "cancel");
						ComFun.sendBC(m_context, "com.ixbenix.photoprinter.attach.Photoalbumlist", "cancel");
						ComFun.sendBC(m_context, "com.ixbenix.photoprinter.PhotoEdit.EditMain", "cancel");

						((Activity) m_context).finish();

					}
				}).setNegativeButton(m_context.getString(R.string.word_cancel), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						ComFun.sendBC(m_context, "com.ixbenix.photoprinter.attach.Photochoice", "cancel");
						ComFun.sendBC(m_context, "com.ixbenix.photoprinter.attach.Photoalbumlist", "cancel");
						ComFun.sendBC(m_context, "com.ixbenix.photoprinter.PhotoEdit.EditMain", "cancel");
						((Activity) m_context).finish();
					}
				});
				AlertDialog alert = alt_bld.create();
				alert.setCancelable(false);
				alert.show();
			} else {
				ComFun.sendBC(m_context, "com.ixbenix.photoprinter.attach.Photochoice", "cancel");
				ComFun.sendBC(m_context, "com.ixbenix.photoprinter.attach.Photoalbumlist", "cancel");
				ComFun.sendBC(m_context, "com.ixbenix.photoprinter.PhotoEdit.EditMain", "cancel");

				((Activity) m_context).finish();
			}
			break;

		case R.id.iv_send_image_top_print:

			m_IsAutoResetCountMode = true;

			// This flag marks printing as in progress, and the dialogs that end a print clear it.
			MainActivity.s_IsCheckPrinting = true;

			if (BCService.getInstance().isConnected()) {
				ImageGOGO();
			} else {
				showToast(getString(R.string.msg_wifi_connect_fail));
			}

			break;

		case R.id.iv_final_send_paperfull:

			if (!m_isPaperFull) {

				m_isPaperFull = true;

				// The active mode's button shows the "_off" image.
				m_iv_final_send_paperfull.setBackgroundResource(R.drawable.p4_paperfull_btn_off);
				m_iv_final_send_imagefull.setBackgroundResource(R.drawable.p4_imagefull_btn_on);

				// A cancelled AsyncTask skips onPostExecute, so only the new task updates the
				// views.
				if (m_imageDrawTask != null) {
					m_imageDrawTask.cancel(true);
					m_imageDrawTask = null;
				}

				m_imageDrawTask = new ImageDrawTask();
				m_imageDrawTask.execute();

			}

			break;

		case R.id.iv_final_send_imagefull:

			if (m_isPaperFull) {

				m_isPaperFull = false;

				m_iv_final_send_paperfull.setBackgroundResource(R.drawable.p4_paperfull_btn_on);
				m_iv_final_send_imagefull.setBackgroundResource(R.drawable.p4_imagefull_btn_off);

				if (m_imageDrawTask != null) {
					m_imageDrawTask.cancel(true);
					m_imageDrawTask = null;
				}

				m_imageDrawTask = new ImageDrawTask();
				m_imageDrawTask.execute();

			}

			break;

		default:
			break;

		}

	}

	private void showToast(String str) {
		Toast t = Toast.makeText(this, str, Toast.LENGTH_LONG);
		t.show();
	}


	/**
	 * Builds the print bitmap from what the user sees, saves it as a temporary JPEG, and hands it
	 * to BCService with the copy count.
	 */
	private void ImageGOGO() {

		// The previous m_bitmap is recycled before a new print-size bitmap is built in its place.
		if (m_bitmap != null) {
			m_bitmap.recycle();
			m_bitmap = null;
		}

		int max = BCService.PHOTO_SIZE_LONG;
		int min = BCService.PHOTO_SIZE_SHORT;

		float image_height = m_photoView.getHeight();
		float image_width = m_photoView.getWidth();

		Matrix matrix;

		if (MainActivity.s_isEdit) {
			matrix = m_photoView.getDisplayMatrix();

			if (MainActivity.s_isHeightLong) {

				m_bitmap = Bitmap.createBitmap(min, max, Bitmap.Config.ARGB_8888);
				// image_width and image_height are floats, so these divisions keep fractions. The
				// factors turn PhotoView's on-screen matrix into print pixels.
				matrix.postScale(min / image_width, max / image_height);
			} else {

				m_bitmap = Bitmap.createBitmap(max, min, Bitmap.Config.ARGB_8888);
				// Horizontal uses min/height and vertical uses max/width. The scale is uniform
				// when the view's aspect matches the print's. Example: a 1080×720 view and a
				// 1800×1200 print give 1200/720 = 1800/1080 ≈ 1.667.
				matrix.postScale(min / image_height, max / image_width);
			}

			Canvas rotateCanvas = new Canvas(m_bitmap);

			rotateCanvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
			rotateCanvas.drawColor(Color.WHITE);
			// The ARGB_8888 copy m_canvasBitmapPrame is rendered here. The RGB_565 m_canvasBitmap
			// is only for display.
			rotateCanvas.drawBitmap(m_canvasBitmapPrame, matrix, null);

		} else {
			if (m_isPaperFull) {
				// Paper-full mode prints the already composed print-size bitmap, with no matrix.
				m_bitmap = m_bitmapView.copy(Bitmap.Config.ARGB_8888, true);
			} else {

				matrix = m_photoView.getDisplayMatrix();

				if (MainActivity.s_isHeightLong) {

					m_bitmap = Bitmap.createBitmap(min, max, Bitmap.Config.ARGB_8888);
					matrix.postScale(min / image_width, max / image_height);
				} else {

					m_bitmap = Bitmap.createBitmap(max, min, Bitmap.Config.ARGB_8888);
					matrix.postScale(min / image_height, max / image_width);
				}

				Canvas rotateCanvas = new Canvas(m_bitmap);

				rotateCanvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
				rotateCanvas.drawColor(Color.WHITE);
				rotateCanvas.drawBitmap(m_canvasBitmapPrame, matrix, null);

			}
		}

		List<String> path_paths = new ArrayList<String>();
		tempPath = ComFun.saveBitmapToFile(m_context, m_bitmap, "photobeex46_temp.jpg");
		path_paths.add(tempPath);
		String printNum = m_tv_final_send_count.getText().toString();
		// The count text is always between 1 and 3, because the up and down buttons keep it there.
		int copyCount = Integer.parseInt(printNum);
		BCService.getInstance().printjob(m_context, path_paths, false, copyCount);

	}

	/**
	 * data is written imageSize times into an imageSize² buffer, so data.length must equal
	 * imageSize. A longer array overflows the buffer.
	 */
	private static IntBuffer makeBuffer(int[] data, int imageSize) {
		IntBuffer ib = IntBuffer.allocate(imageSize * imageSize);
		for (int i = 0; i < imageSize; i++) {
			ib.put(data);
		}
		((Buffer) ib).rewind();
		return ib;
	}

	private String fwPath = "";
	private String tempPath = "";

	/**
	 * Turns Wi-Fi on if needed. Unless a printer network is already usable, it shows the printer
	 * network picker and starts a scan.
	 */
	private void wifiShowList() {

		if (!MainActivity.s_wfMgr.isWifiEnabled()) {
			if (!MainActivity.m_IsNeedRestoreNetworkConfig) {
				// Save Network Info
				ComFun.SaveNetworkInfo(MainActivity.s_wfMgr);
			}
			MainActivity.s_wfMgr.setWifiEnabled(true);
			MainActivity.m_IsNeedRestoreNetworkConfig = true;
		}

		WifiInfo info = MainActivity.s_wfMgr.getConnectionInfo();
		DetailedState detailedState = WifiInfo.getDetailedStateOf(info.getSupplicantState());

		if (!info.getSSID().contains("PhotoBee-")
				|| info.getIpAddress() == 0
				|| ((detailedState != NetworkInfo.DetailedState.CONNECTED) && (detailedState != NetworkInfo.DetailedState.OBTAINING_IPADDR))) {

			// wifi 선택창
			m_layout = null;
			m_layout = m_inflater.inflate(R.layout.wifi_dialog, (ViewGroup) findViewById(R.id.fl_wifi_dialog));

			m_listViewWifi = (ListView) m_layout.findViewById(R.id.lv_wifi_dialog);

			m_wifiPro = (ProgressBar) m_layout.findViewById(R.id.lv_wifi_dialog_pro);
			m_tvWifiDialogPowerCheck = (TextView) m_layout.findViewById(R.id.tv_wifi_dialog_power_check);

			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(m_listViewWifi.getLayoutParams());
			params.height = m_display.getWidth() / 2;
			m_listViewWifi.setLayoutParams(params);

			Button btnOk = (Button) m_layout.findViewById(R.id.btn_wifi_ok);
			btnOk.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					wifiInit();

				}
			});

			Button btnCacel = (Button) m_layout.findViewById(R.id.btn_wifi_cancel);
			btnCacel.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (m_alert != null) {
						m_alert.dismiss();
						m_alert.cancel();
					}

				}
			});

			wifiInit();

			AlertDialog.Builder builder = new AlertDialog.Builder(m_context);
			m_alert = builder.create();
			m_alert.setCancelable(false);
			m_alert.setView(m_layout);
			m_alert.show();
		}
	}

	/**
	 * Every printer command goes through here. The buffer is kept in m_sendTempArray so retry
	 * dialogs and the connection check can resend it.
	 */
	private void sendTaskGo(byte[] tcpBuf) {

		m_sendTempArray = tcpBuf;
		// Network settings are saved only once, before Wi-Fi is first turned on. The flag marks
		// that a restore is pending.
		if (!MainActivity.s_wfMgr.isWifiEnabled()) {
			if (!MainActivity.m_IsNeedRestoreNetworkConfig) {
				// Save Network Info
				ComFun.SaveNetworkInfo(MainActivity.s_wfMgr);
			}
			MainActivity.s_wfMgr.setWifiEnabled(true);
			MainActivity.m_IsNeedRestoreNetworkConfig = true;
		}

		WifiInfo info = MainActivity.s_wfMgr.getConnectionInfo();

		// A null SSID offers a retry of the same command, kept in m_sendTempArray.
		if (info.getSSID() == null) {
			// 재시도 팝업

			AlertDialog.Builder alt_bld = new AlertDialog.Builder(m_context);
			alt_bld.setMessage(m_context.getString(R.string.msg_photo_send_fail_re)).setCancelable(false).setPositiveButton(m_context.getString(R.string.word_re_request), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {

					sendTaskGo(m_sendTempArray);
				}
			}).setNegativeButton(m_context.getString(R.string.word_cancel), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {

				}
			});

			AlertDialog alert = alt_bld.create();

			alert.setCancelable(false);
			alert.show();

		} else if (!info.getSSID().contains("PhotoBee-")) {
			wifiShowList();
		} else {
			DetailedState detailedState = WifiInfo.getDetailedStateOf(info.getSupplicantState());

			// A send needs the printer SSID, a nonzero IP, and a state of CONNECTED or
			// OBTAINING_IPADDR. Anything else reopens the network list.
			if (info.getSSID().contains("PhotoBee-") && info.getIpAddress() != 0
					&& ((detailedState == NetworkInfo.DetailedState.CONNECTED) || (detailedState == NetworkInfo.DetailedState.OBTAINING_IPADDR))) {

				// Only one SendTask exists at a time, and a new command cancels the running one.
				if (m_sendTask != null) {
					m_sendTask.cancel(true);
					m_sendTask = null;
				}

				m_sendTask = new SendTask(tcpBuf);
				// From API 11, plain execute() runs tasks one at a time. The thread pool lets this
				// send run while another task of this screen is still running.
				if (Build.VERSION.SDK_INT >= 11) {
					m_sendTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
				} else {
					m_sendTask.execute();
				}

			} else {
				wifiShowList();
			}

		}

	}

	class SendTask extends AsyncTask<String, String, Boolean> {

		byte[] tcpBuf;
		byte[] buffer;
		byte[] tempBuffer;
		int image_width, image_height, tempIndexRGB, tempRgbRG, tempRgbB, tempRgbG, tempCount;
		byte[] tempRGB;
		Handler mHandler1, mHandler2, mHandler3, mHandler4, mHandler5;
		boolean timedOut;

		private void removeWatchdogs() {
			Handler[] handlers = { mHandler1, mHandler2, mHandler3, mHandler4, mHandler5 };
			for (Handler h : handlers) {
				if (h != null) {
					h.removeCallbacksAndMessages(null);
				}
			}
		}

		/**
		 * Runs on the main thread, because the Handlers need its Looper. Each command byte starts
		 * its own watchdog: 3 s for 0x01, 0x02 and 0x04, 12 s for 0x20, and 4 s for 0x05. When the
		 * watchdog fires, it closes the socket and shows the failure dialog. Command 0x01 also
		 * opens the progress dialog, which the 0x20 result closes.
		 */
		public SendTask(final byte[] tcpBufSData) {

			// Cleared again in onPostExecute.
			MainActivity.s_IsBusyPrinterSocket = true;

			if (tcpBufSData[0] == 0x01) { // 사진 보낼때 초기 프로그래스바 생성
				mHandler1 = new Handler();
				mHandler1.postDelayed(new Runnable() {
					@Override
					public void run() {

						try {
							timedOut = true;
							LogTemp.error("상태 Send 3초 후 소켓 자동 종료");
							m_socketManager.closeSocket();
						} catch (IOException e1) {
							LogTemp.error(e1.toString());
						}
						sendFail();
					}
				}, 3000);

				LogTemp.error("사진 프로그래스바 시작");

				if (m_progressDialog != null) {
					m_progressDialog.cancel();
					m_progressDialog = null;
				}
				m_progressDialog = new ProgressDialog(m_context);
				m_progressDialog.setMessage(m_context.getString(R.string.msg_send_photo));
				m_progressDialog.setCancelable(false);
				m_progressDialog.show();

			}

			if (tcpBufSData[0] == 0x02) { // 프린터 정보 조회
				mHandler2 = new Handler();
				mHandler2.postDelayed(new Runnable() {
					@Override
					public void run() {

						try {
							timedOut = true;
							LogTemp.error("프린터 정보 Send 3초 후 소켓 자동 종료");
							m_socketManager.closeSocket();
						} catch (IOException e1) {
							LogTemp.error(e1.toString());
						}
						sendFail();
					}
				}, 3000);

			}

			if (tcpBufSData[0] == 0x20) { // 사진 전송
				mHandler3 = new Handler();
				mHandler3.postDelayed(new Runnable() {
					@Override
					public void run() {

						try {
							timedOut = true;
							LogTemp.error("사진 전송 Send 12초 후 소켓 자동 종료");
							m_socketManager.closeSocket();
						} catch (IOException e1) {
							LogTemp.error(e1.toString());
						}
						sendFail();
					}
				}, 12000);

			}

			if (tcpBufSData[0] == 0x04) { // 현재 인쇄중인 사진
				mHandler4 = new Handler();
				mHandler4.postDelayed(new Runnable() {
					@Override
					public void run() {

						try {
							timedOut = true;
							LogTemp.error("현재 인쇄중인 사진 Send 3초 후 소켓 자동 종료");
							m_socketManager.closeSocket();
						} catch (IOException e1) {
							LogTemp.error(e1.toString());
						}
						sendFail();
					}
				}, 3000);

			}

			if (tcpBufSData[0] == 0x05) { // Reset Life Count
				mHandler5 = new Handler();
				mHandler5.postDelayed(new Runnable() {
					@Override
					public void run() {

						try {
							timedOut = true;
							LogTemp.error("Reset Life Count Send 5초 후 소켓 자동 종료");
							m_socketManager.closeSocket();
						} catch (IOException e1) {
							LogTemp.error(e1.toString());
						}
						sendFail();
					}
				}, 4000);

			}

			tcpBuf = tcpBufSData;
			tempBuffer = null;
			m_wifiStatus = "";

			LogTemp.error("//////////// SendTask //////////////");
		}

		@Override
		protected Boolean doInBackground(String... params) {

			try {
				String printer_name = "";
				WifiInfo info = MainActivity.s_wfMgr.getConnectionInfo();
				if (info != null) {
					printer_name = info.getSSID();
				}
				LogTemp.warning("printer_name:" + printer_name);
				String printer_ip = "";
				SharedPreferences settings = getSharedPreferences("my_info", 0);
				// The address cached in m_socketManager is reused only while the connected SSID
				// matches the one it was found for.
				if (printer_name.equals(m_socketManager.m_printer_name) && m_socketManager.m_printer_ip.length() != 0) {
					printer_ip = m_socketManager.m_printer_ip;
				}
				LogTemp.warning("printer_ip0:" + printer_ip);
				// With no cached address, the first fixed address is probed and then the second.
				// The first that answers is cached and stored under "ip_" plus the SSID. If
				// neither answers, printer_ip stays empty.
				if (printer_ip.length() == 0) {
					if (m_socketManager.CheckingConnect("192.168.10.1")) {
						m_socketManager.m_printer_name = printer_name;
						m_socketManager.m_printer_ip = "192.168.10.1";
						SharedPreferences.Editor editor = settings.edit();
						editor.putString("ip_" + printer_name, "192.168.10.1");
						editor.commit();
						LogTemp.warning("printer_ip1:" + "192.168.10.1");
					} else if (m_socketManager.CheckingConnect("192.168.10.2")) {
						m_socketManager.m_printer_name = printer_name;
						m_socketManager.m_printer_ip = "192.168.10.2";
						SharedPreferences.Editor editor = settings.edit();
						editor.putString("ip_" + printer_name, "192.168.10.2");
						editor.commit();
						LogTemp.warning("printer_ip2:" + "192.168.10.2");
					}
				} else {
					m_socketManager.m_printer_name = printer_name;
					m_socketManager.m_printer_ip = printer_ip;
					LogTemp.warning("printer_ip3:" + printer_ip);
				}

				m_socketManager.sendMsg(tcpBuf);

				if (tcpBuf[0] == 0x20) {
					LogTemp.error("0x0020h   이미지 보내야 함!");
					byte[] printImage1;
					// Only a zero in byte 3 of the command sends raw converted pixels. Any other
					// value sends the bytes of m_file unchanged.
					if (tcpBuf[3] == 0x00) {
						// Landscape bitmaps are turned 90 degrees, so the raw data always goes out
						// with height at least width.
						if (m_bitmap.getHeight() < m_bitmap.getWidth()) {
							m_canvasBitmap = ComFun.bitmapRotateWithMessage(m_context, m_bitmap, 90);
						} else {
							m_canvasBitmap = m_bitmap.copy(Bitmap.Config.ARGB_8888, true);
						}
						image_height = m_canvasBitmap.getHeight();
						image_width = m_canvasBitmap.getWidth();

						printImage1 = new byte[image_height * image_width * 3];

						// Each pixel's channels are inverted (255 minus the value) and written in
						// runs of 732 pixels. A run fills three consecutive 732-byte blocks: blue
						// in the first, green in the second, red in the third. Pixel 0 lands at
						// blue 0, green 732 and red 1464. Pixel 732 starts the next run at blue
						// 2196. The byte casts still give the inverted value: red 200 is written
						// as 55, and red 10 as 245 (0xF5). When the pixel count is a multiple of
						// 732, these runs fill printImage1 exactly.
						tempRgbRG = 2;// R
						tempRgbG = 1; // G
						tempRgbB = 0; // B
						tempIndexRGB = 0;
						int[] pixels = new int[image_width * image_height];

						m_canvasBitmap.getPixels(pixels, 0, image_width, 0, 0, image_width, image_height);
						for (int h = 0; h < image_height; h++) {
							for (int w = 0; w < image_width; w++) {
								int index = h * image_width + w;
								printImage1[(tempRgbRG * 732) + tempIndexRGB] = (byte) (255 - (byte) ((pixels[index] >> 16) & 0xFF));
								printImage1[(tempRgbG * 732) + tempIndexRGB] = (byte) (255 - (byte) ((pixels[index] >> 8) & 0xFF));
								printImage1[(tempRgbB * 732) + tempIndexRGB] = (byte) (255 - (byte) ((pixels[index]) & 0xFF));

								tempIndexRGB++;
								if (tempIndexRGB == 732) {
									tempRgbRG += 3;
									tempRgbG += 3;
									tempRgbB += 3;
									tempIndexRGB = 0;
								}
							}
						}

					} else {
						printImage1 = new byte[(int) m_file.length()];
						try {
							FileInputStream fis = new FileInputStream(m_file);
							fis.read(printImage1);
							fis.close();
						} catch (Exception e) {
							LogTemp.error(e.toString());
						}
					}

					LogTemp.error("0x0020h   이미지 보낼 프로토콜 전송!");
					m_socketManager.sendMsg(printImage1);
				}

				if (tcpBuf[0] == 0x2c) {
					m_socketManager.sendMsg(CookPrint.get_print_2c_2(0x06));
				}

				if (tcpBuf[0] == 0x01) {
					m_socketManager.sendMsg(CookPrint.get_print_1());
				}

			} catch (Exception e) {
				m_wifiStatus = "SendTask실패->" + e.toString();
				LogTemp.error(e.toString());
				return false;
			}

			// 15 * 1024 * 4 = 61440 bytes per read. A longer reply arrives in several chunks, and
			// only the last one survives.
			buffer = new byte[15 * 1024 * 4];

			InputStream inStream = null;

			try {
				inStream = m_socketManager.getSocket().getInputStream();

				// Reading continues until the printer closes the connection. Each chunk replaces
				// tempBuffer, so only the last chunk is parsed in onPostExecute. If the peer
				// closes without sending anything, tempBuffer stays null.
				while ((m_readLangth = inStream.read(buffer)) != -1) {
					tempCount = m_readLangth;
					tempBuffer = new byte[m_readLangth];

					System.arraycopy(buffer, 0, tempBuffer, 0, m_readLangth);

					LogTemp.error("$$$$$$$$ 받은 데이터->" + ComFun.byteArrayToHex(tempBuffer));

					runOnUiThread(new Runnable() {
						public void run() {

						}
					});

				}

			} catch (Exception e) {
				m_wifiStatus = "ReadTask실패->" + e.toString();
				LogTemp.error(e.toString());
				return false;
			} finally {
				if (inStream != null) {
					try {
						inStream.close();
					} catch (IOException e) {
						LogTemp.error(e.toString());
					}
				}

			}

			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// The busy flag is cleared here, and the socket is closed after every command.
			MainActivity.s_IsBusyPrinterSocket = false;
			try {
				LogTemp.error("SendTask 소켓 연결 끊기");
				m_socketManager.closeSocket();
			} catch (IOException e1) {
				LogTemp.error(e1.toString());
			}

			if (tcpBuf[0] == 0x01) { // 사진 보낼때 초기 프로그래스바 생성
				try {
					mHandler1.removeMessages(0);
				} catch (Exception e) {
					LogTemp.error(e.toString());
				}
			}

			if (tcpBuf[0] == 0x02) { // 프린터 정보 조회

				try {
					mHandler2.removeMessages(0);
				} catch (Exception e) {
					LogTemp.error(e.toString());
				}
			}

			if (tcpBuf[0] == 0x20) { // 사진 전송

				if (m_progressDialog != null) {
					m_progressDialog.cancel();
					m_progressDialog = null;
				}

				try {
					mHandler3.removeMessages(0);
				} catch (Exception e) {
					LogTemp.error(e.toString());
				}
			}

			if (tcpBuf[0] == 0x04) { // 현재 인쇄중인 사진

				try {
					mHandler4.removeMessages(0);
				} catch (Exception e) {
					LogTemp.error(e.toString());
				}
			}

			if (tcpBuf[0] == 0x05) { // Reset Life Count

				try {
					mHandler5.removeMessages(0);
				} catch (Exception e) {
					LogTemp.error(e.toString());
				}
			}

			if (result) {
				m_wifiStatus = "SendTask 성공!";
				LogTemp.error(" >>>>>>>  SendTask 성공  <<<<<<<<<");

				// tempBuffer => response

				if (tempBuffer != null) {
					if (tcpBuf[0] == 0x01) {

						// Status replies of any length other than 8 bytes are ignored silently.
						// The progress dialog stays up until the watchdog fires.
						if (tempBuffer.length == 8) {

							boolean isMultiCopy = false;
							if (!m_tv_final_send_count.getText().toString().equals("1")) {
								isMultiCopy = true;
							}

							byte[] convertInt = new byte[4];
							convertInt[0] = tempBuffer[4];
							convertInt[1] = tempBuffer[5];

							// Only reply bytes 4 and 5 go into the four-byte array. The upper two
							// stay zero before the CPPFormInt conversion.
							int remainBattery = ComFun.byteArrayToInt(ComFun.CPPFormInt(convertInt));
							// remain battery 찍을 배터리보다 커야해요 ..
							if (CookPrint.isBattery(m_context, isMultiCopy, remainBattery)) {
								m_codeArray = ComFun.byteArrayToHex(tempBuffer).split(" ");

								// The status key is the hex of the second reply byte followed by
								// the first, so reply bytes 00 78 give "7800". The code relies on
								// byteArrayToHex producing space-separated pairs.
								if (CookPrint.isError(m_context, m_codeArray[1] + m_codeArray[0], m_codeArray[1], m_codeArray[0])) {
									if (m_progressDialog != null) {
										m_progressDialog.cancel();
										m_progressDialog = null;
									}
								} else {
									m_tempBufferStatus = tempBuffer;
									sendTaskGo(CookPrint.get_print_2());
								}
							} else {

								if (m_progressDialog != null) {
									m_progressDialog.cancel();
									m_progressDialog = null;
								}

								AlertDialog.Builder alt_bld = new AlertDialog.Builder(m_context);
								alt_bld.setMessage(m_context.getString(R.string.msg_status_error_b800)).setCancelable(false).setPositiveButton(m_context.getString(R.string.word_ok), new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int id) {

									}
								});
								AlertDialog alert = alt_bld.create();

								alert.setCancelable(false);
								alert.show();
							}

						}

					} else if (tcpBuf[0] == 0x02) {
						String responseValue = ComFun.byteArrayToHex(tempBuffer);
						String[] rArray = responseValue.split(" ");

						// The MAC is built from reply bytes 13 down to 8, in reverse order, joined
						// with dashes.
						String mac = rArray[13] + "-" + rArray[12] + "-" + rArray[11] + "-" + rArray[10] + "-" + rArray[9] + "-" + rArray[8];
						mac = mac.toUpperCase();

						LogTemp.error("mac->" + mac);
						MainActivity.s_editor.putString("mac", mac);

						// The hex text of each byte is parsed as decimal, so byte 0x12 becomes
						// version part 12.
						int Byte5Version = Integer.parseInt(rArray[5]);
						int Byte4Version = Integer.parseInt(rArray[4]);

						LogTemp.error("버전:" + Byte5Version + "." + Byte4Version);

						MainActivity.s_editor.putString("version", Byte5Version + "." + Byte4Version);

						MainActivity.s_editor.commit();

						// Life Count
						m_IsResultOfResetLifeCount = false;
						sendTaskGo(CookPrint.get_print_4());
					} else if (tcpBuf[0] == 0x04) {

						byte[] convertInt = new byte[4];
						convertInt[0] = tempBuffer[8];
						convertInt[1] = tempBuffer[9];
						convertInt[2] = tempBuffer[10];
						convertInt[3] = tempBuffer[11];

						byte[] kk = ComFun.CPPFormInt(convertInt);
						int ia = ComFun.byteArrayToInt(kk);
						MainActivity.s_editor.putString("total_count", "" + ia);
						MainActivity.s_editor.commit();

						// A count of zero after a reset means success. In auto mode a zero count
						// continues into the status query. A nonzero count stops the print. In
						// manual mode the result is only reported.
						if (m_IsResultOfResetLifeCount) {
							if (m_IsAutoResetCountMode) {
								if (ia == 0) {
									sendTaskGo(CookPrint.get_print_1());
								} else {
									AlertDialog.Builder builder = new AlertDialog.Builder(m_context);
									builder.setMessage("Life count reset -> Fail (Count=" + ia + ")\n" + "The print has been canceled.");
									builder.setCancelable(false);
									builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int id) {
										}
									});
									AlertDialog alert11 = builder.create();
									alert11.show();
								}
							} else {
								AlertDialog.Builder builder = new AlertDialog.Builder(m_context);
								if (ia == 0) {
									builder.setMessage("Life count reset -> Success(Count=0)");
								} else {
									builder.setMessage("Life count reset -> Fail (Count=" + ia + ")");
								}
								builder.setCancelable(false);
								builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int id) {
									}
								});
								AlertDialog alert11 = builder.create();
								alert11.show();
							}
							return;
						}

						// Byte 2 of the status reply saved from the 0x01 step must be 0x01 before
						// the image is sent. Otherwise the buffer-check dialog offers to restart
						// from the status query.
						if (m_tempBufferStatus[2] == 0x01) {
							// 현재 남은 버퍼가 있는지 없는지
							if (isInfo(m_context, (m_codeArray[1] + m_codeArray[0]))) {
								ImageGOGO();
							} else {
								if (m_progressDialog != null) {
									m_progressDialog.cancel();
									m_progressDialog = null;
								}
							}

						} else {
							if (m_progressDialog != null) {
								m_progressDialog.cancel();
								m_progressDialog = null;
							}

							AlertDialog.Builder lert_bld = new AlertDialog.Builder(m_context);
							lert_bld.setMessage(m_context.getString(R.string.msg_buffer_check)).setCancelable(false).setPositiveButton(m_context.getString(R.string.word_re_request), new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {

									sendTaskGo(CookPrint.get_print_1());

								}
							}).setNegativeButton(m_context.getString(R.string.word_cancel), new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {

									MainActivity.s_IsCheckPrinting = false;
								}
							});

							AlertDialog alert11 = lert_bld.create();

							alert11.setCancelable(false);
							alert11.show();
						}

					} else if (tempBuffer[0] == (byte) 0x20) {

						if (m_progressDialog != null) {
							m_progressDialog.cancel();
							m_progressDialog = null;
						}

						byte[] convertInt = new byte[4];
						convertInt[0] = tempBuffer[2];
						convertInt[1] = tempBuffer[3];

						byte[] kk = ComFun.CPPFormInt(convertInt);
						int ia = ComFun.byteArrayToInt(kk);

						// Reply bytes 2 and 3 hold the result code, and zero means the photo was
						// accepted.
						if (ia == 0) { // 사진 전송 완료

							LogTemp.error("사진 전송 성공->" + ia);
							AlertDialog.Builder alt_bld = new AlertDialog.Builder(m_context);

							String msg = m_context.getString(R.string.msg_photo_send_complete);
							alt_bld.setMessage(msg).setCancelable(false).setPositiveButton(m_context.getString(R.string.word_ok), new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {

									MainActivity.s_IsCheckPrinting = false;

									File checkWifiDisFile = new File(Environment.getExternalStorageDirectory().getAbsoluteFile()
										+ "/photo_system/wifi_dis.txt");
									if (checkWifiDisFile.exists()) {
										LogTemp.warning("MainActivity.wifiDiscon()");
										MainActivity.wifiDiscon();
										((Activity) m_context).finish();
									} else {
										LogTemp.warning("No MainActivity.wifiDiscon()");
										ComFun.sendBC(m_context, "com.ixbenix.photoprinter.attach.Photochoice",
											"cancel");
										ComFun.sendBC(m_context, "com.ixbenix.photoprinter.attach.Photoalbumlist",
											"cancel");
										ComFun.sendBC(m_context, "com.ixbenix.photoprinter.PhotoEdit.EditMain",
											"cancel");
										doSaveLogPrintByImage();
										((Activity) m_context).finish();
									}
								}
							});

							AlertDialog alert11 = alt_bld.create();

							alert11.setCancelable(false);
							alert11.show();

						} else {

							LogTemp.error("사진 전송 실패->" + ia);

							AlertDialog.Builder alt_bld = new AlertDialog.Builder(m_context);
							alt_bld.setMessage(m_context.getString(R.string.msg_photo_send_fail_re)).setCancelable(false).setPositiveButton(m_context.getString(R.string.word_re_request), new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {

									sendTaskGo(CookPrint.get_print_1());
								}
							}).setNegativeButton(m_context.getString(R.string.word_cancel), new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {

									MainActivity.s_IsCheckPrinting = false;
								}
							});

							AlertDialog alert = alt_bld.create();

							alert.setCancelable(false);
							alert.show();

						}
					}

				} else {
					LogTemp.error("tempBuffer == null");
					// The reset command gets no reply, so an empty read is the normal outcome
					// here. After a one-second pause the count is queried again, with
					// m_IsResultOfResetLifeCount set so the 0x04 reply is read as a reset result.
					// The pause runs on the main thread.
					if (tcpBuf[0] == (byte) 0x05) {
						try {
							Thread.sleep(1000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						LogTemp.error("sendTaskGo(CookPrint.get_print_4()); //총 카운트");
						m_IsResultOfResetLifeCount = true;
						sendTaskGo(CookPrint.get_print_4());
					}
				}

			} else if (!timedOut) {
				sendFail();

			}

		}

	}

	/**
	 * Used by the watchdogs and failed sends. It closes the progress dialog and offers to retry
	 * the last command.
	 */
	private void sendFail() {
		if (m_progressDialog != null) {
			m_progressDialog.cancel();
			m_progressDialog = null;
		}

		LogTemp.error(" >>>>>>>  SendTask 실패   <<<<<<<<<");

		AlertDialog.Builder alt_bld = new AlertDialog.Builder(m_context);
		alt_bld.setMessage(m_context.getString(R.string.msg_request_failed)).setCancelable(false).setPositiveButton(m_context.getString(R.string.word_re_request), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				// A retry resends the last command passed to sendTaskGo.
				if (m_sendTempArray != null) {
					sendTaskGo(m_sendTempArray);
				}

			}
		}).setNegativeButton(m_context.getString(R.string.word_cancel), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {

			}
		});
		AlertDialog alert = alt_bld.create();
		alert.setCancelable(false);
		alert.show();

	}

	private boolean isInfo(Context con, String errorHex) {
		LogTemp.error("isError 인포 코드-> " + errorHex);
		// "6000" and "7800" show a notice whose OK button sends the image. The method returns
		// false, so the caller only closes the progress dialog. Every other code returns true and
		// the image is sent directly.
		if (errorHex.equals("6000")) {
			AlertDialog.Builder alt_bld = new AlertDialog.Builder(con);
			alt_bld.setMessage(con.getString(R.string.msg_status_info_6000)).setCancelable(false).setPositiveButton(con.getString(R.string.word_ok), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {

					ImageGOGO();

				}
			});

			AlertDialog alert = alt_bld.create();
			alert.setCancelable(false);
			alert.show();

			return false;

		} else if (errorHex.equals("7800")) {

			AlertDialog.Builder alt_bld = new AlertDialog.Builder(con);
			alt_bld.setMessage(con.getString(R.string.msg_status_info_7800)).setCancelable(false).setPositiveButton(con.getString(R.string.word_ok), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {

					ImageGOGO();

				}
			});

			AlertDialog alert = alt_bld.create();
			alert.setCancelable(false);
			alert.show();

			return false;

		}

		return true;
	}

	@Override
	protected void onPause() {

		try {
			LogTemp.error("onPause wifiReceiver 브로드캐스팅 종료111111");
			// Unregistering a receiver that is not registered throws, so each call is wrapped.
			// This lets pause and destroy run in any state.
			unregisterReceiver(wifiReceiver);
			LogTemp.error("onPause wifiReceiver 브로드캐스팅 종료2222222");
		} catch (Exception e) {
			LogTemp.error(e.toString());
		}

		try {
			LogTemp.error("onPause wifiReceiver2 브로드캐스팅 종료111111");
			unregisterReceiver(wifiReceiver2);
			LogTemp.error("onPause wifiReceiver2 브로드캐스팅 종료2222222");
		} catch (Exception e) {
			LogTemp.error(e.toString());
		}

		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A draw task still running keeps its bitmaps; they are left to the collector.
		boolean drawing = m_imageDrawTask != null && m_imageDrawTask.getStatus() != AsyncTask.Status.FINISHED;

		MainActivity.s_IsCheckPrinting = false;

		if (m_sendTask != null) {
			m_sendTask.removeWatchdogs();
			m_sendTask.cancel(true);
			m_sendTask = null;
		}

		if (m_checkWifiTask != null) {
			m_checkWifiTask.cancel(true);
			m_checkWifiTask = null;
		}

		if (!drawing && m_canvasBitmap != null) {
			m_canvasBitmap.recycle();

			m_canvasBitmap = null;
		}

		if (m_imageDrawTask != null) {
			m_imageDrawTask.cancel(true);
			m_imageDrawTask = null;
		}

		if (!drawing && m_canvasBitmapPrame != null) {
			m_canvasBitmapPrame.recycle();
			m_canvasBitmapPrame = null;
		}

		if (!drawing && m_bitmap != null) {
			m_bitmap.recycle();
			m_bitmap = null;
		}

		if (!drawing && m_bitmapView != null) {
			m_bitmapView.recycle();
			m_bitmapView = null;
		}

		if (m_progressDialog != null) {
			m_progressDialog.cancel();
			m_progressDialog = null;
		}

		try {
			LogTemp.error("onDestroy --- 와이파이 브로드캐스팅 종료111111");
			unregisterReceiver(wifiReceiver);
			LogTemp.error("onDestroy --- 와이파이 브로드캐스팅 종료2222222");
		} catch (Exception e) {
			LogTemp.error(e.toString());
		}

		try {
			LogTemp.error("onDestroy --- wifiReceiver2 브로드캐스팅 종료111111");
			unregisterReceiver(wifiReceiver2);
			LogTemp.error("onDestroy --- wifiReceiver2 브로드캐스팅 종료2222222");
		} catch (Exception e) {
			LogTemp.error(e.toString());
		}

		try {
			if (m_FinalSend != null) {
				unregisterReceiver(m_FinalSend); // 브로드케스트 객체 해제
				// Nulling the receiver keeps a second onDestroy path from unregistering it again.
				m_FinalSend = null;
			}
		} catch (Exception e) {
			LogTemp.error(e.toString());
		}

	}

	/**
	 * Waits up to 10 s for a usable printer connection. On success it resends the pending command.
	 * On failure it offers manual joining or password entry.
	 */
	public class CheckWifiTask extends AsyncTask<Boolean, Boolean, Boolean> {

		int timeSet;

		long timeSave;

		public CheckWifiTask() {

			if (m_progressDialog != null) {
				m_progressDialog.cancel();
				m_progressDialog = null;
			}
			m_progressDialog = new ProgressDialog(m_context);
			m_progressDialog.setMessage(m_context.getString(R.string.msg_wait));
			m_progressDialog.setCancelable(false);
			m_progressDialog.show();

			timeSet = 10000;
			timeSave = System.currentTimeMillis();
		}

		String logWifi = "";

		@Override
		protected Boolean doInBackground(Boolean... params) {

			// Polls with no pause between checks. Exceptions are logged, and polling continues
			// until success, cancel, an authentication error or the time limit.
			while (true) {

				try {

					if (isCancelled()) {
						return false;
					}

					WifiInfo info = MainActivity.s_wfMgr.getConnectionInfo();
					DetailedState detailedState = WifiInfo.getDetailedStateOf(info.getSupplicantState());

					if (!logWifi.equals(detailedState.toString())) {
						logWifi = detailedState.toString();
						LogTemp.error("와이파이 상태->" + logWifi);
					}

					if (info.getSSID().contains("PhotoBee-")
							&& info.getIpAddress() != 0
							&& ((detailedState == NetworkInfo.DetailedState.CONNECTED) || (detailedState == NetworkInfo.DetailedState.OBTAINING_IPADDR))) {

						// give the connection time to settle before sending
						Thread.sleep(3 * 1000);
						break;
					}

					// wifiReceiver2 clears this flag on an authentication error.
					if (!MainActivity.s_isAuthenticating) {
						return false;
					}

					// timeSet is 10000 ms from construction.
					if (ComFun.checkToTime(timeSave, timeSet)) {
						return false;
					}

				} catch (Exception e) {

					LogTemp.error(e.toString());
				}

			}

			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);

			if (m_progressDialog != null) {
				m_progressDialog.cancel();
				m_progressDialog = null;
			}

			try {
				unregisterReceiver(wifiReceiver2);
			} catch (Exception e) {
				LogTemp.error(e.toString());
			}

			WifiInfo info = MainActivity.s_wfMgr.getConnectionInfo();
			DetailedState detailedState = WifiInfo.getDetailedStateOf(info.getSupplicantState());
			LogTemp.error("와이파이 접속 상태->" + detailedState.toString());

			if (result) {

				if (m_sendTempArray != null) {
					sendTaskGo(m_sendTempArray);
				}

			} else {
				// s_isAuthenticating still true here means the 10 s ran out without an
				// authentication error. The manual dialog is shown then. An authentication error
				// leads to the password prompt instead.
				if (MainActivity.s_isAuthenticating) {

					if (m_alert != null) {
						m_alert.dismiss();
						m_alert.cancel();
						m_alert = null;
					}

					m_layout = null;
					m_layout = m_inflater.inflate(R.layout.wifi_dialog_manual, (ViewGroup) findViewById(R.id.fl_wifi_dialog_manual));

					m_tvWifiDialogPowerCheck = (TextView) m_layout.findViewById(R.id.tv_wifi_dialog_power_check_manual);

					FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.LEFT | Gravity.CENTER_VERTICAL);
					params.height = m_display.getWidth() / 2;
					params.setMargins(10, 10, 10, 10);
					m_tvWifiDialogPowerCheck.setLayoutParams(params);
					m_tvWifiDialogPowerCheck.setGravity(Gravity.CENTER);

					SharedPreferences settings = getSharedPreferences("my_info", 0);

					String password = "";
					if (info != null && info.getSSID() != null) {
						password = settings.getString(info.getSSID() + "_password", "");
					}
					// The lookup order is the per-SSID password, then the global one, then a
					// built-in default.
					if (password.length() == 0) {
						password = settings.getString("print_password", "12345678");
					}

					// The layout text contains the "@@PW@@" placeholder, which is replaced by the
					// password in use.
					String tempString = m_tvWifiDialogPowerCheck.getText().toString().replace("@@PW@@", password);
					m_tvWifiDialogPowerCheck.setText(tempString);

					Button btnOk = (Button) m_layout.findViewById(R.id.btn_wifi_ok_manual);
					btnOk.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							if (m_alert != null) {
								m_alert.dismiss();
								m_alert.cancel();
								m_alert = null;
							}

						}
					});

					AlertDialog.Builder builder = new AlertDialog.Builder(m_context);
					m_alert = builder.create();
					m_alert.setCancelable(false);
					m_alert.setView(m_layout);
					m_alert.show();
					return;
				}

				m_dialog = createSerialDialog();
				m_dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

				m_dialog.setView(m_input);
				m_dialog.setCancelable(false);

				// The positive button's listener is replaced once the dialog is shown. That keeps
				// the dialog open when the input is rejected.
				m_dialog.setOnShowListener(new DialogInterface.OnShowListener() {

					@Override
					public void onShow(DialogInterface arg0) {
						Button button = m_dialog.getButton(AlertDialog.BUTTON_POSITIVE);
						button.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {

								// Accepts 8 to 63 characters, the WPA passphrase length range. The
								// password is saved both as the global password and under the
								// current SSID, and then the status query restarts.
								if (m_input.getText().toString().length() > 7 && m_input.getText().toString().length() < 64) {
									MainActivity.s_imm.hideSoftInputFromWindow(m_input.getWindowToken(), 0);

									String login_id = m_input.getText().toString();

									SharedPreferences settings = getSharedPreferences("my_info", 0);
									SharedPreferences.Editor editor = settings.edit();
									editor.putString("print_password", login_id);

									WifiInfo info = MainActivity.s_wfMgr.getConnectionInfo();
									if (info != null && info.getSSID() != null) {
										editor.putString(info.getSSID() + "_password", login_id);
									}

									editor.commit();

									sendTaskGo(CookPrint.get_print_1());
									m_dialog.dismiss();

								} else {

									Toast toast = Toast.makeText(m_context, m_context.getString(R.string.msg_wifi_password), Toast.LENGTH_SHORT);
									toast.setGravity(Gravity.CENTER, 0, 0);
									toast.show();
								}

							}
						});
					}
				});

				m_dialog.show();

			}
		}

	}

	private AlertDialog createSerialDialog() {
		m_input = new EditText(m_context);

		InputFilter filter = new InputFilter() {

			public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
				// An insertion is accepted only if all of it is lowercase letters and digits.
				// Pasted text with one other character is dropped whole.
				Pattern ps = Pattern.compile("^[a-z0-9]*$");
				if (!ps.matcher(source).matches()) {
					Toast t = Toast.makeText(m_context, m_context.getString(R.string.msg_en_and_number_small), Toast.LENGTH_SHORT);

					t.setGravity(Gravity.CENTER, 0, 0);
					t.show();

					// Returning "" discards the insertion, while null keeps it unchanged.
					return "";
				}
				return null;
			}
		};

		m_input.setFilters(new InputFilter[]{filter});
		m_input.setGravity(Gravity.CENTER);

		return new AlertDialog.Builder(this).setMessage(m_context.getString(R.string.msg_wifi_password_connect_fail)).setPositiveButton(m_context.getString(R.string.word_ok), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {

			}
		}).setNeutralButton(m_context.getString(R.string.word_cancel), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				MainActivity.s_imm.hideSoftInputFromWindow(m_input.getWindowToken(), 0);

			}
		}).create();
	}

	/**
	 * Each call starts a new scan and registers wifiReceiver for the results.
	 */
	private void wifiInit() {
		m_tvWifiDialogPowerCheck.setVisibility(View.GONE);
		m_listViewWifi.setVisibility(View.INVISIBLE);
		m_wifiPro.setVisibility(View.VISIBLE);

		MainActivity.s_wfMgr.startScan();
		IntentFilter i = new IntentFilter();
		i.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);

		registerReceiver(wifiReceiver, i);
	}

	private BroadcastReceiver wifiReceiver2 = new BroadcastReceiver() {
		@Override
		public void onReceive(Context c, Intent intent) {
			if (intent.getAction().equals(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION)) {
				int supl_error = intent.getIntExtra(WifiManager.EXTRA_SUPPLICANT_ERROR, -1);
				// Any supplicant change without an authentication error sets the flag back to
				// true, so a later event can clear an earlier failure.
				if (supl_error == WifiManager.ERROR_AUTHENTICATING) {

					MainActivity.s_isAuthenticating = false;
					LogTemp.error("ERROR_AUTHENTICATING 인증 오류~~~~~~!!!!!!!");

				} else {

					MainActivity.s_isAuthenticating = true;
				}
			}

		}
	};

	private BroadcastReceiver wifiReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context c, Intent intent) {
			if (intent.getAction().equals(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION)) {
				LogTemp.error("wifi 브로드 캐스팅");

				List<WifiConfiguration> configuredNetworks = MainActivity.s_wfMgr.getConfiguredNetworks();

				if (configuredNetworks != null) {

					for (int i = 0; i < configuredNetworks.size(); i++) {
						WifiConfiguration result = configuredNetworks.get(i);
						// Every saved network with the printer SSID prefix is removed before
						// listing. Connecting then re-adds the chosen one with the stored
						// password.
						if (result.SSID.contains("PhotoBee-")) {
							MainActivity.s_wfMgr.removeNetwork(result.networkId);
						}
					}

				}

				List<ScanResult> wifiList = MainActivity.s_wfMgr.getScanResults();
				m_wifiArray = new ArrayList<WifiData>();

				if (wifiList != null) {

					for (int i = 0; i < wifiList.size(); i++) {
						ScanResult result = wifiList.get(i);
						WifiData data = new WifiData();
						data.SSID = result.SSID;
						data.capabilities = result.capabilities;
						if (result.SSID.contains("PhotoBee-")) {

							m_wifiArray.add(data);
						}
					}
				}

				m_wifiAdapter = new WifiAdapter(m_context, R.layout.wifi_list_cell, m_wifiArray);
				m_listViewWifi.setAdapter(m_wifiAdapter);
				m_listViewWifi.setVisibility(View.VISIBLE);
				m_wifiPro.setVisibility(View.GONE);

				// An empty list shows the power-check hint in place of the list.
				if (m_wifiArray.size() == 0) {
					m_tvWifiDialogPowerCheck.setVisibility(View.VISIBLE);
				} else {
					m_tvWifiDialogPowerCheck.setVisibility(View.GONE);
				}

			}
		}
	};

	/**
	 * Same join sequence as a tap on a list cell, but for the first scanned printer network.
	 */
	private void Wifi_AutoConnect() {

		// Needs at least one scanned printer network, and it always takes the first.
		WifiData item = m_wifiArray.get(0);
		final WifiData cellInfo = item;
		if (cellInfo == null) {
			return;

		}

		if (m_alert == null) {
			return;
		}
		m_alert.dismiss();
		m_alert.cancel();

		WifiConfiguration wfc = new WifiConfiguration();
		// WifiConfiguration expects a text SSID inside double quotes.
		wfc.SSID = "\"".concat(cellInfo.SSID).concat("\"");

		wfc.priority = 999999;

		SharedPreferences settings = getSharedPreferences("my_info", 0);
		String password = settings.getString(wfc.SSID + "_password", "");
		if (password.length() == 0) {
			password = settings.getString("print_password", "12345678");
		}

		if (cellInfo.capabilities.contains("WEP")) {
			wfc.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
			wfc.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
			wfc.allowedProtocols.set(WifiConfiguration.Protocol.WPA);
			wfc.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
			wfc.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);
			wfc.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
			wfc.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40);
			wfc.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP104);
			wfc.wepKeys[0] = "\"".concat(password).concat("\"");
			wfc.wepTxKeyIndex = 0;
		} else if (cellInfo.capabilities.contains("WPA")) {
			wfc.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
			wfc.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
			wfc.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
			wfc.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
			wfc.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
			wfc.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
			wfc.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
			// A quoted key is read as an ASCII passphrase, not as hex.
			wfc.preSharedKey = "\"".concat(password).concat("\"");
		} else {
			wfc.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
			wfc.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
			wfc.allowedProtocols.set(WifiConfiguration.Protocol.WPA);
			wfc.allowedAuthAlgorithms.clear();
			wfc.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
			wfc.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40);
			wfc.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP104);
			wfc.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
			wfc.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
		}

		List<WifiConfiguration> configuredNetworks = MainActivity.s_wfMgr.getConfiguredNetworks();

		int netId = -1;

		if (configuredNetworks != null) {

			for (int i = 0; i < configuredNetworks.size(); i++) {
				WifiConfiguration result = configuredNetworks.get(i);
				// The saved SSID is quoted, so the bare name is compared in quotes.
				if (result.SSID.equals("\"" + cellInfo.SSID + "\"") || result.SSID.equals(cellInfo.SSID)) {
					netId = result.networkId;
					break;
				}
			}
		}

		// A network is added and saved only when no existing entry matched. netId stays -1 if
		// addNetwork fails, and then no connect is tried.
		if (netId == -1) {
			netId = MainActivity.s_wfMgr.addNetwork(wfc);
			MainActivity.s_wfMgr.saveConfiguration();
		}
		if (netId != -1) {
			MainActivity.s_wfMgr.disconnect();
			MainActivity.s_wfMgr.enableNetwork(netId, true);
			MainActivity.s_wfMgr.reconnect();

		}

		try {
			unregisterReceiver(wifiReceiver);
		} catch (Exception e) {
			LogTemp.error(e.toString());
		}

		// The flag is set before the supplicant receiver is registered, so only a new
		// authentication error can clear it.
		MainActivity.s_isAuthenticating = true;
		IntentFilter w = new IntentFilter();
		w.addAction(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION);
		registerReceiver(wifiReceiver2, w);

		if (m_checkWifiTask != null) {
			m_checkWifiTask.cancel(true);
			m_checkWifiTask = null;
		}

		m_checkWifiTask = new CheckWifiTask();
		m_checkWifiTask.execute();

	}

	private class WifiData {
		String SSID;
		String capabilities;
	}

	private class ImageDrawTask extends AsyncTask<String, String, String> {

		/**
		 * Runs on the main thread: the spinner is shown and the frame hidden until drawing
		 * finishes.
		 */
		public ImageDrawTask() {
			m_pbFinalSend.setVisibility(View.VISIBLE);
			m_iv_final_send_prame.setVisibility(View.INVISIBLE);

		}

		@Override
		protected String doInBackground(String... params) {

			setBitmapScail();

			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams((ViewGroup.LayoutParams) m_iv_final_send_prame.getLayoutParams());

			// Portrait frames are s_ssbb wide by the display width high, and landscape frames are
			// the reverse.
			if (m_bitmap.getHeight() > m_bitmap.getWidth()) {
				m_iv_final_send_prame.setImageResource(m_prameId);

				params.width = (int) MainActivity.s_ssbb;
				params.height = m_display.getWidth();

				params.gravity = Gravity.CENTER;
			} else {
				m_iv_final_send_prame.setImageResource(m_prameId);

				params.width = m_display.getWidth();
				params.height = (int) MainActivity.s_ssbb;
				params.gravity = Gravity.CENTER;
			}

			m_iv_final_send_prame.setLayoutParams(params);

			// Edit mode always uses the pannable PhotoView and hides the paper-full and image-full
			// selector.
			if (MainActivity.s_isEdit) {
				m_photoView.setLayoutParams(params);
				m_photoView.setImageBitmap(m_canvasBitmap);
				m_photoView.setVisibility(View.VISIBLE);
				m_iv_final_send_prame.setVisibility(View.INVISIBLE);
				photoViewDelayZoom();
				m_tv_final_send_manual.setVisibility(View.VISIBLE);
				m_ll_final_send_type.setVisibility(View.GONE);
			} else {
				if (m_isPaperFull) {
					m_photoView.setLayoutParams(params);
					m_photoView.setVisibility(View.INVISIBLE);
					m_iv_final_send_prame.setVisibility(View.VISIBLE);
					m_iv_final_send_prame.setImageBitmap(m_bitmapView);
					m_tv_final_send_manual.setVisibility(View.INVISIBLE);

					m_ll_final_send_type.setVisibility(View.VISIBLE);
				} else {
					m_photoView.setLayoutParams(params);
					m_photoView.setImageBitmap(m_canvasBitmap);
					m_photoView.setVisibility(View.VISIBLE);
					m_iv_final_send_prame.setVisibility(View.INVISIBLE);
					photoViewDelayZoom();
					m_tv_final_send_manual.setVisibility(View.VISIBLE);
					m_ll_final_send_type.setVisibility(View.VISIBLE);
				}
			}

			m_pbFinalSend.setVisibility(View.INVISIBLE);
		}
	}

	static class CellHolder {
		LinearLayout llWifiCellLine;
		TextView tvWifiName;
	}

	private class WifiAdapter extends ArrayAdapter<Object> implements OnClickListener {

		private int resource;
		private ArrayList<WifiData> item;


		public WifiAdapter(Context context, int resource, ArrayList<WifiData> item) {
			// No list is given to ArrayAdapter, so getCount and getView supply the rows.
			super(context, resource);
			this.item = item;
			this.resource = resource;

		}

		@Override
		public int getCount() {
			// This is the same list as item, because wifiReceiver builds a new adapter for each
			// scan.
			return m_wifiArray.size();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			CellHolder holder = null;

			if (convertView == null) {
				LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = vi.inflate(resource, parent, false);
				holder = new CellHolder();

				holder.llWifiCellLine = (LinearLayout) convertView.findViewById(R.id.ll_wifi_cell_line);
				holder.llWifiCellLine.setOnClickListener(this);

				holder.tvWifiName = (TextView) convertView.findViewById(R.id.tv_wifi_cell);

			} else {
				holder = (CellHolder) convertView.getTag();
			}

			if (item != null) {
				holder.tvWifiName.setText(item.get(position).SSID);
				holder.llWifiCellLine.setTag(item.get(position));
			}

			// The holder is tagged after the row is filled, so recycled rows return it from
			// getTag.
			convertView.setTag(holder);

			return convertView;
		}

		@Override
		public void onClick(View v) {
			// The 500 ms throttle shares m_clickTime with the activity's buttons.
			if (!ComFun.checkToTime(m_clickTime, 500)) {
				return;
			} else {
				m_clickTime = System.currentTimeMillis();
			}

			final WifiData cellInfo = (WifiData) v.getTag();

			if (cellInfo == null) {
				return;

			}

			switch (v.getId()) {
			case R.id.ll_wifi_cell_line:
				if (m_alert == null) {
					break;
				}
				m_alert.dismiss();
				m_alert.cancel();

				// Network settings are saved before the first change to them, and only once.
				if (!MainActivity.m_IsNeedRestoreNetworkConfig) {
					// Save Network Info
					ComFun.SaveNetworkInfo(MainActivity.s_wfMgr);
					MainActivity.m_IsNeedRestoreNetworkConfig = true;
				}
				WifiConfiguration wfc = new WifiConfiguration();
				wfc.SSID = "\"".concat(cellInfo.SSID).concat("\"");

				wfc.priority = 999999;

				SharedPreferences settings = getSharedPreferences("my_info", 0);
				String password = settings.getString(wfc.SSID + "_password", "");

				if (password.length() == 0) {
					password = settings.getString("print_password", "12345678");
				}

				if (cellInfo.capabilities.contains("WEP")) {
					wfc.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
					wfc.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
					wfc.allowedProtocols.set(WifiConfiguration.Protocol.WPA);
					wfc.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
					wfc.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);
					wfc.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
					wfc.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40);
					wfc.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP104);
					wfc.wepKeys[0] = "\"".concat(password).concat("\"");
					wfc.wepTxKeyIndex = 0;
				} else if (cellInfo.capabilities.contains("WPA")) {
					wfc.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
					wfc.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
					wfc.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
					wfc.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
					wfc.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
					wfc.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
					wfc.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
					wfc.preSharedKey = "\"".concat(password).concat("\"");
				} else {
					wfc.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
					wfc.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
					wfc.allowedProtocols.set(WifiConfiguration.Protocol.WPA);
					wfc.allowedAuthAlgorithms.clear();
					wfc.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
					wfc.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40);
					wfc.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP104);
					wfc.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
					wfc.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
				}

				List<WifiConfiguration> configuredNetworks = MainActivity.s_wfMgr.getConfiguredNetworks();

				int netId = -1;

				if (configuredNetworks != null) {

					for (int i = 0; i < configuredNetworks.size(); i++) {
						WifiConfiguration result = configuredNetworks.get(i);
						if (result.SSID.equals("\"" + cellInfo.SSID + "\"") || result.SSID.equals(cellInfo.SSID)) {
							netId = result.networkId;
							break;
						}
					}

				}

				if (netId == -1) {
					netId = MainActivity.s_wfMgr.addNetwork(wfc);
					MainActivity.s_wfMgr.saveConfiguration();
				}
				if (netId != -1) {
					MainActivity.s_wfMgr.disconnect();
					MainActivity.s_wfMgr.enableNetwork(netId, true);
					MainActivity.s_wfMgr.reconnect();

				}

				try {
					unregisterReceiver(wifiReceiver);
				} catch (Exception e) {
					LogTemp.error(e.toString());
				}

				MainActivity.s_isAuthenticating = true;
				IntentFilter w = new IntentFilter();
				w.addAction(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION);
				registerReceiver(wifiReceiver2, w);

				// Unlike Wifi_AutoConnect, a running CheckWifiTask is not cancelled before this
				// one starts.
				m_checkWifiTask = new CheckWifiTask();
				m_checkWifiTask.execute();

				break;

			default:
				break;
			}

		}
	}

	private void doSaveLogPrintByImage() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Logging runs on its own thread, so the finish that follows it is not held up.
				ComFun.saveLogPrintByImage(m_context, m_imagePath, m_tv_final_send_count.getText().toString());
			}
		}).start();
	}


}

/*
 * Shows the chosen photo in a print preview, lets the user frame it and pick 1 to 5 copies, then
 * drives a Wi-Fi printer through a chain of socket requests until the picture has been sent.
 * ImageDrawTask builds the preview bitmaps off the UI thread, and ImageGOGO later renders the
 * framed area at print size. sendTaskGo is the single entry point for every request. If the phone
 * is not on a network whose SSID carries the printer prefix, it runs the scan-and-connect dialogs
 * (wifiShowList, WifiAdapter, CheckWifiTask) and resends the saved request once connected. Each
 * SendTask writes one request and reads the reply; its onPostExecute then picks the next request
 * from the request's first byte, so the order (status check, device info, life count, image) lives
 * in those handlers and in fields such as m_tempBufferStatus, m_codeArray and
 * m_IsResultOfResetLifeCount.
 */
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
import android.net.NetworkInfo.DetailedState;
import android.net.wifi.ScanResult;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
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
import android.widget.FrameLayout.LayoutParams;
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
import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import uk.co.senab.photoview.PhotoView;

public class FinalSend extends Activity implements OnClickListener {
	private Context m_context;
	private ImageView m_iv_send_image_top_back, m_iv_send_image_top_home,
			m_iv_send_image_top_print, m_iv_send_image_top_resetcnt;
	private SocketManager m_socketManager;
	private Display m_display;

	private View m_layout;
	private AlertDialog m_alert;

	/**
	 * The working picture. After setBitmapScail it is the decoded, rotated photo or a copy of
	 * MainActivity.s_canvasBitmap. ImageGOGO recycles it and replaces it with the print-sized
	 * bitmap that SendTask later packs into pixel bytes.
	 */
	private Bitmap m_bitmap;

	private File m_file;
	private int m_rotate;

	/**
	 * Only m_imagePath[0] is ever read. m_codeArray keeps the space-split hex tokens of the last
	 * 8-byte status reply; its first two tokens are later joined and passed to isInfo.
	 */
	private String[] m_imagePath, m_codeArray;

	private ImageView m_iv_final_send_imagefull, m_iv_final_send_paperfull,
			m_iv_final_send_up, m_iv_final_send_down,
			m_iv_final_send_prame;
	private FrameLayout m_flFinalSendBg;
	private ProgressBar m_pbFinalSend;
	/**
	 * m_canvasBitmap (RGB_565) is the padded preview shown in the PhotoView, and SendTask
	 * overwrites it with the upright print bitmap. m_canvasBitmapPrame is the same padded picture
	 * in ARGB_8888 and is the source ImageGOGO draws from. m_bitmapView is the paper-full
	 * composition at print size.
	 */
	private Bitmap m_canvasBitmap, m_canvasBitmapPrame, m_bitmapView;

	private PhotoView m_photoView;

	private SendTask m_sendTask;

	private ProgressDialog m_progressDialog;
	private CheckWifiTask m_checkWifiTask;

	private LinearLayout m_ll_final_send_setting;

	private EditText m_input;
	private AlertDialog m_dialog;

	private ImageDrawTask m_imageDrawTask;
	/**
	 * Drawable id of the guideline frame, looked up by name in onCreate and shown by
	 * ImageDrawTask.onPostExecute.
	 */
	private int m_prameId;

	private TextView m_tv_final_send_count;

	private WifiAdapter m_wifiAdapter;
	private ArrayList<WifiData> m_wifiArray;
	private ListView m_listViewWifi;
	private ProgressBar m_wifiPro;
	/**
	 * Time of the last accepted tap, shared by the activity's onClick and the Wi-Fi list adapter,
	 * so both debounce against the same moment.
	 */
	private long m_clickTime;
	/**
	 * When true, the picture is drawn through ImageUtil.centerRectPF into the fixed print
	 * rectangle and that static result is shown. When false, the zoomable PhotoView is shown and
	 * ImageGOGO takes the print area from the user's framing. Only the two mode buttons change it.
	 */
	private boolean m_isPaperFull = true;

	/**
	 * Set true just before the life count is queried after a reset request, and false after the
	 * device-info reply. The life-count reply handler uses it to tell a post-reset check from the
	 * normal pre-print step.
	 */
	private boolean m_IsResultOfResetLifeCount = false;

	/**
	 * The 8-byte reply to a request whose first byte is 0x01. It is kept until the life-count
	 * reply, where its byte [2] decides whether the image may be sent.
	 */
	private byte[] m_tempBufferStatus;

	/**
	 * The last request handed to sendTaskGo. The retry buttons, the sendFail dialog and a
	 * successful CheckWifiTask all resend it.
	 */
	private byte[] m_sendTempArray;

	private int m_width, m_height;

	private int m_readLangth;

	private String m_wifiStatus = "";

	private LayoutInflater m_inflater;

	private TextView m_tv_final_send_manual, m_tvWifiDialogPowerCheck;

	private LinearLayout m_ll_final_send_type;

	private int[] data8888;

	private boolean m_IsFactoryResetCountMode; // Factory Reset Count 모드 사용 여부

	private boolean m_IsAutoResetCountMode; // Auto Reset Count 모드 사용 여부

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.final_send);

		m_context = this;
		m_display = ((WindowManager) getSystemService(Activity.WINDOW_SERVICE))
				.getDefaultDisplay();

		m_imagePath = MainActivity.s_imagePath;

		m_inflater = (LayoutInflater) m_context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		m_iv_send_image_top_back = (ImageView) findViewById(R.id.iv_send_image_top_back);
		m_iv_send_image_top_back.setOnClickListener(this);

		m_iv_send_image_top_home = (ImageView) findViewById(R.id.iv_send_image_top_home);
		m_iv_send_image_top_home.setOnClickListener(this);

		m_iv_send_image_top_print = (ImageView) findViewById(R.id.iv_send_image_top_print);
		m_iv_send_image_top_print.setOnClickListener(this);

		//Factory Reset Count Mode 체크 (버튼을 보여주기 위함)
		File dirFile = new File(Environment.getExternalStorageDirectory()
				.getAbsoluteFile() + "/photo_system/reset_lifecnt.txt");

		m_IsFactoryResetCountMode = false;
		m_IsAutoResetCountMode = true;
		
		// Cleared on entry and set only when the print button starts a run; the success dialog,
		// the cancel buttons and onDestroy clear it again.
		MainActivity.s_IsCheckPrinting = false;

		// The mere presence of reset_lifecnt.txt on external storage turns on factory mode: the
		// reset button gets a listener and is made visible, and the print button first resets the
		// life count. Without the file, the button keeps its layout visibility and gets no
		// listener.
		if (dirFile.exists()) {
			m_IsFactoryResetCountMode = true;
			
			m_iv_send_image_top_resetcnt = (ImageView) findViewById(R.id.iv_send_image_top_resetcnt);
			m_iv_send_image_top_resetcnt.setOnClickListener(this);
			m_iv_send_image_top_resetcnt.setVisibility(View.VISIBLE);
		}

		// Stored in a MainActivity static because every Wi-Fi step here, including the background
		// tasks and the receivers, reads MainActivity.s_wfMgr.
		MainActivity.s_wfMgr = (WifiManager) m_context
				.getSystemService(Context.WIFI_SERVICE);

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

		m_iv_final_send_paperfull = (ImageView) findViewById(R.id.iv_final_send_paperfull);
		m_iv_final_send_paperfull.setOnClickListener(this);

		m_iv_final_send_imagefull = (ImageView) findViewById(R.id.iv_final_send_imagefull);
		m_iv_final_send_imagefull.setOnClickListener(this);

		m_socketManager = new SocketManager();

		// The preview frame is made square, each side equal to the display width. ImageDrawTask
		// later sizes the image inside it from the same width.
		LayoutParams flLP = new LayoutParams(m_flFinalSendBg.getLayoutParams());
		flLP.width = m_display.getWidth();
		flLP.height = m_display.getWidth();
		flLP.gravity = Gravity.CENTER;
		m_flFinalSendBg.setLayoutParams(flLP);

		// Picks the portrait or landscape guideline frame from MainActivity.s_isHeightLong.
		// getIdentifier returns 0 when no drawable has that name.
		if (MainActivity.s_isHeightLong) {
			m_prameId = m_context.getResources().getIdentifier(
					"p9_h_guideline_btn_off", "drawable", getPackageName());
		} else {
			m_prameId = m_context.getResources().getIdentifier(
					"p9_w_guideline_btn_off", "drawable", getPackageName());
		}

		// The preview bitmaps are built in the background. The task's constructor runs here on the
		// UI thread, showing the spinner and hiding the frame at once.
		m_imageDrawTask = new ImageDrawTask();
		m_imageDrawTask.execute();

		// Lets other screens close this one by broadcasting this action with result "finish". The
		// receiver is unregistered in onDestroy.
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.ixbenix.photoprinter.Setting.FinalSend");
		registerReceiver(m_FinalSend, intentFilter);
	}

	/**
	 * A missing "result" extra, or any value other than "finish", is ignored.
	 */
	private BroadcastReceiver m_FinalSend = new BroadcastReceiver() {
		@Override
		public void onReceive(Context arg0, Intent arg1) {
			String dataString = arg1.getStringExtra("result");
			if (dataString == null)
				return;
			if (dataString.equals("finish"))
				((Activity) m_context).finish();
		}
	};

	/**
	 * Both the MainActivity static path array and this screen's copy are saved so the photo can be
	 * found again when the activity is recreated; onRestoreInstanceState puts both back.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		try {
			outState.putStringArray("simagePath", MainActivity.s_imagePath);
			outState.putStringArray("mimagePath", m_imagePath);
		} catch (Exception e) {
			LogTemp.error(e.toString());
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);

		try {
			MainActivity.s_imagePath = savedInstanceState
					.getStringArray("simagePath");
			m_imagePath = savedInstanceState.getStringArray("mimagePath");
		} catch (Exception e) {
			LogTemp.error(e.toString());
		}
	}

	/**
	 * Waits 500 ms so the PhotoView has been laid out and holds its bitmap before zooming, since
	 * getWidth and getHeight are 0 before layout. The zoom is centred on the view's middle and is
	 * not animated.
	 */
	private void photoViewDelayZoom() {
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// The 2.0 and 1.5 scales match the 2x and 1.5x white padding made in
				// setBitmapScail, so at this zoom the centred picture roughly fills the view; the
				// user can still zoom up to 6x.
				if (m_display.getWidth() > 480 && m_display.getHeight() > 800) {
					m_photoView.setMaximumScale(6.0f);
					m_photoView.setScale(2.0f, m_photoView.getWidth() / 2.0f,
							m_photoView.getHeight() / 2.0f, false);
				} else {
					m_photoView.setMaximumScale(6.0f);
					m_photoView.setScale(1.5f, m_photoView.getWidth() / 2,
							m_photoView.getHeight() / 2, false);
				}
			}
		}, 500);
	}

	/**
	 * Runs on ImageDrawTask's background thread and fills the preview bitmaps according to
	 * MainActivity.s_isEdit and m_isPaperFull. Edited pictures and image-full mode get the padded
	 * m_canvasBitmap pair; paper-full gets m_bitmapView. An OutOfMemoryError inside the padding
	 * steps is caught and reported to MainActivity by broadcast instead of ending the task.
	 */
	private void setBitmapScail() {
		if (MainActivity.s_isEdit) {
			int img_w = ComFun.getBitmapOfWidth(m_imagePath[0]);
			int img_h = ComFun.getBitmapOfHeight(m_imagePath[0]);

			BitmapFactory.Options opt = new BitmapFactory.Options();

			int sampleSize = ComFun.getImageSampleLarge(img_w, img_h,
					MainActivity.s_type);

			try {
				opt.inSampleSize = sampleSize;
				opt.inDither = true;

				// The edit result is copied into a new mutable ARGB_8888 bitmap, so recycling
				// m_bitmap later leaves MainActivity.s_canvasBitmap untouched.
				m_bitmap = MainActivity.s_canvasBitmap.copy(Config.ARGB_8888,
						true);

				if (m_display.getWidth() > 480 && m_display.getHeight() > 800) {
					LogTemp.error("화면이 480 * 800 이상");

					// On larger screens the canvas is twice the picture in each direction, and
					// drawing at a quarter of the canvas size centres it. For example, a 600x400
					// picture gives a 1200x800 canvas with the picture from (300,200) to
					// (900,600).
					m_canvasBitmap = Bitmap.createBitmap(
							(int) (m_bitmap.getWidth() * 2),
							(int) (m_bitmap.getHeight() * 2), Config.RGB_565);

					m_canvasBitmapPrame = Bitmap.createBitmap(
							(int) (m_bitmap.getWidth() * 2),
							(int) (m_bitmap.getHeight() * 2), Config.ARGB_8888);

					Canvas canvas = new Canvas(m_canvasBitmap);
					Paint paint = new Paint();
					canvas.drawColor(Color.WHITE);

					paint = new Paint();
					canvas.drawBitmap(m_bitmap, (canvas.getWidth() / 4),
							(canvas.getHeight() / 4), paint);

					canvas = new Canvas(m_canvasBitmapPrame);

					canvas.drawColor(Color.WHITE);
					canvas.drawBitmap(m_bitmap, (canvas.getWidth() / 4),
							(canvas.getHeight() / 4), paint);
				} else {
					LogTemp.error("화면이 480 * 800 보다 작아~~");

					// On smaller screens the canvas is 1.5x, and the offset is a third of the
					// canvas halved. For example, a 600x400 picture gives a 900x600 canvas with
					// the picture from (150,100) to (750,500), again with equal white margins.
					m_canvasBitmap = Bitmap.createBitmap(
							(int) (m_bitmap.getWidth() * 1.5),
							(int) (m_bitmap.getHeight() * 1.5),
							Config.RGB_565);

					m_canvasBitmapPrame = Bitmap.createBitmap(
							(int) (m_bitmap.getWidth() * 1.5),
							(int) (m_bitmap.getHeight() * 1.5),
							Config.ARGB_8888);

					Canvas canvas = new Canvas(m_canvasBitmap);
					Paint paint = new Paint();
					canvas.drawColor(Color.WHITE);

					paint = new Paint();
					canvas.drawBitmap(m_bitmap,
							(canvas.getWidth() / 3 / 2),
							(canvas.getHeight() / 3 / 2), paint);

					canvas = new Canvas(m_canvasBitmapPrame);

					canvas.drawColor(Color.WHITE);
					canvas.drawBitmap(m_bitmap,
							(canvas.getWidth() / 3 / 2),
							(canvas.getHeight() / 3 / 2), paint);
				}

			} catch (OutOfMemoryError e) {
				// The broadcast lets MainActivity react to the memory failure; this method then
				// returns without further work.
				LogTemp.error(e.toString());
				ComFun.sendBC(m_context,
						"com.ixbenix.photoprinter.x46.MainActivity",
						"outofmemory");
			}
		} else {
			// Non-edit path: decode the file at m_imagePath[0], apply its EXIF rotation, then
			// compose it onto a white print-sized bitmap.
			int img_w = ComFun.getBitmapOfWidth(m_imagePath[0]);
			int img_h = ComFun.getBitmapOfHeight(m_imagePath[0]);
			Paint paint = new Paint();

			BitmapFactory.Options options = new BitmapFactory.Options();

			// inSampleSize N keeps every Nth pixel per side, so a factor of 4 turns a 4000x3000
			// photo into 1000x750. ComFun picks the factor from the image size and
			// MainActivity.s_type.
			options.inSampleSize = ComFun.getImageSampleLarge(img_w, img_h,
					MainActivity.s_type);

			options.inDither = true;

			// 원하는 이미지 크기를 결정한다.
			options.inPreferredConfig = Bitmap.Config.ARGB_8888;

			int imageLong = BCService.PHOTO_SIZE_LONG;
			int imageshort = BCService.PHOTO_SIZE_SHORT;

			Bitmap bitmapOriginal;
			Rect imageRect;

			bitmapOriginal = BitmapFactory.decodeFile(m_imagePath[0], options);
			// Rotating by the EXIF angle before the width/height test below means the orientation
			// check sees the photo as it is meant to be viewed.
			m_bitmap = ComFun.bitmapRotateWithMessage(m_context,
					bitmapOriginal, ComFun.photoExif(m_imagePath[0]));

			// The longer side decides orientation for the whole run. A taller-than-wide photo gets
			// a PHOTO_SIZE_SHORT x PHOTO_SIZE_LONG target; anything else, square included, gets
			// the landscape target. The flag is stored in MainActivity and read again by ImageGOGO
			// and ImageDrawTask.
			if (m_bitmap.getHeight() > m_bitmap.getWidth()) {
				MainActivity.s_isHeightLong = true;
				imageRect = new Rect(0, 0, imageshort, imageLong);
				m_bitmapView = Bitmap.createBitmap(imageshort, imageLong,
						Bitmap.Config.ARGB_8888);
			} else {
				MainActivity.s_isHeightLong = false;
				imageRect = new Rect(0, 0, imageLong, imageshort);
				m_bitmapView = Bitmap.createBitmap(imageLong, imageshort,
						Bitmap.Config.ARGB_8888);
			}

			Canvas canvas = new Canvas(m_bitmapView);

			canvas.drawColor(m_context.getResources().getColor(
					R.color.white_color));

			Rect bitmapRect = new Rect(0, 0, m_bitmap.getWidth(),
					m_bitmap.getHeight());

			// Paper-full: ImageUtil.centerRectPF chooses the part of the photo to draw, and that
			// part is stretched onto the whole print rectangle with filtering for smooth scaling.
			if (m_isPaperFull) {
				bitmapRect = ImageUtil.centerRectPF(imageRect, bitmapRect, 0);
				canvas.setDrawFilter(new PaintFlagsDrawFilter(0,
						Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
				canvas.drawBitmap(m_bitmap, bitmapRect, imageRect, paint);

			} else {
				// Image-full: the whole photo is drawn into the rectangle that
				// ImageUtil.centerRectZoom derives from the print rectangle and the photo's size.
				// Any part of the print rectangle left uncovered stays white.
				int width, height;
				width = ImageUtil.rectWidth(bitmapRect);
				height = ImageUtil.rectHight(bitmapRect);
				bitmapRect = ImageUtil.centerRectZoom(imageRect, width, height);
				canvas.setDrawFilter(new PaintFlagsDrawFilter(0,
						Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
				canvas.drawBitmap(m_bitmap, null, bitmapRect, paint);

				try {
					// The zoomable preview is then built the same way as in the edit branch, from
					// a copy of MainActivity.s_canvasBitmap, with the same 2x or 1.5x padding.
					m_bitmap = MainActivity.s_canvasBitmap.copy(Config.ARGB_8888,
							true);

					if (m_display.getWidth() > 480 && m_display.getHeight() > 800) {
						LogTemp.error("화면이 480 * 800 이상");

						m_canvasBitmap = Bitmap.createBitmap(
								(int) (m_bitmap.getWidth() * 2),
								(int) (m_bitmap.getHeight() * 2),
								Config.RGB_565);

						m_canvasBitmapPrame = Bitmap.createBitmap(
								(int) (m_bitmap.getWidth() * 2),
								(int) (m_bitmap.getHeight() * 2),
								Config.ARGB_8888);

						canvas = new Canvas(m_canvasBitmap);
						paint = new Paint();
						canvas.drawColor(Color.WHITE);

						paint = new Paint();
						canvas.drawBitmap(m_bitmap, (canvas.getWidth() / 4),
								(canvas.getHeight() / 4), paint);

						canvas = new Canvas(m_canvasBitmapPrame);

						canvas.drawColor(Color.WHITE);
						canvas.drawBitmap(m_bitmap, (canvas.getWidth() / 4),
								(canvas.getHeight() / 4), paint);
					} else {
						LogTemp.error("화면이 480 * 800 보다 작아~~");

						m_canvasBitmap = Bitmap.createBitmap(
								(int) (m_bitmap.getWidth() * 1.5),
								(int) (m_bitmap.getHeight() * 1.5),
								Config.RGB_565);

						m_canvasBitmapPrame = Bitmap.createBitmap(
								(int) (m_bitmap.getWidth() * 1.5),
								(int) (m_bitmap.getHeight() * 1.5),
								Config.ARGB_8888);

						canvas = new Canvas(m_canvasBitmap);
						paint = new Paint();
						canvas.drawColor(Color.WHITE);

						paint = new Paint();
						canvas.drawBitmap(m_bitmap,
								(canvas.getWidth() / 3 / 2),
								(canvas.getHeight() / 3 / 2), paint);

						canvas = new Canvas(m_canvasBitmapPrame);

						canvas.drawColor(Color.WHITE);
						canvas.drawBitmap(m_bitmap,
								(canvas.getWidth() / 3 / 2),
								(canvas.getHeight() / 3 / 2), paint);
					}

				} catch (OutOfMemoryError e) {
					LogTemp.error(e.toString());
					ComFun.sendBC(m_context,
							"com.ixbenix.photoprinter.x46.MainActivity",
							"outofmemory");
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		// The copy counter is stepped before the debounce so quick taps still count. The text
		// stays within 1..5: "5" ignores up, "1" ignores down, and "3" becomes "4" on up.
		if (v.getId() == R.id.iv_final_send_up) {
			if (!m_tv_final_send_count.getText().toString().equals("5")) {
				m_tv_final_send_count.setText(""
						+ (Integer.parseInt(m_tv_final_send_count.getText()
								.toString()) + 1));
			}
		} else if (v.getId() == R.id.iv_final_send_down) {
			if (!m_tv_final_send_count.getText().toString().equals("1")) {
				m_tv_final_send_count.setText(""
						+ (Integer.parseInt(m_tv_final_send_count.getText()
								.toString()) - 1));
			}
		}

		// Every other button acts only when ComFun.checkToTime accepts the 1000 ms window since
		// the previous accepted tap, which keeps a double tap from starting two runs.
		if (!ComFun.checkToTime(m_clickTime, 1000))
			return;
		m_clickTime = System.currentTimeMillis();

		switch (v.getId()) {
		case R.id.iv_final_send_paperfull:
			// Tapping the mode that is already active does nothing; otherwise the button art is
			// swapped and the preview is rebuilt.
			if (m_isPaperFull)
				return;
			m_isPaperFull = true;
			m_iv_final_send_paperfull
					.setBackgroundResource(R.drawable.p4_paperfull_btn_off);
			m_iv_final_send_imagefull
					.setBackgroundResource(R.drawable.p4_imagefull_btn_on);
			// A redraw still running is cancelled before a new one starts. cancel(true) only
			// interrupts it, so the old task may still finish its setBitmapScail call, but
			// AsyncTask skips onPostExecute for a cancelled task.
			if (m_imageDrawTask != null) {
				m_imageDrawTask.cancel(true);
				m_imageDrawTask = null;
			}
			m_imageDrawTask = new ImageDrawTask();
			m_imageDrawTask.execute();
			break;

		case R.id.iv_final_send_imagefull:
			if (!m_isPaperFull)
				return;
			m_isPaperFull = false;
			m_iv_final_send_paperfull
					.setBackgroundResource(R.drawable.p4_paperfull_btn_on);
			m_iv_final_send_imagefull
					.setBackgroundResource(R.drawable.p4_imagefull_btn_off);
			if (m_imageDrawTask != null) {
				m_imageDrawTask.cancel(true);
				m_imageDrawTask = null;
			}
			m_imageDrawTask = new ImageDrawTask();
			m_imageDrawTask.execute();
			break;

		case R.id.iv_final_send_up:
			break;

		case R.id.iv_final_send_down:
			break;

		case R.id.iv_send_image_top_back:
			((Activity) m_context).finish();
			break;
		case R.id.iv_send_image_top_home:
			// After editing, the user is asked whether to save the edited picture before leaving.
			// Both answers send "cancel" to the picking and editing screens and then close this
			// one.
			if (MainActivity.s_isEdit) {
				AlertDialog.Builder builder = new AlertDialog.Builder(m_context);
				builder.setMessage(m_context.getString(R.string.msg_edit_save))
						.setCancelable(false)
						.setPositiveButton(
								m_context.getString(R.string.word_ok),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int id) {
										// Saves MainActivity.s_canvasBitmap under a date-based
										// JPEG name and sets MainActivity.s_isReLoad.
										ComFun.saveImageFile(
												m_context,
												MainActivity.s_canvasBitmap,
												ComFun.getDate() + ".jpg");
										MainActivity.s_isReLoad = true;
										Toast toast = Toast
												.makeText(
														m_context,
														m_context
																.getString(R.string.word_save_complete),
														Toast.LENGTH_SHORT);
										toast.setGravity(Gravity.CENTER, 0, 0);
										toast.show();
										ComFun.sendBC(
												m_context,
												"com.ixbenix.photoprinter.attach.Photochoice",
												"cancel");
										ComFun.sendBC(
												m_context,
												"com.ixbenix.photoprinter.attach.Photoalbumlist",
												"cancel");
										ComFun.sendBC(
												m_context,
												"com.ixbenix.photoprinter.PhotoEdit.EditMain",
												"cancel");
										((Activity) m_context).finish();
									}
								})
						.setNegativeButton(
								m_context.getString(R.string.word_cancel),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int id) {
										ComFun.sendBC(
												m_context,
												"com.ixbenix.photoprinter.attach.Photochoice",
												"cancel");
										ComFun.sendBC(
												m_context,
												"com.ixbenix.photoprinter.attach.Photoalbumlist",
												"cancel");
										ComFun.sendBC(
												m_context,
												"com.ixbenix.photoprinter.PhotoEdit.EditMain",
												"cancel");
										((Activity) m_context).finish();
									}
								});
				AlertDialog alert = builder.create();
				alert.setCancelable(false);
				alert.show();
			} else {
				ComFun.sendBC(m_context,
						"com.ixbenix.photoprinter.attach.Photochoice",
						"cancel");
				ComFun.sendBC(m_context,
						"com.ixbenix.photoprinter.attach.Photoalbumlist",
						"cancel");
				ComFun.sendBC(m_context,
						"com.ixbenix.photoprinter.PhotoEdit.EditMain",
						"cancel");
				((Activity) m_context).finish();
			}

			break;

		case R.id.iv_send_image_top_print:
			// Starts a print run. Auto-reset mode is turned back on because the reset button may
			// have cleared it, and s_IsCheckPrinting marks a run in progress.
			m_IsAutoResetCountMode = true;
			MainActivity.s_IsCheckPrinting = true;
			
			// In factory mode the chain begins with the reset request. Its handler waits, asks for
			// the life count, and only a count of 0 leads on to the normal print start.
			if(m_IsFactoryResetCountMode) {
				//1. 자동으로 Life Count 삭제 후
				//2. Life Count를 확인하고
				//3. 0이라면 인쇄하기
				//4. 0이 아니라면 안내메세지 표출하고 인쇄 중단
				sendTaskGo(CookPrint.get_print_5()); //Life Count Reset
			}
			else {
				sendTaskGo(CookPrint.get_print_1()); //인쇄
			}
			
			
			break;

		case R.id.iv_send_image_top_resetcnt:
			// Manual reset: with auto mode off, the life-count reply only reports the result in a
			// dialog and does not start printing.
			m_IsAutoResetCountMode = false;
			sendTaskGo(CookPrint.get_print_5()); //Life Count Reset
			break;
		}

	}

	/**
	 * Renders exactly what the user framed into a new print-sized bitmap, then asks the printer
	 * for the chosen number of copies. It is reached only from the life-count step, directly or
	 * through an isInfo notice.
	 */
	private void ImageGOGO() {

		// The previous bitmap is recycled first; the source drawn below is m_canvasBitmapPrame,
		// not m_bitmap.
		if (m_bitmap != null) {
			m_bitmap.recycle();
			m_bitmap = null;
		}

		int imageLong = BCService.PHOTO_SIZE_LONG;
		float viewHeight = m_photoView.getHeight();
		int imageShort = BCService.PHOTO_SIZE_SHORT;
		float viewWidth = m_photoView.getWidth();

		if (MainActivity.s_isEdit) {

			// PhotoView's display matrix maps bitmap pixels to view pixels. Post-scaling it by
			// print size over view size carries the same framing onto the print bitmap.
			Matrix matrix = ((PhotoView) m_photoView).getDisplayMatrix();

			if (MainActivity.s_isHeightLong) {

				m_bitmap = Bitmap.createBitmap(imageShort, imageLong,
						Bitmap.Config.ARGB_8888);

				// Portrait example: a 1000x1500 view and a 1200x1800 print give a post-scale of
				// 1.2 on both axes, so a bitmap point shown at view (500,750) lands at print
				// (600,900).
				matrix.postScale(imageShort / viewWidth, imageLong / viewHeight);
			} else {

				m_bitmap = Bitmap.createBitmap(imageLong, imageShort,
						Bitmap.Config.ARGB_8888);

				matrix.postScale(imageShort / viewHeight, imageLong / viewWidth);
			}

			Canvas canvas = new Canvas(m_bitmap);

			canvas.setDrawFilter(new PaintFlagsDrawFilter(0,
					Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
			canvas.drawColor(Color.WHITE);
			canvas.drawBitmap(m_canvasBitmapPrame, matrix, null);
		} else {
			if (m_isPaperFull) {
				// Paper-full already holds the finished print composition, so it is copied rather
				// than redrawn.
				m_bitmap = m_bitmapView.copy(Config.ARGB_8888, true);
			} else {

				Matrix matrix = ((PhotoView) m_photoView).getDisplayMatrix();

				if (MainActivity.s_isHeightLong) {

					m_bitmap = Bitmap.createBitmap(imageShort, imageLong,
							Bitmap.Config.ARGB_8888);

					matrix.postScale(imageShort / viewWidth, imageLong / viewHeight);
				} else {

					m_bitmap = Bitmap.createBitmap(imageLong, imageShort,
							Bitmap.Config.ARGB_8888);

					matrix.postScale(imageShort / viewHeight, imageLong / viewWidth);
				}

				Canvas canvas = new Canvas(m_bitmap);

				canvas.setDrawFilter(new PaintFlagsDrawFilter(0,
						Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
				canvas.drawColor(Color.WHITE);
				canvas.drawBitmap(m_canvasBitmapPrame, matrix, null);
			}
		}
		// The counter text, always 1..5, becomes the copy count in the print request.
		sendTaskGo(CookPrint.get_print_20(Integer.parseInt(m_tv_final_send_count
				.getText().toString())));
	}

	private static IntBuffer makeBuffer(int[] data8888, int width) {
		IntBuffer buffer = IntBuffer.allocate(width * width);
		for (int i = 0; i < width; i++) {
			buffer.put(data8888);
		}
		buffer.rewind();
		return buffer;
	}

	/**
	 * Shows the network picker unless the phone is already connected, with a non-zero IP address,
	 * to a network whose SSID contains the printer prefix. Wi-Fi is switched on first if needed.
	 */
	private void wifiShowList() {

		// The current network settings are saved only when
		// MainActivity.m_IsNeedRestoreNetworkConfig is still false, so later calls keep the first
		// saved state.
		if (!MainActivity.s_wfMgr.isWifiEnabled()) {
			if (!MainActivity.m_IsNeedRestoreNetworkConfig)
				ComFun.SaveNetworkInfo(MainActivity.s_wfMgr);
			MainActivity.s_wfMgr.setWifiEnabled(true);
			MainActivity.m_IsNeedRestoreNetworkConfig = true;
		}
		WifiInfo wifiInfo = MainActivity.s_wfMgr.getConnectionInfo();
		SupplicantState supState = wifiInfo.getSupplicantState();
		DetailedState state = WifiInfo.getDetailedStateOf(supState);

		// OBTAINING_IPADDR counts as connected as long as getIpAddress is non-zero. Any other
		// state, another SSID, or a zero address opens the picker.
		if (!wifiInfo.getSSID().contains("PhotoBee-")
				|| wifiInfo.getIpAddress() == 0
				|| (state != DetailedState.CONNECTED && state != DetailedState.OBTAINING_IPADDR)) {

			m_layout = null;
			m_layout = m_inflater.inflate(R.layout.wifi_dialog,
					(ViewGroup) findViewById(R.id.fl_wifi_dialog));
			m_listViewWifi = (ListView) m_layout.findViewById(R.id.lv_wifi_dialog);
			m_wifiPro = (ProgressBar) m_layout
					.findViewById(R.id.lv_wifi_dialog_pro);

			m_tvWifiDialogPowerCheck = (TextView) m_layout
					.findViewById(R.id.tv_wifi_dialog_power_check);

			LayoutParams flB = new LayoutParams(m_listViewWifi.getLayoutParams());
			// The list is made half the display width tall.
			flB.height = m_display.getWidth() / 2;
			m_listViewWifi.setLayoutParams(flB);

			Button btnOK = (Button) m_layout.findViewById(R.id.btn_wifi_ok);
			// OK rescans rather than closing: it hides the list, shows the spinner and registers
			// the scan receiver again.
			btnOK.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					wifiInit();
				}
			});

			Button btnCancel = (Button) m_layout
					.findViewById(R.id.btn_wifi_cancel);
			btnCancel.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					if (m_alert != null) {
						m_alert.dismiss();
						m_alert.cancel();
					}
				}
			});

			// The first scan starts before the dialog is shown, so the spinner stays up until
			// results arrive.
			wifiInit();
			m_alert = new AlertDialog.Builder(m_context).create();
			m_alert.setCancelable(false);

			m_alert.setView(m_layout);
			m_alert.show();
		}
	}

	/**
	 * Single entry point for every printer request. It keeps the request for retries and makes
	 * sure Wi-Fi is on. It then either sends the request on a new SendTask or, when not on a
	 * printer network, routes through the picker and CheckWifiTask, which resends m_sendTempArray
	 * once connected.
	 */
	private void sendTaskGo(byte[] TempArray) {
		m_sendTempArray = TempArray;

		if (!MainActivity.s_wfMgr.isWifiEnabled()) {
			if (!MainActivity.m_IsNeedRestoreNetworkConfig)
				ComFun.SaveNetworkInfo(MainActivity.s_wfMgr);
			MainActivity.s_wfMgr.setWifiEnabled(true);
			MainActivity.m_IsNeedRestoreNetworkConfig = true;
		}

		WifiInfo wifiInfo = MainActivity.s_wfMgr.getConnectionInfo();

		// A null SSID is treated as no connection yet, and the dialog offers a retry of the same
		// request.
		if (wifiInfo.getSSID() == null) {
			AlertDialog.Builder builder = new AlertDialog.Builder(m_context);
			builder.setMessage(m_context.getString(R.string.msg_photo_send_fail_re))
					.setCancelable(false)
					.setPositiveButton(
							m_context.getString(R.string.word_re_request),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int id) {
									sendTaskGo(m_sendTempArray);
								}
							})
					.setNegativeButton(
							m_context.getString(R.string.word_cancel),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int id) {
								}
							});
			AlertDialog alert = builder.create();
			alert.setCancelable(false);
			alert.show();
			return;
		} else if (!wifiInfo.getSSID().contains("PhotoBee-")) {
			// SSID present but not a printer network: show the picker.
			wifiShowList();
			return;
		}

		SupplicantState supState = wifiInfo.getSupplicantState();
		DetailedState state = WifiInfo.getDetailedStateOf(supState);

		if (wifiInfo.getSSID().contains("PhotoBee-")
				&& wifiInfo.getIpAddress() != 0
				&& (state == DetailedState.CONNECTED || state == DetailedState.OBTAINING_IPADDR)) {
			// A task still running is cancelled after its timeout callbacks are removed, so its
			// delayed closeSocket and sendFail cannot fire during the new request.
			if (m_sendTask != null) {
				removeSendTimeouts(m_sendTask);
				m_sendTask.cancel(true);
				m_sendTask = null;
			}
			m_sendTask = new SendTask(TempArray);

			// From API 11, AsyncTask.execute runs tasks one after another on a single thread. The
			// thread pool lets this send start even while another task is still busy.
			if (android.os.Build.VERSION.SDK_INT >= 11)
				m_sendTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
			else
				m_sendTask.execute();
		} else {
			wifiShowList();
		}
	}

	/**
	 * Clears all pending callbacks on each of the task's five handlers. Only the handler matching
	 * the request's first byte is non-null; the others are skipped.
	 */
	private void removeSendTimeouts(SendTask task) {
		Handler[] handlers = { task.mHandler1, task.mHandler2, task.mHandler3,
				task.mHandler4, task.mHandler5 };
		for (Handler h : handlers) {
			if (h != null)
				h.removeCallbacksAndMessages(null);
		}
	}

	/**
	 * Resets the picker to its loading look and starts a scan; results arrive in wifiReceiver.
	 */
	private void wifiInit() {

		m_tvWifiDialogPowerCheck.setVisibility(View.GONE);
		m_listViewWifi.setVisibility(View.INVISIBLE);
		m_wifiPro.setVisibility(View.VISIBLE);
		MainActivity.s_wfMgr.startScan();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
		// Each call registers the same receiver. onPause, onDestroy and a list tap unregister it
		// and catch the error when it is not registered.
		registerReceiver(wifiReceiver, intentFilter);
	}

	/**
	 * Handles scan results. Saved configurations for printer SSIDs are removed first, so a tap on
	 * the list finds none and builds a fresh one with the currently stored password. Then only
	 * printer SSIDs from the scan are listed.
	 */
	private BroadcastReceiver wifiReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context arg0, Intent arg1) {
			if (arg1.getAction().equals(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION)) {
				LogTemp.error("wifi 브로드 캐스팅");
				List<WifiConfiguration> wifiConfigurationList = MainActivity.s_wfMgr.getConfiguredNetworks();
				if (wifiConfigurationList != null) {
					for (int i = 0; i < wifiConfigurationList.size(); i++) {
						WifiConfiguration wifiConfiguration = wifiConfigurationList.get(i);
						if (wifiConfiguration.SSID.contains("PhotoBee-")) {
							MainActivity.s_wfMgr
									.removeNetwork(wifiConfiguration.networkId);
						}
					}
				}
				// The list is rebuilt on every scan result; each entry keeps the SSID and
				// capability string for the connect step.
				List<ScanResult> scanResultList = MainActivity.s_wfMgr.getScanResults();
				m_wifiArray = new ArrayList<WifiData>();
				int size = 0;
				if (scanResultList != null) {
					size = scanResultList.size();
					for (int i = 0; i < size; i++) {
						ScanResult scanResult = scanResultList.get(i);
						WifiData wifiData = new WifiData();
						wifiData.SSID = scanResult.SSID;
						wifiData.capabilities = scanResult.capabilities;
						if (scanResult.SSID.contains("PhotoBee-"))
							m_wifiArray.add(wifiData);
					}
				}

				m_wifiAdapter = new WifiAdapter(m_context,
						R.layout.wifi_list_cell, m_wifiArray);
				m_listViewWifi.setAdapter(m_wifiAdapter);
				m_listViewWifi.setVisibility(View.VISIBLE);
				m_wifiPro.setVisibility(View.GONE);

				// When no printer is found, the power-check hint is shown instead of an empty
				// list.
				if (m_wifiArray.size() == 0) {
					m_tvWifiDialogPowerCheck.setVisibility(View.VISIBLE);
				} else {
					m_tvWifiDialogPowerCheck.setVisibility(View.GONE);
				}
			}
		}
	};

	/**
	 * Binds the filtered scan list to rows and connects when a row is tapped. The connect step
	 * runs only while the picker dialog m_alert exists.
	 */
	private class WifiAdapter extends ArrayAdapter<Object> implements
			OnClickListener {
		private ArrayList<WifiData> item;
		private int resource;

		public WifiAdapter(Context context, int resource,
				ArrayList<WifiData> item) {
			super(context, resource);
			this.item = item;
			this.resource = resource;

		}

		@Override
		public int getCount() {
			// Counts the activity's m_wifiArray, the same list passed in, because the base
			// ArrayAdapter was created without items.
			return m_wifiArray.size();
		}

		@Override
		public View getView(int position, View v, ViewGroup parent) {
			// The holder is created once per inflated row and stored as the view's tag; recycled
			// rows reuse it.
			CellHolder holder = null;
			if (v == null) {
				LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(resource, parent, false);
				holder = new CellHolder();
				holder.llWifiCellLine = (LinearLayout) v
						.findViewById(R.id.ll_wifi_cell_line);
				holder.llWifiCellLine.setOnClickListener(this);
				holder.tvWifiName = (TextView) v
						.findViewById(R.id.tv_wifi_cell);
			} else {
				holder = (CellHolder) v.getTag();
			}

			if (item != null) {
				holder.tvWifiName.setText(item.get(position).SSID);
				// The row layout carries its WifiData as a tag, which onClick reads back.
				holder.llWifiCellLine.setTag(item.get(position));
			}
			v.setTag(holder);
			return v;
		}

		@Override
		public void onClick(View v) {
			// Uses a 500 ms window on the shared click time; a row without data is ignored.
			if (!ComFun.checkToTime(m_clickTime, 500))
				return;
			m_clickTime = System.currentTimeMillis();
			WifiData wifiData = (WifiData) v.getTag();
			if (wifiData == null)
				return;
			switch (v.getId()) {
			case R.id.ll_wifi_cell_line:
				if (m_alert != null) {
					String SSID, capabilities;
					m_alert.dismiss();
					m_alert.cancel();
					// The network settings are saved once, before this screen changes them.
					if (!MainActivity.m_IsNeedRestoreNetworkConfig) {
						ComFun.SaveNetworkInfo(MainActivity.s_wfMgr);
						MainActivity.m_IsNeedRestoreNetworkConfig = true;
					}
					SSID = wifiData.SSID;
					capabilities = wifiData.capabilities;

					WifiConfiguration wifiConfig = new WifiConfiguration();
					// WifiConfiguration expects the SSID in double quotes, and the same quoted
					// form is used as the password key below.
					wifiConfig.SSID = "\"".concat(SSID).concat("\"");
					wifiConfig.priority = 999999;

					SharedPreferences myInfo = getSharedPreferences("my_info", 0);
					// Password lookup order: first the per-network key, for example
					// "\"abc\"_password" for SSID abc; then the shared print_password entry; then
					// the built-in default.
					String pw = myInfo.getString(wifiConfig.SSID + "_password", "");
					if (pw.length() == 0)
						pw = myInfo.getString("print_password", "12345678");

					// Security follows the scan capability string. WEP uses key index 0. Any
					// string containing WPA, WPA2 included, uses a pre-shared key. Anything else
					// is set up as an open network with no key. Keys are wrapped in quotes, as the
					// API expects for ASCII keys.
					if (capabilities.contains("WEP")) {
						wifiConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
						wifiConfig.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
						wifiConfig.allowedProtocols.set(WifiConfiguration.Protocol.WPA);
						wifiConfig.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
						wifiConfig.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);
						wifiConfig.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
						wifiConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40);
						wifiConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP104);
						wifiConfig.wepKeys[0] = "\"".concat(pw).concat("\"");
						wifiConfig.wepTxKeyIndex = 0;
					} else if (capabilities.contains("WPA")) {
						wifiConfig.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
						wifiConfig.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
						wifiConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
						wifiConfig.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
						wifiConfig.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
						wifiConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
						wifiConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
						wifiConfig.preSharedKey = "\"".concat(pw).concat("\"");
					} else {
						wifiConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
						wifiConfig.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
						wifiConfig.allowedProtocols.set(WifiConfiguration.Protocol.WPA);
						wifiConfig.allowedAuthAlgorithms.clear();
						wifiConfig.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
						wifiConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40);
						wifiConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP104);
						wifiConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
						wifiConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
					}

					// An existing configuration whose quoted SSID contains the plain SSID is
					// reused. A new one is added and saved only when none matches.
					int connectionId = -1;
					List<WifiConfiguration> wifiConfigurationList = MainActivity.s_wfMgr.getConfiguredNetworks();
					if (wifiConfigurationList != null) {
						for (int i = 0; i < wifiConfigurationList.size(); i++) {
							WifiConfiguration wifiConfiguration = wifiConfigurationList.get(i);
							if (wifiConfiguration.SSID.contains(SSID)
									|| wifiConfiguration.SSID.equals(SSID)) {
								connectionId = wifiConfiguration.networkId;
								break;
							}
						}
					}

					if (connectionId == -1) {
						connectionId = MainActivity.s_wfMgr.addNetwork(wifiConfig);
						MainActivity.s_wfMgr.saveConfiguration();
					}
					// addNetwork returns -1 on failure, so the connection is attempted only with a
					// valid id. enableNetwork with true disables the other networks so the phone
					// joins this one.
					if (connectionId != -1) {
						MainActivity.s_wfMgr.disconnect();
						MainActivity.s_wfMgr.enableNetwork(connectionId, true);
						MainActivity.s_wfMgr.reconnect();

					}

					// Scanning is over once a network is chosen, so later scan results no longer
					// rebuild the list.
					try {
						unregisterReceiver(wifiReceiver);
					} catch (Exception e) {
						LogTemp.error(e.toString());
					}

					MainActivity.s_isAuthenticating = true; // 인증과정 BroadcastReceiver
															// 시작
					IntentFilter intentFilter = new IntentFilter();
					intentFilter.addAction("android.net.wifi.supplicant.STATE_CHANGE");
					// From here, wifiReceiver2 watches for supplicant errors while CheckWifiTask
					// polls until the phone connects, the deadline passes or authentication fails.
					registerReceiver(wifiReceiver2, intentFilter);

					m_checkWifiTask = new CheckWifiTask();
					m_checkWifiTask.execute();
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * An authentication error sets MainActivity.s_isAuthenticating false, which makes
	 * CheckWifiTask stop and later show the password prompt. Any other supplicant change sets the
	 * flag back to true.
	 */
	private BroadcastReceiver wifiReceiver2 = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("android.net.wifi.supplicant.STATE_CHANGE")) {
				int error = intent.getIntExtra("supplicantError", -1);
				if (error == WifiManager.ERROR_AUTHENTICATING) {
					MainActivity.s_isAuthenticating = false;
					LogTemp.error("ERROR_AUTHENTICATING 인증 오류~~~~~~!!!!!!!");
				} else {
					MainActivity.s_isAuthenticating = true;
				}
			}
		}
	};

	/**
	 * View holder for one list row, stored as the row view's tag.
	 */
	static class CellHolder {
		TextView tvWifiName;
		LinearLayout llWifiCellLine;
	}

	/**
	 * SSID and capability string copied from one scan result.
	 */
	private class WifiData {
		String SSID;
		String capabilities;
	}

	// 사진 보내는 TASK
	class SendTask extends AsyncTask<String, String, Boolean> {

		/**
		 * buffer first holds the packed image bytes to send, then is replaced by a 60 KiB read
		 * buffer. tempBuffer ends up holding only the last chunk read before the printer closed
		 * the connection, and stays null when nothing was read.
		 */
		byte[] buffer;
		byte[] tempBuffer = null;
		private byte[] tcpBuf;
		private byte[] tempRGB;
		int tempCount;
		int image_height;
		int image_width;

		/**
		 * Only the handler matching the request's first byte is created; it holds that request's
		 * timeout.
		 */
		Handler mHandler1, mHandler2, mHandler3, mHandler4, mHandler5;

		/**
		 * Built on the UI thread from sendTaskGo. For each known first byte it arms a timeout that
		 * closes the socket and shows sendFail: 3 s for 0x01, 0x02 and 0x04, 12 s for 0x20, and 4
		 * s for 0x05. A 0x01 request also opens the progress dialog that later steps keep open.
		 */
		public SendTask(byte[] tcpBuf) {
			if (tcpBuf[0] == 0x01) {
				mHandler1 = new Handler();
				mHandler1.postDelayed(new Runnable() {
					@Override
					public void run() {
						try {
							LogTemp.error("상태 Send 3초 후 소켓 자동 종료");
							m_socketManager.closeSocket();
						} catch (IOException e) {
							LogTemp.error(e.toString());
						}
						sendFail();
					}
				}, 3000);

				LogTemp.error("사진 프로그래스바 시작");
				// A dialog left from an earlier attempt is closed first, so only one is shown.
				if (m_progressDialog != null) {
					m_progressDialog.cancel();
					m_progressDialog = null;
				}

				m_progressDialog = new ProgressDialog(m_context);
				m_progressDialog
						.setMessage(m_context.getString(R.string.msg_send_photo));
				m_progressDialog.setCancelable(false);
				m_progressDialog.show();
			}
			if (tcpBuf[0] == 0x02) {
				mHandler2 = new Handler();
				mHandler2.postDelayed(new Runnable() {
					@Override
					public void run() {
						try {
							LogTemp.error("프린터 정보 Send 3초 후 소켓 자동 종료");
							m_socketManager.closeSocket();
						} catch (IOException e) {
							LogTemp.error(e.toString());
						}
						sendFail();
					}
				}, 3000);
			}

			if (tcpBuf[0] == 0x20) { // 사진 전송임
				mHandler3 = new Handler();
				mHandler3.postDelayed(new Runnable() {
					@Override
					public void run() {
						try {
							LogTemp.error("사진 전송 Send 12초 후 소켓 자동 종료");
							m_socketManager.closeSocket();
						} catch (IOException e) {
							LogTemp.error(e.toString());
						}
						sendFail();
					}
				}, 12000);
			}
			if (tcpBuf[0] == 0x04) {
				mHandler4 = new Handler();
				mHandler4.postDelayed(new Runnable() {
					@Override
					public void run() {
						try {
							LogTemp.error("현재 인쇄중인 사진 Send 3초 후 소켓 자동 종료");
							m_socketManager.closeSocket();
						} catch (IOException e) {
							LogTemp.error(e.toString());
						}
						sendFail();
					}
				}, 3000);
			}
			
			if (tcpBuf[0] == 0x05) {
				mHandler5 = new Handler();
				mHandler5.postDelayed(new Runnable() {
					@Override
					public void run() {
						try {
							LogTemp.error("Reset Life Count Send 5초 후 소켓 자동 종료");
							m_socketManager.closeSocket();
						} catch (IOException e) {
							LogTemp.error(e.toString());
						}
						sendFail();
					}
				}, 4000);
			}
			// m_wifiStatus is cleared here and later set to a success or failure text.
			this.tcpBuf = tcpBuf;
			m_wifiStatus = "";
			LogTemp.error("//////////// SendTask //////////////");
		}

		@Override
		protected Boolean doInBackground(String... params) {
			// *********** send ***********
			try {

				// Finds the printer address, sends the request (plus the pixel data for image
				// requests), then reads the socket until the printer closes it. Any exception
				// while sending or reading returns false, which leads to sendFail.
				WifiInfo info = MainActivity.s_wfMgr.getConnectionInfo();
				String printer_name = "";
				if (info != null)
					printer_name = info.getSSID();

				LogTemp.warning("printer_name:" + printer_name);

				String printer_ip = "";
				SharedPreferences myInfo = getSharedPreferences("my_info", 0);

				// The cached address is reused only when the current SSID equals the SSID it was
				// found on.
				if (printer_name.equals(SocketManager.m_printer_name)
						&& SocketManager.m_printer_ip.length() != 0)
					printer_ip = SocketManager.m_printer_ip;

				LogTemp.warning("printer_ip0:" + printer_ip);

				// Otherwise two fixed addresses are probed in order. The first that answers is
				// cached in SocketManager's statics and in preferences under "ip_" plus the SSID.
				// If neither answers, nothing is cached and the send below still runs.
				if (printer_ip.length() == 0) {
					if (SocketManager.CheckingConnect("192.168.10.1")) {
						SocketManager.m_printer_name = printer_name;
						SocketManager.m_printer_ip = "192.168.10.1";

						SharedPreferences.Editor editor = myInfo.edit();
						editor.putString("ip_" + printer_name, "192.168.10.1");
						editor.commit();

						LogTemp.warning("printer_ip1:192.168.10.1");
					} else if (SocketManager.CheckingConnect("192.168.10.2")) {
						SocketManager.m_printer_name = printer_name;
						SocketManager.m_printer_ip = "192.168.10.2";

						SharedPreferences.Editor editor = myInfo.edit();
						editor.putString("ip_" + printer_name, "192.168.10.2");
						editor.commit();

						LogTemp.warning("printer_ip2:192.168.10.2");
					}
				} else {
					SocketManager.m_printer_name = printer_name;
					SocketManager.m_printer_ip = printer_ip;
					LogTemp.warning("printer_ip3:" + printer_ip);
				}

				m_socketManager.sendMsg(tcpBuf);

				// 사진 전송
				if (tcpBuf[0] == 0x20) {
					LogTemp.error("0x0020h   이미지 보내야 함!");

					// Pixel data is built from m_bitmap when byte [3] of the image request is 0.
					if (tcpBuf[3] == 0x00) {
						// 비트맵 뒤집기
						if (m_bitmap.getHeight() < m_bitmap.getWidth()) {
							// The data is always sent upright: a landscape bitmap is turned 90
							// degrees, and a portrait or square one is copied as it is.
							m_canvasBitmap = ComFun.bitmapRotateWithMessage(
									m_context, m_bitmap, 90);
						} else
							m_canvasBitmap = m_bitmap.copy(Bitmap.Config.ARGB_8888,
									true);

						// Three bytes per pixel, one per colour channel.
						image_height = m_canvasBitmap.getHeight();
						image_width = m_canvasBitmap.getWidth();
						buffer = new byte[image_height * image_width * 3];
						int[] data8888 = new int[image_width
								* image_height];
						m_canvasBitmap.getPixels(data8888, 0, image_width, 0,
								0, image_width, image_height);
						// 732 픽셀마다 B, G, R 순서의 세 줄로 나누어 반전된 값을 담는다
						int cnt = 0;
						int line = 0;
						int max = 732;
						// Pixels are taken in row order and cut into runs of 732; each run becomes
						// three 732-byte rows, blue, green, then red. Pixel 0 fills bytes 0, 732
						// and 1464; pixel 732 starts the next run at bytes 2196, 2928 and 3660.
						for (int y = 0; y < image_height; y++) {
							for (int x = 0; x < image_width; x++) {
								int position = y * image_width + x;
								// Each channel is stored inverted as 255 minus the value, wrapped
								// to a byte, so red 200 is stored as 55 and 255 as 0.
								buffer[(line + 2) * max + cnt] = (byte) (255 - (byte) ((data8888[position] >> 16) & 0xff));
								buffer[(line + 1) * max + cnt] = (byte) (255 - (byte) ((data8888[position] >> 8) & 0xff));
								buffer[(line + 0) * max + cnt] = (byte) (255 - (byte) ((data8888[position]) & 0xff));
								cnt++;
								if (cnt == max) {
									cnt = 0;
									line += 3;
								}
							}
						}
					} else {
						buffer = new byte[(int) (m_file.length())];
						try {
							FileInputStream fis = new FileInputStream(m_file);
							fis.read(buffer);
							fis.close();
						} catch (Exception e) {
							LogTemp.error(e.toString());
						}
					}
					LogTemp.error("0x0020h   이미지 보낼 프로토콜 전송!");
					m_socketManager.sendMsg(buffer);

				}

				// A request starting 0x2C is followed by a second message from
				// CookPrint.get_print_2c_2(6), and a 0x01 request by CookPrint.get_print_1().
				if (tcpBuf[0] == 0x2C) {
					m_socketManager.sendMsg(CookPrint.get_print_2c_2(6));
				}
				if (tcpBuf[0] == 0x01) {
					m_socketManager.sendMsg(CookPrint.get_print_1());
				}

			} catch (Exception e) {
				m_wifiStatus = "SendTask실패->" + e.toString();
				LogTemp.error(e.toString());
				return false;
			}

			// *********** read ***********
			buffer = new byte[1024 * 60];
			InputStream in = null;

			try {
				in = m_socketManager.getSocket().getInputStream();

				// read blocks until data arrives or the printer closes the socket. A timeout
				// handler closing the socket from the UI thread makes read throw, which ends the
				// method with false.
				while ((tempCount = in.read(buffer)) != -1) {

					m_readLangth = tempCount;

					// Each chunk is copied to an exact-length array that replaces the previous
					// one, so onPostExecute handles only the final chunk.
					tempBuffer = new byte[m_readLangth];
					System.arraycopy(buffer, 0, tempBuffer, 0, m_readLangth);

					LogTemp.error("$$$$$$$$ 받은 데이터->"
							+ ComFun.byteArrayToHex(tempBuffer));
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
						}
					});
				}

			} catch (Exception e) {
				m_wifiStatus = "ReadTask실패->" + e.toString();
				LogTemp.error(e.toString());
				return false;
			} finally {
				if (in != null) {
					try {
						in.close();
					} catch (IOException e) {
						LogTemp.error(e.toString());
					}
				}
			}

			// True means the printer closed the connection normally after its reply.
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);

			// Runs on the UI thread. It closes the socket, clears the timeout, then acts on the
			// reply by request type. Each handled reply either starts the next request through
			// sendTaskGo or ends the run with a dialog.
			try {
				LogTemp.error("SendTask 소켓 연결 끊기");
				m_socketManager.closeSocket();
			} catch (IOException e) {
				LogTemp.error(e.toString());
			}

			// removeMessages(0) is called on the handler armed for this request type.
			if (this.tcpBuf[0] == 0x01) {
				try {
					mHandler1.removeMessages(0);
				} catch (Exception e) {
					LogTemp.error(e.toString());
				}

			}
			if (this.tcpBuf[0] == 0x02) {
				try {
					mHandler2.removeMessages(0);
				} catch (Exception e) {
					LogTemp.error(e.toString());
				}

			}
			// Image requests also close the progress dialog opened by the first request.
			if (this.tcpBuf[0] == 0x20) { // 사진 전송임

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
			if (this.tcpBuf[0] == 0x04) {
				try {
					mHandler4.removeMessages(0);
				} catch (Exception e) {
					LogTemp.error(e.toString());
				}

			}
			if (this.tcpBuf[0] == 0x05) {
				try {
					mHandler5.removeMessages(0);
				} catch (Exception e) {
					LogTemp.error(e.toString());
				}

			}
			
			if (result) {
				m_wifiStatus = "SendTask 성공!";
				LogTemp.error(" >>>>>>>  SendTask 성공  <<<<<<<<<");

				// With no data read, only the reset request has a follow-up step; for the others
				// this just logs.
				if (tempBuffer != null) {
					if (this.tcpBuf[0] == 0x01) {
						// Status reply: only an 8-byte reply is examined. Bytes 4 and 5 give a
						// page count that CookPrint.isBattery checks together with whether more
						// than one copy was chosen; a failed check ends the run with a notice.
						if (tempBuffer.length == 8) {
							boolean isMultiPrint = !m_tv_final_send_count
									.getText().toString().equals("1");
							byte[] receiveCnt = { tempBuffer[4], tempBuffer[5],
									0x00, 0x00 };
							receiveCnt = ComFun.CPPFormInt(receiveCnt);
							int PrinterPageCount = ComFun.byteArrayToInt(receiveCnt);

							if (CookPrint.isBattery(m_context, isMultiPrint,
									PrinterPageCount)) {

								// The hex tokens of bytes 1 and 0 form the status code passed to
								// CookPrint.isError. With no error, the reply is kept in
								// m_tempBufferStatus and the device-info request follows.
								m_codeArray = ComFun.byteArrayToHex(tempBuffer)
										.split(" ");
								if (!CookPrint.isError(m_context, m_codeArray[1]
										+ m_codeArray[0], m_codeArray[1],
										m_codeArray[0])) {
									m_tempBufferStatus = tempBuffer;
									sendTaskGo(CookPrint.get_print_2());
								} else if (m_progressDialog != null) {
									m_progressDialog.cancel();
									m_progressDialog = null;
								}
							} else {
								if (m_progressDialog != null) {
									m_progressDialog.cancel();
									m_progressDialog = null;
								}
								AlertDialog.Builder builder = new AlertDialog.Builder(
										m_context);
								builder.setMessage(
										m_context
												.getString(R.string.msg_status_error_b800))
										.setCancelable(false)
										.setPositiveButton(
												m_context
														.getString(R.string.word_ok),
												new DialogInterface.OnClickListener() {
													@Override
													public void onClick(
															DialogInterface dialog,
															int id) {
													}
												});
								AlertDialog alert = builder.create();
								alert.setCancelable(false);
								alert.show();
							}
						}
					} else if (this.tcpBuf[0] == 0x02) {
						// Device-info reply: bytes 13 down to 8 give the MAC in reverse order, so
						// tokens "01" to "06" in bytes 8 to 13 become "06-05-04-03-02-01",
						// upper-cased.
						String[] recMacdataTemp = ComFun
								.byteArrayToHex(tempBuffer).split(" ");
						String printer_mac = (recMacdataTemp[13] + "-"
								+ recMacdataTemp[12] + "-"
								+ recMacdataTemp[11] + "-"
								+ recMacdataTemp[10] + "-"
								+ recMacdataTemp[9] + "-" + recMacdataTemp[8])
								.toUpperCase();
						LogTemp.error("mac->" + printer_mac);
						MainActivity.s_editor.putString("mac", printer_mac);

						// Bytes 5 and 4 give the version as x.y; both values are saved through
						// MainActivity.s_editor. The reset flag is then cleared and the life count
						// requested.
						int version_x = Integer.parseInt(recMacdataTemp[5]);
						int version_y = Integer.parseInt(recMacdataTemp[4]);
						LogTemp.error("버전:" + version_x + "." + version_y);
						MainActivity.s_editor.putString("version", version_x + "." + version_y);
						MainActivity.s_editor.commit();
						
						//Life Count Reset 플래그 초기화
						m_IsResultOfResetLifeCount = false;
						//Life Count 받아오기
						sendTaskGo(CookPrint.get_print_4());
						
					} else if (this.tcpBuf[0] == 0x04) {
						//Life Count 받기 처리
						byte[] receiveCnt = { tempBuffer[8], tempBuffer[9],
								tempBuffer[10], tempBuffer[11] };
						// Life-count reply: bytes 8 to 11 form the count, which is saved as
						// total_count whatever happens next.
						receiveCnt = ComFun.CPPFormInt(receiveCnt);
						int Life_cnt = ComFun.byteArrayToInt(receiveCnt);
						MainActivity.s_editor.putString("total_count", ""
								+ Life_cnt);
						MainActivity.s_editor.commit();
						
						// After a reset inside a print run, only a count of 0 starts the status
						// request again; otherwise the run stops with a message. A manual reset
						// only reports success or failure.
						if(m_IsResultOfResetLifeCount) {
							if (m_IsAutoResetCountMode) 
							{
								if(Life_cnt == 0)
								{
									//카운트가 정상적으로 삭제 되었으므로 인쇄하기
									sendTaskGo(CookPrint.get_print_1()); //인쇄
								}
								else {
									AlertDialog.Builder builder = new AlertDialog.Builder(FinalSend.this.m_context);
									builder.setMessage("Life count reset -> Fail (Count=" + Life_cnt + ")\nThe print has been canceled."); 
									builder.setCancelable(false);
									builder.setPositiveButton("OK", new DialogInterface.OnClickListener()
									{
										@Override
										public void onClick(DialogInterface arg0, int arg1)
										{
										}
									});
							
									AlertDialog alert = builder.create();
								
									alert.show();
								}
								
							}
							else {
								AlertDialog.Builder builder = new AlertDialog.Builder(FinalSend.this.m_context);
						
								if(Life_cnt == 0) {								
									builder.setMessage("Life count reset -> Success(Count=0)"); 
								} else {								
									builder.setMessage("Life count reset -> Fail (Count=" + Life_cnt + ")"); 
								}						
							
								builder.setCancelable(false);
								builder.setPositiveButton("OK", new DialogInterface.OnClickListener()
								{
									@Override
									public void onClick(DialogInterface arg0, int arg1)
									{
									}
								});
							
								AlertDialog alert = builder.create();
								
								alert.show();
							}
							
						} else {
							// Normal pre-print step: byte [2] of the saved status reply must be
							// 0x01 for the image to be sent. Otherwise a dialog offers to restart
							// from the status request or to end the run.
							if (m_tempBufferStatus[2] == 0x01) {
								// isInfo returns true for codes that need no notice, and ImageGOGO
								// then runs at once. For its two notice codes, the dialog's OK
								// runs ImageGOGO instead.
								if (isInfo(m_context, m_codeArray[1] + m_codeArray[0]))
									ImageGOGO();
								else if (m_progressDialog != null) {
									m_progressDialog.cancel();
									m_progressDialog = null;
								}
							} else {
								if (m_progressDialog != null) {
									m_progressDialog.cancel();
									m_progressDialog = null;
								}
								AlertDialog.Builder builder = new AlertDialog.Builder(
										m_context);
								builder.setMessage(
										m_context
												.getString(R.string.msg_buffer_check))
										.setCancelable(false)
										.setPositiveButton(
												m_context
														.getString(R.string.word_re_request),
												new DialogInterface.OnClickListener() {
													@Override
													public void onClick(
															DialogInterface dialog,
															int id) {
														sendTaskGo(CookPrint.get_print_1());
													}
												})
										.setNegativeButton(
												m_context
														.getString(R.string.word_cancel),
												new DialogInterface.OnClickListener() {
													@Override
													public void onClick(
															DialogInterface dialog,
															int id) {
														MainActivity.s_IsCheckPrinting = false;
													}
												});
								AlertDialog alert = builder.create();
								alert.setCancelable(false);
								alert.show();
							}
						}

					} else if (tempBuffer[0] == 0x20) {
						// This branch tests the reply's first byte rather than the request's: 0x20
						// marks the answer to the image transfer.
						if (m_progressDialog != null) {
							m_progressDialog.cancel();
							m_progressDialog = null;
						}

						// Bytes 2 and 3 of the reply give a value that must be 0 for success. Any
						// other value offers a retry starting from the status request.
						byte[] receiveCnt = { tempBuffer[2], tempBuffer[3],
								0x00, 0x00 };
						receiveCnt = ComFun.CPPFormInt(receiveCnt);
						int PrinterPageCount = ComFun.byteArrayToInt(receiveCnt);
						if (PrinterPageCount == 0) { // 사진 전송 완료
							LogTemp.error("사진 전송 성공->" + PrinterPageCount);
							String content = m_context
									.getString(R.string.msg_photo_send_complete);

							AlertDialog.Builder builder = new AlertDialog.Builder(
									m_context);
							builder.setMessage(content)
									.setCancelable(false)
									.setPositiveButton(
											m_context
													.getString(R.string.word_ok),
											new DialogInterface.OnClickListener() {
												@Override
												public void onClick(
														DialogInterface dialog,
														int id) {
													MainActivity.s_IsCheckPrinting = false;
													File f = new File(
															Environment
																	.getExternalStorageDirectory()
																	.getAbsoluteFile()
																	+ "/photo_system/wifi_dis.txt");
													// If wifi_dis.txt exists on external storage,
													// success disconnects Wi-Fi through
													// MainActivity.wifiDiscon before closing. Without
													// it, the picking and editing screens are sent
													// "cancel" by broadcast.
													if (f.exists())
													{
														LogTemp.warning("MainActivity.wifiDiscon()");
														MainActivity.wifiDiscon();
														((Activity) m_context).finish();
													}
													else
													{
														LogTemp.warning("No MainActivity.wifiDiscon()");
														ComFun.sendBC(
																m_context,
																"com.ixbenix.photoprinter.attach.Photochoice",
																"cancel");
														ComFun.sendBC(
																m_context,
																"com.ixbenix.photoprinter.attach.Photoalbumlist",
																"cancel");
														ComFun.sendBC(
																m_context,
																"com.ixbenix.photoprinter.PhotoEdit.EditMain",
																"cancel");
														((Activity) m_context)
														.finish();
													}
												}
											});
							AlertDialog alert = builder.create();
							alert.setCancelable(false);
							alert.show();
						} else {
							LogTemp.error("사진 전송 실패->" + PrinterPageCount);
							AlertDialog.Builder builder = new AlertDialog.Builder(
									m_context);
							builder.setMessage(
									m_context
											.getString(R.string.msg_photo_send_fail_re))
									.setCancelable(false)
									.setPositiveButton(
											m_context
													.getString(R.string.word_re_request),
											new DialogInterface.OnClickListener() {
												@Override
												public void onClick(
														DialogInterface dialog,
														int id) {
													sendTaskGo(CookPrint.get_print_1());
												}
											})
									.setNegativeButton(
											m_context
													.getString(R.string.word_cancel),
											new DialogInterface.OnClickListener() {
												@Override
												public void onClick(
														DialogInterface dialog,
														int id) {
													MainActivity.s_IsCheckPrinting = false;
												}
											});
							AlertDialog alert = builder.create();
							alert.setCancelable(false);
							alert.show();
						}
					}
				} else {
					LogTemp.error("tempBuffer == null");
					
					if(this.tcpBuf[0] == 0x05)
					{
						// When the reset request ends with no data read, the life count is
						// requested after one second with the reset flag set.
						try {
							Thread.sleep(1000);
				
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						
						LogTemp.error("sendTaskGo(CookPrint.get_print_4()); //총 카운트");
						//Life Count Reset 플래그 설정
						m_IsResultOfResetLifeCount = true;
						//Life Count 받아오기
						sendTaskGo(CookPrint.get_print_4());
					}
				}
			} else {
				// Any exception in doInBackground ends up here.
				sendFail();
			}
		}
	}

	/**
	 * Closes the progress dialog and offers to resend the last request. The timeout handlers call
	 * it as well.
	 */
	private void sendFail() {
		if (m_progressDialog != null) {
			m_progressDialog.cancel();
			m_progressDialog = null;
		}
		LogTemp.error(" >>>>>>>  SendTask 실패   <<<<<<<<<");
		AlertDialog.Builder builder = new AlertDialog.Builder(m_context);
		builder.setMessage(m_context.getString(R.string.msg_request_failed))
				.setCancelable(false)
				.setPositiveButton(m_context.getString(R.string.word_re_request),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int id) {
								if (m_sendTempArray != null)
									sendTaskGo(m_sendTempArray);
							}
						})
				.setNegativeButton(m_context.getString(R.string.word_cancel),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int id) {
							
							}
						});
		AlertDialog alert = builder.create();
		alert.setCancelable(false);
		alert.show();

		return;
	}

	/**
	 * The codes "6000" and "7800" each show their own notice, whose OK continues with ImageGOGO,
	 * and return false so the caller does not also call it. Any other code returns true.
	 */
	private boolean isInfo(Context m_context, String codeData) {
		LogTemp.error("isError 인포 코드-> " + codeData);

		if (codeData.equals("6000")) {
			AlertDialog.Builder builder = new AlertDialog.Builder(m_context);
			builder.setMessage(m_context.getString(R.string.msg_status_info_6000))
					.setCancelable(false)
					.setPositiveButton(m_context.getString(R.string.word_ok),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int id) {
									ImageGOGO();
								}
							});
			AlertDialog alert = builder.create();
			alert.setCancelable(false);
			alert.show();
			return false;
		} else if (codeData.equals("7800")) {

			AlertDialog.Builder builder = new AlertDialog.Builder(m_context);
			builder.setMessage(m_context.getString(R.string.msg_status_info_7800))
					.setCancelable(false)
					.setPositiveButton(m_context.getString(R.string.word_ok),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int id) {
									ImageGOGO();
								}
							});
			AlertDialog alert = builder.create();
			alert.setCancelable(false);
			alert.show();

			return false;

		} else {
			return true;
		}
	}

	@Override
	protected void onPause() {
		// Both Wi-Fi receivers are dropped when the screen leaves the foreground. Unregistering
		// one that is not registered throws, which is caught and logged.
		if (wifiReceiver != null) {
			try {
				LogTemp.error("onPause wifiReceiver 브로드캐스팅 종료111111");
				unregisterReceiver(wifiReceiver);
				LogTemp.error("onPause wifiReceiver 브로드캐스팅 종료2222222");
			} catch (Exception e) {
				LogTemp.error(e.toString());
			}
		}

		if (wifiReceiver2 != null) {
			try {
				LogTemp.error("onPause wifiReceiver2 브로드캐스팅 종료111111");
				unregisterReceiver(wifiReceiver2);
				LogTemp.error("onPause wifiReceiver2 브로드캐스팅 종료2222222");
			} catch (Exception e) {
				LogTemp.error(e.toString());
			}
		}

		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// Network work is stopped first: the send task loses its timeouts before it is cancelled,
		// and the connection check is cancelled.
		MainActivity.s_IsCheckPrinting = false;

		if (m_sendTask != null) {
			removeSendTimeouts(m_sendTask);
			m_sendTask.cancel(true);
			m_sendTask = null;
		}

		if (m_checkWifiTask != null) {
			m_checkWifiTask.cancel(true);
			m_checkWifiTask = null;
		}

		// Whether the preview task is still running is read before it is cancelled. While it runs,
		// its background setBitmapScail may still use these bitmaps, so they are recycled only
		// once it has finished.
		boolean isDrawing = m_imageDrawTask != null
				&& m_imageDrawTask.getStatus() != AsyncTask.Status.FINISHED;

		if (m_canvasBitmap != null && !isDrawing) {
			m_canvasBitmap.recycle();
			m_canvasBitmap = null;
		}

		if (m_imageDrawTask != null) {
			m_imageDrawTask.cancel(true);
			m_imageDrawTask = null;
		}

		if (m_canvasBitmapPrame != null && !isDrawing) {
			m_canvasBitmapPrame.recycle();
			m_canvasBitmapPrame = null;
		}

		if (m_bitmap != null && !isDrawing) {
			m_bitmap.recycle();
			m_bitmap = null;
		}
		
		if (m_bitmapView != null && !isDrawing) {
			m_bitmapView.recycle();
			m_bitmapView = null;
		}
		
		if (m_progressDialog != null) {
			m_progressDialog.cancel();
			m_progressDialog = null;
		}

		if (wifiReceiver != null) {
			try {
				LogTemp.error("onDestroy --- 와이파이 브로드캐스팅 종료111111");
				unregisterReceiver(wifiReceiver);
				LogTemp.error("onDestroy --- 와이파이 브로드캐스팅 종료2222222");
			} catch (Exception e) {
				LogTemp.error(e.toString());
			}
		}

		if (wifiReceiver2 != null) {
			try {
				LogTemp.error("onDestroy --- wifiReceiver2 브로드캐스팅 종료111111");
				unregisterReceiver(wifiReceiver2);
				LogTemp.error("onDestroy --- wifiReceiver2 브로드캐스팅 종료2222222");
			} catch (Exception e) {
				LogTemp.error(e.toString());
			}
		}

		try {
			// The receiver is set to null after unregistering, so a second pass skips it.
			if (m_FinalSend != null) {
				unregisterReceiver(m_FinalSend);
				m_FinalSend = null;
			}
		} catch (Exception e) {
			LogTemp.error(e.toString());
		}
	}

	private void Wifi_AutoConnect() {
		WifiData wifiData = m_wifiArray.get(0);
		if (wifiData == null)
			return;
		if (m_alert != null) {
			String SSID, capabilities;
			m_alert.dismiss();
			m_alert.cancel();
			SSID = wifiData.SSID;
			capabilities = wifiData.capabilities;

			WifiConfiguration wifiConfig = new WifiConfiguration();
			wifiConfig.SSID = "\"".concat(SSID).concat("\"");
			wifiConfig.priority = 999999;

			SharedPreferences myInfo = getSharedPreferences("my_info", 0);
			String pw = myInfo.getString(wifiConfig.SSID + "_password", "");
			if (pw.length() == 0)
				pw = myInfo.getString("print_password", "12345678");

			if (capabilities.contains("WEP")) {
				wifiConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
				wifiConfig.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
				wifiConfig.allowedProtocols.set(WifiConfiguration.Protocol.WPA);
				wifiConfig.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
				wifiConfig.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);
				wifiConfig.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
				wifiConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40);
				wifiConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP104);
				wifiConfig.wepKeys[0] = "\"".concat(pw).concat("\"");
				wifiConfig.wepTxKeyIndex = 0;
			} else if (capabilities.contains("WPA")) {
				wifiConfig.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
				wifiConfig.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
				wifiConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
				wifiConfig.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
				wifiConfig.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
				wifiConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
				wifiConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
				wifiConfig.preSharedKey = "\"".concat(pw).concat("\"");
			} else {
				wifiConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
				wifiConfig.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
				wifiConfig.allowedProtocols.set(WifiConfiguration.Protocol.WPA);
				wifiConfig.allowedAuthAlgorithms.clear();
				wifiConfig.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
				wifiConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40);
				wifiConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP104);
				wifiConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
				wifiConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
			}

			int connectionId = -1;
			List<WifiConfiguration> wifiConfigurationList = MainActivity.s_wfMgr.getConfiguredNetworks();
			if (wifiConfigurationList != null) {
				for (int i = 0; i < wifiConfigurationList.size(); i++) {
					WifiConfiguration wifiConfiguration = wifiConfigurationList.get(i);
					if (wifiConfiguration.SSID.contains(SSID)
							|| wifiConfiguration.SSID.equals(SSID)) {
						connectionId = wifiConfiguration.networkId;
						break;
					}
				}
			}

			if (connectionId == -1) {
				connectionId = MainActivity.s_wfMgr.addNetwork(wifiConfig);
				MainActivity.s_wfMgr.saveConfiguration();
			}
			if (connectionId != -1) {
				MainActivity.s_wfMgr.disconnect();
				MainActivity.s_wfMgr.enableNetwork(connectionId, true);
				MainActivity.s_wfMgr.reconnect();
			}

			try {
				unregisterReceiver(wifiReceiver);
			} catch (Exception e) {
				LogTemp.error(e.toString());
			}

			MainActivity.s_isAuthenticating = true;
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction("android.net.wifi.supplicant.STATE_CHANGE");
			registerReceiver(wifiReceiver2, intentFilter);

			if (m_checkWifiTask != null) {
				m_checkWifiTask.cancel(true);
				m_checkWifiTask = null;
			}
			m_checkWifiTask = new CheckWifiTask();
			m_checkWifiTask.execute();
		}
	}

	/**
	 * Waits in the background for the phone to join the chosen printer network. On success it
	 * resends the saved request; on failure it shows either a manual-connection hint or a password
	 * prompt.
	 */
	public class CheckWifiTask extends AsyncTask<Boolean, Boolean, Boolean> {

		long timeSave;
		int timeSet;
		String logWifi = "";

		/**
		 * Created on the UI thread. It replaces any progress dialog with a wait message and starts
		 * a 10-second deadline.
		 */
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

		@Override
		protected Boolean doInBackground(Boolean... paramsT) {
			// Polls the connection state until the task is cancelled, the phone connects,
			// wifiReceiver2 reports an authentication error, or the deadline passes. An exception
			// inside one check is logged and the loop goes on.
			while (true) {
				try {
					if (isCancelled())
						return false;

					WifiInfo wifiInfo = MainActivity.s_wfMgr.getConnectionInfo();
					DetailedState state = WifiInfo
							.getDetailedStateOf(wifiInfo.getSupplicantState());

					if (!logWifi.equals(state.toString())) {
						logWifi = state.toString();
						LogTemp.error("와이파이 상태->" + logWifi);
					}

					if (wifiInfo.getSSID().contains("PhotoBee-")
							&& wifiInfo.getIpAddress() != 0
							&& (state == DetailedState.CONNECTED || state == DetailedState.OBTAINING_IPADDR)) {
						// After connecting, it waits another 3 seconds before reporting success.
						Thread.sleep(3000);
						return true;
					} else {
						if (!MainActivity.s_isAuthenticating)
							return false;
					}

					// The loop gives up with false when ComFun.checkToTime accepts timeSave and
					// timeSet.
					if (ComFun.checkToTime(timeSave, timeSet))
						return false;

				} catch (Exception e) {
					LogTemp.error(e.toString());
				}
			}
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);

			if (m_progressDialog != null) {
				m_progressDialog.cancel();
				m_progressDialog = null;
			}

			try {
				// Supplicant events are no longer needed once the wait has ended.
				unregisterReceiver(wifiReceiver2);
			} catch (Exception e) {
				LogTemp.error(e.toString());
			}

			WifiInfo wifiInfo = MainActivity.s_wfMgr.getConnectionInfo();
			DetailedState state = WifiInfo.getDetailedStateOf(wifiInfo
					.getSupplicantState());
			LogTemp.error("와이파이 접속 상태->" + state.toString());

			// Connected: resend the request that led to the connection.
			if (result) {

				if (m_sendTempArray != null)
					sendTaskGo(m_sendTempArray);

			} else {
				// Failure with s_isAuthenticating still true means the deadline passed without an
				// authentication error, so the manual-connection dialog is shown. A cleared flag
				// means the password was rejected, so the password prompt is shown instead.
				if (MainActivity.s_isAuthenticating) {
					if (m_alert != null) {
						m_alert.dismiss();
						m_alert.cancel();
						m_alert = null;
					}

					m_layout = null;
					m_layout = m_inflater
							.inflate(R.layout.wifi_dialog_manual,
									(ViewGroup) findViewById(R.id.fl_wifi_dialog_manual));
					m_tvWifiDialogPowerCheck = (TextView) m_layout
							.findViewById(R.id.tv_wifi_dialog_power_check_manual);

					LayoutParams flP = new LayoutParams(
							LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
							Gravity.LEFT | Gravity.CENTER_VERTICAL);
					flP.height = m_display.getWidth() / 2;
					flP.setMargins(10, 10, 10, 10);

					m_tvWifiDialogPowerCheck.setLayoutParams(flP);
					m_tvWifiDialogPowerCheck.setGravity(Gravity.CENTER);

					// The password is found the same way as when connecting, except that the key
					// uses the SSID as returned by the connection info.
					SharedPreferences myInfo = getSharedPreferences("my_info", 0);
					String pw = "";

					if (wifiInfo != null && wifiInfo.getSSID() != null)
						pw = myInfo.getString(wifiInfo.getSSID() + "_password",
								"");
					if (pw.length() == 0)
						pw = myInfo.getString("print_password", "12345678");

					String strTemp = m_tvWifiDialogPowerCheck.getText()
							.toString();
					// The layout text carries the placeholder @@PW@@, which is replaced by that
					// password.
					strTemp = strTemp.replace("@@PW@@", pw);
					m_tvWifiDialogPowerCheck.setText(strTemp);

					Button btnOKM = (Button) m_layout
							.findViewById(R.id.btn_wifi_ok_manual);
					btnOKM.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View arg0) {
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
				} else {
					// The EditText made by createSerialDialog becomes the dialog's view, and the
					// keyboard is forced open.
					m_dialog = createSerialDialog();
					m_dialog.getWindow().setSoftInputMode(
							WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
					m_dialog.setView(m_input);
					m_dialog.setCancelable(false);
					// The positive button's own listener is replaced once the dialog is shown, so
					// a rejected password leaves the dialog open; the builder's listener would
					// close it on every tap.
					m_dialog.setOnShowListener(new DialogInterface.OnShowListener() {
						@Override
						public void onShow(DialogInterface dialog) {
							Button b = m_dialog
									.getButton(AlertDialog.BUTTON_POSITIVE);
							b.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View view) {
									// Accepts 8 to 63 characters: "abc12345" passes, while a
									// 7-character entry only shows a toast.
									if (m_input.getText().toString().length() > 7
											&& m_input.getText().toString()
													.length() < 64) {
										Boolean bln = false;
										MainActivity.s_imm
												.hideSoftInputFromWindow(
														m_input.getWindowToken(), 0);
										String password = m_input.getText()
												.toString();
										SharedPreferences myInfo = getSharedPreferences(
												"my_info", 0);
										SharedPreferences.Editor editor = myInfo
												.edit();

										// The password is saved both as the shared default and
										// under the current SSID, and the run then restarts from
										// the status request.
										editor.putString("print_password",
												password);

										WifiInfo wifiInfo = MainActivity.s_wfMgr
												.getConnectionInfo();
										if (wifiInfo != null
												&& wifiInfo.getSSID() != null)
											editor.putString(wifiInfo.getSSID()
													+ "_password", password);

										editor.commit();

										sendTaskGo(CookPrint.get_print_1());
										bln = true;

										if (bln)
											m_dialog.dismiss();
									} else {
										Toast toast = Toast
												.makeText(
														m_context,
														m_context
																.getString(R.string.msg_wifi_password),
														Toast.LENGTH_SHORT);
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
	}

	/**
	 * Builds the password prompt around a new EditText kept in m_input. The OK handler is set
	 * later in CheckWifiTask; Cancel only hides the keyboard.
	 */
	private AlertDialog createSerialDialog() {
		m_input = new EditText(m_context);

		// Rejects any insertion that is not all lowercase letters and digits. Typing "A" is
		// dropped with a toast, pasting "ab1" is kept, and pasting "ab-1" is dropped whole.
		// Returning "" drops the input; returning null keeps it.
		InputFilter filter = new InputFilter() {
			public CharSequence filter(CharSequence source, int start, int end,
					Spanned dest, int dstart, int dend) {
				Pattern ps = Pattern.compile("^[a-z0-9]*$");
				if (!ps.matcher(source).matches()) {
					Toast toast = Toast.makeText(m_context,
							m_context.getString(R.string.msg_en_and_number_small),
							Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
					return "";
				}
				return null;
			}
		};

		m_input.setFilters(new InputFilter[] { filter });
		m_input.setGravity(Gravity.CENTER);

		return new AlertDialog.Builder(this)
				.setMessage(m_context.getString(R.string.msg_wifi_password_connect_fail))
				.setPositiveButton(m_context.getString(R.string.word_ok),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
							}
						})
				.setNeutralButton(m_context.getString(R.string.word_cancel),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								MainActivity.s_imm.hideSoftInputFromWindow(m_input
										.getWindowToken(), 0);
							}
						}).create();
	}

	/**
	 * Builds the preview bitmaps off the UI thread, then lays out and shows the view that matches
	 * the current mode.
	 */
	private class ImageDrawTask extends AsyncTask<String, String, String> {
		/**
		 * Runs where the task is created, on the UI thread, so the spinner appears before the
		 * background work starts.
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

			LayoutParams flIP = new LayoutParams(
					m_iv_final_send_prame.getLayoutParams());

			// The frame follows the orientation of m_bitmap. Portrait uses MainActivity.s_ssbb as
			// width and the display width as height; landscape does the reverse. The same layout
			// is applied to the PhotoView.
			if (m_bitmap.getHeight() > m_bitmap.getWidth()) {
				m_iv_final_send_prame.setImageResource(m_prameId);

				flIP.width = (int) (MainActivity.s_ssbb);
				flIP.height = m_display.getWidth();
				flIP.gravity = Gravity.CENTER;
			} else {
				m_iv_final_send_prame.setImageResource(m_prameId);

				flIP.width = m_display.getWidth();
				flIP.height = (int) (MainActivity.s_ssbb);
				flIP.gravity = Gravity.CENTER;
			}

			m_iv_final_send_prame.setLayoutParams(flIP);

			// Edited pictures always use the zoomable PhotoView and hide the paper-full/image-full
			// toggle. The hint text is shown whenever the PhotoView is.
			if (MainActivity.s_isEdit) {
				m_photoView.setLayoutParams(flIP);
				m_photoView.setImageBitmap(m_canvasBitmap);
				m_photoView.setVisibility(View.VISIBLE);
				m_iv_final_send_prame.setVisibility(View.INVISIBLE);
				photoViewDelayZoom();
				m_tv_final_send_manual.setVisibility(View.VISIBLE);
				m_ll_final_send_type.setVisibility(View.GONE);
			} else {
				// Paper-full shows the finished composition in the frame ImageView and hides the
				// PhotoView, matching ImageGOGO, which then copies m_bitmapView instead of reading
				// a display matrix.
				if (m_isPaperFull) {
					m_photoView.setLayoutParams(flIP);
					m_photoView.setVisibility(View.INVISIBLE);
					m_iv_final_send_prame.setVisibility(View.VISIBLE);
					m_iv_final_send_prame.setImageBitmap(m_bitmapView);
					m_tv_final_send_manual.setVisibility(View.INVISIBLE);
					m_ll_final_send_type.setVisibility(View.VISIBLE);
				} else {
					m_photoView.setLayoutParams(flIP);
					m_photoView.setImageBitmap(m_canvasBitmap);
					m_photoView.setVisibility(View.VISIBLE);
					m_iv_final_send_prame.setVisibility(View.INVISIBLE);
					photoViewDelayZoom();
					m_tv_final_send_manual.setVisibility(View.VISIBLE);
					m_ll_final_send_type.setVisibility(View.VISIBLE);
				}
			}

			// The spinner is hidden only after the chosen view has its bitmap.
			m_pbFinalSend.setVisibility(View.INVISIBLE);
		}
	}

}

/*
 * Renders up to four selected photos into print-size bitmaps and drives their transfer to a
 * printer reached over a "PhotoBee-" Wi-Fi network. On create, ImageDrawTask decodes each path in
 * MainActivity.s_multImageArray and fits it onto a white canvas. It stores a landscape copy in
 * m_bitmap_array, shows it, and writes it to a temp JPEG whose path is added to files; the print
 * button hands that list to BCService.printjob. A socket path also exists: sendTaskGo confirms a
 * PhotoBee- link or opens a scan-and-pick dialog, then SendTask.onPostExecute chains status
 * (0x01), printer info (0x02), count (0x04) and image (0x20) steps for each m_multiPoint until the
 * last photo is accepted. Joining a network runs through WifiAdapter's click, wifiReceiver2 and
 * CheckWifiTask, which either resend the stored command or ask for a password.
 */
package com.ixbenix.photoprinter.PhotoSend;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnShowListener;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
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
import com.orhanobut.logger.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Handles clicks for the three top-bar buttons only; Wi-Fi list cells get their own listener
 * inside WifiAdapter, and both paths share m_clickTime for debouncing.
 */
public class FinalMoreSendBC extends Activity implements OnClickListener {
	private Context m_context;
	private Display m_display;

	private int m_rotate;
	private int m_width;
	private int m_height;

	private LayoutInflater m_inflater;

	private ImageView[] m_iv_more_array;

	private EditText m_input;
	private ImageDrawTask m_imageDrawTask;

	/**
	 * Time of the last accepted click. onClick applies a 1000 ms window and WifiAdapter.onClick a
	 * 500 ms window to it, so an accepted tap in either place also delays the other.
	 */
	private long m_clickTime;

	private int[] data8888;

	/**
	 * Connection poller started after a network is chosen; onResume re-registers wifiReceiver2
	 * only while this task is RUNNING.
	 */
	private CheckWifiTask m_checkWifiTask;
	/**
	 * Single progress dialog shared by SendTask, CheckWifiTask and sendFail; each creator cancels
	 * the previous one before showing its own, so two never stack.
	 */
	private ProgressDialog m_progressDialog;
	private int m_prameId;
	private SendTask m_sendTask;
	/**
	 * Rebuilt from scratch on every scan result and read by WifiAdapter.getCount, so the list
	 * shows only the latest scan.
	 */
	private ArrayList<WifiData> m_wifiArray;
	private WifiAdapter m_wifiAdapter;
	/**
	 * Holds whichever Wi-Fi dialog is open, either the network picker or the manual-connect
	 * notice; onResume checks it to decide whether a scan must be restarted.
	 */
	private AlertDialog m_alert;
	/**
	 * Last command given to sendTaskGo, kept so the retry buttons and a successful CheckWifiTask
	 * can resend exactly the same bytes.
	 */
	private byte[] m_sendTempArray;
	private File m_file;
	/**
	 * Starts at 0 and is only raised after the printer reports success for the current photo, so
	 * it indexes both m_multImageArray and m_bitmap_array.
	 */
	private int m_multiPoint; // 이미지 배열 포인트

	// 사진 전송시 필요한 변수들
	private int m_readLangth; // 응답 받은 데이터의 길이
	/**
	 * The 8-byte status reply from the 0x01 step, kept because the later 0x04 step checks its byte
	 * 2 before sending an image.
	 */
	private byte[] m_tempBufferStatus;

	/**
	 * Filled from the status reply split on spaces; entries 1 and 0 are joined into the code
	 * checked by CookPrint.isError and later by isInfo.
	 */
	private String[] m_codeArray; // 수신된 에러 코드값 배열

	private SocketManager m_socketManager;

	private AlertDialog m_dialog;

	/**
	 * "PaperFull" (the default) fills the whole paper; any other stored value makes ImageDrawTask
	 * fit the whole photo inside the paper.
	 */
	private String m_moreType;
	/**
	 * Same list object as the static MainActivity.s_multImageArray, so changes made through either
	 * reference are seen by both.
	 */
	private ArrayList<String> m_multImageArray;
	/**
	 * Four slots to match the four ImageViews; after rendering, each slot holds the landscape
	 * print image for the photo at the same index.
	 */
	private Bitmap[] m_bitmap_array;
	/**
	 * Scratch bitmaps reused by ImageDrawTask and SendTask; after a run they hold only the last
	 * photo processed, and onDestroy recycles them.
	 */
	private Bitmap m_canvasBitmap;
	private Bitmap m_bitmap;

	private FrameLayout m_fl_final_more_send_bg;
	private LinearLayout m_ll_final_more_send_setting;
	private ImageView m_iv_final_more_send_up, m_iv_final_more_send_down;
	private TextView m_tv_final_more_send_count, m_tv_final_more_send_manual;
	private ProgressBar m_pbFinalMoreSend;
	private View m_layout;

	private ListView m_listViewWifi;
	private ImageView m_iv_send_image_top_print, m_iv_send_image_top_home,
			m_iv_send_image_top_back;

	private TextView m_tvWifiDialogPowerCheck;
	private ProgressBar m_wifiPro;
	/**
	 * Text describing the last SendTask outcome; it is reset when a task is built and set in
	 * doInBackground and onPostExecute.
	 */
	private String m_wifiStatus = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.final_more_send);
		m_context = this;

		WindowManager mWm = (WindowManager) getSystemService(WINDOW_SERVICE);
		m_display = mWm.getDefaultDisplay();

		// The views and bitmap arrays below have four slots, so this list must hold at most four
		// paths or the loop indexing them goes out of bounds.
		m_multImageArray = MainActivity.s_multImageArray;

		// Cleared on entry; the completion and cancel dialogs of the send flow also clear it.
		MainActivity.s_IsCheckPrinting = false;

		m_inflater = (LayoutInflater) m_context
				.getSystemService(LAYOUT_INFLATER_SERVICE);

		m_iv_send_image_top_back = (ImageView) findViewById(R.id.iv_send_image_top_back);
		m_iv_send_image_top_back.setOnClickListener(this);

		m_iv_send_image_top_home = (ImageView) findViewById(R.id.iv_send_image_top_home);
		m_iv_send_image_top_home.setOnClickListener(this);

		m_iv_send_image_top_print = (ImageView) findViewById(R.id.iv_send_image_top_print);
		m_iv_send_image_top_print.setOnClickListener(this);

		m_fl_final_more_send_bg = (FrameLayout) findViewById(R.id.fl_final_more_send_bg);
		// Sizes the preview background to the full display width and the height kept in
		// MainActivity.s_ssbb, centred in its parent.
		FrameLayout.LayoutParams params_linear = new FrameLayout.LayoutParams(
				m_fl_final_more_send_bg.getLayoutParams());
		params_linear.width = m_display.getWidth();
		params_linear.height = (int) MainActivity.s_ssbb;
		params_linear.gravity = Gravity.CENTER;
		m_fl_final_more_send_bg.setLayoutParams(params_linear);

		MainActivity.s_wfMgr = (WifiManager) m_context
				.getSystemService(Context.WIFI_SERVICE);

		m_pbFinalMoreSend = (ProgressBar) findViewById(R.id.pb_final_more_send);

		m_tv_final_more_send_manual = (TextView) findViewById(R.id.tv_final_more_send_manual);
		// Inserts the number of selected photos into the on-screen instruction text.
		m_tv_final_more_send_manual.setText(String.format(
				m_context.getString(R.string.msg_final_more_menual2),
				m_multImageArray.size()));

		m_socketManager = new SocketManager();
		SharedPreferences mPrefs = getSharedPreferences("my_info", MODE_PRIVATE);
		// Read once here; a value changed in preferences later does not affect this screen's
		// rendering.
		m_moreType = mPrefs.getString("more_type", "PaperFull");

		m_iv_more_array = new ImageView[4];
		m_iv_more_array[0] = (ImageView) findViewById(R.id.iv_final_more_send_1);
		m_iv_more_array[1] = (ImageView) findViewById(R.id.iv_final_more_send_2);
		m_iv_more_array[2] = (ImageView) findViewById(R.id.iv_final_more_send_3);
		m_iv_more_array[3] = (ImageView) findViewById(R.id.iv_final_more_send_4);

		m_bitmap_array = new Bitmap[4];

		// Placeholders are created portrait (short side as width, long side as height);
		// ImageDrawTask later replaces each slot with its landscape render.
		int imageWidth = BCService.PHOTO_SIZE_LONG;
		int imageHeight = BCService.PHOTO_SIZE_SHORT;

		// Only as many ImageViews as there are photos are made visible and sized; with two paths,
		// slots 2 and 3 keep their layout visibility and no bitmap.
		for (int i = 0; i < m_multImageArray.size(); i++) {
			m_bitmap_array[i] = Bitmap.createBitmap(imageHeight, imageWidth,
					Config.ARGB_8888);

			m_iv_more_array[i].setVisibility(View.VISIBLE);

			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					m_iv_more_array[i].getLayoutParams());
			params.width = m_display.getWidth();
			params.height = (int) MainActivity.s_ssbb;
			params.gravity = Gravity.CENTER;
			m_iv_more_array[i].setLayoutParams(params);
		}

		if (MainActivity.s_isHeightLong) {
			m_prameId = m_context.getResources().getIdentifier(
					"p9_h_guideline_btn_off", "drawable", getPackageName());
		} else {
			m_prameId = m_context.getResources().getIdentifier(
					"p9_w_guideline_btn_off", "drawable", getPackageName());
		}

		m_imageDrawTask = new ImageDrawTask();
		// Rendering starts at once; its constructor shows the progress bar on the UI thread before
		// the background work begins.
		m_imageDrawTask.execute();

		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.ixbenix.photoprinter.Setting.FinalMordSend");
		// The receiver lets another screen close this one by broadcasting "finish"; onDestroy
		// unregisters it.
		registerReceiver(m_FinalMoreSend, intentFilter);
	}

	/**
	 * 화면이 가로, 세로 변경시 인스턴스 변수에 처리를 위해 저장하기 위한 처리
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		try {
			outState.putStringArrayList("smultImageArray",
					MainActivity.s_multImageArray);
			outState.putStringArrayList("mmultImageArray", m_multImageArray);
		} catch (Exception e) {
		}

	}

	/**
	 * 화면이 가로, 세로 변경시 인스턴스 변수에 처리를 위해 사용하기 위한 처리
	 */
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		try {
			MainActivity.s_multImageArray = savedInstanceState
					.getStringArrayList("smultImageArray");
			m_multImageArray = savedInstanceState
					.getStringArrayList("mmultImageArray");
		} catch (Exception e) {
		}

	}

	@Override
	public void onClick(View v) {
		// ComFun.checkToTime is also used as an elapsed-time test in CheckWifiTask, so taps
		// arriving within 1000 ms of the last accepted one are ignored.
		if (ComFun.checkToTime(m_clickTime, 1000)) {
			m_clickTime = System.currentTimeMillis();
			switch (v.getId()) {
			case R.id.iv_send_image_top_print:
				// files is filled only in ImageDrawTask.onPostExecute, so pressing print before
				// rendering ends passes an empty list.
				BCService.getInstance().printjob(m_context, files, false, 1);
				break;
			case R.id.iv_send_image_top_back: // 이전
				((Activity) m_context).finish();
				break;
			case R.id.iv_send_image_top_home: // 처음으로
				// #MQ메세지 보냄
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
				break;
			}
		}
	}

	/**
	 * Starts the image step by passing the command from CookPrint.get_print_20(1) through
	 * sendTaskGo, so it gets the same Wi-Fi checks as every other command.
	 */
	private void ImageGOGO() {
		// 사진 전송 명령
		sendTaskGo(CookPrint.get_print_20(1));
	}

	private static IntBuffer makeBuffer(int[] iarr, int res) {
		IntBuffer ib = IntBuffer.allocate(res * res);
		for (int i = 0; i < res; i++) {
			ib.put(iarr);
		}
		ib.rewind();
		return ib;
	}

	/**
	 * Shows the printer picker unless the phone is already linked to a PhotoBee- network that has
	 * an IP address and is CONNECTED or OBTAINING_IPADDR.
	 */
	private void wifiShowList() {
		// 와이파이 켜져 있는지 체크
		if (!MainActivity.s_wfMgr.isWifiEnabled()) {
			// The current network setup is saved only the first time Wi-Fi is turned on here; the
			// flag then stays true so a later call cannot overwrite the saved setup.
			if (!MainActivity.m_IsNeedRestoreNetworkConfig) {
				ComFun.SaveNetworkInfo(MainActivity.s_wfMgr);
			}
			MainActivity.s_wfMgr.setWifiEnabled(true);
			MainActivity.m_IsNeedRestoreNetworkConfig = true;
		}

		// 현재 연결포인트 확인
		WifiInfo tempWifiInfo = MainActivity.s_wfMgr.getConnectionInfo();
		NetworkInfo.DetailedState state = WifiInfo
				.getDetailedStateOf(tempWifiInfo.getSupplicantState());

		boolean isDisWifi = true;

		// SSID가 "PhotoBee-" 가 들어가 있고, 연결이 되어 있는지 확인
		if (tempWifiInfo.getSSID().contains("PhotoBee-")
				&& tempWifiInfo.getIpAddress() != 0
				&& (state == NetworkInfo.DetailedState.CONNECTED || state == NetworkInfo.DetailedState.OBTAINING_IPADDR)) {
			isDisWifi = false;
		}

		if (isDisWifi) {
			m_layout = null;

			m_layout = m_inflater.inflate(R.layout.wifi_dialog,
					(ViewGroup) findViewById(R.id.fl_wifi_dialog));

			m_listViewWifi = (ListView) m_layout
					.findViewById(R.id.lv_wifi_dialog);
			m_wifiPro = (ProgressBar) m_layout
					.findViewById(R.id.lv_wifi_dialog_pro);
			m_tvWifiDialogPowerCheck = (TextView) m_layout
					.findViewById(R.id.tv_wifi_dialog_power_check);
			FrameLayout.LayoutParams params_linear02 = new FrameLayout.LayoutParams(
					m_listViewWifi.getLayoutParams());
			// The list is half as tall as the display is wide, which keeps the OK and cancel
			// buttons on screen.
			params_linear02.height = m_display.getWidth() / 2;
			m_listViewWifi.setLayoutParams(params_linear02);

			((Button) m_layout.findViewById(R.id.btn_wifi_ok))
					.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							// OK on the picker starts a new scan rather than connecting;
							// connecting happens when a list cell is tapped.
							wifiInit();
						}
					});

			((Button) m_layout.findViewById(R.id.btn_wifi_cancel))
					.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {

							if (m_alert != null) {
								m_alert.dismiss();
								m_alert.cancel();
							}
						}
					});

			// The scan starts before the dialog is shown, so the list stays hidden behind the
			// spinner until wifiReceiver fills it.
			wifiInit();

			Builder builder = new Builder(m_context);
			m_alert = builder.create();
			// Not cancelable, so only the cancel button or a cell tap closes the picker.
			m_alert.setCancelable(false);
			m_alert.setView(m_layout);
			m_alert.show();
		}
	}

	private void sendTaskGo(byte[] m_tempArray) {
		// Stored before any check so that every retry path, including the one in this method's own
		// dialog, resends the same bytes.
		m_sendTempArray = m_tempArray;

		// 와이파이 켜져 있는지 체크
		if (!MainActivity.s_wfMgr.isWifiEnabled()) {
			if (!MainActivity.m_IsNeedRestoreNetworkConfig) {
				ComFun.SaveNetworkInfo(MainActivity.s_wfMgr);
			}
			MainActivity.s_wfMgr.setWifiEnabled(true);
			MainActivity.m_IsNeedRestoreNetworkConfig = true;
		}

		WifiInfo wifiInfo;

		wifiInfo = MainActivity.s_wfMgr.getConnectionInfo();

		// 프린터 와이파이 연결된 상태인가!
		if (wifiInfo.getSSID() == null) { // null
			Builder builder = new Builder(m_context);
			builder.setMessage(
					m_context.getString(R.string.msg_photo_send_fail_re))
					.setCancelable(false)
					.setPositiveButton(
							m_context
									.getString(R.string.word_re_request),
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

			AlertDialog alertpp = builder.create();
			alertpp.setCancelable(false);
			alertpp.show();
		} else { // 프린터 정상 연결

			// Any non-PhotoBee network opens the picker and stops here; the command is sent later
			// by CheckWifiTask once a printer network connects.
			if (!wifiInfo.getSSID().contains("PhotoBee-")) {
				wifiShowList();
				return;
			}

			NetworkInfo.DetailedState state = WifiInfo
					.getDetailedStateOf(wifiInfo.getSupplicantState());

			// 연결되지 않았으면 와이파이 목록을 보여줌
			if (wifiInfo.getSSID().contains("PhotoBee-")
					&& wifiInfo.getIpAddress() != 0
					&& (state == NetworkInfo.DetailedState.CONNECTED || state == NetworkInfo.DetailedState.OBTAINING_IPADDR)) {
			} else {
				wifiShowList();
				return;
			}

			// Only one SendTask runs at a time; a running one is cancelled and replaced by the new
			// command.
			if (m_sendTask != null) {
				m_sendTask.cancel(true);
				m_sendTask = null;
			}

			m_sendTask = new SendTask(m_tempArray);

			// On API 11 and later, the thread pool keeps this task from queuing behind
			// ImageDrawTask or CheckWifiTask on the default serial executor.
			if (android.os.Build.VERSION.SDK_INT >= 11) {
				m_sendTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
						"");
			} else {
				m_sendTask.execute();
			}
		}
	}

	/**
	 * Resets the picker to its loading look and registers wifiReceiver for scan results; onPause
	 * removes that registration and onResume calls this again while the picker is open.
	 */
	private void wifiInit() {
		m_tvWifiDialogPowerCheck.setVisibility(View.GONE);
		m_listViewWifi.setVisibility(View.INVISIBLE);
		m_wifiPro.setVisibility(View.VISIBLE);

		MainActivity.s_wfMgr.startScan();
		IntentFilter mif = new IntentFilter();
		mif.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
		registerReceiver(wifiReceiver, mif);
	}

	/**
	 * Builds the password prompt shown after an authentication failure; the caller attaches
	 * m_input as the dialog view and replaces the OK handler in onShow.
	 */
	private AlertDialog createSerialDialog() {
		// create text input
		m_input = new EditText(m_context);
		InputFilter filter = new InputFilter() {
			@Override
			public CharSequence filter(CharSequence source, int start, int end,
					Spanned dest, int dstart, int dend) {
				// Only lowercase letters and digits pass. Returning "" drops the whole inserted
				// chunk, so pasting "ab1C" inserts nothing, while returning null keeps the text as
				// typed.
				Pattern ps = Pattern.compile("^[a-z0-9]*$");
				if (!ps.matcher(source).matches()) {
					Toast toast = Toast.makeText(m_context, m_context
							.getString(R.string.msg_en_and_number_small),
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
				.setMessage(
						m_context
								.getString(R.string.msg_wifi_password_connect_fail))
				.setPositiveButton(m_context.getString(R.string.word_ok),
						new DialogInterface.OnClickListener() {
							// Left empty on purpose here; CheckWifiTask swaps in a listener in
							// onShow so that a bad length keeps the dialog open instead of closing
							// it.
							@Override
							public void onClick(DialogInterface dialog,
									int whichButton) {
							}
						})
				.setNeutralButton(m_context.getString(R.string.word_cancel),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int whichButton) {
								// Cancel only hides the keyboard; the dialog closes by default,
								// nothing is resent and no password is stored.
								MainActivity.s_imm.hideSoftInputFromWindow(
										m_input.getWindowToken(), 0);
							}
						}).create();
	}

	/**
	 * Shared failure handler used by the SendTask watchdogs and by onPostExecute; it closes any
	 * progress dialog first so the retry dialog is not hidden behind it.
	 */
	private void sendFail() {
		if (m_progressDialog != null) {
			m_progressDialog.cancel();
			m_progressDialog = null;
		}

		LogTemp.error(" >>>>>>>  SendTask 실패   <<<<<<<<<");
		Builder builder = new Builder(m_context);
		builder.setMessage(
				m_context
						.getString(R.string.msg_request_failed))
				.setCancelable(false)
				.setPositiveButton(
						m_context
								.getString(R.string.word_re_request),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int id) {

								// Retry reuses the last stored command, so a failure at the image
								// step retries the image step rather than restarting from status.
								if (m_sendTempArray != null) {
									sendTaskGo(m_sendTempArray);
								}
							}
						}).setNegativeButton(
						m_context.getString(R.string.word_cancel),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int id) {

							}
						});

		AlertDialog alertpp = builder.create();
		alertpp.setCancelable(false);
		alertpp.show();
	}

	/**
	 * Returns true when the code needs no notice, letting the caller send the image at once. For
	 * "6000" or "7800" it shows a notice whose OK sends the image and returns false, so the image
	 * is sent only once.
	 */
	private boolean isInfo(Context context, String errorCode) {

		LogTemp.error("isError 인포 코드-> " + errorCode);
		// 6000 안내 + 재전송
		if (errorCode.equals("6000")) {
			Builder builder = new Builder(context);
			builder.setMessage(context.getString(R.string.msg_status_info_6000))
					.setCancelable(false)
					.setPositiveButton(context.getString(R.string.word_ok),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int id) {
									ImageGOGO();
								}
							});
			AlertDialog alertpp = builder.create();
			alertpp.setCancelable(false);
			alertpp.show();

		} else if (errorCode.equals("7800")) { // 7800 안내 + 재전송
			Builder builder = new Builder(context);
			builder.setMessage(context.getString(R.string.msg_status_info_7800))
					.setCancelable(false)
					.setPositiveButton(context.getString(R.string.word_ok),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int id) {
									ImageGOGO();
								}
							});
			AlertDialog alertpp = builder.create();
			alertpp.setCancelable(false);
			alertpp.show();
		} else {
			return true;
		}
		return false;
	}

	/**
	 * Runs when scan results arrive while the picker is registered; it turns them into the list of
	 * PhotoBee- networks.
	 */
	private BroadcastReceiver wifiReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context c, Intent intent) {
			String action = intent.getAction();
			if (action.equals(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION)) {
				LogTemp.error("wifi 브로드 캐스팅");
				List<WifiConfiguration> wifiConfArray = MainActivity.s_wfMgr
						.getConfiguredNetworks();

				if (wifiConfArray != null) {
					for (int i = 0; i < wifiConfArray.size(); i++) {
						WifiConfiguration wifiConfiguration = wifiConfArray
								.get(i);
						String targetSSID = wifiConfiguration.SSID;

						// Saved PhotoBee- configurations are removed on each scan, so the cell
						// click finds none and adds a fresh one built with the currently stored
						// password.
						if (targetSSID.contains("PhotoBee-")) {
							MainActivity.s_wfMgr.removeNetwork(wifiConfiguration.networkId);
						}
					}
				}

				List<ScanResult> list = MainActivity.s_wfMgr.getScanResults();
				m_wifiArray = new ArrayList<WifiData>();
				if (list != null) {
					for (int i = 0; i < list.size(); i++) {
						ScanResult scanResult = list.get(i);
						WifiData tempWifiData = new WifiData();
						tempWifiData.SSID = scanResult.SSID;
						tempWifiData.capabilities = scanResult.capabilities;
						// Only SSIDs containing "PhotoBee-" are listed; every other network in the
						// scan is dropped.
						if (scanResult.SSID.contains("PhotoBee-")) {
							m_wifiArray.add(tempWifiData);
						}
					}
				}

				m_wifiAdapter = new WifiAdapter(m_context,
						R.layout.wifi_list_cell, m_wifiArray);
				m_listViewWifi.setAdapter(m_wifiAdapter);
				m_listViewWifi.setVisibility(View.VISIBLE);
				m_wifiPro.setVisibility(View.GONE);
				// An empty result swaps the list for the hint text, which tells the user there is
				// no printer network to pick.
				if (m_wifiArray.size() == 0) {
					m_tvWifiDialogPowerCheck.setVisibility(View.VISIBLE);
				} else {
					m_tvWifiDialogPowerCheck.setVisibility(View.GONE);
				}
			}
		}
	};

	/**
	 * Tracks authentication while CheckWifiTask waits: an authentication error clears
	 * MainActivity.s_isAuthenticating so the poller stops early, and any other supplicant event
	 * sets it true again.
	 */
	private BroadcastReceiver wifiReceiver2 = new BroadcastReceiver() {
		@Override
		public void onReceive(Context c, Intent intent) {

			String action = intent.getAction();

			// 인증 오류 여부 확인
			if (action
					.equals(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION)) {
				// Events without the error extra give -1, which is not ERROR_AUTHENTICATING, so
				// they count as still authenticating.
				int errorCode = intent
						.getIntExtra(WifiManager.EXTRA_SUPPLICANT_ERROR, -1);
				if (errorCode == WifiManager.ERROR_AUTHENTICATING) {
					MainActivity.s_isAuthenticating = false;
					LogTemp.error("ERROR_AUTHENTICATING 인증 오류~~~~~~!!!!!!!");
				} else {
					MainActivity.s_isAuthenticating = true;
				}
			}
		}
	};

	@Override
	protected void onPause() {
		// unregisterReceiver throws when the receiver is not registered, which is the usual case
		// outside the picker or the connect wait, so each call sits in its own try.
		try {
			LogTemp.error("onPause wifiReceiver 브로드캐스팅 종료111111");
			unregisterReceiver(wifiReceiver);
			LogTemp.error("onPause wifiReceiver 브로드캐스팅 종료2222222");
		} catch (Exception e) {
		}

		try {
			LogTemp.error("onPause wifiReceiver2 브로드캐스팅 종료111111");
			unregisterReceiver(wifiReceiver2);
			LogTemp.error("onPause wifiReceiver2 브로드캐스팅 종료2222222");
		} catch (Exception e) {
		}
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Restores the receivers that onPause removed while the picker or the connect wait is
		// active.
		if (m_alert != null && m_alert.isShowing() && m_layout != null
				&& m_layout.findViewById(R.id.lv_wifi_dialog) != null) {
			wifiInit();
		}
		// wifiReceiver2 only matters while CheckWifiTask polls, so it is restored only for a
		// running task.
		if (m_checkWifiTask != null
				&& m_checkWifiTask.getStatus() == AsyncTask.Status.RUNNING) {
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION);
			registerReceiver(wifiReceiver2, intentFilter);
		}
	}

	@Override
	protected void onDestroy() {
		// Releases bitmaps unless rendering is still running, and stops all tasks. The receivers
		// are unregistered inside try for the same reason as in onPause.
		super.onDestroy();
		MainActivity.s_IsCheckPrinting = false;

		boolean drawing = m_imageDrawTask != null
				&& m_imageDrawTask.getStatus() != AsyncTask.Status.FINISHED;
		for (int i = 0; !drawing && i < m_bitmap_array.length; i++) {
			if (m_bitmap_array[i] != null) { // bitmap recycle
				m_bitmap_array[i].recycle();
				m_bitmap_array[i] = null;
			}
		}
		// The watchdog handlers are cleared before cancelling so that a pending timeout cannot
		// close the socket and show the sendFail dialog after this activity is gone.
		if (m_sendTask != null) {
			m_sendTask.stopWatchdog();
			m_sendTask.cancel(true);
			m_sendTask = null;
		}
		if (m_checkWifiTask != null) {
			m_checkWifiTask.cancel(true);
			m_checkWifiTask = null;
		}
		if (!drawing && m_canvasBitmap != null) { // bitmap recycle
			m_canvasBitmap.recycle();
			m_canvasBitmap = null;
		}
		if (m_imageDrawTask != null) {
			m_imageDrawTask.cancel(true);
			m_imageDrawTask = null;
		}
		if (!drawing && m_bitmap != null) { // bitmap recycle
			m_bitmap.recycle();
			m_bitmap = null;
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
		}

		try {
			LogTemp.error("onDestroy --- wifiReceiver2 브로드캐스팅 종료111111");
			unregisterReceiver(wifiReceiver2);
			LogTemp.error("onDestroy --- wifiReceiver2 브로드캐스팅 종료2222222");
		} catch (Exception e) {
		}

		try {
			// Set to null after unregistering so that a second onDestroy path cannot unregister it
			// again.
			if (m_FinalMoreSend != null) {
				unregisterReceiver(m_FinalMoreSend);
				m_FinalMoreSend = null;
			}
		} catch (Exception e) {
			LogTemp.error(e.toString());
		}
	}

	/**
	 * Task 백그라운드 작업지시
	 */

	class SendTask extends AsyncTask<String, String, Boolean> {
		/**
		 * Command bytes for this run. Byte 0 selects the watchdog, the extra data sent after it
		 * and the reply handling; for the image command, byte 3 chooses between the rendered
		 * bitmap and m_file.
		 */
		byte[] tcpBuf;
		/**
		 * Copy of the last chunk read from the socket, or null when nothing arrived; onPostExecute
		 * parses only this chunk.
		 */
		byte[] tempBuffer;
		byte[] tempRGB;
		byte[] buffer;
		int tempCount;
		int image_width;
		int image_height;

		Handler mHandler1;
		Handler mHandler2;
		Handler mHandler3;
		Handler mHandler4;
		/**
		 * Set by any watchdog before it closes the socket and calls sendFail, so onPostExecute can
		 * skip a second failure dialog.
		 */
		boolean timedOut;

		/**
		 * Removes every pending watchdog runnable from all four handlers; handlers never created
		 * are skipped.
		 */
		private void stopWatchdog() {
			for (Handler h : new Handler[] { mHandler1, mHandler2, mHandler3, mHandler4 }) {
				if (h != null) {
					h.removeCallbacksAndMessages(null);
				}
			}
		}

		public SendTask(byte[] _tcpBuf) {
			// Marks the printer socket busy from construction until onPostExecute clears it.
			MainActivity.s_IsBusyPrinterSocket = true;

			// 상태체크 3초
			if (_tcpBuf[0] == (byte) 0x01) {
				// Built in the constructor, which runs on the UI thread through sendTaskGo, so
				// each Handler and its timeout runnable run on the main looper.
				mHandler1 = new Handler();
				mHandler1.postDelayed(new Runnable() {
					public void run() {
						try {
							timedOut = true;
							LogTemp.error("상태 Send 3초 후 소켓 자동 종료");
							SocketManager.closeSocket();
						} catch (IOException e) {
							LogTemp.error(e.toString());
						}
						sendFail();
					}
				}, 3 * 1000);

				LogTemp.error("사진 프로그래스바 시작");

				// The status step is the only one that opens the "sending photo" progress dialog;
				// it stays up through the 0x02 and 0x04 steps until a later branch cancels it.
				if (m_progressDialog != null) {
					m_progressDialog.cancel();
					m_progressDialog = null;
				}
				m_progressDialog = new ProgressDialog(m_context);
				m_progressDialog.setMessage(m_context
						.getString(R.string.msg_send_photo));
				m_progressDialog.setCancelable(false);
				m_progressDialog.show();
			}

			// 프린터 버전 3초
			if (_tcpBuf[0] == (byte) 0x02) {
				mHandler2 = new Handler();
				mHandler2.postDelayed(new Runnable() {
					public void run() {
						try {
							timedOut = true;
							LogTemp.error("프린터 정보 Send 3초 후 소켓 자동 종료");
							SocketManager.closeSocket();
						} catch (IOException e) {
							LogTemp.error(e.toString());
						}
						sendFail();
					}
				}, 3 * 1000);
			}

			// 이미지 전송 장당 12초
			if (_tcpBuf[0] == (byte) 0x20) {
				// The timeout scales with the number of photos: with four photos it is 12 × 4 ×
				// 1000 = 48000 ms.
				mHandler3 = new Handler();
				mHandler3.postDelayed(new Runnable() {
					public void run() {
						try {
							timedOut = true;
							LogTemp.error("Send 12초 후 소켓 자동 종료");
							SocketManager.closeSocket();
						} catch (IOException e) {
							LogTemp.error(e.toString());
						}
						sendFail();
					}
				}, 12 * m_multImageArray.size() * 1000);
			}

			// 현재 상태 체크 3초
			if (_tcpBuf[0] == (byte) 0x04) {
				mHandler4 = new Handler();
				mHandler4.postDelayed(new Runnable() {
					public void run() {
						try {
							timedOut = true;
							LogTemp.error("현재 인쇄중인 사진 Send 3초 후 소켓 자동 종료");
							SocketManager.closeSocket();
						} catch (IOException e) {
							LogTemp.error(e.toString());
						}
						sendFail();
					}
				}, 3 * 1000);
			}

			tcpBuf = _tcpBuf;
			tempBuffer = null;
			// Resets the outcome text so a stale result from an earlier task is not reported.
			m_wifiStatus = "";
			LogTemp.error("//////////// SendTask //////////////");
		}

		@Override
		protected Boolean doInBackground(String... params) {
			// 프린터 아이피 찾는 부분
			try {
				String printer_name = "";
				WifiInfo wifiInfo = MainActivity.s_wfMgr.getConnectionInfo();
				if( wifiInfo != null){
					printer_name = wifiInfo.getSSID();
				}

				LogTemp.warning("printer_name:" + printer_name);
				SharedPreferences mPref = getSharedPreferences("my_info",
						Activity.MODE_PRIVATE);
				String printer_ip = "";

				// wifi에 연결된 SSID와 프린터명이 같은경우
				if (printer_name.equals(SocketManager.m_printer_name)
						&& SocketManager.m_printer_ip.length() != 0) {
					printer_ip = SocketManager.m_printer_ip;
				}

				LogTemp.warning("printer_ip0:" + printer_ip);

				// wifi에 등록된 SSID와 프린터명이 다르거나 아이피를 찾은적이 없으면
				if (printer_ip.length() == 0) {
					if (SocketManager.CheckingConnect("192.168.10.1")) {
						SocketManager.m_printer_name = printer_name;
						SocketManager.m_printer_ip = "192.168.10.1";
						SharedPreferences.Editor editor = mPref.edit();
						editor.putString("ip_" + printer_name, "192.168.10.1");
						editor.commit();
						LogTemp.warning("printer_ip1:" + "192.168.10.1");
					} else if (SocketManager.CheckingConnect("192.168.10.2")) {
						SocketManager.m_printer_name = printer_name;
						SocketManager.m_printer_ip = "192.168.10.2";
						SharedPreferences.Editor editor = mPref.edit();
						editor.putString("ip_" + printer_name, "192.168.10.2");
						editor.commit();
						LogTemp.warning("printer_ip2:" + "192.168.10.2");
					}
				} else {
					SocketManager.m_printer_name = printer_name;
					SocketManager.m_printer_ip = printer_ip;
					LogTemp.warning("printer_ip3:" + printer_ip);
				}

				// The command always goes out first; the image data or the second status packet
				// follows on the same socket.
				SocketManager.sendMsg(tcpBuf);

				if (tcpBuf[0] == (byte) 0x20) {
					LogTemp.error("0x0020h 이미지 보내야 함! 이미지 배열 포인트->"
							+ m_multiPoint);
					byte[] fileBuffer = null;

					if (tcpBuf[3] == 0) {
						// 이미지 셋팅
						if (m_bitmap_array[m_multiPoint].getHeight() < m_bitmap_array[m_multiPoint]
								.getWidth()) {
							m_canvasBitmap = ComFun.bitmapRotateWithMessage(
									m_context, m_bitmap_array[m_multiPoint], 90);
						} else {
							m_canvasBitmap = m_bitmap_array[m_multiPoint].copy(
									Config.ARGB_8888, true);
						}

						image_height = m_canvasBitmap.getHeight();
						image_width = m_canvasBitmap.getWidth();

						// Three bytes per pixel, one per colour channel.
						buffer = new byte[image_height * image_width * 3];

						int tempCount = 0;
						int B = 0;
						int G = 1;
						int R = 2;

						int imgData[] = new int[image_width * image_height];
						m_canvasBitmap.getPixels(imgData, 0, image_width, 0,
								0, image_width, image_height);

						// Pixels are taken in rows of 732, and each run becomes three 732-byte
						// planes in blue, green, red order. For example, pixel 0 writes blue at 0,
						// green at 732 and red at 1464; after 732 pixels B, G and R step by 3, so
						// the next run's blue plane starts at 2196.
						for (int y = 0; y < image_height; y++) {
							for (int x = 0; x < image_width; x++) {
								// 이건 배열 인덱스 값을 픽셀에 맞게 효과적으로 얻는 값
								// 논리적으로 column은 가로행 숫자(column), row는 세로행 숫자row
								// 밑에는 pixel이라는 이름으로 알기 쉽게 생성함
								int pixel = (y * image_width) + x;
								// Every channel is written inverted. With red 200, (byte) 200 is
								// -56, 255 - (-56) is 311, and (byte) 311 is 55, which equals 255
								// - 200.
								buffer[(R * 732) + tempCount] = (byte) (255 - (byte) ((imgData[pixel] >> 16) & 0xFF));
								buffer[(G * 732) + tempCount] = (byte) (255 - (byte) ((imgData[pixel] >> 8) & 0xFF));
								buffer[(B * 732) + tempCount] = (byte) (255 - (byte) ((imgData[pixel]) & 0xFF));

								tempCount++;
								if (tempCount == 732) {
									B += 3;
									G += 3;
									R += 3;
									tempCount = 0;
								}
							}
						}
						fileBuffer = buffer;
					} else {
						fileBuffer = new byte[(int) m_file.length()];

						try {
							FileInputStream fis = new FileInputStream(m_file);
							fis.read(fileBuffer);
							fis.close();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					SocketManager.sendMsg(fileBuffer);
				}

				// A status command is followed by the second packet from CookPrint.get_print_1
				// before the reply is read.
				if (tcpBuf[0] == (byte) 0x01) {
					SocketManager.sendMsg(CookPrint.get_print_1());
				}

			} catch (Exception e) {
				m_wifiStatus = "SendTask실패->" + e.toString();
				LogTemp.error(e.toString());
				return false;
			}

			// The field is reused as a 60 KB read buffer; the image bytes it held have already
			// been sent at this point.
			buffer = new byte[1024 * 60];

			InputStream inputStream = null;

			try {
				// 리더 만들기
				inputStream = SocketManager.getSocket().getInputStream();

				// Reads until the printer closes the stream. Each chunk replaces tempBuffer, so a
				// reply split over several reads leaves only the last part for onPostExecute.
				while ((m_readLangth = inputStream.read(buffer)) != -1) {
					tempCount = m_readLangth;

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
				// A read failure, including the one caused by a watchdog closing the socket,
				// returns false; onPostExecute then relies on timedOut to decide whether sendFail
				// still has to run.
				m_wifiStatus = "ReadTask실패->" + e.toString();
				LogTemp.error(e.toString());
				return false;
			} finally {
				try {
					if (inputStream != null)
						inputStream.close();
				} catch (IOException e) {
					LogTemp.error(e.toString());
				}
			}
			return true;
		}

		@Override
		protected void onPostExecute(Boolean resultConnect) {
			super.onPostExecute(resultConnect);
			MainActivity.s_IsBusyPrinterSocket = false;

			try {
				LogTemp.error("SendTask 소켓 연결 끊기");
				// The socket is closed after every command, so each step of the chain opens a new
				// connection.
				SocketManager.closeSocket();
			} catch (IOException e) {
				LogTemp.error(e.toString());
			}

			// Send 완료 체크
			if (tcpBuf[0] == (byte) 0x01) {
				// 상태 체크 인토럽트 꺼줌
				try {
					 mHandler1.removeMessages(0);
				} catch (Exception e) {
					LogTemp.error(e.toString());
				}
			}

			if (tcpBuf[0] == (byte) 0x02) {
				try {
					 mHandler2.removeMessages(0);
				} catch (Exception e) {
					LogTemp.error(e.toString());
				}
			}

			if (tcpBuf[0] == (byte) 0x20) {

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

			if (tcpBuf[0] == (byte) 0x04) {
				try {
					 mHandler4.removeMessages(0);
				} catch (Exception e) {
					LogTemp.error(e.toString());
				}
			}

			if (resultConnect) {
				m_wifiStatus = "SendTask 성공!";
				LogTemp.error(" >>>>>>>  SendTask 성공  <<<<<<<<<");
				// 조건별 성공 추가
				if (tempBuffer != null) {
					if (tcpBuf[0] == (byte) 0x01) { // 0x01
						// 인쇄중인지 아닌지 체크
						if (tempBuffer.length == 8) {
							boolean isMode = false;
							// isMode is true only while the first photo is being sent and is
							// passed to CookPrint.isBattery.
							if (m_multiPoint == 0) {
								// 첫번째꺼만 모드 체크함
								isMode = true;
							}

							// Bytes 4 and 5 fill the first two of four bytes; the upper two stay 0
							// before the ComFun conversion to an int.
							byte[] BatteryInt = new byte[4];
							BatteryInt[0] = (byte) tempBuffer[4];
							BatteryInt[1] = (byte) tempBuffer[5];
							int batteryData = ComFun.byteArrayToInt(ComFun
									.CPPFormInt(BatteryInt));
							if (CookPrint.isBattery(m_context, isMode, batteryData)) { // 배터리 체크함
								m_codeArray = ComFun.byteArrayToHex(tempBuffer)
										.split(" ");

								String totalState = m_codeArray[1] + m_codeArray[0];

								// No error moves on to the printer-info step (0x02) and saves this
								// reply for the 0x04 check; an error only closes the progress
								// dialog, since CookPrint.isError is given the context.
								if (!CookPrint.isError(m_context, totalState,
										m_codeArray[1], m_codeArray[0])) { // 에러없음
									m_tempBufferStatus = tempBuffer;
									sendTaskGo(CookPrint.get_print_2());
								} else { // 에러 존재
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

								Builder builder = new Builder(m_context);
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

								AlertDialog alertpp1 = builder.create();
								alertpp1.setCancelable(false);
								alertpp1.show();
							}
						}
					} else if (tcpBuf[0] == (byte) 0x02) { // 0x02
						// 프린터 정보 출력코드
						String[] tempArray = ComFun.byteArrayToHex(tempBuffer)
								.split(" ");
						// The MAC is built from reply bytes 13 down to 8, joined with '-' and
						// uppercased; bytes read as a1 b2 c3 d4 e5 f6 give F6-E5-D4-C3-B2-A1.
						String macText = (tempArray[13] + "-" + tempArray[12] + "-"
								+ tempArray[11] + "-" + tempArray[10] + "-"
								+ tempArray[9] + "-" + tempArray[8]).toUpperCase();
						LogTemp.error("mac->" + macText);
						MainActivity.s_editor.putString("mac", macText);
						// Bytes 5 and 4 give the major and minor numbers, parsed as decimal from
						// their hex text, so "01" and "02" store "1.2".
						int firm_up_version = Integer.parseInt(tempArray[5]);
						int firm_down_version = Integer.parseInt(tempArray[4]);
						LogTemp.error("버전:" + firm_up_version + "."
								+ firm_down_version);
						String versionText = firm_up_version + "."
								+ firm_down_version;
						MainActivity.s_editor.putString("version", versionText);

						MainActivity.s_editor.commit();

						// After storing the MAC and version, the chain moves on to the count step.
						sendTaskGo(CookPrint.get_print_4());
					} else if (tcpBuf[0] == (byte) 0x04) { // 0x04
						// 전체 인쇄 갯수 체크
						byte[] inttotal = new byte[4];
						inttotal[0] = (byte) tempBuffer[8];
						inttotal[1] = (byte) tempBuffer[9];
						inttotal[2] = (byte) tempBuffer[10];
						inttotal[3] = (byte) tempBuffer[11];
						// inttotal에 안에 byte total 값이 int로 들어옴
						int total = ComFun.byteArrayToInt(ComFun
								.CPPFormInt(inttotal));
						MainActivity.s_editor.putString("total_count", total + "");
						MainActivity.s_editor.commit();

						// Byte 2 of the status reply saved in the 0x01 step must be 0x01 before an
						// image is sent; otherwise a retry dialog restarts from the status step.
						if (m_tempBufferStatus[2] == (byte) 0x01) {

							String totalState = m_codeArray[1] + m_codeArray[0];
							// 예외처리 인포에 따른 추가
							// 인포 에러 출력창1 6000 코드
							if (isInfo(m_context, totalState)) {
								ImageGOGO();
							} else {
								if (m_progressDialog != null) {
									m_progressDialog.cancel();
									m_progressDialog = null;
								}
							}
						} else {// 프린터 상태 체크 실패
							if (m_progressDialog != null) {
								m_progressDialog.cancel();
								m_progressDialog = null;
							}

							Builder builder = new Builder(m_context);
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
													sendTaskGo(CookPrint
															.get_print_1());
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

							AlertDialog alertpp = builder.create();
							alertpp.setCancelable(false);
							alertpp.show();
						}
					} else if (tempBuffer[0] == (byte) 0x20) { // 0x20
						if (m_progressDialog != null) {
							m_progressDialog.cancel();
							m_progressDialog = null;
						}

						// 사진 전송 후 응답 바이트 분석
						byte[] successInt = new byte[4];
						// Reply bytes 2 and 3 form the result; 0 means the printer accepted the
						// photo.
						successInt[0] = (byte) tempBuffer[2];
						successInt[1] = (byte) tempBuffer[3];

						int state = ComFun.byteArrayToInt(ComFun
								.CPPFormInt(successInt));

						if (state == 0) { // 전송 성공
							LogTemp.error("사진 전송 성공->" + state);
							// With three photos, success at m_multiPoint 0 or 1 advances the index
							// and restarts at status, and success at 2 (3 == 2 + 1) shows the
							// completion dialog.
							if (m_multImageArray.size() == m_multiPoint + 1) {

								String messageSub = m_context
										.getString(R.string.msg_photo_send_complete);

								Builder builder = new Builder(m_context);
								builder.setMessage(messageSub)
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

														// #Wi-Fi 스위치 가 OFF
														// 돼야함
														File wifiDis = new File(
																Environment
																		.getExternalStorageDirectory()
																		.getAbsoluteFile()
																		+ "/photo_system/wifi_dis.txt");
														// When photo_system/wifi_dis.txt exists on external
														// storage, the screen drops Wi-Fi and closes without
														// writing the print log or notifying other screens.
														if (wifiDis.exists()) {
															// #Wi-Fi 스위치 OFF
															MainActivity
																	.wifiDiscon();
															((Activity) m_context)
																	.finish();
														} else {
															// 로그 저장
															int imageCount = m_multImageArray
																	.size();

															// The print log is written on a background thread,
															// and the chooser and album screens are told to
															// close before this one finishes.
															if (imageCount > 0) {

																String[] logArray;

																logArray = new String[imageCount];

																for (int i = 0; i < imageCount; i++) {
																	logArray[i] = m_multImageArray
																			.get(i);
																}
																doSaveLogPrintByImage(logArray);
															}
															// #재전송 아닌경우
															ComFun.sendBC(
																	m_context,
																	"com.ixbenix.photoprinter.attach.Photochoice",
																	"cancel");
															ComFun.sendBC(
																	m_context,
																	"com.ixbenix.photoprinter.attach.Photoalbumlist",
																	"cancel");

															((Activity) m_context)
																	.finish();

														}
													}
												});

								AlertDialog alertpp = builder.create();
								alertpp.setCancelable(false);
								alertpp.show();
							} else {
								m_multiPoint += 1;
								sendTaskGo(CookPrint.get_print_1());
							}
						} else { // 전송 실패
							// A non-zero result offers a retry that restarts from the status step
							// for the same m_multiPoint, so the failed photo is sent again.
							LogTemp.error("사진 전송 실패->" + state);
							Builder builder = new Builder(m_context);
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
													sendTaskGo(CookPrint
															.get_print_1());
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

							AlertDialog alertpp = builder.create();
							alertpp.setCancelable(false);
							alertpp.show();
						}
					}
				}
			} else if (!timedOut) {
				sendFail();
			}
		}
	}

	public class CheckWifiTask extends AsyncTask<Boolean, Boolean, Boolean> {
		/**
		 * Poll limit in milliseconds and the time polling started; ComFun.checkToTime compares the
		 * two.
		 */
		int timeSet;
		long timeSave;
		String logWifi = "";

		/**
		 * Runs on the UI thread, so the wait dialog is up before polling starts and stays until
		 * onPostExecute.
		 */
		public CheckWifiTask() {
			if (m_progressDialog != null) {
				m_progressDialog.cancel();
				m_progressDialog = null;
			}
			m_progressDialog = new ProgressDialog(m_context);
			m_progressDialog.setMessage(m_context
					.getString(R.string.msg_wait));
			m_progressDialog.setCancelable(false);
			m_progressDialog.show();

			timeSet = 10 * 1000; // 10초 * 1000
			timeSave = System.currentTimeMillis();
		}

		@Override
		protected Boolean doInBackground(Boolean... params) {
			// Spins without pausing until connected, authentication fails or 10 s pass; exceptions
			// are logged and polling goes on.
			while (true) {
				try {

					if (isCancelled()) {
						return false;
					}

					// 연결 상태 확인
					WifiInfo tempWifiInfo = MainActivity.s_wfMgr
							.getConnectionInfo();
					NetworkInfo.DetailedState state = WifiInfo
							.getDetailedStateOf(tempWifiInfo
									.getSupplicantState());

					// 상태 로그 확인용
					if (logWifi.equals(state.toString()) == false) {
						logWifi = state.toString();
						LogTemp.error("와이파이 상태->" + logWifi);
					}

					// SSID가 "PhotoBee-" 가 들어가 있고, 연결이 되어 있는지 확인
					if (tempWifiInfo.getSSID().contains("PhotoBee-")
							&& tempWifiInfo.getIpAddress() != 0
							&& (state == NetworkInfo.DetailedState.CONNECTED || state == NetworkInfo.DetailedState.OBTAINING_IPADDR)) {
						// After a link is seen, the 3-second pause lets the connection settle
						// before the stored command is resent.
						Thread.sleep(3000);
						return true;
					} else {
						// 인증실패
						if (!MainActivity.s_isAuthenticating) {
							return false;
						}

						// 시간 오버
						if (ComFun.checkToTime(timeSave, timeSet)) {
							return false;
						}
					}
				} catch (Exception e) {
					LogTemp.error(e.toString());
				}
			}
		}

		@Override
		protected void onPostExecute(Boolean resultConnect) {
			super.onPostExecute(resultConnect);

			if (m_progressDialog != null) {
				m_progressDialog.cancel();
				m_progressDialog = null;
			}

			try {
				// Authentication events are no longer needed once polling ends; the try covers the
				// case where onPause already unregistered the receiver.
				unregisterReceiver(wifiReceiver2);
			} catch (Exception e) {
			}

			WifiInfo tempWifiInfo = MainActivity.s_wfMgr.getConnectionInfo();
			NetworkInfo.DetailedState state = WifiInfo
					.getDetailedStateOf(tempWifiInfo.getSupplicantState());
			LogTemp.error("와이파이 접속 상태->" + state.toString());

			// On success the interrupted command is sent again; when nothing was stored, the
			// connection simply stays up.
			if (resultConnect) {
				if (m_sendTempArray != null) {
					sendTaskGo(m_sendTempArray);
				}
			} else {

				// Still authenticating here means the 10 s limit ran out, so the user gets manual
				// join steps; a false flag means the password was rejected and leads to the
				// password prompt below.
				if (MainActivity.s_isAuthenticating) {
					if (m_alert != null) {
						m_alert.dismiss();
						m_alert.cancel();
						m_alert = null;
					}

					m_layout = null;
					m_layout = m_inflater.inflate(R.layout.wifi_dialog_manual,
							(ViewGroup) findViewById(R.id.fl_wifi_dialog_manual));

					m_tvWifiDialogPowerCheck = (TextView) m_layout
							.findViewById(R.id.tv_wifi_dialog_power_check_manual);
					FrameLayout.LayoutParams params_linear02 = new FrameLayout.LayoutParams(
							FrameLayout.LayoutParams.WRAP_CONTENT,
							FrameLayout.LayoutParams.WRAP_CONTENT,
							Gravity.LEFT | Gravity.CENTER_VERTICAL);
					params_linear02.height = m_display.getWidth() / 2;
					params_linear02.setMargins(10, 10, 10, 10);
					m_tvWifiDialogPowerCheck.setLayoutParams(params_linear02);
					m_tvWifiDialogPowerCheck.setGravity(Gravity.CENTER);

					SharedPreferences mPrefs = getSharedPreferences("my_info",
							MODE_PRIVATE);
					String password = "";
					// The password shown is the one saved for this SSID, then the general
					// print_password, then "12345678" if neither exists.
					if (tempWifiInfo != null && tempWifiInfo.getSSID() != null) {
						password = mPrefs.getString(tempWifiInfo.getSSID()
								+ "_password", "");
					}

					if (password.length() == 0) {
						password = mPrefs
								.getString("print_password",
										"12345678");
					}

					String temp = m_tvWifiDialogPowerCheck.getText()
							.toString();
					// The layout text contains the placeholder @@PW@@, which is replaced with the
					// password found above.
					temp = temp.replace("@@PW@@", password);
					m_tvWifiDialogPowerCheck.setText(temp);

					((Button) m_layout.findViewById(R.id.btn_wifi_ok_manual))
							.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {

									if (m_alert != null) {
										m_alert.dismiss();
										m_alert.cancel();
										m_alert = null;
									}
								}
							});

					Builder builder = new Builder(m_context);
					m_alert = builder.create();
					m_alert.setCancelable(false);
					m_alert.setView(m_layout);
					m_alert.show();
				} else {
					m_dialog = createSerialDialog();
					m_dialog.getWindow().setSoftInputMode(
							WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
					m_dialog.setView(m_input);
					m_dialog.setCancelable(false);
					// The OK listener is replaced once the dialog is showing; with the Builder's
					// listener the dialog would close on every tap, even for a bad length.
					m_dialog.setOnShowListener(new OnShowListener() {

						@Override
						public void onShow(DialogInterface dialog) {
							m_dialog.getButton(AlertDialog.BUTTON_POSITIVE)
									.setOnClickListener(
											new View.OnClickListener() {

												@Override
												public void onClick(View v) {
													// Accepts 8 to 63 characters: 7 gives the toast and
													// keeps the dialog, while 8 saves the password and
													// continues.
													if ((m_input.getText()
															.toString()
															.length() > 7)
															&& (m_input
																	.getText()
																	.toString()
																	.length() < 64)) {
														MainActivity.s_imm
																.hideSoftInputFromWindow(
																		m_input.getWindowToken(),
																		0);
														String passWord = m_input
																.getText()
																.toString();
														LogTemp.error("입력된 비밀번호 저장");
														SharedPreferences mPrefs = getSharedPreferences(
																"my_info",
																MODE_PRIVATE);
														SharedPreferences.Editor editor = mPrefs
																.edit();
														// Stored both as the general print_password and
														// under the connected SSID plus "_password", which
														// is the same key the manual notice and the cell
														// click read.
														editor.putString(
																"print_password",
																passWord);
														WifiInfo tempWifiInfo = MainActivity.s_wfMgr
																.getConnectionInfo();
														if (tempWifiInfo != null
																&& tempWifiInfo
																		.getSSID() != null) {
															editor.putString(
																	tempWifiInfo
																			.getSSID()
																			+ "_password",
																	passWord);
														}
														editor.commit();
														// After a new password is given, the chain restarts
														// from the status command rather than from the
														// stored one.
														sendTaskGo(CookPrint
																.get_print_1());
														m_dialog.dismiss();
													} else {
														Toast toast = Toast
																.makeText(
																		m_context,
																		m_context
																				.getString(R.string.msg_wifi_password),
																		Toast.LENGTH_SHORT);
														toast.setGravity(
																Gravity.CENTER,
																0, 0);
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

	private void Wifi_AutoConnect() {
		// 연결정보 가져오기
		WifiData tempWifiData = m_wifiArray.get(0);

		if (tempWifiData == null) {
			return;
		}

		// 다이얼로그 끄기
		if (m_alert != null) {
			m_alert.dismiss();
			m_alert.cancel();
			// 접속 포인트 설정 읽어서 연결하기
			WifiConfiguration wc = new WifiConfiguration();
			wc.SSID = "\"".concat(tempWifiData.SSID).concat("\"");
			// 우선순위 설정 (높은 순)
			wc.priority = 999999;

			int netId = -1;

			// 해당 SSID로 저장된 비밀번호 가져옴
			String userPassword = "";
			// 비밀번호 저강된 패킷 즉 쉐어드에서 가져옴
			SharedPreferences mPrefs = getSharedPreferences("my_info",
					MODE_PRIVATE);
			String ssid = tempWifiData.SSID;
			userPassword = mPrefs.getString(wc.SSID + "_password", "");

			if (userPassword.length() == 0) {
				userPassword = mPrefs.getString("print_password",
						"12345678");
			}
			if (tempWifiData.capabilities.contains("WEP")) {
				wc.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
				wc.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
				wc.allowedProtocols.set(WifiConfiguration.Protocol.WPA);

				wc.allowedAuthAlgorithms
						.set(WifiConfiguration.AuthAlgorithm.OPEN);
				wc.allowedAuthAlgorithms
						.set(WifiConfiguration.AuthAlgorithm.SHARED);

				wc.allowedPairwiseCiphers
						.set(WifiConfiguration.PairwiseCipher.CCMP);

				wc.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40);
				wc.allowedGroupCiphers
						.set(WifiConfiguration.GroupCipher.WEP104);

				wc.wepKeys[0] = "\"".concat(userPassword).concat("\"");
				wc.wepTxKeyIndex = 0;
			} else if (tempWifiData.capabilities.contains("WPA")) {
				wc.allowedAuthAlgorithms
						.set(WifiConfiguration.AuthAlgorithm.OPEN);
				wc.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
				wc.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
				wc.allowedPairwiseCiphers
						.set(WifiConfiguration.PairwiseCipher.CCMP);
				wc.allowedPairwiseCiphers
						.set(WifiConfiguration.PairwiseCipher.TKIP);
				wc.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
				wc.allowedGroupCiphers
						.set(WifiConfiguration.GroupCipher.TKIP);

				wc.preSharedKey = "\"".concat(userPassword).concat("\"");
			} else {
				wc.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
				wc.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
				wc.allowedProtocols.set(WifiConfiguration.Protocol.WPA);

				wc.allowedAuthAlgorithms.clear();
				wc.allowedPairwiseCiphers
						.set(WifiConfiguration.PairwiseCipher.CCMP);

				wc.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40);
				wc.allowedGroupCiphers
						.set(WifiConfiguration.GroupCipher.WEP104);
				wc.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
				wc.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
			}

			List<WifiConfiguration> wifiConfArray = MainActivity.s_wfMgr
					.getConfiguredNetworks();

			if (wifiConfArray != null) {

				for (int i = 0; i < wifiConfArray.size(); i++) {
					WifiConfiguration wifiConfiguration = wifiConfArray.get(i);
					String targetSSID = wifiConfiguration.SSID;

					// Saved SSIDs carry quotes, and equals also covers an unquoted entry. A longer
					// saved SSID, e.g. "PhotoBee-12" for "PhotoBee-1", does not match.
					if (targetSSID.equals("\"" + tempWifiData.SSID + "\"")
							|| targetSSID.equals(tempWifiData.SSID)) {
						netId = wifiConfiguration.networkId;
						break;
					}
				}
			}

			if (netId == -1) {
				netId = MainActivity.s_wfMgr.addNetwork(wc);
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
			IntentFilter intentFilter = new IntentFilter();
			intentFilter
					.addAction(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION);
			registerReceiver(wifiReceiver2, intentFilter);
			// 와이파이 인증체크용 스레드
			if (m_checkWifiTask != null) {
				m_checkWifiTask.cancel(true);
				m_checkWifiTask = null;
			}
			m_checkWifiTask = new CheckWifiTask();
			m_checkWifiTask.execute();
		}
	}

	private class WifiData {

		/**
		 * Scan fields copied from ScanResult; capabilities is searched for "WEP" or "WPA" when the
		 * network configuration is built.
		 */
		String SSID;

		String capabilities;
	}

	/**
	 * SSID 리스트 어댑터
	 */
	private class WifiAdapter extends ArrayAdapter<Object> implements
			OnClickListener {
		/**
		 * Layout id for each cell; item is the list given at construction and supplies the SSID
		 * and tag for each row.
		 */
		private int resource;

		private ArrayList<WifiData> item;

		public WifiAdapter(Context context, int resourceid,
				ArrayList<WifiData> item) {
			// The base adapter gets no list, so getCount below supplies the row count.
			super(context, resourceid);
			this.item = item;
			resource = resourceid;
		}

		@Override
		public int getCount() {
			// Counts m_wifiArray, which wifiReceiver passes in as item, so both refer to the same
			// list.
			return m_wifiArray.size();
		}

		/**
		 * Holder for the row being bound; getView either builds it for a new row or reads it back
		 * from the recycled view's tag.
		 */
		CellHolder holder;

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;

			if (v == null) {
				LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = inflater.inflate(resource, parent, false);

				holder = new CellHolder();

				holder.llWifiCellLine = (LinearLayout) v
						.findViewById(R.id.ll_wifi_cell_line);
				holder.llWifiCellLine.setOnClickListener(this);

				holder.tvWifiName = (TextView) v
						.findViewById(R.id.tv_wifi_cell);

				v.setTag(holder);
			} else {
				holder = (CellHolder) v.getTag();
			}

			if (item != null) {
				holder.tvWifiName.setText(item.get(position).SSID);
				// The tapped row's WifiData travels as the line view's tag, and onClick reads it
				// back from there.
				holder.llWifiCellLine.setTag(item.get(position));
			}
			return v;
		}

		@Override
		public void onClick(View v) {
			// Shares m_clickTime with the activity buttons, using a shorter 500 ms window.
			if (ComFun.checkToTime(m_clickTime, 500)) {
				m_clickTime = System.currentTimeMillis();
				WifiData tempWifiData = (WifiData) v.getTag();
				if (tempWifiData == null) {
					return;
				}
				switch (v.getId()) {
				case R.id.ll_wifi_cell_line: // 와이파이 접속
					// A tap with no open picker does nothing, so a late tap after the picker is
					// gone starts no connect.
					if (m_alert == null) {
						return;
					}
					m_alert.dismiss();
					m_alert.cancel();

					// Saves the phone's current network setup only once, as in wifiShowList.
					if (!MainActivity.m_IsNeedRestoreNetworkConfig) {
						ComFun.SaveNetworkInfo(MainActivity.s_wfMgr);
						MainActivity.m_IsNeedRestoreNetworkConfig = true;
					}

					// 접속 포인트 설정 읽어서 연결하기
					WifiConfiguration wc = new WifiConfiguration();
					// WifiConfiguration needs the SSID in double quotes; without them the name
					// would be read as hex.
					wc.SSID = "\"".concat(tempWifiData.SSID).concat("\"");
					// 우선순위 설정 (높은 순)
					wc.priority = 999999;

					int netId = -1;

					// 해당 SSID로 저장된 비밀번호 가져옴
					String userPassword = "";
					// 비밀번호 저강된 패킷 즉 쉐어드에서 가져옴
					SharedPreferences mPrefs = getSharedPreferences("my_info",
							MODE_PRIVATE);
					String ssid = tempWifiData.SSID;
					// The key uses the quoted SSID, the same form WifiInfo.getSSID returns for a
					// UTF-8 name, so it matches the key written by the password prompt.
					userPassword = mPrefs.getString(wc.SSID + "_password", "");

					if (userPassword.length() == 0) {
						userPassword = mPrefs.getString(
								"print_password", "12345678");
					}
					// WEP is tested first; a capabilities string naming WPA sets a WPA-PSK key,
					// and anything else is set up as an open network without a key.
					if (tempWifiData.capabilities.contains("WEP")) {
						wc.allowedKeyManagement
								.set(WifiConfiguration.KeyMgmt.NONE);
						wc.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
						wc.allowedProtocols.set(WifiConfiguration.Protocol.WPA);

						wc.allowedAuthAlgorithms
								.set(WifiConfiguration.AuthAlgorithm.OPEN);
						wc.allowedAuthAlgorithms
								.set(WifiConfiguration.AuthAlgorithm.SHARED);

						wc.allowedPairwiseCiphers
								.set(WifiConfiguration.PairwiseCipher.CCMP);

						wc.allowedGroupCiphers
								.set(WifiConfiguration.GroupCipher.WEP40);
						wc.allowedGroupCiphers
								.set(WifiConfiguration.GroupCipher.WEP104);

						wc.wepKeys[0] = "\"".concat(userPassword).concat("\"");
						wc.wepTxKeyIndex = 0;
					} else if (tempWifiData.capabilities.contains("WPA")) {
						wc.allowedAuthAlgorithms
								.set(WifiConfiguration.AuthAlgorithm.OPEN);
						wc.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
						wc.allowedKeyManagement
								.set(WifiConfiguration.KeyMgmt.WPA_PSK);
						wc.allowedPairwiseCiphers
								.set(WifiConfiguration.PairwiseCipher.CCMP);
						wc.allowedPairwiseCiphers
								.set(WifiConfiguration.PairwiseCipher.TKIP);
						wc.allowedGroupCiphers
								.set(WifiConfiguration.GroupCipher.CCMP);
						wc.allowedGroupCiphers
								.set(WifiConfiguration.GroupCipher.TKIP);

						wc.preSharedKey = "\"".concat(userPassword).concat("\"");
					} else {
						wc.allowedKeyManagement
								.set(WifiConfiguration.KeyMgmt.NONE);
						wc.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
						wc.allowedProtocols.set(WifiConfiguration.Protocol.WPA);

						wc.allowedAuthAlgorithms.clear();
						wc.allowedPairwiseCiphers
								.set(WifiConfiguration.PairwiseCipher.CCMP);

						wc.allowedGroupCiphers
								.set(WifiConfiguration.GroupCipher.WEP40);
						wc.allowedGroupCiphers
								.set(WifiConfiguration.GroupCipher.WEP104);
						wc.allowedGroupCiphers
								.set(WifiConfiguration.GroupCipher.TKIP);
						wc.allowedGroupCiphers
								.set(WifiConfiguration.GroupCipher.CCMP);
					}

					List<WifiConfiguration> wifiConfArray = MainActivity.s_wfMgr
							.getConfiguredNetworks();

					if (wifiConfArray != null) {

						// A saved configuration matching the SSID with or without quotes is
						// reused; in practice wifiReceiver has already removed saved PhotoBee-
						// entries, so a new one is usually added.
						for (int i = 0; i < wifiConfArray.size(); i++) {
							WifiConfiguration wifiConfiguration = wifiConfArray
									.get(i);
							String targetSSID = wifiConfiguration.SSID;

							if (targetSSID.equals("\"" + tempWifiData.SSID + "\"")
									|| targetSSID.equals(tempWifiData.SSID)) {
								netId = wifiConfiguration.networkId;
								break;
							}
						}
					}

					// addNetwork returns -1 when it fails, and then the connect steps below are
					// skipped.
					if (netId == -1) {
						netId = MainActivity.s_wfMgr.addNetwork(wc);
						MainActivity.s_wfMgr.saveConfiguration();
					}

					// enableNetwork with true turns off the other saved networks, so reconnect
					// joins the chosen printer network.
					if (netId != -1) {
						MainActivity.s_wfMgr.disconnect();
						MainActivity.s_wfMgr.enableNetwork(netId, true);
						MainActivity.s_wfMgr.reconnect();
					}

					// The scan receiver is replaced by the authentication receiver, whose flag is
					// set true beforehand so CheckWifiTask does not stop at once.
					try {
						unregisterReceiver(wifiReceiver);
					} catch (Exception e) {
					}

					MainActivity.s_isAuthenticating = true;
					IntentFilter intentFilter = new IntentFilter();
					intentFilter
							.addAction(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION);
					registerReceiver(wifiReceiver2, intentFilter);

					// 와이파이 인증체크용 스레드
					m_checkWifiTask = new CheckWifiTask();
					m_checkWifiTask.execute();
					break;
				}
			}
		}
	}

	/**
	 * Static holder so that rows can be rebound without repeating findViewById.
	 */
	static class CellHolder {
		public LinearLayout llWifiCellLine;
		public TextView tvWifiName;
	}

	/**
	 * Lets another screen close this one by broadcasting the "finish" result on the FinalMordSend
	 * action; any other or missing result is ignored.
	 */
	private BroadcastReceiver m_FinalMoreSend = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String eventCode = intent.getStringExtra("result");
			if (eventCode == null) {
				return;
			}
			if (eventCode.equals("finish")) {
				((Activity) m_context).finish();
			}
		}
	};

	/**
	 * Paths of the rendered temp JPEGs in photo order; rebuilt each time ImageDrawTask finishes
	 * and passed to BCService.printjob.
	 */
	List<String> files = new ArrayList<String>();
	/**
	 * Writes the print log off the UI thread; the array is a snapshot taken by the caller, so
	 * later changes to the list do not affect it.
	 */
	private void doSaveLogPrintByImage(final String[] imagelist) {
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				ComFun.saveLogPrintByImage(m_context, imagelist, "1");
			}
		});

		thread.start();
	}

	/**
	 * 결과 이미지 셋팅 작업
	 */
	private class ImageDrawTask extends AsyncTask<String, String, String> {
		/**
		 * Runs on the UI thread, so the progress bar is visible before rendering begins;
		 * onPostExecute hides it.
		 */
		public ImageDrawTask() {
			m_pbFinalMoreSend.setVisibility(View.VISIBLE);
		}

		@Override
		protected String doInBackground(String... params) {
			Bitmap bitmap = null;
			Bitmap saveBitmap = null;
			BitmapFactory.Options options;

			Rect printRect;
			Rect sourceRect;
			Rect targetRect;
			Paint paint;
			Canvas canvas;

			// Canvas sides: the short side is the portrait width and the long side is its height.
			int tempWidth = BCService.PHOTO_SIZE_SHORT;
			int tempHeight = BCService.PHOTO_SIZE_LONG;

			for (int i = 0; i < m_multImageArray.size(); i++) {

				// A cancel from onDestroy stops rendering between photos, leaving later slots with
				// their placeholders.
				if (isCancelled()) {
					break;
				}
				int m_photo_width = ComFun.getBitmapOfWidth(m_multImageArray
						.get(i));
				int m_photo_hight = ComFun.getBitmapOfHeight(m_multImageArray
						.get(i));

				paint = new Paint();
				options = new BitmapFactory.Options();

				// ComFun picks a sample size from the file's dimensions and MainActivity.s_type,
				// so a large photo is decoded smaller to save memory.
				options.inSampleSize = ComFun.getImageSampleLarge(
						m_photo_width, m_photo_hight, MainActivity.s_type);
				options.inDither = true;
				options.inPreferredConfig = Bitmap.Config.ARGB_8888;

				bitmap = BitmapFactory.decodeFile(m_multImageArray.get(i),
						options);

				// The bitmap is turned by the EXIF orientation before its shape is checked, so the
				// orientation test below sees the photo as it is meant to be viewed.
				int rotateFlag = ComFun.photoExif(m_multImageArray.get(i));
				m_bitmap = ComFun.bitmapRotateWithMessage(m_context,
						bitmap, rotateFlag);

				// The canvas follows the photo's shape: a taller photo gets a short-by-long canvas
				// and any other gets long-by-short.
				if (m_bitmap.getHeight() > m_bitmap.getWidth()) { // 세로가 길면
					printRect = new Rect(0, 0, tempWidth, tempHeight);
					m_canvasBitmap = Bitmap.createBitmap(tempWidth, tempHeight,
							Config.ARGB_8888);
				} else { // 가로가 길면
					printRect = new Rect(0, 0, tempHeight, tempWidth);
					m_canvasBitmap = Bitmap.createBitmap(tempHeight, tempWidth,
							Config.ARGB_8888);
				}
				canvas = new Canvas(m_canvasBitmap);
				// The canvas is filled white first, so any area the photo does not cover prints
				// white.
				canvas.drawColor(m_context.getResources().getColor(
						R.color.white_color));
				canvas.setDrawFilter(new PaintFlagsDrawFilter(0,
						Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG)); // 안티알리아스

				sourceRect = new Rect(0, 0, m_bitmap.getWidth(),
						m_bitmap.getHeight());

				// PaperFull draws the source area chosen by centerRectPF over the whole canvas so
				// the paper is filled; otherwise the whole photo is drawn into centerRectZoom's
				// rectangle and the rest stays white.
				if (m_moreType.equals("PaperFull")) {
					targetRect = ImageUtil.centerRectPF(printRect, sourceRect,
							0);
					canvas.drawBitmap(m_bitmap, targetRect, printRect, paint);
				} else {
					targetRect = ImageUtil.centerRectZoom(printRect,
							ImageUtil.rectWidth(sourceRect),
							ImageUtil.rectHight(sourceRect));
					canvas.drawBitmap(m_bitmap, null, targetRect, paint);
				}

				// 세로 이미지는 가로로 회전해서 저장
				if (m_canvasBitmap.getHeight() > m_canvasBitmap.getWidth()) {
					saveBitmap = ComFun.bitmapRotateWithMessage(m_context,
							m_canvasBitmap, 270);
				} else {
					saveBitmap = m_canvasBitmap.copy(Config.ARGB_8888,
							true);
				}
				m_bitmap_array[i] = saveBitmap;
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			// 랜더링 끝!
			m_pbFinalMoreSend.setVisibility(View.INVISIBLE);
			// Cleared first so that repeated runs do not append duplicate paths.
			files.clear();
			for (int i = 0; i < m_multImageArray.size(); i++) {
				Bitmap bitmap = m_bitmap_array[i];
				m_iv_more_array[i].setImageBitmap(bitmap);
				// Names run by index, e.g. photobeex46_temp0.jpg for the first photo;
				// ComFun.saveBitmapToFile returns the path actually written, which is what files
				// stores.
				String filePath = "photobeex46_temp" + i + ".jpg";
				// bitmap to file
				filePath = ComFun.saveBitmapToFile(m_context, bitmap, filePath);
				files.add(filePath);
			}
			Logger.e("ImageDrawTask.onPostExecute files: " + files.toString());
		}
	}

}

/*
 * Shows a printer's settings screen, lets the user change the printer's built-in Wi-Fi password,
 * and checks for, downloads and installs printer firmware. Values cached in the BCService
 * singleton fill the views first. The registered OnPrinterListener then replaces them with fresh
 * device info, sleep time and status, always on the UI thread. Firmware work runs as a chain:
 * versionCheck starts HttpTask, which calls firmwarDown, which starts HttpDownLoadTask, which
 * hands the saved file to BCService.sendFW. sendFW reports back through mFWHandler, and one shared
 * ProgressDialog shows both the download and the update phases.
 */
package com.ixbenix.photoprinter.Setting;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.ixbenix.photoprinter.Common.ComFun;
import com.ixbenix.photoprinter.Common.LogTemp;
import com.ixbenix.photoprinter.SocketManager;
import com.ixbenix.photoprinter.ixbenix.BCService;
import com.ixbenix.photoprinter.x46.MainActivity;
import com.ixbenix.photoprinter.x46.R;
import com.orhanobut.logger.Logger;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * Each clickable row and the back icon route to onClick below; listener and receiver registered in
 * onCreate are released in onDestroy.
 */
public class MainSettingWifiBC extends Activity implements View.OnClickListener {

	private SocketManager m_socketManager;
	private FrameLayout m_flPrintVer, m_flWifiPass, m_flPower, m_flTotal, m_flMac, m_flPrintStatus;

	private LayoutInflater m_inflater;
	private TextView m_tvSettingPrintVersion, m_tvWifiDialogHeader;

	private TextView m_tv_setting_wifi_name, m_tv_setting_wifi_mac, m_tv_setting_wifi_total, m_tv_setting_wifi_print_status, m_tv_setting_wifi_pass, m_tv_setting_wifi_power,
			m_tv_setting_wifi_batter;
	private ImageView m_ivSettingLeft;
	private ListView m_listViewWifi;
	private View m_layout;

	private View m_wifi_change_layout;
	private EditText m_input1;
	private EditText m_input2;
	private boolean m_isPasswordChange;

	/**
	 * Time of the last click accepted by onClick; it is written only after a click passes
	 * ComFun.checkToTime, so rejected taps do not move it.
	 */
	private long m_clickTime;

	private FileInputStream m_fileInputStream;
	private int m_bytesAvailable, m_readLangth;
	private TextView m_tvWifiDialogPowerCheck;

	private byte[] m_sendTempArray;
	private int[] data8888;

	private ImageView m_iv_battery_1;
	private ImageView m_iv_battery_2;
	private ImageView m_iv_battery_3;
	private ImageView m_iv_battery_4;
	private ImageView m_iv_battery_5;


	private View m_power_change_layout;
	private EditText m_inputPower1;

	private String m_download_version;
	private boolean m_is_FW_Update;


	/**
	 * Layout, system services and views must be set up before the BCService calls below, because
	 * the listener callbacks write straight into these views.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_wifi);
		m_context = this;
		m_display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		m_inflater = (LayoutInflater) m_context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		m_wfMgr = (WifiManager) m_context.getSystemService(Context.WIFI_SERVICE);
		// 초기화
		m_flPrintVer = (FrameLayout) findViewById(R.id.fl_setting_wifi_print_ver);
		m_flPrintVer.setOnClickListener(this);
		m_ivSettingLeft = (ImageView) findViewById(R.id.iv_setting_wifi_left);
		m_ivSettingLeft.setOnClickListener(this);
		m_flWifiPass = (FrameLayout) findViewById(R.id.fl_setting_wifi_wifi_pass);
		m_flWifiPass.setOnClickListener(this);
		m_flPower = (FrameLayout) findViewById(R.id.fl_setting_wifi_power);
		m_flPower.setOnClickListener(this);
		m_flTotal = (FrameLayout) findViewById(R.id.fl_setting_wifi_total);
		m_flMac = (FrameLayout) findViewById(R.id.fl_setting_wifi_mac);
		m_flPrintStatus = (FrameLayout) findViewById(R.id.fl_setting_wifi_print_status);
		m_tvSettingPrintVersion = (TextView) findViewById(R.id.tv_setting_wifi_print_version);

		m_tv_setting_wifi_mac = (TextView) findViewById(R.id.tv_setting_wifi_mac);
		m_tv_setting_wifi_total = (TextView) findViewById(R.id.tv_setting_wifi_total);
		m_tv_setting_wifi_print_status = (TextView) findViewById(R.id.tv_setting_wifi_print_status);
		m_tv_setting_wifi_pass = (TextView) findViewById(R.id.tv_setting_wifi_pass);
		m_tv_setting_wifi_power = (TextView) findViewById(R.id.tv_setting_wifi_power);
		m_tv_setting_wifi_name = (TextView) findViewById(R.id.tv_setting_wifi_name);
		m_iv_battery_1 = (ImageView) findViewById(R.id.iv_battery_1);
		m_iv_battery_2 = (ImageView) findViewById(R.id.iv_battery_2);
		m_iv_battery_3 = (ImageView) findViewById(R.id.iv_battery_3);
		m_iv_battery_4 = (ImageView) findViewById(R.id.iv_battery_4);
		m_iv_battery_5 = (ImageView) findViewById(R.id.iv_battery_5);
		m_tv_setting_wifi_batter = (TextView) findViewById(R.id.tv_setting_wifi_batter);

		// The receiver only finishes this screen, and only when a broadcast with this action
		// carries a "result" extra of "cancel".
		IntentFilter filter = new IntentFilter("com.ixbenix.photoprinter.Setting.MainSettingWifi");
		registerReceiver(m_mainWifiSetting, filter);

		// 일단 정보를 가져온다.
		BCService.getInstance().setPrinterListener(onPrinterListener);

		// These are BCService's cached values, shown at once so the screen is filled before the
		// printer answers the requests below.
		String printer = BCService.getInstance().getPrinterName();
		String mac = BCService.getInstance().getPrinterMac();
		String fw_ver = BCService.getInstance().getFwVer();
		String p = BCService.getInstance().getPassword();
		int sleep = BCService.getInstance().getSleepTime();
		String status = BCService.getInstance().getStatusMsg(BCService.getInstance().getStatus());

		m_tv_setting_wifi_name.setText(printer);
		m_tvSettingPrintVersion.setText(fw_ver);
		m_tv_setting_wifi_mac.setText(mac);
		m_tv_setting_wifi_pass.setText(p);
		m_tv_setting_wifi_power.setText(sleep + "");
		m_tv_setting_wifi_print_status.setText(status);

		// The device-info answer arrives through onPrinterListener.onInfo, which refreshes the
		// version, MAC and password fields.
		BCService.getInstance().getWlanDeviceInfo(null);
		// The sleep-time request is issued one second after the device-info request rather than
		// with it; its answer arrives through onSleepTime.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				BCService.getInstance().getWlanSleepTime(null);
			}
		}, 1000);


	}

	/**
	 * With no internet, shows a notice and stops; otherwise HttpTask fetches the firmware manifest
	 * and decides in onPostExecute whether to offer a download.
	 */
	private void versionCheck() {

		if (!BCService.getInstance().isConnectedInternet()) {
			AlertDialog.Builder builder = new AlertDialog.Builder(m_context);
			builder.setMessage(m_context.getString(R.string.msg_network_restart)).setCancelable(false).setPositiveButton(m_context.getString(R.string.word_ok), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					return;
				}
			});
			AlertDialog alert2 = builder.create();
			alert2.setCancelable(false);
			alert2.show();
		} else {
			// A new task is created on each call because an AsyncTask instance can be executed
			// only once.
			m_httpTask = new HttpTask();
			String url = "http://x46.printer.example/firmware.json";
			m_httpTask.execute(url);
		}
	}

	/**
	 * Downloads the firmware manifest as text in the background, then compares its version with
	 * the printer's firmware version on the UI thread.
	 */
	public class HttpTask extends AsyncTask<String, String, String> {

		/**
		 * Returns the whole response body, or null when any exception is thrown while connecting
		 * or reading.
		 */
		@Override // doinBackGround() 안에 작업중에 UI스레드를 건드릴수 없음 ..
		protected String doInBackground(String... params) {
			URL url = null;
			HttpURLConnection urlconn = null;
			BufferedReader reader = null;

			try {
				url = new URL(params[0]);
				urlconn = (HttpURLConnection) url.openConnection();
				urlconn.setRequestMethod("GET");
				urlconn.setDoOutput(true);
				urlconn.connect();

				InputStream iss = urlconn.getInputStream();

				reader = new BufferedReader(new InputStreamReader(iss, "UTF-8"));

				// Lines are joined with no separator, which is harmless for the JSON manifest
				// since line breaks inside it are only whitespace.
				String line = "";
				String data = "";

				while ((line = reader.readLine()) != null) {

					// On cancellation the loop stops early and the text read so far is still
					// returned.
					if (isCancelled()) {
						break;
					}
					if (line != null)
						data += line;
				}
				// 끊어 주어야함
				iss.close();
				return data;

			} catch (UnsupportedEncodingException e) {
				LogTemp.error(e.toString());
			} catch (IOException e) {
				LogTemp.error(e.toString());
			} catch (Exception e) {
				LogTemp.error(e.toString());
			} finally {
				try { if (reader != null) reader.close(); } catch (IOException e) { LogTemp.error(e.toString()); }
				if (urlconn != null) urlconn.disconnect();
			}

			return null;

		}

		/**
		 * A null or empty result, a missing field or a version that does not parse as a number all
		 * leave isNewVersion false, and the user is told no new firmware exists.
		 */
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			//result 값이 나오는 부분
			LogTemp.error("Post 받아욤->" + result);

			boolean isNewVersion = false;
			String server_version;
			String file = null;
			try {
				if (result != null && !result.equals("")) {
					JSONObject json = new JSONObject(result);
					server_version = json.optString("version", "");
					file = json.optString("file", "");

					LogTemp.error("onPostExecute--->server_version=" + server_version + ", file=" + file);
					String my_version = BCService.getInstance().getFwVer();
					// Both versions must be non-empty; otherwise no comparison is made and no
					// update is offered.
					if (my_version != null && !my_version.equals("") && server_version != null && !server_version.equals("")) {
						// Underscores and dots are stripped so each version becomes one integer;
						// for example server "1.2_05" becomes 1205 and printer "1.1_09" becomes
						// 1109, and 1205 > 1109 marks a newer version.
						server_version = server_version.replaceAll("_", "");
						server_version = server_version.replaceAll("[.]", "");
						my_version = my_version.replaceAll("_", "");
						my_version = my_version.replaceAll("[.]", "");
						// Any character left over after stripping makes Long.parseLong throw,
						// which the catch below absorbs.
						if (Long.parseLong(server_version) > Long.parseLong(my_version)) {
							isNewVersion = true;
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				LogTemp.error(e.getMessage());
			}
			// The manifest's "file" value is appended to the server base address to form the
			// firmware download address.
			if (isNewVersion) {
				firmwarDown("http://x46.printer.example/"+ file);
			} else {
				AlertDialog.Builder builder = new AlertDialog.Builder(m_context);
				builder.setMessage(m_context.getString(R.string.msg_firmwar_not)).setCancelable(false).setPositiveButton(m_context.getString(R.string.word_ok), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						return;
					}
				});
				AlertDialog alert2 = builder.create();
				alert2.setCancelable(false);
				alert2.show();
			}

		}

	}


	/**
	 * One dialog serves both the download and the printer update; closeProgress sets it to null so
	 * the next showProgress builds a new one.
	 */
	private ProgressDialog m_progressDialog;

	/**
	 * Runs on the UI thread so it can be called from any thread, including the download task's
	 * constructor.
	 */
	private void showProgress(final int res_id) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// A new dialog uses a horizontal bar with a maximum of 100, so the progress values
				// passed to updateProgress are percentages.
				if (m_progressDialog == null) {
					m_progressDialog = new ProgressDialog(m_context);
					m_progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
					m_progressDialog.setMessage(m_context.getString(res_id));
					m_progressDialog.setMax(100);
					m_progressDialog.setCancelable(false);
				} else {
					// Reusing the dialog resets the bar to 0, so the update phase starts from zero
					// after the download phase reached 100.
					m_progressDialog.setMessage(m_context.getString(res_id));
					m_progressDialog.setProgress(0);
				}

				m_progressDialog.show();
			}
		});
	}

	/**
	 * Touches the dialog directly, so callers here call it from the UI thread (handler messages
	 * and onPostExecute).
	 */
	private void closeProgress() {
		if (m_progressDialog != null) {
			m_progressDialog.cancel();
			m_progressDialog = null;
		}
	}

	/**
	 * Posts the change to the UI thread, so the download worker thread can call it.
	 */
	private void updateProgress(final int progress) {
		LogTemp.debug("updateProgress: " + progress);

		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The bar only moves forward; for example, with the bar at 40 a later 35 is
				// ignored, and nothing happens when no dialog is open.
				if (m_progressDialog != null && m_progressDialog.getProgress() < progress) {
					m_progressDialog.setProgress(progress);
				}
			}
		});
	}


	HttpDownLoadTask m_httpDownLoadTask;

	/**
	 * Asks the user to confirm before downloading; only the OK button starts HttpDownLoadTask with
	 * the given address.
	 */
	public void firmwarDown(final String url) {
		if (!BCService.getInstance().isConnectedInternet()) {
			AlertDialog.Builder builder = new AlertDialog.Builder(m_context);
			builder.setMessage(m_context.getString(R.string.msg_network_restart)).setCancelable(false).setPositiveButton(m_context.getString(R.string.word_ok), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					return;
				}
			});
			AlertDialog alert2 = builder.create();
			alert2.setCancelable(false);
			alert2.show();
		} else {
			AlertDialog.Builder builder = new AlertDialog.Builder(m_context);
			builder.setMessage(m_context.getString(R.string.msg_firmwar_menu)).setCancelable(false).setPositiveButton(m_context.getString(R.string.word_ok), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					// The task's constructor opens the progress dialog before execute starts the
					// background download.
					m_httpDownLoadTask = new HttpDownLoadTask(url);
					m_httpDownLoadTask.execute();
				}
			}).setNegativeButton(m_context.getString(R.string.word_cancel), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					return;
				}
			});

			AlertDialog alert2 = builder.create();
			alert2.setCancelable(false);
			alert2.setTitle(m_context.getString(R.string.msg_firmwar_download_title));
			alert2.show();

		}
	}

	/**
	 * Lights the first battery_level of the five segments; for example 3 turns on segments 1 to 3,
	 * and any value outside 1 to 5 leaves all five off.
	 */
	private void batterySet(int battery_level) {
		LogTemp.log("batterySet: " + battery_level);

		// Every segment is reset first so a lower level than the previous one clears the extra
		// segments.
		m_iv_battery_1.setBackgroundResource(R.drawable.p8_printbattery_img_off);
		m_iv_battery_2.setBackgroundResource(R.drawable.p8_printbattery_img_off);
		m_iv_battery_3.setBackgroundResource(R.drawable.p8_printbattery_img_off);
		m_iv_battery_4.setBackgroundResource(R.drawable.p8_printbattery_img_off);
		m_iv_battery_5.setBackgroundResource(R.drawable.p8_printbattery_img_off);
		if (battery_level == 1) {
			m_iv_battery_1.setBackgroundResource(R.drawable.p8_printbattery_img_on);
		} else if (battery_level == 2) {
			m_iv_battery_1.setBackgroundResource(R.drawable.p8_printbattery_img_on);
			m_iv_battery_2.setBackgroundResource(R.drawable.p8_printbattery_img_on);
		} else if (battery_level == 3) {
			m_iv_battery_1.setBackgroundResource(R.drawable.p8_printbattery_img_on);
			m_iv_battery_2.setBackgroundResource(R.drawable.p8_printbattery_img_on);
			m_iv_battery_3.setBackgroundResource(R.drawable.p8_printbattery_img_on);
		} else if (battery_level == 4) {
			m_iv_battery_1.setBackgroundResource(R.drawable.p8_printbattery_img_on);
			m_iv_battery_2.setBackgroundResource(R.drawable.p8_printbattery_img_on);
			m_iv_battery_3.setBackgroundResource(R.drawable.p8_printbattery_img_on);
			m_iv_battery_4.setBackgroundResource(R.drawable.p8_printbattery_img_on);
		} else if (battery_level == 5) {
			m_iv_battery_1.setBackgroundResource(R.drawable.p8_printbattery_img_on);
			m_iv_battery_2.setBackgroundResource(R.drawable.p8_printbattery_img_on);
			m_iv_battery_3.setBackgroundResource(R.drawable.p8_printbattery_img_on);
			m_iv_battery_4.setBackgroundResource(R.drawable.p8_printbattery_img_on);
			m_iv_battery_5.setBackgroundResource(R.drawable.p8_printbattery_img_on);
		}
	}

	private Display m_display;
	private Context m_context;
	private AlertDialog m_dialog;
	private WifiManager m_wfMgr;
	private List<Parcelable> m_wifiArray = new ArrayList<Parcelable>();
	private Parcelable m_wd;
	private String m_wifiStatus = "";
	private AlertDialog m_alert;
 	private ProgressDialog m_progressFWUpdateDialog;
	/**
	 * Holds the password most recently sent to the printer by the change dialog.
	 */
	private String m_passwordTemp = "";


	/** 클릭*/
	@Override
	public void onClick(View v) {
		// Taps arriving inside the 500 ms debounce window checked by ComFun are dropped before any
		// action is taken.
		if (!ComFun.checkToTime(m_clickTime, 500)) {
			return;
		}
		m_clickTime = System.currentTimeMillis();

		switch (v.getId()) {
			case R.id.iv_setting_wifi_left:

				((Activity) m_context).finish();
				break;
			case R.id.fl_setting_wifi_wifi_pass:
				// Reset here and set to true only when a valid password is actually sent.
				m_isPasswordChange = false;
				// createSerialDialogChange inflates a new layout each time, so m_input1, m_input2
				// and m_wifi_change_layout always refer to this newest dialog.
				m_dialog = createSerialDialogChange();
				m_dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
				m_dialog.setView(m_wifi_change_layout);
				m_dialog.setCancelable(false);
				// The positive button's listener is replaced after the dialog is shown, so a tap
				// with invalid input shows a toast and leaves the dialog open instead of closing
				// it.
				m_dialog.setOnShowListener(new DialogInterface.OnShowListener() {
					@Override
					public void onShow(DialogInterface dialog) {

						Button b = m_dialog.getButton(AlertDialog.BUTTON_POSITIVE);
						b.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								// Both fields must hold 8 to 19 characters; for example "abcd1234"
								// (8) passes while "abc123" (6) fails with the length message.
								if (m_input1.getText().toString().length() > 7 && m_input1.getText().toString().length() < 20 &&
										m_input2.getText().toString().length() > 7 && m_input2.getText().toString().length() < 20) {
									if (m_input1.getText().toString().equals(m_input2.getText().toString())) {
										MainActivity.s_imm.hideSoftInputFromWindow(m_input1.getWindowToken(), 0);
										MainActivity.s_imm.hideSoftInputFromWindow(m_input2.getWindowToken(), 0);
										m_passwordTemp = m_input1.getText().toString();
										LogTemp.error("변경을 위해 비밀번호가 입력됨");
										m_isPasswordChange = true;
										// The keyboard is hidden before the dialog is dismissed,
										// while both fields still have window tokens.
										BCService.getInstance().sendChangePassword(m_passwordTemp);
										m_dialog.dismiss();
									} else {
										showToast(R.string.msg_wifi_password_compare_not);
									}
								} else {
									showToast(R.string.msg_wifi_password);

								}

							}
						});

					}
				});
				m_dialog.show();
				break;
			case R.id.fl_setting_wifi_print_ver:
				versionCheck();
				break;

		}
	}

	/**
	 * Resolves a string resource and shows it centred on screen for a short time.
	 */
	private void showToast(int msg) {
		showToast(getString(msg));
	}

	private void showToast(String msg) {
		Toast toast = Toast.makeText(m_context, msg, Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}

	/**
	 * Builds a one-field dialog whose input accepts only lowercase letters and digits; its cancel
	 * button also finishes this activity.
	 */
	private AlertDialog createSerialDialog() {
		m_input1 = new EditText(m_context);

		// Filters run on each inserted chunk: if any character in the chunk is not a lowercase
		// letter or digit, the whole chunk is dropped, so pasting "ab1C" inserts nothing.
		InputFilter filter1 = new InputFilter() {
			@Override
			public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
				Pattern ps = Pattern.compile("^[a-z0-9]*$");
				if (!ps.matcher(source).matches()) {
					showToast(R.string.msg_en_and_number_small);
					return "";
				}
				return null;
			}
		};

		m_input1.setFilters(new InputFilter[]{filter1});
		m_input1.setGravity(Gravity.CENTER);

		return new AlertDialog.Builder(this).setMessage(m_context.getString(R.string.msg_wifi_password_connect_fail)).setPositiveButton(m_context.getString(R.string.word_ok),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {

					}
				}).setNeutralButton(m_context.getString(R.string.word_cancel), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {

				MainActivity.s_imm.hideSoftInputFromWindow(m_input1.getWindowToken(), 0);
				((Activity) m_context).finish();
			}
		}).create();
	}


	/**
	 * Builds the two-field password dialog; the empty positive listener exists only so the button
	 * is created, and onClick replaces its behaviour in onShow.
	 */
	private AlertDialog createSerialDialogChange() {
		LayoutInflater mInflater = (LayoutInflater) m_context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The view is only inflated here; onClick attaches it with setView before the dialog is
		// shown.
		m_wifi_change_layout = mInflater.inflate(R.layout.wifi_password_change, null);
		m_input1 = (EditText) m_wifi_change_layout.findViewById(R.id.et_wifi_input1);
		m_input2 = (EditText) m_wifi_change_layout.findViewById(R.id.et_wifi_input2);

		TextView tv = (TextView) m_wifi_change_layout.findViewById(R.id.tv_wifi_title1);
		tv.setText(R.string.word_built_in_wifi_password);

		// The same filter instance is shared by both fields, limiting them to lowercase letters
		// and digits.
		InputFilter filter1 = new InputFilter() {
			@Override
			public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
				Pattern ps = Pattern.compile("^[a-z0-9]*$");
				if (!ps.matcher(source).matches()) {
					showToast(R.string.msg_en_and_number_small);
					return "";
				}
				return null;
			}
		};

		m_input1.setFilters(new InputFilter[]{filter1});
		m_input1.setGravity(Gravity.CENTER);
		m_input2.setFilters(new InputFilter[]{filter1});
		m_input2.setGravity(Gravity.CENTER);


		// Cancel only hides the keyboard; the dialog closes by the default button behaviour.
		return new AlertDialog.Builder(this).setMessage(m_context.getString(R.string.msg_change_password_please)).setPositiveButton(m_context.getString(R.string.word_ok),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {

					}
				}).setNeutralButton(m_context.getString(R.string.word_cancel), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {

				MainActivity.s_imm.hideSoftInputFromWindow(m_input1.getWindowToken(), 0);
			}
		}).create();
	}

	/**
	 * Builds a dialog whose single field accepts only digits and starts with the given sleep
	 * value; it returns the dialog without showing it.
	 */
	private AlertDialog createPowerDialogChange(int sleep) {
		LayoutInflater mInflater = (LayoutInflater) m_context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		m_power_change_layout = mInflater.inflate(R.layout.power_change_pop, null);
		m_inputPower1 = (EditText) m_power_change_layout.findViewById(R.id.et_power_input1);

		InputFilter filter1 = new InputFilter() {
			@Override
			public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
				Pattern ps = Pattern.compile("^[0-9]*$");
				if (!ps.matcher(source).matches()) {
					Toast toast = Toast.makeText(m_context, m_context.getString(R.string.msg_number_small), Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();

					return "";
				}
				return null;
			}
		};

		m_inputPower1.setFilters(new InputFilter[]{filter1});
		m_inputPower1.setGravity(Gravity.CENTER);

		// The filter runs on this text too, which passes since an int rendered as text is all
		// digits unless it is negative.
		m_inputPower1.setText(sleep + "");

		return new AlertDialog.Builder(this).setMessage(m_context.getString(R.string.msg_auto_power_menual)).setPositiveButton(m_context.getString(R.string.word_ok),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {

					}
				}).setNeutralButton(m_context.getString(R.string.word_cancel), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {

				MainActivity.s_imm.hideSoftInputFromWindow(m_inputPower1.getWindowToken(), 0);
			}
		}).create();
	}

	/**
	 * Shows a notice and returns false for codes "6000" and "7800", and returns true for every
	 * other code; errorCode must be non-null because equals is called on it.
	 */
	private boolean isInfo(Context context, String errorCode) {
		LogTemp.error("isError 인포 코드-> " + errorCode);
		if (errorCode.equals("6000")) {
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setMessage(context.getString(R.string.msg_status_info_6000)).setCancelable(false).setPositiveButton(context.getString(R.string.word_ok), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {

				}

			});
			AlertDialog alert2 = builder.create();
			alert2.setCancelable(false);
			alert2.show();
			return false;
		}
		else if(errorCode.equals("7800")){
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setMessage(context.getString(R.string.msg_status_info_7800)).setCancelable(false).setPositiveButton(context.getString(R.string.word_ok), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {

				}

			});
			AlertDialog alert2 = builder.create();
			alert2.setCancelable(false);
			alert2.show();
			return false;
		}
		return true;
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * Created during field setup on the UI thread, so the delayed sleep-time request in onCreate
	 * runs on that thread.
	 */
	private Handler mHandler = new Handler();

	/**
	 * Releases both callbacks registered in onCreate so nothing calls into this screen once it is
	 * destroyed.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		BCService.getInstance().removePrinterListener(onPrinterListener);
		// unregisterReceiver throws if the receiver is not registered, so the failure is only
		// logged.
		try {
			unregisterReceiver(m_mainWifiSetting);
		} catch (Exception e) {
			LogTemp.error(e.toString());
		}

	}



	/**
	 * Receives printer replies from BCService; every view change is posted through runOnUiThread
	 * so the callbacks can arrive on any thread.
	 */
	private BCService.OnPrinterListener onPrinterListener = new BCService.OnPrinterListener() {
		@Override
		public void onInfo(Map<String, Object> info) {
			// 비밀번호가 포함되므로 키만 기록
			Logger.i("OnPrinterListener.onInfo: " + (info != null ? info.keySet() : null));
			if (info != null) {
				// ver, mac 정보를 받는다.
				try {
					// All three keys must be present: a missing key throws inside the try and the
					// whole update is skipped, leaving the earlier values on screen.
					final String fw_ver = info.get("fw_ver").toString();
					final String ap_pwd = info.get("ap_pwd").toString();
					final String wifi_mac = info.get("wifi_mac").toString();

					// Values are copied into final locals first so the posted Runnable can read
					// them.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							m_tvSettingPrintVersion.setText(fw_ver);
							m_tv_setting_wifi_mac.setText(wifi_mac);
							m_tv_setting_wifi_pass.setText(ap_pwd);
						}
					});

				} catch (Exception e) {

				}
			}
		}

		// The minute count is shown as plain text in the power field.
		@Override
		public void onSleepTime(int minute) {
			Logger.i("OnPrinterListener.onSleepTime: " + minute);
			final String str_sleep_time = minute + "";

			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					m_tv_setting_wifi_power.setText(str_sleep_time);
				}
			});

		}

		@Override
		public void onConnected() {

		}

		@Override
		public void onDisconnected() {

		}

		// The status text shown comes from BCService.getStatusMsg for the whole map.
		@Override
		public void onStatus(Map<String, Object> status) {
			Logger.i("OnPrinterListener.onStatus: " + status);
			if (status != null) {
				try {
					// Reading both keys makes a status without "category" or "sub_category" throw,
					// so no text is shown for it.
					String category = status.get("category").toString();
					String sub_category = status.get("sub_category").toString();
					final String msg = BCService.getInstance().getStatusMsg(status);

					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							m_tv_setting_wifi_print_status.setText(msg);
						}
					});

				} catch (Exception e) {

				}
			}
		}
	};


	private ProgressBar m_wifiPro;



	/**
	 * Kept so the running manifest task stays referenced; versionCheck replaces it on each check.
	 */
	HttpTask m_httpTask = null;
	/**
	 * Progress channel for BCService.sendFW: what 0 opens the update dialog, 100 means success, -1
	 * means failure, and other positive values are percentages.
	 */
	Handler mFWHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if (msg == null)
				return;

			// The case for 100 comes before default, so a progress value of 100 is treated as
			// completion rather than as a bar update.
			switch (msg.what) {
				case 0: // 펌웨어 업데이트 ing
					showProgress(R.string.msg_firmwar_update_ing);
					break;
				case 100:
					closeProgress();
					AlertDialog.Builder builder = new AlertDialog.Builder(m_context);
					builder.setMessage(m_context.getString(R.string.msg_firmwar_ok_update)).setCancelable(false).setPositiveButton(m_context.getString(R.string.word_ok), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {

						}
					});
					AlertDialog alert2 = builder.create();
					alert2.setCancelable(false);
					alert2.show();

					break;
				// On failure the progress dialog is left open; OK resends the same downloaded
				// file, and Cancel closes the dialog.
				case -1:
					AlertDialog.Builder alert_builder = new AlertDialog.Builder(m_context);
					alert_builder.setMessage(m_context.getString(R.string.msg_firmwar_fail_update_re)).setCancelable(false).setPositiveButton(m_context.getString(R.string.word_ok), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							// The resend needs the file saved by the last successful download;
							// without it the OK button does nothing.
							if (m_file != null && m_file.exists()) {
								BCService.getInstance().sendFW(m_file, mFWHandler);
							}
						}
					}).setNegativeButton(m_context.getString(R.string.word_cancel), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							closeProgress();

						}
					});

					AlertDialog alert = alert_builder.create();
					alert.setCancelable(false);
					alert.show();
					break;
				// Negative values other than -1 are ignored.
				default:
					if (msg.what > 0)
						updateProgress(msg.what);
					break;
			}
		}
	};

	/**
	 * Downloads the firmware image into the app's private files directory, driving the shared
	 * progress bar, then starts sending it to the printer.
	 */
	public class HttpDownLoadTask extends AsyncTask<Void, Void, Boolean> {
		private int m_checkSum = 0;
		private String download_url = "";

		/**
		 * Runs on the thread that creates the task, here the UI thread inside a dialog button
		 * handler, and opens the progress dialog before any download starts.
		 */
		public HttpDownLoadTask(String url) {
			download_url = url;

			showProgress(R.string.msg_firmwar_download);
		}

		/**
		 * Returns true only when the whole read loop and file close finish without an exception.
		 */
		@Override
		protected Boolean doInBackground(Void... unused) {
			boolean result = false;
			HttpURLConnection con = null;
			FileOutputStream fos = null;
			InputStream is = null;

			try {
				URL url = new URL(download_url);
				con = (HttpURLConnection) url.openConnection();
				con.setRequestMethod("GET");
				con.setDoOutput(true);

				con.connect();
				// The file name is fixed, so each download overwrites the previous image, and
				// onPostExecute opens the same path.
				File file = new File(getFilesDir(), "X46_PRINTER.rbn");

				if (file.exists()) {
					file.delete();
				}

				fos = new FileOutputStream(file);
				is = con.getInputStream();
				// The server's declared length is the denominator for the percentage below.
				int file_length = con.getContentLength();
				byte[] buffer = new byte[1024];

				int len = 0;
				int total = 0;
				int lastPercent = 0;
				while ((len = is.read(buffer)) > 0) {
					if (isCancelled()) {
						break;
					}
					fos.write(buffer, 0, len);
					total += len;
					// For example, after 1024 bytes of a 204800-byte file the ratio is 0.005,
					// times 100 gives 0.5, and Math.round gives 1.
					int percent = Math.round(total / (file_length * 1.0f) * 100);
					// Progress is posted only when the whole-number percent rises, so a large file
					// causes at most about 100 UI updates.
					if (lastPercent < percent) {
						lastPercent = percent;
						updateProgress(percent);
					}
				}
				fos.close();

				result = true;
			} catch (MalformedURLException e) {
				LogTemp.error(e);
			} catch (IOException e) {
				LogTemp.error(e);
			} catch (Exception e) {
				LogTemp.error(e);
			} finally {
				try { if (fos != null) fos.close(); } catch (IOException e) { LogTemp.error(e); }
				try { if (is != null) is.close(); } catch (IOException e) { LogTemp.error(e); }
				if (con != null) con.disconnect();
			}

			return result;
		}

		/**
		 * On failure, or when the file is missing afterwards, the progress dialog is closed and
		 * the user may retry the same address.
		 */
		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if (result == false) {
				closeProgress();
				LogTemp.error("Post 파일  못 받음->" + result);

				AlertDialog.Builder builder = new AlertDialog.Builder(m_context);
				builder.setMessage(m_context.getString(R.string.msg_firmwar_download_fail)).setCancelable(false).setPositiveButton(m_context.getString(R.string.word_ok), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// A retry needs a fresh task because an AsyncTask can run only once; the
						// new task's constructor reopens the progress dialog.
						m_httpDownLoadTask = new HttpDownLoadTask(download_url);
						m_httpDownLoadTask.execute();
					}

				}).setNegativeButton(m_context.getString(R.string.word_cancel), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						return;
					}
				});
				AlertDialog alert2 = builder.create();
				alert2.setCancelable(false);
				alert2.show();

				return;
			}
			// Kept in a field so mFWHandler's retry can resend the same file after a failed
			// update.
			m_file = new File(getFilesDir(), "X46_PRINTER.rbn");
			if (m_file.exists()) {
				// Switches the shared dialog to the update message and resets the bar to 0 before
				// sendFW starts reporting through mFWHandler.
				showProgress(R.string.msg_firmwar_update_ing);
				BCService.getInstance().sendFW(m_file, mFWHandler);
			} else {
				closeProgress();
				LogTemp.error("Post 파일  못 받음->" + result);

				AlertDialog.Builder builder = new AlertDialog.Builder(m_context);
				builder.setMessage(m_context.getString(R.string.msg_firmwar_download_fail)).setCancelable(false).setPositiveButton(m_context.getString(R.string.word_ok), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						m_httpDownLoadTask = new HttpDownLoadTask(download_url);
						m_httpDownLoadTask.execute();
					}

				}).setNegativeButton(m_context.getString(R.string.word_cancel), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						return;
					}
				});
				AlertDialog alert2 = builder.create();
				alert2.setCancelable(false);
				alert2.show();
				return;

			}
		}
	}


	/**
	 * Firmware file handed to BCService.sendFW; null until a download completes.
	 */
	private File m_file;

	/**
	 * Finishes this activity when another component broadcasts the action registered in onCreate
	 * with a "result" of "cancel".
	 */
	private BroadcastReceiver m_mainWifiSetting = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Broadcasts without a "result" extra are ignored.
			String result = (String) intent.getStringExtra("result");
			if (result == null)
				return;
			if (result.equals("cancel")) {
				((Activity) m_context).finish();
			}
		}
	};

}

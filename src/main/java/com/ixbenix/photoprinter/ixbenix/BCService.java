package com.ixbenix.photoprinter.ixbenix;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.NetworkInfo;
import android.net.nsd.NsdServiceInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Parcelable;
import android.os.PowerManager;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.ixbenix.photoprinter.Common.ComFun;
import com.ixbenix.photoprinter.Common.JsonUtils;
import com.ixbenix.photoprinter.Common.LogTemp;
import com.ixbenix.photoprinter.PhotoSend.CookPrint;
import com.ixbenix.photoprinter.SocketManager;
import com.ixbenix.photoprinter.avocado.AvocadoUtil;
import com.ixbenix.photoprinter.x46.MainActivity;
import com.ixbenix.photoprinter.x46.R;
import com.clj.fastble.data.BleDevice;
import com.clj.fastble.exception.BleException;
import com.clj.fastble.utils.HexUtil;
import com.gallanor.avocado.lib.AvocadoBluetoothScanCallback;
import com.gallanor.avocado.lib.AvocadoConfigureCallback;
import com.gallanor.avocado.lib.AvocadoManager;
import com.gallanor.avocado.lib.ConnectWlanDeviceCallback;
import com.gallanor.avocado.lib.RequestListener;
import com.gallanor.avocado.lib.SendFileListener;
import com.gallanor.avocado.lib.WlanDiscoverCallback;
import com.gallanor.laser.GallanorError;
import com.orhanobut.logger.Logger;

import io.netty.util.internal.StringUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The static instance field is set in onCreate and cleared in onDestroy, so getInstance returns
 * null outside that span. Each connect or print task overwrites m_context with the Context it was
 * given, and later dialogs built from m_context appear on that context; several paths cast it to
 * Activity, so it must be an Activity when those paths run.
 */
public class BCService extends Service {

	private static final String STR_SHARED_PREFERENCE_NAME = "Photobee_preferences";
	/**
	 * Action of the broadcast that registerAlarm schedules every 10 s and registerBCReceiver
	 * listens for; both must use this same string for the alarm to reach bcReceiver.
	 */
	private static final String STR_ACTION_NOTIFICATION_ALRAM = "com.ixbenix.photoprinter.ixbenix.ALRAM";
	/**
	 * Used as the action of the Intent built by getIntent.
	 */
	private static final String STR_SERVICE_PACKAGE_NAME = "com.ixbenix.photoprinter.ixbenix.BCService";
	private static final String STR_LOG_HEADER = BCUtils.makeLogHeader(BCService.class);

	private static final int SERVECE_ACTION_CONNECTED = 100;
	private static final int SERVECE_ACTION_DISCONNECTED = 110;
	/**
	 * Request code of the alarm PendingIntent; unregisterAlarm cancels through the stored sender
	 * rather than building a new one.
	 */
	private static final int INT_ALARM_CODE = 35652848;

	private static BCService instance = null;
	/**
	 * Listeners in registration order; setPrinterListener keeps them free of duplicates and
	 * updatePrinterListener notifies them by index.
	 */
	private List<OnPrinterListener> mListeners = new ArrayList<>();

	static public int PHOTO_SIZE_LONG = 1800;
	static public int PHOTO_SIZE_SHORT = 1200;
	private static final int PHOTOBEE_SIZE_LONG = 1111;
	private static final int PHOTOBEE_SIZE_SHORT = 732;
	/**
	 * Returned from onBind so bound clients can reach this instance through
	 * LocalBinder.getService.
	 */
	private final IBinder mBinder = new LocalBinder();
	BCReceiver bcReceiver;
	private ExecutorService executorService = null;
	private TaskSubmitter taskSubmitter = null;
	private TaskTracker taskTracker = null;
	/**
	 * Opened in onCreate from the preference file named above and backs readPrefString,
	 * savePrefString and the JSON helpers; SendTask and the password dialogs write to a separate
	 * "my_info" file instead.
	 */
	private SharedPreferences sharedPrefs;
	/**
	 * Queue used by addTask and runTask so that status checks submitted to the single-thread
	 * executor are tracked one at a time; access to it is guarded by synchronizing on the list
	 * itself.
	 */
	private List<Runnable> taskList;
	/**
	 * True while a task has been submitted and not yet released by runTask.
	 */
	private boolean running = false;
	private Future<?> futureTask;
	/**
	 * Decides whether start registers the repeating alarm and whether stop cancels it; setIsAlarm
	 * must be called before start runs for a change to affect registration.
	 */
	boolean IsAlarm = true;
	/**
	 * Recomputed on every accepted TimeEvent and decides whether a status check is queued.
	 */
	boolean IsWifiConnected = false;
	private PendingIntent sender = null;
	/**
	 * Starts at construction time, so a TimeEvent within 10 s of the service being created returns
	 * without work.
	 */
	private long PrintCheckTime = System.currentTimeMillis();

	private PowerManager powerMgr = null;
	private AvocadoManager avocadoManager = AvocadoManager.getInstance();
	/**
	 * Becomes true only in connectWlanDeviceCallback.onChannelActive; it is cleared there on
	 * failure and in CheckBleTask.configureNetwork. isWlanConnected returns it and the wait loop
	 * of every connect task polls it.
	 */
	private boolean bWlanConnected = false;
	/**
	 * Last device handed to setPrinter; isWifiDirect and getPrinterName read it.
	 */
	private Parcelable printer = null;
	/**
	 * Caches filled by updatePrinterListener when INFO, STATUS and SLEEP_TIME events are
	 * delivered; the getters return them and may return null before the first event.
	 */
	private Map<String, Object> printer_info = null;
	private Map<String, Object> printer_status = null;
	private int printer_sleep_time = 0;
	private InputMethodManager m_imm = null;

	private Context m_context;
	WifiManager m_wfMgr;
	private SocketManager m_socketManager;
	private Handler mHandler = new Handler();
	private BroadcastReceiver wifiReceiver = null;
	private TimerTask bcTask;
	private Timer bcTimer;
	private ProgressDialog m_progressDialog;
	private ProgressDialog m_progressFWUpdateDialog;
	private AlertDialog m_dialog;
	private SendTask m_sendTask;
	private int m_readLangth;
	private FileInputStream m_fileInputStream;
	private int m_bytesAvailable;
	private String m_download_version;
	private boolean m_is_FW_Update;
	private boolean m_isfwStatusSend;
	/**
	 * Non-null while a print or firmware job runs; printjob refuses a second job until
	 * onPostExecute clears it.
	 */
	CheckPrintTask m_checkPrintTask = null;

	/**
	 * Preference key of a JSON object mapping each SSID to its saved password, read by readPwd and
	 * written by savePwd.
	 */
	public static final String PREF_SSID_INFO = "ssid_info";
	/**
	 * Preference key of the JSON record written by savePrinter and read by getSavedPrinter,
	 * getPrinterMac, getItemName and the reconnect paths.
	 */
	public static final String PREF_PRINTER_INFO = "printer_info";

	/**
	 * Callbacks fired from updatePrinterListener, on whatever thread delivered the AvocadoManager
	 * response or connection callback that triggered the event.
	 */
	public interface OnPrinterListener {
		public void onConnected();

		public void onDisconnected();

		public void onInfo(Map<String, Object> map);

		public void onStatus(Map<String, Object> map);

		public void onSleepTime(int mins);
	}

	/**
	 * Adding the same listener twice has no effect, so each registered listener is called once per
	 * event.
	 */
	public void setPrinterListener(OnPrinterListener listener) {
		if (!mListeners.contains(listener)) {
			mListeners.add(listener);
		}
	}

	public void removePrinterListener(OnPrinterListener listener) {
		mListeners.remove(listener);
	}

	/**
	 * Event codes passed to updatePrinterListener; the send listeners also pass the codes from 200
	 * up, which have no case there and so only reach the log line.
	 */
	private static final int PRINTER_ACTION_CONNECTED = 1;
	private static final int PRINTER_ACTION_INFO = 10;
	private static final int PRINTER_ACTION_STATUS = 20;
	private static final int PRINTER_ACTION_SLEEP_TIME = 30;
	private static final int PRINTER_ACTION_DISCONNECTED = 999;
	private static final int PRINTER_ACTION_SEND_START = 200;
	private static final int PRINTER_ACTION_SEND_PROGRESS = 201;
	private static final int PRINTER_ACTION_SEND_SUCCESS = 202;
	private static final int PRINTER_ACTION_SEND_FAIL = 299;
	private static final int PRINTER_ACTION_SENDFW_START = 300;
	private static final int PRINTER_ACTION_SENDFW_PROGRESS = 301;
	private static final int PRINTER_ACTION_SENDFW_SUCCESS = 302;
	private static final int PRINTER_ACTION_SENDFW_FAIL = 399;

	/**
	 * Dispatches one event to every registered listener in order, skipping null entries. The INFO
	 * and STATUS caches and printer_sleep_time are assigned inside the loop, so with no listener
	 * registered the getters keep their old values.
	 */
	private void updatePrinterListener(int evt, Object data) {
		Logger.i("updatePrinterListener: " + evt + ", " + data);
		OnPrinterListener l;
		for (int i = 0; i < mListeners.size(); i++) {
			l = mListeners.get(i);
			if (l != null) {
				switch (evt) {
					case PRINTER_ACTION_CONNECTED: {
						l.onConnected();
					}
					break;
					case PRINTER_ACTION_INFO: {
						printer_info = (Map<String, Object>) data;
						l.onInfo(printer_info);
					}
					break;
					case PRINTER_ACTION_STATUS: {
						printer_status = (Map<String, Object>) data;
						l.onStatus(printer_status);
					}
					break;
					case PRINTER_ACTION_SLEEP_TIME: {
						// The payload must be a map with a "time" entry whose text parses as an
						// int; for example {"time": 15} passes 15 to onSleepTime. A non-numeric
						// value throws, is printed, and that listener is not called.
						if(data != null){
							try {
								Map<String, Object> map = (Map<String, Object>) data;
								if (map.containsKey("time")) {
									printer_sleep_time = Integer.parseInt(map.get("time").toString());
									l.onSleepTime(printer_sleep_time);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
					break;
					case PRINTER_ACTION_DISCONNECTED: {
						l.onDisconnected();
					}
					break;
					default: {

					}
				}
			}
		}
	}

	/**
	 * Null before onCreate has run and after onDestroy.
	 */
	public static BCService getInstance() {
		return instance;
	}

	public Map<String, Object> getDeviceInfo() {
		return printer_info;
	}

	public Map<String, Object> getStatus() {
		return printer_status;
	}

	public int getSleepTime() {
		return printer_sleep_time;
	}

	/**
	 * Returns an empty string until device info has arrived, or when that info has no "fw_ver".
	 */
	public String getFwVer() {
		if (printer_info != null && printer_info.containsKey("fw_ver")) {
			return printer_info.get("fw_ver").toString();
		}
		return "";
	}

	/**
	 * Reads "ap_pwd" from the cached device info, with the same empty-string fallback.
	 */
	public String getPassword() {
		if (printer_info != null && printer_info.containsKey("ap_pwd")) {
			return printer_info.get("ap_pwd").toString();
		}
		return "";
	}

	/**
	 * Message text of the error alert currently shown by showAlertError, used to keep the same
	 * message from being shown twice.
	 */
	private String m_lastError = null;

	/**
	 * Maps an error code to text through AvocadoUtil and shows it in an alert. When the text
	 * equals the one already on screen and m_alert is still set, nothing new is shown, so the
	 * repeating status poll does not stack identical alerts; pressing OK clears m_lastError so the
	 * same error can appear again. An empty message shows nothing, and the method returns null on
	 * every path.
	 */
	public AlertDialog showAlertError(String code) {
		try {
			String str = AvocadoUtil.getErrorMsg(m_context, code, null, null);
			if (!StringUtil.isNullOrEmpty(str)) {
				if (m_lastError != null && m_lastError.equals(str) && m_alert != null) {
					return null;
				}
				m_lastError = str;
				showAlert(m_context, getString(R.string.word_printer_error), str, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						m_lastError = null;
					}
				});
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Decides in order: no data connection at all gives false; connected but not over Wi-Fi gives
	 * true; on Wi-Fi whose SSID lacks the printer's access-point marker gives true; on the
	 * printer's own access point gives false.
	 */
	public boolean isConnectedInternet(){
		if(ComFun.isConnectionState(m_context) == false){ //핸드폰 데이터망 인터넷 
			LogTemp.error("인터넷 안됨");
			return false;
		}else if(ComFun.isConnectionWifiState(m_context) == false){ // 3g/lte 인터넷 데이터 연결 되어 있음.
			LogTemp.error("3G/LTE 인터넷 된당");
			return true;
		}else if(m_wfMgr.getConnectionInfo().getSSID().contains("PhotoBee-") == false){//wifi 인터넷 데이터 연결 되어 있음
			LogTemp.error("WIFI 진짜진짜~ 인터넷 된당->");
			return true;
		}else{//포토비 wifi에 연결된 상태: 인터넷 안됨
			LogTemp.error("WIFI 씨아트 입니다. 인터넷 안됨");
			return false;
		}
	}

	// 인쇄명령
	public void printjob(Context context, final List<String> files, boolean bFirmware, int count) {
		// Rejects a null or empty file list, with a message that depends on whether firmware or
		// photos were requested, and rejects a second job while m_checkPrintTask is still set;
		// count is the number of copies passed to createJob for each file.
		if (bFirmware) {
			if (files == null || files.size() == 0) {
				showToast(R.string.msg_print_nofwfile);
				return;
			}
		} else {
			if (files == null || files.size() == 0) {
				showToast(R.string.msg_print_nofile);
				return;
			}
		}
		if (m_checkPrintTask != null) {
			showToast(R.string.msg_print_already);
			return;
		}
		// The task constructor shows the progress dialog and rebinds m_context to context before
		// execute starts the background work.
		m_checkPrintTask = new CheckPrintTask(context, files, count, bFirmware);
		m_checkPrintTask.execute();
	}

	/**
	 * Connects to the printer when needed, then sends the files one at a time and reports how many
	 * succeeded. doInBackground and the SendFileListener callbacks coordinate only through
	 * bFinished and bSuccess: the loop starts the next file once a callback has set bFinished, and
	 * counts the previous file as a success when bSuccess is true.
	 */
	public class CheckPrintTask extends AsyncTask<Integer, Integer, Integer> {
		/**
		 * Failure results are negative, so they can never be confused with a success count, which
		 * is zero or more.
		 */
		private static final int RESULT_CANCELED = -99;
		private static final int RESULT_DISCONNECT = -8;
		private static final int RESULT_EXCEPTION = -999;
		private static final int RESULT_NOFILES = -1;
		private static final int RESULT_TIMEOUT = -9;

		String filePath;
		String logWifi;
		boolean connected = false;
		NsdServiceInfo device = null;
		List<String> files = new ArrayList<>();
		/**
		 * Index of the file in flight; it starts at -1 so the first loop pass advances to 0.
		 */
		int index = -1;
		int total = 0;
		int successCnt = 0;
		int count = 1;
		boolean bFirmware = false;
		String ip = null;
		boolean discovering = false;
		/**
		 * Set by the callbacks, or directly when a file is missing, to release the send loop for
		 * the next file.
		 */
		boolean bFinished = false;
		boolean bSuccess = false;
		/**
		 * Shared by every file of the job. onCreated records the job id in the service field
		 * jobid; when the reply has no "result" it marks the file finished and failed and shows
		 * the printer's error, if one is given. onFinished marks the file finished with the
		 * transfer outcome.
		 */
		private SendFileListener sendFileListener = new SendFileListener() {
			@Override
			public void onCreated(boolean isSuccess, JSONObject jsonObject, GallanorError error) {
				Logger.e("SendFileListener.onCreated in file transfer = " + isSuccess + ", " + jsonObject + ", " + error);
				if (isSuccess) {
					JSONObject res = null;
					try {
						if (jsonObject != null) {
							res = jsonObject.optJSONObject("result");
						} else {
							Logger.e("SendFileListener.onCreated response null: " + jsonObject);
						}
						if (res != null) {
							// A reply without "job_id" leaves jobid at -1.
							jobid = res.optInt("job_id", -1);
						} else {
							Logger.e("SendFileListener.onCreated result null: " + jsonObject);
							jobid = -1;
							bFinished = true;
							bSuccess = false;
							JSONObject err = jsonObject.optJSONObject("error");
							if (err != null) {
								showAlertError("" + err.optInt("code"));
							}
						}
						Logger.i("jobid = " + jobid);
					} catch (Exception e) {
						e.printStackTrace();
					}
					// The start event is sent after either branch above, with jobid -1 when the
					// reply carried no result.
					if (bFirmware) {
						updatePrinterListener(PRINTER_ACTION_SENDFW_START, jobid);
					} else {
						updatePrinterListener(PRINTER_ACTION_SEND_START, jobid);
					}
				} else {
					Logger.e("SendFileListener.onCreated Failed to create task error = " + error);
					// A creation failure ends the file at once; isSuccess is false here, so the
					// loop counts it as failed.
					bFinished = true;
					bSuccess = isSuccess;
				}
			}

			@Override
			public void onProgressChange(boolean isSuccess, int progress, GallanorError error) {
				Logger.e("SendFileListener.onProgressChange IsSuccess in file transfer = " + isSuccess + " progress = " + progress);
				if (isSuccess) {
					// Progress text depends on the job: firmware uses one message, several photos
					// include the 1-based file number, and a single photo shows only the percent.
					// For example, the second of three photos at 40 percent formats "2" and "40".
					if (bFirmware) {
						updateProgress(context, String.format(context.getString(R.string.msg_print_send_fw), "" + progress));
						updatePrinterListener(PRINTER_ACTION_SENDFW_PROGRESS, progress);
					} else if (total > 1) {
						updateProgress(context, String.format(context.getString(R.string.msg_print_send_files), "" + (index + 1), "" + progress));
						updatePrinterListener(PRINTER_ACTION_SEND_PROGRESS, progress);
					} else {
						updateProgress(context, String.format(context.getString(R.string.msg_print_send_file), "" + progress));
						updatePrinterListener(PRINTER_ACTION_SEND_PROGRESS, progress);
					}
				} else {
					// Transfer errors are reported with the firmware failure code even for photo
					// jobs; updatePrinterListener has no case for that code.
					updatePrinterListener(PRINTER_ACTION_SENDFW_FAIL, error.getMessage());
				}
			}

			@Override
			public void onFinished(boolean isSuccess, GallanorError error) {
				Logger.e("SendFileListener.onFinished End of file transfer isSuccess = " + isSuccess);
				if (isSuccess) {
					if (bFirmware) {
						updatePrinterListener(PRINTER_ACTION_SENDFW_SUCCESS, null);
					} else {
						updatePrinterListener(PRINTER_ACTION_SEND_SUCCESS, null);
					}
				} else {
					updatePrinterListener(PRINTER_ACTION_SENDFW_FAIL, error.getMessage());
				}
				// The flags are written after the listeners are notified, so the loop does not
				// start the next file before the previous one's events have gone out.
				bFinished = true;
				bSuccess = isSuccess;
			}
		};
		Context context;
		int timeSet;
		long timeSave;

		/**
		 * Shows the progress dialog at once and starts a 10 s window that first covers the wait
		 * for Wi-Fi to turn on.
		 */
		public CheckPrintTask(Context context, List<String> list, int count, boolean bFirmware) {
			LogTemp.error("CheckPrintTask " + list + ", " + count + ", " + bFirmware);
			m_context = context;
			this.context = context;
			files.addAll(list);
			this.count = count;
			this.bFirmware = bFirmware;
			showProgress(context, R.string.msg_wait);
			timeSet = 10000;
			timeSave = System.currentTimeMillis();
		}

		/**
		 * Starts service discovery and connects to the first resolved service whose host equals
		 * the given one. The device == null check keeps a second matching resolution from starting
		 * another connection, since connectDevice stores the device first.
		 */
		private void startWlanDiscover(NsdServiceInfo info) {
			updateProgress(context, R.string.msg_wait_search);
			discovering = true;
			final String host = info.getHost().getHostAddress();
			avocadoManager.startWlanDiscover(new WlanDiscoverCallback() {
				@Override
				public void onDiscoveryStarted() {
					Logger.d("Service discovery started");
				}

				@Override
				public void onServiceFound(NsdServiceInfo info) {
					Logger.e("Service discovery success " + info);
				}

				@Override
				public void onServiceLost(NsdServiceInfo info) {
					Logger.e("service lost: " + info);
				}

				@Override
				public void onDiscoveryStopped(String message) {
					Logger.i("Discovery stopped: " + message);
				}

				@Override
				public void onStartDiscoveryFailed(String message, int error) {
					Logger.e("Discovery failed: Error code:" + error);
					discovering = false;
				}

				@Override
				public void onStopDiscoveryFailed(String message, int error) {
					Logger.e("Discovery failed: Error code:" + error);
				}

				@Override
				public void onResolveFailed(NsdServiceInfo info, int errorCode) {
					Logger.e("Resolve failed: " + errorCode);
					discovering = false;
				}

				@Override
				public void onServiceResolved(final NsdServiceInfo info) {
					Logger.e("Resolve Succeeded. " + info);
					for (Map.Entry<String, byte[]> entry : info.getAttributes().entrySet()) {
						Logger.d("key = " + entry.getKey() + (" value = " + (entry.getValue() == null ? "null" : new String(entry.getValue()))));
					}
					// Comparing addresses skips services of other printers on the same network.
					if (device == null && info.getHost().getHostAddress().equalsIgnoreCase(host)) {
						avocadoManager.stopWlanDiscover();
						connectDevice(info);
					}
				}
			});
		}

		/**
		 * Stores the device before connecting so later resolutions are ignored. On failure
		 * discovering is cleared, but the caller's wait loop polls isWlanConnected, so it still
		 * ends only on the session flag, cancel or timeout.
		 */
		private void connectDevice(final NsdServiceInfo device) {
			try {
				updateProgress(context, R.string.msg_wait_connect);
				this.device = device;
				// mac 속성이 없으면 예외로 처리되어 연결하지 않는다
				new String((byte[]) device.getAttributes().get("mac"));
				connectWlanDevice(device);
			} catch (Exception e) {
				e.printStackTrace();
				discovering = false;
			}
		}

		/**
		 * Runs in three phases: turn Wi-Fi on and wait for it, connect when no session is open,
		 * then send the files. Each wait polls every 500 ms and ends early on cancel or once
		 * ComFun.checkToTime reports that the 10 s window from timeSave has passed. Any exception
		 * outside the inner loops returns RESULT_EXCEPTION.
		 */
		@Override
		protected Integer doInBackground(Integer... arg0) {
			LogTemp.error("CheckPrintTask doInBackground");
			try {
				if (files == null || files.size() == 0) {
					return RESULT_NOFILES;
				}
				if (m_wfMgr.isWifiEnabled() == false) {
					updateProgress(context, R.string.msg_wait_wifi);
					m_wfMgr.setWifiEnabled(true);
					while (true) { // wifi ready를 확인 할 때 까지 반복
						try {
							Thread.sleep(500);
							if (m_wfMgr.isWifiEnabled()) {
								break;
							}
							if (isCancelled()) {
								return RESULT_CANCELED;
							}
							// timeSave still holds the constructor's time here, so the Wi-Fi wait
							// counts against the same 10 s that started when the dialog appeared.
							if (ComFun.checkToTime(timeSave, timeSet)) {
								return RESULT_TIMEOUT;
							}
						} catch (Exception ignored) {
						}
					}
				}
				// The target is the printer behind the current direct Wi-Fi link if there is one,
				// otherwise the saved printer record; with neither, the job ends as
				// RESULT_DISCONNECT.
				if (!isConnected()) {
					NsdServiceInfo info = null;
					WifiInfo wifiInfo = m_wfMgr.getConnectionInfo();
					if (wifiInfo != null && AvocadoUtil.isDirectWifi(wifiInfo)) {
						info = AvocadoUtil.getNsdServiceInfo(wifiInfo);
					}
					if (info == null) {
						info = AvocadoUtil.getNsdServiceInfo(readPrefJson(PREF_PRINTER_INFO));
					}
					if (info == null) {
						return RESULT_DISCONNECT;
					}
					try {
						// Restarting the window gives discovery and connection their own 10 s.
						timeSave = System.currentTimeMillis();
						startWlanDiscover(info);
					} catch (Exception e) {
						LogTemp.error(e.toString());
						return RESULT_EXCEPTION;
					}
					// Only connectWlanDeviceCallback.onChannelActive sets the flag tested here; a
					// failed connect leaves it false until the window ends.
					while (true) {
						try {
							Thread.sleep(500);
							if (isWlanConnected()) {
								break;
							}
							if (isCancelled()) {
								return RESULT_CANCELED;
							}
							if (ComFun.checkToTime(timeSave, timeSet)) {
								return RESULT_TIMEOUT;
							}
						} catch (Exception e) {
							LogTemp.error(e.toString());
						}
					}
				}
				// Priming the flags this way makes the first pass behave like a finished file:
				// index goes from -1 to 0 and no success is counted. With two files that both
				// succeed, pass 1 starts file 0; after its callback, pass 2 counts 1 and starts
				// file 1; after that callback, pass 3 counts 2, index reaches 2, equal to total,
				// and the loop returns 2.
				bFinished = true;
				bSuccess = false;
				index = -1;
				total = files.size();
				LogTemp.error("CheckPrintTask total: " + total);
				int successCount = 0;
				while (true) {
					try {
						Thread.sleep(500);
						if (isCancelled()) {
							return RESULT_CANCELED;
						}
						if (bFinished) {
							bFinished = false;
							index++;
							if (bSuccess) {
								successCount++;
							}
							if (index >= total) {
								break;
							}
							String path = files.get(index);
							// A blank path or missing file is counted as failed immediately, and
							// the next 500 ms pass moves on to the following file.
							if (!TextUtils.isEmpty(path) && new File(path).exists()) {
								LogTemp.error("CheckPrintTask index: " + index + ", filePath: " + path);
								if (bFirmware) {
									updateProgress(context, String.format(context.getString(R.string.msg_print_send_fw), "0"));
								} else if (total > 1) {
									updateProgress(context, String.format(context.getString(R.string.msg_print_send_files), "" + (index + 1), "0"));
								} else {
									updateProgress(context, String.format(context.getString(R.string.msg_print_send_file), "0"));
								}
								if (bFirmware) {
									// Firmware files go through updateFw and photos through
									// createJob with the copy count; both report through the same
									// listener.
									AvocadoManager.getInstance().updateFw(path, sendFileListener);
								} else {
									AvocadoManager.getInstance().createJob(path, count, sendFileListener);
								}
							} else {
								// 파일이 없으면 실패로 처리하고 다음 파일로 넘어간다
								bFinished = true;
								bSuccess = false;
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				return successCount;
			} catch (Exception e) {
				e.printStackTrace();
				return RESULT_EXCEPTION;
			}
		}

		@Override
		protected void onPostExecute(Integer result) {
			LogTemp.error("CheckPrintTask 상태 성공? 실패?->" + result);
			BCService.this.closeProgress();
			m_checkPrintTask = null;
			String title;
			String msg;
			switch (result) {
				case RESULT_EXCEPTION:
					title = getString(R.string.word_print_fail);
					msg = getString(R.string.msg_print_exception);
					break;
				case RESULT_CANCELED:
					title = getString(R.string.word_print_fail);
					msg = getString(R.string.msg_print_cancel);
					break;
				case RESULT_NOFILES:
					title = getString(R.string.word_print_fail);
					msg = getString(R.string.msg_print_nofile);
					break;
				case RESULT_TIMEOUT:
					title = getString(R.string.word_print_fail);
					msg = getString(R.string.msg_print_timeout);
					break;
				case RESULT_DISCONNECT:
					title = getString(R.string.word_print_fail);
					msg = getString(R.string.msg_print_disconnect);
					break;
				default:
					if (result == total) {
						title = getString(R.string.word_print_success);
						msg = getString(R.string.msg_print_success);
					} else if (result > 0) {
						title = getString(R.string.word_print_fail);
						msg = getString(R.string.msg_print_fail);
						if (!bFirmware) {
							msg = String.format(getString(R.string.msg_print_multi_fail), "" + total, "" + (total - result));
						}
					} else {
						title = getString(R.string.word_print_fail);
						msg = getString(R.string.msg_print_fail);
					}
			}
			showAlert(context, title, msg);
		}
	}

	//-----------------------------------------------------
	// showToast
	//-----------------------------------------------------
	private void showToast(int resId) {
		// All showToast overloads use the service as context and a long duration unless one is
		// given; exceptions from the toast are only logged.
		showToast(getString(resId), Toast.LENGTH_LONG);
	}

	private void showToast(String string) {
		showToast(string, Toast.LENGTH_LONG);
	}

	private void showToast(String string, int duration) {
		try {
			Toast.makeText(this, string, duration).show();
		} catch (Exception e) {
			Logger.e("showToast", e);
		}
	}

	/**
	 * Connects to one NsdServiceInfo chosen by the user or by reconnect. A direct Wi-Fi device is
	 * first rediscovered by its host address, any other is connected to at once, and either way
	 * the task then waits for the session flag. The result is only logged, because
	 * connectWlanDeviceCallback shows the success or failure alert.
	 */
	public class CheckWlanTask extends AsyncTask<Boolean, Boolean, Boolean> {
		String logWifi;
		private Context context;

		boolean connected = false;
		private NsdServiceInfo device = null;
		String ip = "";
		boolean discovering = false;

		int timeSet;
		long timeSave;

		public CheckWlanTask(Context context, NsdServiceInfo device) {
			LogTemp.error("CheckWlanTask " + device);
			this.context = context;
			this.device = device;
			m_context = context;
			showProgress(context, R.string.msg_wait_search);
			timeSet = 10000; // 10초 설정
			timeSave = System.currentTimeMillis();
		}

		/**
		 * Same matching rule as in CheckPrintTask, but against the ip field copied in
		 * doInBackground.
		 */
		private void startWlanDiscover() {
			updateProgress(context, R.string.msg_wait_search);
			discovering = true;
			avocadoManager.startWlanDiscover(new WlanDiscoverCallback() {
				@Override
				public void onDiscoveryStarted() {
					Logger.e("Service discovery started");
				}

				@Override
				public void onServiceFound(NsdServiceInfo info) {
					Logger.e("Service discovery success " + info);
				}

				@Override
				public void onServiceLost(NsdServiceInfo info) {
					Logger.e("service lost: " + info);
				}

				@Override
				public void onDiscoveryStopped(String message) {
					Logger.e("Discovery stopped: " + message);
					// Unlike in the print task, a stop of discovery here also ends the wait loop
					// in doInBackground.
					discovering = false;
				}

				@Override
				public void onStartDiscoveryFailed(String message, int error) {
					Logger.e("Discovery failed: Error code:" + error);
					discovering = false;
				}

				@Override
				public void onStopDiscoveryFailed(String message, int error) {
					Logger.e("Discovery failed: Error code:" + error);
				}

				@Override
				public void onResolveFailed(NsdServiceInfo info, int errorCode) {
					Logger.e("Resolve failed: " + errorCode);
					discovering = false;
				}

				@Override
				public void onServiceResolved(final NsdServiceInfo info) {
					Logger.e("Resolve Succeeded. " + info);
					for (Map.Entry<String, byte[]> entry : info.getAttributes().entrySet()) {
						Logger.d("key = " + entry.getKey() + (" value = " + (entry.getValue() == null ? "null" : new String(entry.getValue()))));
					}
					if (device == null && info.getHost().getHostAddress().equalsIgnoreCase(ip)) {
						avocadoManager.stopWlanDiscover();
						connectDevice(info);
					}
				}
			});
		}

		private void connectDevice(final NsdServiceInfo device) {
			try {
				updateProgress(context, R.string.msg_wait_connect);
				this.device = device;
				connectWlanDevice(device);
			} catch (Exception e) {
				e.printStackTrace();
				discovering = false;
			}
		}

		@Override
		protected Boolean doInBackground(Boolean... arg0) {
			LogTemp.error("CheckWlanTask doInBackground");

			// timeSave is reset once Wi-Fi is on, so the connect phase gets a full 10 s after it.
			if (m_wfMgr.isWifiEnabled() == false) {
				updateProgress(context, R.string.msg_wait_wifi);
				m_wfMgr.setWifiEnabled(true);
				while (true) { // wifi ready를 확인 할 때 까지 반복
					try {
						Thread.sleep(500);

						if (m_wfMgr.isWifiEnabled()) {
							timeSave = System.currentTimeMillis();
							break;
						} else {
							if (isCancelled() == true) {
								return false;
							} // 사용자가 작업 취소 할 때 까지

							// 제한 시간 넘으면 return false;
							boolean isTimeout = ComFun.checkToTime(timeSave, timeSet);
							if (isTimeout) {
								return false;
							}
						}
					} catch (Exception ignored) {
					}
				}
			}

			// The device is cleared after its address is copied because onServiceResolved only
			// connects while device is null; keeping it would block the connection. The context
			// must be an Activity for initWlanDiscover, otherwise the cast throws and the task
			// returns false.
			if (AvocadoUtil.isDirectWifi(device)) {
				try {
					ip = device.getHost().getHostAddress();
					device = null;

					avocadoManager.initWlanDiscover((Activity) context);
					startWlanDiscover();
					boolean isConnect = false;
					// The loop also ends when a discovery callback clears discovering; leaving it
					// without a session makes the task fail.
					while (discovering) {
						try {
							Thread.sleep(500);
							LogTemp.error("CheckWlanTask.doInBackground() waiting");
							if (isWlanConnected()) {
								isConnect = true;
								break;
							} else {
								if (isCancelled() == true) {
									break;
								}// 사용자가 작업 취소 할 때 까지
								// 제한 시간 넘으면 return false;
								boolean isTimeout = ComFun.checkToTime(timeSave, timeSet);
								if (isTimeout) {
									break;
								}
							}
						} catch (Exception e) {
							LogTemp.error(e.toString());
						}
					}
					if (!isConnect) {
						return false;
					}
					// Restarting the window here gives the final wait below another 10 s.
					timeSave = System.currentTimeMillis();
				} catch (Exception e) {
					e.printStackTrace();
					return false;
				}
			} else {
				// Non-direct devices are connected to as given, without discovery.
				try {
					connectDevice(device);
				} catch (Exception e) {
					e.printStackTrace();
					return false;
				}
			}
			// Waits for onChannelActive; a failed connect leaves the flag false until cancel or
			// timeout.
			while (true) {
				try {
					Thread.sleep(500);
					if (isWlanConnected()) {
						return true;
					} else {
						if (isCancelled() == true) {
							return false;
						}// 사용자가 작업 취소 할 때 까지
						// 제한 시간 넘으면 return false;
						boolean isTimeout = ComFun.checkToTime(timeSave, timeSet);
						if (isTimeout) {
							return false;
						}
					}
				} catch (Exception e) {
					LogTemp.error(e.toString());
				}
			}
		}

		@Override
		protected void onPostExecute(Boolean result) {
			LogTemp.error("CheckWlanTask 접속 상태 성공? 실패?->" + result);
			BCService.this.closeProgress();
		}
	}

	/**
	 * With a session open, asks for status through AvocadoManager and lets wlanStatusListener
	 * handle it; otherwise sends the socket status command, whose reply SendTask parses and chains
	 * into further commands.
	 */
	public void sendStatus() {
		if (isWlanConnected()) {
			getWlanStatus(wlanStatusListener);
		} else {
			sendTaskGo(CookPrint.get_print_1());
		}
	}
	/**
	 * Does nothing without a session. The result alert is posted 500 ms later through mHandler
	 * rather than shown from the response callback itself.
	 */
	public void sendChangePassword(String newPassword) {
		if (isWlanConnected()) {
			avocadoManager.setApPwd(newPassword, new RequestListener() {
				@Override
				public void onResponse(boolean isSuccess, JSONObject jsonObject, GallanorError error) {
					if(isSuccess) {
						Logger.w("setApPwd successful = " + jsonObject);
					} else {
						Logger.w("setApPwd failed error = " + error.getMessage());
					}
					mHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							if(isSuccess) {
								showAlert(m_context, R.string.word_setup_success, R.string.msg_pwd_change_success);
							} else {
								showAlert(m_context, R.string.word_setup_fail, R.string.msg_pwd_change_fail);
							}
						}
					}, 500);
				}
			});
		}
	}
	/**
	 * With a session, sets the sleep time and reports the result in a toast. Without one, the
	 * socket command sent instead reads the current time, and SendTask's reply handler opens
	 * createPowerDialogChange with it; the time argument is not used on that path.
	 */
	public void sendPoweOffTime(int time) {
		if(isWlanConnected()) {
			avocadoManager.setSleepTime(time, new RequestListener() {
				@Override
				public void onResponse(boolean isSuccess, JSONObject jsonObject, GallanorError error) {
					if(isSuccess) {
						Logger.w("setSleepTime successful = " + jsonObject);
						showToast("change sleep time success");
					} else {
						Logger.w("setSleepTime failed error = " + error.getMessage());
						showToast("change sleep time fail");
					}
				}
			});
		} else {
			sendTaskGo(CookPrint.get_print_33());
		}
	}
	/**
	 * With a session, sends the file through updateFw and, when a handler is given, reports with
	 * message codes: 0 once the job is created or its creation fails, the percent while below 100,
	 * 100 when finished and -1 on failure. Without a handler the horizontal firmware dialog is
	 * used. Without a session the socket firmware command carrying the file length is sent, with
	 * the file as the parameter SendTask reads.
	 */
	public void sendFW(final File file, final Handler handler) {
		if (isWlanConnected()) {
			avocadoManager.updateFw(file.getAbsolutePath(), new SendFileListener() {
				@Override
				public void onCreated(boolean isSuccess, JSONObject jsonObject, GallanorError error) {
					if(isSuccess) {
						try {
							// A reply without "result" or "job_id" throws JSONException here,
							// which is printed, and the flow continues to the handler or dialog.
							JSONObject res = jsonObject.getJSONObject("result");
							jobid = res.getInt("job_id");
							Logger.i("jobid = " + jobid);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						if (handler != null) {
							handler.sendEmptyMessage(0);
						} else {
							showProgressFW();
						}
					} else {
						if (handler != null) {
							handler.sendEmptyMessage(0);
						} else {
							showToast("Failed to create task error = " + error.getMessage());
						}
					}
				}

				@Override
				public void onProgressChange(boolean isSuccess, int progress, GallanorError error) {
					Logger.e("IsSuccess in file transfer = " + isSuccess + " progress = " + progress);
					if (isSuccess) {
						if (handler != null) {
							// 100 is held back here so that value only arrives from onFinished,
							// after the whole transfer.
							if (progress < 100) {
								handler.sendEmptyMessage(progress);
							}
						} else {
							updateProgressFW(progress);
						}
					} else {
						if (handler != null) {
							handler.sendEmptyMessage(-1);
						}
					}
				}

				@Override
				public void onFinished(boolean isSuccess, GallanorError error) {
					Logger.e("End of file transfer isSuccess = " + isSuccess);
					closeProgressFW();
					if (isSuccess) {
						if (handler != null) {
							handler.sendEmptyMessage(100);
						}
					} else {
						if (handler != null) {
							handler.sendEmptyMessage(-1);
						}
					}
				}
			});
		} else {
			sendTaskGo(CookPrint.get_print_80((int) file.length()), file);
		}
	}

	//-----------------------------------------------------
	// sendTaskGo
	//-----------------------------------------------------
	private void sendTaskGo(byte[] buf) {
		// The overloads fill missing parameters with null; param1 carries the extra data a command
		// needs, such as the firmware file or the new password.
		sendTaskGo(buf, null);
	}
	private void sendTaskGo(byte[] buf, Object param) {
		sendTaskGo(buf, param, null);
	}
	private void sendTaskGo(byte[] buf, Object param1, Object param2) {
		// Recorded before any check, so the retry button in SendTask can resend the last requested
		// command even when this call sends nothing.
		m_sendTempArray = buf;
		// When Wi-Fi is off, the current network state is saved once for a later restore and Wi-Fi
		// is turned on; the MainActivity flag keeps a second call from saving again.
		if (m_wfMgr.isWifiEnabled() == false) {
			if (MainActivity.m_IsNeedRestoreNetworkConfig == false) {
				// 복원할 네트워크 정보를 저장
				ComFun.SaveNetworkInfo(m_wfMgr);
			}

			m_wfMgr.setWifiEnabled(true);
			MainActivity.m_IsNeedRestoreNetworkConfig = true;
		}
		WifiInfo wifiInfo = m_wfMgr.getConnectionInfo();
		if (wifiInfo != null) {
			// Sending happens only when the phone is on a network whose SSID carries the printer
			// marker, holds an IP address and is connected or obtaining one; otherwise the call
			// returns without a task or message.
			if (wifiInfo.getSSID().contains("PhotoBee-")) {
				NetworkInfo.DetailedState ds = WifiInfo.getDetailedStateOf(wifiInfo.getSupplicantState());

				// photobee- 로 시작하는 컴퓨터명 이면서, 접속되어 있다면
				if (wifiInfo.getSSID().contains("PhotoBee-") && wifiInfo.getIpAddress() != 0 && (ds == NetworkInfo.DetailedState.CONNECTED || ds == NetworkInfo.DetailedState.OBTAINING_IPADDR)) {
					// WifiInfo reports the SSID in quotes while ScanResult does not, so the quotes
					// are removed before comparing with scan results.
					String scanSSID = wifiInfo.getSSID().replace("\"", "");
					List<ScanResult> list = m_wfMgr.getScanResults();
					// Also clears the chooser list; m_wd keeps its previous value when no scan
					// result matches.
					m_wifiArray.clear();
					if (list != null) {
						for (int i = 0; i < list.size(); i++) {
							ScanResult wd = list.get(i);
							if (wd.SSID.equals(scanSSID)) {
								m_wd = wd;
								break;
							}
						}
					}

					if (m_wd == null) {
						LogTemp.error("m_wd -> null");
					} else {
						LogTemp.error("m_wd ->" + m_wd.toString());
					}

					// Any running SendTask is cancelled first, so one socket exchange is started
					// at a time.
					if (m_sendTask != null) {
						m_sendTask.cancel(true);
						m_sendTask = null;
					}

					m_sendTask = new SendTask(m_sendTempArray, param1, param2);

					// Runs on the shared thread pool so the socket work does not wait behind other
					// serially executed AsyncTasks.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
						m_sendTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{""});
					} else {
						m_sendTask.execute();
					}
				}
			}
		}

	}

	/**
	 * The show, close and update helpers share one m_progressDialog: showing replaces any open
	 * one, updating does nothing when none is open, and every helper catches its own exceptions so
	 * a missing window does not stop the caller.
	 */
	private void showProgress(Context context, int resId) {
		try {
			showProgress(context, context.getString(resId));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void showProgress(Context context, String msg) {
		LogTemp.log("showProgress: " + msg);
		try {
			if (m_progressDialog != null) {
				closeProgress();
			}
			m_progressDialog = new ProgressDialog(context);
			m_progressDialog.setMessage(msg);
			m_progressDialog.setCancelable(false);
			m_progressDialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void closeProgress() {
		LogTemp.log("closeProgress");
		try {
			if (m_progressDialog != null) {
				m_progressDialog.cancel();
				m_progressDialog = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void updateProgress(Context context, int resId) {
		try {
			updateProgress(context, context.getString(resId));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void updateProgress(Context context, String msg) {
		LogTemp.log("updateProgress: " + msg);
		try {
			if (m_progressDialog != null) {
				m_progressDialog.setMessage(msg);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Horizontal 0 to 100 dialog used by sendFW when no handler is given and moved by
	 * updateProgressFW.
	 */
	private void showProgressFW() {
		try {
			closeProgressFW();
			m_progressFWUpdateDialog = new ProgressDialog(m_context);
			m_progressFWUpdateDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			m_progressFWUpdateDialog.setMessage(m_context.getString(R.string.msg_firmwar_update_ing));
			m_progressFWUpdateDialog.setMax(100);
			m_progressFWUpdateDialog.setCancelable(false);
			m_progressFWUpdateDialog.setTitle(m_context.getString(R.string.msg_firmwar_update_ing_title));
			m_progressFWUpdateDialog.show();
		} catch (Exception e) {
			LogTemp.error(e);
		}
	}

	private void closeProgressFW() {
		try {
			if (m_progressFWUpdateDialog != null) {
				m_progressFWUpdateDialog.cancel();
				m_progressFWUpdateDialog = null;
			}
		} catch (Exception e) {
			LogTemp.error(e);
		}
	}

	private void updateProgressFW(int progress) {
		try {
			if (m_progressFWUpdateDialog != null) {
				m_progressFWUpdateDialog.setProgress(progress);
			}
		} catch (Exception e) {
			LogTemp.error(e);
		}
	}

	/**
	 * 프린터 소켓으로 명령을 보내고 응답을 처리하는 작업
	 */
	class SendTask extends AsyncTask<String, String, Boolean> {

		/**
		 * Sends one socket command plus a follow-up chosen by its first byte, reads the whole
		 * reply, and in onPostExecute parses it and may chain the next command. The constructor
		 * marks the socket busy in MainActivity, which makes TimeEvent skip its own status checks
		 * until onPostExecute clears the flag, and replaces the shared progress dialog.
		 */
		int tempCount;
		byte[] tcpBuf;
		byte[] buffer;
		byte[] tempRGB;
		int image_width, image_height;
		byte[] tempBuffer = null;
		Object param1;
		Object param2;

		public SendTask(byte[] buf, Object para1, Object para2) {

			MainActivity.s_IsBusyPrinterSocket = true;

			try {
				if (m_progressDialog != null) {
					m_progressDialog.cancel();
					m_progressDialog = null;
				}

				m_progressDialog = new ProgressDialog(m_context);
				m_progressDialog.setMessage(m_context.getString(R.string.msg_wait));
				m_progressDialog.setCancelable(false);
				m_progressDialog.show();
			} catch (Exception e) {
				LogTemp.error(e.toString());
			}

			param1 = para1;
			param2 = para2;
			tcpBuf = buf;
			tempBuffer = null;
			// Cleared for each task and later set to a success or failure note.
			m_wifiStatus = "";
			LogTemp.error("//////////// SendTask //////////////");
		}

		@Override
		protected Boolean doInBackground(String... urls) {
			try {
				String printer_name = "";
				// The printer address is cached per SSID: when the current SSID matches the one
				// SocketManager last used and an address is known, it is reused; otherwise the two
				// fixed candidate hosts are probed in order and the first that answers is stored
				// in SocketManager and in "my_info" under "ip_" plus the SSID.
				WifiInfo wifiinfo = m_wfMgr.getConnectionInfo();
				if (wifiinfo != null) {
					printer_name = wifiinfo.getSSID();
				}
				LogTemp.warning("printer_name:" + printer_name);
				SharedPreferences pref = getSharedPreferences("my_info", 0);
				String printer_ip = "";
				if (printer_name.equals(SocketManager.m_printer_name) && SocketManager.m_printer_ip.length() != 0) {
					printer_ip = SocketManager.m_printer_ip;
				}
				LogTemp.warning("printer_ip0:" + printer_ip);
				// If neither host answers, no address is set here and sendMsg below runs with
				// whatever SocketManager already holds.
				if (printer_ip.length() == 0) {
					if (SocketManager.CheckingConnect("192.168.10.1")) {
						SocketManager.m_printer_name = printer_name;
						SocketManager.m_printer_ip = "192.168.10.1";

						SharedPreferences.Editor spe = pref.edit();
						spe.putString("ip_" + printer_name, "192.168.10.1");
						spe.commit();
						LogTemp.warning("printer_ip1:192.168.10.1");
					} else if (SocketManager.CheckingConnect("192.168.10.2")) {
						SocketManager.m_printer_name = printer_name;
						SocketManager.m_printer_ip = "192.168.10.2";

						SharedPreferences.Editor spe = pref.edit();
						spe.putString("ip_" + printer_name, "192.168.10.2");
						spe.commit();
						LogTemp.warning("printer_ip2:192.168.10.2");
					}
				} else {
					SocketManager.m_printer_name = printer_name;
					SocketManager.m_printer_ip = printer_ip;
					LogTemp.warning("printer_ip3:" + printer_ip);
				}

				// Follow-ups depend on the first byte of the command buffer, so each CookPrint
				// builder used here must put its command code there.
				SocketManager.sendMsg(tcpBuf);
				if (tcpBuf[0] == 0x0020) {//이미지 인쇄
					LogTemp.error("0x0020h   이미지 보내야 함!");

					// The image command's follow-up passes null; what that sends is decided inside
					// SocketManager.
					SocketManager.sendMsg(null);
				}

				if (tcpBuf[0] == 0x0001) {//상태 체크하기 위함
					SocketManager.sendMsg(CookPrint.get_print_1());
				}

				// The password command goes out in two parts, the second built from param1's text.
				if (tcpBuf[0] == 0x0030) {//비밀번호 변경 요청
					String str = param1.toString();
					LogTemp.error("비밀번호 변경 데이터 전송!");
					SocketManager.sendMsg(CookPrint.get_print_30_2(str));
				}
				// The cast is needed because byte is signed: 0x80 as an int is 128, which no byte
				// can equal, while (byte) 0x80 is -128.
				if (tcpBuf[0] == (byte)0x0080) {//프린터 펌웨어 전송
					LogTemp.error("F/W 업데이트 보내랏~~11111");
					FileInputStream is = null;
					File file = (File) param1;
					// The whole firmware file is loaded into one array sized from file.length()
					// and filled by a single read call; a read error is printed and the array is
					// sent as it stands.
					byte[] bytes = new byte[(int) file.length()];
					try {
						is = new FileInputStream(file);
						is.read(bytes);
						is.close();
					} catch (Exception e) {
						e.printStackTrace();
					}
					LogTemp.error("F/W 업데이트 보내랏~~222222");
					SocketManager.sendMsg(bytes);
				}
			} catch (Exception e) {
				m_wifiStatus = "SendTask실패->" + e.toString();
				LogTemp.error(e.toString());
				return false;
			}

			InputStream in = null;
			// 61440-byte buffer. The loop reads until the printer closes the stream, and
			// tempBuffer keeps only the last chunk read, so the parsers below rely on the reply
			// arriving in one read.
			buffer = new byte[65536 - 4096];
			try {
				in = SocketManager.getSocket().getInputStream();

				int readLength;
				while ((readLength = in.read(buffer)) != -1) {
					tempCount = readLength;
					tempBuffer = new byte[readLength];
					System.arraycopy(buffer, 0, tempBuffer, 0, readLength);
					LogTemp.error("$$$$$$$$ 받은 데이터->" + ComFun.byteArrayToHex(tempBuffer));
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


			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);

			MainActivity.s_IsBusyPrinterSocket = false;

			try {
				LogTemp.error("SendTask 소켓 연결 끊기");
				SocketManager.closeSocket();
			} catch (IOException e) {
				LogTemp.error(e.toString());
			}

			try {
				if (m_progressDialog != null) {
					m_progressDialog.cancel();
					m_progressDialog = null;
				}
			} catch (Exception e) {
				LogTemp.error(e.toString());
			}

			if (result) {
				m_wifiStatus = "SendTask 성공!";
				LogTemp.error(" >>>>>>>  SendTask 성공  <<<<<<<<<");
				if (tempBuffer != null) {
					// While a firmware update runs, status replies carry progress: the first
					// byte's hex text is the percent, for example "3c" gives 60. At 100 the
					// downloaded version is saved and the activity closed; below 100
					// m_isfwStatusSend is set so FWUpdateCheckTask asks again. A reply whose
					// second byte differs is treated as finished.
					if (tcpBuf[0] == 0x0001) {
						if (m_is_FW_Update) {
							String str = ComFun.byteArrayToHex(tempBuffer);
							String str_info[] = str.split(" ");
							if (str_info[1].equals("6e")) {
								int percent_progress = Integer.parseInt(str_info[0], 16);
								m_progressFWUpdateDialog.setProgress(percent_progress);
								if (percent_progress == 100) {
									showToast(m_context.getString(R.string.msg_firmwar_ok_update), Toast.LENGTH_SHORT);
									LogTemp.error("F/W업데이트 완료-> version에 m_download_version 저장");
									MainActivity.s_editor.putString("version", m_download_version);
									MainActivity.s_editor.commit();
									((Activity) m_context).finish();
								} else {
									m_isfwStatusSend = true;
								}
							} else {
								showToast(R.string.msg_firmwar_ok_update);
								LogTemp.error("F/W업데이트 완료-> version에 m_download_version 저장");
								MainActivity.s_editor.putString("version", m_download_version);
								MainActivity.s_editor.commit();
								((Activity) m_context).finish();
							}
						} else {
							// Outside an update, a 16-bit value is taken from bytes 4 and 5 and
							// converted by ComFun. With a firmware file as param1, it must pass
							// CookPrint.isFwBattery and the state code must pass isFW_Info before
							// the user is asked to confirm.
							byte[] tempByte = new byte[4];
							tempByte[0] = tempBuffer[4];
							tempByte[1] = tempBuffer[5];
							int batteryValue = ComFun.byteArrayToInt(ComFun.CPPFormInt(tempByte));
							LogTemp.error("배터리:" + batteryValue);

							String str = ComFun.byteArrayToHex(tempBuffer);
							String str_info[] = str.split(" ");

							if (param1 != null && File.class.isInstance(param1)) {
								if (CookPrint.isFwBattery(m_context, batteryValue) == true) {
									// The code is bytes 1 and 0 in that order, so a reply starting
									// "30 68" gives "6830", which isFW_Info rejects.
									if (isFW_Info(m_context, str_info[1] + str_info[0]) == true) {
										AlertDialog.Builder alert = new AlertDialog.Builder(m_context);
										alert.setMessage(m_context.getString(R.string.msg_firmwar_update)).setCancelable(false).setPositiveButton(m_context.getString(R.string.word_ok), new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog, int id) {
												try {
													File file = (File) param1;
													m_fileInputStream = new FileInputStream(file);
													m_bytesAvailable = m_fileInputStream.available();
													m_fileInputStream.close();
													// m_bytesAvailable records the stream's available
													// count before the firmware command carrying the
													// file length is sent together with the file.
													sendTaskGo(CookPrint.get_print_80((int) file.length()), file);
												} catch (Exception e) {
													LogTemp.error(e.toString());
												}

											}
										}).setNegativeButton(m_context.getString(R.string.word_cancel), new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog, int id) {

											}
										});

										AlertDialog alertDialog = alert.create();
										alertDialog.setCancelable(false);
										alertDialog.show();
									} else {
										AlertDialog.Builder alert = new AlertDialog.Builder(m_context);
										alert.setMessage(m_context.getString(R.string.msg_firmwar_update_not_info)).setCancelable(false).setPositiveButton(m_context.getString(R.string.word_ok), new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog, int id) {

											}
										});

										AlertDialog alertDialog = alert.create();
										alertDialog.setCancelable(false);
										alertDialog.show();
									}
								} else {


									AlertDialog.Builder alert = new AlertDialog.Builder(m_context);
									alert.setMessage(m_context.getString(R.string.msg_firmwar_update_not_battery)).setCancelable(false).setPositiveButton(m_context.getString(R.string.word_ok), new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int id) {

										}
									});

									AlertDialog alertDialog = alert.create();
									alertDialog.setCancelable(false);
									alertDialog.show();
								}
							} else {
								// A plain status request chains into the info command, whose reply
								// in turn chains into the total-count command.
								sendTaskGo(CookPrint.get_print_2());
							}
						}
					} else if (tcpBuf[0] == 0x0002) {////////////// 포토비 MAC 및 버전 얻음
						String str = ComFun.byteArrayToHex(tempBuffer);
						String str_info[] = str.split(" ");

						// The MAC is bytes 8 to 13 in reverse order joined with dashes; for
						// example bytes 8 to 13 "aa bb cc dd ee ff" give "FF-EE-DD-CC-BB-AA". It
						// goes into MainActivity's editor and is committed together with the
						// version below.
						String strMac = str_info[13] + "-" + str_info[12] + "-" + str_info[11] + "-" + str_info[10] + "-" + str_info[9] + "-" + str_info[8];
						strMac = strMac.toUpperCase();
						LogTemp.error("mac->" + strMac);
						MainActivity.s_editor.putString("mac", strMac);

						// Bytes 5 and 4 are parsed as decimal text, so "01" and "05" give the
						// version "1.5".
						int nOB = Integer.parseInt(str_info[5]);
						int nFW = Integer.parseInt(str_info[4]);
						LogTemp.error("버전:어레이-" + str_info[5] + "." + str_info[4]);
						LogTemp.error("버전:" + nOB + "." + nFW);
						MainActivity.s_editor.putString("version", nOB + "." + nFW);
						MainActivity.s_editor.commit();

						sendTaskGo(CookPrint.get_print_4());
					} else if (tcpBuf[0] == 0x0004) {//////////////////////// 포토비 총 출력건수
						// Bytes 8 to 11 form the total print count, which is stored as text.
						byte[] tempByte = new byte[4];
						tempByte[0] = tempBuffer[8];
						tempByte[1] = tempBuffer[9];
						tempByte[2] = tempBuffer[10];
						tempByte[3] = tempBuffer[11];

						MainActivity.s_editor.putString("total_count", "" + ComFun.byteArrayToInt(ComFun.CPPFormInt(tempByte)));
						MainActivity.s_editor.commit();
					} else if (tcpBuf[0] == 0x0033) {// 자동 전원 종료시간 체크
						// m_sendTask still refers to this finished task, so cancelling it only
						// clears the reference before the dialog opens with the current time taken
						// from bytes 0 to 3.
						if (m_sendTask != null) {
							m_sendTask.cancel(true);
							m_sendTask = null;
						}

						byte[] tempByte = new byte[4];
						tempByte[0] = tempBuffer[0];
						tempByte[1] = tempBuffer[1];
						tempByte[2] = tempBuffer[2];
						tempByte[3] = tempBuffer[3];

						LogTemp.error("현재 전원 자동 종료 시간: " + ComFun.byteArrayToInt(ComFun.CPPFormInt(tempByte)));
						m_dialog = createPowerDialogChange(m_context, ComFun.byteArrayToInt(ComFun.CPPFormInt(tempByte)));
						m_dialog.show();
					} else if (tempBuffer[0] == (byte) 0x80) {

						m_isfwStatusSend = false;
						byte[] tempByte = new byte[4];
						tempByte[0] = tempBuffer[2];
						tempByte[1] = tempBuffer[3];
						int batteryValue = ComFun.byteArrayToInt(ComFun.CPPFormInt(tempByte));
						if (batteryValue == 0) {
							m_is_FW_Update = true;

							LogTemp.error("펌웨어 전송 성공->" + batteryValue);
							if (m_FWUpdateCheckTask != null) {
								m_FWUpdateCheckTask.cancel(true);
								m_FWUpdateCheckTask = null;
							}
							m_FWUpdateCheckTask = new FWUpdateCheckTask();

							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
								m_FWUpdateCheckTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{""});
							} else {
								m_FWUpdateCheckTask.execute();
							}
						} else {
							LogTemp.error("펌웨어 전송 실패->" + batteryValue);
							AlertDialog.Builder alert = new AlertDialog.Builder(m_context);
							alert.setMessage(m_context.getString(R.string.msg_firmwar_fail_update_re)).setCancelable(false).setPositiveButton(m_context.getString(R.string.word_re_request), new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									try {
										File file = (File) param1;
										sendTaskGo(CookPrint.get_print_80((int) file.length()), file);
									} catch (Exception e) {
										LogTemp.error(e.toString());
									}
								}
							}).setNegativeButton(m_context.getString(R.string.word_cancel), new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {

								}
							});

							AlertDialog alertDialog = alert.create();
							alertDialog.setCancelable(false);
							alertDialog.show();
						}
					} else if (tempBuffer[0] == (byte) 0x30) {
						byte[] tempByte = new byte[4];
						tempByte[0] = tempBuffer[2];
						tempByte[1] = tempBuffer[3];
						int batteryValue = ComFun.byteArrayToInt(ComFun.CPPFormInt(tempByte));
						LogTemp.error("비밀번호 변경 ->" + batteryValue);
						if (batteryValue == 0) {
							String pwd_data = param1.toString();
							SharedPreferences.Editor editor = getSharedPreferences("my_info", 0).edit();
							editor.putString("print_password", pwd_data);
							WifiInfo wifi = MainActivity.s_wfMgr.getConnectionInfo();
							if (wifi != null && wifi.getSSID() != null) {
								String key = wifi.getSSID() + "_password";
								editor.putString(key, pwd_data);
							}
							editor.commit();
							showToast(R.string.msg_change_password_ok);
							((Activity) m_context).finish();
						} else {
							// Cleared on failure and set again when the user chooses to retry.
							m_isPasswordChange = false;
							AlertDialog.Builder alert = new AlertDialog.Builder(m_context);
							alert.setMessage(m_context.getString(R.string.msg_change_password_fail_re)).setCancelable(false).setPositiveButton(m_context.getString(R.string.word_re_request), new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									try {
										m_isPasswordChange = true;
										sendTaskGo(CookPrint.get_print_30(), param1);
									} catch (Exception e) {
										LogTemp.error(e.toString());
									}
								}
							}).setNegativeButton(m_context.getString(R.string.word_cancel), new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {

								}
							});
							AlertDialog alertDialog = alert.create();
							alertDialog.setCancelable(false);
							alertDialog.show();
						}
					}
				}

				// Image and auto power-off commands are handled after the reply branches, even
				// when no bytes were read.
				if (tcpBuf[0] == 0x0020) {/////////// 사진데이타 포토비로 보내서 출력
					String msg = m_context.getString(R.string.msg_photo_send_complete);
					AlertDialog.Builder alert = new AlertDialog.Builder(m_context);
					alert.setMessage(msg).setCancelable(false).setPositiveButton(m_context.getString(R.string.word_ok), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							// Broadcasts "cancel" to the photo selection and editing screens so
							// the whole flow closes along with this activity.
							ComFun.sendBC(m_context, "com.ixbenix.photoprinter.attach.Photochoice", "cancel");
							ComFun.sendBC(m_context, "com.ixbenix.photoprinter.attach.Photoalbumlist", "cancel");
							ComFun.sendBC(m_context, "com.ixbenix.photoprinter.PhotoEdit.EditMain", "cancel");
							((Activity) m_context).finish();
						}
					});
					AlertDialog alertDialog = alert.create();
					alertDialog.setCancelable(false);
					alertDialog.show();
				} else if (tcpBuf[0] == 0x0032) {// 자동 전원 종료시간 변경
					showToast(R.string.msg_change_auto_power_ok);
				}

			} else {
				LogTemp.error(" >>>>>>>  SendTask 실패   <<<<<<<<<");
				try {
					AlertDialog.Builder alert = new AlertDialog.Builder(m_context);
					alert.setMessage(m_context.getString(R.string.msg_request_failed)).setCancelable(false).setPositiveButton(m_context.getString(R.string.word_re_request), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							// Retry resends the last command buffer with this task's param1 and
							// param2.
							if (m_sendTempArray != null) {
								sendTaskGo(m_sendTempArray, param1, param2);
							}
						}
					}).setNegativeButton(m_context.getString(R.string.word_cancel), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {

						}
					});
					AlertDialog alertDialog = alert.create();
					alertDialog.setCancelable(false);
					alertDialog.show();
				} catch (Exception e) {
					if (m_sendTempArray != null) {
						sendTaskGo(m_sendTempArray, param1, param2);
					}
					LogTemp.error(e.toString());
				}
			}

		}
	}

	//-----------------------------------------------------
	// 펌웨어 업데이트 진행 상태 확인
	//-----------------------------------------------------
	class FWUpdateCheckTask extends AsyncTask<String, String, Boolean> {
		/**
		 * Shows the firmware progress dialog, sends the first status request, then asks again
		 * every 1.5 s whenever SendTask sets m_isfwStatusSend. Each request resets timeOut, and
		 * the loop returns false once it reaches 20, so 21 sleeps, about 31.5 s, without a new
		 * request end the poll; SendTask closes the activity itself when the percent reaches 100.
		 */
		byte[] buffer;
		int image_height;
		int image_width;
		byte[] tcpBuf;
		byte[] tempRGB;
		int timeOut;

		public FWUpdateCheckTask() {
			if (m_progressFWUpdateDialog != null) {
				m_progressFWUpdateDialog.cancel();
				m_progressFWUpdateDialog = null;
			}
			m_progressFWUpdateDialog = new ProgressDialog(m_context);
			m_progressFWUpdateDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			m_progressFWUpdateDialog.setMessage(m_context.getString(R.string.msg_firmwar_update_ing));
			m_progressFWUpdateDialog.setMax(100);
			m_progressFWUpdateDialog.setCancelable(false);
			m_progressFWUpdateDialog.setTitle(m_context.getString(R.string.msg_firmwar_update_ing_title));
			m_progressFWUpdateDialog.show();
			timeOut = 0;
			LogTemp.error("//////////// firmwarCheckTask //////////////");
			LogTemp.error("F/W업데이트 중 1초마다 상태를 물어 보기~ 처음 물어보기~~~~~!");
			sendTaskGo(CookPrint.get_print_1());
		}

		@Override
		protected Boolean doInBackground(String... params) {
			while (true) {
				try {
					Thread.sleep(1500);
				} catch (InterruptedException e) {
					LogTemp.error(e.toString());
				}
				if (m_isfwStatusSend) {
					m_isfwStatusSend = false;
					timeOut = 0;
					LogTemp.error("F/W업데이트 중 1초마다 상태를 물어 보기~");
					sendTaskGo(CookPrint.get_print_1());
				}
				if (timeOut == 20) {
					return false;
				}
				timeOut++;
			}
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if (m_progressFWUpdateDialog != null) {
				m_progressFWUpdateDialog.cancel();
				m_progressFWUpdateDialog = null;
			}
			if (!result) {
				LogTemp.error("펌웨어 업데이트가 100퍼센트가 아닌데 타임 아웃");
			}
		}
	}

	/**
	 * Builds an OK and Cancel dialog whose buttons both hide the soft keyboard for the first
	 * input.
	 */
	private AlertDialog createSsidDialog(Context context) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View customLayout = inflater.inflate(R.layout.wifi_ssid_password, null);
		TextView tv_wifi_title1 = (TextView) customLayout.findViewById(R.id.tv_wifi_title1);
		TextView tv_wifi_title2 = (TextView) customLayout.findViewById(R.id.tv_wifi_title2);
		final EditText et_wifi_input1 = (EditText) customLayout.findViewById(R.id.et_wifi_input1);
		EditText et_wifi_input2 = (EditText) customLayout.findViewById(R.id.et_wifi_input2);
		tv_wifi_title1.setText(R.string.word_ssid);
		tv_wifi_title2.setText(R.string.word_password);
		new InputFilter() {
			@Override
			public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
				if (!Pattern.compile("^[a-z0-9]*$").matcher(source).matches()) {
					showToast(m_context.getString(R.string.msg_en_and_number_small), Toast.LENGTH_SHORT);
					return "";
				}
				return null;
			}
		};
		return new AlertDialog.Builder(context).setMessage(context.getString(R.string.msg_change_password_please)).setPositiveButton(context.getString(R.string.word_ok), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				m_imm.hideSoftInputFromWindow(et_wifi_input1.getWindowToken(), 0);
			}
		}).setNeutralButton(context.getString(R.string.word_cancel), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				m_imm.hideSoftInputFromWindow(et_wifi_input1.getWindowToken(), 0);
			}
		}).create();
	}

	/**
	 * Same dialog as createSsidDialog, built from the password-change layout.
	 */
	private AlertDialog createChangePwdDialog(Context context) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View customLayout = inflater.inflate(R.layout.wifi_password_change, null);
		TextView tv_wifi_title1 = (TextView) customLayout.findViewById(R.id.tv_wifi_title1);
		TextView tv_wifi_title2 = (TextView) customLayout.findViewById(R.id.tv_wifi_title2);
		final EditText et_wifi_input1 = (EditText) customLayout.findViewById(R.id.et_wifi_input1);
		EditText et_wifi_input2 = (EditText) customLayout.findViewById(R.id.et_wifi_input2);
		tv_wifi_title1.setText(R.string.word_ssid);
		tv_wifi_title2.setText(R.string.word_password);
		new InputFilter() {
			@Override
			public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
				if (!Pattern.compile("^[a-z0-9]*$").matcher(source).matches()) {
					showToast(m_context.getString(R.string.msg_en_and_number_small), Toast.LENGTH_SHORT);
					return "";
				}
				return null;
			}
		};
		return new AlertDialog.Builder(context).setMessage(context.getString(R.string.msg_change_password_please)).setPositiveButton(context.getString(R.string.word_ok), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				m_imm.hideSoftInputFromWindow(et_wifi_input1.getWindowToken(), 0);
			}
		}).setNeutralButton(context.getString(R.string.word_cancel), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				m_imm.hideSoftInputFromWindow(et_wifi_input1.getWindowToken(), 0);
			}
		}).create();
	}

	/**
	 * Asks for the Wi-Fi password again after a failed connection, typing limited to lowercase
	 * letters and digits. The positive listener is replaced in onShow so the dialog stays open on
	 * invalid input; lengths from 8 to 63 pass, so 8 characters are accepted and 64 refused. An
	 * accepted password is stored in "my_info" globally and per SSID and the socket status command
	 * is sent again; Cancel closes the activity.
	 */
	private AlertDialog createSerialDialog(Context context) {
		final EditText input = new EditText(context);
		input.setFilters(new InputFilter[]{new InputFilter() {
			@Override
			public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
				if (!Pattern.compile("^[a-z0-9]*$").matcher(source).matches()) {
					showToast(R.string.msg_en_and_number_small);
					return "";
				}
				return null;
			}
		}});
		input.setGravity(Gravity.CENTER);
		AlertDialog dialog = new AlertDialog.Builder(context).setMessage(m_context.getString(R.string.msg_wifi_password_connect_fail)).setPositiveButton(m_context.getString(R.string.word_ok), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				m_imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
			}
		}).setNeutralButton(m_context.getString(R.string.word_cancel), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				m_imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
				((Activity) m_context).finish();
			}
		}).create();
		dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
		dialog.setView(input);
		dialog.setCancelable(false);
		dialog.setOnShowListener(new DialogInterface.OnShowListener() {
			@Override
			public void onShow(DialogInterface dialogInterface) {
				m_dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (input.getText().toString().length() > 7 && input.getText().toString().length() < 64) {
							m_imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
							String pwd = input.getText().toString();
							SharedPreferences.Editor editor = getSharedPreferences("my_info", 0).edit();
							editor.putString("print_password", pwd);
							WifiInfo wifi = MainActivity.s_wfMgr.getConnectionInfo();
							if (wifi != null && wifi.getSSID() != null) {
								editor.putString(wifi.getSSID() + "_password", pwd);
							}
							editor.commit();
							sendTaskGo(CookPrint.get_print_1());
							m_dialog.dismiss();
						} else {
							showToast(R.string.msg_wifi_password);
						}
					}
				});
			}
		});
		return dialog;
	}

	/**
	 * Builds the password-change form with both fields limited to lowercase letters and digits;
	 * its OK button does nothing itself.
	 */
	private AlertDialog createSerialDialogChange(Context context) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View customLayout = inflater.inflate(R.layout.wifi_password_change, null);
		final EditText m_input1 = (EditText) customLayout.findViewById(R.id.et_wifi_input1);
		EditText m_input2 = (EditText) customLayout.findViewById(R.id.et_wifi_input2);
		InputFilter filter = new InputFilter() {
			@Override
			public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
				if (!Pattern.compile("^[a-z0-9]*$").matcher(source).matches()) {
					showToast(R.string.msg_en_and_number_small);
					return "";
				}
				return null;
			}
		};
		m_input1.setFilters(new InputFilter[]{filter});
		m_input1.setGravity(Gravity.CENTER);
		m_input2.setFilters(new InputFilter[]{filter});
		m_input2.setGravity(Gravity.CENTER);
		return new AlertDialog.Builder(context).setMessage(context.getString(R.string.msg_change_password_please)).setPositiveButton(context.getString(R.string.word_ok), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {

			}
		}).setNeutralButton(context.getString(R.string.word_cancel), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				MainActivity.s_imm.hideSoftInputFromWindow(m_input1.getWindowToken(), 0);
			}
		}).create();
	}

	/**
	 * Shows the printer's current auto power-off time and lets the user change it, typing limited
	 * to digits. The positive listener is set in onShow so an out-of-range value keeps the dialog
	 * open; the bounds are inclusive, so "4" is refused while "5" and "30" are sent with the
	 * socket command.
	 */
	public AlertDialog createPowerDialogChange(Context context, int time) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View customLayout = inflater.inflate(R.layout.power_change_pop, null);
		final EditText m_inputPower1 = (EditText) customLayout.findViewById(R.id.et_power_input1);
		m_inputPower1.setFilters(new InputFilter[]{new InputFilter() {
			@Override
			public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
				if (!Pattern.compile("^[0-9]*$").matcher(source).matches()) {
					showToast(R.string.msg_number_small);
					return "";
				}
				return null;
			}
		}});
		m_inputPower1.setGravity(Gravity.CENTER);
		m_inputPower1.setText("" + time);
		final AlertDialog dialogBox = new AlertDialog.Builder(context).setMessage(m_context.getString(R.string.msg_auto_power_menual)).setPositiveButton(m_context.getString(R.string.word_ok), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				m_imm.hideSoftInputFromWindow(m_inputPower1.getWindowToken(), 0);
			}
		}).setNeutralButton(m_context.getString(R.string.word_cancel), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				m_imm.hideSoftInputFromWindow(m_inputPower1.getWindowToken(), 0);
			}
		}).create();
		dialogBox.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
		dialogBox.setView(customLayout);
		dialogBox.setCancelable(false);
		dialogBox.setOnShowListener(new DialogInterface.OnShowListener() {
			@Override
			public void onShow(DialogInterface dialogInterface) {
				dialogBox.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// 5~30분 범위만 허용
						if (!m_inputPower1.getText().toString().equals("")
								&& Integer.parseInt(m_inputPower1.getText().toString()) >= 5
								&& Integer.parseInt(m_inputPower1.getText().toString()) <= 30) {
							m_imm.hideSoftInputFromWindow(m_inputPower1.getWindowToken(), 0);
							LogTemp.error("변경을 위해 전원 시간: " + m_inputPower1.getText().toString());
							sendTaskGo(CookPrint.get_print_32(Integer.parseInt(m_inputPower1.getText().toString())));
							dialogBox.dismiss();
						} else {
							showToast(R.string.msg_auto_power_up_down);
						}
					}
				});
			}
		});
		return dialogBox;
	}

	boolean m_bBusyPrinterSocket = false;
	/**
	 * Note of the last SendTask outcome.
	 */
	private String m_wifiStatus = "";
	/**
	 * Last command buffer passed to sendTaskGo, resent by SendTask's retry.
	 */
	private byte[] m_sendTempArray;
	/**
	 * The firmware progress poll currently running, replaced when a new firmware send is accepted.
	 */
	private FWUpdateCheckTask m_FWUpdateCheckTask;
	private boolean m_isPasswordChange;
	public JSONObject wlanDeviceInfo = null;
	public JSONObject wlanStatus = null;
	public int wlanSleepTime = 0;
	/**
	 * Single callback object handed to AvocadoManager by both connectWlanDevice overloads.
	 * onConnect only acts on failure, while onChannelActive sets the session flag that every
	 * connect task waits on.
	 */
	public ConnectWlanDeviceCallback connectWlanDeviceCallback = new ConnectWlanDeviceCallback() {
		@Override
		public void onConnect(final boolean isSuccess) {
			Logger.e("ConnectWlanDeviceCallback.onConnect = " + isSuccess);
			if (!isSuccess) {
				updatePrinterListener(PRINTER_ACTION_DISCONNECTED, null);
				// The alert is posted 500 ms later and first closes the progress dialog and the
				// previous alert, so the result replaces the waiting UI.
				mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						if (!isSuccess) {
							closeProgress();
							closeAlert();
							if (isWifiDirect()) {
								showAlert(m_context, R.string.word_connect_fail, R.string.msg_connect_direct_fail);
							} else {
								showAlert(m_context, R.string.word_connect_fail, R.string.msg_connect_fail);
							}
						}
					}
				}, 500);
			}
		}
		@Override
		public void onChannelActive(final boolean isSuccess) {
			Logger.e("ConnectWlanDeviceCallback.onChannelActive = " + isSuccess);
			// Set before listeners are notified, so a listener that calls isWlanConnected sees the
			// new state.
			bWlanConnected = isSuccess;
			if (isSuccess) {
				updatePrinterListener(PRINTER_ACTION_CONNECTED, null);
			} else {
				updatePrinterListener(PRINTER_ACTION_DISCONNECTED, null);
			}
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (isSuccess) {
						closeProgress();
						closeAlert();
						if(isWifiDirect()) {
							showAlert(m_context, R.string.word_connect_success, R.string.msg_connect_direct_success);
						} else {
							showAlert(m_context, R.string.word_connect_success, R.string.msg_connect_success);
						}
					} else {
						closeProgress();
						closeAlert();
						if (isWifiDirect()) {
							showAlert(m_context, R.string.word_connect_fail, R.string.msg_connect_direct_fail);
						} else {
							showAlert(m_context, R.string.word_connect_fail, R.string.msg_connect_fail);
						}
					}
				}
			}, 500);
			// Follow-up queries are staggered by a second each, device info now, sleep time after
			// 1 s and the 5 s status loop after 2 s, and they are issued even when the channel
			// failed.
			getWlanDeviceInfo(wlanDeviceInfoListener);
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					getWlanSleepTime(wlanSleepTimeListener);
				}
			}, 1000);
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					startLoopStatus();
				}
			}, 2000);
		}
	};
	/**
	 * Takes the first element of the "result" array as a map and delivers it as INFO, which also
	 * fills the cache used by getFwVer, getPassword and getPrinterMac; a reply without "fw_ver" or
	 * "wifi_mac" throws, so no event is sent.
	 */
	public RequestListener wlanDeviceInfoListener = new RequestListener() {
		@Override
		public void onResponse(boolean isSuccess, JSONObject jsonObject, GallanorError error) {
			if(isSuccess) {
				Logger.w("Query status is successful = " + jsonObject);
				try {
					JSONObject res = jsonObject.getJSONArray("result").getJSONObject(0);
					String fw_ver = res.getString("fw_ver");
					String wifi_mac = res.getString("wifi_mac");
					updatePrinterListener(PRINTER_ACTION_INFO, JsonUtils.jsonToMap(res));
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				Logger.w("Query status failed error = " + error.getMessage());
				wlanDeviceInfo = null;
			}
		}
	};
	/**
	 * Delivers the "result" object as STATUS; a missing "category" or "battery" throws and
	 * suppresses the event. An "error" category also shows an alert through showAlertError, whose
	 * duplicate check keeps the repeating poll from stacking alerts. A failed query stops the poll
	 * once the session flag is false.
	 */
	public RequestListener wlanStatusListener = new RequestListener() {
		@Override
		public void onResponse(boolean isSuccess, JSONObject jsonObject, GallanorError error) {
			if(isSuccess) {
				Logger.w("Query status is successful = " + jsonObject);
				try {
					JSONObject result = jsonObject.getJSONObject("result");
					String category = result.getString("category");
					int battery = result.getInt("battery");
					updatePrinterListener(PRINTER_ACTION_STATUS, JsonUtils.jsonToMap(result));
					if("error".equalsIgnoreCase(category)) {
						String code = result.getString("error");
						showAlertError(code);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				Logger.w("Query status failed error = " + error);
				wlanStatus = null;
				if(!isWlanConnected()) {
					stopLoopStatus();
				}
			}
		}
	};

	/**
	 * Turns a cached status map into display text: idle and processing map to fixed strings, error
	 * uses the text for the error code, and any other category, or a null map, gives an empty
	 * string.
	 */
	public String getStatusMsg(Map<String, Object> status) {
		String msg = "";
		if(status != null) {
			String category = "";
			if(status.containsKey("category")) {
				category = status.get("category").toString();
			}
			String sub_category = "";
			if(status.containsKey("sub_category")) {
				sub_category = status.get("sub_category").toString();
			}
			String error = "";
			if(status.containsKey("error")) {
				error = status.get("error").toString();
			}
			if("idle".equalsIgnoreCase(category)) {
				msg = getString(R.string.msg_status_info_0000);
			} else if("processing".equalsIgnoreCase(category)) {
				msg = getString(R.string.msg_status_info_6830);
			} else if("error".equalsIgnoreCase(category)) {
				msg = AvocadoUtil.getErrorMsg(m_context, error, null, null);
			}
		}
		return msg;
	}

	/**
	 * Delivers the first element of "result" as SLEEP_TIME; updatePrinterListener then reads its
	 * "time" entry.
	 */
	public RequestListener wlanSleepTimeListener = new RequestListener() {
		@Override
		public void onResponse(boolean isSuccess, JSONObject jsonObject, GallanorError error) {
			if(isSuccess) {
				Logger.w("Query sleeptime is successful = " + jsonObject);
				try {
					JSONObject res = jsonObject.getJSONArray("result").getJSONObject(0);
					updatePrinterListener(PRINTER_ACTION_SLEEP_TIME, JsonUtils.jsonToMap(res));
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				Logger.w("Query sleeptime failed error = " + error.getMessage());
			}
		}
	};

	/**
	 * The three getters fall back to the service's own listeners when given null, so callers can
	 * reuse the caching behaviour or pass their own handler.
	 */
	public void getWlanDeviceInfo(RequestListener listener) {
		if(listener == null) {
			listener = wlanDeviceInfoListener;
		}
		avocadoManager.getDeviceInfo(listener);
	}

	public void getWlanStatus(RequestListener listener) {
		if(listener == null) {
			listener = wlanStatusListener;
		}
		avocadoManager.getDeviceStatus(listener);
	}

	public void getWlanSleepTime(RequestListener listener) {
		if(listener == null) {
			listener = wlanSleepTimeListener;
		}
		avocadoManager.getSleepTime(listener);
	}

	private Timer timerJobInfo;
	private TimerTask timerTaskJobInfo;
	private Timer timerStatus;
	private TimerTask timerTaskStatus;
	private int jobid = 0;

	/**
	 * Replaces any previous job-info timer and polls the job stored in jobid every 3 s after a 20
	 * ms delay; responses are only logged.
	 */
	private void startLoopJobInfo() {
		if(timerJobInfo != null) {
			timerJobInfo.cancel();
			timerJobInfo = null;
		}
		if(timerTaskJobInfo != null) {
			timerTaskJobInfo.cancel();
			timerTaskJobInfo = null;
		}
		timerJobInfo = new Timer();
		timerTaskJobInfo = new TimerTask() {
			@Override
			public void run() {
				avocadoManager.getJobInfo(jobid, new RequestListener() {
					@Override
					public void onResponse(boolean isSuccess, JSONObject jsonObject, GallanorError error) {
						if(isSuccess) {
							Logger.w("Poll jobinfo succeeded = " + jsonObject.toString());
						} else {
							Logger.w("Failed to poll jobinfo");
						}
					}
				});
			}
		};
		timerJobInfo.schedule(timerTaskJobInfo, 20, 3000);
	}
	/**
	 * Replaces any previous status timer and requests status every 5 s on the Timer's thread;
	 * stopLoopStatus and stop cancel it.
	 */
	private void startLoopStatus() {
		if(timerStatus != null) {
			timerStatus.cancel();
			timerStatus = null;
		}
		if(timerTaskStatus != null) {
			timerTaskStatus.cancel();
			timerTaskStatus = null;
		}
		timerStatus = new Timer();
		timerTaskStatus = new TimerTask() {
			@Override
			public void run() {
				avocadoManager.getDeviceStatus(wlanStatusListener);
			}
		};
		timerStatus.schedule(timerTaskStatus, 20, 5000);
	}
	private void stopLoopStatus() {
		if(timerStatus != null) {
			timerStatus.cancel();
			timerStatus = null;
		}
		if(timerTaskStatus != null) {
			timerTaskStatus.cancel();
			timerTaskStatus = null;
		}
	}

	/**
	 * Builds a service record with the MAC as an attribute so setPrinter and savePrinter can store
	 * it, then connects through AvocadoManager.
	 */
	public void connectWlanDevice(InetAddress host, int port, String mac) {
		NsdServiceInfo info = new NsdServiceInfo();
		info.setHost(host);
		info.setPort(port);
		info.setAttribute("mac", mac);

		setPrinter(info);
		avocadoManager.connectWlanDevice(host, port, mac, connectWlanDeviceCallback);
	}

	/**
	 * Records the device before connecting, so the saved printer reflects the last attempt even
	 * when it fails.
	 */
	public void connectWlanDevice(NsdServiceInfo device) {
		setPrinter(device);
		avocadoManager.connectWlanDevice(device, connectWlanDeviceCallback);
	}

	/**
	 * printer is assigned first because isWifiDirect checks the new value; direct-link printers
	 * are not saved, so the stored record keeps the last network printer.
	 */
	public void setPrinter(Parcelable value){
		LogTemp.error("setPrinter: " + value.toString());
		printer = value;
		if(isWifiDirect()){
			//do nothing
		} else {
			savePrinter(printer);
		}
	}

	public Parcelable getPrinter(){
		return printer;
	}

	/**
	 * Prefers the MAC from live device info and falls back to the saved record's "mac", or an
	 * empty string.
	 */
	public String getPrinterMac() {
		String mac = "";
		if(printer_info != null && printer_info.containsKey("wifi_mac")) {
			mac = printer_info.get("wifi_mac").toString();
		} else {
			JSONObject json = readPrefJson(PREF_PRINTER_INFO);
			if(json != null) {
				mac = json.optString("mac", "");
			}
		}
		return mac;
	}

	/**
	 * Concatenates each byte as signed decimal without separators; for example {1, -1} gives "1-1"
	 * and {10, 2} gives "102".
	 */
	public String byteToMac(byte[] data) {
		String str = "";
		for (int i = 0; i < data.length; i++) {
			str += Byte.toString(data[i]);
		}
		return  str;
	}

	//////////////////////////////////////////////////////////////////////////
	//////////////////////////////////////////////////////////////////////////
	public String readPrefString(String key, String defaultValue){
		return sharedPrefs.getString(key, defaultValue);
	}
	public void savePrefString(String key, String data){
		SharedPreferences.Editor spe = sharedPrefs.edit();
		spe.putString(key, data);
		spe.commit();
	}

	/**
	 * Never returns null: a missing, empty or unparsable value gives an empty JSONObject.
	 */
	public JSONObject readPrefJson(String key){
		String json = readPrefString(key, null);
		JSONObject jsonObject = new JSONObject();
		if(json != null) {
			try {
				if(json.length() > 0) {
					jsonObject = new JSONObject(json);
				}
			} catch (Exception e) {
			}
		}
		return jsonObject;
	}

	/**
	 * A null object is saved as an empty string, which readPrefJson reads back as an empty object.
	 */
	public void savePrefJson(String key, JSONObject jsonObject){
		savePrefString(key, jsonObject != null ? jsonObject.toString() : "");
	}

	/**
	 * Looks the SSID up in the saved map; when nothing is stored and the SSID carries one of the
	 * printer's network names, a fixed default password is returned instead of an empty string.
	 */
	public String readPwd(String ssid){
		String val = "";
		JSONObject jsonObject = readPrefJson(PREF_SSID_INFO);
		if(jsonObject != null) {
			if (jsonObject.has(ssid)) {
				try {
					val = jsonObject.getString(ssid);
				} catch (Exception e) {
				}
			}
		}
		if(StringUtil.isNullOrEmpty(val)) {
			if (ssid.contains("PhotoBee-") || ssid.contains("PhotoBee X46")) {
				val = "12345678";
			}
		}
		return val;
	}

	/**
	 * Adds or overwrites the SSID's password and rewrites the whole map.
	 */
	public void savePwd(String ssid, String pwd){
		JSONObject jsonObject = readPrefJson(PREF_SSID_INFO);
		if(jsonObject == null) {
			jsonObject = new JSONObject();
		}
		try {
			jsonObject.put(ssid, pwd);
		} catch (Exception e) {
		}
		savePrefJson(PREF_SSID_INFO, jsonObject);
	}

	/**
	 * Network printers are stored as type "wlan" with host, port, MAC text and service name, and
	 * scan results as type "web" with only the SSID; any other item, or null, stores an empty
	 * object, which clears the saved printer.
	 */
	public void savePrinter(Parcelable item){
		JSONObject jsonObject = new JSONObject();
		if(item != null) {
			if (NsdServiceInfo.class.isInstance(item)) {
				NsdServiceInfo info = (NsdServiceInfo) item;
				try {
					byte[] mac = (byte[]) info.getAttributes().get("mac");
					jsonObject.put("type", "wlan");
					jsonObject.put("host", info.getHost().getHostAddress());
					jsonObject.put("port", info.getPort());
					jsonObject.put("mac", new String(mac));
					jsonObject.put("name", info.getServiceName());
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else if (ScanResult.class.isInstance(item)) {
				ScanResult info = (ScanResult) item;
				try {
					jsonObject.put("type", "web");
					jsonObject.put("name", info.SSID);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		savePrefJson(PREF_PRINTER_INFO, jsonObject);
	}

	/**
	 * Only "wlan" records are rebuilt; a "web" record gives null, and so does a missing key, after
	 * the exception is printed.
	 */
	public Parcelable getSavedPrinter(){
		Parcelable wd = null;
		try {
			JSONObject jsonObject = readPrefJson(PREF_PRINTER_INFO);
			if(jsonObject != null) {
				String type = jsonObject.getString("type");
				if("wlan".equalsIgnoreCase(type)) {
					InetAddress host = InetAddress.getByName(jsonObject.getString("host"));
					String mac = jsonObject.getString("mac");
					NsdServiceInfo info = new NsdServiceInfo();
					info.setServiceName(jsonObject.getString("name"));
					info.setHost(host);
					info.setPort(jsonObject.getInt("port"));
					info.setAttribute("mac", mac);
					wd = info;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return wd;
	}

	/**
	 * Returns true when a connection attempt was started, not when it succeeded. With Wi-Fi off it
	 * turns it on, returns false and tries again after 1 s, repeating while no session is open.
	 * The candidate is the direct Wi-Fi printer if the phone is on one, otherwise the saved
	 * record, both built through AvocadoUtil.
	 */
	public boolean reconnect(final Context context) {
		try {
			if (m_wfMgr.isWifiEnabled() == false) {
				m_wfMgr.setWifiEnabled(true);
				mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						if(!isConnected()) {
							BCService.this.reconnect(context);
						}
					}
				}, 1000);
				return false;
			}
			Parcelable wd = null;
			WifiInfo wifiInfo = m_wfMgr.getConnectionInfo();
			if (wifiInfo != null) {
				if (AvocadoUtil.isDirectWifi(wifiInfo)) {
					wd = AvocadoUtil.getNsdServiceInfo(wifiInfo);
				}
			}
			if(wd == null){
				wd = AvocadoUtil.getNsdServiceInfo(readPrefJson(PREF_PRINTER_INFO));
			}
			if (wd == null){
				return false;
			}
			// wifi 접속
			if (ScanResult.class.isInstance(wd)) {
				ScanResult info = (ScanResult) wd;
				final String pwd = readPwd(info.SSID);
				connectWifi(context, info, pwd);
				return true;
			} else if (NsdServiceInfo.class.isInstance(wd)) {
				NsdServiceInfo info = (NsdServiceInfo) wd;
				connectWlan(context, info);
				return true;
			}
		} catch (Exception e){
			e.printStackTrace();
		}
		return false;
	}

	public boolean isWlanConnected(){
		return bWlanConnected;
	}

	public boolean isWifiConnected(){
		return SocketManager.isConnected();
	}

	/**
	 * Only the session flag counts here; the socket path is reported separately by
	 * isWifiConnected.
	 */
	public boolean isConnected() {
		if(isWlanConnected()) {
			return true;
		}
		return false;
	}

	/**
	 * With a stored printer, a host whose last octet is 1 counts as direct, so an address ending
	 * ".1" gives true while one ending ".10" or ".101" gives false. Without one, the current Wi-Fi
	 * link is checked through AvocadoUtil.
	 */
	public boolean isWifiDirect() {
		if(printer != null) {
			if(NsdServiceInfo.class.isInstance(printer)) {
				NsdServiceInfo info = (NsdServiceInfo) printer;
				if (info.getHost().getHostAddress().endsWith(".1")) {//printer
					return true;
				}
			}
		} else {
			WifiInfo wifiInfo = m_wfMgr.getConnectionInfo();
			if (wifiInfo != null){
				if (AvocadoUtil.isDirectWifi(wifiInfo)) {
					return true;
				}
			}
		}
		return false;
	}

	public String getPrinterName() {
		return getItemName(printer);
	}

	/**
	 * The name also serves as the identity key in addItem and removeItem. Null falls back to the
	 * saved record's name, BLE devices use their address, nameless service records use a fixed
	 * placeholder, and unknown types give an empty string.
	 */
	public String getItemName(Parcelable item){
		String str = "";
		if(item == null) {
			JSONObject jsonObject = readPrefJson(PREF_PRINTER_INFO);
			str = jsonObject != null ? jsonObject.optString("name", "") : "";
		} else if(BleDevice.class.isInstance(item)){
			BleDevice info = (BleDevice) item;
			str = info.getDevice().getAddress();
		} else if(NsdServiceInfo.class.isInstance(item)){
			NsdServiceInfo info = (NsdServiceInfo) item;
			str = info.getServiceName();
			if (StringUtil.isNullOrEmpty(str)) {
				str = "NsdServiceInfo";
			}
		} else if(WifiInfo.class.isInstance(item)){
			WifiInfo info = (WifiInfo) item;
			str = info.getSSID();
		} else if(ScanResult.class.isInstance(item)){
			ScanResult info = (ScanResult) item;
			str = info.SSID;
		}
		return str;
	}

	/**
	 * BLE devices get the Bluetooth icon and scan results the direct-link icon; everything else,
	 * including null, keeps the Wi-Fi icon.
	 */
	public int getItemIcon(Parcelable item){
		int icon = R.drawable.icn_wifi;
		if(BleDevice.class.isInstance(item)){
			icon = R.drawable.icn_ble;
		} else if(!NsdServiceInfo.class.isInstance(item) && !WifiInfo.class.isInstance(item)
				&& ScanResult.class.isInstance(item)){
			icon = R.drawable.icn_wifi_direct;
		}
		return icon;
	}
	//////////////////////////////////////////////////////////////////////////////////////////
	//////////////////////////////////////////////////////////////////////////////////////////

	//-----------------------------------------------------
	// onCreate : Service
	//-----------------------------------------------------
	@Override
	public void onCreate() {

		// Sets instance and m_context before anything that may use them, creates the single-thread
		// executor that TaskSubmitter needs, and submits start so the receiver and alarm are
		// registered on the executor thread; the system services are fetched after that submit.
		LogTemp.warning(STR_LOG_HEADER + ":onCreate()...");

		// Resets the popup flag read by CheckPrinterStatusTask.
		s_IsOpenWarningPopupMsg = false;
		instance = this;
		m_context = this;
		executorService = Executors.newSingleThreadExecutor();
		taskSubmitter = new TaskSubmitter(this);
		taskTracker = new TaskTracker(this);
		bcReceiver = new BCReceiver(this);
		taskList = new ArrayList<Runnable>();

		m_socketManager = new SocketManager();

		powerMgr = (PowerManager) getSystemService(Context.POWER_SERVICE);

		sharedPrefs = getSharedPreferences(STR_SHARED_PREFERENCE_NAME, 0);
		taskSubmitter.submit(new Runnable() {
			@Override
			public void run() {
				start();
			}
		});

		m_imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		m_display = ((WindowManager) m_context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

		m_wfMgr = (WifiManager) m_context.getSystemService(Context.WIFI_SERVICE);
	}

	//////////////////////////////////////////////////////////////////////////
	//-----------------------------------------------------
	// TaskSubmitter : Service
	//-----------------------------------------------------
	public class TaskSubmitter {

		/**
		 * Submits to the service's executor and returns null instead of throwing when the executor
		 * is shut down or the task is null; addTask and runTask treat null as not started and
		 * release the tracker count themselves.
		 */
		final BCService bcService;

		public TaskSubmitter(BCService bcs) {

			bcService = bcs;
		}

		public Future submit(Runnable task) {

			Future result = null;
			if (!bcService.getExecutorService().isTerminated() && !bcService.getExecutorService().isShutdown() && task != null)
				result = bcService.getExecutorService().submit(task);
			return result;
		}
	}

	//-----------------------------------------------------
	// TaskTracker : Service
	//-----------------------------------------------------
	public class TaskTracker {

		/**
		 * Counts tasks added but not yet released. Both methods lock the service's tracker, which
		 * is this object, and decrease never takes the count below zero.
		 */
		public int count;
		final BCService bcService;

		public TaskTracker(BCService bcs) {

			bcService = bcs;
			count = 0;
		}

		public void increase() {

			synchronized (bcService.getTaskTracker()) {
				bcService.getTaskTracker().count++;
			}
		}

		public void decrease() {

			synchronized (bcService.getTaskTracker()) {
				if (bcService.getTaskTracker().count > 0)
					bcService.getTaskTracker().count--;
			}
		}
	}

	//-----------------------------------------------------
	// onStart : Service
	//-----------------------------------------------------
	@Override
	public void onStart(Intent intent, int startId) {
		LogTemp.warning(STR_LOG_HEADER + ":onStart()...");
	}

	//-----------------------------------------------------
	// onStartCommand : Service
	//-----------------------------------------------------
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		LogTemp.warning(STR_LOG_HEADER + ":onStartCommand...");
		// Returns the default start mode of Service.
		return super.onStartCommand(intent, flags, startId);
	}

	//-----------------------------------------------------
	// onDestroy : Service
	//-----------------------------------------------------
	@Override
	public void onDestroy() {
		// stop also calls stopSelf; instance is cleared only if it still refers to this service.
		stop();
		if(instance == this){
			instance = null;
		}
		LogTemp.warning(STR_LOG_HEADER + ":onDestroy()...");
	}

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	@Override
	public boolean onUnbind(Intent intent) {
		// Returning true makes the system call onRebind, instead of onBind, when clients bind
		// again later.
		return true;
	}

	@Override
	public void onRebind(Intent intent) {

	}

	//-----------------------------------------------------
	// LocalBinder : Service
	//-----------------------------------------------------
	public class LocalBinder extends Binder {

		/**
		 * Gives bound clients in the same process direct access to the service.
		 */
		public BCService getService() {
			return BCService.this;
		}

	}

	//-----------------------------------------------------
	// 외부호출함수
	//-----------------------------------------------------

	public static Intent getIntent() {

		// Intent whose only content is the action string naming the service.
		Intent intent = new Intent(STR_SERVICE_PACKAGE_NAME);

		return intent;
	}

	public ExecutorService getExecutorService() {
		return executorService;
	}

	public TaskSubmitter getTaskSubmitter() {
		return taskSubmitter;
	}

	public TaskTracker getTaskTracker() {
		return taskTracker;
	}

	public SharedPreferences getSharedPreferences() {
		return sharedPrefs;
	}

	public List<Runnable> getTaskList() {
		return taskList;
	}

	public Future<?> getFutureTask() {
		return futureTask;
	}

	/**
	 * Releases the running slot, submits the next queued task if there is one, and decrements the
	 * tracker for the task that finished. TimeEvent calls it right after addTask, so with an empty
	 * queue the slot is freed as soon as the check is submitted; the single-thread executor still
	 * runs the checks one after another.
	 */
	public void runTask() {
		synchronized (taskList) {
			running = false;
			futureTask = null;
			if (!taskList.isEmpty()) {
				Runnable runnable = taskList.get(0);
				taskList.remove(0);
				running = true;
				futureTask = BCService.this.getTaskSubmitter().submit(runnable);
				if (futureTask == null)
					BCService.this.getTaskTracker().decrease();
			}
		}
		BCService.this.getTaskTracker().decrease();
	}

	/**
	 * Counts the task first, then submits it directly when nothing is queued or running, otherwise
	 * queues it for runTask; a failed submit undoes the count.
	 */
	private void addTask(Runnable runnable) {
		BCService.this.getTaskTracker().increase();
		synchronized (taskList) {
			if (taskList.isEmpty() && !running) {
				running = true;
				futureTask = BCService.this.getTaskSubmitter().submit(runnable);
				if (futureTask == null)
					BCService.this.getTaskTracker().decrease();
			} else {
				taskList.add(runnable);
			}
		}
	}

	/**
	 * Registers bcReceiver for the alarm action; unregisterBCReceiver later sets the field to
	 * null, so after stop there is no receiver left to register.
	 */
	private void registerBCReceiver() {
		LogTemp.warning(STR_LOG_HEADER + ":registerBCReceiver()");
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(STR_ACTION_NOTIFICATION_ALRAM);
		registerReceiver(bcReceiver, intentFilter);
	}

	private void unregisterBCReceiver() {
		if (bcReceiver != null) {
			unregisterReceiver(bcReceiver);
			bcReceiver = null;
		}
		LogTemp.warning(STR_LOG_HEADER + ":unregisterBCReceiver()");
	}

	/**
	 * Runs on the executor thread, submitted from onCreate.
	 */
	private void start() {
		LogTemp.warning(STR_LOG_HEADER + ":start()");
		registerBCReceiver();
		if (IsAlarm) {
			registerAlarm(getApplicationContext());
		}
	}

	/**
	 * Each group of cleanup steps has its own try block, so a failure in the Wi-Fi receiver step
	 * does not prevent the alarm, executor, socket and timer cleanup, although an exception inside
	 * the middle block skips the rest of that block. stopSelf is called last.
	 */
	public void stop() {
		try {
			if (wifiReceiver != null) {
				unregisterReceiver(wifiReceiver);
				wifiReceiver = null;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			// Alarm 취소
			if (IsAlarm) {
				unregisterAlarm(getApplicationContext());
			}

			unregisterBCReceiver();

			if (executorService != null) {
				executorService.shutdown();
			}

			if (m_socketManager != null) {
				SocketManager.closeSocket();
				m_socketManager = null;
			}

			if (bcTimer != null) {
				bcTimer.cancel();
				bcTimer = null;
			}

			if (timerStatus != null) {
				timerStatus.cancel();
				timerStatus = null;
			}
			if (timerTaskStatus != null) {
				timerTaskStatus.cancel();
				timerTaskStatus = null;
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			stopSelf();
		} catch (Exception e) {
			e.printStackTrace();
		}

		LogTemp.warning(STR_LOG_HEADER + ":stop()");
	}

	/**
	 * The first alarm fires 10 s from now and then every 10 s with RTC_WAKEUP; the PendingIntent
	 * is kept in sender so unregisterAlarm can cancel that same one.
	 */
	public void registerAlarm(Context context) {
		LogTemp.warning(STR_LOG_HEADER + ":registerAlarm()");
		// Alarm Receiver 등록
		Intent intent = new Intent(STR_ACTION_NOTIFICATION_ALRAM);
		sender = PendingIntent.getBroadcast(context, INT_ALARM_CODE, intent, 0);
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		am.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 10000L, 10000L, sender);
	}

	public void unregisterAlarm(Context context) {

		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

		if (sender != null) {
			am.cancel(sender);
		}

		LogTemp.warning(STR_LOG_HEADER + ":unregisterAlarm()");
	}

	public void setIsAlarm(boolean isAlarm) {
		IsAlarm = isAlarm;
	}

	//--------------------------------------------------------------------------
	// Alarm
	//--------------------------------------------------------------------------
	public void TimeEvent() {

		// Ignores calls less than 10 s after the last accepted one, so extra alarm deliveries do
		// nothing. A check is queued only while the main UI is visible, the screen is unlocked,
		// MainActivity is neither checking errors nor printing, no SendTask holds the socket, and
		// the phone is connected with an address to a network whose SSID carries the printer
		// marker.
		if (System.currentTimeMillis() - PrintCheckTime < 10000L) {
			return;
		}

		PrintCheckTime = System.currentTimeMillis();

		LogTemp.warning(STR_LOG_HEADER + ":TimeEvent()");
		IsWifiConnected = false;
		if (MainActivity.s_wfMgr != null && (MainActivity.m_IsHiddenUI == false && (BCUtils.IsLockedScreen(getApplicationContext()) == false))) {
			if (MainActivity.m_IsCheckErrorList == false && MainActivity.s_IsCheckPrinting == false && MainActivity.s_IsBusyPrinterSocket == false) {
				WifiInfo wifiInfo = MainActivity.s_wfMgr.getConnectionInfo();
				if (wifiInfo != null) {
					NetworkInfo.DetailedState ds = WifiInfo.getDetailedStateOf(wifiInfo.getSupplicantState());
					if (ds != null) {
						if (wifiInfo.getSSID().contains("PhotoBee-") && wifiInfo.getIpAddress() != 0 && (ds == NetworkInfo.DetailedState.CONNECTED || ds == NetworkInfo.DetailedState.OBTAINING_IPADDR)) {
							IsWifiConnected = true;
						}
					}
				}
			}
		}

		// addTask submits at once when idle, and runTask then frees the slot for the next tick.
		if (IsWifiConnected) {
			addTask(new CheckPrinterStatusTask(this));
			runTask();
		}

	}


	private long m_clickTime;
	private ListView m_listViewWifi;
	private TextView m_tvWifiDialogPowerCheck;
	private TextView m_tvWifiDialogHeader;
	private WifiAdapter m_wifiAdapter;
	private ProgressBar m_wifiPro;


	//--------------------------------------------------------------------------
	// Class : CheckPrinterStatusTask
	//--------------------------------------------------------------------------
	private class CheckPrinterStatusTask implements Runnable {

		/**
		 * Sends the socket status command, reads until the printer closes the stream keeping the
		 * last chunk, and joins bytes 1 and 0 into a four-digit code, so a reply starting "00 00"
		 * gives "0000". Codes in the first list close an open warning popup and those in the
		 * second list open one, through messages 102 and 101 to MainActivity's handler;
		 * s_IsOpenWarningPopupMsg keeps each message from being sent while the popup is already in
		 * that state. The reply's hex is stored in MainActivity.m_errorArray, and the socket is
		 * closed in every case.
		 */
		final BCService bcService;

		private CheckPrinterStatusTask(BCService bcService) {
			this.bcService = bcService;
		}

		@Override
		public void run() {
			InputStream in = null;
			byte[] buffer = new byte[65536 - 4096];
			byte[] bytes = null;
			try {

				SocketManager.sendMsg(CookPrint.get_print_1());
				in = SocketManager.getSocket().getInputStream();


				// The read length goes to the shared field m_readLangth.
				while ((m_readLangth = in.read(buffer)) != -1) {

					bytes = new byte[m_readLangth];

					System.arraycopy(buffer, 0, bytes, 0, m_readLangth);

					LogTemp.error("$$$$$$$$ 받은 데이터->" + ComFun.byteArrayToHex(bytes));
				}

				if (bytes != null) {
					MainActivity.m_errorArray = ComFun.byteArrayToHex(bytes).split(" ");
					String strError = MainActivity.m_errorArray[1] + MainActivity.m_errorArray[0];

					if (strError.equals("0000") || strError.equals("6830")) {//정상상태, 출력상태 -> 에러/경고 팝업창 띄우지 말아야 함
						if (s_IsOpenWarningPopupMsg == true) {//에러/경고 팝업창 띄워져 있으면 닫아야함
							MainActivity.getInstance().bcHandler.sendEmptyMessage(102);
						}
					} else if (strError.equals("8000") || strError.equals("8100") || strError.equals("8300") || strError.equals("8400") || strError.equals("8f00") || strError.equals("9000") || strError.equals("9100")
							|| strError.equals("b000")
							|| strError.equals("6000")
							|| strError.equals("b800")
							|| strError.equals("b900")
							|| strError.equals("ba00")) {
						if (s_IsOpenWarningPopupMsg == false) {//에러/경고 팝업창 안열려져 있으면
							MainActivity.getInstance().bcHandler.sendEmptyMessage(101);//여기서 팝업창 띄우기
						}
					}
				}
			} catch (Exception e) {
				LogTemp.error(e.getMessage());
			} finally {
				try {
					SocketManager.closeSocket();
					if (in != null) {
						in.close();
					}
				} catch (IOException e) {
					LogTemp.error(e.getMessage());
				}
			}
		}
	}

	/**
	 * Delegates to PowerManager.isScreenOn.
	 */
	public boolean IsScreenOnMode() {
		return powerMgr.isScreenOn();
	}
	//--------------------------------------------------------------------------
	
	/* 
	 * 프린터 인포 코드로 펌웨어 업데이트 가능 여부 확인
	 * return
	 * true: 업데이트 진행 가능
	 * false: 업데이트 불가 코드
	 */
	private boolean isFW_Info(Context context, String errorCode) {
		// Returns false for each state code in the list below and true for any other; SendTask
		// passes the code built from the first two reply bytes.
		boolean rs = true;
		LogTemp.error("isError 인포 코드-> " + errorCode);
		if (errorCode.equals("6000")) {
			rs = false;
		} else if (errorCode.equals("6810")) {
			rs = false;
		} else if (errorCode.equals("6830")) {
			rs = false;
		} else if (errorCode.equals("6e00")) {
			rs = false;
		} else if (errorCode.equals("6f00")) {
			rs = false;
		} else if (errorCode.equals("7800")) {
			rs = false;
		} else if (errorCode.equals("7fff")) {
			rs = false;
		}

		return rs;
	}

	/*
	 * return
	 * true: 일반 
	 * false: 중지
	 */
	private boolean isInfo(Context context, String errorCode) {
		// Works like isFW_Info, but for its two codes it also shows a dialog on the given context
		// before returning false.
		boolean rs = true;
		LogTemp.error("isError 인포 코드-> " + errorCode);
		if (errorCode.equals("6000")) {
			AlertDialog.Builder alert = new AlertDialog.Builder(context);
			alert.setMessage(context.getString(R.string.msg_status_info_6000)).setCancelable(false).setPositiveButton(context.getString(R.string.word_ok), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {

				}
			});

			AlertDialog alertDialog = alert.create();
			alertDialog.setCancelable(false);
			alertDialog.show();
			rs = false;
		} else if (errorCode.equals("7800")) {
			AlertDialog.Builder alert = new AlertDialog.Builder(context);
			alert.setMessage(context.getString(R.string.msg_status_info_7800)).setCancelable(false).setPositiveButton(context.getString(R.string.word_ok), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {

				}
			});

			AlertDialog alertDialog = alert.create();
			alertDialog.setCancelable(false);
			alertDialog.show();

			rs = false;
		}

		return rs;
	}

	/**
	 * Read by CheckPrinterStatusTask to decide whether an open or close message is needed; reset
	 * in onCreate.
	 */
	public static boolean s_IsOpenWarningPopupMsg = false;
	/**
	 * Latest dialog shown by showAlert or wifiShowList; closeAlert dismisses it and showAlertError
	 * treats a non-null value as an alert still on screen.
	 */
	private AlertDialog m_alert;

	public void closeAlert() {
		if (m_alert != null) {
			m_alert.dismiss();
			m_alert = null;
		}
	}

	public AlertDialog showAlert(Context context, int title, int msg) {
		try {
			return showAlert(context, context.getString(title), context.getString(msg), null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public AlertDialog showAlert(Context context, String title, String msg) {
		return showAlert(context, title, msg, null);
	}

	/**
	 * Builds the default dialog layout with title and message; the OK button dismisses first and
	 * then runs clickListener. The new dialog replaces m_alert without dismissing the previous
	 * one, and any exception, such as one from a context that cannot host a window, returns null.
	 */
	public AlertDialog showAlert(final Context context, String title, String msg, final View.OnClickListener clickListener) {
		try {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View customLayout = inflater.inflate(R.layout.default_dialog, null);
			TextView tv_dialog_title = (TextView) customLayout.findViewById(R.id.tv_dialog_title);
			tv_dialog_title.setText(title);
			TextView tv_dialog_message = (TextView) customLayout.findViewById(R.id.tv_dialog_message);
			tv_dialog_message.setText(msg);

			final AlertDialog.Builder alert = new AlertDialog.Builder(context);
			final AlertDialog alertDialog = alert.create();
			alertDialog.setCancelable(false);
			alertDialog.setView(customLayout);

			alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					dialog.dismiss();
				}
			});

			Button btn_ok = (Button) customLayout.findViewById(R.id.btn_ok);
			btn_ok.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					alertDialog.dismiss();
					if (clickListener != null) {
						clickListener.onClick(v);
					}
				}
			});

			m_alert = alertDialog;
			alertDialog.show();
			return alertDialog;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public void wifiShowList(Context context) {
		wifiShowList(context, false);
	}

	/**
	 * Opens the device chooser and starts scanning. The views and the adapter are assigned before
	 * wifiInit runs, because wifiInit clears and toggles them; m_alert is created afterwards, and
	 * its cancel listener stops all scans.
	 */
	public void wifiShowList(Context context, boolean doBle) {
		m_wifiArray.clear();

		// wifi disable인 경우 wifi enable 시킴
		if (m_wfMgr.isWifiEnabled() == false) {

			if (MainActivity.m_IsNeedRestoreNetworkConfig == false) {
				// 복원할 네트워크 정보를 저장
				ComFun.SaveNetworkInfo(m_wfMgr);
			}

			m_wfMgr.setWifiEnabled(true);
			MainActivity.m_IsNeedRestoreNetworkConfig = true;
		}

		WifiInfo wifiInfo = m_wfMgr.getConnectionInfo();
		NetworkInfo.DetailedState ds = WifiInfo.getDetailedStateOf(wifiInfo.getSupplicantState());

		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View customLayout = inflater.inflate(R.layout.wifi_dialog, null);

		TextView tv_wifi_dialog_header = (TextView) customLayout.findViewById(R.id.tv_wifi_dialog_header);
		m_listViewWifi = (ListView) customLayout.findViewById(R.id.lv_wifi_dialog);
		m_wifiPro = (ProgressBar) customLayout.findViewById(R.id.lv_wifi_dialog_pro);
		m_tvWifiDialogPowerCheck = (TextView) customLayout.findViewById(R.id.tv_wifi_dialog_power_check);
		m_tvWifiDialogHeader = (TextView) customLayout.findViewById(R.id.tv_wifi_dialog_header);

		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(m_listViewWifi.getLayoutParams());

		// The list is half as tall as the display is wide, so a display 1080 pixels wide gives a
		// list 540 pixels high.
		params.height = m_display.getWidth() / 2;
		m_listViewWifi.setLayoutParams(params);

		m_wifiAdapter = new WifiAdapter(context, R.layout.wifi_list_cell, m_wifiArray);
		m_listViewWifi.setAdapter(m_wifiAdapter);
		m_listViewWifi.setVisibility(View.VISIBLE);
		m_wifiPro.setVisibility(View.GONE);
		tv_wifi_dialog_header.setText(R.string.msg_search_printer);

		Button btn_wifi_ok = (Button) customLayout.findViewById(R.id.btn_wifi_ok);
		btn_wifi_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// OK restarts the scan rather than closing the dialog.
				wifiInit(context, doBle);
			}
		});
		Button btn_wifi_cancel = (Button) customLayout.findViewById(R.id.btn_wifi_cancel);
		btn_wifi_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (m_alert != null) {
					m_alert.dismiss();
					// cancel after dismiss still delivers the cancel listener, which runs
					// wifiStop.
					m_alert.cancel();
					m_alert = null;
				}
			}
		});

		wifiInit(context, doBle);

		AlertDialog.Builder alert = new AlertDialog.Builder(context);
		m_alert = alert.create();
		m_alert.setCancelable(false);
		m_alert.setView(customLayout);
		m_alert.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				try {
					wifiStop();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		m_alert.show();
	}

	/**
	 * An empty SSID is refused before any task is created; a running BLE task is cancelled and
	 * replaced.
	 */
	private void connectBle(Context context, BleDevice ble, String ssid, String pwd) {
		LogTemp.log("connectBle: " + ble + ", " + ssid);
		if (TextUtils.isEmpty(ssid)) {
			showToast(R.string.msg_edit_empty_ssid);
			return;
		}
		if (m_checkBleTask != null) {
			m_checkBleTask.cancel(true);
			m_checkBleTask = null;
		}
		m_checkBleTask = new CheckBleTask(context, ble, ssid, pwd);
		m_checkBleTask.execute(new Boolean[]{});
	}

	/**
	 * The chooser is dismissed but m_alert keeps its reference; a running CheckWlanTask is
	 * cancelled and replaced.
	 */
	public void connectWlan(Context context, NsdServiceInfo device) {
		LogTemp.log("connectWlan: " + device);
		if (m_alert != null) {
			m_alert.dismiss();
			m_alert.cancel();
		}
		if (m_checkWlanTask != null) {
			m_checkWlanTask.cancel(true);
			m_checkWlanTask = null;
		}
		m_checkWlanTask = new CheckWlanTask(context, device);
		m_checkWlanTask.execute(new Boolean[]{});
	}

	/**
	 * Same replacement rule, applied to the access-point task.
	 */
	private void connectWifi(Context context, ScanResult device, String pwd) {
		LogTemp.log("connectWifi: " + device);
		if (m_alert != null) {
			m_alert.dismiss();
			m_alert.cancel();
		}
		if (m_checkApTask != null) {
			m_checkApTask.cancel(true);
			m_checkApTask = null;
		}
		m_checkApTask = new CheckApTask(context, device, pwd);
		m_checkApTask.execute(new Boolean[]{});
	}

	private CheckWlanTask m_checkWlanTask;
	/**
	 * Sends Wi-Fi credentials to the printer over Bluetooth LE, then finds the printer on the
	 * network by the IP it reports and opens a session. The window is 120 s and is restarted when
	 * provisioning and when discovery begin. The constructor needs an Activity context for
	 * initWlanDiscover.
	 */
	public class CheckBleTask extends AsyncTask<Boolean, Boolean, Boolean> {
		String logWifi;
		private Context context;

		boolean connected = false;
		private NsdServiceInfo device = null;
		private String ip = null;
		private String ssid = null;
		private String pwd = null;
		boolean discovering = false;
		BleDevice bleDevice = null;

		int timeSet;
		long timeSave;

		public CheckBleTask(Context context, BleDevice bleDevice, String ssid, String pwd) {
			LogTemp.error("CheckBleTask " + bleDevice + ", " + ssid);
			m_context = context;
			this.context = context;
			this.bleDevice = bleDevice;
			this.ssid = ssid;
			this.pwd = pwd;
			showProgress(context, R.string.msg_wait_send_info);
			timeSet = 120000; // 120초 설정
			timeSave = System.currentTimeMillis();
			avocadoManager.initWlanDiscover((Activity) context);
		}

		/**
		 * Clears the session flag first so an older session cannot satisfy the wait loop; any
		 * failed provisioning step stops configuration and clears discovering, which ends the
		 * wait.
		 */
		private void configureNetwork() {
			bWlanConnected = false;
			discovering = true;
			timeSave = System.currentTimeMillis();
			updateProgress(context, R.string.msg_wait_send_info);
			avocadoManager.configureNetwork(bleDevice, ssid, pwd, new AvocadoConfigureCallback() {
				@Override
				public void onStartFailed(String message) {
					Logger.i("Start to fail " + message);
					discovering = false;
				}

				@Override
				public void onStartConnect() {
					Logger.i("Start to connect to Bluetooth");
				}

				@Override
				public void onConnected(boolean isSuccess, BleDevice bleDevice, BleException exception) {
					Logger.i("Bluetooth connection ended isSuccess = " + isSuccess);
					if (!isSuccess) {
						avocadoManager.stopConfigure();
						discovering = false;
					}
				}

				@Override
				public void onAuthenticated(boolean isSuccess) {
					Logger.i("Certification isSuccess = " + isSuccess);
					if (!isSuccess) {
						avocadoManager.stopConfigure();
						discovering = false;
					}
				}

				@Override
				public void onSendInfo(boolean isSuccess) {
					Logger.i("send data isSuccess = " + isSuccess);
					if (!isSuccess) {
						avocadoManager.stopConfigure();
						discovering = false;
					}
				}

				@Override
				public void onDeviceConnectWlan(boolean isSuccess, byte[] data) {
					Logger.e("Distribution network results isSuccess = " + isSuccess + " " + (int) data[0]);
					// The first byte of data is the provisioning state: 0x01 in progress, 0x02
					// joined, 0x04 failed, and any other value fails with an alert shown right
					// here.
					if (data[0] == 0x01) {
						Logger.e("The device is connecting to the network");
						updateProgress(context, R.string.msg_wait_connect_print_wifi);
					} else if (data[0] == 0x02) {
						Logger.e("The device connects to the network successfully");
						ip = "";
						// A join report must be exactly five bytes, the state plus four IP bytes;
						// each byte is masked with 0xFF so 0xC0 becomes 192 rather than -64. With
						// any other length ip stays empty, no discovery starts, and the task waits
						// until timeout.
						if (data.length == 5) {
							for (int i = 1; i < data.length; i++) {
								int num = data[i] & 0xFF;
								Logger.e("num = " + num);
								if (i != data.length - 1) {
									ip += num + ".";
								} else {
									ip += num;
								}
							}
						}
						if(!TextUtils.isEmpty(ip)) {
							Logger.e("Get ip = " + ip);
							try {
								startWlanDiscover();
							} catch (Exception e) {
								e.printStackTrace();
							}
						} else {
							Logger.e("Unable to get the ip");
						}
						avocadoManager.stopConfigure();
					} else if (data[0] == 0x04) {
						Logger.e("Device failed to connect to the network");
						avocadoManager.stopConfigure();
						discovering = false;
					} else {
						Logger.e("Device failed to connect to the network");
						avocadoManager.stopConfigure();
						discovering = false;
						closeProgress();
						closeAlert();
						showAlert(m_context, R.string.word_connect_fail, R.string.msg_connect_print_wifi_fail);
					}
				}
			});
		}
		/**
		 * Restarts the window and connects to the first resolved service whose host equals the
		 * reported IP; device == null keeps a second match from connecting again.
		 */
		private void startWlanDiscover() {
			updateProgress(context, R.string.msg_wait_search);
			discovering = true;
			timeSave = System.currentTimeMillis();
			avocadoManager.startWlanDiscover(new WlanDiscoverCallback() {
				@Override
				public void onDiscoveryStarted() {
					Logger.e("Service discovery started");
				}

				@Override
				public void onServiceFound(NsdServiceInfo info) {
					Logger.e("Service discovery success " + info);
				}

				@Override
				public void onServiceLost(NsdServiceInfo info) {
					Logger.e("service lost: " + info);
				}

				@Override
				public void onDiscoveryStopped(String message) {
					Logger.e("Discovery stopped: " + message);
					discovering = false;
				}

				@Override
				public void onStartDiscoveryFailed(String message, int error) {
					Logger.e("Discovery failed: Error code:" + error);
					discovering = false;
				}

				@Override
				public void onStopDiscoveryFailed(String message, int error) {
					Logger.e("Discovery failed: Error code:" + error);
				}

				@Override
				public void onResolveFailed(NsdServiceInfo info, int errorCode) {
					Logger.e("Resolve failed: " + errorCode);
					discovering = false;
				}

				@Override
				public void onServiceResolved(final NsdServiceInfo info) {
					Logger.e("Resolve Succeeded. " + info);
					for (Map.Entry<String, byte[]> entry : info.getAttributes().entrySet()) {
						Logger.d("key = " + entry.getKey() + (" value = " + (entry.getValue() == null ? "null" : new String(entry.getValue()))));
					}
					if (device == null && info.getHost().getHostAddress().equalsIgnoreCase(ip)) {
						avocadoManager.stopWlanDiscover();
						connectDevice(info);
					}
				}
			});
		}

		private void connectDevice(final NsdServiceInfo device) {
			try {
				updateProgress(context, R.string.msg_wait_connect);
				this.device = device;
				connectWlanDevice(device);
			} catch (Exception e) {
				e.printStackTrace();
				discovering = false;
			}
		}

		@Override
		protected Boolean doInBackground(Boolean... arg0) {
			LogTemp.error("CheckBleTask.doInBackground()");
			try {
				configureNetwork();
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
			boolean isConnect = false;
			while (discovering) {
				try {
					Thread.sleep(500);
					LogTemp.error("CheckBleTask.doInBackground() waiting");
					if (isWlanConnected()) {
						isConnect = true;
						break;
					} else {
						if (isCancelled() == true) {
							break;
						}// 사용자가 작업 취소 할 때 까지
						// 제한 시간 넘으면 return false;
						boolean isTimeout = ComFun.checkToTime(timeSave, timeSet);
						if (isTimeout) {
							break;
						}
					}
				} catch (Exception e) {
					LogTemp.error(e.toString());
				}
			}
			return isConnect;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			LogTemp.error("CheckBleTask.onPostExecute() 접속 상태 성공? 실패?->" + result);
			BCService.this.closeProgress();
		}
	}

	private CheckBleTask m_checkBleTask;
	/**
	 * Joins the printer's access point with the given password, waits until the phone holds an
	 * address on that SSID, derives the printer's IP from it and connects to the service found at
	 * that IP. Both waits use a 10 s window, restarted before discovery. When the session opened,
	 * onPostExecute starts the same follow-up queries as connectWlanDeviceCallback.
	 */
	public class CheckApTask extends AsyncTask<Boolean, Boolean, Boolean> {
		String logWifi;
		private Context context;

		boolean connected = false;
		private NsdServiceInfo device = null;
		private ScanResult scanResult = null;
		private String ip = null;
		private String ssid = null;
		private String pwd = null;
		boolean discovering = false;
		boolean authenticating = false;
		private BroadcastReceiver supplicantReceiver = null;

		int timeSet;
		long timeSave;

		public CheckApTask(Context context, ScanResult scanResult, String pwd) {
			LogTemp.error("CheckApTask " + scanResult);
			this.context = context;
			this.scanResult = scanResult;
			this.ssid = scanResult.SSID;
			this.pwd = pwd;
			showProgress(context, R.string.msg_wait);
			timeSet = 10000; // 10초 설정
			timeSave = System.currentTimeMillis();
		}

		private void connectAP(ScanResult device, String pwd) {

			try {
				// Without fine location permission nothing is configured and authenticating stays
				// false, so doInBackground fails on its first check unless the phone is already on
				// the SSID.
				if (ActivityCompat.checkSelfPermission(BCService.this, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
					return;
				}
				updateProgress(context, R.string.msg_wait_wifi);

				WifiConfiguration conf = new WifiConfiguration();
				// WifiConfiguration expects the SSID and keys in double quotes.
				conf.SSID = "\"" + device.SSID + "\"";
				conf.priority = 999999;

				// The key setup follows the scan result's capabilities: WEP uses the password as
				// key 0, WPA as the pre-shared key, and any other network is set up without a key.
				if (device.capabilities.contains("WEP")) {
					// WEP 인 경우
					conf.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
					conf.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
					conf.allowedProtocols.set(WifiConfiguration.Protocol.WPA);
					conf.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
					conf.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);
					conf.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
					conf.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40);
					conf.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP104);
					conf.wepKeys[0] = "\"" + pwd + "\"";
					conf.wepTxKeyIndex = 0;
				} else if (device.capabilities.contains("WPA")) {
					// WPA 인 경우
					conf.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
					conf.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
					conf.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
					conf.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
					conf.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
					conf.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
					conf.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
					conf.preSharedKey = "\"" + pwd + "\"";
				} else {
					// 비밀번호가 없는 경우 인듯.
					conf.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);

					conf.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
					conf.allowedProtocols.set(WifiConfiguration.Protocol.WPA);

					conf.allowedAuthAlgorithms.clear();
					conf.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);

					conf.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40);
					conf.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP104);
					conf.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
					conf.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
				}


				int networkId = -1;
				List<WifiConfiguration> configuredList = m_wfMgr.getConfiguredNetworks();
				if (configuredList != null) {
					for (int i = 0; i < configuredList.size(); i++) {
						WifiConfiguration wfc = configuredList.get(i);

						// A saved network matching the quoted or bare SSID is reused; otherwise
						// the new configuration is added and saved. A networkId of -1 after that
						// means the add failed, and no switch is attempted.
						if (wfc.SSID.equals(conf.SSID) || wfc.SSID.equals(device.SSID)) {
							networkId = wfc.networkId;
							break;
						}
					}
				}
				if (networkId == -1) {
					networkId = m_wfMgr.addNetwork(conf);
					m_wfMgr.saveConfiguration();
				}
				if (networkId != -1) {
					m_wfMgr.disconnect();
					m_wfMgr.enableNetwork(networkId, true);
					m_wfMgr.reconnect();
				}
				authenticating = true;
				IntentFilter filter = new IntentFilter();
				filter.addAction(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION);
				// An authentication error from the supplicant clears authenticating, which makes
				// the wait loop return false; any other state change sets it again.
				registerReceiver(supplicantReceiver = new BroadcastReceiver() {
					@Override
					public void onReceive(Context context, Intent intent) {
						String action = intent.getAction();
						if (action.equals(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION)) {
							int supl_error = intent.getIntExtra(WifiManager.EXTRA_SUPPLICANT_ERROR, -1 /* ignore */);
							if (supl_error == WifiManager.ERROR_AUTHENTICATING) {
								authenticating = false;
								LogTemp.error("ERROR_AUTHENTICATING 인증 오류~~~~~~!!!!!!!");
							} else {
								authenticating = true;
							}
						}
					}
				}, filter);
			} catch (Exception e) {
				e.printStackTrace();
				authenticating = false;
			}
		}
		/**
		 * discovering is set only once discovery has actually started; connectDevice stops
		 * discovery before connecting.
		 */
		private void startWlanDiscover() {
			avocadoManager.startWlanDiscover(new WlanDiscoverCallback() {
				@Override
				public void onDiscoveryStarted() {
					Logger.d("Service discovery started");
					updateProgress(context, R.string.msg_wait_search);
					discovering = true;
				}

				@Override
				public void onServiceFound(NsdServiceInfo info) {
					Logger.e("Service discovery success " + info);
				}

				@Override
				public void onServiceLost(NsdServiceInfo info) {
					Logger.e("service lost: " + info);
				}

				@Override
				public void onDiscoveryStopped(String message) {
					Logger.i("Discovery stopped: " + message);
				}

				@Override
				public void onStartDiscoveryFailed(String message, int error) {
					Logger.e("Discovery failed: Error code:" + error);
					discovering = false;
				}

				@Override
				public void onStopDiscoveryFailed(String message, int error) {
					Logger.e("Discovery failed: Error code:" + error);
				}

				@Override
				public void onResolveFailed(NsdServiceInfo info, int errorCode) {
					Logger.e("Resolve failed: " + errorCode);
					discovering = false;
				}

				@Override
				public void onServiceResolved(final NsdServiceInfo info) {
					Logger.e("Resolve Succeeded. " + info);
					for (Map.Entry<String, byte[]> entry : info.getAttributes().entrySet()) {
						Logger.d("key = " + entry.getKey() + (" value = " + (entry.getValue() == null ? "null" : new String(entry.getValue()))));
					}
					if (device == null && info.getHost().getHostAddress().equalsIgnoreCase(ip)) {
						connectDevice(info);
					}
				}
			});
		}

		private void connectDevice(final NsdServiceInfo device) {
			try {
				updateProgress(context, R.string.msg_wait_connect);
				avocadoManager.stopWlanDiscover();
				this.device = device;
				connectWlanDevice(device);
			} catch (Exception e) {
				e.printStackTrace();
				discovering = false;
			}
		}

		@Override
		protected Boolean doInBackground(Boolean... arg0) {
			LogTemp.error("CheckApTask doInBackground");
			try {
				connectAP(scanResult, pwd);
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
			while (true) {
				try {
					Thread.sleep(500);
					if (isCancelled()) {
						return false;
					}
					if (!connected) {
						WifiInfo wifiInfo = m_wfMgr.getConnectionInfo();
						if (wifiInfo != null) {
							NetworkInfo.DetailedState ds = WifiInfo.getDetailedStateOf(wifiInfo.getSupplicantState());
							final String sc = "\"" + ssid + "\"";
							if (ds == NetworkInfo.DetailedState.CONNECTED || ds == NetworkInfo.DetailedState.OBTAINING_IPADDR) {
								if(!sc.equals(wifiInfo.getSSID())) {
									return false;
								}
								if (wifiInfo.getIpAddress() != 0) {
									int intaddr = wifiInfo.getIpAddress();
									ip = String.format("%d.%d.%d.%d", (intaddr & 0xff), (intaddr >> 8 & 0xff), (intaddr >> 16 & 0xff), 1);
									connected = true;
									// Waits 3 s after joining before discovery starts.
									Thread.sleep(3000);
									break;
								}
							}
						}
						if (!authenticating) {
							return false;
						}
						// Keeps polling within the window and fails once it has passed.
						if (!ComFun.checkToTime(timeSave, timeSet)) {// 제한 시간 넘으면 return false;
							continue;
						}
						return false;
					} else {
						if (ComFun.checkToTime(timeSave, timeSet)) {// 제한 시간 넘으면 return false;
							return false;
						}
					}
				} catch (Exception e) {
					LogTemp.error(e.toString());
				}
			}
			try {
				timeSave = System.currentTimeMillis();
				startWlanDiscover();
			} catch (Exception e) {
				LogTemp.error(e.toString());
				return false;
			}
			// Then waits for the session flag, with the window restarted above.
			while (true) {
				try {
					Thread.sleep(500);
					if (isWlanConnected()) {
						return true;
					} else {
						if (isCancelled() == true) {
							return false;
						}// 사용자가 작업 취소 할 때 까지
						// 제한 시간 넘으면 return false;
						boolean isTimeout = ComFun.checkToTime(timeSave, timeSet);
						if (isTimeout) {
							return false;
						}
					}
				} catch (Exception e) {
					LogTemp.error(e.toString());
				}
			}
		}

		@Override
		protected void onPostExecute(Boolean result) {
			LogTemp.error("CheckApTask 접속 상태 성공? 실패?->" + result);
			releaseSupplicantReceiver();
			BCService.this.closeProgress();
			if (result) {
				getWlanDeviceInfo(wlanDeviceInfoListener);
				mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						getWlanSleepTime(wlanSleepTimeListener);
					}
				}, 1000);
				mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						startLoopStatus();
					}
				}, 2000);
			}
			try {
				Thread.sleep(2000);
			} catch (Exception e) {
				LogTemp.error(e.toString());
			}
		}

		@Override
		protected void onCancelled(Boolean result) {
			releaseSupplicantReceiver();
		}

		/**
		 * Unregistering is wrapped because the receiver may never have been registered; the field
		 * is cleared so a second call does nothing.
		 */
		private void releaseSupplicantReceiver() {
			if (supplicantReceiver != null) {
				try {
					unregisterReceiver(supplicantReceiver);
				} catch (Exception e) {
					e.printStackTrace();
				}
				supplicantReceiver = null;
			}
		}
	}
	private CheckApTask m_checkApTask;

	private ArrayList<Parcelable> m_wifiArray = new ArrayList<>();
	private Parcelable m_wd;
	private AlertDialog m_alert2;

	/**
	 * Keeps its own copy of the device list; updateData replaces the copy and refreshes the view.
	 * Each row's tag holds its device, and row clicks are handled by the adapter itself.
	 */
	private class WifiAdapter extends ArrayAdapter<Object> implements View.OnClickListener {
		private int resource;
		private List<Parcelable> items;
		private Context context;

		public WifiAdapter(Context context, int resource, List<Parcelable> data) {
			super(context, resource);

			this.context = context;
			items = new ArrayList<>();
			if (data != null) {
				items.addAll(data);
			}

			this.resource = resource;
		}

		public void updateData(List<Parcelable> data) {
			items = new ArrayList<>();
			if (data != null) {
				items.addAll(data);
			}
			this.notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return items == null ? 0 : items.size();
		}

		@Override
		public View getView(int pos, View view, ViewGroup parent) {
			CellHolder holder;
			// New rows get a holder; reused rows fetch it from their tag, which is set again on
			// every call.
			if (view == null) {
				LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				view = inflater.inflate(resource, parent, false);

				holder = new CellHolder();
				holder.llWifiCellLine = (LinearLayout) view.findViewById(R.id.ll_wifi_cell_line);
				holder.llWifiCellLine.setOnClickListener(this);
				holder.ivWifiName = (ImageView) view.findViewById(R.id.iv_wifi_cell);
				holder.tvWifiName = (TextView) view.findViewById(R.id.tv_wifi_cell);
			} else {
				holder = (CellHolder) view.getTag();
			}

			if (items != null && items.size() > pos) {
				Parcelable item = items.get(pos);
				String str = getItemName(item);
				int icon = getItemIcon(item);

				holder.tvWifiName.setText(str);
				holder.ivWifiName.setBackgroundResource(icon);
				holder.llWifiCellLine.setTag(item);
			}
			view.setTag(holder);
			return view;
		}
		/**
		 * A click counts only when ComFun.checkToTime reports 500 ms since the last accepted one,
		 * which blocks double taps. The device comes from the row's tag, and scanning stops before
		 * any connection dialog opens. Access points get a password dialog filled with the saved
		 * password, service records connect at once, and BLE devices get a dialog listing nearby
		 * SSIDs to send to the printer.
		 */
		@Override
		public void onClick(View v) {
			// 0.5초 판단하여, 최초터치인지 더블클릭인지 한다.
			if (ComFun.checkToTime(m_clickTime, 500)) {
				m_clickTime = System.currentTimeMillis();
			} else {
				return;
			}

			m_wd = (Parcelable) v.getTag();
			if (m_wd == null) {
				return;
			}

			wifiStop();
			
			if(v.getId() == R.id.ll_wifi_cell_line) {
				// wifi 접속
				if (ScanResult.class.isInstance(m_wd)) {
					final String ssid = ((ScanResult)m_wd).SSID;
					// wifi 접속 창을 구현한다.
					LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					View wifiCustomLayout = inflater.inflate(R.layout.wifi_ssid_password, null);

					TextView tv_wifi_dialog_header = (TextView) wifiCustomLayout.findViewById(R.id.tv_wifi_dialog_header);

					TextView tv_wifi_ssid = (TextView) wifiCustomLayout.findViewById(R.id.tv_wifi_ssid);
					TextView tv_wifi_pwd = (TextView) wifiCustomLayout.findViewById(R.id.tv_wifi_pwd);
					Spinner spn_wifi_ssid = (Spinner) wifiCustomLayout.findViewById(R.id.spn_wifi_ssid);
					final EditText et_wifi_pwd = (EditText) wifiCustomLayout.findViewById(R.id.et_wifi_pwd);

					tv_wifi_dialog_header.setText(R.string.msg_edit_empty_password);
					tv_wifi_ssid.setText(R.string.word_ssid);
					tv_wifi_pwd.setText(R.string.word_password);

					tv_wifi_ssid.setVisibility(View.GONE);
					spn_wifi_ssid.setVisibility(View.GONE);

					et_wifi_pwd.setText(readPwd(ssid));

					final Context fContext = context;
					Button btn_wifi_ok = (Button) wifiCustomLayout.findViewById(R.id.btn_wifi_ok);
					btn_wifi_ok.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {

							if (m_alert2 != null) {
								m_alert2.dismiss();
								m_alert2 = null;
							}

							LogTemp.error("ssid: " + ssid);

							// 입력 받은 적용 wifi 비밀번호
							String psskey = et_wifi_pwd.getText().toString();
							// The entered password is saved for the SSID before connecting, so
							// readPwd returns it next time.
							savePwd(ssid, psskey);

							if (m_alert != null) {
								m_alert.dismiss();
								m_alert = null;
							}
							connectWifi(context, (ScanResult)m_wd, psskey);
						}
					});
					Button btn_wifi_cancel = (Button) wifiCustomLayout.findViewById(R.id.btn_wifi_cancel);
					btn_wifi_cancel.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (m_alert2 != null) {
								m_alert2.dismiss();
								m_alert2 = null;
							}
						}
					});
					AlertDialog.Builder alert = new AlertDialog.Builder(fContext);
					m_alert2 = alert.create();
					m_alert2.setCancelable(false);
					m_alert2.setView(wifiCustomLayout);
					m_alert2.show();
				} else if(NsdServiceInfo.class.isInstance(m_wd)) {
					NsdServiceInfo endpoint = (NsdServiceInfo) m_wd;
					connectWlan(context, endpoint);
				} else if (BleDevice.class.isInstance(m_wd)) {
					final BleDevice ble = (BleDevice) m_wd;

					LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					View wifiCustomLayout = inflater.inflate(R.layout.wifi_ssid_password, null);

					TextView tv_wifi_ssid = (TextView) wifiCustomLayout.findViewById(R.id.tv_wifi_ssid);
					TextView tv_wifi_pwd = (TextView) wifiCustomLayout.findViewById(R.id.tv_wifi_pwd);
					final Spinner spn_wifi_ssid = (Spinner) wifiCustomLayout.findViewById(R.id.spn_wifi_ssid);
					final EditText et_wifi_pwd = (EditText) wifiCustomLayout.findViewById(R.id.et_wifi_pwd);

					tv_wifi_ssid.setText(R.string.word_ssid);
					tv_wifi_pwd.setText(R.string.word_password);

					// SSIDs are listed once each, without empty names and without the printer's
					// own networks; if none remain, the current connection's SSID is added in the
					// form getSSID returns it.
					List<ScanResult> results = m_wfMgr.getScanResults();
					List<String> array = new ArrayList<>();
					if(results != null) {
						for (int i = 0; i < results.size(); i++) {
							ScanResult result = results.get(i);
							if (result != null && !StringUtil.isNullOrEmpty(result.SSID)) {
								if (!array.contains(result.SSID)) {
									if ((!result.SSID.contains("PhotoBee-")) && (!result.SSID.contains("PhotoBee X46"))) {
										array.add(result.SSID);
									}
								}
							}
						}
					}
					WifiInfo info = m_wfMgr.getConnectionInfo();
					if (info != null) {
						if (array.size() == 0) {
							array.add(info.getSSID());
						}
					}

					String ssidList[] = array.toArray(new String[array.size()]);
					final ArrayAdapter<String> adapter = new ArrayAdapter<>(m_context, android.R.layout.simple_dropdown_item_1line, ssidList);
					adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
					spn_wifi_ssid.setAdapter(adapter);
					spn_wifi_ssid.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
						@Override
						public void onItemSelected(AdapterView<?> adapterView, View view, int pos, long l) {
							// Picking an SSID fills in its saved password.
							String select_ssid = adapter.getItem(pos);
							String select_pwd = readPwd(select_ssid);
							et_wifi_pwd.setText(select_pwd);
							LogTemp.warning("selected ssid:" + select_ssid);
						}

						@Override
						public void onNothingSelected(AdapterView<?> adapterView) {

						}
					});

					// Preselects the current network by comparing the quoted name, since getSSID
					// returns it in quotes.
					if(info != null) {
						for (int i = 0; i < ssidList.length; i++) {
							final String sc = "\"" + ssidList[i] + "\"";
							if (sc.equals(info.getSSID())) {
								spn_wifi_ssid.setSelection(i);
								break;
							}
						}
					}
					final Context fContext = context;
					Button btn_wifi_ok = (Button) wifiCustomLayout.findViewById(R.id.btn_wifi_ok);
					btn_wifi_ok.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							MainActivity.s_imm.hideSoftInputFromWindow(et_wifi_pwd.getWindowToken(), 0);

							if (m_alert2 != null) {
								m_alert2.dismiss();
								m_alert2 = null;
							}

							// 입력 받은 ssid
							final String ssid = spn_wifi_ssid.getSelectedItem().toString();
							LogTemp.error("입력된 ssid: " + ssid);

							// 입력 받은 적용 wifi 비밀번호
							final String psskey = et_wifi_pwd.getText().toString();
							savePwd(ssid, psskey);

							if (m_alert != null) {
								m_alert.dismiss();
								m_alert = null;
							}

							// The BLE task starts 500 ms after the dialogs close.
							mHandler.postDelayed(new Runnable() {
								@Override
								public void run() {
									connectBle(context, ble, ssid, psskey);
								}
							}, 500);
						}
					});
					Button btn_wifi_cancel = (Button) wifiCustomLayout.findViewById(R.id.btn_wifi_cancel);
					btn_wifi_cancel.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							MainActivity.s_imm.hideSoftInputFromWindow(et_wifi_pwd.getWindowToken(), 0);
							if (m_alert2 != null) {
								m_alert2.dismiss();
								m_alert2 = null;
							}
						}
					});
					AlertDialog.Builder alert = new AlertDialog.Builder(fContext);
					m_alert2 = alert.create();
					m_alert2.setCancelable(false);
					m_alert2.setView(wifiCustomLayout);
					m_alert2.show();
				}
			}
		}
	}

	/**
	 * View references of one list row, stored as the row's tag.
	 */
	static class CellHolder {
		LinearLayout llWifiCellLine;
		ImageView ivWifiName;
		TextView tvWifiName;
	}
	private Display m_display;


	/**
	 * Stops a running discovery before starting a new one; the context must be an Activity for
	 * initWlanDiscover. Resolved services are added to the chooser and lost ones removed, both
	 * matched by name.
	 */
	private void wlanInit(final Context context) {
		Logger.d("wlanInit " + isDiscovering);
		if (isDiscovering) {
			try {
				avocadoManager.stopWlanDiscover();
			} catch (Exception e) {
				e.printStackTrace();
			}
			isDiscovering = false;
		}
		avocadoManager.initWlanDiscover((Activity) context);
		avocadoManager.startWlanDiscover(new WlanDiscoverCallback() {
			@Override
			public void onDiscoveryStarted() {
				Logger.d("Service discovery started");
				isDiscovering = true;
			}

			@Override
			public void onServiceFound(NsdServiceInfo endpoint) {
				Logger.e("Service discovery success " + endpoint);
			}

			@Override
			public void onServiceLost(NsdServiceInfo endpoint) {
				Logger.e("service lost: " + endpoint);
				removeItem(endpoint);
			}

			@Override
			public void onDiscoveryStopped(String serviceType) {
				Logger.i("Discovery stopped: " + serviceType);
				isDiscovering = false;
			}

			@Override
			public void onStartDiscoveryFailed(String serviceType, int errorCode) {
				Logger.e("Discovery failed: Error code:" + errorCode);
				isDiscovering = false;
			}

			@Override
			public void onStopDiscoveryFailed(String serviceType, int errorCode) {
				Logger.e("Discovery failed: Error code:" + errorCode);
			}

			@Override
			public void onResolveFailed(NsdServiceInfo serviceInfo, int errorCode) {
				Logger.e("Resolve failed: " + errorCode);
			}

			@Override
			public void onServiceResolved(final NsdServiceInfo info) {
				Logger.e("Resolve Succeeded. " + info);
				for (Map.Entry<String, byte[]> entry : info.getAttributes().entrySet()) {
					Logger.d("key = " + entry.getKey() + (" value = " + (entry.getValue() == null ? "null" : new String(entry.getValue()))));
				}
				addItem(info);
			}
		});
	}
	private void wlanStop() {
		if (isDiscovering) {
			try {
				avocadoManager.stopWlanDiscover();
			} catch (Exception e) {
				e.printStackTrace();
			}
			isDiscovering = false;
		}
	}
	private boolean isDiscovering = false;

	/**
	 * Turns Bluetooth on if needed. When a scan is already running it is stopped, and the method
	 * calls itself again after 2 s instead of scanning now. Found devices are added to the
	 * chooser, and the flag is cleared when the scan finishes.
	 */
	private void bleInit(final Context context){
		Logger.d("bleInit " + isBleDiscovering);
		final BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		if (!mBluetoothAdapter.isEnabled()) {
			mBluetoothAdapter.enable();
		}
		if (isBleDiscovering) {
			try {
				avocadoManager.stopScanBluetooth();
			} catch (Exception e) {
				e.printStackTrace();
			}
			isBleDiscovering = false;
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					bleInit(context);
				}
			}, 2000);
			return;
		}
		isBleDiscovering = true;
		avocadoManager.startScanBluetooth(new AvocadoBluetoothScanCallback() {
			@Override
			public void onScanning(BleDevice ble) {
				Logger.e("Scan to device " + ble.getMac() + " scanRecord = " + HexUtil.formatHexString(ble.getScanRecord(), true));
				Logger.e("Resolve Succeeded. " + ble);
				addItem(ble);
			}

			@Override
			public void onScanStarted(boolean success) {

			}

			@Override
			public void onScanFinished(List<BleDevice> list) {
				isBleDiscovering = false;
			}
		});
	}

	private void bleStop(){
		if(isBleDiscovering){
			try {
				avocadoManager.stopScanBluetooth();
			} catch (Exception e) {
				e.printStackTrace();
			}
			isBleDiscovering = false;
		}
	}

	private boolean isBleDiscovering = false;
	private void wifiInit(){
		wifiInit(m_context, true);
	}

	/**
	 * Clears the list and shows the spinner, registers a new WifiScanReceiver for scan results and
	 * starts an access-point scan, then starts service discovery when connection info is available
	 * and, if doBle is true, a BLE scan. The chooser views must already exist, as wifiShowList
	 * arranges.
	 */
	private void wifiInit(final Context context, boolean doBle){
		LogTemp.warning("wifiInit "+ doBle);

		m_wifiArray.clear();
		m_wifiAdapter.clear();

		m_tvWifiDialogPowerCheck.setVisibility(View.GONE);

		m_listViewWifi.setVisibility(View.INVISIBLE);
		m_wifiPro.setVisibility(View.VISIBLE);

		try {
			if (wifiReceiver != null) {
				unregisterReceiver(wifiReceiver);
				wifiReceiver = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The previous receiver was unregistered just above, so one scan receiver is registered at
		// a time.
		wifiReceiver = new WifiScanReceiver(this);
		registerReceiver(wifiReceiver, new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
		m_wfMgr.startScan();

		if (m_wfMgr.getConnectionInfo() != null) {
			wlanInit(context);
		}

		if(doBle){
			bleInit(context);
		}
	}

	/**
	 * Unregisters the scan receiver and stops whichever discoveries are running; each step checks
	 * its own flag or field, so a second call does nothing more.
	 */
	private void wifiStop() {

		LogTemp.warning("wifiStop " + isDiscovering + ", " + isBleDiscovering);

		try {
			if (wifiReceiver != null) {
				unregisterReceiver(wifiReceiver);
				wifiReceiver = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		if(isDiscovering) {
			wlanStop();
		}
		if (isBleDiscovering) {
			bleStop();
		}
	}


	/**
	 * Adds an item unless one with the same display name is already listed; for example two
	 * service records without names both map to the same placeholder, so only the first appears.
	 */
	final void addItem(Parcelable item) {
		if(item == null) {
			return;
		}
		boolean isAdd = true;
		String str = getItemName(item);
		for (int i = 0; i < m_wifiArray.size(); i++) {
			String str2 = getItemName(m_wifiArray.get(i));
			if(str.equals(str2)) {
				isAdd = false;
				break;
			}
		}
		if(isAdd) {
			m_wifiArray.add(item);
			updateList();
		}
	}

	/**
	 * Removes the first item with the same display name and refreshes only when something was
	 * removed.
	 */
	private void removeItem(Parcelable item) {
		if(item == null) {
			return;
		}
		boolean isRemove = false;
		String str = getItemName(item);
		for (int i = 0; i < m_wifiArray.size(); i++) {
			String str2 = getItemName(m_wifiArray.get(i));
			if(str.equals(str2)) {
				isRemove = true;
				m_wifiArray.remove(i);
				break;
			}
		}
		if(isRemove) {
			updateList();
		}
	}

	/**
	 * Posts the refresh 100 ms later through mHandler instead of touching the views from the
	 * calling callback. The spinner hides only once something is listed, and the empty-list hint
	 * shows while the list is empty.
	 */
	private void updateList() {
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				m_wifiAdapter.updateData(m_wifiArray);
				if (m_wifiArray.size() > 0) {
					m_listViewWifi.setVisibility(View.VISIBLE);
					m_wifiPro.setVisibility(View.GONE);
				}

				if (m_wifiArray.size() == 0) {
					m_tvWifiDialogPowerCheck.setVisibility(View.VISIBLE);
				} else {
					m_tvWifiDialogPowerCheck.setVisibility(View.GONE);
				}
			}
		}, 100);
	}

}

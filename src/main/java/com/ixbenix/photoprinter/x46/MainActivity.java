/*
 * Runs the home screen: after runtime permissions it lists MediaStore albums as a header plus a
 * three-per-row grid, shows the printer state from a bound BCService, and opens the photo editor
 * for a shared, captured or chosen image. In the background it checks a web service for newer
 * printer firmware, downloads it with an additive checksum, and uploads printer error logs kept in
 * preferences. Much state is public static, including the preferences, WifiManager, editor image
 * paths and the request URL s_urlPath, which several AsyncTasks share. onResume leads to startApp,
 * which rebuilds the screen each time; closing runs RestoreNetworkInfo, which switches back to the
 * saved network and sends pending logs once.
 */
package com.ixbenix.photoprinter.x46;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.DetailedState;
import android.net.Uri;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;

import com.ixbenix.photoprinter.Attach.PhotoChoice;
import com.ixbenix.photoprinter.Common.ComFun;
import com.ixbenix.photoprinter.Common.LogTemp;
import com.ixbenix.photoprinter.PhotoEdit.EditMain;
import com.ixbenix.photoprinter.PhotoSend.CookPrint;
import com.ixbenix.photoprinter.Setting.MainSetting;
import com.ixbenix.photoprinter.Setting.MainSettingWifiBC;
import com.ixbenix.photoprinter.WebPay;
import com.ixbenix.photoprinter.ixbenix.BCMemoryBoss;
import com.ixbenix.photoprinter.ixbenix.BCPrinterErrorList;
import com.ixbenix.photoprinter.ixbenix.BCService;
import com.ixbenix.photoprinter.ixbenix.BCUtils;
import com.gallanor.avocado.lib.AvocadoManager;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import io.netty.util.internal.StringUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Vector;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;

/**
 * Also acts as the click listener for the toolbar buttons, the printer area and the album header
 * cell; grid cells use PhotoAlbumAdapter's own listener.
 */
public class MainActivity extends Activity implements View.OnClickListener
{
    /**
     * Time of the last accepted tap; the activity's onClick and the adapter's onClick both read
     * and update it, so the 500 ms throttle spans both.
     */
    private long            m_clickTime;
    private Context         m_context;
    private Display         m_display;
    /**
     * Running additive checksum of the downloaded firmware bytes; reset to zero in each
     * HttpDownLoadTask constructor and compared in its onPostExecute.
     */
    private long            m_checkSum;
    /**
     * Set to true by the first onRegistered broadcast and never reset in this class.
     */
    private boolean			m_isRegIdStart = false;
    private ImageView		m_ivEditor;
    private ImageView		m_ivPrinter;
    private LinearLayout	m_layoutPrinter;
    private TextView		m_tvPrinter;


    /**
     * Shared by the firmware download, the network restore and the broadcast waits; each user
     * cancels it and sets it to null when done.
     */
    private ProgressDialog m_progressDialog;



    /**
     * Values parsed by firmwarDown from the check reply: server firmware version, file size in
     * bytes (parsed as an int for the progress maximum and the loop end), file name, and checksum
     * text in lowercase.
     */
    private String	m_serverVer = "";
    private String	m_serverFileSize = "";
    private String	m_serverFileName = "";
    private String	m_serverCheckSum = "";


    /**
     * In-memory list of printer errors waiting for upload; filled from preferences by
     * AddErrorListByPrefs and by handler message 101, and sent by CheckSendErrorLog.
     */
    public BCPrinterErrorList	m_ErrorList;

    /**
     * Saved printer MAC, device firmware version and print total, read from preferences by
     * versionCheck and put into the check URL; m_mac also goes into the firmware URL.
     */
    private String 	m_mac = "";
    private String 	m_version = "";
    private String	m_total_count = "";



    /**
     * Editor for s_prefs_main_info, shared by static helpers; every write in this class ends with
     * commit, which writes synchronously.
     */
    public static SharedPreferences.Editor 	s_editor;
    /**
     * Set to ask for an album reload; onResume clears it only after reloading, which it does only
     * while s_IsExceptHideUI is false.
     */
    public static boolean					s_isReLoad;

    public static boolean					s_isEdit;

    /**
     * The main_info preferences, opened in startApp; static helpers such as IsAgreedPrivacy meet a
     * null field if called before that.
     */
    public static SharedPreferences s_prefs_main_info;


    private View					m_headerView;


    private ListView				m_listView;

    private int						m_totalIndex;
    /**
     * Passed to PhotoChoice as max_count; consentCheck sets it to 1.
     */
    private int						m_maxCount;

    /**
     * m_cursor reads the file path of a shared image; m_cursorBucket and m_cursorImageCount are
     * AlbumTask's queries. Each is closed after use and again in onDestroy if still open.
     */
    private Cursor					m_cursor;
    private Cursor					m_cursorBucket;
    private Cursor					m_cursorImageCount;


    private DisplayImageOptions     m_options;


    /**
     * m_arrayList holds one Data per album with Camera first; AlbumTask.onPostExecute takes the
     * first as the header and packs the rest into m_arrayListThree, three per grid row.
     */
    private ArrayList<Data>			m_arrayList;
    private ArrayList<DataThree>	m_arrayListThree;

    private PhotoAlbumAdapter		m_adapter;

    private ImageView               m_ivPhotoAlbumTopPay;
    private ImageView               m_ivPhotoAlbumTopCamera;
    private ImageView               m_ivPhotoAlbumTopSetting;


    /**
     * Recycled and cleared in onDestroy.
     */
    public static Bitmap			s_canvasBitmap;


    public static boolean					s_isHeightLong;

    public static boolean					s_isPass;


    public static IntentFilter				s_receiverFilter;



    /**
     * Wi-Fi manager set in startApp and used by the static helpers wifiDiscon and
     * IsConnectedPrinter, which therefore rely on startApp having run.
     */
    public static WifiManager				s_wfMgr;



    /**
     * When false, RestoreNetworkInfo leaves the network as it is and only sends error logs;
     * startApp resets it to false.
     */
    public static boolean m_IsNeedRestoreNetworkConfig;

    private Handler m_close_Activity_Handler;

    /**
     * Makes the permission request happen at most once per activity instance; after that
     * checkPermission always goes on to startApp.
     */
    private boolean m_isPermissionRequested = false;
    /**
     * Guards registration of m_mainReceiver, since startApp runs on every onResume.
     */
    private boolean m_isMainReceiverRegistered = false;


    /**
     * Tests a fixed list of twelve permissions and either requests the array passed in or starts
     * the app. The tested list includes BLUETOOTH_ADMIN and not SYSTEM_ALERT_WINDOW, while
     * MANDATORY_PERMISSIONS is the reverse, so the request is built from the argument and not from
     * this test.
     */
    private void checkPermission(String[] permissions)
    {
        boolean bGrant = false;

        bGrant  =
                (checkSelfPermission(android.Manifest.permission.INTERNET) == PackageManager.PERMISSION_GRANTED &&
                        checkSelfPermission(android.Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED &&
                        checkSelfPermission(android.Manifest.permission.ACCESS_NETWORK_STATE) == PackageManager.PERMISSION_GRANTED &&
                        checkSelfPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED &&
                        checkSelfPermission(android.Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED &&
                        checkSelfPermission(android.Manifest.permission.GET_TASKS) == PackageManager.PERMISSION_GRANTED &&
                        checkSelfPermission(android.Manifest.permission.KILL_BACKGROUND_PROCESSES) == PackageManager.PERMISSION_GRANTED &&
                        checkSelfPermission(android.Manifest.permission.RECEIVE_BOOT_COMPLETED) == PackageManager.PERMISSION_GRANTED &&
                        checkSelfPermission(android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                        checkSelfPermission(android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                        checkSelfPermission(android.Manifest.permission.CHANGE_WIFI_STATE) == PackageManager.PERMISSION_GRANTED &&
                        checkSelfPermission(android.Manifest.permission.BLUETOOTH_ADMIN) == PackageManager.PERMISSION_GRANTED
                );


        // The first time any tested permission is missing, the request is made and startApp waits
        // for onRequestPermissionsResult; on every later call, granted or not, startApp runs.
        if (!bGrant && !m_isPermissionRequested)
        {
            m_isPermissionRequested = true;
            requestPermissions(permissions, MY_PERMISSION_REQUEST_NO);
        }
        else
            startApp();

    }


    /**
     * Permissions asked for in one request on API 23 and above, from onResume and from
     * onRequestPermissionsResult.
     */
    public static final String[]	MANDATORY_PERMISSIONS = {
            Manifest.permission.INTERNET,
            Manifest.permission.CAMERA,
            Manifest.permission.ACCESS_NETWORK_STATE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.GET_TASKS,
            Manifest.permission.KILL_BACKGROUND_PROCESSES,
            Manifest.permission.SYSTEM_ALERT_WINDOW,
            Manifest.permission.RECEIVE_BOOT_COMPLETED,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.CHANGE_WIFI_STATE
    };

    /**
     * Request code that ties onRequestPermissionsResult back to the request made in
     * checkPermission.
     */
    private final int                 MY_PERMISSION_REQUEST_NO                = 100;


    /**
     * Whatever the user chose, calling checkPermission here reaches startApp because
     * m_isPermissionRequested is already true; startApp runs before the loop, which only logs each
     * permission's result.
     */
    @Override
    public void onRequestPermissionsResult(int nRequestNo, String permissions[], int [] grantResults) {
       if (nRequestNo == MY_PERMISSION_REQUEST_NO) {
           int     cnt = permissions.length;
           LogTemp.error("Permission cnt = " + cnt);
           checkPermission(MANDATORY_PERMISSIONS);
           for (int i = 0; i < cnt; i++) {
               if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                   LogTemp.error("Permission[" + permissions[i] + "] = PERMISSION_GRANTED");
               } else {
                   LogTemp.error("permission[" + permissions[i] + "] always deny");
               }
           }
       }
    }




    public static boolean			s_isAuthenticating;
    public  static boolean          s_IsExceptHideUI = true;


    public static boolean s_IsBusyPrinterSocket = false;




    private BCMemoryBoss 				mMemoryBoss;



    /**
     * Set in onServiceConnected and cleared in onServiceDisconnected; initPrinter and the
     * printer-area tap check it for null before use.
     */
    private BCService bcService = null;
    /**
     * Passes messages to handleMessage through a weak reference; codes 101 and 102 are handled.
     */
    public BCHandler bcHandler;
    private ServiceConnection bcServiceConnection;


    /**
     * When true, RestoreNetworkInfo uses toasts instead of a progress dialog and does not wait for
     * the Wi-Fi change; set by the finish_home broadcast and cleared in startApp.
     */
    public static boolean m_IsHiddenUI;

    /**
     * Display width scaled by the short-to-long photo size ratio of BCService, set in startApp.
     */
    public static float	s_ssbb;

    /**
     * Once-only guard for CheckSendErrorLog, cleared in startApp.
     */
    public static boolean m_IsCheckErrorList = false;

    /**
     * Absolute path and FileProvider URI of the temp file the camera writes to; set on the camera
     * tap and read in onActivityResult.
     */
    public String m_ImageCapturePath;
    public Uri m_ImageCaptureUri = null;

    public static boolean s_IsSupporteBeforeAfter = false;

    private Handler m_take_pic_Handler;
    private Handler m_Restore_network_Handler;

    private ImageView m_ivPhotoAlbumTopPrintBy;
    private TextView	m_tvTopPayHave;
    private TextView m_tvPhotoAlbumNotImage;

    /**
     * Shared alert dialog reference; message 102 and onDestroy dismiss it and set it to null.
     */
    public static AlertDialog sm_alertdlg = null;


    public static final int     PRINT_PORT              = 9900;
    public static final String  PRINT_GATWAY            = "192.168.10.1";
    public static final String  PRINT_IP                = "192.168.10.2";
    public static final String  PRINT_IP_NEW            = "192.168.10.1";

    /**
     * Substring of an SSID that marks the printer's own Wi-Fi network; ConnectedInternet,
     * wifiDiscon, firmwarDown and IsConnectedPrinter test for it.
     */
    public static final String  PRINT_NAME              = "PhotoBee-";
    public static final String  PRINT_DEFAULT_PASSWORD  = "YOUR_PRINTER_PASSWORD";



    /**
     * Returns the activity stored in startApp, or null before startApp has run.
     */
    public static MainActivity    getInstance() { return sm_instance; }
    private static MainActivity   sm_instance;

    public static String          sm_regId;



    /**
     * Only sets up the handler, the service binding and the SDK; the layout and the rest of the
     * state are built by startApp, which onResume reaches through the permission check.
     */
    @Override protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        LogTemp.warning("MainActivity onCreate()");


        bcHandler = new BCHandler(this);


        bindBCService();

        initAvocado();



    }







    /**
     * Binds BCService once; the non-null connection field blocks a second bind until
     * unbindBCService clears it.
     */
    private void bindBCService()
    {
        if (bcServiceConnection != null)
            return;

        bcServiceConnection = new ServiceConnection()
        {
            @Override public void onServiceConnected(ComponentName className, IBinder binder)
            {
                BCService service = ((BCService.LocalBinder) binder).getService();
                bcService = service;
                // Printer connect and disconnect events may arrive off the UI thread, so each
                // posts initPrinter to it to refresh the icon, name and editor button; info,
                // status and sleep events are only logged.
                service.setPrinterListener(new BCService.OnPrinterListener()
                {
                    @Override public void onConnected()
                    {
                        runOnUiThread(new Runnable()
                        {
                            @Override public void run()
                            {
                                initPrinter();
                            }
                        });
                    }

                    @Override public void onDisconnected()
                    {
                        runOnUiThread(new Runnable()
                        {
                            @Override public void run()
                            {
                                initPrinter();
                            }
                        });
                    }

                    @Override public void onInfo(Map<String, Object> map)
                    {
                        LogTemp.info("OnPrinterListener.onInfo: " + map);
                    }

                    @Override public void onStatus(Map<String, Object> map)
                    {
                        LogTemp.info("OnPrinterListener.onStatus: " + map);
                    }

                    @Override public void onSleepTime(int time)
                    {
                        LogTemp.info("OnPrinterListener.onSleepTime: " + time);
                    }
                });

                // Refreshes the printer area right away, since the service may already hold a
                // printer.
                runOnUiThread(new Runnable()
                {
                    @Override public void run()
                    {
                        initPrinter();
                    }
                });

                // One second after binding, asks the service to reconnect to its printer with this
                // activity as context.
                bcHandler.postDelayed(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        bcService.reconnect(MainActivity.this);
                    }
                }, 1000);

            }

            @Override public void onServiceDisconnected(ComponentName className)
            {
                bcService = null;
            }
        };
        bindService(new Intent(this, BCService.class), bcServiceConnection, Context.BIND_AUTO_CREATE);
    }



    /**
     * Unbinds and clears the connection so bindBCService could bind again.
     */
    private void unbindBCService()
    {
        if (bcServiceConnection != null)
        {
            unbindService(bcServiceConnection);
            bcServiceConnection = null;
        }
    }

    public static String   LICENSE = "YOUR_AVOCADO_LICENSE";
    public static String    VENDOR = "YOUR_AVOCADO_VENDOR";


    /**
     * Initializes the SDK singleton with this activity and the LICENSE and VENDOR strings;
     * onCreate calls it once per activity instance.
     */
    private void initAvocado()
    {
        LogTemp.warning("AvocadoManager initSDK ");
        AvocadoManager.getInstance().initSDK(this, LICENSE, VENDOR);
    }



    /**
     * Sets up everything that needs permissions: resets shared flags, reads display, Wi-Fi and
     * preference handles, handles an image shared through EXTRA_STREAM or else runs the firmware
     * and error-log checks, then builds the screen and registers the broadcast receiver. It runs
     * on each onResume once permissions are settled, so its steps must tolerate repeats: the
     * receiver and memory callback register only once, and the layout is rebuilt each time.
     */
    public void startApp()
    {
        // Detects a second launcher start while this activity is not the task root; it only logs,
        // and setup continues.
        if (!isTaskRoot())
        {
            final Intent intent = getIntent();
            if (intent != null)
            {
                final String intentAction = intent.getAction();
                if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && intentAction != null && intentAction.equals(Intent.ACTION_MAIN))
                {
                    LogTemp.error("중복 실행");
                }
            }
        }



        // Shared static flags are reset so a new start does not inherit state from an earlier one,
        // such as an error log already marked as sent.
        m_IsCheckErrorList = false;
        m_IsNeedRestoreNetworkConfig = false;
        s_IsSupporteBeforeAfter = false;
        sm_alertdlg = null;

        s_IsCheckPrinting = false;
        s_IsBusyPrinterSocket = false;

        m_IsHiddenUI = false;

        m_IsNeedRestoreNetworkConfig = false;

        m_context = this;

        m_ErrorList = new BCPrinterErrorList();
        sm_instance = this;




	    m_display = ((WindowManager)m_context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        // The float casts keep a ratio below one from being truncated to 0 by integer division.
        s_ssbb = m_display.getWidth() * ((float)BCService.PHOTO_SIZE_SHORT / (float)BCService.PHOTO_SIZE_LONG);


		s_imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);


        s_wfMgr = (WifiManager)m_context.getSystemService(Context.WIFI_SERVICE);

        s_prefs_main_info = m_context.getSharedPreferences("main_info", Activity.MODE_PRIVATE);
        s_editor = s_prefs_main_info.edit();


        // Extras are present when another app shares an image; EXTRA_STREAM then holds its URI.
        Bundle startBundle = getIntent().getExtras();

        if(startBundle != null)
        {
            Uri imageUri = (Uri)startBundle.getParcelable(Intent.EXTRA_STREAM);

            LogTemp.error("공유받은 Uri->"+imageUri);

            if (imageUri != null && !imageUri.equals("")) {
                // Tells an open editor and photo chooser to cancel before the editor is started
                // with the shared image.
                ComFun.sendBC(m_context, "com.ixbenix.photoprinter.PhotoEdit.EditMain", "cancel");
                ComFun.sendBC(m_context, "com.ixbenix.photoprinter.attach.Photochoice", "cancel");

                String imagePath = "";

                try
                {
                    // First tries the MediaStore DATA column for a file path; a provider without
                    // that column makes getColumnIndexOrThrow throw, which leads to the copy
                    // fallback below.
                    String[] projection = { MediaStore.Images.Media.DATA };
                    m_cursor = getContentResolver().query(imageUri, projection, null, null, null);
                    int column_index = m_cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                    m_cursor.moveToFirst();

                    imagePath = m_cursor.getString(column_index);

                    LogTemp.error("공유받은 이미지->"+imagePath);

                    // The editor reads the image through these statics: a single-entry path array,
                    // the path to send, and the type image_1.
                    s_imagePath = new String[1];
                    s_imagePath[0] = imagePath;
                    s_imagePathSendJPEG = imagePath;
                    s_type = "image_1";

                    Intent intent = new Intent(m_context, EditMain.class);
                    startActivity(intent);

                } catch (Exception e) {

                    try {
                        // Copies the shared content to a cache file and opens the editor on that
                        // path; if this also fails, only a toast is shown.
                        imagePath = copySharedImage(imageUri);

                        s_imagePath = new String[1];
                        s_imagePath[0] = imagePath;
                        s_imagePathSendJPEG = imagePath;
                        s_type = "image_1";
                        Intent intent = new Intent(m_context, EditMain.class);
                        startActivity(intent);
                    } catch (Exception e1) {
                        showToast(R.string.msg_file_not);
                    }

                }
                // Closes the path cursor whichever branch ran; onDestroy closes it again if it is
                // still open.
                try {
                    if (m_cursor != null && !m_cursor.isClosed()) {
                        m_cursor.close();
                    }
                } catch (Exception e) {
                    LogTemp.error( e.toString());
                }
            }
            else
            {
                // Extras without a shared image: checks for updates when online, otherwise moves
                // stored error logs into memory for a later upload.
                if (ConnectedInternet())
                {
                    versionCheck();
                }
                else
                {
                    AddErrorListByPrefs();
                }
            }
        }
        else
        {
            // A plain launch always goes to versionCheck, which tests the connection itself.
            versionCheck();
        }



        // Builds the layout, image loader, printer area and album list.
        consentCheck();

        // Other screens send this action with a result extra to drive m_mainReceiver.
        IntentFilter mainFilter = new IntentFilter();
        mainFilter.addAction("com.ixbenix.photoprinter.x46.MainActivity");
        if (!m_isMainReceiverRegistered)
        {
            registerReceiver(m_mainReceiver, mainFilter);
            m_isMainReceiverRegistered = true;
        }

        getSharedPreferences("my_info", Activity.MODE_PRIVATE);

		// The memory callback is registered only once; onDestroy unregisters it.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH && mMemoryBoss == null)
		{
            mMemoryBoss			= new BCMemoryBoss(this);
			registerComponentCallbacks(mMemoryBoss);
		}

        // Passes the Wi-Fi manager to ComFun.SaveNetworkInfo on every start; the save_network_info
        // broadcast result calls it too.
        ComFun.SaveNetworkInfo(s_wfMgr);
    }

    /**
     * Moves error logs stored in preferences into m_ErrorList and clears the stored copy. The
     * three keys hold underscore-joined lists that line up by index: error_macs "M1_M2", error_cds
     * "C1_C2" and error_dts "D1_D2" give the entries (M1, C1, D1) and (M2, C2, D2). The code and
     * date lists need at least as many parts as the MAC list.
     */
    private void AddErrorListByPrefs()
    {

        String strMacs = s_prefs_main_info.getString("error_macs", "");
        String strErrorcds = s_prefs_main_info.getString("error_cds", "");
        String strErrordts = s_prefs_main_info.getString("error_dts", "");

        String[] strMacArr = strMacs.split("_");
        String[] strErrorcdArr = strErrorcds.split("_");
        String[] strErrordtArr = strErrordts.split("_");



        for (int i = 0; i < strMacArr.length; i++)
        {
            // Splitting an empty string yields one empty part, so this check turns an empty store
            // into no entries.
            if (strMacArr[i].length() > 0)
            {
                m_ErrorList.addErrorList(strMacArr[i], strErrorcdArr[i], strErrordtArr[i]);
            }
        }


        // Clearing after the copy keeps the same entries from being added again on the next start.
        s_editor.putString("error_macs", "");
        s_editor.putString("error_cds", "");
        s_editor.putString("error_dts", "");

        s_editor.commit();
    }

    /**
     * True only when a network is up and it is not the printer's Wi-Fi: mobile data counts, while
     * a Wi-Fi SSID containing PRINT_NAME is treated as offline.
     */
    public boolean ConnectedInternet()
    {
        if (!ComFun.isConnectionState(m_context))
        {
            LogTemp.error("인터넷 안됨");
        }
        else
        {
            if (ComFun.isConnectionWifiState(m_context))
            {
                WifiInfo wifiinfo = s_wfMgr.getConnectionInfo();

                if (wifiinfo.getSSID().contains(PRINT_NAME))
                {
                    LogTemp.error("WIFI 예시회사 입니다. 인터넷 안됨");
                }
                else
                {
                    LogTemp.error("WIFI 진짜진짜~ 인터넷 된당->");
                    return true;
                }
            }
            else
            {
                LogTemp.error("3G/LTE 인터넷 된당");
                return true;
            }
        }

        return false;
    }



	/**
	 * Online: sends any stored error logs, then, if a device firmware version is stored, queries
	 * the firmware check service one second later through HttpTask. Offline: moves stored error
	 * logs into memory instead.
	 */
	private void versionCheck()
	{


        if (ConnectedInternet())
        {


            m_version = s_prefs_main_info.getString("version", "");
            m_mac = s_prefs_main_info.getString("mac", "");
            m_total_count = s_prefs_main_info.getString("total_count", "");

            LogTemp.warning("error_macs:" + s_prefs_main_info.getString("error_macs", ""));
            LogTemp.warning("error_cds:" + s_prefs_main_info.getString("error_cds", ""));
            LogTemp.warning("error_dts:" + s_prefs_main_info.getString("error_dts", ""));

            // sendErrorList sets s_urlPath and starts its task first; HttpErrorList2Task copies
            // the URL when it is built, so overwriting s_urlPath for the check a second later does
            // not change the error upload.
            sendErrorList();

            // With no stored device firmware version there is nothing to compare, so the check is
            // skipped.
            if (m_version.equals(""))
            {
                LogTemp.error("내가 버전을 안가지고 있음 그냥 패스");
            }
            else
            {

                // The delay runs on a Handler of the UI thread, so HttpTask is built and started
                // there.
                new Handler().postDelayed(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        s_urlPath = "http://www.printer-service.example/check.asp?";

                        s_urlPath = s_urlPath + "COUNTRY=" + ComFun.getCountry(m_context);

                        s_urlPath = s_urlPath + "&MAC=" + m_mac;
                        s_urlPath = s_urlPath + "&VER="+m_version;
                        s_urlPath = s_urlPath + "&COUNT="+m_total_count;
                        s_urlPath = s_urlPath + "&OS=Android";
                        s_urlPath = s_urlPath + "&OSVER="+ComFun.getAppVersion(m_context);
                        m_httpTask = new HttpTask();
                        m_httpTask.execute();
                    }
                }, 1000);
            }

        }
        else
        {
            AddErrorListByPrefs();

        }
	}

	/**
	 * Uploads the error logs still in preferences as query parameters; HttpErrorList2Task clears
	 * them on a "0" reply or moves them into memory otherwise.
	 */
	private void sendErrorList()
	{
        if (s_prefs_main_info.getString("error_cds", "").length() > 0)
        {
            s_urlPath = "http://www.printer-service.example/errorlog.asp?";

            s_urlPath = s_urlPath + "COUNTRY=" + ComFun.getCountry(m_context);

            s_urlPath = s_urlPath + "&MAC="+ s_prefs_main_info.getString("error_macs", "");
            s_urlPath = s_urlPath + "&OS=Android";
            s_urlPath = s_urlPath + "&ERRORCD="+ s_prefs_main_info.getString("error_cds", "");
            s_urlPath = s_urlPath + "&ERRORDT="+ s_prefs_main_info.getString("error_dts", "");

            m_httpErrorList2Task = new HttpErrorList2Task();
            m_httpErrorList2Task.execute();
        }
	}

    /**
     * Builds the main screen each time startApp or a start or consent broadcast calls it: sets the
     * layout, configures the image loader, finds and wires the buttons, then refreshes the printer
     * area and starts the album load. setContentView replaces all views, so the view fields are
     * looked up again every time.
     */
    private void consentCheck()
    {
        setContentView(R.layout.photo_album_list);

        // Thumbnails are decoded with a power-of-two sample size in RGB_565, cached in memory and
        // on disk, and turned according to their EXIF data.
        m_options = new DisplayImageOptions.Builder()
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .cacheOnDisc(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();

        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getBaseContext())
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .denyCacheImageMultipleSizesInMemory()
                .diskCacheFileNameGenerator(new Md5FileNameGenerator())
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .memoryCacheSize(2 * 1024 * 1024)
                .memoryCacheExtraOptions((m_display.getWidth() / 3) - 1, (m_display.getWidth() / 3) - 1)
                .build();
        m_imageLoader.init(config);

        m_maxCount = 1;

        m_listView = (ListView)findViewById(R.id.lv_photo_album);

        m_ivPhotoAlbumTopPay = (ImageView)findViewById(R.id.iv_photo_album_top_pay);
        m_ivPhotoAlbumTopPay.setOnClickListener(this);

        m_layoutPrinter = (LinearLayout) findViewById(R.id.layout_printer);
        m_layoutPrinter.setOnClickListener(this);
        m_ivPrinter = (ImageView) findViewById(R.id.iv_printer);
        m_tvPrinter = (TextView) findViewById(R.id.tv_printer);
		// Starts with the not-connected icon; initPrinter below replaces it.
		m_ivPrinter.setBackgroundResource(R.drawable.icn_wifi_2);

        m_ivPhotoAlbumTopCamera = (ImageView)findViewById(R.id.iv_photo_album_top_camera);
        m_ivPhotoAlbumTopCamera.setOnClickListener(this);

        m_ivEditor = (ImageView) findViewById(R.id.iv_photo_album_top_editor);
        m_ivEditor.setOnClickListener(this);

        m_ivPhotoAlbumTopSetting = (ImageView)findViewById(R.id.iv_photo_album_top_setting);
        m_ivPhotoAlbumTopSetting.setOnClickListener(this);

        m_tvPhotoAlbumNotImage = (TextView)findViewById(R.id.tv_photo_album_not_image);

        initPrinter();
        initAlbum();
    }


    /**
     * Shows the printer name and a connection icon from the bound service, and shows the web
     * editor button only when a MAC is known. Without a service or name, the text falls back to
     * the new-printer string. A connected printer gets a steady Wi-Fi or Wi-Fi Direct icon;
     * otherwise the matching disconnected icon blinks. It runs on the UI thread, from consentCheck
     * and from the service callbacks posted with runOnUiThread.
     */
    public void initPrinter()
    {
        String printerName = "";
        String printerMac = "";

        if (bcService != null)
        {
            printerName = bcService.getPrinterName();
			// A Wi-Fi Direct link leaves the MAC empty, which hides the editor button below.
			if (bcService.isWifiDirect())
            {
				printerMac = "";
			}
			else
            {
				printerMac = bcService.getPrinterMac();
			}
        }

        if (StringUtil.isNullOrEmpty(printerName))
        {
            printerName = getString(R.string.word_new_printer);
        }
        // The views exist only after consentCheck, while the service can connect earlier; this
        // check skips the view update until then.
        if (m_ivPrinter != null && m_tvPrinter != null)
        {
            if (bcService != null && bcService.isConnected())
            {
				if (bcService.isWifiDirect())
                {
					m_ivPrinter.setBackgroundResource(R.drawable.icn_wifi_direct);
				}
				else
                {
					m_ivPrinter.setBackgroundResource(R.drawable.icn_wifi);
				}
                // Stops any blink left over from a disconnected state.
                m_ivPrinter.clearAnimation();
            }
            else
            {
                if(bcService != null)
                {
					if (bcService.isWifiDirect())
                    {
						m_ivPrinter.setBackgroundResource(R.drawable.icn_wifi_direct2);
					}
					else
                    {
						m_ivPrinter.setBackgroundResource(R.drawable.icn_wifi_2);
					}

                    // The blink is attached while waiting for a connection; loadAnimation's result
                    // is checked before use.
                    final Animation an = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.blink);
                    if (an != null)
                    {
                        m_ivPrinter.setAnimation(an);
                    }
                }
                else
                {
					m_ivPrinter.setBackgroundResource(R.drawable.icn_wifi_2);
                    final Animation an = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.blink);
                    if (an != null)
                    {
                        m_ivPrinter.setAnimation(an);
                    }
                }
            }
            m_tvPrinter.setText(printerName);
        }


        // the web editor button needs a printer MAC, which a Wi-Fi Direct connection does not give
        if (m_ivEditor != null)
        {
            if (!StringUtil.isNullOrEmpty(printerMac))
            {
                m_ivEditor.setVisibility(View.VISIBLE);
            }
            else
            {
                m_ivEditor.setVisibility(View.GONE);

            }
        }

    }



    /**
     * Restarts the album load: the old header and adapter are removed first so the new AlbumTask
     * does not add a second header, and a running task is cancelled.
     */
    public void initAlbum()
    {
        if (m_headerView != null)
        {
            m_listView.removeHeaderView(m_headerView);
            m_listView.setAdapter(null);
        }

        if(m_albumTask != null)
        {
            m_albumTask.cancel(true);	m_albumTask = null;
        }

        try
        {
            m_albumTask = new AlbumTask();
            m_albumTask.execute();
        }
        catch (Exception ex)
        {
            LogTemp.error("initAlbum 에러->"+ex.toString());
        }
    }

    /**
     * On API 23 and above, startApp is reached through checkPermission; older versions call it
     * directly. Either way the screen is rebuilt on each resume.
     */
    @Override
    protected void onResume()
    {
        super.onResume();

        LogTemp.warning("MainActivity onResume()");

        if(Build.VERSION.SDK_INT >= 23)
        {
            {
                checkPermission(MANDATORY_PERMISSIONS);
            }
        }
        else
        {
            startApp();
        }


        s_isEdit = false;

        // A pending reload runs only while s_IsExceptHideUI is false; otherwise the flag stays set
        // for a later resume.
        if(s_isReLoad)
        {

            if(!s_IsExceptHideUI)
            {
                initAlbum();
                s_isReLoad = false;
            }
        }
    }

    @Override
    protected void onStop()
    {
        super.onStop();

        LogTemp.warning("MainActivity onStop()");
    }

    @Override
    protected void onPause()
    {
        super.onPause();

        LogTemp.warning("MainActivity onPause()");
    }

    @Override
    protected void onStart()
    {
        super.onStart();

        LogTemp.warning("MainActivity onStart()");
    }

    @Override
    protected void onRestart()
    {
        super.onRestart();

        LogTemp.warning("MainActivity onRestart()");
    }

    /**
     * Returns the album already collected with this bucket id, or null; AlbumTask uses it to skip
     * buckets it has seen before.
     */
    private Data getItemCount(String albumId)
	{
    	if(m_arrayList != null)
    	{
    		for(int i=0; i<m_arrayList.size(); i++)
    		{
    			Data data = m_arrayList.get(i);
    			if(data != null && data.bucketId.equals(albumId))
    			{
    				return data;
    			}
    		}
    	}

    	return null;
	}


    /**
     * Back asks for confirmation instead of closing: OK restores the saved network and finishes,
     * Cancel does nothing. Returning without calling super keeps the default back handling from
     * running.
     */
    @Override public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        if(keyCode == KeyEvent.KEYCODE_BACK)
        {
            AlertDialog.Builder builder = new AlertDialog.Builder(m_context);
            builder
                    .setMessage(m_context.getString(R.string.msg_really_finish))
                    .setCancelable(false)
                    .setPositiveButton(m_context.getString(R.string.word_ok), new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int id)
                        {
                            RestoreNetworkInfo();
                            MainActivity.this.finish();
                        }
                    })
                    .setNegativeButton(m_context.getString(R.string.word_cancel), new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int id)
                        {
                        }
                    });

            AlertDialog alert = null;
            alert = builder.create();
            alert.setCancelable(false);
            alert.show();
            return false;
        }



        return super.onKeyDown(keyCode, event);
    }


    /**
     * Taps that fail ComFun.checkToTime with the 500 ms window are ignored; only accepted taps
     * update m_clickTime.
     */
    @Override
    public void onClick(View v)
    {
        if(!ComFun.checkToTime(m_clickTime, 500))
        {
            return;
        }

        m_clickTime = System.currentTimeMillis();

        switch (v.getId())
        {


            // The header album cell carries its Data as the view tag, set in
            // AlbumTask.onPostExecute.
            case R.id.fl_photo_album_list_cell_top:
            {
                Data data = (Data)v.getTag();


                Intent intent = new Intent(m_context, PhotoChoice.class);
                intent.putExtra("bucket_id", data.bucketId);
                intent.putExtra("bucket_name", data.bucketName);
                intent.putExtra("max_count", m_maxCount);
                startActivity(intent);
                break;
            }

            // Connected: opens the Wi-Fi printer settings. Not connected: reconnects to a saved
            // printer, or shows the Wi-Fi list to pick one. Without a bound service the tap does
            // nothing.
            case R.id.layout_printer:
            {
                if(bcService != null)
                {
                    if(bcService.isConnected())
                    {
                        Intent intent = new Intent(m_context, MainSettingWifiBC.class);
                        startActivity(intent);
                    }
                    else
                    {
                        if(bcService.getSavedPrinter() != null)
                        {
                            bcService.reconnect(m_context);
                        }
                        else
                        {
                            bcService.wifiShowList(m_context, true);
                        }
                    }
                }

                break;
            }



            // The button is visible only after initPrinter read a non-empty MAC from the service,
            // so bcService is set when this runs.
            case R.id.iv_photo_album_top_editor:
            {

                // the editor page expects the MAC without colons, padded or cut to 16 characters
                String newMac = bcService.getPrinterMac().replaceAll(":","");

                // For example "AA:BB:CC:DD:EE:FF" becomes "AABBCCDDEEFF", 12 characters, and four
                // zeros are appended to give "AABBCCDDEEFF0000".
                if(newMac.length() < 16)
                {
                    for (int i = newMac.length(); i < 16; i++)
                    {
                        newMac = newMac+"0";
                    }
                }
                else if(newMac.length() > 16)
                {
                    newMac = newMac.substring(0,16);
                }

                String MAC = newMac;
                String MODEL = "PhotoBeex46";
                String LANG = getString(R.string.lang_code);
                // Opens the editor page in a browser with the MAC, the model and the language code
                // from resources.
                String url = String.format("http://x46.printer-service.example?vip=%1$s&m=%2$s&lang=%3$s", MAC, MODEL, LANG);
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                break;
            }



            // Creates a uniquely named temp JPEG in the app's pictures folder and passes its
            // FileProvider URI as EXTRA_OUTPUT, so the camera writes the full photo to that file;
            // the result comes back with request code 1004.
            case R.id.iv_photo_album_top_camera:
            {
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                if (intent.resolveActivity(getPackageManager()) != null)
                {

                    File photoFile = null;
                    try {
                        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
                        String imageFileName = "TEMPIMG_"
                                +timeStamp +"_";
                        photoFile = File.createTempFile(imageFileName,".jpg", getExternalFilesDir(Environment.DIRECTORY_PICTURES));
                        m_ImageCapturePath = photoFile.getAbsolutePath();
                        if (photoFile != null)
                        {

                            // The authority is the package name plus ".fileprovider" and has to
                            // match a declared provider; getUriForFile throws otherwise, and that
                            // is only logged below.
                            m_ImageCaptureUri = FileProvider.getUriForFile(this, getApplicationContext().getPackageName() + ".fileprovider", photoFile);
                            if (ComFun.isIntentAvailable(getApplicationContext(), MediaStore.ACTION_IMAGE_CAPTURE))
                            {
                                intent.putExtra(MediaStore.EXTRA_OUTPUT, m_ImageCaptureUri);
                                startActivityForResult(intent, 1004);
                            }
                        }
                    }
                    catch(Exception ex)
                    {
                        LogTemp.error("camera click-->"+ex.toString());
                    }
                }


            }
            break;

            case R.id.iv_photo_album_top_pay:
            {

                Intent intent = new Intent(m_context, WebPay.class);

                intent.putExtra("start_point", "mainactivity");
                startActivity(intent);


            }
            break;



            case R.id.iv_photo_album_top_setting:
            {
                startActivity(new Intent(m_context, MainSetting.class));

            }
            break;

            default:
                break;
        }
    }




    /**
     * After a successful capture, reloads the albums, points the editor statics at the captured
     * file and opens the editor 1.5 seconds later. The path comes from m_ImageCapturePath; the URI
     * is only logged, falling back to the result intent's data when none was stored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent)
    {
        super.onActivityResult(requestCode, resultCode, intent);

        if (requestCode == 1004)
        {
            if (resultCode == RESULT_OK)
            {
                initAlbum();

                Uri selectedImageUri = m_ImageCaptureUri;
                if (selectedImageUri == null)
                {
                    selectedImageUri = intent.getData();
                }
                LogTemp.error( "camera imageUri=" + selectedImageUri.toString());

                String[] filePathColumn = {m_ImageCapturePath };

                s_imagePath = new String[1];
                s_imagePath[0] = filePathColumn[0] ;
                s_imagePathSendJPEG = filePathColumn[0] ;
                s_type = "image_1";

                // The delayed start runs on a Handler kept in a field so onDestroy can drop its
                // pending messages.
                m_take_pic_Handler = new Handler();
                m_take_pic_Handler.postDelayed(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        Intent intent2 = new Intent(m_context,EditMain.class);
                        startActivity(intent2);
                    }

                }, 1500);
            }
        }
    }

	/**
	 * If the current Wi-Fi is the printer's network, removes its configuration; when removal is
	 * refused, disables it instead, then saves the configuration. Does nothing until startApp has
	 * set s_wfMgr.
	 */
	public static void wifiDiscon()
    {
		if(s_wfMgr != null)
		{
			WifiInfo statusWiFi = s_wfMgr.getConnectionInfo();

            LogTemp.error(s_wfMgr.getConnectionInfo().getSSID().toString());

            if(statusWiFi.getSSID().contains(PRINT_NAME))
            {
				int banNetId = s_wfMgr.getConnectionInfo().getNetworkId();

				LogTemp.error("networkId->"+banNetId);
				LogTemp.error("와이파이 저장안함->"+s_wfMgr.getConnectionInfo().getSSID());

                if(s_wfMgr.removeNetwork(banNetId))
                {
                    LogTemp.error("와이파이 제거 성공");
                }
                else
                {
                    LogTemp.error("와이파이 제거 실패");
                    s_wfMgr.disableNetwork(banNetId);
                }

                s_wfMgr.saveConfiguration();
			}
		}
    }

    /**
     * Parses a firmware check reply, builds the download URL in s_urlPath and asks the user
     * whether to download. The reply needs at least four comma-separated key=value fields in the
     * order version, size, file name, checksum; keys are ignored. For example
     * "a=1.2,b=1024,c=f.rbn,d=0x01A3h" gives version 1.2, size 1024, file f.rbn and checksum
     * "0x01a3h".
     */
    public void firmwarDown(String getString)
    {
        String[] message = getString.split(",");

        // Fewer than four comma parts, or a part without "=", throws
        // ArrayIndexOutOfBoundsException before any dialog is shown.
        String[] message1 = message[0].split("=");
        String[] message2 = message[1].split("=");
        String[] message3 = message[2].split("=");
        String[] message4 = message[3].split("=");

        m_serverVer = message1[1];
        m_serverFileSize = message2[1];
        m_serverFileName = message3[1];

        m_serverCheckSum = message4[1];
        // Lowercased to match the text built in HttpDownLoadTask.onPostExecute.
        m_serverCheckSum = m_serverCheckSum.toLowerCase();

        s_urlPath = "http://www.printer-service.example/firmware.asp?";

        s_urlPath = s_urlPath + "COUNTRY=" + ComFun.getCountry(m_context);

        s_urlPath = s_urlPath + "&MAC=" + m_mac;
        s_urlPath = s_urlPath + "&VER=" + m_serverVer;
        s_urlPath = s_urlPath + "&FILE=" + m_serverFileName;

        AlertDialog.Builder builder = new AlertDialog.Builder(m_context);
        builder
                .setMessage(m_context.getString(R.string.msg_firmwar_menu))
                .setCancelable(false)
                .setPositiveButton(m_context.getString(R.string.word_ok), new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int id)
                    {
                        // Before downloading, asks the user to restart the network when there is
                        // no connection or the phone is on the printer's Wi-Fi; any other
                        // connection starts HttpDownLoadTask, which reads s_urlPath when it runs.
                        if (!ComFun.isConnectionState(m_context))
                        {
                            AlertDialog.Builder builder = new AlertDialog.Builder(m_context);
                            builder
                                    .setMessage(m_context.getString(R.string.msg_network_restart))
                                    .setCancelable(false)
                                    .setPositiveButton(m_context.getString(R.string.word_ok), new DialogInterface.OnClickListener()
                                    {
                                        public void onClick(DialogInterface dialog, int id)  {     }
                                    });
                            AlertDialog alert = null;
                            alert = builder.create();
                            alert.setCancelable(false);
                            alert.show();
                        }
                        else
                        {
                            if (ComFun.isConnectionWifiState(m_context))
                            {
                                WifiInfo wifiinfo = s_wfMgr.getConnectionInfo();
                                if (wifiinfo.getSSID().contains(PRINT_NAME))
                                {
                                    AlertDialog.Builder builder = new AlertDialog.Builder(m_context);
                                    builder
                                            .setMessage(m_context.getString(R.string.msg_network_restart))
                                            .setCancelable(false)
                                            .setPositiveButton(m_context.getString(R.string.word_ok), new DialogInterface.OnClickListener()
                                            {
                                                public void onClick(DialogInterface dialog, int id)  {     }
                                            });
                                    AlertDialog alert = null;
                                    alert = builder.create();
                                    alert.setCancelable(false);
                                    alert.show();
                                }
                                else
                                {
                                    m_httpDownLoadTask = new HttpDownLoadTask();
                                    m_httpDownLoadTask.execute();
                                }
                            }
                            else
                            {
                                m_httpDownLoadTask = new HttpDownLoadTask();
                                m_httpDownLoadTask.execute();
                            }
                        }


                    }
                })
                .setNegativeButton(m_context.getString(R.string.word_cancel), new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int id)
                    {
                    }
                });

        AlertDialog alert = null;
        alert = builder.create();
        alert.setCancelable(false);
        alert.setTitle(m_context.getString(R.string.msg_firmwar_download_title));
        alert.show();
    }

    /**
     * Releases everything the activity started: the service binding, both receivers, running
     * tasks, the progress dialog, handler messages, the memory callback, cursors, the image loader
     * and the shared alert. Each step is wrapped so one failure, such as unregistering a receiver
     * that was never registered, does not stop the rest.
     */
    @Override
    protected void onDestroy()
    {
        super.onDestroy();

        LogTemp.warning("MainActivity onDestroy()");

        unbindBCService();

        try
        {
            if (m_mainReceiver != null)
            {
                unregisterReceiver(m_mainReceiver);
                m_mainReceiver = null;
            }
        }
        catch (Exception e)
        {
            LogTemp.error( e.toString());
        }

        if (s_canvasBitmap != null)
        {
            s_canvasBitmap.recycle();	s_canvasBitmap = null;
        }

        if (m_albumTask != null)
        {
            m_albumTask.cancel(true);	m_albumTask = null;
        }

        if (m_httpTask != null)
        {
            m_httpTask.cancel(true);	m_httpTask = null;
        }

        if (m_httpDownLoadTask != null)
        {
            m_httpDownLoadTask.cancel(true);	m_httpDownLoadTask = null;
        }

        if (m_httpErrorListTask != null)
        {
            m_httpErrorListTask.cancel(true);	m_httpErrorListTask = null;
        }

        if (m_httpErrorList2Task != null)
        {
            m_httpErrorList2Task.cancel(true);	m_httpErrorList2Task = null;
        }

        if (m_progressDialog != null)
        {
            m_progressDialog.cancel();	m_progressDialog = null;
        }

        try
        {
            bcHandler.removeMessages(0);
        }
        catch (Exception e)
        {
            LogTemp.error( e.toString());
        }

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH)
        {
            try
            {
                if (mMemoryBoss != null)
                {
                    unregisterComponentCallbacks(mMemoryBoss);
                    mMemoryBoss = null;
                }
            }
            catch (Exception e)
            {
                LogTemp.error( e.toString());
            }
        }

        try
        {
            if (m_cursorBucket != null && !m_cursorBucket.isClosed())
            {
                m_cursorBucket.close();
            }
        }
        catch (Exception e)
        {
            LogTemp.error( e.toString());
        }

        try
        {
            if (m_cursorImageCount != null && !m_cursorImageCount.isClosed())
            {
                m_cursorImageCount.close();
            }
        }
        catch (Exception e)
        {
            LogTemp.error( e.toString());
        }

        try
        {
            if (m_cursor != null && !m_cursor.isClosed())
            {
                m_cursor.close();
            }
        }
        catch (Exception e)
        {
            LogTemp.error( e.toString());
        }

        try
        {
            if (m_cursorBucket != null)
            {
                stopManagingCursor(m_cursorBucket);
            }
        }
        catch (Exception e)
        {
            LogTemp.error( e.toString());
        }

        try
        {
            if (m_cursorBucket != null)
            {
                stopManagingCursor(m_cursorImageCount);
            }
        }
        catch (Exception e)
        {
            LogTemp.error( e.toString());
        }

        try
        {
            if (m_imageLoader != null)
            {
                // Destroys the shared ImageLoader instance; consentCheck initializes it again on
                // the next start.
                m_imageLoader.destroy();
            }
        }
        catch (Exception e)
        {
            LogTemp.error( e.toString());
        }

        try
        {
            // ConnectReceiver is registered only during a Wi-Fi restore; when it was not,
            // unregisterReceiver throws IllegalArgumentException, which is caught here.
            if (ConnectReceiver != null)
            {
                unregisterReceiver(ConnectReceiver);
                ConnectReceiver = null;
            }
        }
        catch (Exception e)
        {
            LogTemp.error( e.toString());
        }

        if (m_Restore_network_Handler != null)
        {
            try
            {
                m_Restore_network_Handler.removeMessages(0);
                m_Restore_network_Handler = null;
            }
            catch (Exception e)
            {
                LogTemp.error( e.toString());
            }
        }

        if (m_close_Activity_Handler != null)
        {
            try
            {
                m_close_Activity_Handler.removeMessages(0);
                m_close_Activity_Handler = null;
            }
            catch (Exception e)
            {
                LogTemp.error( e.toString());
            }
        }

        if (m_take_pic_Handler != null)
        {
            try
            {
                m_take_pic_Handler.removeMessages(0);
                m_take_pic_Handler = null;
            }
            catch (Exception e)
            {
                LogTemp.error( e.toString());
            }
        }

        try
        {
            if (sm_alertdlg != null)
            {
                sm_alertdlg.dismiss();
                sm_alertdlg = null;
            }
        }
        catch (Exception e)
        {
        }
    }

    /**
     * Downloads the firmware file from s_urlPath to SYSTEM_PRINTER.rbn on external storage with
     * byte progress and checks an additive checksum. The constructor runs on the caller's thread,
     * so the task has to be built on the UI thread to show its dialog; it needs m_serverFileSize
     * from firmwarDown to be a whole number.
     */
    public class HttpDownLoadTask extends AsyncTask<Void, Void, Boolean>
    {
    	public HttpDownLoadTask()
    	{
			m_progressDialog = new ProgressDialog(m_context);
			m_progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			m_progressDialog.setMessage(m_context.getString(R.string.msg_firmwar_download));
			m_progressDialog.setMax(Integer.parseInt(m_serverFileSize));
			m_progressDialog.setCancelable(false);
			m_progressDialog.show();

            // Reset here so a retry starts its sum from zero.
            m_checkSum = 0x0000;
    	}


        @Override
        protected Boolean doInBackground(Void... params)
        {
            HttpURLConnection urlConnection = null;
            FileOutputStream fileOutput = null;
            InputStream inputStream = null;
            try
            {
                URL url = new URL(s_urlPath);
                urlConnection = (HttpURLConnection)url.openConnection();
                urlConnection.setRequestMethod("GET");
                urlConnection.setDoOutput(true);

                urlConnection.connect();

                File file = new File(Environment.getExternalStorageDirectory(), "SYSTEM_PRINTER.rbn");

                if(file.exists())
                {
                    file.delete();
                }

                fileOutput = new FileOutputStream(file);

                inputStream = urlConnection.getInputStream();

                byte[] buffer = new byte[1024];
                int bufferLength = 0;

                int downloadedSize = 0;

                int isub;

                // Reads 1 KB chunks until exactly the announced size has arrived. An end of stream
                // or cancellation breaks out early and still reaches return true; the checksum
                // test in onPostExecute is then what rejects a short file.
                do
                {
                    bufferLength = inputStream.read(buffer);

                    if (bufferLength <= 0 || isCancelled())
                    {
                        break;
                    }

                    // additive checksum of all bytes, checked against the server's value afterwards
                    for(isub = 0; isub < bufferLength; isub++)
                    {
                        m_checkSum = m_checkSum + (buffer[isub]&0xff);
                    }

                    fileOutput.write(buffer, 0, bufferLength);

                    downloadedSize += bufferLength;

                    Log.d("LOG_TAG_TEST", "downloadedSize-->"+downloadedSize);

                    if(m_progressDialog != null)
                    {
                        m_progressDialog.setProgress(downloadedSize);
                    }
                } while (downloadedSize != Integer.parseInt(m_serverFileSize));

                fileOutput.close();

                return true;
            }
            catch (final MalformedURLException e)
            {
                LogTemp.error( e.toString());
            }
            catch (final IOException e)
            {
                LogTemp.error( e.toString());
            }
            catch (final Exception e)
            {
                LogTemp.error( e.toString());
            }
            finally
            {
                try
                {
                    if (fileOutput != null)
                        fileOutput.close();
                }
                catch (IOException e)
                {
                    LogTemp.error( e.toString());
                }
                try
                {
                    if (inputStream != null)
                        inputStream.close();
                }
                catch (IOException e)
                {
                    LogTemp.error( e.toString());
                }
                if (urlConnection != null)
                    urlConnection.disconnect();
            }

            return false;
        }

        /**
         * Closes the progress dialog, then either confirms the download or offers a retry; a retry
         * builds a new task from the same fields and s_urlPath.
         */
        @Override
        protected void onPostExecute(Boolean result)
        {
            super.onPostExecute(result);
            if(m_progressDialog != null)
			{
                m_progressDialog.cancel();	m_progressDialog = null;
            }

            if (result)
            {
                LogTemp.error( "Post 파일 다 받음->"+result);

                AlertDialog.Builder builder = new AlertDialog.Builder(m_context);
                builder
                        .setMessage(m_context.getString(R.string.msg_firmwar_download_ok))
                        .setCancelable(false)
                        .setPositiveButton(m_context.getString(R.string.word_ok), new DialogInterface.OnClickListener()
                        {
                            public void onClick(DialogInterface dialog, int id)  {     }
                        });

                AlertDialog alert = null;
                alert = builder.create();
                alert.setCancelable(false);

                // The sum is written as four lowercase hex digits: OR-ing in bit 16 gives at least
                // five digits, and the last four are kept. A sum of 0x1A3 becomes 0x101a3, giving
                // "0x01a3h"; a sum of 0x2345A6 keeps only "45a6". Only the low 16 bits are
                // compared.
                String checkCom = Long.toHexString(m_checkSum | 0x10000);
                checkCom = ("0x"+checkCom.substring(checkCom.length()-4)+"h").toLowerCase();

                LogTemp.error( "checkCom->" + checkCom);

                // Only a matching checksum records the downloaded version, which HttpTask compares
                // on later starts.
                if(m_serverCheckSum.equals(checkCom))
                {
                    alert.show();
                    s_editor.putString("download_version", m_serverVer);
                    s_editor.commit();
                }
                else
                {
                    AlertDialog.Builder builder2 = new AlertDialog.Builder(m_context);
                    builder2
                            .setMessage(m_context.getString(R.string.msg_firmwar_download_fail))
                            .setCancelable(false)
                            .setPositiveButton(m_context.getString(R.string.word_ok), new DialogInterface.OnClickListener()
                            {
                                public void onClick(DialogInterface dialog, int id)
                                {
                                    m_httpDownLoadTask = new HttpDownLoadTask();
                                    m_httpDownLoadTask.execute();
                                }
                            })
                            .setNegativeButton(m_context.getString(R.string.word_cancel), new DialogInterface.OnClickListener()
                            {
                                public void onClick(DialogInterface dialog, int id)
                                {
                                }
                            });

                    AlertDialog alert2 = null;
                    alert2 = builder2.create();
                    alert2.setCancelable(false);
                    alert2.show();

                }
            }
            else
            {
                LogTemp.error( "Post 파일  못 받음->"+result);

                AlertDialog.Builder builder = new AlertDialog.Builder(m_context);
                builder
                        .setMessage(m_context.getString(R.string.msg_firmwar_download_fail))
                        .setCancelable(false)
                        .setPositiveButton(m_context.getString(R.string.word_ok), new DialogInterface.OnClickListener()
                        {
                            public void onClick(DialogInterface dialog, int id)
                            {
                                m_httpDownLoadTask = new HttpDownLoadTask();
                                m_httpDownLoadTask.execute();
                            }
                        })
                        .setNegativeButton(m_context.getString(R.string.word_cancel), new DialogInterface.OnClickListener()
                        {
                            public void onClick(DialogInterface dialog, int id)
                            {
                            }
                        });

                AlertDialog alert = null;
                alert = builder.create();
                alert.setCancelable(false);
                alert.show();

            }
        }
    }

    /**
     * Calls the firmware check URL and decides whether a download is needed. The URL is copied
     * from s_urlPath when the task is built, so later changes to the shared field do not affect
     * it.
     */
    public class HttpTask extends AsyncTask<Void, Void, String>
    {
        private final String m_urlPath = s_urlPath;

        @Override
        protected String doInBackground(Void... params)
        {
        	try
            {
        		HttpPost httpPost = new HttpPost(m_urlPath);
				Vector<BasicNameValuePair> vars = new Vector<BasicNameValuePair>();
				// The request is a POST with one fixed form field; the parameters that matter
				// travel in the query string.
				vars.add(new BasicNameValuePair("test", "안녕하세요"));
				httpPost.setEntity(new UrlEncodedFormEntity(vars, HTTP.UTF_8));

				HttpClient httpClient = new DefaultHttpClient();
				HttpParams hParam = httpClient.getParams();

				// Ten-second limits for connecting and for each read.
				HttpConnectionParams.setConnectionTimeout(hParam, 10 * 1000);
				HttpConnectionParams.setSoTimeout(hParam, 10 * 1000);

				HttpResponse response = httpClient.execute(httpPost);
				HttpEntity entity = response.getEntity();
				InputStream inputStream = entity.getContent();
				BufferedReader bufReader = new BufferedReader(new InputStreamReader(inputStream, HTTP.UTF_8));
				String line = null;
				String msg = "";
				// Lines are joined without separators, so a multi-line reply becomes one string.
				while ( (line = bufReader.readLine()) != null)
				{
					if (isCancelled())
				    {
				        break;
				    }

			        if (line != null)
					{
			        	msg += line;
					}
				}
				inputStream.close();
				return msg;
            }
            catch (UnsupportedEncodingException e)
            {
                LogTemp.error( e.toString());
            }
            catch (IOException e)
            {
                LogTemp.error( e.toString());
            }
        	catch (Exception ex)
        	{
        		LogTemp.error(ex.toString());
			}

            return null;
        }

        /**
         * An empty reply or "0" means no update. Without a recorded downloaded version, the
         * firmware is downloaded. Otherwise the first field's value is the server version: if it
         * equals the downloaded version and the device's own version is lower, the user is told
         * the update is ready when the file is still on storage, or it is fetched again when it is
         * gone; if the downloaded version is lower than the server's, the new one is fetched.
         */
        @Override
        protected void onPostExecute(String result)
        {
            super.onPostExecute(result);
            LogTemp.error( "Post 받았엉->"+result);

        	if(result != null && !result.equals("") && !result.equals("0"))
			{
				String download_version = s_prefs_main_info.getString("download_version", "");

				if(download_version.equals(""))
				{
					LogTemp.error( "서버에서 받은 펌웨어 버전 없음 -> 펌웨어 받자");
					firmwarDown(result);
				}
				else
				{
					String[] message = result.split(",");
					String[] message1 = message[0].split("=");

					m_serverVer = message1[1];

					float check_version = Float.parseFloat(m_serverVer);
					float download_version_float = 0.0f;

					if(!download_version.equals(""))
					{
						download_version_float = Float.parseFloat(download_version);
					}

					float cur_version = 0.0f;

					if(!m_version.equals(""))
					{
						cur_version = Float.parseFloat(m_version);
					}



					// Example: downloaded 1.2, server 1.2, device 1.1 with the file present shows
					// the ready dialog; downloaded 1.1 and server 1.2 goes to firmwarDown.
					// Versions compare as floats, so "1.10" and "1.1" count as equal.
					if(download_version_float == check_version)
					{
						if(cur_version < check_version)
						{
							File sdcard = Environment.getExternalStorageDirectory();
							File mfile = new File(sdcard, "SYSTEM_PRINTER.rbn");

                            if(mfile.exists())
                            {
                                AlertDialog.Builder builder = new AlertDialog.Builder(m_context);
                                builder
                                        .setMessage(m_context.getString(R.string.msg_firmwar_download_ok))
                                        .setCancelable(false)
                                        .setPositiveButton(m_context.getString(R.string.word_ok), new DialogInterface.OnClickListener()
                                        {
                                            public void onClick(DialogInterface dialog, int id)
                                            {
                                            }
                                        });

                                AlertDialog alert = null;
                                alert = builder.create();
                                alert.setCancelable(false);
                                alert.setTitle(m_context.getString(R.string.msg_firmwar_update_ready_title));
                                alert.show();
							}
							else
							{
								firmwarDown(result);
							}
						}
					}
					else
					{
						if(download_version_float < check_version)
						{
							firmwarDown(result);
						}
					}
				}
			}
        }
    }



    /**
     * Uploads m_ErrorList when the app is left. The list is first written to preferences, so it
     * survives when there is no network or the upload fails; only a reply of "0" clears it.
     */
    public class HttpErrorListTask extends AsyncTask<Void, Void, String>
    {
        private final String m_urlPath = s_urlPath;

        @Override
        protected String doInBackground(Void... params)
        {
            LogTemp.error("HttpErrorListTask->start");


            s_editor.putString("error_macs", m_ErrorList.getERRORMAC());
            s_editor.putString("error_cds", m_ErrorList.getERRORCD());
            s_editor.putString("error_dts", m_ErrorList.getERRORDT());

            s_editor.commit();

			// Waits for a connection, with the argument 3, before testing it, because this task
			// starts right after RestoreNetworkInfo may have changed the network.
			BCUtils.WaitNetworkConnected(m_context, 3);

			// Returns without uploading when only the printer's Wi-Fi or no network is available;
			// the list stays in preferences.
			if (!ConnectedInternet())
			{
				return null;
			}



            try
            {
                HttpPost httpPost = new HttpPost(m_urlPath);
                Vector<BasicNameValuePair> vars = new Vector<BasicNameValuePair>();
                vars.add(new BasicNameValuePair("test", "test"));
                httpPost.setEntity(new UrlEncodedFormEntity(vars, HTTP.UTF_8));

                HttpClient httpClient = new DefaultHttpClient();
                HttpParams hParam = httpClient.getParams();
                // Three-second limits keep the upload short.
                HttpConnectionParams.setConnectionTimeout(hParam, 3 * 1000);
                HttpConnectionParams.setSoTimeout(hParam, 3 * 1000);

                HttpResponse response = httpClient.execute(httpPost);
                HttpEntity entity = response.getEntity();
                InputStream inputStream = entity.getContent();
                BufferedReader bufReader = new BufferedReader(new InputStreamReader(inputStream, HTTP.UTF_8));
                String line = null;
                String msg = "";
                while ( (line = bufReader.readLine()) != null)
                {
                    if (isCancelled())
                    {
                        break;
                    }

                    if (line != null)
                    {
                        msg += line;
                    }
                }

                inputStream.close();

                return msg;
            }
            catch (UnsupportedEncodingException e)
            {
                LogTemp.error( e.toString());
            }
            catch (IOException e)
            {
                LogTemp.error( e.toString());
            }
            catch (final Exception e)
            {
                LogTemp.error( e.toString());
            }

            return null;
        }

        @Override
        protected void onPostExecute(String result)
        {
            super.onPostExecute(result);

            LogTemp.error("HttpErrorListTask-Post 받았엉->"+result);

            // Only the exact reply "0" clears the stored list; anything else, including a failure,
            // leaves it for a later start.
            if(result != null && !result.equals("") && result.equals("0"))
            {

                s_editor.putString("error_macs", "");
                s_editor.putString("error_cds", "");
                s_editor.putString("error_dts", "");

                s_editor.commit();


            }
        }
    }



    /**
     * Uploads the error logs that were still in preferences at start. On a "0" reply the store is
     * cleared; on any other reply or a failure, AddErrorListByPrefs moves the entries into
     * m_ErrorList, so CheckSendErrorLog sends them again along with the current session's errors.
     */
    public class HttpErrorList2Task extends AsyncTask<Void, Void, String>
    {
        private final String m_urlPath = s_urlPath;

        @Override
        protected String doInBackground(Void... params)
        {
            LogTemp.error("HttpErrorList2Task->start");


            try
            {
                HttpPost httpPost = new HttpPost(m_urlPath);
                Vector<BasicNameValuePair> vars = new Vector<BasicNameValuePair>();
                vars.add(new BasicNameValuePair("test", "test"));
                httpPost.setEntity(new UrlEncodedFormEntity(vars, HTTP.UTF_8));

                HttpClient httpClient = new DefaultHttpClient();
                HttpParams hParam = httpClient.getParams();
                HttpConnectionParams.setConnectionTimeout(hParam, 3 * 1000);
                HttpConnectionParams.setSoTimeout(hParam, 3 * 1000);

                HttpResponse response = httpClient.execute(httpPost);
                HttpEntity entity = response.getEntity();
                InputStream inputStream = entity.getContent();
                BufferedReader bufReader = new BufferedReader(new InputStreamReader(inputStream, HTTP.UTF_8));
                String line = null;
                String msg = "";
                while ( (line = bufReader.readLine()) != null)
                {
                    if (isCancelled())
                    {
                        break;
                    }

                    if (line != null)
                    {
                        msg += line;
                    }
                }

                inputStream.close();

                return msg;
            }
            catch (UnsupportedEncodingException e)
            {
                LogTemp.error( e.toString());
            }
            catch (IOException e)
            {
                LogTemp.error( e.toString());
            }
            catch (final Exception e)
            {
                LogTemp.error( e.toString());
            }

            return null;
        }

        @Override
        protected void onPostExecute(String result)
        {
            super.onPostExecute(result);

            LogTemp.error("HttpErrorList2Task-Post 받았엉->"+result);

            if(result != null && !result.equals("") && result.equals("0"))
            {

                s_editor.putString("error_macs", "");
                s_editor.putString("error_cds", "");
                s_editor.putString("error_dts", "");

                s_editor.commit();
            }
            else
            {
                AddErrorListByPrefs();
            }
        }
    }

    /**
     * Collects one entry per image bucket from MediaStore on a background thread, with its image
     * count and newest image id, then builds the header and grid on the UI thread.
     */
    public class AlbumTask extends AsyncTask<Boolean, Boolean, Boolean>
	{
		@Override
		protected Boolean doInBackground(Boolean... params)
		{
			m_arrayList = new ArrayList<Data>();

	        String[] p1 = {MediaStore.Images.Media._ID, MediaStore.Images.Media.BUCKET_DISPLAY_NAME, MediaStore.Images.Media.BUCKET_ID};
	        // Every image row is read, sorted by bucket name, so rows of one bucket usually come
	        // next to each other.
	        m_cursorBucket = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, p1, null, null, "bucket_display_name");
	        int bucketIdCol2 = m_cursorBucket.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
	        int bucketIdCol = m_cursorBucket.getColumnIndex(MediaStore.Images.Media.BUCKET_ID);
	        int bucketIdId = m_cursorBucket.getColumnIndex(MediaStore.Images.Media._ID);

	        // the "Camera" album is kept apart so it ends up first in the list
	        Data cameraData = null;

	        if(m_cursorBucket.moveToFirst())
	        {
	        	String oldId = "";
	            do
                {
	            	if (isCancelled())
				    {
				        break;
				    }

	            	String bucketId = m_cursorBucket.getString(bucketIdCol);
	            	String bucketName = m_cursorBucket.getString(bucketIdCol2);

                    LogTemp.warning("MainActivity bucketId  " + bucketId + "  " + bucketName);


                    // oldId skips the rest of a run of rows from the same bucket, and getItemCount
                    // skips a bucket that comes back after another one in between.
                    if(!oldId.equals(bucketId))
	    			{
                        if (getItemCount(bucketId) == null)
                        {

                            // A per-bucket query sorted by _ID descending: its row count is the
                            // album size, and its first row's id serves as the thumbnail.
                            m_cursorImageCount = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, p1, MediaStore.Images.Media.BUCKET_ID+"="+bucketId, null, MediaStore.Images.Media._ID + " desc ");
                            m_cursorImageCount.moveToFirst();

                            String id = m_cursorImageCount.getString(bucketIdId);
                            // The first bucket named Camera is held apart; later buckets with
                            // other ids are listed normally.
                            if (cameraData == null && "Camera".equals(bucketName))
                            {
                                cameraData = new Data(bucketName, m_cursorImageCount.getCount(), bucketId, id);
                            }
                            else if (cameraData == null)
                            {
                                m_arrayList.add(new Data(bucketName, m_cursorImageCount.getCount(), bucketId, id));
                            }
                            else if(!bucketId.equals(cameraData.bucketId))
                            {
                                m_arrayList.add(new Data(bucketName, m_cursorImageCount.getCount(), bucketId, id));
                            }

                            try
                            {
                                if (m_cursorImageCount != null && !m_cursorImageCount.isClosed())
                                {
                                    m_cursorImageCount.close();
                                }
                            }
                            catch (Exception e)
                            {
                                LogTemp.error( e.toString());
                            }
                            stopManagingCursor(m_cursorImageCount);
                        }
                        oldId = bucketId;
	    			}


	            } while(m_cursorBucket.moveToNext());
	        }



	        try
	        {
	        	if (m_cursorBucket != null && !m_cursorBucket.isClosed())
	        	{
					m_cursorBucket.close();
				}
	        }
	        catch (Exception e)
	        {
	        	LogTemp.error( e.toString());
			}
	        stopManagingCursor(m_cursorBucket);
	        
	        // Reverse, append, reverse puts Camera in front while keeping the others in order: [A,
	        // B] becomes [B, A], then [B, A, Camera], then [Camera, A, B].
	        Collections.reverse(m_arrayList);
	        if (cameraData != null)
            {
                m_arrayList.add(cameraData);
            }
            Collections.reverse(m_arrayList);


			return null;
		}

		/**
		 * The first album becomes the large header cell, two grid cells tall (on a 1080-pixel-wide
		 * display 360 × 2 = 720 pixels), and is removed from the list; the rest fill rows of
		 * three. With no albums at all, the no-image text is shown a third of the screen height
		 * down.
		 */
		@Override
		protected void onPostExecute(Boolean result)
		{
			super.onPostExecute(result);

			if(m_arrayList.size() > 0)
			{
				LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                m_headerView = inflater.inflate(R.layout.photo_album_list_cell_top, null);
                HeaderHolder holder = new HeaderHolder();

                holder.flPhotoAlbumListCellTop = (FrameLayout)m_headerView.findViewById(R.id.fl_photo_album_list_cell_top);
                LinearLayout.LayoutParams imageParam = new LinearLayout.LayoutParams(holder.flPhotoAlbumListCellTop.getLayoutParams());
                imageParam.height = ((m_display.getWidth() / 3) * 2);
                holder.flPhotoAlbumListCellTop.setLayoutParams(imageParam);

                holder.flPhotoAlbumListCellTop.setOnClickListener(MainActivity.this);
                holder.ivPhotoAlbum = (ImageView)m_headerView.findViewById(R.id.iv_photo_album_list_cell_top);
                holder.tvPhotoAlbumName = (TextView)m_headerView.findViewById(R.id.tv_photo_album_list_cell_name_top);
                holder.tvPhotoAlbumCount = (TextView)m_headerView.findViewById(R.id.tv_photo_album_list_cell_count_top);



                // Thumbnails load through the image loader from the content URI of the newest
                // image, EXTERNAL_CONTENT_URI plus "/" plus its _ID.
                String url = MediaStore.Images.Media.EXTERNAL_CONTENT_URI.toString()+"/"+m_arrayList.get(0).id;
                m_imageLoader.displayImage(url, holder.ivPhotoAlbum, m_options, new SimpleImageLoadingListener() {});
                holder.tvPhotoAlbumName.setText(m_arrayList.get(0).bucketName);
                holder.tvPhotoAlbumCount.setText("("+m_arrayList.get(0).count+")");
                holder.flPhotoAlbumListCellTop.setTag(m_arrayList.get(0));
				m_listView.addHeaderView(m_headerView);
                // Removing the header album leaves only the grid albums for the row packing below.
                m_arrayList.remove(0);

				if(m_arrayList.size() > 0)
				{
					m_arrayListThree = new ArrayList<DataThree>();

					// the remaining albums are shown three per row
					for (int i=0,j=0; i<m_arrayList.size(); i++)
					{
						// j is the start of the next row, so only i = 0, 3, 6, … build rows; five
						// albums give rows [0, 1, 2] and [3, 4], and a short last row ends the
						// loop.
						if(j <= i)
						{
							DataThree dataThree = new DataThree();

							dataThree.dataThreeSet_1(m_arrayList.get(i).bucketName, m_arrayList.get(i).count, m_arrayList.get(i).bucketId, m_arrayList.get(i).id);
							if((i+1) < m_arrayList.size())
							{
								dataThree.dataThreeSet_2(m_arrayList.get(i+1).bucketName, m_arrayList.get(i+1).count, m_arrayList.get(i+1).bucketId, m_arrayList.get(i+1).id);
							}
							else
							{
								m_arrayListThree.add(dataThree);
								break;
							}

							if((i+2) < m_arrayList.size())
							{
								dataThree.dataThreeSet_3(m_arrayList.get(i+2).bucketName, m_arrayList.get(i+2).count, m_arrayList.get(i+2).bucketId, m_arrayList.get(i+2).id);
							}
							else
							{
								m_arrayListThree.add(dataThree);
								break;
							}

							m_arrayListThree.add(dataThree);
							j += 3;
						}
					}

					m_adapter = new PhotoAlbumAdapter(m_context, R.layout.photo_album_list_cell_down, m_arrayListThree);
					m_listView.setAdapter(m_adapter);
				}
				else
				{
					m_listView.setAdapter(null);
					LogTemp.error( "헤더 추가하니까 사진이 없음");
				}
			}
			else
			{

				LinearLayout.LayoutParams imageParam = new LinearLayout.LayoutParams(m_tvPhotoAlbumNotImage.getLayoutParams());
				imageParam.setMargins(10, m_display.getHeight()/3, 10, 10);
				imageParam.gravity = Gravity.CENTER;
				m_tvPhotoAlbumNotImage.setLayoutParams(imageParam);
				m_tvPhotoAlbumNotImage.setVisibility(View.VISIBLE);

				LogTemp.error( "사진이 없음");
			}
		}
	}

    /**
     * Shows m_arrayListThree as rows of three album cells, each one third of the display width,
     * and opens PhotoChoice for the tapped cell.
     */
    private class PhotoAlbumAdapter extends ArrayAdapter<Object> implements View.OnClickListener
    {
        private int resource;
        private int checkPoint;
        private ArrayList<DataThree> item;

        public PhotoAlbumAdapter(Context context, int resource, ArrayList<DataThree> item)
        {
            // The superclass gets no list, so getCount is overridden to size the rows from
            // m_arrayListThree.
            super(context, resource);
            this.item = item;
            this.resource = resource;
            this.checkPoint = 1;
        }

        @Override
        public int getCount()
        {
            return m_arrayListThree.size();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            CellHolder holder;
            // A new row inflates the layout, sets the square cell size and the label width, and
            // keeps its views in a CellHolder tag; a recycled row reuses them.
            if (convertView == null)
            {
                LayoutInflater inflator = (LayoutInflater) getSystemService(MainActivity.LAYOUT_INFLATER_SERVICE);
                convertView = inflator.inflate(resource, parent, false);
                holder = new CellHolder();

                holder.llPhotoAlbumListCellDownBg_1 = (LinearLayout) convertView.findViewById(R.id.ll_photo_album_list_cell_down_bg_1);
                holder.llPhotoAlbumListCellDownBg_1.setOnClickListener(this);

                holder.flPhotoAlbumListCellDown_1 = (FrameLayout)convertView.findViewById(R.id.fl_photo_album_list_cell_down_1);
                LinearLayout.LayoutParams imageParam = new LinearLayout.LayoutParams(holder.flPhotoAlbumListCellDown_1.getLayoutParams());
                imageParam.height = m_display.getWidth() / 3;
                imageParam.width = m_display.getWidth() / 3;
                holder.flPhotoAlbumListCellDown_1.setLayoutParams(imageParam);

                holder.ivPhotoAlbum_1 = (ImageView)convertView.findViewById(R.id.iv_photo_album_list_cell_down_1);
                holder.ivPhotoAlbumBg_1 = (ImageView)convertView.findViewById(R.id.iv_photo_album_list_cell_down_bg_1);
                holder.tvPhotoAlbumName_1 = (TextView)convertView.findViewById(R.id.tv_photo_album_list_cell_name_down_1);
                holder.tvPhotoAlbumCount_1 = (TextView)convertView.findViewById(R.id.tv_photo_album_list_cell_count_down_1);

                holder.llPhotoAlbumListCellDownBg_2 = (LinearLayout)convertView.findViewById(R.id.ll_photo_album_list_cell_down_bg_2);
                holder.llPhotoAlbumListCellDownBg_2.setOnClickListener(this);
                holder.flPhotoAlbumListCellDown_2 = (FrameLayout) convertView.findViewById(R.id.fl_photo_album_list_cell_down_2);
                holder.flPhotoAlbumListCellDown_2.setLayoutParams(imageParam);
                holder.ivPhotoAlbum_2 = (ImageView)convertView.findViewById(R.id.iv_photo_album_list_cell_down_2);
                holder.ivPhotoAlbumBg_2 = (ImageView)convertView.findViewById(R.id.iv_photo_album_list_cell_down_bg_2);
                holder.tvPhotoAlbumName_2 = (TextView)convertView.findViewById(R.id.tv_photo_album_list_cell_name_down_2);
                holder.tvPhotoAlbumCount_2 = (TextView)convertView.findViewById(R.id.tv_photo_album_list_cell_count_down_2);

                holder.llPhotoAlbumListCellDownBg_3 = (LinearLayout)convertView.findViewById(R.id.ll_photo_album_list_cell_down_bg_3);
                holder.llPhotoAlbumListCellDownBg_3.setOnClickListener(this);
                holder.flPhotoAlbumListCellDown_3 = (FrameLayout) convertView.findViewById(R.id.fl_photo_album_list_cell_down_3);
                holder.flPhotoAlbumListCellDown_3.setLayoutParams(imageParam);
                holder.ivPhotoAlbum_3 = (ImageView)convertView.findViewById(R.id.iv_photo_album_list_cell_down_3);
                holder.ivPhotoAlbumBg_3 = (ImageView)convertView.findViewById(R.id.iv_photo_album_list_cell_down_bg_3);
                holder.tvPhotoAlbumName_3 = (TextView)convertView.findViewById(R.id.tv_photo_album_list_cell_name_down_3);
                holder.tvPhotoAlbumCount_3 = (TextView)convertView.findViewById(R.id.tv_photo_album_list_cell_count_down_3);




                LinearLayout.LayoutParams relParam = new LinearLayout.LayoutParams(holder.tvPhotoAlbumName_1.getLayoutParams());
                relParam.width = m_display.getWidth() / 3;

                holder.llPhotoAlbumListCellDownBg_1.setLayoutParams(relParam);
                holder.llPhotoAlbumListCellDownBg_2.setLayoutParams(relParam);
                holder.llPhotoAlbumListCellDownBg_3.setLayoutParams(relParam);

            }
            else
            {
                holder = (CellHolder) convertView.getTag();
            }


            // All three slots are cleared first, since a recycled row may still show another row's
            // albums and tags.
            holder.ivPhotoAlbumBg_1.setVisibility(View.GONE);
            holder.ivPhotoAlbum_1.setImageBitmap(null);
            holder.tvPhotoAlbumName_1.setText("");
            holder.tvPhotoAlbumCount_1.setText("");
            holder.llPhotoAlbumListCellDownBg_1.setTag(null);

            holder.ivPhotoAlbumBg_2.setVisibility(View.GONE);
            holder.ivPhotoAlbum_2.setImageBitmap(null);
            holder.tvPhotoAlbumName_2.setText("");
            holder.tvPhotoAlbumCount_2.setText("");
            holder.llPhotoAlbumListCellDownBg_2.setTag(null);

            holder.ivPhotoAlbumBg_3.setVisibility(View.GONE);
            holder.ivPhotoAlbum_3.setImageBitmap(null);
            holder.tvPhotoAlbumName_3.setText("");
            holder.tvPhotoAlbumCount_3.setText("");
            holder.llPhotoAlbumListCellDownBg_3.setTag(null);


            if(item != null)
            {
                String url = MediaStore.Images.Media.EXTERNAL_CONTENT_URI.toString()+"/"+item.get(position).id_1;
                m_imageLoader.displayImage(url, holder.ivPhotoAlbum_1, m_options, new SimpleImageLoadingListener() {});
                holder.ivPhotoAlbumBg_1.setVisibility(View.VISIBLE);
                holder.tvPhotoAlbumName_1.setText(item.get(position).bucketName_1);
                holder.tvPhotoAlbumCount_1.setText("("+item.get(position).count_1+")");
                // Each slot is tagged with the whole row; onClick picks the slot's fields by view
                // id.
                holder.llPhotoAlbumListCellDownBg_1.setTag(item.get(position));

                // An empty bucket id marks an unused slot in a short last row; it stays blank and
                // its tag stays null.
                if(!item.get(position).bucketId_2.equals(""))
                {
                    url = MediaStore.Images.Media.EXTERNAL_CONTENT_URI.toString()+"/"+item.get(position).id_2;
                    m_imageLoader.displayImage(url, holder.ivPhotoAlbum_2, m_options, new SimpleImageLoadingListener() {});
                    holder.ivPhotoAlbumBg_2.setVisibility(View.VISIBLE);
                    holder.tvPhotoAlbumName_2.setText(item.get(position).bucketName_2);
                    holder.tvPhotoAlbumCount_2.setText("("+item.get(position).count_2+")");
                    holder.llPhotoAlbumListCellDownBg_2.setTag(item.get(position));
                }

                if(!item.get(position).bucketId_3.equals(""))
                {
                    url = MediaStore.Images.Media.EXTERNAL_CONTENT_URI.toString()+"/"+item.get(position).id_3;
                    m_imageLoader.displayImage(url, holder.ivPhotoAlbum_3, m_options, new SimpleImageLoadingListener() {});
                    holder.ivPhotoAlbumBg_3.setVisibility(View.VISIBLE);
                    holder.tvPhotoAlbumName_3.setText(item.get(position).bucketName_3);
                    holder.tvPhotoAlbumCount_3.setText("("+item.get(position).count_3+")");
                    holder.llPhotoAlbumListCellDownBg_3.setTag(item.get(position));
                }
            }

            convertView.setTag(holder);

            return convertView;
        }

        /**
         * Uses the activity's m_clickTime, so grid taps and toolbar taps share one throttle; blank
         * slots have a null tag and are ignored.
         */
        @Override
        public void onClick(View v)
        {
            if(!ComFun.checkToTime(m_clickTime, 500))
            {
                return;
            }

            m_clickTime = System.currentTimeMillis();

            DataThree data = (DataThree)v.getTag();
            if(data == null)	return;

            switch (v.getId())
            {
                case R.id.ll_photo_album_list_cell_down_bg_1:
                {

                    Intent intent = new Intent(m_context, PhotoChoice.class);
                    intent.putExtra("bucket_id", data.bucketId_1);
                    intent.putExtra("bucket_name", data.bucketName_1);
                    intent.putExtra("max_count", m_maxCount);
                    startActivity(intent);

                    break;
                }

                case R.id.ll_photo_album_list_cell_down_bg_2:
                {

                    Intent intent = new Intent(m_context, PhotoChoice.class);
                    intent.putExtra("bucket_id", data.bucketId_2);
                    intent.putExtra("bucket_name", data.bucketName_2);
                    intent.putExtra("max_count", m_maxCount);
                    startActivity(intent);

                    break;
                }

                case R.id.ll_photo_album_list_cell_down_bg_3:
                {

                    Intent intent = new Intent(m_context, PhotoChoice.class);
                    intent.putExtra("bucket_id", data.bucketId_3);
                    intent.putExtra("bucket_name", data.bucketName_3);
                    intent.putExtra("max_count", m_maxCount);
                    startActivity(intent);

                    break;
                }
                default:
                    break;

            }
        }
    }

	/**
	 * View holder for the large header album cell.
	 */
	static class HeaderHolder
    {
		ImageView	ivPhotoAlbum;
		FrameLayout flPhotoAlbumListCellTop;
        TextView tvPhotoAlbumName;
		TextView	tvPhotoAlbumCount;
	}

	/**
	 * View holder for one grid row: three album slots, each with frame, thumbnail, background,
	 * name, count and tappable area.
	 */
	static class CellHolder
	{
        FrameLayout flPhotoAlbumListCellDown_1;
		ImageView	ivPhotoAlbum_1;
		ImageView	ivPhotoAlbumBg_1;
		TextView	tvPhotoAlbumName_1;
		TextView	tvPhotoAlbumCount_1;
		LinearLayout llPhotoAlbumListCellDownBg_1;

        FrameLayout flPhotoAlbumListCellDown_2;
		ImageView	ivPhotoAlbum_2;
		ImageView	ivPhotoAlbumBg_2;
		TextView	tvPhotoAlbumName_2;
		TextView	tvPhotoAlbumCount_2;
		LinearLayout llPhotoAlbumListCellDownBg_2;

        FrameLayout flPhotoAlbumListCellDown_3;
		ImageView	ivPhotoAlbum_3;
		ImageView	ivPhotoAlbumBg_3;
		TextView	tvPhotoAlbumName_3;
		TextView	tvPhotoAlbumCount_3;
		LinearLayout llPhotoAlbumListCellDownBg_3;
	}

    /**
     * One grid row of up to three albums; an empty-string bucket id marks an unused slot.
     */
    private class DataThree
    {
        String bucketName_1 = "";
        int count_1 = 0;
        String bucketId_1 = "";
        String id_1 = "";

        String bucketName_2 = "";
        int count_2 = 0;
        String bucketId_2 = "";
        String id_2 = "";

        String bucketName_3 = "";
        int count_3 = 0;
        String bucketId_3 = "";
        String id_3 = "";



        public void dataThreeSet_1(String bucketName, int count, String bucketId, String id)
        {
            this.bucketName_1 = bucketName;
            this.count_1 = count;
            this.bucketId_1 = bucketId;
            this.id_1 = id;
        }

        public void dataThreeSet_2(String bucketName, int count, String bucketId, String id)
        {
            this.bucketName_2 = bucketName;
            this.count_2 = count;
            this.bucketId_2 = bucketId;
            this.id_2 = id;
        }

        public void dataThreeSet_3(String bucketName, int count, String bucketId, String id)
        {
            this.bucketName_3 = bucketName;
            this.count_3 = count;
            this.bucketId_3 = bucketId;
            this.id_3 = id;
        }
    }

	/**
	 * One album: its name, image count, bucket id and the _ID of its newest image, used for the
	 * thumbnail URL.
	 */
	private class Data
	{
		String bucketName;
		int count;
		String bucketId;
		String id;

		private Data(String bucketName, int count, String bucketId, String id)
        {
			this.bucketName = bucketName;
			this.count = count;
			this.bucketId = bucketId;
            this.id = id;
		}

	}



    /**
     * Holds the activity only weakly so queued messages do not keep a finished activity alive;
     * messages that arrive after it is collected are dropped.
     */
    public static class BCHandler extends Handler
    {
        private WeakReference<MainActivity> bcActivity = null;

        public BCHandler(MainActivity activity)
        {
            bcActivity = new WeakReference<MainActivity>(activity);
        }

        @Override public void handleMessage(Message msg)
        {
            MainActivity activity = bcActivity.get();
            if (activity != null)
                activity.handleMessage(msg);
        }

    }

    /**
     * Returns bcHandler, whose messages reach handleMessage on the thread the handler was created
     * on.
     */
    public Handler getBCHandler()
    {
        return bcHandler;
    }


    /**
     * Message 101 records a printer error: it joins m_errorArray[1] and m_errorArray[0] into a
     * code, adds it with the saved printer MAC, persists the whole list and passes the code to
     * CookPrint.isError_new. Message 102 dismisses the shared alert and clears
     * BCService.s_IsOpenWarningPopupMsg. Other codes are ignored.
     */
    private void handleMessage(Message msg)
    {
        switch(msg.what)
        {
            case 101: {

                m_ErrorList.addErrorList(s_prefs_main_info.getString("mac", ""), m_errorArray[1] + m_errorArray[0]);


                // Written at once so the error survives if the app is stopped before the upload.
                s_editor.putString("error_macs", m_ErrorList.getERRORMAC());
                s_editor.putString("error_cds", m_ErrorList.getERRORCD());
                s_editor.putString("error_dts", m_ErrorList.getERRORDT());

                s_editor.commit();

                CookPrint.isError_new(MainActivity.this, m_errorArray[1] + m_errorArray[0], m_errorArray[1], m_errorArray[0]);


            } break;


            case 102: {
                if (sm_alertdlg != null)
                {
                    sm_alertdlg.dismiss();
                    sm_alertdlg = null;
                }
                BCService.s_IsOpenWarningPopupMsg = false;
            } break;
        }
    }



    /**
     * Only indexes 0 and 1 are read in this class, by message 101.
     */
    public static String[]			m_errorArray = {"", "", ""};
    public static String[]			s_imagePath;

    /**
     * Runs when the app is closed: returns the phone to the network saved under bc_network_type
     * and bc_network_ssdid, then sends error logs through CheckSendErrorLog. It changes the
     * network only when m_IsNeedRestoreNetworkConfig is set: a saved Wi-Fi SSID that is already
     * connected needs no change, another saved SSID is reconnected, Wi-Fi with no saved SSID just
     * drops the current network, and a non-Wi-Fi type turns Wi-Fi off.
     */
    private void RestoreNetworkInfo()
    {
        boolean bWiFi = false;
        int nNetWorkID = -1;

        if(s_prefs_main_info.getString("bc_network_type", "").equals("WIFI"))
        {
            bWiFi = true;
        }
        else
        {
            bWiFi = false;
        }

        String priv_strSsdId = "";
        String strSsdId = "";

        priv_strSsdId = s_prefs_main_info.getString("bc_network_ssdid", "");

        WifiInfo connectionInfo = s_wfMgr.getConnectionInfo();
        if (connectionInfo != null)
        {
            strSsdId = connectionInfo.getSSID();
            nNetWorkID = connectionInfo.getNetworkId();
            // Network id -1 means no configured network is connected, so the current SSID is
            // blanked and cannot match the saved one.
            if (nNetWorkID == -1)
            {
                strSsdId = "";
            }
        }

        LogTemp.warning("RestoreNetworkInfo():priv_strSsdId-"+priv_strSsdId);
        LogTemp.warning("RestoreNetworkInfo():strSsdId-"+strSsdId);
        LogTemp.warning("RestoreNetworkInfo():NetworkID-"+nNetWorkID);

        if(m_IsNeedRestoreNetworkConfig)
        {
            if(bWiFi)
            {
                if(priv_strSsdId.length() > 0)
                {
                    if (priv_strSsdId.equals(strSsdId))
                    {
                        CheckSendErrorLog();
                    }
                    else
                    {
                        if(m_IsHiddenUI)
                        {
                            showToast(R.string.msg_restore_wifi_wait);
                        }
                        else
                        {
                            m_progressDialog = new ProgressDialog(m_context);
                            m_progressDialog.setMessage(m_context.getString(R.string.msg_restore_wifi_wait));
                            m_progressDialog.setCancelable(false);
                            m_progressDialog.show();
                        }

                        if (!s_wfMgr.isWifiEnabled())
                        {
                            s_wfMgr.setWifiEnabled(true);
                            LogTemp.warning("RestoreNetworkInfo():WIFI ON");
                        }

                        // Without fine location the configured networks are not read, and the
                        // method returns early without sending the error logs.
                        if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                            return;
                        }
                        List<WifiConfiguration> configs = s_wfMgr.getConfiguredNetworks();
                        if(configs != null)
                        {
                            WifiConfiguration conf = new WifiConfiguration();
                            for(int i=0; i<configs.size(); i++)
                            {
                                conf = configs.get(i);

                                // The saved SSID is matched as a substring or exactly, so quotes
                                // around the configured SSID do not stop a match.
                                if(conf.SSID.contains((priv_strSsdId)) || conf.SSID.equals(priv_strSsdId))
                                {
                                    // With the UI visible, the receiver and a 10-second fallback
                                    // both wait for the new connection; whichever comes first
                                    // sends the logs, and the guard in CheckSendErrorLog turns the
                                    // other call into a no-op.
                                    if (!m_IsHiddenUI)
                                    {
                                        IntentFilter adapterStateFilter = new IntentFilter();
                                        adapterStateFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
                                        registerReceiver(ConnectReceiver, adapterStateFilter);

                                        m_Restore_network_Handler = new Handler();
                                        m_Restore_network_Handler.postDelayed(new Runnable()
                                        {
                                            @Override
                                            public void run()
                                            {
                                                if (m_progressDialog != null)
                                                {
                                                    m_progressDialog.cancel(); m_progressDialog = null;
                                                }
                                                CheckSendErrorLog();
                                            }

                                        }, 10000);
                                    }

                                    // Disconnecting first, then enabling the saved network with
                                    // disableOthers set, moves the phone off the printer's Wi-Fi
                                    // to that network.
                                    s_wfMgr.disconnect();
                                    s_wfMgr.enableNetwork(conf.networkId, true);

                                    LogTemp.warning("RestoreNetworkInfo():CHANGE WIFI ");
                                    break;
                                }
                            }
                        }

                        // A hidden UI does not wait for the switch; HttpErrorListTask waits for a
                        // connection itself before uploading.
                        if (m_IsHiddenUI)
                        {
                            CheckSendErrorLog();
                        }
                    }
                }
                else
                {
                    showToast(R.string.msg_restore_wifi_wait);
                    if (!s_wfMgr.isWifiEnabled())
                    {
                        s_wfMgr.setWifiEnabled(true);
                        LogTemp.warning("RestoreNetworkInfo():WIFI ON");
                    }
                    // Disables the current network, when there is one, so the phone can join
                    // another known network.
                    if (nNetWorkID != -1)
                        s_wfMgr.disableNetwork(nNetWorkID);
                    CheckSendErrorLog();
                }
            }
            else
            {
                showToast(R.string.msg_restore_mobile_wait);

                if (s_wfMgr.isWifiEnabled())
                {
                    s_wfMgr.setWifiEnabled(false);
                    LogTemp.warning("RestoreNetworkInfo():WIFI OFF");
                }
                CheckSendErrorLog();
            }
        }
        else
        {
            CheckSendErrorLog();
        }
    }

    /**
     * Registered only while a Wi-Fi restore is in progress; sends the error logs once the active
     * network is a connected Wi-Fi. Other connectivity broadcasts are ignored.
     */
    private BroadcastReceiver ConnectReceiver = new BroadcastReceiver()
    {
        public void onReceive(Context context, Intent intent) {

            ConnectivityManager mConnectivity = (ConnectivityManager) m_context.getSystemService(CONNECTIVITY_SERVICE);
            try {

                NetworkInfo activeNetInfo = mConnectivity.getActiveNetworkInfo();
                NetworkInfo WIFI = mConnectivity.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                boolean isWiFi = false;

                if (WIFI != null)
                {
                    isWiFi = WIFI.isConnectedOrConnecting();
                }

                if(activeNetInfo != null && isWiFi && activeNetInfo.isConnected())
                {
                    if(m_progressDialog != null)
                    {
                        m_progressDialog.cancel();  m_progressDialog = null;
                    }
                    CheckSendErrorLog();
                }


            } catch (Exception e) {
                LogTemp.error(e.toString());
            }
        }
    };

    /**
     * Handles an image shared while this activity already runs, the same way startApp does: path
     * from MediaStore, else a cache copy, then the editor. Intents without extras are ignored
     * here.
     */
    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);

        LogTemp.warning("onNewIntent()");


        Bundle startBundle = intent.getExtras();
        if(startBundle != null)
        {
            Uri imageUri = (Uri)startBundle.getParcelable(Intent.EXTRA_STREAM);

            LogTemp.error("공유받은 Uri->"+imageUri);

            if (imageUri != null && !imageUri.equals("")) {

                ComFun.sendBC(m_context, "com.ixbenix.photoprinter.PhotoEdit.EditMain", "cancel");
                ComFun.sendBC(m_context, "com.ixbenix.photoprinter.attach.Photochoice", "cancel");

                String imagePath = "";


                try
                {
                    String[] projection = { MediaStore.Images.Media.DATA };
                    m_cursor = getContentResolver().query(imageUri, projection, null, null, null);
                    int column_index = m_cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                    m_cursor.moveToFirst();

                    imagePath = m_cursor.getString(column_index);

                    LogTemp.error("공유받은 이미지->"+imagePath);

                    s_imagePath = new String[1];
                    s_imagePath[0] = imagePath;
                    s_imagePathSendJPEG = imagePath;
                    s_type = "image_1";
                    Intent intentediter = new Intent(m_context, EditMain.class);
                    startActivity(intentediter);

                } catch (Exception e) {

                    try {
                        imagePath = copySharedImage(imageUri);


                        LogTemp.error("공유받은 이미지->"+imagePath);

                        s_imagePath = new String[1];
                        s_imagePath[0] = imagePath;
                        s_imagePathSendJPEG = imagePath;
                        s_type = "image_1";
                        Intent intentediter = new Intent(m_context, EditMain.class);
                        startActivity(intentediter);


                    } catch (Exception e1) {
                        showToast(R.string.msg_file_not);
                    }
                }
                try {
                    if (m_cursor != null && !m_cursor.isClosed()) {
                        m_cursor.close();
                    }
                } catch (Exception e) {
                    LogTemp.error( e.toString());
                }
            }
        }

    }

    /**
     * Commands from other screens arrive as the result extra of this activity's action, and each
     * value is tested in turn: main_status_send and re_login show a wait dialog; start and consent
     * rebuild the screen; finish and cancel restore the network; finish_home does so with the UI
     * treated as hidden; init_album reloads albums; outofmemory shows a toast; save_network_info
     * saves the current network; finish_forced closes the activity. An intent without a result is
     * ignored.
     */
    private BroadcastReceiver m_mainReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            String result = intent.getStringExtra("result");

            if(result == null) return ;

            if(result.equals("main_status_send"))
            {
                m_progressDialog = new ProgressDialog(m_context);
                m_progressDialog.setMessage(m_context.getString(R.string.msg_wait));
                m_progressDialog.setCancelable(false);
                m_progressDialog.show();
            }


            if (result.equals("start"))
            {
                consentCheck();

            }
            if(result.equals("finish"))
            {
                RestoreNetworkInfo();
            }

            if(result.equals("onRegistered"))
            {
                if(!m_isRegIdStart)
                {
                    m_isRegIdStart = true;
                }
            }
            if(result.equals("re_login"))
            {
                m_progressDialog = new ProgressDialog(m_context);
                m_progressDialog.setMessage(m_context.getString(R.string.msg_wait));
                m_progressDialog.setCancelable(false);
                m_progressDialog.show();
            }

            if (result.equals("consent"))
            {
                consentCheck();
            }
            if (result.equals("cancel"))
            {
                RestoreNetworkInfo();
            }

            if (result.equals("init_album"))
            {

                initAlbum();
            }

            if (result.equals("outofmemory"))
            {
                showToast(R.string.msg_outofmemory_try_again);
            }

            if (result.equals("save_network_info"))
            {
                ComFun.SaveNetworkInfo( s_wfMgr);
            }


            if (result.equals("finish_home"))
            {
                m_IsHiddenUI = true;
                RestoreNetworkInfo();
            }

            if (result.equals("finish_forced"))
            {
                finish();
            }
        }
    };


    /**
     * All toasts here are short and centered on the screen.
     */
    private void showToast(final int resourceId)
    {
        showToast(getString(resourceId), Toast.LENGTH_SHORT);
    }

    private void showToast(final String message)
    {
        showToast(message, Toast.LENGTH_SHORT);
    }

    private void showToast(final String message, final int duration)
    {
        Toast toast = Toast.makeText(m_context, message, duration);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    /**
     * Returns a readable file path for a shared URI. Non-content URIs, such as file URIs, return
     * their path unchanged; content is copied in 8 KB chunks to one fixed cache file, so each
     * share overwrites the previous copy. Throws IOException when the stream cannot be opened or
     * the copy fails; the finally block closes both streams.
     */
    private String copySharedImage(Uri uri) throws IOException
    {
        if (!"content".equals(uri.getScheme()))
            return uri.getPath();
        InputStream in = getContentResolver().openInputStream(uri);
        if (in == null)
            throw new IOException("stream not opened");
        File outFile = new File(getCacheDir(), "shared_image");
        FileOutputStream out = null;
        try
        {
            out = new FileOutputStream(outFile);
            byte[] buf = new byte[8192];
            int len;
            while ((len = in.read(buf)) > 0)
                out.write(buf, 0, len);
        }
        finally
        {
            if (out != null)
                out.close();
            in.close();
        }
        return outFile.getAbsolutePath();
    }

    /**
     * Sends the in-memory error list at most once per start, guarded by m_IsCheckErrorList, which
     * startApp clears. With errors queued it builds the upload URL, starts HttpErrorListTask and
     * closes any wait dialog three seconds later; with none it only sets the guard.
     */
    private void CheckSendErrorLog()
    {
        if (m_IsCheckErrorList)
            return;
        m_IsCheckErrorList = true;

        LogTemp.warning("CheckSendErrorLog()");

        int nCnt = m_ErrorList.getCount();
        if(nCnt > 0)
        {
            s_urlPath = "http://www.printer-service.example/errorlog.asp?";

            s_urlPath = s_urlPath + "COUNTRY=" + ComFun.getCountry(m_context);

            s_urlPath = s_urlPath + "&MAC="+m_ErrorList.getERRORMAC();
            s_urlPath = s_urlPath + "&OS=Android";
            s_urlPath = s_urlPath + "&ERRORCD="+m_ErrorList.getERRORCD();
            s_urlPath = s_urlPath + "&ERRORDT="+m_ErrorList.getERRORDT();

            m_httpErrorListTask = new HttpErrorListTask();
            m_httpErrorListTask.execute();

            m_close_Activity_Handler = new Handler();
            m_close_Activity_Handler.postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    if (m_progressDialog != null)
                    {
                        m_progressDialog.cancel(); m_progressDialog = null;
                    }
                }

            }, 3000);
        }
    }





    /**
     * Not final, unlike the constants below; it starts equal to COM_WAIT.
     */
    public static int     COMMAND				= 1004;


    public static final int     COM_WAIT                = 1004;

    public static final int     COM_00					= 0;
    public static final int     COM_01					= 1;
    public static final int     COM_02					= 2;
    public static final int     COM_04					= 3;
    public static final int     COM_20					= 4;
    public static final int     COM_22					= 5;
    public static final int     COM_2C					= 6;
    public static final int     COM_2D					= 7;
    public static final int     COM_30					= 8;
    public static final int     COM_80					= 9;



    public static InputMethodManager	s_imm;



    public static boolean			s_IsCheckPrinting = false;

    
    /**
     * Running tasks kept so onDestroy can cancel them; initAlbum also cancels the album task
     * before starting another.
     */
    private HttpTask										m_httpTask;
    private AlbumTask										m_albumTask;
    private HttpDownLoadTask								m_httpDownLoadTask;
    private HttpErrorListTask								m_httpErrorListTask;
    private HttpErrorList2Task								m_httpErrorList2Task;

    public static String		s_passNum = "";
    public static String		s_phoneNum;
    public static byte[]		s_phoneArray;

    public static ArrayList<String>	s_multImageArray;


    /**
     * Shared request URL, rewritten by versionCheck, sendErrorList, firmwarDown and
     * CheckSendErrorLog. HttpTask and both error tasks copy it when they are built;
     * HttpDownLoadTask reads it when it runs.
     */
    public static String		s_urlPath;

    /**
     * The library's single ImageLoader instance; consentCheck configures it and onDestroy destroys
     * it.
     */
    protected ImageLoader m_imageLoader = ImageLoader.getInstance();

    /**
     * Editor input set together with s_imagePath for shared and captured images; s_type is image_1
     * in each case here.
     */
    public static String s_imagePathSendJPEG = "";
public static String s_type		= "image_1";


    /**
     * Privacy consent flag kept in main_info; both methods need startApp to have opened the
     * preferences first.
     */
    public static boolean     IsAgreedPrivacy()              { return s_prefs_main_info.getBoolean("agree_privacy", false); }
    public static void        SaveAgreePrivacy()             { s_editor.putBoolean("agree_privacy", true); s_editor.commit(); }
    /**
     * True when the current Wi-Fi SSID contains PRINT_NAME, an IP address is assigned, and the
     * supplicant state maps to CONNECTED or OBTAINING_IPADDR, so a link still getting its address
     * also counts.
     */
    public static boolean     IsConnectedPrinter()
    {

        WifiInfo netInfo = s_wfMgr.getConnectionInfo();

        SupplicantState supState = netInfo.getSupplicantState();
        DetailedState connState = WifiInfo.getDetailedStateOf(supState);

        if (netInfo.getSSID().contains(PRINT_NAME) && netInfo.getIpAddress() != 0 && (connState == DetailedState.CONNECTED || connState == DetailedState.OBTAINING_IPADDR))
        {
            return true;
        }
        return false;
    }

}

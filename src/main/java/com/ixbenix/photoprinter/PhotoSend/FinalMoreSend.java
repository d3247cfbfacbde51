/*
 * Shows up to four selected photos prepared for printing and sends them one at a time to a device
 * on a Wi-Fi network whose SSID carries a fixed prefix, through a chain of socket exchanges.
 * onCreate starts ImageDrawTask, which decodes each photo, crops it or fits it onto a fixed-size
 * canvas and fills m_bitmap_array for the previews and for sending. sendTaskGo is the entry point
 * for every command. It first checks that the phone is joined to a prefixed network with an IP
 * address; if not, it opens a scan-and-join dialog, and CheckWifiTask resends the stored command
 * once the link is up. Each SendTask sends one command and reads the reply until the stream ends.
 * Its onPostExecute then picks the next command, so m_multiPoint, m_sendTempArray and the cached
 * status reply carry the state from one step to the next.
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

/**
 * The activity is its own click listener for the back, home and print icons. All other work runs
 * through the AsyncTasks and broadcast receivers declared below, and they share the fields that
 * follow, so any change to a field's meaning affects several of them at once.
 */
public class FinalMoreSend extends Activity implements View.OnClickListener {

    private Context m_context;
    private LayoutInflater m_inflater;
    /**
     * m_bitmap holds the latest decoded, EXIF-rotated source in ImageDrawTask. m_canvasBitmap is
     * reused as the drawing canvas there and again as the rotated send copy in SendTask, so only
     * the last bitmap assigned to it can be recycled in onDestroy.
     */
    private Bitmap m_bitmap, m_canvasBitmap;
    /**
     * Not assigned anywhere in this class, so it keeps its default of 0 when passed to
     * ImageUtil.centerRectPF.
     */
    private int m_rotate;
    /**
     * Paths of the selected photos, taken from MainActivity.s_multImageArray. Its size drives the
     * drawing loop, the preview count, the send timeout and the test for the last photo.
     */
    private ArrayList<String> m_multImageArray;
    private ImageView[] m_iv_more_array;
    private ImageView m_iv_send_image_top_back;
    private ImageView m_iv_send_image_top_home;
    private ImageView m_iv_send_image_top_print;
    private ImageView m_iv_final_more_send_up;
    private ImageView m_iv_final_more_send_down;
    private LinearLayout m_ll_final_more_send_setting;
    private TextView m_tv_final_more_send_count;
    private SendTask m_sendTask;
    private SocketManager m_socketManager;
    /**
     * The command most recently passed to sendTaskGo. The retry buttons in sendFail and the
     * success path of CheckWifiTask resend exactly this array.
     */
    private byte[] m_sendTempArray;
    private int m_height, m_width, m_prameId;
    private AlertDialog m_dialog, m_alert;
    private View m_layout;
    private EditText m_input;
    /**
     * A text summary of the last send outcome, written by SendTask in both its failure paths and
     * on success.
     */
    private String m_wifiStatus = "";
    /**
     * Index into m_bitmap_array of the photo now being sent. It starts at 0 and moves forward only
     * after the device confirms a photo with a zero result, so a retry resends the same photo.
     */
    private int m_multiPoint;
    private int m_readLangth;
    private CheckWifiTask m_checkWifiTask;
    private String m_moreType;
    /**
     * The status reply to a command whose first byte is 1. It is kept so the later count reply can
     * test its byte 2 before the image is sent.
     */
    private byte[] m_tempBufferStatus;
    private long m_clickTime;
    private FrameLayout m_fl_final_more_send_bg;
    private Bitmap[] m_bitmap_array;
    private TextView m_tv_final_more_send_manual;
    private ImageDrawTask m_imageDrawTask;
    private ProgressBar m_pbFinalMoreSend;
    private ListView m_listViewWifi;
    private ProgressBar m_wifiPro;
    private WifiAdapter m_wifiAdapter;
    private TextView m_tvWifiDialogPowerCheck;
    private ArrayList<WifiData> m_wifiArray;
    /**
     * Hex tokens of that same status reply. Tokens 1 and 0 form the code checked by
     * CookPrint.isError and later by isInfo.
     */
    private String[] m_codeArray;
    /**
     * One progress dialog is shared by SendTask, CheckWifiTask and sendFail. Every writer cancels
     * the old one and nulls the field, so at most one is tracked at a time.
     */
    private ProgressDialog m_progressDialog;
    private int[] data8888;
    private File m_file;
    private Display m_display;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.final_more_send);

        // Kept as a Context so the inner tasks and receivers can build dialogs and cast it back to
        // Activity to finish.
        m_context = FinalMoreSend.this;
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        m_display = wm.getDefaultDisplay();
        // This stores a reference to MainActivity's list rather than a copy, so later changes made
        // through either name are seen by both.
        m_multImageArray = MainActivity.s_multImageArray;
        // Cleared on entry; only the print button sets it true, and the cancel and complete
        // dialogs clear it again.
        MainActivity.s_IsCheckPrinting = false;
        m_inflater = (LayoutInflater) m_context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        m_iv_send_image_top_back = (ImageView) findViewById(R.id.iv_send_image_top_back);
        m_iv_send_image_top_back.setOnClickListener(this);
        m_iv_send_image_top_home = (ImageView) findViewById(R.id.iv_send_image_top_home);
        m_iv_send_image_top_home.setOnClickListener(this);
        m_iv_send_image_top_print = (ImageView) findViewById(R.id.iv_send_image_top_print);
        m_iv_send_image_top_print.setOnClickListener(this);

        m_fl_final_more_send_bg = (FrameLayout) findViewById(R.id.fl_final_more_send_bg);
        // The background frame takes the full display width and the height held in
        // MainActivity.s_ssbb, centred in its parent.
        FrameLayout.LayoutParams params1 = new FrameLayout.LayoutParams(m_fl_final_more_send_bg.getLayoutParams());
        params1.width = m_display.getWidth();
        params1.height = (int) MainActivity.s_ssbb;
        params1.gravity = Gravity.CENTER;
        m_fl_final_more_send_bg.setLayoutParams(params1);

        MainActivity.s_wfMgr = (WifiManager) m_context.getSystemService(WIFI_SERVICE);

        m_pbFinalMoreSend = (ProgressBar) findViewById(R.id.pb_final_more_send);
        m_tv_final_more_send_manual = (TextView) findViewById(R.id.tv_final_more_send_manual);
        // The instruction text is formatted with the number of selected photos.
        m_tv_final_more_send_manual.setText(String.format(m_context.getString(R.string.msg_final_more_menual2), m_multImageArray.size()));

        m_socketManager = new SocketManager();
        SharedPreferences pre = getSharedPreferences("my_info", 0);
        // The stored more_type chooses between crop-to-fill ("PaperFull", the default) and
        // fit-inside drawing in ImageDrawTask.
        m_moreType = pre.getString("more_type", "PaperFull");

        // The layout offers four image views and four bitmap slots, so the selection must hold at
        // most four paths. A fifth path would index past both arrays in the loop below.
        m_iv_more_array = new ImageView[4];
        m_iv_more_array[0] = (ImageView) findViewById(R.id.iv_final_more_send_1);
        m_iv_more_array[1] = (ImageView) findViewById(R.id.iv_final_more_send_2);
        m_iv_more_array[2] = (ImageView) findViewById(R.id.iv_final_more_send_3);
        m_iv_more_array[3] = (ImageView) findViewById(R.id.iv_final_more_send_4);

        m_bitmap_array = new Bitmap[4];
        int WIDTH = BCService.PHOTO_SIZE_LONG;
        int HEIGHT = BCService.PHOTO_SIZE_SHORT;

        // Each slot gets a blank placeholder bitmap HEIGHT wide and WIDTH tall, and each used view
        // is shown and resized to the display width and MainActivity.s_ssbb height. ImageDrawTask
        // later replaces the placeholders.
        for (int i = 0; i < m_multImageArray.size(); i++) {
            m_bitmap_array[i] = Bitmap.createBitmap(HEIGHT, WIDTH, Bitmap.Config.ARGB_8888);
            m_iv_more_array[i].setVisibility(View.VISIBLE);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(m_iv_more_array[i].getLayoutParams());
            params.width = m_display.getWidth();
            params.height = (int) MainActivity.s_ssbb;
            params.gravity = Gravity.CENTER;
            m_iv_more_array[i].setLayoutParams(params);
        }
        // The drawable is looked up by name at runtime, and which of the two names is used depends
        // on MainActivity.s_isHeightLong.
        if (MainActivity.s_isHeightLong) {
            m_prameId = m_context.getResources().getIdentifier("p9_h_guideline_btn_off", "drawable", this.getPackageName());
        } else {
            m_prameId = m_context.getResources().getIdentifier("p9_w_guideline_btn_off", "drawable", this.getPackageName());
        }

        m_imageDrawTask = new ImageDrawTask();
        // Drawing starts at once in the background; the print button can be pressed before it
        // ends, and SendTask reads whatever m_bitmap_array holds at that moment.
        m_imageDrawTask.execute();

        IntentFilter filer = new IntentFilter();
        filer.addAction("com.ixbenix.photoprinter.Setting.FinalMordSend");
        // Lets other screens close this one by broadcasting this action with result "finish". It
        // is unregistered in onDestroy.
        this.registerReceiver(m_FinalMoreSend, filer);
    }

    /**
     * Both the shared list and this activity's reference are saved so they can be put back if the
     * process is recreated. Exceptions are swallowed so saving never stops the lifecycle.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        try {
            outState.putStringArrayList("smultImageArray", MainActivity.s_multImageArray);
            outState.putStringArrayList("mmultImageArray", m_multImageArray);
        } catch (Exception e) {
        }
    }

    /**
     * The platform calls this after onCreate, so by then onCreate has already read the list and
     * started ImageDrawTask. Only later readers of the fields see the restored lists.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        try {
            MainActivity.s_multImageArray = savedInstanceState.getStringArrayList("smultImageArray");
            m_multImageArray = savedInstanceState.getStringArrayList("mmultImageArray");
        } catch (Exception e) {
        }
    }

    @Override
    public void onClick(View v) {
        // A click is handled only when ComFun.checkToTime accepts the stored click time with a
        // 1000 ms window. The time is then reset, so fast repeated taps on any icon are dropped.
        if (ComFun.checkToTime(m_clickTime, 1000)) {
            m_clickTime = System.currentTimeMillis();
            switch (v.getId()) {
                case R.id.iv_send_image_top_back:
                    Activity activity = (Activity) m_context;
                    activity.finish();
                    break;
                case R.id.iv_send_image_top_home:
                    // Home broadcasts "cancel" to three other screens by their action strings
                    // before finishing this one.
                    ComFun.sendBC(m_context, "com.ixbenix.photoprinter.attach.Photochoice", "cancel");
                    ComFun.sendBC(m_context, "com.ixbenix.photoprinter.attach.Photoalbumlist", "cancel");
                    ComFun.sendBC(m_context, "com.ixbenix.photoprinter.PhotoEdit.EditMain", "cancel");
                    ((Activity) m_context).finish();
                    break;
                case R.id.iv_send_image_top_print:
                    // The flag is raised before the chain starts, and the chain always begins with
                    // the get_print_1 command.
                    MainActivity.s_IsCheckPrinting = true;
                    sendTaskGo(CookPrint.get_print_1());
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Starts the image step with the command from CookPrint.get_print_20(1). It is reached from
     * the count reply and from the OK buttons of the two isInfo dialogs.
     */
    private void ImageGOGO() {
        sendTaskGo(CookPrint.get_print_20(1));
    }

    /**
     * Puts the whole data array into the buffer w times. The buffer holds w*w ints, so data longer
     * than w would overflow it. Rewinding sets the position back to 0 so reads start at the first
     * element; the cast to Buffer makes the call resolve to Buffer.rewind.
     */
    private static IntBuffer makeBuffer(int[] data, int w) {
        IntBuffer intBuffer = IntBuffer.allocate(w * w);
        for (int i = 0; i < w; i++) {
            intBuffer.put(data);
        }
        ((Buffer) intBuffer).rewind();
        return intBuffer;
    }

    /**
     * Turns Wi-Fi on the same way sendTaskGo does, then shows the join dialog only when the phone
     * is not on a prefixed network with an IP address in the CONNECTED or OBTAINING_IPADDR state.
     * The dialog view is inflated again on every call.
     */
    private void wifiShowList() {
        if (!MainActivity.s_wfMgr.isWifiEnabled()) {
            if (!MainActivity.m_IsNeedRestoreNetworkConfig) {
                ComFun.SaveNetworkInfo(MainActivity.s_wfMgr);
            }
            MainActivity.s_wfMgr.setWifiEnabled(true);
            MainActivity.m_IsNeedRestoreNetworkConfig = true;
        }
        WifiInfo info = MainActivity.s_wfMgr.getConnectionInfo();
        NetworkInfo.DetailedState ds = WifiInfo.getDetailedStateOf(info.getSupplicantState());
        if (!info.getSSID().contains("PhotoBee-") || info.getIpAddress() == 0 || !(ds == NetworkInfo.DetailedState.CONNECTED || ds == NetworkInfo.DetailedState.OBTAINING_IPADDR)) {
            m_layout = null;
            m_layout = m_inflater.inflate(R.layout.wifi_dialog, (ViewGroup) findViewById(R.id.fl_wifi_dialog));
            m_listViewWifi = (ListView) m_layout.findViewById(R.id.lv_wifi_dialog);
            m_wifiPro = (ProgressBar) m_layout.findViewById(R.id.lv_wifi_dialog_pro);
            m_tvWifiDialogPowerCheck = (TextView) m_layout.findViewById(R.id.tv_wifi_dialog_power_check);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(m_listViewWifi.getLayoutParams());
            // The network list is half as tall as the display is wide.
            params.height = m_display.getWidth() / 2;
            m_listViewWifi.setLayoutParams(params);
            Button btn_ok = (Button) m_layout.findViewById(R.id.btn_wifi_ok);
            // OK does not join anything; it runs wifiInit again to start a fresh scan and refill
            // the list.
            btn_ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    wifiInit();
                }
            });

            Button btn_cancel = (Button) m_layout.findViewById(R.id.btn_wifi_cancel);
            btn_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Cancel only closes the dialog. The stored command stays in m_sendTempArray
                    // for a later print press.
                    if (m_alert != null) {
                        m_alert.dismiss();
                        m_alert.cancel();
                    }
                }
            });
            // The scan starts before the dialog is shown. The list fills when wifiReceiver gets
            // the scan results, and the spinner shows until then.
            wifiInit();
            AlertDialog.Builder wifiBuilder = new AlertDialog.Builder(m_context);
            m_alert = wifiBuilder.create();
            // Not cancelable, so only the buttons, a tap on a list row or CheckWifiTask can close
            // it.
            m_alert.setCancelable(false);
            m_alert.setView(m_layout);
            m_alert.show();
        }
    }

    private void sendTaskGo(byte[] mTempArray) {
        // The command is stored before any check, so the Wi-Fi dialogs and retry buttons resend
        // this same command.
        m_sendTempArray = mTempArray;
        if (!MainActivity.s_wfMgr.isWifiEnabled()) {
            // Network info is saved only the first time, while the flag is still false. The flag
            // then stays true, so later calls cannot overwrite the saved info with a state this
            // screen has already changed.
            if (!MainActivity.m_IsNeedRestoreNetworkConfig) {
                ComFun.SaveNetworkInfo(MainActivity.s_wfMgr);
            }
            MainActivity.s_wfMgr.setWifiEnabled(true);
            MainActivity.m_IsNeedRestoreNetworkConfig = true;
        }
        WifiInfo info = MainActivity.s_wfMgr.getConnectionInfo();
        // A null SSID leads to a retry dialog. Retry re-enters sendTaskGo with the stored command,
        // and cancel does nothing more.
        if (info.getSSID() == null) {
            AlertDialog.Builder dlg_set_wifi = new AlertDialog.Builder(m_context);
            dlg_set_wifi.setMessage(m_context.getString(R.string.msg_photo_send_fail_re))
                    .setCancelable(false)
                    .setPositiveButton(m_context.getString(R.string.word_re_request),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                                    int id) {
                                    sendTaskGo(m_sendTempArray);
                                }
                            })
                    .setNegativeButton(m_context.getString(R.string.word_cancel),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                                    int id) {
                                    return;
                                }
                            });

            AlertDialog dialog = dlg_set_wifi.create();
            dialog.setCancelable(false);
            dialog.show();
        } else {
            // Any SSID without the prefix goes straight to the scan-and-join list.
            if (!info.getSSID().contains("PhotoBee-")) {
                wifiShowList();
            } else {
                NetworkInfo.DetailedState ds = WifiInfo.getDetailedStateOf(info.getSupplicantState());
                // Sends only on a prefixed network that has a non-zero IP address and is either
                // CONNECTED or still OBTAINING_IPADDR; every other case falls back to the join
                // list.
                if (info.getSSID().contains("PhotoBee-") && info.getIpAddress() != 0 && (ds == NetworkInfo.DetailedState.CONNECTED || ds == NetworkInfo.DetailedState.OBTAINING_IPADDR)) {
                    if (m_sendTask != null) {
                        // Any earlier SendTask is cancelled before the new one starts, so this
                        // activity only holds one.
                        m_sendTask.cancel(true);
                        m_sendTask = null;
                    }
                    m_sendTask = new SendTask(mTempArray);
                    // From HONEYCOMB on, plain execute() runs tasks one at a time on the serial
                    // executor, behind ImageDrawTask and CheckWifiTask. The thread pool lets the
                    // send start right away.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                        m_sendTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
                    } else {
                        m_sendTask.execute();
                    }
                } else {
                    wifiShowList();
                }
            }
        }
    }

    private void wifiInit() {
        // Hides the list and the no-network hint and shows the spinner until scan results arrive.
        // wifiReceiver is registered on each call.
        m_tvWifiDialogPowerCheck.setVisibility(View.GONE);
        m_listViewWifi.setVisibility(View.INVISIBLE);
        m_wifiPro.setVisibility(View.VISIBLE);
        MainActivity.s_wfMgr.startScan();
        IntentFilter filter = new IntentFilter();
        filter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
        registerReceiver(wifiReceiver, filter);
    }

    /**
     * One task sends one command. The constructor, which runs on the UI thread at every call site
     * here, arms a watchdog for the command's first byte. doInBackground finds the device address,
     * sends the command and reads the reply. onPostExecute closes the socket and picks the next
     * step from the reply.
     */
    class SendTask extends AsyncTask<String, String, Boolean> {
        /**
         * tcpBuf is the command, buffer is the 0xf000-byte (61440) read area, and tempBuffer holds
         * a copy of the last chunk read.
         */
        byte[] tcpBuf, buffer, tempBuffer;
        int tempCount, image_width, image_height;
        /**
         * Each handler is kept so onDestroy can clear whatever watchdog it still has pending.
         */
        Handler mHandler1, mHandler2, mHandler3, mHandler4;
        byte[] tempRGB;

        public SendTask(byte[] tcp) {
            // For first byte 1 a 3000 ms watchdog closes the socket and shows the failure dialog.
            // This command also opens the progress dialog, which stays up across the following
            // steps until one of them cancels it.
            if (tcp[0] == 1) {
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
                if (m_progressDialog != null) {
                    m_progressDialog.cancel();
                    m_progressDialog = null;
                }
                m_progressDialog = new ProgressDialog(m_context);
                m_progressDialog.setMessage(m_context.getString(R.string.msg_send_photo));
                m_progressDialog.setCancelable(false);
                m_progressDialog.show();
            }
            // First byte 2 gets the same 3000 ms watchdog, but no progress dialog is opened.
            if (tcp[0] == 2) {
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
            // The image watchdog grows with the selection: 12000 ms per photo, so three photos
            // allow 36000 ms.
            if (tcp[0] == 32) {
                mHandler3 = new Handler();
                mHandler3.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        try {
                            LogTemp.error("Send 12초 후 소켓 자동 종료");
                            m_socketManager.closeSocket();
                        } catch (IOException e) {
                            LogTemp.error(e.toString());
                        }
                        sendFail();
                    }
                }, m_multImageArray.size() * 12000);
            }
            // First byte 4 gets the same 3000 ms watchdog.
            if (tcp[0] == 4) {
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

            this.tcpBuf = tcp;
            // tempBuffer is cleared so onPostExecute acts only on data read by this task. If
            // nothing arrives, every reply branch is skipped.
            this.tempBuffer = null;
            m_wifiStatus = "";
            LogTemp.error("//////////// SendTask //////////////");
        }

        @Override
        protected Boolean doInBackground(String... arg0) {
            try {
                // The current SSID is the cache key for the device address, both in SocketManager
                // and in the stored preferences.
                WifiInfo info = MainActivity.s_wfMgr.getConnectionInfo();
                String printer_name = "";
                if (info != null) {
                    printer_name = info.getSSID();
                }
                LogTemp.warning("printer_name:" + printer_name);
                SharedPreferences pre = getSharedPreferences("my_info", 0);
                String printer_ip = "";
                // The cached address is reused only when it was found on the same SSID.
                if (printer_name.equals(m_socketManager.m_printer_name) && m_socketManager.m_printer_ip.length() != 0) {
                    printer_ip = m_socketManager.m_printer_ip;
                }
                LogTemp.warning("printer_ip0:" + printer_ip);
                // With no cached address, the first fixed local address is probed and then the
                // second. The one that answers is cached in SocketManager and stored under "ip_"
                // plus the SSID. If neither answers, the address stays empty.
                if (printer_ip.length() == 0) {
                    if (m_socketManager.CheckingConnect("192.168.10.1")) {
                        m_socketManager.m_printer_name = printer_name;
                        m_socketManager.m_printer_ip = "192.168.10.1";
                        SharedPreferences.Editor edit = pre.edit();
                        edit.putString("ip_" + printer_name, "192.168.10.1");
                        edit.commit();
                        LogTemp.warning("printer_ip1:" + "192.168.10.1");
                    } else if (m_socketManager.CheckingConnect("192.168.10.2")) {
                        m_socketManager.m_printer_name = printer_name;
                        m_socketManager.m_printer_ip = "192.168.10.2";
                        SharedPreferences.Editor edit = pre.edit();
                        edit.putString("ip_" + printer_name, "192.168.10.2");
                        edit.commit();
                        LogTemp.warning("printer_ip2:" + "192.168.10.2");
                    }
                } else {
                    m_socketManager.m_printer_name = printer_name;
                    m_socketManager.m_printer_ip = printer_ip;
                    LogTemp.warning("printer_ip3:" + printer_ip);
                }
                m_socketManager.sendMsg(tcpBuf);
                // A command whose first byte is 32 is followed on the same connection by the pixel
                // data for the photo at m_multiPoint.
                if (tcpBuf[0] == 32) {
                    LogTemp.error("0x0020h 이미지 보내야 함! 이미지 배열 포인트->" + m_multiPoint);

                    byte[] image_buf = null;
                    // Byte 3 of the command chooses the payload. 0 means the bitmap is encoded
                    // here; any other value means the raw bytes of m_file are sent.
                    if (tcpBuf[3] == 0) {
                        // The bitmap is brought to portrait before encoding: a wider one is turned
                        // by 90 degrees, undoing the 270-degree turn made in ImageDrawTask.
                        // Otherwise a mutable ARGB_8888 copy is taken so the slot itself is never
                        // reused as m_canvasBitmap.
                        if (m_bitmap_array[m_multiPoint].getHeight() < m_bitmap_array[m_multiPoint].getWidth()) {
                            m_canvasBitmap = ComFun.bitmapRotateWithMessage(m_context, m_bitmap_array[m_multiPoint], 90);
                        } else {
                            m_canvasBitmap = m_bitmap_array[m_multiPoint].copy(Bitmap.Config.ARGB_8888, true);
                        }
                        image_height = m_canvasBitmap.getHeight();
                        image_width = m_canvasBitmap.getWidth();
                        // Three bytes per pixel, one for each colour plane; getPixels fills a
                        // row-major ARGB int array.
                        image_buf = new byte[image_width * image_height * 3];
                        int[] mIntArray = new int[image_width * image_height];
                        m_canvasBitmap.getPixels(mIntArray, 0, image_width, 0, 0, image_width, image_height);
                        // Inverted planes of 732 bytes per line, ordered B, G, R
                        int R = 2, G = 1, B = 0, index = 0;
                        // Pixels are taken row by row, and index counts pixels within the current
                        // 732-pixel run. Run n writes B at 3n*732, G at (3n+1)*732 and R at
                        // (3n+2)*732. For example, the 733rd pixel starts run 1, so its B, G and R
                        // go to 2196, 2928 and 3660.
                        for (int j = 0; j < image_height; j++) {
                            for (int k = 0; k < image_width; k++) {
                                // The double cast still gives a plain inversion. For red 200,
                                // (byte)200 is -56 and 255 - (-56) is 311, and (byte)311 is 55,
                                // which equals 255 - 200.
                                image_buf[R * 732 + index] = (byte) (255 - (byte) ((mIntArray[j * image_width + k] >> 16) & 0xff));
                                image_buf[G * 732 + index] = (byte) (255 - (byte) ((mIntArray[j * image_width + k] >> 8) & 0xff));
                                image_buf[B * 732 + index] = (byte) (255 - (byte) ((mIntArray[j * image_width + k]) & 0xff));
                                ++index;
                                // After 732 pixels all three plane offsets move forward by three
                                // planes and the run index restarts at 0.
                                if (index == 732) {
                                    R += 3;
                                    G += 3;
                                    B += 3;
                                    index = 0;
                                }
                            }
                        }
                    } else {
                        // The buffer is sized to the file length. If opening or reading fails, the
                        // exception is only printed and the buffer is still sent.
                        image_buf = new byte[(int) m_file.length()];
                        try {
                            FileInputStream fis = new FileInputStream(m_file);
                            fis.read(image_buf);
                            fis.close();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    m_socketManager.sendMsg(image_buf);
                }
                // After a first-byte-1 command, the get_print_1 command is sent once more on the
                // same connection.
                if (tcpBuf[0] == 1) {
                    m_socketManager.sendMsg(CookPrint.get_print_1());
                }
            } catch (Exception e) {
                m_wifiStatus = "SendTask실패->" + e.toString();
                LogTemp.error(e.toString());
                return false;
            }

            // The loop reads until the stream ends, so a result comes only after the peer closes
            // the connection or the watchdog closes the socket, which makes read throw. Each chunk
            // replaces tempBuffer, so only the last chunk is used.
            buffer = new byte[0xf000];
            InputStream inputStream = null;
            try {
                inputStream = m_socketManager.getSocket().getInputStream();
                while ((m_readLangth = inputStream.read(buffer)) != -1) {
                    tempCount = m_readLangth;
                    tempBuffer = new byte[m_readLangth];
                    System.arraycopy(buffer, 0, tempBuffer, 0, m_readLangth);
                    LogTemp.error("$$$$$$$$ 받은 데이터->" + ComFun.byteArrayToHex(tempBuffer));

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
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                        LogTemp.error(e.toString());
                    }
                }
            }

            return true;
        }

        @Override
        protected void onPostExecute(final Boolean result) {
            super.onPostExecute(result);

            try {
                LogTemp.error("SendTask 소켓 연결 끊기");
                // The socket is closed first, so the next sendTaskGo in the chain starts from a
                // fresh connection.
                m_socketManager.closeSocket();
            } catch (IOException e) {
                LogTemp.error(e.toString());
            }

            if (tcpBuf[0] == 1) {
                try {
                    mHandler1.removeMessages(0);
                } catch (Exception e) {
                    LogTemp.error(e.toString());
                }
            }
            if (tcpBuf[0] == 2) {
                try {
                    mHandler2.removeMessages(0);
                } catch (Exception e) {
                    LogTemp.error(e.toString());
                }
            }

            if (tcpBuf[0] == 32) {
                // The image step cancels any progress dialog here, before the reply is read.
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

            if (tcpBuf[0] == 4) {
                try {
                    mHandler4.removeMessages(0);
                } catch (Exception e) {
                    LogTemp.error(e.toString());
                }
            }

            // On success the next step depends on the command's first byte: 1 leads to
            // get_print_2, 2 to get_print_4, 4 to the image step, and an image reply moves to the
            // next photo or the end.
            if (result) {
                m_wifiStatus = "SendTask 성공!";
                LogTemp.error(" >>>>>>>  SendTask 성공  <<<<<<<<<");
                if (tempBuffer != null && tcpBuf[0] == 1) {
                    // Only an 8-byte status reply is acted on; a reply of any other length ends
                    // the chain with no message.
                    if (tempBuffer.length == 8) {
                        // isSet is true only while the first photo is being sent.
                        boolean isSet = (m_multiPoint == 0);
                        byte[] temp = new byte[4];
                        // Bytes 4 and 5 fill the first two of four bytes, which CPPFormInt and
                        // byteArrayToInt turn into the battery level checked by
                        // CookPrint.isBattery.
                        temp[0] = tempBuffer[4];
                        temp[1] = tempBuffer[5];
                        int batteryLevel = ComFun.byteArrayToInt(ComFun.CPPFormInt(temp));

                        // When the battery check fails, the progress dialog is closed and an
                        // OK-only message is shown, which stops the chain.
                        if (!CookPrint.isBattery(m_context, isSet, batteryLevel)) {
                            if (m_progressDialog != null) {
                                m_progressDialog.cancel();
                                m_progressDialog = null;
                            }
                            AlertDialog.Builder builder = new AlertDialog.Builder(m_context);
                            builder.setMessage(m_context.getString(R.string.msg_status_error_b800))
                                    .setCancelable(false)
                                    .setPositiveButton(m_context.getString(R.string.word_ok),
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {

                                                }
                                            });
                            AlertDialog dialog = builder.create();
                            dialog.setCancelable(false);
                            dialog.show();
                        } else {
                            // The reply is turned into space-separated hex tokens, and the code
                            // joins token 1 before token 0. For example, tokens "00" and "60" give
                            // "6000", which isInfo also handles later.
                            m_codeArray = ComFun.byteArrayToHex(tempBuffer).split(" ");
                            String errorCode = m_codeArray[1] + m_codeArray[0];
                            if (!CookPrint.isError(m_context, errorCode, m_codeArray[1], m_codeArray[0])) {
                                // With no error, the status reply is kept for the count step and
                                // get_print_2 is sent next. On error CookPrint.isError handles the
                                // message, and only the progress dialog is closed here.
                                m_tempBufferStatus = tempBuffer;
                                sendTaskGo(CookPrint.get_print_2());
                            } else {
                                if (m_progressDialog != null) {
                                    m_progressDialog.cancel();
                                    m_progressDialog = null;
                                }
                            }
                        }
                    }
                } else if (tempBuffer != null && tcpBuf[0] == 2) {
                    String temp = ComFun.byteArrayToHex(tempBuffer);
                    String[] codes = temp.split(" ");
                    String mac = codes[13] + "-" + codes[12] + "-" + codes[11] + "-" + codes[10] + "-" + codes[9] + "-" + codes[8];
                    mac = mac.toUpperCase();
                    LogTemp.error("mac->" + mac);
                    MainActivity.s_editor.putString("mac", mac);
                    int major = Integer.parseInt(codes[5]);
                    int minor = Integer.parseInt(codes[4]);
                    LogTemp.error("버전:" + major + "." + minor);
                    MainActivity.s_editor.putString("version", major + "." + minor);
                    MainActivity.s_editor.commit();
                    sendTaskGo(CookPrint.get_print_4());
                } else if (tempBuffer != null && tcpBuf[0] == 4) {
                    byte[] temp = new byte[4];
                    temp[0] = tempBuffer[8];
                    temp[1] = tempBuffer[9];
                    temp[2] = tempBuffer[10];
                    temp[3] = tempBuffer[11];
                    int totalPho = ComFun.byteArrayToInt(ComFun.CPPFormInt(temp));
                    MainActivity.s_editor.putString("total_count", totalPho + "");
                    MainActivity.s_editor.commit();
                    // The count reply depends on m_tempBufferStatus and m_codeArray from an
                    // earlier status reply in the same chain. Byte 2 equal to 1 allows the image
                    // step; any other value shows the buffer dialog.
                    if (m_tempBufferStatus[2] == 1) {
                        // isInfo returning true sends the image right away. When it returns false
                        // it has already shown a dialog whose OK starts the image, so only the
                        // progress dialog is closed here.
                        if (isInfo(m_context, m_codeArray[1] + m_codeArray[0])) {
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
                        AlertDialog.Builder builder = new AlertDialog.Builder(m_context);
                        builder.setMessage(m_context.getString(R.string.msg_buffer_check))
                                .setCancelable(false)
                                .setPositiveButton(m_context.getString(R.string.word_re_request),
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                // Retry starts the whole chain again from the status
                                                // command; cancel clears the printing flag.
                                                sendTaskGo(CookPrint.get_print_1());
                                            }
                                        })
                                .setNegativeButton(m_context.getString(R.string.word_cancel),
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                MainActivity.s_IsCheckPrinting = false;
                                            }
                                        });
                        AlertDialog dialog = builder.create();
                        dialog.setCancelable(false);
                        dialog.show();
                    }
                } else if (tempBuffer != null && tempBuffer[0] == 32) {
                    if (m_progressDialog != null) {
                        m_progressDialog.cancel();
                        m_progressDialog = null;
                    }
                    byte[] temp = new byte[4];
                    temp[0] = tempBuffer[2];
                    temp[1] = tempBuffer[3];
                    int imageInfo = ComFun.byteArrayToInt(ComFun.CPPFormInt(temp));
                    if (imageInfo == 0) {
                        LogTemp.error("사진 전송 성공->" + imageInfo);
                        // The photo just accepted is the last one when size equals m_multiPoint +
                        // 1; with three photos that is m_multiPoint 2.
                        if (m_multImageArray.size() == m_multiPoint + 1) {
                            String output = m_context.getString(R.string.msg_photo_send_complete);
                            AlertDialog.Builder builder = new AlertDialog.Builder(m_context);
                            builder.setMessage(output)
                                    .setCancelable(false)
                                    .setPositiveButton(m_context.getString(R.string.word_ok),
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    MainActivity.s_IsCheckPrinting = false;
                                                    // If the wifi_dis.txt marker file exists under
                                                    // photo_system on external storage,
                                                    // MainActivity.wifiDiscon is called before
                                                    // finishing. Otherwise two other screens are sent
                                                    // "cancel" and this one finishes.
                                                    String str = Environment.getExternalStorageDirectory().getAbsoluteFile() + "/photo_system/wifi_dis.txt";
                                                    File f = new File(str);
                                                    if (f.exists()) {
                                                        MainActivity.wifiDiscon();
                                                        Activity activity = (Activity) m_context;
                                                        activity.finish();
                                                    } else {
                                                        ComFun.sendBC(m_context, "com.ixbenix.photoprinter.attach.Photochoice", "cancel");
                                                        ComFun.sendBC(m_context, "com.ixbenix.photoprinter.attach.Photoalbumlist", "cancel");
                                                        Activity activity = (Activity) m_context;
                                                        activity.finish();
                                                    }
                                                }
                                            });
                            AlertDialog dialog = builder.create();
                            dialog.setCancelable(false);
                            dialog.show();
                        } else {
                            // The next photo goes through the full chain again from the status
                            // command: status, device info, count, then image.
                            ++m_multiPoint;
                            sendTaskGo(CookPrint.get_print_1());
                        }
                    } else {
                        // A non-zero result keeps m_multiPoint unchanged, so retry sends the same
                        // photo again through the whole chain.
                        LogTemp.error("사진 전송 실패->" + imageInfo);
                        AlertDialog.Builder builder = new AlertDialog.Builder(m_context);
                        builder.setMessage(m_context.getString(R.string.msg_photo_send_fail_re))
                                .setCancelable(false)
                                .setPositiveButton(m_context.getString(R.string.word_re_request),
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                sendTaskGo(CookPrint.get_print_1());
                                            }
                                        })
                                .setNegativeButton(m_context.getString(R.string.word_cancel),
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                MainActivity.s_IsCheckPrinting = false;
                                            }
                                        });
                        AlertDialog dialog = builder.create();
                        dialog.setCancelable(false);
                        dialog.show();
                    }
                }
            } else {
                // A failed send or read, including a socket closed by a watchdog, ends here.
                sendFail();
            }
        }

    }

    /**
     * Closes the progress dialog and offers a retry of m_sendTempArray. Cancel leaves
     * s_IsCheckPrinting as it is.
     */
    private void sendFail() {
        if (m_progressDialog != null) {
            m_progressDialog.cancel();
            m_progressDialog = null;
        }
        LogTemp.error(" >>>>>>>  SendTask 실패   <<<<<<<<<");
        AlertDialog.Builder dlg_set_wifi = new AlertDialog.Builder(m_context);
        dlg_set_wifi.setMessage(m_context.getString(R.string.msg_request_failed))
                .setCancelable(false)
                .setPositiveButton(m_context.getString(R.string.word_re_request),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (m_sendTempArray != null) {
                                    sendTaskGo(m_sendTempArray);
                                }
                            }
                        })
                .setNegativeButton(m_context.getString(R.string.word_cancel),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                return;
                            }
                        });
        AlertDialog dialog = dlg_set_wifi.create();
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Codes "6000" and "7800" each show their own message and return false, and the message's OK
     * starts the image through ImageGOGO. Every other code returns true, and the caller then
     * starts the image itself.
     */
    private boolean isInfo(Context context, String code) {
        LogTemp.error("isError 인포 코드-> " + code);
        if (code.equals("6000")) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setMessage(context.getString(R.string.msg_status_info_6000))
                    .setCancelable(false)
                    .setPositiveButton(context.getString(R.string.word_ok),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    ImageGOGO();
                                }
                            });
            AlertDialog dialog = builder.create();
            dialog.setCancelable(false);
            dialog.show();
            return false;
        }
        if (code.equals("7800")) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setMessage(context.getString(R.string.msg_status_info_7800))
                    .setCancelable(false)
                    .setPositiveButton(context.getString(R.string.word_ok),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    ImageGOGO();
                                }
                            });
            AlertDialog dialog = builder.create();
            dialog.setCancelable(false);
            dialog.show();
            return false;
        }
        return true;
    }

    /**
     * Watches supplicant changes while a join is pending. An authentication error clears
     * s_isAuthenticating, which makes CheckWifiTask stop early and ask for a password. Any other
     * change sets the flag back to true.
     */
    private BroadcastReceiver wifiReceiver2 = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION)) {
                if (intent.getIntExtra(WifiManager.EXTRA_SUPPLICANT_ERROR, -1) == WifiManager.ERROR_AUTHENTICATING) {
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

    /**
     * Handles scan results while the join dialog is open. The receiver stays registered until a
     * network is chosen or the screen pauses, so every new scan rebuilds the list.
     */
    private BroadcastReceiver wifiReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION)) {
                LogTemp.error("wifi 브로드 캐스팅");
                // Saved configurations whose SSID contains the prefix are removed before listing,
                // so a join goes through the add path with the current password unless removal
                // left an entry behind.
                List<WifiConfiguration> wait = MainActivity.s_wfMgr.getConfiguredNetworks();
                if (wait != null) {
                    for (int i = 0; i < wait.size(); i++) {
                        WifiConfiguration wc = wait.get(i);
                        if (wc.SSID.contains("PhotoBee-")) {
                            MainActivity.s_wfMgr.removeNetwork(wc.networkId);
                        }
                    }
                }
                // Only scanned SSIDs containing the prefix are kept. Each becomes a WifiData with
                // its capabilities string, which later chooses the security settings.
                List<ScanResult> result = MainActivity.s_wfMgr.getScanResults();
                m_wifiArray = new ArrayList<WifiData>();
                if (result != null) {
                    for (int i = 0; i < result.size(); i++) {
                        ScanResult sr = result.get(i);
                        WifiData data = new WifiData();
                        data.SSID = sr.SSID;
                        data.capabilities = sr.capabilities;

                        if (sr.SSID.contains("PhotoBee-")) {
                            m_wifiArray.add(data);
                        }
                    }
                }
                m_wifiAdapter = new WifiAdapter(m_context, R.layout.wifi_list_cell, m_wifiArray);
                m_listViewWifi.setAdapter(m_wifiAdapter);
                m_listViewWifi.setVisibility(View.VISIBLE);
                m_wifiPro.setVisibility(View.GONE);
                // An empty result shows the hint text in place of the list.
                if (m_wifiArray.size() == 0) {
                    m_tvWifiDialogPowerCheck.setVisibility(View.VISIBLE);
                } else {
                    m_tvWifiDialogPowerCheck.setVisibility(View.GONE);
                }
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        MainActivity.s_IsCheckPrinting = false;
        for (int i = 0; i < m_bitmap_array.length; i++) {
            if (m_bitmap_array[i] != null) {
                m_bitmap_array[i].recycle();
                m_bitmap_array[i] = null;
            }
        }
        if (m_sendTask != null) {
            m_sendTask.cancel(true);
            // Every pending callback on all four watchdog handlers is removed, so no watchdog can
            // close the socket or open a dialog after the screen is gone.
            for (Handler h : new Handler[]{m_sendTask.mHandler1, m_sendTask.mHandler2, m_sendTask.mHandler3, m_sendTask.mHandler4}) {
                if (h != null) {
                    h.removeCallbacksAndMessages(null);
                }
            }
            try {
                m_socketManager.closeSocket();
            } catch (IOException e) {
                LogTemp.error(e.toString());
            }
            m_sendTask = null;
        }
        if (m_checkWifiTask != null) {
            m_checkWifiTask.cancel(true);
            m_checkWifiTask = null;
        }
        if (m_canvasBitmap != null) {
            m_canvasBitmap.recycle();
            m_canvasBitmap = null;
        }
        if (m_imageDrawTask != null) {
            m_imageDrawTask.cancel(true);
            m_imageDrawTask = null;
        }
        if (m_bitmap != null) {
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
            // The field is nulled after unregistering so a second cleanup does not try again.
            if (m_FinalMoreSend != null) {
                this.unregisterReceiver(m_FinalMoreSend);
                m_FinalMoreSend = null;
            }
        } catch (Exception e) {
            LogTemp.error(e.toString());
        }
    }

    /**
     * Runs the same join steps as a tap on a list row, but takes the first scanned network. It
     * needs a non-empty m_wifiArray, because get(0) throws on an empty list. Unlike the row tap,
     * it does not save network info first, and it cancels any earlier CheckWifiTask.
     */
    private void Wifi_AutoConnect() {
        WifiData target = (WifiData) m_wifiArray.get(0);
        if (target == null) {
            return;
        }
        if (m_alert != null) {
            m_alert.dismiss();
            m_alert.cancel();
            WifiConfiguration wifiConfig = new WifiConfiguration();
            String password = "";
            // WifiConfiguration expects the SSID in double quotes. The very high priority makes
            // this network win when several saved networks are in range.
            wifiConfig.SSID = "\"".concat(target.SSID).concat("\"");
            wifiConfig.priority = 999999;
            SharedPreferences pre = getSharedPreferences("my_info", 0);
            // The password is looked up under the quoted SSID plus "_password", then under
            // "print_password", then a built-in default.
            password = pre.getString(wifiConfig.SSID + "_password", "");
            if (password.length() == 0) {
                password = pre.getString("print_password", "12345678");
            }
            // The scan's capabilities string picks WEP (quoted key in slot 0), WPA with a quoted
            // pre-shared key, or an open network with no key.
            if (target.capabilities.contains("WEP")) {
                wifiConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
                wifiConfig.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
                wifiConfig.allowedProtocols.set(WifiConfiguration.Protocol.WPA);
                wifiConfig.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
                wifiConfig.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);
                wifiConfig.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
                wifiConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40);
                wifiConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP104);
                wifiConfig.wepKeys[0] = "\"".concat(password).concat("\"");
                wifiConfig.wepTxKeyIndex = 0;
            } else if (target.capabilities.contains("WPA")) {
                wifiConfig.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
                wifiConfig.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
                wifiConfig.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
                wifiConfig.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
                wifiConfig.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
                wifiConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
                wifiConfig.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
                wifiConfig.preSharedKey = "\"".concat(password).concat("\"");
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
            int netID = -1;
            // An existing configuration whose SSID contains the scanned SSID is reused. The quoted
            // form contains the unquoted one, so the contains test covers both forms.
            List<WifiConfiguration> wait = MainActivity.s_wfMgr.getConfiguredNetworks();
            if (wait != null) {
                for (int i = 0; i < wait.size(); i++) {
                    WifiConfiguration wc = wait.get(i);
                    if (wc.SSID.contains(target.SSID) || wc.SSID.equals(target.SSID)) {
                        netID = wc.networkId;
                        break;
                    }
                }
            }
            // addNetwork returns -1 on failure. In that case no connect is tried, but
            // CheckWifiTask still runs and ends at its timeout.
            if (netID == -1) {
                netID = MainActivity.s_wfMgr.addNetwork(wifiConfig);
                MainActivity.s_wfMgr.saveConfiguration();
            }
            if (netID != -1) {
                // enableNetwork with true disables the other saved networks, so reconnect joins
                // this one.
                MainActivity.s_wfMgr.disconnect();
                MainActivity.s_wfMgr.enableNetwork(netID, true);
                MainActivity.s_wfMgr.reconnect();
            }
            // Scan updates stop here, and supplicant monitoring starts for CheckWifiTask.
            try {
                unregisterReceiver(wifiReceiver);
            } catch (Exception e) {
                LogTemp.error(e.toString());
            }
            // The flag is set before monitoring, so only an authentication error reported after
            // this point ends the wait early.
            MainActivity.s_isAuthenticating = true;
            IntentFilter filter = new IntentFilter();
            filter.addAction(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION);
            registerReceiver(wifiReceiver2, filter);
            if (m_checkWifiTask != null) {
                m_checkWifiTask.cancel(true);
                m_checkWifiTask = null;
            }
            m_checkWifiTask = new CheckWifiTask();
            m_checkWifiTask.execute();
        }
    }

    /**
     * The two ScanResult fields the join code needs, copied so the list does not hold the scan
     * objects.
     */
    private class WifiData {
        String SSID;
        String capabilities;
    }

    /**
     * View holder, stored in each row's tag so recycled rows skip findViewById.
     */
    static class CellHolder {
        LinearLayout llWifiCellLine;
        TextView tvWifiName;
    }

    /**
     * The superclass gets no items. Instead getCount reads m_wifiArray and getView reads item,
     * which wifiReceiver passes as that same list, so the count and the rows match.
     */
    private class WifiAdapter extends ArrayAdapter<Object> implements
            View.OnClickListener {
        private ArrayList<WifiData> item;
        private int resource;

        public WifiAdapter(Context context, int textViewResourceId,
                           ArrayList<WifiData> objects) {
            super(context, textViewResourceId);
            item = objects;
            resource = textViewResourceId;
        }

        @Override
        public int getCount() {
            return m_wifiArray.size();
        }

        @Override
        public View getView(int position, View convertView,
                            ViewGroup parent) {
            // On each bind, new or recycled, the SSID is written and the clickable row line is
            // tagged with its WifiData, so onClick knows which network was picked.
            View v = null;
            if (convertView == null) {
                CellHolder ch;
                LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = vi.inflate(resource, parent, false);
                ch = new CellHolder();
                ch.llWifiCellLine = (LinearLayout) v.findViewById(R.id.ll_wifi_cell_line);
                ch.llWifiCellLine.setOnClickListener(this);
                ch.tvWifiName = (TextView) v.findViewById(R.id.tv_wifi_cell);
                if (item != null) {
                    ch.tvWifiName.setText(item.get(position).SSID);
                    ch.llWifiCellLine.setTag(item.get(position));
                }
                v.setTag(ch);
            } else {
                v = convertView;
                CellHolder ch = (CellHolder) v.getTag();
                if (item != null) {
                    ch.tvWifiName.setText(item.get(position).SSID);
                    ch.llWifiCellLine.setTag(item.get(position));
                }
            }
            return v;
        }

        @Override
        public void onClick(View v) {
            // Uses a 500 ms window on the same m_clickTime as the activity's icons, so a row tap
            // right after a print tap is dropped.
            if (ComFun.checkToTime(m_clickTime, 500)) {
                m_clickTime = System.currentTimeMillis();
                WifiData target = (WifiData) v.getTag();
                if (target == null) {
                    return;
                }
                switch (v.getId()) {
                    case R.id.ll_wifi_cell_line:
                        if (m_alert != null) {
                            m_alert.dismiss();
                            m_alert.cancel();
                            // Network info is saved once, before the first configuration change
                            // made from this screen. Here the flag is set inside the check, unlike
                            // in sendTaskGo.
                            if (!MainActivity.m_IsNeedRestoreNetworkConfig) {
                                ComFun.SaveNetworkInfo(MainActivity.s_wfMgr);
                                MainActivity.m_IsNeedRestoreNetworkConfig = true;
                            }
                            WifiConfiguration wifiConfig = new WifiConfiguration();
                            String password = "";
                            wifiConfig.SSID = "\"".concat(target.SSID)
                                    .concat("\"");
                            wifiConfig.priority = 999999;
                            SharedPreferences pre = getSharedPreferences(
                                    "my_info", 0);
                            password = pre.getString(wifiConfig.SSID + "_password",
                                    "");
                            if (password.length() == 0) {
                                password = pre.getString("print_password",
                                        "12345678");
                            }
                            if (target.capabilities.contains("WEP")) {
                                wifiConfig
                                        .allowedKeyManagement
                                        .set(WifiConfiguration.KeyMgmt.NONE);
                                wifiConfig.allowedProtocols
                                        .set(WifiConfiguration.Protocol.RSN);
                                wifiConfig.allowedProtocols
                                        .set(WifiConfiguration.Protocol.WPA);
                                wifiConfig
                                        .allowedAuthAlgorithms
                                        .set(WifiConfiguration.AuthAlgorithm.OPEN);
                                wifiConfig
                                        .allowedAuthAlgorithms
                                        .set(WifiConfiguration.AuthAlgorithm.SHARED);
                                wifiConfig
                                        .allowedPairwiseCiphers
                                        .set(WifiConfiguration.PairwiseCipher.CCMP);
                                wifiConfig
                                        .allowedGroupCiphers
                                        .set(WifiConfiguration.GroupCipher.WEP40);
                                wifiConfig
                                        .allowedGroupCiphers
                                        .set(WifiConfiguration.GroupCipher.WEP104);
                                wifiConfig.wepKeys[0] = "\"".concat(password)
                                        .concat("\"");
                                wifiConfig.wepTxKeyIndex = 0;
                            } else if (target.capabilities.contains("WPA")) {
                                wifiConfig
                                        .allowedAuthAlgorithms
                                        .set(WifiConfiguration.AuthAlgorithm.OPEN);
                                wifiConfig.allowedProtocols
                                        .set(WifiConfiguration.Protocol.RSN);
                                wifiConfig
                                        .allowedKeyManagement
                                        .set(WifiConfiguration.KeyMgmt.WPA_PSK);
                                wifiConfig
                                        .allowedPairwiseCiphers
                                        .set(WifiConfiguration.PairwiseCipher.CCMP);
                                wifiConfig
                                        .allowedPairwiseCiphers
                                        .set(WifiConfiguration.PairwiseCipher.TKIP);
                                wifiConfig
                                        .allowedGroupCiphers
                                        .set(WifiConfiguration.GroupCipher.CCMP);
                                wifiConfig
                                        .allowedGroupCiphers
                                        .set(WifiConfiguration.GroupCipher.TKIP);
                                wifiConfig.preSharedKey = "\"".concat(password)
                                        .concat("\"");
                            } else {
                                wifiConfig
                                        .allowedKeyManagement
                                        .set(WifiConfiguration.KeyMgmt.NONE);
                                wifiConfig.allowedProtocols
                                        .set(WifiConfiguration.Protocol.RSN);
                                wifiConfig.allowedProtocols
                                        .set(WifiConfiguration.Protocol.WPA);
                                wifiConfig.allowedAuthAlgorithms.clear();
                                wifiConfig
                                        .allowedPairwiseCiphers
                                        .set(WifiConfiguration.PairwiseCipher.CCMP);
                                wifiConfig
                                        .allowedGroupCiphers
                                        .set(WifiConfiguration.GroupCipher.WEP40);
                                wifiConfig
                                        .allowedGroupCiphers
                                        .set(WifiConfiguration.GroupCipher.WEP104);
                                wifiConfig
                                        .allowedGroupCiphers
                                        .set(WifiConfiguration.GroupCipher.CCMP);
                                wifiConfig
                                        .allowedGroupCiphers
                                        .set(WifiConfiguration.GroupCipher.TKIP);
                            }
                            int netID = -1;
                            List<WifiConfiguration> wait = MainActivity.s_wfMgr
                                    .getConfiguredNetworks();
                            if (wait != null) {
                                for (int i = 0; i < wait.size(); i++) {
                                    WifiConfiguration wc = wait.get(i);
                                    if (wc.SSID.contains(target.SSID)
                                            || wc.SSID.equals(target.SSID)) {
                                        netID = wc.networkId;
                                        break;
                                    }
                                }
                            }
                            if (netID == -1) {
                                netID = MainActivity.s_wfMgr
                                        .addNetwork(wifiConfig);
                                MainActivity.s_wfMgr.saveConfiguration();
                            }
                            if (netID != -1) {
                                MainActivity.s_wfMgr.disconnect();
                                MainActivity.s_wfMgr.enableNetwork(netID, true);
                                MainActivity.s_wfMgr.reconnect();
                            }
                            try {
                                unregisterReceiver(wifiReceiver);
                            } catch (Exception e) {
                            }
                            MainActivity.s_isAuthenticating = true;
                            IntentFilter filter = new IntentFilter();
                            filter.addAction(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION);
                            registerReceiver(wifiReceiver2, filter);
                            // Starts the wait for the new link. When it succeeds, CheckWifiTask
                            // resends the command stored in m_sendTempArray.
                            m_checkWifiTask = new CheckWifiTask();
                            m_checkWifiTask.execute();
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Builds the password dialog shown after an authentication error. The caller sets the view,
     * attaches the real OK handler in onShow and shows it.
     */
    private AlertDialog createSerialDialog() {
        m_input = new EditText(m_context);
        InputFilter filter = new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                Pattern ps = Pattern.compile("^[a-z0-9]*$");
                if (!ps.matcher(source).matches()) {
                    Toast toast = Toast.makeText(m_context, m_context.getString(R.string.msg_en_and_number_small), Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                    return "";
                }
                return null;
            }
        };
        m_input.setFilters(new InputFilter[]{filter});
        m_input.setGravity(Gravity.CENTER);
        AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setMessage(m_context.getString(R.string.msg_wifi_password_connect_fail))
                .setPositiveButton(m_context.getString(R.string.word_ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                    }
                })
                .setNeutralButton(m_context.getString(R.string.word_cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // The keyboard is closed through the shared MainActivity.s_imm before the
                        // dialog goes away.
                        MainActivity.s_imm.hideSoftInputFromWindow(m_input.getWindowToken(), 0);
                    }
                });
        return builder.create();
    }

    private BroadcastReceiver m_FinalMoreSend = new BroadcastReceiver() {

        // Only a "result" extra equal to "finish" closes the screen; a missing extra is ignored.
        @Override
        public void onReceive(Context context, Intent intent) {
            String result = intent.getStringExtra("result");
            if (result == null)
                return;
            if (result.equals("finish")) {
                Activity activity = (Activity) m_context;
                activity.finish();
            }
        }
    };

    /**
     * Waits for the phone to join a prefixed network after a join request. The constructor, run on
     * the UI thread, shows the wait dialog and starts a 10000 ms budget.
     */
    public class CheckWifiTask extends AsyncTask<Boolean, Boolean, Boolean> {
        int timeSet;
        long timeSave;
        String logWifi = "";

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
        protected Boolean doInBackground(Boolean... message) {
            // Polls with no pause. It returns true after a further 3000 ms sleep once connected
            // with an address. It returns false when cancelled, when wifiReceiver2 reports an
            // authentication error, or when ComFun.checkToTime says the 10 s budget has passed.
            while (true) {
                // Errors are logged and polling continues
                try {
                    if (isCancelled()) {
                        return false;
                    }
                    WifiInfo info = MainActivity.s_wfMgr.getConnectionInfo();
                    NetworkInfo.DetailedState ds = WifiInfo.getDetailedStateOf(info.getSupplicantState());
                    if (!logWifi.equals(ds.toString())) {
                        logWifi = ds.toString();
                        LogTemp.error("와이파이 상태->" + logWifi);
                    }
                    if (info.getSSID().contains("PhotoBee-") && info.getIpAddress() != 0 && (ds == NetworkInfo.DetailedState.CONNECTED || ds == NetworkInfo.DetailedState.OBTAINING_IPADDR)) {
                        Thread.sleep(3000);
                        return true;
                    }

                    if (MainActivity.s_isAuthenticating == false) {
                        return false;
                    }
                    if (ComFun.checkToTime(timeSave, timeSet)) {
                        return false;
                    }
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
                unregisterReceiver(wifiReceiver2);
            } catch (Exception e) {
            }
            WifiInfo info = MainActivity.s_wfMgr.getConnectionInfo();
            NetworkInfo.DetailedState ds = WifiInfo.getDetailedStateOf(info.getSupplicantState());
            LogTemp.error("와이파이 접속 상태->" + ds.toString());
            if (result) {
                if (m_sendTempArray != null) {
                    sendTaskGo(m_sendTempArray);
                }
            } else {
                if (MainActivity.s_isAuthenticating == true) {
                    if (m_alert != null) {
                        m_alert.dismiss();
                        m_alert.cancel();
                        m_alert = null;
                    }
                    m_layout = null;
                    // The manual-join text holds a "@@PW@@" placeholder, replaced with the
                    // password found under the current SSID key, then "print_password", then the
                    // default.
                    m_layout = m_inflater.inflate(R.layout.wifi_dialog_manual, (ViewGroup) findViewById(R.id.fl_wifi_dialog_manual));
                    m_tvWifiDialogPowerCheck = (TextView) m_layout.findViewById(R.id.tv_wifi_dialog_power_check_manual);
                    // The hint is centred in a box half as tall as the display is wide, with
                    // 10-pixel margins.
                    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.LEFT | Gravity.CENTER_VERTICAL);
                    params.height = m_display.getWidth() / 2;
                    params.setMargins(10, 10, 10, 10);
                    m_tvWifiDialogPowerCheck.setLayoutParams(params);
                    m_tvWifiDialogPowerCheck.setGravity(Gravity.CENTER);

                    SharedPreferences pre = getSharedPreferences("my_info", 0);
                    String password = "";
                    if (info != null && info.getSSID() != null) {
                        password = pre.getString(info.getSSID() + "_password", "");
                    }
                    if (password.length() == 0) {
                        password = pre.getString("print_password", "12345678");
                    }
                    String text = m_tvWifiDialogPowerCheck.getText().toString().replace("@@PW@@", password);
                    m_tvWifiDialogPowerCheck.setText(text);

                    Button btn_ok = (Button) m_layout.findViewById(R.id.btn_wifi_ok_manual);
                    btn_ok.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (m_alert != null) {
                                m_alert.dismiss();
                                m_alert.cancel();
                                m_alert = null;
                            }
                        }
                    });
                    AlertDialog.Builder wifiBuilder = new AlertDialog.Builder(m_context);
                    m_alert = wifiBuilder.create();
                    m_alert.setCancelable(false);
                    m_alert.setView(m_layout);
                    m_alert.show();
                } else {
                    m_dialog = createSerialDialog();
                    // The keyboard is kept visible so the password can be typed at once.
                    m_dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                    m_dialog.setView(m_input);
                    m_dialog.setCancelable(false);
                    m_dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                        @Override
                        public void onShow(DialogInterface dialog) {
                            Button button = m_dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                            button.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Accepts 8 to 63 characters: 7 shows a toast, and 8 is saved.
                                    // The password is stored as "print_password" and under the
                                    // current SSID key, and the chain restarts from the status
                                    // command rather than from the stored command.
                                    if (m_input.getText().toString().length() > 7 && m_input.getText().toString().length() < 64) {
                                        MainActivity.s_imm.hideSoftInputFromWindow(m_input.getWindowToken(), 0);
                                        String password = m_input.getText().toString();
                                        SharedPreferences pre = getSharedPreferences("my_info", 0);
                                        SharedPreferences.Editor edit = pre.edit();
                                        edit.putString("print_password", password);
                                        WifiInfo info = MainActivity.s_wfMgr.getConnectionInfo();
                                        if (info != null && info.getSSID() != null) {
                                            edit.putString(info.getSSID() + "_password", password);
                                        }
                                        edit.commit();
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
    }

    /**
     * Prepares every selected photo at print size on a background thread, then shows all the
     * previews together when done.
     */
    private class ImageDrawTask extends AsyncTask<String, String, String> {

        /**
         * Runs on the UI thread that calls execute, so the spinner appears before drawing begins.
         */
        public ImageDrawTask() {
            m_pbFinalMoreSend.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... arg0) {
            int WIDTH = BCService.PHOTO_SIZE_LONG;
            int HEIGHT = BCService.PHOTO_SIZE_SHORT;
            for (int i = 0; i < m_multImageArray.size(); i++) {
                // Cancellation is checked only between photos, so a cancel during a decode ends
                // after that photo.
                if (isCancelled()) {
                    return null;
                }
                int width_temp = ComFun.getBitmapOfWidth(m_multImageArray.get(i));
                int height_temp = ComFun.getBitmapOfHeight(m_multImageArray.get(i));
                Paint paint = new Paint();
                // 인쇄용
                BitmapFactory.Options options = new BitmapFactory.Options();
                // The sample size comes from the photo's size and MainActivity.s_type, which
                // limits the memory the decode uses.
                options.inSampleSize = ComFun.getImageSampleLarge(width_temp, height_temp, MainActivity.s_type);
                options.inDither = true;
                options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                Bitmap temp = BitmapFactory.decodeFile(m_multImageArray.get(i), options);
                // The decoded bitmap is turned by the angle ComFun.photoExif reads from the file,
                // so orientation checks below see the upright image.
                m_bitmap = ComFun.bitmapRotateWithMessage(m_context, temp, ComFun.photoExif(m_multImageArray.get(i)));
                Rect myRect;
                // The canvas follows the photo's shape: a portrait photo gets HEIGHT wide and
                // WIDTH tall, and any other gets WIDTH wide and HEIGHT tall.
                if (m_bitmap.getHeight() > m_bitmap.getWidth()) {
                    myRect = new Rect(0, 0, HEIGHT, WIDTH);
                    m_canvasBitmap = Bitmap.createBitmap(HEIGHT, WIDTH, Bitmap.Config.ARGB_8888);
                } else {
                    myRect = new Rect(0, 0, WIDTH, HEIGHT);
                    m_canvasBitmap = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888);
                }
                Canvas cas = new Canvas(m_canvasBitmap);
                // The white fill shows wherever the drawn image does not cover the canvas.
                cas.drawColor(m_context.getResources().getColor(R.color.white_color));
                // Adds anti-aliasing and bitmap filtering to every draw, which smooths the scaling
                // of the photo.
                cas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
                Rect src = new Rect(0, 0, m_bitmap.getWidth(), m_bitmap.getHeight());
                // For "PaperFull", the source rectangle is adjusted by ImageUtil.centerRectPF and
                // then stretched over the whole canvas. Otherwise the whole bitmap is drawn into
                // the destination rectangle that ImageUtil.centerRectZoom computes from the source
                // size.
                if (m_moreType.equals("PaperFull")) {
                    src = ImageUtil.centerRectPF(myRect, src, m_rotate);
                    cas.drawBitmap(m_bitmap, src, myRect, paint);
                } else {
                    myRect = ImageUtil.centerRectZoom(myRect, ImageUtil.rectWidth(src), ImageUtil.rectHight(src));
                    cas.drawBitmap(m_bitmap, null, myRect, paint);
                }

                // Portrait canvases are turned by 270 degrees before being stored, and SendTask
                // turns any wider bitmap by 90 degrees before encoding. Landscape canvases are
                // stored as a copy because m_canvasBitmap is reused on the next pass.
                if (m_canvasBitmap.getHeight() > m_canvasBitmap.getWidth()) {
                    m_bitmap_array[i] = ComFun.bitmapRotateWithMessage(m_context, m_canvasBitmap, 270);
                } else {
                    m_bitmap_array[i] = m_canvasBitmap.copy(Bitmap.Config.ARGB_8888, true);
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            for (int i = 0; i < m_multImageArray.size(); i++) {
                m_iv_more_array[i].setImageBitmap(m_bitmap_array[i]);
            }
            m_pbFinalMoreSend.setVisibility(View.INVISIBLE);
        }
    }
}

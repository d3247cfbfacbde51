/*
 * Activity screen that talks to a Wi-Fi photo printer. It joins the printer's access point when
 * needed, sends single command buffers over a socket, and turns the replies into battery, status,
 * MAC, firmware version, print-count, auto-power-off and password screens. Every request goes
 * through sendTaskGo, which keeps the buffer in m_sendTempArray and then either starts a SendTask
 * or, when the phone is not on a printer network, opens a scan list; after the user picks a
 * network, CheckWifiTask waits for the link and resends the kept buffer. SendTask.onPostExecute
 * dispatches on the command's first byte and often chains the next request: status, then version
 * and MAC, then total count. Firmware update is a flagged chain of a pre-check status query, a
 * header plus file upload, and FWUpdateCheckTask polling while m_is_FW_Update makes status replies
 * read as progress.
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
import android.content.SharedPreferences;
import android.net.NetworkInfo.DetailedState;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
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
import com.ixbenix.photoprinter.Common.LogTemp;
import com.ixbenix.photoprinter.PhotoSend.CookPrint;
import com.ixbenix.photoprinter.SocketManager;
import com.ixbenix.photoprinter.x46.MainActivity;
import com.ixbenix.photoprinter.x46.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Registered in onCreate as the click listener for the back icon and the three tappable setting
 * rows, so one onClick switch on the view id serves them all.
 */
public class MainSettingWifi extends Activity implements OnClickListener
{
	private Context 						m_context;
	/**
	 * Only the instance is per screen; the printer name and IP that SendTask reads and writes are
	 * static fields of SocketManager, so they outlive this activity.
	 */
	private SocketManager 		  m_socketManager;
	
	/**
	 * Firmware image on external storage, set when the version row is tapped; its length goes into
	 * the update header, and SendTask reads the whole file when the 0x80 command is sent.
	 */
	private File m_file;
	private FileInputStream m_fileInputStream;
	private int m_bytesAvailable;
	
	private ImageView m_ivSettingLeft;
	private FrameLayout m_flPrintVer;
	private FrameLayout m_flWifiPass;
	private FrameLayout m_flPower;
	private FrameLayout m_flTotal;
	private FrameLayout m_flMac;
	private FrameLayout m_flPrintStatus;
	
	private TextView m_tvSettingPrintVersion;
	private TextView m_tv_setting_wifi_mac;
	private TextView m_tv_setting_wifi_total;
	private TextView m_tv_setting_wifi_print_status;
	private TextView m_tvWifiDialogHeader;
	private TextView m_tvWifiDialogPowerCheck;
	/**
	 * Last buffer given to sendTaskGo. CheckWifiTask resends it after a successful network join,
	 * and the failure dialog in SendTask resends it on retry, so it always holds the most recent
	 * request, not necessarily the one the user started.
	 */
	private byte [] m_sendTempArray;
	
	private SendTask m_sendTask;
	private CheckWifiTask m_checkWifiTask;
	private FWUpdateCheckTask m_FWUpdateCheckTask;
	private ProgressDialog m_progressDialog;
	private ProgressDialog m_progressFWUpdateDialog;	
	/**
	 * Byte count of the latest read in SendTask's receive loop; a value of -1 ends the loop.
	 */
	private int m_readLangth;
	
	private Display 		m_display;
	/**
	 * Time of the last accepted click, shared by the activity's onClick and the network list's
	 * onClick, so taps on either are throttled together.
	 */
	private long			m_clickTime;	
	private WifiManager   m_wfMgr;
	
	/**
	 * Network picked from the list, or the scan entry matching the current SSID in sendTaskGo; its
	 * capabilities text decides which security settings the join uses.
	 */
	private WifiData 		    m_wd;
	private WifiAdapter       m_wifiAdapter;
  private ArrayList<WifiData>    m_wifiArray;
  private ListView          m_listViewWifi;
  private View              m_layout;
  private EditText          m_input1;
  private EditText          m_input2;
  private EditText          m_inputPower1;
  
  private LayoutInflater 	 m_inflater;
	private AlertDialog 			 m_alert;
	private AlertDialog       m_dialog;
	
	private View m_wifi_change_layout;
	/**
	 * Becomes true once the printer accepts the firmware upload. From then on, status replies are
	 * parsed as progress, and isReplyComplete expects only 2 bytes for them.
	 */
	private boolean m_is_FW_Update;
	/**
	 * Set just before the pre-update status query so that its reply runs the battery and
	 * status-code checks instead of chaining the version query. It is cleared as soon as that
	 * reply is handled.
	 */
	private boolean m_is_FW_ready_status = false;
	private String m_download_version;
	/**
	 * True while a password change is pending. CheckWifiTask reads it to show the change-failed
	 * toast when its later connection check fails, and the failed-change branch clears it.
	 */
	private boolean m_isPasswordChange;  
	
	private ImageView m_iv_battery_1;
	private ImageView m_iv_battery_2;
	private ImageView m_iv_battery_3;
	private ImageView m_iv_battery_4;
	private ImageView m_iv_battery_5;
	private TextView  m_tv_setting_wifi_batter;
	private View m_power_change_layout;
	private ProgressBar				m_wifiPro;  
	/**
	 * Written on the UI thread when a progress reply below 100 arrives, and read and cleared on
	 * FWUpdateCheckTask's background thread. The volatile modifier makes the write visible to that
	 * loop.
	 */
	private volatile boolean m_isfwStatusSend;

  /**
   * New password held from the change dialog until SendTask sends it as the second message of
   * command 0x30, and written to preferences when the printer reports success.
   */
  private String m_passwordTemp = "";
  private int[] intData; 
  
  /**
   * Text of the latest exchange outcome: reset when a SendTask is built, then set to a success or
   * failure description.
   */
  private String m_wifiStatus = "";
	/**
	 * Only wires views and system services. No request is sent until a row is tapped, so the
	 * version, MAC, total and battery views keep their layout text until replies arrive.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_wifi);
		
		m_context = this;
		// The display width later sizes the list and manual-join dialogs to half the screen width.
		m_display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		
		m_inflater = (LayoutInflater)m_context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		m_wfMgr = (WifiManager) m_context.getSystemService(Context.WIFI_SERVICE);
		m_socketManager = new SocketManager();
		
		m_flPrintVer = (FrameLayout)findViewById(R.id.fl_setting_wifi_print_ver);
		m_flPrintVer.setOnClickListener(this);		
		
		m_ivSettingLeft = (ImageView)findViewById(R.id.iv_setting_wifi_left);
		m_ivSettingLeft.setOnClickListener(this);
		
		m_flWifiPass = (FrameLayout)findViewById(R.id.fl_setting_wifi_wifi_pass);
		m_flWifiPass.setOnClickListener(this);
		
		m_flPower = (FrameLayout)findViewById(R.id.fl_setting_wifi_power);
		m_flPower.setOnClickListener(this);
		
		// The total, MAC and status rows get no listener; only SendTask replies change their text
		// views.
		m_flTotal = (FrameLayout)findViewById(R.id.fl_setting_wifi_total);
		m_flMac = (FrameLayout)findViewById(R.id.fl_setting_wifi_mac);
		m_flPrintStatus = (FrameLayout)findViewById(R.id.fl_setting_wifi_print_status);
		m_tvSettingPrintVersion = (TextView)findViewById(R.id.tv_setting_wifi_print_version);
		m_tv_setting_wifi_mac = (TextView)findViewById(R.id.tv_setting_wifi_mac);
		m_tv_setting_wifi_total = (TextView)findViewById(R.id.tv_setting_wifi_total);
		m_tv_setting_wifi_print_status = (TextView)findViewById(R.id.tv_setting_wifi_print_status);
		
		m_iv_battery_1 = (ImageView)findViewById(R.id.iv_battery_1);
		m_iv_battery_2 = (ImageView)findViewById(R.id.iv_battery_2);
		m_iv_battery_3 = (ImageView)findViewById(R.id.iv_battery_3);
		m_iv_battery_4 = (ImageView)findViewById(R.id.iv_battery_4);
		m_iv_battery_5 = (ImageView)findViewById(R.id.iv_battery_5);
		m_tv_setting_wifi_batter = (TextView)findViewById(R.id.tv_setting_wifi_batter);
	}
	
	/**
	 * Every bar image is reset to off first, then bars 1 through level are lit. For example, level
	 * 3 lights bars 1, 2 and 3, while 0 or any value outside 1 to 5 leaves all five off.
	 */
	private void batterySet(int level){
		m_iv_battery_1.setBackgroundResource(R.drawable.p8_printbattery_img_off);
		m_iv_battery_2.setBackgroundResource(R.drawable.p8_printbattery_img_off);
		m_iv_battery_3.setBackgroundResource(R.drawable.p8_printbattery_img_off);
		m_iv_battery_4.setBackgroundResource(R.drawable.p8_printbattery_img_off);
		m_iv_battery_5.setBackgroundResource(R.drawable.p8_printbattery_img_off);
		if(level == 1){
			m_iv_battery_1.setBackgroundResource(R.drawable.p8_printbattery_img_on);
		}else if(level == 2){
			m_iv_battery_1.setBackgroundResource(R.drawable.p8_printbattery_img_on);
			m_iv_battery_2.setBackgroundResource(R.drawable.p8_printbattery_img_on);
		}else if(level == 3){
			m_iv_battery_1.setBackgroundResource(R.drawable.p8_printbattery_img_on);
			m_iv_battery_2.setBackgroundResource(R.drawable.p8_printbattery_img_on);
			m_iv_battery_3.setBackgroundResource(R.drawable.p8_printbattery_img_on);
		}else if(level == 4){
			m_iv_battery_1.setBackgroundResource(R.drawable.p8_printbattery_img_on);
			m_iv_battery_2.setBackgroundResource(R.drawable.p8_printbattery_img_on);
			m_iv_battery_3.setBackgroundResource(R.drawable.p8_printbattery_img_on);
			m_iv_battery_4.setBackgroundResource(R.drawable.p8_printbattery_img_on);	
		}else if(level == 5){
			m_iv_battery_1.setBackgroundResource(R.drawable.p8_printbattery_img_on);
			m_iv_battery_2.setBackgroundResource(R.drawable.p8_printbattery_img_on);
			m_iv_battery_3.setBackgroundResource(R.drawable.p8_printbattery_img_on);
			m_iv_battery_4.setBackgroundResource(R.drawable.p8_printbattery_img_on);	
			m_iv_battery_5.setBackgroundResource(R.drawable.p8_printbattery_img_on);		
		}
	}
	
	/**
	 * Dispatches taps on the back icon, the password row, the firmware version row and the
	 * auto-power row.
	 */
	@Override
	public void onClick(View view)
	{
		// Taps are dropped unless ComFun.checkToTime accepts the stored click time with a 500 ms
		// window. The stamp is refreshed only after a tap passes this check.
		if(!ComFun.checkToTime(m_clickTime,500))
      return;
		m_clickTime = System.currentTimeMillis();
		
		switch (view.getId())
		{		
			case R.id.iv_setting_wifi_left :
				((Activity) m_context).finish();
			break;
			// Password change: any running send or connection-check task is cancelled and dropped,
			// the pending flag is cleared, and a fresh two-field dialog is built by
			// createSerialDialogChange, which also sets m_wifi_change_layout used just below.
			case R.id.fl_setting_wifi_wifi_pass :
			  if (m_sendTask != null)
        {
          m_sendTask.cancel(true);
          m_sendTask = null;
        }
        
        if (m_checkWifiTask != null)
        {
          m_checkWifiTask.cancel(true);
          m_checkWifiTask = null;
        }
        
        m_isPasswordChange = false;
        m_dialog = createSerialDialogChange();
        
        // Keeps the soft keyboard open while the dialog is shown, so the password fields can be
        // typed into at once.
        m_dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        m_dialog.setView(m_wifi_change_layout);
        m_dialog.setCancelable(false);
        // The real OK handler is installed after the dialog is shown, replacing the builder's
        // empty one. As a result, an invalid entry shows a toast and leaves the dialog open
        // instead of closing it.
        m_dialog.setOnShowListener(new DialogInterface.OnShowListener()
        {
          @Override
          public void onShow(DialogInterface dialog)
          {
            Button button = m_dialog.getButton(DialogInterface.BUTTON_POSITIVE);
            button.setOnClickListener(new Button.OnClickListener()
            {
              @Override
              public void onClick(View v)
              {
                // Both entries must be 8 to 60 characters long (length above 7 and below 61) and
                // equal. For example, a 7-character entry gets the length toast, and two different
                // 10-character entries get the mismatch toast.
                if(m_input1.getText().toString().length() > 7 && m_input1.getText().toString().length() < 61 && m_input2.getText().toString().length() > 7 && m_input2.getText().toString().length() < 61)
                {
                	if(m_input1.getText().toString().equals(m_input2.getText().toString()))
                	{
                		MainActivity.s_imm.hideSoftInputFromWindow(m_input1.getWindowToken(), 0);
                		MainActivity.s_imm.hideSoftInputFromWindow(m_input2.getWindowToken(), 0);
	                	// Only the command's first buffer goes out now. The password itself is
	                	// kept in m_passwordTemp, and SendTask sends it as a second message right
	                	// after that buffer.
	                	m_passwordTemp = m_input1.getText().toString();
	                	LogTemp.error("변경을 위해 입력된 비밀번호: ****");
	                	m_isPasswordChange = true;
	                	// The flag is set before sending so that CheckWifiTask can report a failed
	                	// change if the exchange first needs a network join that later fails.
	                	sendTaskGo(CookPrint.get_print_30());
	                	m_dialog.dismiss();
                	}
                	else
                	{
	                	Toast toast = Toast.makeText(m_context,m_context.getString(R.string.msg_wifi_password_compare_not),Toast.LENGTH_SHORT);
	              		toast.setGravity(Gravity.CENTER,0,0);
		          			toast.show();
	                }
                }
                else
              	{
                	Toast toast = Toast.makeText(m_context,m_context.getString(R.string.msg_wifi_password),Toast.LENGTH_SHORT);
              		toast.setGravity(Gravity.CENTER,0,0);
	          			toast.show();
              	}
              }
            });
          }
        });
        m_dialog.show();
               
			break;
			// Firmware row: the downloaded and current version strings come from the main
			// preferences. An empty download version shows the no-firmware message; otherwise both
			// are compared as floats.
			case R.id.fl_setting_wifi_print_ver :

				m_download_version = MainActivity.s_prefs_main_info.getString("download_version", "");
				String version = MainActivity.s_prefs_main_info.getString("version", "");
		  	if(m_download_version.equals(""))
		  	{
		  		AlertDialog.Builder builder = new AlertDialog.Builder(m_context);
		  		builder.setMessage(m_context.getString(R.string.msg_firmwar_not))
						       .setCancelable(false)

				           .setPositiveButton(m_context.getString(R.string.word_ok), new DialogInterface.OnClickListener()
				           {
				               public void onClick(DialogInterface dialog, int id)
				               {
				               
				               }
				           });
						  AlertDialog alert = builder.create();
						  alert.setCancelable(false);
						  alert.show();
		  	}else{
			  	// The update only goes on when the printer's version is lower. For example,
			  	// current 1.5 against downloaded 1.6 proceeds, while 1.6 against 1.6 shows the
			  	// already-latest message.
			  	if(Float.parseFloat(version) >= Float.parseFloat(m_download_version)){
			  		AlertDialog.Builder builder = new AlertDialog.Builder(m_context);
			  		builder.setMessage(m_context.getString(R.string.msg_firmwar_top))
							       .setCancelable(false)

					           .setPositiveButton(m_context.getString(R.string.word_ok), new DialogInterface.OnClickListener()
					           {
					               public void onClick(DialogInterface dialog, int id)
					               {
					               
					               }
					           });
							  AlertDialog alert = builder.create();
							  alert.setCancelable(false);
							  alert.show();
			  	}else{
			  		
			  		// The update needs this file at the root of external storage; when it is
			  		// absent, the same no-firmware message as above is shown.
			  		m_file = new File(Environment.getExternalStorageDirectory(), "SYSTEM_PRINTER.rbn");
			      if(m_file.exists() == true) 
			      {
			    	  // The flag makes the reply to this status query run the battery and
			    	  // status-code pre-check in SendTask.onPostExecute rather than the normal
			    	  // status-to-version chain.
			    	  m_is_FW_ready_status = true;
			    	  LogTemp.error("펌웨어 보내기 직전 상태를 물어보기 위함");
			    	  sendTaskGo(CookPrint.get_print_1());
			      }else{
			      	AlertDialog.Builder builder = new AlertDialog.Builder(m_context);
			  		builder.setMessage(m_context.getString(R.string.msg_firmwar_not))
								       .setCancelable(false)

						           .setPositiveButton(m_context.getString(R.string.word_ok), new DialogInterface.OnClickListener()
						           {
						               public void onClick(DialogInterface dialog, int id)
						               {
						               
						               }
						           });
							  AlertDialog alert = builder.create();
							  alert.setCancelable(false);
							  alert.show();
			      }
			  	}
		  	}
			break;
			// Asks the printer for its current auto-power-off time; the 0x33 reply opens the edit
			// dialog with that value filled in.
			case R.id.fl_setting_wifi_power :
				//자동전원 조회
				sendTaskGo(CookPrint.get_print_33());
			break;
		}
	}

	/**
	 * Opens the printer-network list unless the phone is already on a printer network with an IP
	 * in the CONNECTED or OBTAINING_IPADDR state. Wi-Fi is switched on first. The current network
	 * info is saved only when the static MainActivity flag is still false, and the flag is then
	 * set, so later calls skip saving again.
	 */
	private void wifiShowList()
	{
		if (!m_wfMgr.isWifiEnabled())
    {
      if (!MainActivity.m_IsNeedRestoreNetworkConfig)
      {
        // WIFI ON전에 현재 연결 정보 저장 
        ComFun.SaveNetworkInfo(m_wfMgr);
      }
      m_wfMgr.setWifiEnabled(true);
      MainActivity.m_IsNeedRestoreNetworkConfig = true;
    }

    // Same connection test as in sendTaskGo and CheckWifiTask: the SSID contains the printer
    // prefix, an IP is assigned, and the supplicant state maps to connected or obtaining an
    // address.
    WifiInfo wi1 = m_wfMgr.getConnectionInfo();
    DetailedState detailedState=WifiInfo.getDetailedStateOf(wi1.getSupplicantState()); 
    if (wi1.getSSID().contains("PhotoBee-") && wi1.getIpAddress() != 0 && 
        (detailedState== DetailedState.CONNECTED || detailedState == DetailedState.OBTAINING_IPADDR))
    {
      return;
    }
		
	  m_layout = null;
    // The layout is inflated again on every call, so the list, spinner and hint fields always
    // point into the newest dialog.
    m_layout = m_inflater.inflate(R.layout.wifi_dialog,(ViewGroup)findViewById(R.id.fl_wifi_dialog));
    m_listViewWifi = (ListView) m_layout.findViewById(R.id.lv_wifi_dialog);
    m_wifiPro=(ProgressBar)m_layout.findViewById(R.id.lv_wifi_dialog_pro);
    m_tvWifiDialogPowerCheck = (TextView) m_layout.findViewById(R.id.tv_wifi_dialog_power_check);
    m_tvWifiDialogHeader = (TextView) m_layout.findViewById(R.id.tv_wifi_dialog_header);
    FrameLayout.LayoutParams layoutParams=new FrameLayout.LayoutParams(m_listViewWifi.getLayoutParams());
    // The list height is half the display width; for example, a 1080-pixel-wide screen gives a
    // 540-pixel list.
    layoutParams.height=m_display.getWidth()/2;

    m_listViewWifi.setLayoutParams(layoutParams);
    
    // OK does not join anything; it rescans through wifiInit. Joining happens when a row of the
    // list is tapped.
    Button buttonOk = (Button) m_layout.findViewById(R.id.btn_wifi_ok);
    buttonOk.setOnClickListener(new OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        wifiInit();
      }
    });
    
    // Cancel closes the list dialog and leaves this screen entirely.
    Button buttonCancel = (Button) m_layout.findViewById(R.id.btn_wifi_cancel);
    buttonCancel.setOnClickListener(new OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
      	if (m_alert != null)
      	{
      		m_alert.dismiss();
      		m_alert.cancel();
        }
      	((Activity) m_context).finish();
      }
    });
    
    // 와이파이 검색 시작 
    wifiInit();

    // The scan is started before the dialog exists, so results that arrive early still fill
    // m_listViewWifi, which was already taken from the inflated layout.
    m_alert = new AlertDialog.Builder(m_context).create();
    m_alert.setCancelable(false);
    m_alert.setView(m_layout);
    m_alert.show();
	}
	
	/**
	 * Entry point for every printer request. The buffer is stored before any check, so when the
	 * phone is not on a printer network and the list opens instead, CheckWifiTask can resend it
	 * once a join succeeds.
	 */
	private void sendTaskGo(byte [] tcpBuf)
	{	
		m_sendTempArray = tcpBuf;
		// Same Wi-Fi enable and one-time network-info save as in wifiShowList, so that
		// getConnectionInfo below reflects an active radio.
		if (!m_wfMgr.isWifiEnabled())
    {
      if (!MainActivity.m_IsNeedRestoreNetworkConfig)
      {
        // WIFI ON전에 현재 연결 정보 저장 
        ComFun.SaveNetworkInfo(m_wfMgr);
      }
      m_wfMgr.setWifiEnabled(true);
      MainActivity.m_IsNeedRestoreNetworkConfig = true;
    }
		
		String wifiName = "";
		WifiInfo wi1 =  m_wfMgr.getConnectionInfo();

		// The prefix test alone already catches any non-printer SSID; the full state test below
		// also catches a printer SSID that has no IP yet or is in another supplicant state.
		if (!wi1.getSSID().contains("PhotoBee-"))
		{
			wifiShowList();
			return;
		}
    
    DetailedState detailedState = WifiInfo.getDetailedStateOf(wi1.getSupplicantState());
    if (wi1.getSSID().contains("PhotoBee-") && wi1.getIpAddress() != 0 && 
        (detailedState== DetailedState.CONNECTED || detailedState == DetailedState.OBTAINING_IPADDR))
    {
      // getSSID can return the name wrapped in double quotes; they are stripped so the name
      // compares equal to the raw ScanResult SSIDs.
      wifiName = wi1.getSSID().replace("\"", "");
    }
    else
    {
    	wifiShowList();
    	return;
    }
    
		// This lookup only fills m_wd for the log below. When nothing matches, m_wd keeps whatever
		// value it had before.
		List<ScanResult> wfList = m_wfMgr.getScanResults();
		m_wifiArray = new ArrayList<WifiData>();
		if (wfList == null)
		{
			
		}
		else
		{
			int size = wfList.size();
			for (int i = 0 ; i < size ; i++)
			{
				ScanResult wfResult = wfList.get(i);
				if (wfResult.SSID.equals(wifiName))
				{
					m_wd = new WifiData();
					m_wd.SSID = wfResult.SSID;
					m_wd.capabilities = wfResult.capabilities;
					break;
				}
			}
		}
		
		if (m_wd == null)
		{
			LogTemp.error("m_wd -> null");
		}
		else
		{
			LogTemp.error("m_wd.SSID->" + m_wd.SSID + " m_wd.capabilities->" + m_wd.capabilities);
		}
		// 데이터 전송 태스크
		if (m_sendTask != null)
		{
			// Only one SendTask is kept. The previous one is cancelled with interruption before
			// the replacement is built, because the constructor replaces the shared progress
			// dialog.
			m_sendTask.cancel(true);
			m_sendTask = null;
		}
		
		// The constructor shows a ProgressDialog, so sendTaskGo must be called on the UI thread;
		// FWUpdateCheckTask uses runOnUiThread for that reason.
		m_sendTask = new SendTask(tcpBuf);
		// From Honeycomb on, plain execute() runs tasks one at a time on a shared serial executor.
		// The thread pool lets this send run while CheckWifiTask or FWUpdateCheckTask is still
		// looping.
		if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB)
		{
			m_sendTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,"");
		}
		else
		{
			m_sendTask.execute();
		}
	}
	
	/**
	 * Puts the list dialog into its searching state (hint hidden, list invisible, spinner shown),
	 * starts a scan, and listens for its results. It needs wifiShowList to have set the dialog's
	 * view fields first, and each call registers wifiReceiver again.
	 */
	private void wifiInit()
	{
		m_tvWifiDialogPowerCheck.setVisibility(View.GONE);
  	m_listViewWifi.setVisibility(View.INVISIBLE);
  	m_wifiPro.setVisibility(View.VISIBLE);
  	
    m_wfMgr.startScan();
    
    IntentFilter intentFilter = new IntentFilter();
    intentFilter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
    registerReceiver(wifiReceiver, intentFilter);
	}

  // 와이파이 검색 결과 수신
  private BroadcastReceiver wifiReceiver = new BroadcastReceiver()
  {
      // Handles a finished scan. Every saved network whose SSID contains the printer prefix is
      // removed first, so a later pick finds no old entry and builds a new configuration with the
      // currently stored password.
      @Override
      public void onReceive(Context context, Intent intent)
      {
          String action = intent.getAction();
          if (action.equals(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION))          
          { 
          	LogTemp.error("wifi 브로드 캐스팅");
          	List<WifiConfiguration> cfgList;
          	cfgList = m_wfMgr.getConfiguredNetworks();
  					if (cfgList != null)
  					{
  						for (int i = 0 ; i < cfgList.size() ; i++)
  						{
  							WifiConfiguration disConfig = cfgList.get(i);
  							if (disConfig.SSID.contains("PhotoBee-"))
  							{
  								m_wfMgr.removeNetwork(disConfig.networkId);
  							}
  						}
  					}
          	
          	// The list keeps only scan results whose SSID contains the printer prefix, in scan
          	// order; other networks are dropped.
          	List<ScanResult> wfList = m_wfMgr.getScanResults();
          	m_wifiArray = new ArrayList<WifiData>();
          	if (wfList == null)
        		{
        			
        		}
        		else
        		{
	          	int size = wfList.size();
	            ScanResult wfResult;
	            WifiData wd;
	            for (int i = 0 ; i < size ; i++)
	          	{
	          		wfResult = wfList.get(i);
	          		wd = new WifiData();
	          		wd.SSID = wfResult.SSID;
	          		wd.capabilities = wfResult.capabilities;
	          		if(wfResult.SSID.contains("PhotoBee-"))
	          		{
	                	m_wifiArray.add(wd);
	                }
	          	}
	        	}
          	
          	// A new adapter is made for every scan result broadcast, so a rescan from the OK
          	// button replaces the previous rows instead of adding to them.
          	m_wifiAdapter = new WifiAdapter(m_context,R.layout.wifi_list_cell, m_wifiArray);
          	m_listViewWifi.setAdapter(m_wifiAdapter);
          	m_listViewWifi.setVisibility(View.VISIBLE);
          	m_wifiPro.setVisibility(View.GONE);
          	
          	// An empty list shows the hint text in place of rows; at least one printer network
          	// hides it again.
          	if(m_wifiArray.size() == 0)
          	{
          		m_tvWifiDialogPowerCheck.setVisibility(View.VISIBLE);
          	}
          	else
          	{
          		m_tvWifiDialogPowerCheck.setVisibility(View.GONE);
          	}
          }
      }
  };
  

  /**
   * Row view holder, stored as each row's tag so recycled rows skip the findViewById lookups.
   */
  static class CellHolder
  {
      LinearLayout     llWifiCellLine;
      TextView         tvWifiName;
  }
  
  /**
   * One scanned network: its raw SSID, and the capabilities string that the join code searches for
   * WEP and WPA.
   */
  private class WifiData
  {
  	String  capabilities;
  	String  SSID;
  }
  
  /**
   * List adapter for printer networks. Each row's line view carries its WifiData as a tag and
   * sends taps to this adapter's onClick, which performs the join.
   */
  private class WifiAdapter extends ArrayAdapter<Object> implements OnClickListener
  {
      private ArrayList<WifiData> item;
      private int resource;
      
      public WifiAdapter(Context context, int textViewResourceId,ArrayList<WifiData> objects)
      {
          // The base adapter is given no items of its own; getCount and getView below supply the
          // rows from the list passed in.
          super(context, textViewResourceId);
          item = objects;
          resource = textViewResourceId;
      }
      
      @Override
      public int getCount() 
      {
      	// The count comes from the activity's m_wifiArray field, which the receiver passes in as
      	// objects too, so both refer to the same list until the next scan replaces the field.
      	return m_wifiArray.size();
      }
      
      @Override
      public View getView(int position, View convertView, ViewGroup parent)
      {
					CellHolder holder;
          // A new row is inflated without attaching it to the parent, and the click listener is
          // set once, here, on the line view.
          if(convertView == null)
          {
							LayoutInflater vi  = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			 				convertView = vi.inflate(resource, parent, false);
			 				holder = new CellHolder();
              holder.llWifiCellLine = (LinearLayout) convertView.findViewById(R.id.ll_wifi_cell_line);
              holder.llWifiCellLine.setOnClickListener(this);
              holder.tvWifiName = (TextView) convertView.findViewById(R.id.tv_wifi_cell);
          }
          else
          {
              holder = (CellHolder) convertView.getTag();
          }
          if(item != null)
          {
              holder.tvWifiName.setText(item.get(position).SSID);
              // The tag on the line view is what onClick reads to learn which network was tapped.
              holder.llWifiCellLine.setTag(item.get(position));
          }
          // The holder is stored on every pass, so a recycled row always returns it from getTag
          // above.
          convertView.setTag(holder);
          return convertView;
      }
      
      /**
       * Joins the tapped network, then hands over to CheckWifiTask to wait for the result. A tap
       * is ignored when it is throttled, when the row has no data, or when the list dialog is
       * gone.
       */
      @Override
      public void onClick(View v)
      {      	
      	if(!ComFun.checkToTime(m_clickTime,500))
          return;
      	m_clickTime = System.currentTimeMillis();
        m_wd = (WifiData)v.getTag();
        if (m_wd == null)
        {
          return;
        }
        
        switch (v.getId())
        {
      	  case R.id.ll_wifi_cell_line :
      	  	// Without an open list dialog the tap is dropped before any network change.
      	  	if (m_alert == null)
      	  	{
      	  		break;
      	  	}
      	  	m_alert.dismiss();
      	  	m_alert.cancel();
      	  	
      		// WIFI 등록 
      	    if (!MainActivity.m_IsNeedRestoreNetworkConfig)
      	    {
      	    	// WIFI ON전에 현재 연결 정보 저장 
      	    	ComFun.SaveNetworkInfo(m_wfMgr);
      	    	// The save-and-flag step here runs only once, matching the one-time save in
      	    	// wifiShowList and sendTaskGo.
      	    	MainActivity.m_IsNeedRestoreNetworkConfig = true;
      	    }
      	    
      	    // WifiConfiguration expects the SSID in double quotes. The very high priority makes
      	    // this network preferred over the other saved ones.
      	    WifiConfiguration wc = new WifiConfiguration();
      	    wc.SSID = "\"".concat(m_wd.SSID).concat("\"");
      	    wc.priority = 999999;
                        
      	    // The password comes from the per-network key (the quoted SSID plus "_password"),
      	    // which is written after a successful change or a manual entry. If that key is empty,
      	    // the shared print_password value is used, which itself falls back to a built-in
      	    // default.
      	    SharedPreferences my_info = getSharedPreferences("my_info", 0);
	        String stepData = my_info.getString(wc.SSID + "_password", "");
	        if (stepData.length() == 0)
	        	stepData = my_info.getString("print_password", "12345678");
	        
	        // Wi-Fi 암호화 하는 방법
	        if(m_wd.capabilities.contains("WEP"))
	        {
	          // WEP is tested before WPA, so a capabilities string naming both takes this branch.
	          // The password becomes WEP key 0, quoted as the platform expects for ASCII keys.
	          wc.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
	          wc.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
	          wc.allowedProtocols.set(WifiConfiguration.Protocol.WPA);
	          wc.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
	          wc.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);
	          wc.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
	          wc.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40);
	          wc.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP104);
	          wc.wepKeys[0] = "\"".concat(stepData).concat("\"");
	          wc.wepTxKeyIndex = 0;
	        }
	        else if(m_wd.capabilities.contains("WPA"))
	        {
	          // WPA branch: the quoted password becomes the pre-shared key, and both CCMP and TKIP
	          // ciphers are allowed.
	          wc.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
	          wc.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
	          wc.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
	          wc.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
	          wc.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
	          wc.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
	          wc.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
	          wc.preSharedKey = "\"".concat(stepData).concat("\"");
	        }
	        else
	        {
	          // Open-network branch: no key management and no password; only cipher and protocol
	          // bits are set.
	          wc.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
	          wc.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
	          wc.allowedProtocols.set(WifiConfiguration.Protocol.WPA);
	          wc.allowedAuthAlgorithms.clear();
	          wc.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
	          wc.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40);
	          wc.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP104);
	          wc.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
	          wc.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
	        }
	        
          // An existing saved network is reused when its SSID equals or merely contains the picked
          // name. After the scan receiver's removal step, a printer network usually has no entry
          // left, so a new one is added.
          List<WifiConfiguration> wfcList = MainActivity.s_wfMgr.getConfiguredNetworks();
          WifiConfiguration wfc;
          int netID = -1;
          if (wfcList != null)
          {
	          for (int i = 0 ; i < wfcList.size() ; i++)
	          {
	            wfc = new WifiConfiguration();
	            wfc = wfcList.get(i);
	            if (wfc.SSID.contains(m_wd.SSID) || wfc.SSID.equals(m_wd.SSID))
	            {
	              netID = wfc.networkId;
	              break;
	            }
	          }
          }
          // addNetwork returns -1 when the platform refuses the configuration; saveConfiguration
          // persists a newly added entry.
          if (netID == -1)
          {
          	netID = m_wfMgr.addNetwork(wc);
          	m_wfMgr.saveConfiguration();
          }
          
          // With -1 no connection attempt is made, but the checking task below still starts and
          // ends on its 10-second limit.
          if (netID != -1)
          {
          	// enableNetwork with true disables the other saved networks, so reconnect can only
          	// pick this one.
          	m_wfMgr.disconnect();
          	m_wfMgr.enableNetwork(netID, true);
          	m_wfMgr.reconnect();
          }

          try
          {
          	// Scan results are no longer needed once a network is picked; an exception from
          	// unregistering is only logged.
          	unregisterReceiver(wifiReceiver);
          }
          catch (Exception e)
          {
          	LogTemp.error(e.toString());
          }
        	// The flag is set before wifiReceiver2 starts listening. CheckWifiTask stops early
        	// only when that receiver clears the flag on an authentication error.
        	MainActivity.s_isAuthenticating = true;
          IntentFilter intentFilter = new IntentFilter();
          intentFilter.addAction(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION);
          registerReceiver(wifiReceiver2, intentFilter); //리시버객체를 등록한다.
          
          if (m_checkWifiTask != null)
          {
          	m_checkWifiTask.cancel(true);
          	m_checkWifiTask = null;
          }
          
          // Plain execute() puts this task on the shared serial executor, unlike SendTask, which
          // runs on the thread pool.
          m_checkWifiTask = new CheckWifiTask();
          m_checkWifiTask.execute();
      	  break;
        }
      }
  }
  
  /**
   * One request and reply exchange on a background thread. The constructor must run on the UI
   * thread because it shows the progress dialog, and onPostExecute interprets the reply and often
   * starts the next request.
   */
  class SendTask extends AsyncTask<String, String, Boolean>
  {
  	private byte tcpBuf[];
  	/**
  	 * Holds the last chunk received from the socket. It stays null when nothing arrives, and
  	 * onPostExecute then skips all reply parsing.
  	 */
  	private byte[] tempBuffer;
  	private int image_width;
  	private int image_height;
    private byte[] buffer;
    byte[] tempRGB;
    private int tempCount = 0;
    public SendTask(byte[] _tcpBuf)
    {
    	
    	try
    	{
	    	// Any dialog left by an earlier task is closed first, so only one wait dialog is on
	    	// screen. Failures while showing it are only logged.
	    	if (m_progressDialog != null)
	    	{
	    		m_progressDialog.cancel();
	    		m_progressDialog = null;
	    	}    		
	    	m_progressDialog = new ProgressDialog(m_context);
	    	m_progressDialog.setMessage(m_context.getString(R.string.msg_wait));
	    	m_progressDialog.setCancelable(false);
	    	m_progressDialog.show();
	    }
	    catch(Exception e)
	    {
	    	LogTemp.error(e.toString());
	    }
      tcpBuf = _tcpBuf;
  		tempBuffer = null;
  		
  		m_wifiStatus = "";
  		LogTemp.error("//////////// SendTask //////////////");
    }
    
    @Override
    protected Boolean doInBackground(String... args)
    {
      String printer_name = "";
      String printer_ip = "";
      try
      {
      	// 연결 정보 가져오기
      	WifiInfo info = null;
      	info = m_wfMgr.getConnectionInfo();
      	if (info != null)
      	{
      		printer_name = info.getSSID();
      	}
      	
      	LogTemp.warning("printer_name:"+printer_name);
      	SharedPreferences my_info = getSharedPreferences("my_info", 0);
      	// The cached static address is reused only when the current SSID equals the cached printer
      	// name and an address is cached. The raw getSSID value, quotes included, is what gets
      	// compared and stored.
      	if (printer_name.equals(SocketManager.m_printer_name) && SocketManager.m_printer_ip.length() != 0)
      	{
      		printer_ip = SocketManager.m_printer_ip;
      	}
      	LogTemp.warning("printer_ip0:"+printer_ip);
      	if (printer_ip.length() == 0)
      	{
      		// Two fixed addresses are probed in order, and the first one that
      		// SocketManager.CheckingConnect accepts is cached, both statically and in preferences
      		// under "ip_" plus the SSID. If neither answers, the cache is left as it was and
      		// sendMsg below is still called.
      		if (m_socketManager.CheckingConnect("192.168.10.1"))
      		{  		
      			SocketManager.m_printer_name = printer_name;
      			SocketManager.m_printer_ip = "192.168.10.1";
      			SharedPreferences.Editor editor = my_info.edit();
      			editor.putString("ip_"+printer_name, "192.168.10.1");
      			editor.commit();
      			LogTemp.warning("printer_ip1:192.168.10.1");
      		}
      		else if (m_socketManager.CheckingConnect("192.168.10.2"))
      		{  		
      			SocketManager.m_printer_name = printer_name;
      			SocketManager.m_printer_ip = "192.168.10.2";
      			SharedPreferences.Editor editor = my_info.edit();
      			editor.putString("ip_"+printer_name, "192.168.10.2");
      			editor.commit();
      			LogTemp.warning("printer_ip2:192.168.10.2");
      		}
      	}
      	else
      	{
      		SocketManager.m_printer_name = printer_name;
      		SocketManager.m_printer_ip = printer_ip;
      		LogTemp.warning("printer_ip3:"+printer_ip);
      	}
      	
      	// The command buffer always goes out first; the checks below add a second message only for
      	// specific command bytes.
      	m_socketManager.sendMsg(tcpBuf);
      	
        // Command 0x20 is followed by a second sendMsg call with null.
        if (tcpBuf[0] == 0x20)
        {
        	LogTemp.error("0x0020h   이미지 보내야 함!");
        	m_socketManager.sendMsg(null);
        }

        // Command 0x01 sends the status query a second time, right after the first.
        if (tcpBuf[0] == 0x01)
        {
            m_socketManager.sendMsg(CookPrint.get_print_1());
        }
        
        // The password-change command is followed by a separate payload built from m_passwordTemp.
        if (tcpBuf[0] == 0x30)
        {
        	LogTemp.error("비밀번호 변경 데이터 전송! -> ****");
            m_socketManager.sendMsg(CookPrint.get_print_30_2(m_passwordTemp));
        }
        
        // The cast is needed because Java bytes are signed. Without it, 0x80 (128) would never
        // equal a byte value, since the byte reads as -128.
        if (tcpBuf[0] == (byte)0x80)
        {
        	LogTemp.error("F/W 업데이트 보내랏~~11111");
        	// The whole firmware file is read into one array sized by its length and sent as a
        	// single message after the header. A read failure is only printed, and the array is
        	// sent anyway.
        	byte[] data = new byte[(int) m_file.length()];
        	try {
			    FileInputStream fis = new FileInputStream(m_file);
			    fis.read(data);
			    fis.close(); 
					} catch (Exception e) {e.printStackTrace();}
        	
        	LogTemp.error("F/W 업데이트 보내랏~~222222");
        	m_socketManager.sendMsg(data);
        }
      } 
      catch (Exception e) 
      {
      	// A failure before or during sending skips reading, and onPostExecute offers to resend
      	// m_sendTempArray.
      	m_wifiStatus = "SendTask실패->" + e.toString();  	    	
      	LogTemp.error(e.toString());

      	return false;
      }
      
      InputStream inStream = null;
      // The receive loop runs until the printer closes the stream. Each chunk replaces tempBuffer,
      // so only the last chunk is parsed; for example, chunks of 10 and then 4 bytes leave a
      // 4-byte tempBuffer.
      buffer = new byte[61440];
      try
      {   
      	inStream = m_socketManager.getSocket().getInputStream();
        while ((m_readLangth = inStream.read(buffer)) != -1) 
        {
        	//  버퍼 사이즈 정함
        	tempCount = m_readLangth;
        	tempBuffer = new byte[m_readLangth];
        	
        	// 실제 받은 데이터 카피 
        	System.arraycopy(buffer, 0, tempBuffer, 0, m_readLangth);
        	LogTemp.error("$$$$$$$$ 받은 데이터->" + ComFun.byteArrayToHex(tempBuffer));
        	
        	runOnUiThread(new Runnable() 
					{
						public void run()
						{
						}
					});
        }
      }
      catch (Exception e)
      {
      	// A read error returns false even when some chunks were already received, so the retry
      	// dialog appears instead of the parsed result.
      	m_wifiStatus = "ReadTask실패->" + e.toString();      	
      	LogTemp.error(e.toString());
      	return false;
      }
      finally
      {
		    // The input stream is closed whether reading ended normally or by an exception; the
		    // socket itself is closed in onPostExecute.
		    if (inStream != null)
		    {
		    	try
		    	{
		    		inStream.close();
		      }
		      catch (IOException e)
		      {
		      	LogTemp.error(e.toString());
		      }
		    }
		  }
      
      return true;
    }

    /**
     * Runs on the UI thread: it closes the socket and the wait dialog, then handles the reply by
     * command byte (or, for two branches, by reply byte). Chained requests start from here through
     * sendTaskGo.
     */
    @Override
    protected void onPostExecute(Boolean pass)
    {
    	super.onPostExecute(pass);    	
    	try
  		{
    		LogTemp.error("SendTask 소켓 연결 끊기");
    		// The socket is closed after every exchange, whether it succeeded or failed.
    		m_socketManager.closeSocket();
  		}
  		catch (IOException e)
  		{
  			LogTemp.error(e.toString());
  		}
    	
    	try
	    {
  			if (m_progressDialog != null)
  	    {
  				m_progressDialog.cancel();
  				m_progressDialog = null;
  	    }
	    }
	    catch (Exception e)
	    {
	    	LogTemp.error(e.toString());
	    }
    
    	// On success, the first block parses the reply only if it is long enough for its fixed
    	// offsets; the 0x20 and 0x32 handling after it runs on any success, even without a reply.
    	if(pass)
    	{
    		m_wifiStatus = "SendTask 성공!";
    		LogTemp.error(" >>>>>>>  SendTask 성공  <<<<<<<<<");
    		// isReplyComplete guards against reading past the end; a too-short or absent reply
    		// skips straight to the 0x20 and 0x32 handling below.
    		if (tempBuffer != null && isReplyComplete(tcpBuf[0], tempBuffer))
      	{
      		// 배터리, 인쇄상태
		    	if (tcpBuf[0] == 0x01)
		    	{
		    		// 펌웨어 업데이트 중이면 진행률 확인
		    		if(m_is_FW_Update)
		    		{
		    			
		    			// During an update the reply is read as text hex pairs. When the second
		    			// pair is "6e", the first pair is the percentage in base 16, so "32 6e"
		    			// gives 50 and "64 6e" gives 100; any other second pair is treated as a
		    			// finished update.
		    			String[] buffer_tmp = ComFun.byteArrayToHex(tempBuffer).split(" ");
		    			
		    			if(buffer_tmp[1].equals("6e"))
		    			{
			    			int fw_percent = Integer.parseInt(buffer_tmp[0], 16);
			    			// Both progress dialogs are created in FWUpdateCheckTask's
			    			// constructor, which runs before the first progress reply can arrive.
			    			m_progressFWUpdateDialog.setProgress(fw_percent);
			    			
			    			// At 100, the downloaded version is stored as the printer's version,
			    			// so the firmware row later reports it as current, and the screen
			    			// closes.
			    			if(fw_percent == 100)
			    			{
			    				Toast toast= Toast.makeText(m_context,m_context.getString(R.string.msg_firmwar_ok_update),Toast.LENGTH_SHORT);	                 	
		              toast.setGravity(Gravity.CENTER,0,0);
		              toast.show();
		              
		              LogTemp.error("F/W업데이트 완료-> version에 m_download_version 저장");
		        			MainActivity.s_editor.putString("version",m_download_version);
		        			MainActivity.s_editor.commit();
		              ((Activity) m_context).finish();
			    			} 
			    			else
			    			{
			    				// Below 100, this flag tells FWUpdateCheckTask's loop to send the
			    				// next status query and reset its timeout.
			    				m_isfwStatusSend = true;
			    			}
		    			} 
		    			else 
		    			{
		    				// A non-progress reply is handled like completion: the new version is
		    				// stored and the screen closes.
		    				Toast toast= Toast.makeText(m_context,m_context.getString(R.string.msg_firmwar_ok_update),Toast.LENGTH_SHORT);	                 	
		            toast.setGravity(Gravity.CENTER,0,0);
		            toast.show();
		          
		          LogTemp.error("F/W업데이트 완료-> version에 m_download_version 저장");
		        			MainActivity.s_editor.putString("version",m_download_version);
		        			MainActivity.s_editor.commit();
		            ((Activity) m_context).finish(); 
		    			}
					
		    		}
		    		else
		    		{
		    			// The battery value comes from reply bytes 4 and 5 only; the two upper
		    			// bytes of the array stay zero before ComFun converts it.
		    			byte[] battery = new byte[4];
			        battery[0] = tempBuffer[4];
			        battery[1] = tempBuffer[5];
			        int batteryN = ComFun.byteArrayToInt(ComFun.CPPFormInt(battery));
			        LogTemp.error("배터리:" + batteryN);
			        // The raw value is tenths of a volt, so 79 displays as "7.9V".
			        m_tv_setting_wifi_batter.setText((float) (batteryN / 10.0) + "V");
			        // Bands for the bar count: above 80 gives 5, 79–80 gives 4, 77–78 gives 3,
			        // 75–76 gives 2, 72–74 gives 1 with a low-battery toast, and 71 or below gives
			        // 0 (all bars off) with the same toast.
			        if( batteryN > 80 ){
		        	 batterySet(5);
			        }else if( batteryN < 81 && batteryN > 78 ){
		        	 batterySet(4);
			        }else if( batteryN < 79 && batteryN > 76 ){
		        	 batterySet(3);
			        }else if( batteryN < 77 && batteryN > 74 ){
		        	 batterySet(2);
			        }else if( batteryN < 75 && batteryN > 71 ){
		        	 batterySet(1);
		        	 Toast toast= Toast.makeText(m_context,m_context.getString(R.string.msg_battery_not),Toast.LENGTH_LONG);
	                 	
		          toast.setGravity(Gravity.CENTER,0,0);
		          toast.show();
			        }else if( batteryN <= 71){
		        	 batterySet(0);
		        	 Toast toast= Toast.makeText(m_context,m_context.getString(R.string.msg_battery_not),Toast.LENGTH_LONG);
	                 	
		          toast.setGravity(Gravity.CENTER,0,0);
		          toast.show();
			        }
		
			        // The status code is the second hex pair followed by the first; for example,
			        // reply bytes 00 60 give "6000". CookPrint.getErrorMsg turns it into the
			        // status row text.
			        String [] buffer_tmp = ComFun.byteArrayToHex(tempBuffer).split(" ");
			        
			        m_tv_setting_wifi_print_status.setText(CookPrint.getErrorMsg(m_context,buffer_tmp[1]+buffer_tmp[0],buffer_tmp[1],buffer_tmp[0]));
		     			
		        	// 펌웨어 업데이트 위해 상태를 물어봄
		        	if(m_is_FW_ready_status)
		        	{
		        		// The pre-update flag is cleared first, so a later status reply follows
		        		// the normal chain again.
		        		m_is_FW_ready_status = false;
		        		// The update starts only when CookPrint.isFwBattery accepts the raw
		        		// battery value and isFW_Info accepts the status code; otherwise a message
		        		// explains which check failed.
		        		if(CookPrint.isFwBattery(m_context,batteryN))
		        		{
		        			if(isFW_Info(m_context,buffer_tmp[1]+buffer_tmp[0]))
			        		{
				        			//f/w 진행 하겠습니까?
		        			  AlertDialog.Builder builder = new AlertDialog.Builder(m_context);
		        			  builder.setMessage(m_context.getString(R.string.msg_firmwar_update))
		        					       .setCancelable(false)
		        			           .setPositiveButton(m_context.getString(R.string.word_ok), new DialogInterface.OnClickListener() 
		        			           {
		        			               public void onClick(DialogInterface dialog, int which) 
		        			               {
		        			            	   // Firmware 데이터 가져오기. 바로 보냄.
		        			            	    try 
		        			                {
		        			               		// Confirming opens the file and records its
		        			               		// available byte count, then sends the 0x80 header
		        			               		// carrying the file length. SendTask sends the file
		        			               		// body right after that header in the same exchange.
		        			               		m_fileInputStream = new FileInputStream(m_file);           			               		
		        			               		m_bytesAvailable = m_fileInputStream.available(); 
		        			               		sendTaskGo(CookPrint.get_print_80((int)m_file.length()));
		        			               		
		        			               	} catch (Exception e) {LogTemp.error(e.toString());}
		        			              }
		        			           })
		        			           .setNegativeButton(m_context.getString(R.string.word_cancel), new DialogInterface.OnClickListener() 
		        			           {
		        			               public void onClick(DialogInterface dialog, int which) 
		        			               {
		        			               }
		        			           });
		        			           
		        			  		 AlertDialog alert = builder.create();
		        			  		 alert.setCancelable(false);
		        			  		 alert.show();
				        		}
		        			else
		        			{
		        				// The status code is one of those isFW_Info rejects, so the update
		        				// is refused with an information message.
		        				AlertDialog.Builder builder = new AlertDialog.Builder(m_context);
			        			  builder.setMessage(m_context.getString(R.string.msg_firmwar_update_not_info))
			        					       .setCancelable(false)
			        			           .setPositiveButton(m_context.getString(R.string.word_ok), new DialogInterface.OnClickListener() 
			        			           {
			        			               public void onClick(DialogInterface dialog, int which) 
			        			               {
			        			            	   
			        			              }
			        			           });
			        			  		 AlertDialog alert = builder.create();
			        			  		 alert.setCancelable(false);
			        			  		 alert.show();
		        			}
		        		}else{
		        			// The battery check failed, so the update is refused with a battery
		        			// message.
		        			AlertDialog.Builder builder = new AlertDialog.Builder(m_context);
		        			  builder.setMessage(m_context.getString(R.string.msg_firmwar_update_not_battery))
		        					       .setCancelable(false)
		        			           .setPositiveButton(m_context.getString(R.string.word_ok), new DialogInterface.OnClickListener() 
		        			           {
		        			               public void onClick(DialogInterface dialog, int which) 
		        			               {
		        			              }
		        			           });
		        			  		 AlertDialog alert = builder.create();
		        			  		 alert.setCancelable(false);
		        			  		 alert.show();
		        		}
		        		
		        	}else{
		        			// Outside the firmware pre-check, a status reply always chains the
		        			// version and MAC query.
		        			sendTaskGo(CookPrint.get_print_2());
		        		}	
	        }
		    	}
		    	else if (tcpBuf[0] == 0x02)
		    	{
		    		String wifi_mac = "";
		    		int versionAl = 0;
		    		int versionBl = 0;
			    	String[] buffer_tmp = ComFun.byteArrayToHex(tempBuffer).split(" ");
			    	// The MAC is reply bytes 13 down to 8, joined with dashes and upper-cased. For
			    	// example, hex pairs "aa bb cc dd ee ff" at indexes 8–13 become
			    	// "FF-EE-DD-CC-BB-AA".
			    	wifi_mac = (
			    			buffer_tmp[13] + "-" + buffer_tmp[12] + "-" + 
			    		  buffer_tmp[11] + "-" + buffer_tmp[10] + "-" + 
			    			buffer_tmp[9] + "-" + buffer_tmp[8]
			    			).toUpperCase();
			    	LogTemp.error("mac->" + wifi_mac);
			    	m_tv_setting_wifi_mac.setText(wifi_mac);
			    	// The MAC is only staged here; the commit after the version write stores both
			    	// together.
			    	MainActivity.s_editor.putString("mac",wifi_mac);
			    	
			    	// Bytes 5 and 4 are read as their hex text but parsed in base 10. For example,
			    	// bytes 0x01 and 0x12 give "01" and "12", so the version reads as 1.12.
			    	versionAl = Integer.parseInt(buffer_tmp[5]);
			    	versionBl = Integer.parseInt(buffer_tmp[4]);
			    	
			    	LogTemp.error("버전:어레이-" + buffer_tmp[5] + "." + buffer_tmp[4]);
			    	LogTemp.error("버전:" + versionAl + "." + versionBl);
			    	
			    	m_tvSettingPrintVersion.setText(versionAl + "." + versionBl);
			    	// This stored version is what the firmware row compares, as a float, against
			    	// the downloaded version.
			    	MainActivity.s_editor.putString("version",versionAl+"."+versionBl);
            MainActivity.s_editor.commit();
			    	// 토탈 프린팅 횟수 조회
			    	sendTaskGo(CookPrint.get_print_4());
		    	}
		    	else if (tcpBuf[0] == 0x04)
		    	{
		    		// The total print count is reply bytes 8 to 11, converted by ComFun.CPPFormInt
		    		// and then byteArrayToInt.
		    		byte[] total = new byte[4];
		    		total[0] = tempBuffer[8];
		    		total[1] = tempBuffer[9];
		    		total[2] = tempBuffer[10];
		    		total[3] = tempBuffer[11];
		    		m_tv_setting_wifi_total.setText(ComFun.byteArrayToInt(ComFun.CPPFormInt(total)) + "");
		    		// The count is stored as a string in the main preferences, next to the MAC and
		    		// version.
		    		MainActivity.s_editor.putString("total_count",ComFun.byteArrayToInt(ComFun.CPPFormInt(total)) + "");
		        MainActivity.s_editor.commit();
		    	}
		    	else if (tcpBuf[0] == 0x33)
		    	{
		    		// 자동 전원 종료 시간 변경
		    		
		    		if (m_sendTask != null)
		        {
		          // m_sendTask here is this finished task. Both fields are cleared so no earlier
		          // task acts while the power dialog is open.
		          m_sendTask.cancel(true);
		          m_sendTask = null;
		        }
		        
		        if (m_checkWifiTask != null)
		        {
		        	m_checkWifiTask.cancel(true);
		        	m_checkWifiTask = null;
		        }
		        // Reply bytes 0 to 3 carry the current auto-power-off value, which pre-fills the
		        // dialog.
		        byte[] total = new byte[4];
		        total[0] = tempBuffer[0];
		        total[1] = tempBuffer[1];
		        total[2] = tempBuffer[2];
		        total[3] = tempBuffer[3];
		        LogTemp.error("현재 전원 자동 종료 시간: " + ComFun.byteArrayToInt(ComFun.CPPFormInt(total)));
		        // createPowerDialogChange also sets m_power_change_layout and m_inputPower1, which
		        // the next lines use.
		        m_dialog = createPowerDialogChange(ComFun.byteArrayToInt(ComFun.CPPFormInt(total)));
			      
			      m_dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
			      m_dialog.setView(m_power_change_layout);
			      m_dialog.setCancelable(false);
			      m_dialog.setOnShowListener(new DialogInterface.OnShowListener()
			      {
			        @Override
			        public void onShow(DialogInterface dialog)
			        {
			          Button button = m_dialog.getButton(DialogInterface.BUTTON_POSITIVE);
			          button.setOnClickListener(new Button.OnClickListener()
			          {
			            @Override
			            public void onClick(View v)
			            {
			              // The value must be non-empty and between 5 and 30 inclusive. For
			              // example, "4" gets the range toast, and "30" sends get_print_32(30).
			              if(!m_inputPower1.getText().toString().equals("") && Integer.parseInt(m_inputPower1.getText().toString()) >= 5 && Integer.parseInt(m_inputPower1.getText().toString()) <= 30)
			              {
				              MainActivity.s_imm.hideSoftInputFromWindow(m_inputPower1.getWindowToken(), 0);
				              LogTemp.error("변경을 위해 전원 시간: " + m_inputPower1.getText().toString());
				              sendTaskGo(CookPrint.get_print_32(Integer.parseInt(m_inputPower1.getText().toString())));
				              m_dialog.dismiss();
			              }
			              else
			            	{
			              	Toast toast = Toast.makeText(m_context,m_context.getString(R.string.msg_auto_power_up_down),Toast.LENGTH_SHORT);
		              		toast.setGravity(Gravity.CENTER,0,0);
		              		toast.show();
			            	}
			            }
			          });
			        }
			      });
			      // The 0x32 exchange started from this dialog ends with the confirmation toast
			      // near the end of onPostExecute.
			      m_dialog.show();
		    	}
		    	
		    	else if (tempBuffer[0] == (byte)0x80)
		    	{
		    		// This branch and the 0x30 one below test the reply's first byte, not the
		    		// command byte. Reply bytes 2 and 3 carry the result, and 0 means the firmware
		    		// upload was accepted.
		    		m_isfwStatusSend = false;
		    		byte[] total = new byte[4];
		        total[0] = tempBuffer[2];
		        total[1] = tempBuffer[3];
		    		int total_result = ComFun.byteArrayToInt(ComFun.CPPFormInt(total));
		    		if(total_result == 0)
		    		{
		    			// The update flag is set before the poller is built, because its
		    			// constructor sends a status query at once and that reply must be parsed
		    			// as progress.
		    			m_is_FW_Update = true;
		    			LogTemp.error("펌웨어 전송 성공->" + total_result);
		    			if (m_FWUpdateCheckTask != null)
		          {
		    				m_FWUpdateCheckTask.cancel(true);
		    				m_FWUpdateCheckTask = null;
		          }
		    			// The poller replaces any earlier one. It runs on the thread pool so its
		    			// sleeping loop does not hold up the SendTask exchanges it triggers.
		    			m_FWUpdateCheckTask = new FWUpdateCheckTask();
		    			
		    			if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB)
		    			{
		    				m_FWUpdateCheckTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,"");
		    			}
		    			else
		    			{
		    				m_FWUpdateCheckTask.execute();
		    			}
		    		}
		    		else
		    		{
		    			// A nonzero result offers to resend the 0x80 header. SendTask then
		    			// re-reads and sends the same file.
		    			LogTemp.error("펌웨어 전송 실패->" + total_result);
		    			// 실패 메시지
		    			AlertDialog.Builder builder = new AlertDialog.Builder(m_context);
	        			  builder.setMessage(m_context.getString(R.string.msg_firmwar_fail_update_re))
	        					       .setCancelable(false)
	        			           .setPositiveButton(m_context.getString(R.string.word_re_request), new DialogInterface.OnClickListener() 
	        			           {
	        			               public void onClick(DialogInterface dialog, int which) 
	        			               {
	        			            	    try 
	        			                {
	        			               		sendTaskGo(CookPrint.get_print_80((int)m_file.length()));
	        			               		
	        			               	} catch (Exception e) {LogTemp.error(e.toString());}
	        			              }
	        			           })
	        			           .setNegativeButton(m_context.getString(R.string.word_cancel), new DialogInterface.OnClickListener() 
	        			           {
	        			               public void onClick(DialogInterface dialog, int which) 
	        			               {
	        			            	   
	        			              }
	        			           });
	        			  		 AlertDialog alert = builder.create();
	        			  		 alert.setCancelable(false);
	        			  		 alert.show();
		    		}
		    	}
		    	else if (tempBuffer[0] == 0x30)
		    	{
		    		 // Bytes 2 and 3 hold the change result, and 0 means the printer accepted the
		    		 // new password.
		    		 byte[] total = new byte[4];
	           total[0] = tempBuffer[2];  //이 값이 0x00이 아니면 오류
	           total[1] = tempBuffer[3];
		    		 int total_result = ComFun.byteArrayToInt(ComFun.CPPFormInt(total));
		    		 LogTemp.error("비밀번호 변경 ->" + total_result);
		    		 if(total_result == 0)
		    		 {
		    			 // The new password is stored both as the shared print_password and under
		    			 // the current SSID key, so the next join to this network uses it. The
		    			 // screen then closes.
		    			 SharedPreferences.Editor my_info = getSharedPreferences("my_info", 0).edit();
				    	  my_info.putString("print_password", m_passwordTemp);
				    	  
				    	  WifiInfo wifiInfo =  MainActivity.s_wfMgr.getConnectionInfo();
				    	  if (wifiInfo != null && wifiInfo.getSSID() != null)
				    	  {
				    		  my_info.putString(wifiInfo.getSSID() + "_password", m_passwordTemp);
				    	  }
				    	  my_info.commit();
		    			 
				    	  Toast toast= Toast.makeText(m_context,m_context.getString(R.string.msg_change_password_ok),Toast.LENGTH_SHORT);
                 	
          				toast.setGravity(Gravity.CENTER,0,0);
          				toast.show();
          				((Activity) m_context).finish();
		    		 }else{
		    			 // On a nonzero result the pending flag is cleared. Retrying sets it again
		    			 // and resends the first command, and the payload follows from
		    			 // m_passwordTemp as before.
		    			 m_isPasswordChange = false;
		    			 AlertDialog.Builder builder = new AlertDialog.Builder(m_context);
	        			  builder.setMessage(m_context.getString(R.string.msg_change_password_fail_re))
	        					       .setCancelable(false)
	        			           .setPositiveButton(m_context.getString(R.string.word_re_request), new DialogInterface.OnClickListener() 
	        			           {
	        			               public void onClick(DialogInterface dialog, int which) 
	        			               {
	        			            	    try 
	        			                {
	        			                	m_isPasswordChange = true;
	        			               		sendTaskGo(CookPrint.get_print_30());
	        			               		
	        			               	} catch (Exception e) {LogTemp.error(e.toString());}
	        			              }
	        			           })
	        			           .setNegativeButton(m_context.getString(R.string.word_cancel), new DialogInterface.OnClickListener() 
	        			           {
	        			               public void onClick(DialogInterface dialog, int which) 
	        			               {
	        			            	   
	        			              }
	        			           });
	        			  		 AlertDialog alert = builder.create();
	        			  		 alert.setCancelable(false);
	        			  		 alert.show();
		    		 }
		    	}
      	}
      	// These two run after any successful exchange, whether or not a reply was parsed: 0x20
      	// shows the completion dialog, and 0x32 confirms the power-off time change.
      	if (tcpBuf[0] == 0x20)
      	{
      		String msg = m_context.getString(R.string.msg_photo_send_complete);
      		AlertDialog.Builder builder = new AlertDialog.Builder(m_context);
      		builder.setMessage(msg)
				       .setCancelable(false)
		           .setPositiveButton(m_context.getString(R.string.word_ok), new DialogInterface.OnClickListener()
		           {
		               public void onClick(DialogInterface dialog, int id)
		               {
		            	   // Before closing, "cancel" is passed through ComFun.sendBC to three
		            	   // other screen names.
		            	   ComFun.sendBC(m_context,"com.ixbenix.photoprinter.attach.Photochoice","cancel");
		            	   ComFun.sendBC(m_context,"com.ixbenix.photoprinter.attach.Photoalbumlist","cancel");
		            	   ComFun.sendBC(m_context,"com.ixbenix.photoprinter.PhotoEdit.EditMain","cancel");
		            	   ((Activity) m_context).finish();
		               }
		           });
				  AlertDialog alert = builder.create();
				  alert.setCancelable(false);
				  alert.show();
      	}
      	else if (tcpBuf[0] == 0x32)
      	{
      		Toast toast= Toast.makeText(m_context,m_context.getString(R.string.msg_change_auto_power_ok),Toast.LENGTH_SHORT);
         	
            toast.setGravity(Gravity.CENTER,0,0);
            toast.show();
      	}
      }
      else
      {
      	// On failure, the retry dialog resends m_sendTempArray, which is the last buffer passed to
      	// sendTaskGo, and Cancel leaves the screen as it is.
      	LogTemp.error(" >>>>>>>  SendTask 실패   <<<<<<<<<");
      	try
      	{
        	AlertDialog.Builder builder = new AlertDialog.Builder(m_context);
  			  builder.setMessage(m_context.getString(R.string.msg_request_failed))
  					       .setCancelable(false)
  			           .setPositiveButton(m_context.getString(R.string.word_re_request), new DialogInterface.OnClickListener() 
  			           {
  			               public void onClick(DialogInterface dialog, int which) 
  			               {
  			            	   	if (m_sendTempArray != null)
  			            	   		sendTaskGo(m_sendTempArray);
  			              }
  			           })
  			           .setNegativeButton(m_context.getString(R.string.word_cancel), new DialogInterface.OnClickListener() 
  			           {
  			               public void onClick(DialogInterface dialog, int which) 
  			               {
  			            	   
  			              }
  			           });
  			  		 AlertDialog alert = builder.create();
  			  		 alert.setCancelable(false);
  			  		 alert.show();
      	}
      	catch (Exception e)
      	{
      		// If the dialog cannot be built, the stored request is resent straight away instead of
      		// asking.
      		if (m_sendTempArray != null)
        	   	sendTaskGo(m_sendTempArray);
      		LogTemp.error(e.toString());
      	}
      }
    }
  }


  /**
   * Watchdog for a running firmware update. The constructor shows a 0–100 horizontal progress
   * dialog and sends the first status query; the loop sends another query each time a progress
   * reply below 100 sets m_isfwStatusSend, and gives up after a stretch with none.
   */
  class FWUpdateCheckTask extends AsyncTask<String, String, Boolean>
  {
  	private int timeOut = 0;
    private byte tcpBuf[];
  	private int image_width;
  	private int image_height;
    private byte[] buffer;
    byte[] tempRGB;
    
    public FWUpdateCheckTask()
    {
    	// Any earlier progress dialog is closed, so a repeated upload does not stack dialogs.
    	if (m_progressFWUpdateDialog != null)
    	{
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
      //~~~~~~~펌웨어가 끝날때까지 일정 초 주기로 상태 물어보기
    	timeOut = 0;
    	LogTemp.error("//////////// firmwarCheckTask //////////////");
    	LogTemp.error("F/W업데이트 중 1초마다 상태를 물어 보기~ 처음 물어보기~~~~~!");
    	// This first query is sent from the constructor on the UI thread. Its reply is parsed as
    	// progress because m_is_FW_Update is already true.
    	sendTaskGo(CookPrint.get_print_1());  
    }
    
    @Override
    protected Boolean doInBackground(String... args)
    {
      // Each pass sleeps 1.5 s, and timeOut is reset on every query and tested before it is
      // incremented. With no progress at all, the task returns false on the 21st pass, about 31.5
      // s after starting (21 × 1.5 s), or 30 s after the last query.
      while (true)
      {
      	try
      	{
      		Thread.sleep(1500);
      	}
      	catch (InterruptedException e)
      	{
      		LogTemp.error(e.toString());
      	}
      	
      	if (m_isfwStatusSend)
      	{
      		m_isfwStatusSend = false;
      		timeOut = 0;
      		LogTemp.error("F/W업데이트 중 1초마다 상태를 물어 보기~");
      		// sendTaskGo builds dialogs and tasks, so it is posted to the UI thread instead of
      		// being called from the background loop.
      		runOnUiThread(new Runnable()
      		{
      			public void run()
      			{
      				sendTaskGo(CookPrint.get_print_1());
      			}
      		});
      	}
      	
      	if (timeOut == 20)
      	{
      		return false;
      	}
      	
      	timeOut++;
      }
    }

    @Override
    protected void onPostExecute(Boolean pass)
    {
      super.onPostExecute(pass);
      
      // onPostExecute runs only when the loop times out; a cancelled task gets onCancelled
      // instead. The progress dialog is closed, but the screen stays open.
      if (m_progressFWUpdateDialog != null)
    	{
        m_progressFWUpdateDialog.cancel();
        m_progressFWUpdateDialog = null;    		
    	}

      if (!pass)
      {
      	LogTemp.error("펌웨어 업데이트가 100퍼센트가 아닌데 타임 아웃");
      }
    }
  }
  
  /**
   * Waits up to 10 s for the phone to join the picked printer network, then either resends the
   * stored request or asks the user for help, depending on whether an authentication error was
   * seen.
   */
  public class CheckWifiTask extends AsyncTask<Boolean, Boolean, Boolean>
  {
  	private long timeSave;
  	private int timeSet;
  	private String logWifi;
  	public CheckWifiTask()
  	{
  		LogTemp.error("m_checkWifiTask 11111111");
  		// The constructor runs on the UI thread. It drops any running SendTask and replaces the
  		// wait dialog before polling starts.
  		if (m_sendTask != null)
    	{
  			m_sendTask.cancel(true);
  			m_sendTask = null;
    	}
  		logWifi = "";
    	if (m_progressDialog != null)
    	{
    		m_progressDialog.cancel();
    		m_progressDialog = null;
    	}
    	
    	m_progressDialog = new ProgressDialog(m_context);
    	m_progressDialog.setMessage(m_context.getString(R.string.msg_wait));
    	m_progressDialog.setCancelable(false);
    	m_progressDialog.show();
    	// The time limit is 10000 ms, measured from construction through ComFun.checkToTime.
    	timeSet = 10000;
    	timeSave = System.currentTimeMillis();
  	}

    @Override
    protected Boolean doInBackground(Boolean...args)
    {
    	LogTemp.error("m_checkWifiTask 2222222");
      while (true)
      {
        try
        {
        	// Cancellation from onDestroy or from a newer join is checked at the top of every
        	// pass.
        	if (this.isCancelled())
        	{
        		return false;
        	}
        	
        	WifiInfo wi1 =  m_wfMgr.getConnectionInfo();
        	DetailedState detailedState = WifiInfo.getDetailedStateOf(wi1.getSupplicantState());
        	// Only changes of the supplicant state are logged, not every pass.
        	if (!logWifi.equals(detailedState.toString()))
        	{
        		logWifi= detailedState.toString();
        		LogTemp.error("와이파이 상태->" + logWifi);
        	}
          // Same connection test as in sendTaskGo. On success the task waits 3 s more before
          // reporting true.
          if (wi1.getSSID().contains("PhotoBee-") && wi1.getIpAddress() != 0 && 
              (detailedState== DetailedState.CONNECTED || detailedState == DetailedState.OBTAINING_IPADDR))
          {
          	Thread.sleep(3000);
          	return true;
          }
          else if (!MainActivity.s_isAuthenticating)
          {
      			// wifiReceiver2 cleared the flag after an authentication error, so polling stops
      			// at once and onPostExecute asks for a password.
      			return false;
          }
          
          // Past the time limit, the task returns false with the flag still true, which leads to
          // the manual-join dialog.
          if (ComFun.checkToTime(timeSave,timeSet))
          {
        	  return false;
          }
        }
        catch (Exception e)
        {
        	// Exceptions inside a pass are only logged, and polling continues with the next pass.
        	LogTemp.error(e.toString());
        }
      }
    }

    @Override
    protected void onPostExecute(Boolean pass)
    {
    	super.onPostExecute(pass);
    	
    	try
    	{
    		// The supplicant listener was registered only for this wait, so it is removed whatever
    		// the outcome.
    		unregisterReceiver(wifiReceiver2);
    	}
      catch (Exception e)
      {
      	LogTemp.error(e.toString());
      }
      
      WifiInfo wi1 =  m_wfMgr.getConnectionInfo();
      DetailedState detailedState = WifiInfo.getDetailedStateOf(wi1.getSupplicantState());
    	LogTemp.error("와이파이 접속 상태 성공? 실패?->" + pass);
    	LogTemp.error("와이파이 접속 상태->" + detailedState.toString());
      
      // A successful join resends the request that sendTaskGo held back, and this time sendTaskGo
      // finds the printer network.
      if (pass)
      {
      	if (m_sendTempArray != null)
    		{
    			sendTaskGo(m_sendTempArray);
    		}
      }
      else
      {
      	// With the flag still true, no authentication error was seen and the link simply did not
      	// come up in time, so the manual instructions dialog replaces the list.
      	if (MainActivity.s_isAuthenticating)
      	{

      		if (m_alert != null)
      		{
      			m_alert.dismiss();
      			m_alert.cancel();
      			m_alert = null;
        	}
      		m_layout = null;
      		// The manual layout's text contains the placeholder "@@PW@@", which is replaced below
      		// by the password the join used.
      		m_layout = m_inflater.inflate(R.layout.wifi_dialog_manual,(ViewGroup)findViewById(R.id.fl_wifi_dialog_manual));
      		m_tvWifiDialogPowerCheck = (TextView) m_layout.findViewById(R.id.tv_wifi_dialog_power_check_manual);
      		
      		FrameLayout.LayoutParams layoutParams=new FrameLayout.LayoutParams(
		        		FrameLayout.LayoutParams.WRAP_CONTENT, 
		        		FrameLayout.LayoutParams.WRAP_CONTENT,
		        		Gravity.LEFT | Gravity.CENTER_VERTICAL);
      		 
      		// As with the scan list, the text height is half the display width.
      		layoutParams.height=m_display.getWidth()/2;// 높이 결정
      		layoutParams.setMargins(10, 10, 10, 10);
      		m_tvWifiDialogPowerCheck.setLayoutParams(layoutParams);
      		m_tvWifiDialogPowerCheck.setGravity(Gravity.CENTER); 
      		
      		SharedPreferences my_info = getSharedPreferences("my_info", 0);
      		String stepData = "";
      		
      		if (wi1 != null && wi1.getSSID() != null)
      		{
      			// The key uses getSSID as returned, quotes included, which matches the quoted-SSID
      			// key that the join code reads.
      			stepData = my_info.getString(wi1.getSSID() + "_password", "");
      		}
      		// The fallback order is the same as when joining: the per-network key first, then
      		// print_password, then the built-in default.
      		stepData = stepData.length() == 0 ? my_info.getString("print_password", "12345678") : stepData;
      		
      		String strTemp = m_tvWifiDialogPowerCheck.getText().toString();
      		strTemp = strTemp.replace("@@PW@@", stepData);      		
      		m_tvWifiDialogPowerCheck.setText(strTemp);
      		
          Button buttonOk = (Button) m_layout.findViewById(R.id.btn_wifi_ok_manual);
          // OK in the manual dialog closes it and leaves this screen.
          buttonOk.setOnClickListener(new OnClickListener()
          {
            @Override
            public void onClick(View v)
            {
          		if (m_alert != null)
          		{
          			m_alert.dismiss();
          			m_alert.cancel();
          			m_alert = null;
            	}
          		((Activity) m_context).finish();
            }
          });
          
          AlertDialog.Builder builder = new AlertDialog.Builder(m_context);
          m_alert = builder.create();
      		m_alert.setCancelable(false);
          m_alert.setView(m_layout);
          m_alert.show();
      	}
      	else
      	{
      		// An authentication error leads here: the password prompt built by createSerialDialog,
      		// whose EditText becomes the dialog's whole view.
      		m_dialog = createSerialDialog();
		      
		      m_dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
		      m_dialog.setView(m_input1);
		      m_dialog.setCancelable(false);
		      m_dialog.setOnShowListener(new DialogInterface.OnShowListener()
		      {
		        @Override
		        public void onShow(DialogInterface dialog)
		        {
		          Button button = m_dialog.getButton(DialogInterface.BUTTON_POSITIVE);
		          button.setOnClickListener(new Button.OnClickListener()
		          {
		            @Override
		            public void onClick(View v)
		            {
		              // An entered password must be 8 to 63 characters long (length above 7 and
		              // below 64).
		              if(m_input1.getText().toString().length() > 7 && m_input1.getText().toString().length() < 64)
		              {
		              	MainActivity.s_imm.hideSoftInputFromWindow(m_input1.getWindowToken(), 0);
		              	String password = m_input1.getText().toString();
		              	LogTemp.error("입력된 비밀번호: ****");
		              	// The entry is saved as the shared print_password and under the current
		              	// SSID key, the same keys the join code reads.
		              	SharedPreferences.Editor my_info = getSharedPreferences("my_info", 0).edit();
		          			my_info.putString("print_password", password);
		          			
		          			WifiInfo wifiInfo =  MainActivity.s_wfMgr.getConnectionInfo();
		          			if (wifiInfo != null && wifiInfo.getSSID() != null)
		          			{
		          				my_info.putString(wifiInfo.getSSID() + "_password", password);
		          			}
		        			my_info.commit();
		          			
		          			// If the phone is still off the printer network, sendTaskGo reopens
		          			// the list, and the next pick reads the password just saved.
		          			sendTaskGo(CookPrint.get_print_1());
		          			
		          			
		                m_dialog.dismiss();
		                
		              }
		              else
		            	{
		              	Toast toast = Toast.makeText(m_context,m_context.getString(R.string.msg_wifi_password),Toast.LENGTH_SHORT);
	              		toast.setGravity(Gravity.CENTER,0,0);
	              		toast.show();
		            	}
		            }
		          });
		        }
		      });
		      m_dialog.show();
      	}
      	
      	// 패스워드 변경했을때 실패 메시지
      	if(m_isPasswordChange)
      	{
      		// A pending password change that ends in a failed connection is reported with its own
      		// toast, and the flag is cleared.
      		m_isPasswordChange = false;
      		Toast toast = Toast.makeText(m_context,m_context.getString(R.string.msg_change_password_fail),Toast.LENGTH_SHORT);
        	toast.setGravity(Gravity.CENTER,0,0);
			    toast.show();
      	}
      }
            
    	// The wait dialog from the constructor is closed in every outcome.
    	if (m_progressDialog != null)
    	{
    		m_progressDialog.cancel();
    		m_progressDialog = null;
    	}
    }
    
  }
  
  /**
   * Same join sequence as a tap in the network list, applied to the first scanned printer network
   * and without the click throttle. It returns early when no list dialog is open.
   */
  private void Wifi_AutoConnect() 
  {
  	m_wd = m_wifiArray.get(0);
  	if(m_wd == null)return;
  	
  	if (m_alert == null)
  	{
  		return;
  	}
  	m_alert.dismiss();
  	m_alert.cancel();
  	
  	WifiConfiguration wc = new WifiConfiguration();
  	// The quoted SSID, priority, password lookup and security branches match the list tap exactly.
  	wc.SSID = "\"".concat(m_wd.SSID).concat("\"");
  	wc.priority = 999999;
                  
  	SharedPreferences my_info = getSharedPreferences("my_info", 0);
    String stepData = my_info.getString(wc.SSID + "_password", "");
    if (stepData.length() == 0)
    	stepData = my_info.getString("print_password", "12345678");
    
    // Wi-Fi 암호화 하는 방법
    if(m_wd.capabilities.contains("WEP"))
    {
      wc.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
      wc.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
      wc.allowedProtocols.set(WifiConfiguration.Protocol.WPA);
      wc.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
      wc.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);
      wc.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
      wc.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40);
      wc.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP104);
      wc.wepKeys[0] = "\"".concat(stepData).concat("\"");
      wc.wepTxKeyIndex = 0;
    }
    else if(m_wd.capabilities.contains("WPA"))
    {
      wc.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
      wc.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
      wc.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
      wc.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
      wc.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
      wc.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
      wc.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
      wc.preSharedKey = "\"".concat(stepData).concat("\"");
    }
    else
    {
      wc.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
      wc.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
      wc.allowedProtocols.set(WifiConfiguration.Protocol.WPA);
      wc.allowedAuthAlgorithms.clear();
      wc.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
      wc.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40);
      wc.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP104);
      wc.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
      wc.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
    }
    
    // An existing saved entry is reused when its SSID equals or contains the picked name;
    // otherwise a new one is added and saved.
    List<WifiConfiguration> wfcList = MainActivity.s_wfMgr.getConfiguredNetworks();
    WifiConfiguration wfc;
    int netID = -1;
    if (wfcList != null)
    {
      for (int i = 0 ; i < wfcList.size() ; i++)
      {
        wfc = new WifiConfiguration();
        wfc = wfcList.get(i);
        if (wfc.SSID.contains(m_wd.SSID) || wfc.SSID.equals(m_wd.SSID))
        {
          netID = wfc.networkId;
          break;
        }
      }
    }
    if (netID == -1)
    {
    	netID = m_wfMgr.addNetwork(wc);
    	m_wfMgr.saveConfiguration();
    }
    
    // With a valid id, the phone disconnects, then enables only this network and reconnects.
    if (netID != -1)
    {
    	m_wfMgr.disconnect();
    	m_wfMgr.enableNetwork(netID, true);
    	m_wfMgr.reconnect();
    }

    try
    {
    	unregisterReceiver(wifiReceiver);
    }
    catch (Exception e)
    {
    	LogTemp.error(e.toString());
    }
    
  	// As in the list tap, the flag is set before wifiReceiver2 starts listening, and a fresh
  	// CheckWifiTask replaces any running one.
  	MainActivity.s_isAuthenticating = true;
    IntentFilter intentFilter = new IntentFilter();
    intentFilter.addAction(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION);
    registerReceiver(wifiReceiver2, intentFilter); //리시버객체를 등록한다.
    
    if (m_checkWifiTask != null)
    {
    	m_checkWifiTask.cancel(true);
    	m_checkWifiTask = null;
    }
    
    m_checkWifiTask = new CheckWifiTask();
    m_checkWifiTask.execute();
  }
  
	/**
	 * Tracks authentication errors during a join, through the static
	 * MainActivity.s_isAuthenticating flag that CheckWifiTask polls.
	 */
	private BroadcastReceiver wifiReceiver2 = new BroadcastReceiver()
  {
      @Override
      public void onReceive(Context context, Intent intent)
      {
          String action = intent.getAction();
          if (action.equals(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION))          
          { //와이파이 연결 상태 변경
          	// A broadcast without the error extra reads as -1, which counts as no error and sets
          	// the flag back to true.
          	int supl_error = intent.getIntExtra(WifiManager.EXTRA_SUPPLICANT_ERROR, -1);
          	if(supl_error == WifiManager.ERROR_AUTHENTICATING)
            { //인증단계에서 오류가 날 경우이다.
          			MainActivity.s_isAuthenticating = false;
                LogTemp.error("ERROR_AUTHENTICATING 인증 오류~~~~~~!!!!!!!");
            } else {
            	MainActivity.s_isAuthenticating = true;
            }
          }
      }
  };
  
  /**
   * Builds the password prompt shown after an authentication error. The EditText is created here,
   * and the OK handler is installed later in onShow.
   */
  private AlertDialog createSerialDialog()
  {
    m_input1 = new EditText(m_context);
    InputFilter filter = new InputFilter() 
	  { 
      public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) 
      {
				// Each inserted chunk must consist only of lowercase ASCII letters or digits.
				// Returning "" drops the whole chunk, so pasting "ab-1" adds nothing, while
				// returning null accepts the chunk unchanged.
				Pattern ps = Pattern.compile("^[a-z0-9]*$"); 
        Matcher ms = ps.matcher(source); 
        
        if(!ms.matches())
        {
        	Toast toast= Toast.makeText(m_context,m_context.getString(R.string.msg_en_and_number_small),Toast.LENGTH_SHORT);
        	
  			  toast.setGravity(Gravity.CENTER,0,0);
  			  toast.show();
        	return "";
        }	
        
        return null;
      } 
	  };
    
    m_input1.setFilters(new InputFilter[]{filter});    
    m_input1.setGravity(Gravity.CENTER);
    
    // The builder's OK listener is empty because the caller replaces it after show, so that
    // invalid input keeps the dialog open.
    return new AlertDialog.Builder(this)
      .setMessage(m_context.getString(R.string.msg_wifi_password_connect_fail))
      .setPositiveButton(m_context.getString(R.string.word_ok), new DialogInterface.OnClickListener()
      {
        public void onClick(DialogInterface dialog, int which)
        {        	
        }
      })
      .setNeutralButton(m_context.getString(R.string.word_cancel), new DialogInterface.OnClickListener()
      {
          // Cancel hides the keyboard and leaves this screen entirely.
          public void onClick(DialogInterface dialog, int which)
          {
          	MainActivity.s_imm.hideSoftInputFromWindow(m_input1.getWindowToken(), 0);
          	((Activity) m_context).finish();
          }
      })
      .create();
  }
  
  /**
   * Builds the two-field password-change dialog, setting m_wifi_change_layout, m_input1 and
   * m_input2 for the caller.
   */
  private AlertDialog createSerialDialogChange()
  {
    LayoutInflater inflater = (LayoutInflater) m_context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    m_wifi_change_layout = inflater.inflate(R.layout.wifi_password_change, (ViewGroup)findViewById(R.id.layout_root));
    m_input1 = (EditText) m_wifi_change_layout.findViewById(R.id.et_wifi_input1);
    m_input2 = (EditText) m_wifi_change_layout.findViewById(R.id.et_wifi_input2);
    TextView tvTitle = (TextView) m_wifi_change_layout.findViewById(R.id.tv_wifi_title1);
    tvTitle.setText(R.string.word_built_in_wifi_password);
    InputFilter filter = new InputFilter() 
	  { 
      public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) 
      {
				// Same rule as in createSerialDialog: only lowercase letters and digits are
				// accepted, and a chunk with any other character is dropped whole.
				Pattern ps = Pattern.compile("^[a-z0-9]*$"); 
        Matcher ms = ps.matcher(source); 
        
        if(!ms.matches())
        {
        	Toast toast= Toast.makeText(m_context,m_context.getString(R.string.msg_en_and_number_small),Toast.LENGTH_SHORT);
        	
  			  toast.setGravity(Gravity.CENTER,0,0);
  			  toast.show();
        	return "";
        }	
        
        return null;
      } 
	  };
    
    m_input1.setFilters(new InputFilter[]{filter});    
    m_input1.setGravity(Gravity.CENTER);
    
    // The same filter instance is set on both fields, since it keeps no state of its own.
    m_input2.setFilters(new InputFilter[]{filter});    
    m_input2.setGravity(Gravity.CENTER);
    
    return new AlertDialog.Builder(this)
      .setMessage(m_context.getString(R.string.msg_change_password_please))
      .setPositiveButton(m_context.getString(R.string.word_ok), new DialogInterface.OnClickListener()
      {
        public void onClick(DialogInterface dialog, int which)
        {
        	
        }
      })
      .setNeutralButton(m_context.getString(R.string.word_cancel), new DialogInterface.OnClickListener()
      {
          // Unlike the join prompt, cancelling a change only hides the keyboard; the dialog closes
          // and this screen stays open.
          public void onClick(DialogInterface dialog, int which)
          {
        	  MainActivity.s_imm.hideSoftInputFromWindow(m_input1.getWindowToken(), 0);
          }
      })
      .create();
  }
  
  /**
   * Builds the auto-power-off dialog, pre-filled with the printer's current value, and sets
   * m_power_change_layout and m_inputPower1 for the caller.
   */
  private AlertDialog createPowerDialogChange(int time)
  {
    LayoutInflater inflater = (LayoutInflater) m_context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    m_power_change_layout = inflater.inflate(R.layout.power_change_pop, (ViewGroup)findViewById(R.id.layout_root_power));
    m_inputPower1 = (EditText) m_power_change_layout.findViewById(R.id.et_power_input1);

    InputFilter filter = new InputFilter() 
	  { 
      public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) 
      {
				// Only digits are accepted, so the integer parse in the OK handler fails only on
				// an empty field, which that handler checks first.
				Pattern ps = Pattern.compile("^[0-9]*$"); 
        Matcher ms = ps.matcher(source); 
        
        if(!ms.matches())
        {
        	Toast toast= Toast.makeText(m_context,m_context.getString(R.string.msg_number_small),Toast.LENGTH_SHORT);
        	
  			  toast.setGravity(Gravity.CENTER,0,0);
  			  toast.show();
        	return "";
        }	
        
        return null;
      } 
	  };
    
    m_inputPower1.setFilters(new InputFilter[]{filter});    
    m_inputPower1.setGravity(Gravity.CENTER);
    // The current value is set after the filter, and being all digits, it passes it.
    m_inputPower1.setText(time + "");
    return new AlertDialog.Builder(this)
      .setMessage(m_context.getString(R.string.msg_auto_power_menual))
      .setPositiveButton(m_context.getString(R.string.word_ok), new DialogInterface.OnClickListener()
      {
        public void onClick(DialogInterface dialog, int which)
        {
        	
        }
      })
      .setNeutralButton(m_context.getString(R.string.word_cancel), new DialogInterface.OnClickListener()
      {
          public void onClick(DialogInterface dialog, int which) 
          {
        	  MainActivity.s_imm.hideSoftInputFromWindow(m_inputPower1.getWindowToken(), 0);
          }
      })
      .create();
  }
  
  /**
   * Minimum reply length for the offsets each handler reads: status needs 6 bytes (battery at
   * 4–5), or 2 during an update; version needs 14 (MAC up to index 13); total needs 12 (bytes
   * 8–11); power time needs 4. Replies starting with 0x80 or 0x30 need 4, and anything else needs
   * 1; for example, a 13-byte 0x02 reply is rejected.
   */
  private boolean isReplyComplete(byte command, byte[] reply)
  {
  	int length = 1;
  	if (command == 0x01) length = m_is_FW_Update ? 2 : 6;
  	else if (command == 0x02) length = 14;
  	else if (command == 0x04) length = 12;
  	else if (command == 0x33) length = 4;
  	else if (reply.length > 0 && (reply[0] == (byte)0x80 || reply[0] == 0x30)) length = 4;
  	return reply.length >= length;
  }
  
  /**
   * Returns false for seven status codes and true for any other; the firmware update starts only
   * on true. Codes are compared as the four-character lower-case text built from the reply, such
   * as "6e00".
   */
  private boolean isFW_Info(Context context, String errorCode)
  {
  	LogTemp.error("isError 인포 코드-> " + errorCode);
  	if(errorCode.equals("6000")){
			return false;	
		}else if(errorCode.equals("6810")){
			return false;	
		}else if(errorCode.equals("6830")){
			return false;	
		}else if(errorCode.equals("6e00")){
			return false;	
		}else if(errorCode.equals("6f00")){
			return false;	
		} else if(errorCode.equals("7800")){
			return false;
		} else if(errorCode.equals("7fff")){
			return false;	
		} 
		return true;
  } 
    
  /**
   * Shows an information dialog and returns false for two status codes; any other code returns
   * true with no dialog.
   */
  private boolean isInfo(Context context, String errorCode)
  {
  	LogTemp.error("isError 인포 코드-> " + errorCode);
  	if(errorCode.equals("6000")){
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setMessage(context.getString(R.string.msg_status_info_6000))
			.setCancelable(false)
			.setPositiveButton(context.getString(R.string.word_ok), new DialogInterface.OnClickListener(){
			public void onClick(DialogInterface dialog, int which){
			}
			});
			AlertDialog alert = builder.create();
			alert.setCancelable(false);
			alert.show();
			return false;	
		} else if(errorCode.equals("7800"))
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setMessage(context.getString(R.string.msg_status_info_7800))
			.setCancelable(false)
			.setPositiveButton(context.getString(R.string.word_ok), new DialogInterface.OnClickListener(){
			public void onClick(DialogInterface dialog, int which){
			}
			});
			AlertDialog alert = builder.create();
			alert.setCancelable(false);
			alert.show();
			return false;
		} 
		return true;
  } 
  
  /**
   * Stops both Wi-Fi receivers whenever the screen leaves the foreground. Unregistering a receiver
   * that is not registered throws IllegalArgumentException, which is caught and only logged.
   */
  @Override
  protected void onPause()
  {
    try
    {
    	LogTemp.error("onPause wifiReceiver 브로드캐스팅 종료111111");
      unregisterReceiver(wifiReceiver);
      LogTemp.error("onPause wifiReceiver 브로드캐스팅 종료2222222");
    }
    catch (Exception e)
    {
    	LogTemp.error(e.toString());
    }
    
    try
    {
    	LogTemp.error("onPause wifiReceiver2 브로드캐스팅 종료111111");
      unregisterReceiver(wifiReceiver2);
      LogTemp.error("onPause wifiReceiver2 브로드캐스팅 종료2222222");
    }
    catch (Exception e)
    {
    	LogTemp.error(e.toString());
    }
    super.onPause();
  }
  
	/**
	 * Cancels all three tasks with interruption, closes both progress dialogs, and removes every
	 * receiver, so no background result acts on this finished screen.
	 */
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		
		if (m_sendTask != null)
		{
			m_sendTask.cancel(true);
			m_sendTask = null;
		}
		
		if (m_checkWifiTask != null)
		{
			m_checkWifiTask.cancel(true);
			m_checkWifiTask = null;
		}
		
		if (m_FWUpdateCheckTask != null)
		{
			m_FWUpdateCheckTask.cancel(true);
			m_FWUpdateCheckTask = null;
		}
		
		if (m_progressDialog != null)
    {
      m_progressDialog.cancel();
      m_progressDialog = null;
    }
		
		if (m_progressFWUpdateDialog != null)
    {
      m_progressFWUpdateDialog.cancel();
      m_progressFWUpdateDialog = null;
    }
		
    try
    {
    	LogTemp.error("onDestroy --- 와이파이 브로드캐스팅 종료111111");
      unregisterReceiver(wifiReceiver);
      LogTemp.error("onDestroy --- 와이파이 브로드캐스팅 종료2222222");
    }
    catch (Exception e)
    {
    	LogTemp.error(e.toString());
    }
    
    try
    {
    	LogTemp.error("onDestroy --- wifiReceiver2 브로드캐스팅 종료111111");
      unregisterReceiver(wifiReceiver2);
      LogTemp.error("onDestroy --- wifiReceiver2 브로드캐스팅 종료2222222");
    }
    catch (Exception e)
    {
    	LogTemp.error(e.toString());
    }
    
    try
    {
    	// Removing this receiver is attempted like the others, and any exception is logged.
    	unregisterReceiver(m_mainWifiSetting);
    }
    catch (Exception e)
    {
    	LogTemp.error(e.toString());
    }

	}
	
	/**
	 * Closes this screen when an intent carries the string extra result equal to "cancel"; a
	 * missing or different result is ignored.
	 */
	private BroadcastReceiver m_mainWifiSetting = new BroadcastReceiver() 
  { // "cancel" 결과를 받으면 화면 종료
          @Override
          public void onReceive(Context context, Intent intent) 
          {
              String result = intent.getStringExtra("result");
              if(result == null) return;
              if(result.equals("cancel") )
              {
              	((Activity) m_context).finish();
              }
          }
  };
  
}

/*
 * Settings screen that shows the app version and two stored preferences, flips those preferences
 * on tap and saves them to the private "my_info" shared preferences, and hands printer actions to
 * BCService. onCreate attaches this activity as click listener to each row, loads "more_type" and
 * "floating" into fields and labels, and registers a broadcast receiver. onClick drops taps that
 * come too quickly, then switches on the tapped view's id. The fields, not fresh reads, decide
 * each toggle, so field, label and stored value must be changed together. A broadcast carrying
 * result "cancel" closes the screen, and onDestroy unregisters the receiver.
 */
package com.ixbenix.photoprinter.Setting;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixbenix.photoprinter.Common.ComFun;
import com.ixbenix.photoprinter.Common.LogTemp;
import com.ixbenix.photoprinter.ixbenix.BCService;
import com.ixbenix.photoprinter.x46.R;

public class MainSetting extends Activity implements View.OnClickListener {
    private SharedPreferences m_prefs;
    private SharedPreferences.Editor m_editor;
    /**
     * Time in milliseconds of the last accepted tap; onClick passes it with 500 to
     * ComFun.checkToTime and returns early when that check is false.
     */
    private long m_clickTime;

    private ImageView m_ivSettingLeft;
    private FrameLayout m_flVer;
    private FrameLayout m_fl_setting_app_password_reset;
    private FrameLayout m_flNewPrinter;
    private FrameLayout m_flMore;
    private FrameLayout m_flFloating;
    private TextView m_tvSettingVersion;
    private TextView m_tv_setting_more;
    private TextView m_tv_setting_floating;
    private String m_moreType;
    private String m_floatingOnOff;

    private Context m_context;

    private ProgressDialog m_progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.setting);

        m_context = this;

        m_flVer = (FrameLayout)findViewById(R.id.fl_setting_ver);
        m_flVer.setOnClickListener(this);

        m_ivSettingLeft = (ImageView)findViewById(R.id.iv_setting_left);
        m_ivSettingLeft.setOnClickListener(this);

        m_tvSettingVersion = (TextView)findViewById(R.id.tv_setting_version);
        m_tvSettingVersion.setText(ComFun.getAppVersion(m_context));

        m_flNewPrinter = (FrameLayout)findViewById(R.id.fl_setting_new_printer);
        m_flNewPrinter.setOnClickListener(this);

        m_flMore = (FrameLayout)findViewById(R.id.fl_setting_more);
        m_flMore.setOnClickListener(this);

        m_flFloating = (FrameLayout)findViewById(R.id.fl_setting_floating);
        m_flFloating.setOnClickListener(this);

        m_fl_setting_app_password_reset = (FrameLayout)findViewById(R.id.fl_setting_app_password_reset);
        m_fl_setting_app_password_reset.setOnClickListener(this);
        FrameLayout fl_setting_printer_direct_connection = (FrameLayout)findViewById(R.id.fl_setting_printer_direct_connection);
        fl_setting_printer_direct_connection.setOnClickListener(this);


        m_prefs = getSharedPreferences("my_info", Activity.MODE_PRIVATE);
        // One editor is created here and reused for every toggle's put and commit in onClick.
        m_editor = m_prefs.edit();

        // With no stored value the screen shows PaperFull and ON without writing anything; a value
        // is saved only once the row is tapped.
        m_moreType = m_prefs.getString("more_type", "PaperFull");
        m_tv_setting_more = (TextView)findViewById(R.id.tv_setting_more);
        m_tv_setting_more.setText(m_moreType);

        m_floatingOnOff = m_prefs.getString("floating", "ON");
        m_tv_setting_floating = (TextView)findViewById(R.id.tv_setting_floating);
        m_tv_setting_floating.setText(m_floatingOnOff);

        // 브로드 케스팅 리시버 등록
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.ixbenix.photoprinter.Setting.MainSetting");
        // Registered here and unregistered in onDestroy; the two calls must stay paired on the
        // same receiver object.
        registerReceiver(m_mainSetting, filter);

    }

    /**
     * Listens on the action string registered in onCreate and closes this activity on request from
     * elsewhere in the app.
     */
    private BroadcastReceiver m_mainSetting = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            String result = intent.getStringExtra("result");

            // Broadcasts without a "result" extra are ignored, as is any value other than
            // "cancel".
            if (result == null) {
                return;
            }

            if (result.equals("cancel")) {
                Activity thisActivity = (Activity)m_context;

                thisActivity.finish();
            }
        }
    };

    @Override
    public void onClick(View v) {

        if (ComFun.checkToTime(m_clickTime, 500) == false) {

            return;
        }

        // Stamped only after the check passes, so rejected taps do not push the next allowed tap
        // further back.
        m_clickTime = System.currentTimeMillis();

        switch (v.getId()) {

            case R.id.fl_setting_printer_direct_connection:

                BCService.getInstance().showAlert(m_context, m_context.getString(R.string.word_setting_14), m_context.getString(R.string.msg_printer_direct_connection));

                break;

            case R.id.iv_setting_left:

                Activity thisActivity = (Activity)m_context;

                thisActivity.finish();

                break;

            case R.id.fl_setting_ver:

                Intent intent = new Intent(Intent.ACTION_VIEW);

                intent.setData(Uri.parse("market://details?id=" + getPackageName()));

                startActivity(intent);

                break;

            case R.id.fl_setting_more:

                // Anything other than "PaperFull" flips to "PaperFull", so an unexpected stored
                // value is replaced by a known one on the first tap; for example PaperFull becomes
                // ImageFull, and a second tap restores PaperFull.
                if (m_moreType.equals("PaperFull")) {
                    m_moreType = "ImageFull";
                    m_editor.putString("more_type", "ImageFull");
                    // commit writes synchronously before the label is updated, so the stored value
                    // already matches when the new text is shown.
                    m_editor.commit();
                } else {
                    m_moreType = "PaperFull";
                    m_editor.putString("more_type", "PaperFull");
                    m_editor.commit();
                }

                m_tv_setting_more.setText(m_moreType);

                break;

            case R.id.fl_setting_floating:

                // Same two-way flip as the more row: "ON" becomes "OFF" and any other value,
                // including an unexpected one, becomes "ON".
                if (m_floatingOnOff.equals("ON")) {
                    m_floatingOnOff = "OFF";
                } else {
                    m_floatingOnOff = "ON";
                }
                m_editor.putString("floating", m_floatingOnOff);
                m_editor.commit();

                m_tv_setting_floating.setText(m_floatingOnOff);

                break;

            case R.id.fl_setting_app_password_reset:
                BCService.getInstance().showAlert(m_context, m_context.getString(R.string.word_setting_12), m_context.getString(R.string.msg_reset_printer));
                break;
            case R.id.fl_setting_new_printer:
                BCService.getInstance().wifiShowList(MainSetting.this, true);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (m_progressDialog != null) {
            m_progressDialog.cancel();
            m_progressDialog = null;
        }

        try {
            // Setting the field to null after unregistering makes a repeated call skip the
            // unregister; any exception thrown here is logged instead of propagating out of
            // onDestroy.
            if (m_mainSetting != null) {
                unregisterReceiver(m_mainSetting);
                m_mainSetting = null;
            }
        } catch (Exception e) {
            LogTemp.error(e.toString());
        }
    }

}

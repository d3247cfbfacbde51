/*
 * Edits the nine text lines of a name tag, held in the static array EditNameTag.s_infoArray.
 * onCreate copies the array into nine EditTexts and registers a receiver that can finish the
 * screen on a "finish" result. Confirm copies every field back, hides the keyboard, broadcasts
 * "init_name_tag" to the EditNameTag action and finishes. Cancel hides the keyboard and finishes
 * without writing anything. Clicks that ComFun.checkToTime rejects against the last accepted click
 * time are dropped.
 */
package com.ixbenix.photoprinter.PhotoEdit;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;

import com.ixbenix.photoprinter.Common.ComFun;
import com.ixbenix.photoprinter.Common.LogTemp;
import com.ixbenix.photoprinter.x46.MainActivity;
import com.ixbenix.photoprinter.x46.R;

public class EditNameTagText extends Activity implements View.OnClickListener {
    private Context m_context;

    private Display m_display;

    /**
     * 1.상단 - 취소 버튼
     **/
    private ImageView m_ivCancel;
    /**
     * 1.상단 - 확인 버튼
     **/
    private ImageView m_ivCheck;

    /** 2. 중단 - 텍스트 입력 창 **/
    private EditText m_et_name_tag_text_info_1;
    /**
     * Fields 2 to 9 are filled from and saved to s_infoArray in onCreate and on confirm; the index
     * mapping is shown there.
     */
    private EditText m_et_name_tag_text_info_2;
    private EditText m_et_name_tag_text_info_3;
    private EditText m_et_name_tag_text_info_4;
    private EditText m_et_name_tag_text_info_5;
    private EditText m_et_name_tag_text_info_6;
    private EditText m_et_name_tag_text_info_7;
    private EditText m_et_name_tag_text_info_8;
    private EditText m_et_name_tag_text_info_9;

    /*
     * (non-Javadoc)
     *
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.edit_name_tag_text);

        m_context = this;

        WindowManager manager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        m_display = manager.getDefaultDisplay();

        // 1.상단 - 취소
        m_ivCancel = (ImageView) findViewById(R.id.iv_name_tag_text_cancel);
        m_ivCancel.setOnClickListener(this);

        // 1.상단 - 확인
        m_ivCheck = (ImageView) findViewById(R.id.iv_name_tag_text_check);
        m_ivCheck.setOnClickListener(this);

        // 2. 중단 - 텍스트 입력창
        m_et_name_tag_text_info_1 = (EditText) findViewById(R.id.et_name_tag_text_info_1);
        m_et_name_tag_text_info_2 = (EditText) findViewById(R.id.et_name_tag_text_info_2);
        m_et_name_tag_text_info_3 = (EditText) findViewById(R.id.et_name_tag_text_info_3);
        m_et_name_tag_text_info_4 = (EditText) findViewById(R.id.et_name_tag_text_info_4);
        m_et_name_tag_text_info_5 = (EditText) findViewById(R.id.et_name_tag_text_info_5);
        m_et_name_tag_text_info_6 = (EditText) findViewById(R.id.et_name_tag_text_info_6);
        m_et_name_tag_text_info_7 = (EditText) findViewById(R.id.et_name_tag_text_info_7);
        m_et_name_tag_text_info_8 = (EditText) findViewById(R.id.et_name_tag_text_info_8);
        m_et_name_tag_text_info_9 = (EditText) findViewById(R.id.et_name_tag_text_info_9);

        // The first two fields are swapped: field 1 shows element 1 and field 2 shows element 0,
        // while fields 3 to 9 show elements 2 to 8. s_infoArray must have at least 9 entries.
        m_et_name_tag_text_info_1.setText(EditNameTag.s_infoArray[1]);
        m_et_name_tag_text_info_2.setText(EditNameTag.s_infoArray[0]);
        m_et_name_tag_text_info_3.setText(EditNameTag.s_infoArray[2]);
        m_et_name_tag_text_info_4.setText(EditNameTag.s_infoArray[3]);
        m_et_name_tag_text_info_5.setText(EditNameTag.s_infoArray[4]);
        m_et_name_tag_text_info_6.setText(EditNameTag.s_infoArray[5]);
        m_et_name_tag_text_info_7.setText(EditNameTag.s_infoArray[6]);
        m_et_name_tag_text_info_8.setText(EditNameTag.s_infoArray[7]);
        m_et_name_tag_text_info_9.setText(EditNameTag.s_infoArray[8]);

        {
            // The action string is this class's own name, so only broadcasts sent to exactly that
            // action reach m_editnametagtextReceiver.
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("com.ixbenix.photoprinter.PhotoEdit.EditNameTagText");
            registerReceiver(m_editnametagtextReceiver, intentFilter);
        }
    }

    /**
     * Time in milliseconds of the last click that passed the gate; it starts at 0, so the first
     * click is judged against time zero.
     */
    private long m_clickTime;

    /*
     * (non-Javadoc)
     *
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public void onClick(View _view) {
        // m_clickTime is updated only after a click passes the check against the 500 given here;
        // rejected clicks do not push the window forward.
        if (!ComFun.checkToTime(m_clickTime, 500))
            return;
        m_clickTime = System.currentTimeMillis();

        switch (_view.getId()) {
            // 1. 상단 - [확인]
            case R.id.iv_name_tag_text_check: {
                // This mirrors the swap in onCreate, so each value goes back to the element it
                // came from, with field 1 to element 1 and field 2 to element 0.
                EditNameTag.s_infoArray[1] = m_et_name_tag_text_info_1.getText().toString();
                EditNameTag.s_infoArray[0] = m_et_name_tag_text_info_2.getText().toString();
                EditNameTag.s_infoArray[2] = m_et_name_tag_text_info_3.getText().toString();
                EditNameTag.s_infoArray[3] = m_et_name_tag_text_info_4.getText().toString();
                EditNameTag.s_infoArray[4] = m_et_name_tag_text_info_5.getText().toString();
                EditNameTag.s_infoArray[5] = m_et_name_tag_text_info_6.getText().toString();
                EditNameTag.s_infoArray[6] = m_et_name_tag_text_info_7.getText().toString();
                EditNameTag.s_infoArray[7] = m_et_name_tag_text_info_8.getText().toString();
                EditNameTag.s_infoArray[8] = m_et_name_tag_text_info_9.getText().toString();

                // 여기서 키패드 내린다.
                MainActivity.s_imm.hideSoftInputFromWindow(m_et_name_tag_text_info_1.getWindowToken(), 0);
                // The keyboard is dismissed once for each field's window token, whichever field
                // held focus.
                MainActivity.s_imm.hideSoftInputFromWindow(m_et_name_tag_text_info_2.getWindowToken(), 0);
                MainActivity.s_imm.hideSoftInputFromWindow(m_et_name_tag_text_info_3.getWindowToken(), 0);
                MainActivity.s_imm.hideSoftInputFromWindow(m_et_name_tag_text_info_4.getWindowToken(), 0);
                MainActivity.s_imm.hideSoftInputFromWindow(m_et_name_tag_text_info_5.getWindowToken(), 0);
                MainActivity.s_imm.hideSoftInputFromWindow(m_et_name_tag_text_info_6.getWindowToken(), 0);
                MainActivity.s_imm.hideSoftInputFromWindow(m_et_name_tag_text_info_7.getWindowToken(), 0);
                MainActivity.s_imm.hideSoftInputFromWindow(m_et_name_tag_text_info_8.getWindowToken(), 0);
                MainActivity.s_imm.hideSoftInputFromWindow(m_et_name_tag_text_info_9.getWindowToken(), 0);

                // All nine elements are written before this broadcast, so whatever handles
                // "init_name_tag" reads the complete new set.
                ComFun.sendBC(m_context, "com.ixbenix.photoprinter.PhotoEdit.EditNameTag", "init_name_tag");

                {
                    ((Activity) m_context).finish();
                }
                break;
            }

            // 1. 상단 - [취소]
            case R.id.iv_name_tag_text_cancel: {
                // 여기서 키패드 내린다.
                MainActivity.s_imm.hideSoftInputFromWindow(m_et_name_tag_text_info_1.getWindowToken(), 0);
                // On cancel, s_infoArray keeps its previous contents; only the keyboard is
                // dismissed before finishing.
                MainActivity.s_imm.hideSoftInputFromWindow(m_et_name_tag_text_info_2.getWindowToken(), 0);
                MainActivity.s_imm.hideSoftInputFromWindow(m_et_name_tag_text_info_3.getWindowToken(), 0);
                MainActivity.s_imm.hideSoftInputFromWindow(m_et_name_tag_text_info_4.getWindowToken(), 0);
                MainActivity.s_imm.hideSoftInputFromWindow(m_et_name_tag_text_info_5.getWindowToken(), 0);
                MainActivity.s_imm.hideSoftInputFromWindow(m_et_name_tag_text_info_6.getWindowToken(), 0);
                MainActivity.s_imm.hideSoftInputFromWindow(m_et_name_tag_text_info_7.getWindowToken(), 0);
                MainActivity.s_imm.hideSoftInputFromWindow(m_et_name_tag_text_info_8.getWindowToken(), 0);
                MainActivity.s_imm.hideSoftInputFromWindow(m_et_name_tag_text_info_9.getWindowToken(), 0);

                {
                    ((Activity) m_context).finish();
                }
                break;
            }

            default:
                break;
        }
    }

    /**
     * Unregistering is guarded and the field nulled so it runs at most once; exceptions are logged
     * instead of thrown.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            if (m_editnametagtextReceiver != null) {
                unregisterReceiver(m_editnametagtextReceiver);
                m_editnametagtextReceiver = null;
            }
        } catch (Exception e) {
            LogTemp.error(e.toString());
        }
    }

    /**
     * Closes this activity only when the "result" extra equals "finish"; a missing extra or any
     * other value is ignored.
     */
    private BroadcastReceiver m_editnametagtextReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context _context, Intent _intent) {
            String result = _intent.getStringExtra("result");

            if (result == null)
                return;

            if (result.equals("finish")) {
                ((Activity) m_context).finish();
            }
        }
    };
}

/*
 * Edits a memo's text, color and optional date, keeping all three in the static fields
 * EditMemo.s_memo, s_color and s_date rather than in this activity. onCreate loads those fields
 * into the views. onClick writes color and date choices back to EditMemo as soon as they are
 * tapped. The confirm button stores the text, broadcasts "init_memo" to the EditMemo action and
 * finishes. A receiver registered in onCreate and unregistered in onDestroy lets a broadcast whose
 * "result" extra is "finish" close this screen from outside.
 */
package com.ixbenix.photoprinter.PhotoEdit;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixbenix.photoprinter.Common.ComFun;
import com.ixbenix.photoprinter.Common.LogTemp;
import com.ixbenix.photoprinter.x46.MainActivity;
import com.ixbenix.photoprinter.x46.R;

import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * 작성 메모 - 글자
 */
public class EditMemoText extends Activity implements View.OnClickListener {
    /**
     * This activity itself, set first in onCreate; it is used for resources and toasts, and is
     * cast back to Activity to finish.
     */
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

    /**
     * 2. 중단 - 텍스트 입력 창
     **/
    private EditText m_et_memo_text_input;

    /**
     * 3. 하단 - 날짜
     **/
    private TextView m_tv_memo_text_date;
    /**
     * 3. 하단 - 날짜
     **/
    private ImageView m_iv_memo_text_date;
    /**
     * 3. 하단 - 색깔선택 1~10
     **/
    private ImageView m_iv_memo_text_color_1;
    /**
     * 3. 하단 - 색깔선택 1~10
     **/
    private ImageView m_iv_memo_text_color_2;
    /**
     * 3. 하단 - 색깔선택 1~10
     **/
    private ImageView m_iv_memo_text_color_3;
    /**
     * 3. 하단 - 색깔선택 1~10
     **/
    private ImageView m_iv_memo_text_color_4;
    /**
     * 3. 하단 - 색깔선택 1~10
     **/
    private ImageView m_iv_memo_text_color_5;
    /**
     * 3. 하단 - 색깔선택 1~10
     **/
    private ImageView m_iv_memo_text_color_6;
    /**
     * 3. 하단 - 색깔선택 1~10
     **/
    private ImageView m_iv_memo_text_color_7;
    /**
     * 3. 하단 - 색깔선택 1~10
     **/
    private ImageView m_iv_memo_text_color_8;
    /**
     * 3. 하단 - 색깔선택 1~10
     **/
    private ImageView m_iv_memo_text_color_9;
    /**
     * 3. 하단 - 색깔선택 1~10
     **/
    private ImageView m_iv_memo_text_color_10;

    /**
     * 3. 하단 - 색상 배열
     **/
    private ImageView[] m_ivColorArray;
    /**
     * 3. 하단 - 색깔배열
     **/
    private int[] m_colorArray;

    /**
     * Both arrays must be filled before colorChoice runs, because it walks m_ivColorArray and
     * reads m_colorArray at the same index.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.edit_memo_text);

        m_context = this;

        WindowManager manager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        m_display = manager.getDefaultDisplay();

        // 1.상단 - 취소
        m_ivCancel = (ImageView) findViewById(R.id.iv_memo_text_cancel);
        // The activity is the single click listener for every tappable view, and onClick
        // dispatches on the view id.
        m_ivCancel.setOnClickListener(this);

        // 1.상단 - 확인
        m_ivCheck = (ImageView) findViewById(R.id.iv_memo_text_check);
        m_ivCheck.setOnClickListener(this);

        // 2. 중단 - 텍스트 입력 창
        m_et_memo_text_input = (EditText) findViewById(R.id.et_memo_text_input);

        // 3. 하단 - 날짜
        m_tv_memo_text_date = (TextView) findViewById(R.id.tv_memo_text_date);
        // Tapping the date text opens the date picker; whether it is clickable is decided further
        // down from s_date.
        m_tv_memo_text_date.setOnClickListener(this);
        // 3. 하단 - 날짜버튼
        m_iv_memo_text_date = (ImageView) findViewById(R.id.iv_memo_text_date);
        // The calendar icon toggles the date on and off rather than opening the picker.
        m_iv_memo_text_date.setOnClickListener(this);
        // 3. 하단 - 색깔선택 1
        m_iv_memo_text_color_1 = (ImageView) findViewById(R.id.iv_memo_text_color_1);
        m_iv_memo_text_color_1.setOnClickListener(this);
        // 3. 하단 - 색깔선택 2
        m_iv_memo_text_color_2 = (ImageView) findViewById(R.id.iv_memo_text_color_2);
        m_iv_memo_text_color_2.setOnClickListener(this);
        // 3. 하단 - 색깔선택 3
        m_iv_memo_text_color_3 = (ImageView) findViewById(R.id.iv_memo_text_color_3);
        m_iv_memo_text_color_3.setOnClickListener(this);
        // 3. 하단 - 색깔선택 4
        m_iv_memo_text_color_4 = (ImageView) findViewById(R.id.iv_memo_text_color_4);
        m_iv_memo_text_color_4.setOnClickListener(this);
        // 3. 하단 - 색깔선택 5
        m_iv_memo_text_color_5 = (ImageView) findViewById(R.id.iv_memo_text_color_5);
        m_iv_memo_text_color_5.setOnClickListener(this);
        // 3. 하단 - 색깔선택 6
        m_iv_memo_text_color_6 = (ImageView) findViewById(R.id.iv_memo_text_color_6);
        m_iv_memo_text_color_6.setOnClickListener(this);
        // 3. 하단 - 색깔선택 7
        m_iv_memo_text_color_7 = (ImageView) findViewById(R.id.iv_memo_text_color_7);
        m_iv_memo_text_color_7.setOnClickListener(this);
        // 3. 하단 - 색깔선택 8
        m_iv_memo_text_color_8 = (ImageView) findViewById(R.id.iv_memo_text_color_8);
        m_iv_memo_text_color_8.setOnClickListener(this);
        // 3. 하단 - 색깔선택 9
        m_iv_memo_text_color_9 = (ImageView) findViewById(R.id.iv_memo_text_color_9);
        m_iv_memo_text_color_9.setOnClickListener(this);
        // 3. 하단 - 색깔선택 10
        m_iv_memo_text_color_10 = (ImageView) findViewById(R.id.iv_memo_text_color_10);
        m_iv_memo_text_color_10.setOnClickListener(this);

        // 배열 초기화
        m_ivColorArray = new ImageView[10];
        // Slot i holds swatch i+1, so the array index is always the s_color code minus one and
        // lines up with m_colorArray[i].
        m_ivColorArray[0] = m_iv_memo_text_color_1;
        m_ivColorArray[1] = m_iv_memo_text_color_2;
        m_ivColorArray[2] = m_iv_memo_text_color_3;
        m_ivColorArray[3] = m_iv_memo_text_color_4;
        m_ivColorArray[4] = m_iv_memo_text_color_5;
        m_ivColorArray[5] = m_iv_memo_text_color_6;
        m_ivColorArray[6] = m_iv_memo_text_color_7;
        m_ivColorArray[7] = m_iv_memo_text_color_8;
        m_ivColorArray[8] = m_iv_memo_text_color_9;
        m_ivColorArray[9] = m_iv_memo_text_color_10;

        // 배열 초기화
        m_colorArray = new int[10];
        // Colors are resolved once here so colorChoice can paint the swatches without resource
        // lookups on each tap.
        m_colorArray[0] = m_context.getResources().getColor(R.color.memo_text_color_1);
        m_colorArray[1] = m_context.getResources().getColor(R.color.memo_text_color_2);
        m_colorArray[2] = m_context.getResources().getColor(R.color.memo_text_color_3);
        m_colorArray[3] = m_context.getResources().getColor(R.color.memo_text_color_4);
        m_colorArray[4] = m_context.getResources().getColor(R.color.memo_text_color_5);
        m_colorArray[5] = m_context.getResources().getColor(R.color.memo_text_color_6);
        m_colorArray[6] = m_context.getResources().getColor(R.color.memo_text_color_7);
        m_colorArray[7] = m_context.getResources().getColor(R.color.memo_text_color_8);
        m_colorArray[8] = m_context.getResources().getColor(R.color.memo_text_color_9);
        m_colorArray[9] = m_context.getResources().getColor(R.color.memo_text_color_10);

        // s_color holds "1" to "10", so "3" becomes index 2; a non-numeric string makes parseInt
        // throw, and an index outside 0..9 simply leaves no swatch marked.
        colorChoice(Integer.parseInt(EditMemo.s_color) - 1);

        // The existing memo text is loaded so the user edits it instead of starting empty.
        m_et_memo_text_input.setText(EditMemo.s_memo);
        m_et_memo_text_input.setTextColor(getMemoColor());

        // setOnClickListener makes a view clickable, so these setClickable calls must stay after
        // it was registered above; an empty s_date means no date, so the icon shows off and the
        // picker cannot be opened.
        if (EditMemo.s_date.equals("")) {
            m_iv_memo_text_date.setBackgroundResource(R.drawable.p4_calendar_btn_off);
            m_tv_memo_text_date.setClickable(false);
        } else {
            m_iv_memo_text_date.setBackgroundResource(R.drawable.p4_calendar_btn_on);
            m_tv_memo_text_date.setClickable(true);
            m_tv_memo_text_date.setText(EditMemo.s_date);
        }

        {
            // The action string is this class's own name, so a sender must target exactly that
            // action to reach m_editmemotextReceiver.
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("com.ixbenix.photoprinter.PhotoEdit.EditMemoText");
            registerReceiver(m_editmemotextReceiver, intentFilter);
        }
    }

    /**
     * Maps the s_color code to the same color resources as m_colorArray; any value other than "1"
     * to "10", such as "", falls back to memo_text_color_9.
     */
    private int getMemoColor() {
        int memoColor;
        // The equals calls are made on s_color itself, so s_color must not be null here.
        if (EditMemo.s_color.equals("1"))
            memoColor = m_context.getResources().getColor(R.color.memo_text_color_1);
        else if (EditMemo.s_color.equals("2"))
            memoColor = m_context.getResources().getColor(R.color.memo_text_color_2);
        else if (EditMemo.s_color.equals("3"))
            memoColor = m_context.getResources().getColor(R.color.memo_text_color_3);
        else if (EditMemo.s_color.equals("4"))
            memoColor = m_context.getResources().getColor(R.color.memo_text_color_4);
        else if (EditMemo.s_color.equals("5"))
            memoColor = m_context.getResources().getColor(R.color.memo_text_color_5);
        else if (EditMemo.s_color.equals("6"))
            memoColor = m_context.getResources().getColor(R.color.memo_text_color_6);
        else if (EditMemo.s_color.equals("7"))
            memoColor = m_context.getResources().getColor(R.color.memo_text_color_7);
        else if (EditMemo.s_color.equals("8"))
            memoColor = m_context.getResources().getColor(R.color.memo_text_color_8);
        else if (EditMemo.s_color.equals("9"))
            memoColor = m_context.getResources().getColor(R.color.memo_text_color_9);
        else if (EditMemo.s_color.equals("10"))
            memoColor = m_context.getResources().getColor(R.color.memo_text_color_10);
        else
            memoColor = m_context.getResources().getColor(R.color.memo_text_color_9);
        return memoColor;
    }

    /**
     * 선택된 색상 표시
     **/
    private void colorChoice(int _index) {
        // Every swatch is repainted with its own color and its overlay cleared, then only the one
        // at _index gets the p4_color_img overlay; for example, 4 marks swatch 5, and -1 or 10
        // marks none.
        for (int i = 0; i < m_ivColorArray.length; i++) {
            m_ivColorArray[i].setBackgroundColor(m_colorArray[i]);
            m_ivColorArray[i].setImageBitmap(null);
            if (_index == i)
                m_ivColorArray[i].setImageDrawable(m_context.getResources().getDrawable(R.drawable.p4_color_img));
        }
    }

    /**
     * Handles confirm and cancel, the ten color swatches, the date text, and the date toggle icon.
     */
    @Override
    public void onClick(View _view) {
        switch (_view.getId()) {
            // 1. 상단 - [확인]
            case R.id.iv_memo_text_check: {
                // The trimmed copy is only used to reject blank input; str keeps the text exactly
                // as typed, so "  hi " is saved with its spaces, while "   " shows the toast.
                String strCheckSpace = m_et_memo_text_input.getText().toString().trim();
                String str = m_et_memo_text_input.getText().toString();
                if (strCheckSpace.equals("")) {
                    Toast toast = Toast.makeText(m_context, m_context.getString(R.string.msg_please_input), Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();

                    // Returning here keeps the activity open, so s_memo is left unchanged and
                    // nothing is broadcast.
                    return;
                }

                // 여기서 키패드 내린다.
                MainActivity.s_imm.hideSoftInputFromWindow(m_et_memo_text_input.getWindowToken(), 0);

                // s_memo is set before the "init_memo" broadcast goes out, so whatever reacts to
                // it sees the new text.
                EditMemo.s_memo = str;
                ComFun.sendBC(m_context, "com.ixbenix.photoprinter.PhotoEdit.EditMemo", "init_memo");

                {
                    ((Activity) m_context).finish();
                }
                break;
            }

            // 1. 상단 - [취소]
            case R.id.iv_memo_text_cancel: {
                // 여기서 키패드 내린다.
                MainActivity.s_imm.hideSoftInputFromWindow(m_et_memo_text_input.getWindowToken(), 0);

                { ((Activity) m_context).finish(); }
                // Cancel leaves s_memo untouched, but any color or date chosen on this screen has
                // already been written to EditMemo.
                break;
            }

            // 3. 하단 - 색상선택
            case R.id.iv_memo_text_color_1: {
                // Each swatch case follows the same three steps: store the code, move the mark
                // with colorChoice, then recolor the input text. For example, tapping swatch 7
                // gives "7", then colorChoice(6), then memo_text_color_7.
                EditMemo.s_color = "1";
                colorChoice(Integer.parseInt(EditMemo.s_color) - 1);
                m_et_memo_text_input.setTextColor(getMemoColor());
                break;
            }

            case R.id.iv_memo_text_color_2: {
                EditMemo.s_color = "2";
                colorChoice(Integer.parseInt(EditMemo.s_color) - 1);
                m_et_memo_text_input.setTextColor(getMemoColor());
                break;
            }

            case R.id.iv_memo_text_color_3: {
                EditMemo.s_color = "3";
                colorChoice(Integer.parseInt(EditMemo.s_color) - 1);
                m_et_memo_text_input.setTextColor(getMemoColor());
                break;
            }

            case R.id.iv_memo_text_color_4: {
                EditMemo.s_color = "4";
                colorChoice(Integer.parseInt(EditMemo.s_color) - 1);
                m_et_memo_text_input.setTextColor(getMemoColor());
                break;
            }

            case R.id.iv_memo_text_color_5: {
                EditMemo.s_color = "5";
                colorChoice(Integer.parseInt(EditMemo.s_color) - 1);
                m_et_memo_text_input.setTextColor(getMemoColor());
                break;
            }

            case R.id.iv_memo_text_color_6: {
                EditMemo.s_color = "6";
                colorChoice(Integer.parseInt(EditMemo.s_color) - 1);
                m_et_memo_text_input.setTextColor(getMemoColor());
                break;
            }

            case R.id.iv_memo_text_color_7: {
                EditMemo.s_color = "7";
                colorChoice(Integer.parseInt(EditMemo.s_color) - 1);
                m_et_memo_text_input.setTextColor(getMemoColor());
                break;
            }

            case R.id.iv_memo_text_color_8: {
                EditMemo.s_color = "8";
                colorChoice(Integer.parseInt(EditMemo.s_color) - 1);
                m_et_memo_text_input.setTextColor(getMemoColor());
                break;
            }

            case R.id.iv_memo_text_color_9: {
                EditMemo.s_color = "9";
                colorChoice(Integer.parseInt(EditMemo.s_color) - 1);
                m_et_memo_text_input.setTextColor(getMemoColor());
                break;
            }

            // The code is "10" with two digits, and the parse minus one maps it to the last index,
            // 9.
            case R.id.iv_memo_text_color_10: {
                EditMemo.s_color = "10";
                colorChoice(Integer.parseInt(EditMemo.s_color) - 1);
                m_et_memo_text_input.setTextColor(getMemoColor());
                break;
            }

            // 3. 하단 - [날짜선택]
            case R.id.tv_memo_text_date: {
                // The picker always opens at today's date, not at the date currently held in
                // s_date.
                GregorianCalendar calendar = new GregorianCalendar();
                int year = calendar.get(Calendar.YEAR);
                int monthOfYear = calendar.get(Calendar.MONTH);
                int dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
                // The chosen date arrives in dateSetListener, which overwrites s_date.
                new DatePickerDialog(m_context, dateSetListener, year, monthOfYear, dayOfMonth).show();
                break;
            }

            case R.id.iv_memo_text_date: {
                // Turning the date on fills s_date from ComFun.getDate_yyyymmdd and enables the
                // picker; turning it off empties s_date, which onCreate later reads as "no date".
                if (EditMemo.s_date.equals("")) {
                    EditMemo.s_date = ComFun.getDate_yyyymmdd();
                    m_iv_memo_text_date.setBackgroundResource(R.drawable.p4_calendar_btn_on);
                    m_tv_memo_text_date.setClickable(true);
                } else {
                    EditMemo.s_date = "";
                    m_iv_memo_text_date.setBackgroundResource(R.drawable.p4_calendar_btn_off);
                    m_tv_memo_text_date.setClickable(false);
                }

                // This runs in both branches, so turning the date off also clears the shown text
                // to "".
                m_tv_memo_text_date.setText(EditMemo.s_date);
                break;
            }

            default:
                break;
        }
    }

    /**
     * DatePicker months are zero-based, hence the +1; the parts are not zero-padded, so
     * monthOfYear 8 and day 3 end the string in ".9.3".
     */
    private DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int years, int monthOfYear, int dayOfMonth) {
            EditMemo.s_date = String.format("%d.%d.%d", years, monthOfYear + 1, dayOfMonth);
            m_tv_memo_text_date.setText(EditMemo.s_date);
        }
    };

    /**
     * The null check and the null assignment prevent a second unregister, and any exception thrown
     * while unregistering is logged instead of crashing the teardown.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            if (m_editmemotextReceiver != null) {
                unregisterReceiver(m_editmemotextReceiver);
                m_editmemotextReceiver = null;
            }
        } catch (Exception e) {
            LogTemp.error(e.toString());
        }
    }

    /**
     * Intents without a "result" extra are ignored, and any value other than "finish" does
     * nothing.
     */
    private BroadcastReceiver m_editmemotextReceiver = new BroadcastReceiver() {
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

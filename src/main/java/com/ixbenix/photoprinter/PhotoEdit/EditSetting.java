/*
 * Lets the user adjust the shared photo's contrast, saturation, brightness and sharpness with four
 * seek bars, rotate it, and then either save the result or close without saving. Work starts from
 * a private mutable copy of MainActivity.s_canvasBitmap kept in m_bitmap. Each slider change or
 * rotation reruns s_b_c_Go, which renders m_bitmap through one combined color matrix into
 * m_canvasBitmap, and then sharpenGo, which convolves that m_canvasBitmap into a new one. The two
 * must run in that order, because sharpenGo reads what s_b_c_Go just produced. The check button
 * copies m_canvasBitmap back to MainActivity.s_canvasBitmap and broadcasts re_image_load; the
 * cancel button or a cancel broadcast just finishes the activity.
 */
package com.ixbenix.photoprinter.PhotoEdit;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.os.Bundle;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicConvolve5x5;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.ixbenix.photoprinter.Common.ComFun;
import com.ixbenix.photoprinter.Common.LogTemp;
import com.ixbenix.photoprinter.x46.MainActivity;
import com.ixbenix.photoprinter.x46.R;

public class EditSetting extends Activity implements View.OnClickListener {
	// 화면 사이즈
	private Display m_display;
	/**
	 * Holds this activity so the anonymous receiver and onClick can finish it.
	 */
	private Context m_context;
	////////////////////////////
	private ImageView m_ivEditSettingImage;
	////////////////////////////
	private ImageView m_iv_edit_setting_cancel, m_iv_edit_setting_check;

	/**
	 * Rotation buttons; each turns m_bitmap and then reapplies every current slider setting to the
	 * turned image.
	 */
	private ImageView m_iv_edit_setting_90, m_iv_edit_setting_180;
	/**
	 * Each setting row has a minus (_1) and a plus (_2) button that step the matching seek bar by
	 * one.
	 */
	private ImageView m_iv_edit_setting_set_1_1, m_iv_edit_setting_set_1_2;

	private ImageView m_iv_edit_setting_set_2_1, m_iv_edit_setting_set_2_2;

	private ImageView m_iv_edit_setting_set_3_1, m_iv_edit_setting_set_3_2;

	private ImageView m_iv_edit_setting_set_4_1, m_iv_edit_setting_set_4_2;
	////////////////////////////
	private Bitmap m_bitmap;
	/**
	 * Latest edited output, replaced on every edit; it is null until the first edit, which is why
	 * OK then finishes without saving.
	 */
	private Bitmap m_canvasBitmap;
	////////////////////////////
	private SeekBar m_sb_edit_setting_set_1_1;
	private SeekBar m_sb_edit_setting_set_2_1;
	private SeekBar m_sb_edit_setting_set_3_1;
	private SeekBar m_sb_edit_setting_set_4_1;
	////////////////////////////
	private long m_clickTime;
	////////////////////////////
	// 선명도에 따른 값
	private float m_sharpen15 = 0.04f;
	/**
	 * Centre tap and the weight of each of the four neighbouring taps in the sharpening kernel,
	 * recomputed from m_pro4 by sharpenGo.
	 */
	private float m_sharpen;
	private float m_sharpen2;
	////////////////////////////
	// 대비 기준
	private int m_pro1 = 64;
	// 채도 기준
	private int m_pro2 = 100;
	// 밝기 기준
	private int m_pro3 = 127;
	// 선명도 기준
	private int m_pro4 = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.edit_setting);

		m_context = this;

		// 화면 사이즈 받아오기
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		m_display = wm.getDefaultDisplay();

		m_ivEditSettingImage = (ImageView) findViewById(R.id.iv_edit_setting_image);

		m_iv_edit_setting_cancel = (ImageView) findViewById(R.id.iv_edit_setting_cancel);
		m_iv_edit_setting_cancel.setOnClickListener(this);

		m_iv_edit_setting_check = (ImageView) findViewById(R.id.iv_edit_setting_check);
		m_iv_edit_setting_check.setOnClickListener(this);

		m_iv_edit_setting_90 = (ImageView) findViewById(R.id.iv_edit_setting_90);
		m_iv_edit_setting_90.setOnClickListener(this);
		m_iv_edit_setting_180 = (ImageView) findViewById(R.id.iv_edit_setting_180);
		m_iv_edit_setting_180.setOnClickListener(this);

		// ok 버튼 불가능 상태
		m_iv_edit_setting_check.setClickable(false);
		// Together with the setClickable call above, this shows OK as disabled until s_b_c_Go
		// enables it on the first edit.
		m_iv_edit_setting_check
				.setBackgroundResource(R.drawable.common_ok_btn_dis);

		m_iv_edit_setting_set_1_1 = (ImageView) findViewById(R.id.iv_edit_setting_set_1_1);
		m_iv_edit_setting_set_1_2 = (ImageView) findViewById(R.id.iv_edit_setting_set_1_2);
		m_iv_edit_setting_set_1_1.setOnClickListener(this);
		m_iv_edit_setting_set_1_2.setOnClickListener(this);

		m_iv_edit_setting_set_2_1 = (ImageView) findViewById(R.id.iv_edit_setting_set_2_1);
		m_iv_edit_setting_set_2_2 = (ImageView) findViewById(R.id.iv_edit_setting_set_2_2);
		m_iv_edit_setting_set_2_1.setOnClickListener(this);
		m_iv_edit_setting_set_2_2.setOnClickListener(this);

		m_iv_edit_setting_set_3_1 = (ImageView) findViewById(R.id.iv_edit_setting_set_3_1);
		m_iv_edit_setting_set_3_2 = (ImageView) findViewById(R.id.iv_edit_setting_set_3_2);
		m_iv_edit_setting_set_3_1.setOnClickListener(this);
		m_iv_edit_setting_set_3_2.setOnClickListener(this);

		m_iv_edit_setting_set_4_1 = (ImageView) findViewById(R.id.iv_edit_setting_set_4_1);
		m_iv_edit_setting_set_4_2 = (ImageView) findViewById(R.id.iv_edit_setting_set_4_2);
		m_iv_edit_setting_set_4_1.setOnClickListener(this);
		m_iv_edit_setting_set_4_2.setOnClickListener(this);

		m_sb_edit_setting_set_1_1 = (SeekBar) findViewById(R.id.sb_edit_setting_set_1_1);
		m_sb_edit_setting_set_1_1
				.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

					@Override
					public void onProgressChanged(SeekBar seekBar,
							int progress, boolean fromUser) {

						LogTemp.error("시크바 대비->" + progress);
						// Every slider handler stores its value and reruns the whole pipeline from
						// m_bitmap, so settings never compound; incrementProgressBy calls from
						// onClick also arrive here.
						m_pro1 = progress;
						s_b_c_Go();
						sharpenGo();
					}

					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {

					}

					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {

					}
				});

		m_sb_edit_setting_set_2_1 = (SeekBar) findViewById(R.id.sb_edit_setting_set_2_1);
		m_sb_edit_setting_set_2_1
				.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

					@Override
					public void onProgressChanged(SeekBar seekBar,
							int progress, boolean fromUser) {
						LogTemp.error("시크바 채도->" + progress);
						m_pro2 = progress;
						s_b_c_Go();
						sharpenGo();
					}

					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {

					}

					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {

					}
				});

		m_sb_edit_setting_set_3_1 = (SeekBar) findViewById(R.id.sb_edit_setting_set_3_1);
		m_sb_edit_setting_set_3_1
				.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

					@Override
					public void onProgressChanged(SeekBar seekBar,
							int progress, boolean fromUser) {
						LogTemp.error("시크바 밝기->" + progress);
						m_pro3 = progress;
						s_b_c_Go();
						sharpenGo();
					}

					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {

					}

					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {

					}
				});

		m_sb_edit_setting_set_4_1 = (SeekBar) findViewById(R.id.sb_edit_setting_set_4_1);
		m_sb_edit_setting_set_4_1
				.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

					@Override
					public void onProgressChanged(SeekBar seekBar,
							int progress, boolean fromUser) {
						m_pro4 = progress;
						s_b_c_Go();
						sharpenGo();
					}

					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {

					}

					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {

					}
				});

		FrameLayout.LayoutParams param_main = new FrameLayout.LayoutParams(
				m_ivEditSettingImage.getLayoutParams());

		// Width and height both take the display width, so the preview is a square as wide as the
		// screen.
		param_main.width = m_display.getWidth(); // 가로
		param_main.height = m_display.getWidth(); // 세로
		m_ivEditSettingImage.setLayoutParams(param_main);

		// Edits work on this mutable ARGB_8888 copy, leaving the shared bitmap untouched until OK.
		m_bitmap = MainActivity.s_canvasBitmap.copy(
				Bitmap.Config.ARGB_8888, true);

		m_ivEditSettingImage.setImageBitmap(m_bitmap);
		m_ivEditSettingImage.setVisibility(View.VISIBLE);

		// 브로드캐스트 설정
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.ixbenix.photoprinter.Setting.MainSetting");// 브로드캐스트 등록 키워드
		registerReceiver(m_settingReceiver, filter);
	}

	private BroadcastReceiver m_settingReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {

			// Only a result extra equal to cancel closes this screen; a missing or different
			// result is ignored.
			String str = intent.getStringExtra("result");

			if (str == null) {
				return;
			}

			if (str.equals("cancel")) {
				((Activity) m_context).finish();
			}

		}
	};



	// 선명도를 위해
	private Bitmap bitmapConvolve(Bitmap src, float[] coefficients) {

		// perform the convolution
		Bitmap temp = Bitmap.createBitmap(src.getWidth(), src.getHeight(),
				src.getConfig());
		// A fresh RenderScript context is created per call and destroyed at the end, so nothing is
		// held between calls.
		RenderScript rs = RenderScript.create(this);

		Allocation input = Allocation.createFromBitmap(rs, src);
		Allocation output = Allocation.createFromBitmap(rs, temp);
		ScriptIntrinsicConvolve5x5 convolution = ScriptIntrinsicConvolve5x5
				.create(rs, Element.U8_4(rs));
		convolution.setInput(input);
		convolution.setCoefficients(coefficients);
		convolution.forEach(output);
		// temp has src's size and config, so the caller can put the result in src's place.
		output.copyTo(temp);
		rs.destroy();
		return temp;
	}

	// 대비와 밝기가 변화시 만드는 부분
	private void s_b_c_Go() {
		if (!m_iv_edit_setting_check.isClickable()) {
			m_iv_edit_setting_check.setClickable(true);
			m_iv_edit_setting_check
					.setBackgroundResource(R.drawable.ok_btn);
		}
		// 채도 부분
		float pProgress = 0;
		// Example: 50 gives 0.5, half saturation; 100 gives 1, unchanged; 150 gives 1.5.
		if (m_pro2 <= 100) { // 0~100 구간은 채도 0~1
			pProgress = (float) (m_pro2 / 100.0);
		} else { // 100 이상은 채도 1~2
			pProgress = (float) (1 + ((m_pro2 - 100) / 100.0));
		}
		float mSaturation = (float) pProgress;

		ColorMatrix mSLMatrix = new ColorMatrix();
		mSLMatrix.setSaturation(mSaturation);

		// 명암 부분
		float contract = (float) ((m_pro1 + 64) / 127.0);

		// Scale is (m_pro1 + 64) / 127 and the offset is half of 127 minus that same sum: 0 gives
		// about 0.504 and 31.5, 63 gives exactly 1 and 0, 64 gives about 1.008 and -0.5.
		float translate = (float) ((.5f * (127 - (m_pro1 + 64))));
		// Row-major 4x5 matrix: the first three rows scale R, G and B and add the offset in their
		// fifth column, the last row keeps alpha.
		float mContrast[] = new float[] { contract, 0, 0, 0, translate, 0,
				contract, 0, 0, translate, 0, 0, contract, 0, translate, 0, 0,
				0, 1, 0 };
		ColorMatrix mContrastMatrix = new ColorMatrix();
		mContrastMatrix.set(mContrast);

		// 밝기 부분 (127 기준)
		int brightness = (m_pro3 - 127);

		// Adds m_pro3 - 127 to each of R, G and B, so 200 adds 73 and 0 subtracts 127; alpha is
		// unchanged.
		float mBright[] = new float[] { 1, 0, 0, 0, brightness, 0, 1, 0, 0,
				brightness, 0, 0, 1, 0, brightness, 0, 0, 0, 1, 0 };

		ColorMatrix mBrightMatrix = new ColorMatrix();
		mBrightMatrix.set(mBright);

		ColorMatrix mAllmatrix = new ColorMatrix();
		// Starts as identity and folds the three matrices into one, so a single drawBitmap applies
		// all of them.
		mAllmatrix.setConcat(mAllmatrix, mSLMatrix);
		mAllmatrix.setConcat(mAllmatrix, mContrastMatrix);
		mAllmatrix.setConcat(mAllmatrix, mBrightMatrix);

		Paint mPaint = new Paint();
		mPaint.setColorFilter(new ColorMatrixColorFilter(mAllmatrix));
		// Drawn fresh from m_bitmap on every call, so earlier color or sharpen passes never stack.
		m_canvasBitmap = Bitmap.createBitmap(m_bitmap.getWidth(),
				m_bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas mCanvas = new Canvas(m_canvasBitmap);
		mCanvas.drawBitmap(m_bitmap, 0, 0, mPaint);
		m_ivEditSettingImage.setImageBitmap(m_canvasBitmap);
	}

	// 선명도 부분
	private void sharpenGo() {
		// The centre grows by 0.04 per step while each of the four neighbours gets m_pro4/100, so
		// the taps sum to 1 up to float rounding: 25 gives 2.0 and -0.25, keeping flat areas at
		// their brightness.
		m_sharpen = 1.0f + (m_sharpen15 * m_pro4);
		// At 0 the centre is exactly 1, so the neighbours are zeroed and the kernel copies the
		// image unchanged.
		if (m_sharpen == 1.0f) {
			m_sharpen2 = 0;
		} else {
			m_sharpen2 = (float) m_pro4 / 100.0f;
		}
		LogTemp.error("시크바 선명도 1->" + m_sharpen + "  시크바 선명도2->"
				+ m_sharpen2);

		// Reads the m_canvasBitmap just made by s_b_c_Go; run alone it would sharpen an already
		// sharpened image, or get a null bitmap before any edit.
		m_canvasBitmap = bitmapConvolve(m_canvasBitmap, new float[] {
				0, 0, 0, 0, 0,
				0, 0, -m_sharpen2, 0, 0,
				0, -m_sharpen2, m_sharpen, -m_sharpen2, 0,
				0, 0, -m_sharpen2, 0, 0,
				0, 0, 0, 0, 0 });

		m_ivEditSettingImage.setImageBitmap(m_canvasBitmap);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_edit_setting_180:
			// The rotated result replaces m_bitmap, so later slider changes apply to the turned
			// image, and the two calls after it re-render with the current settings.
			m_bitmap = ComFun.bitmapRotateWithMessage(m_context,m_bitmap, 180);
			m_ivEditSettingImage.setImageBitmap(m_bitmap);
			s_b_c_Go();
			sharpenGo();
			break;
		case R.id.iv_edit_setting_90:
			m_bitmap = ComFun.bitmapRotateWithMessage(m_context,m_bitmap, 90);
			m_ivEditSettingImage.setImageBitmap(m_bitmap);
			s_b_c_Go();
			sharpenGo();
			break;
		case R.id.iv_edit_setting_set_1_1:
			// These buttons only move their seek bar; that bar's listener updates the image.
			m_sb_edit_setting_set_1_1.incrementProgressBy(-1);
			break;
		case R.id.iv_edit_setting_set_1_2:
			m_sb_edit_setting_set_1_1.incrementProgressBy(1);
			break;
		case R.id.iv_edit_setting_set_2_1:
			m_sb_edit_setting_set_2_1.incrementProgressBy(-1);
			break;
		case R.id.iv_edit_setting_set_2_2:
			m_sb_edit_setting_set_2_1.incrementProgressBy(1);
			break;
		case R.id.iv_edit_setting_set_3_1:
			m_sb_edit_setting_set_3_1.incrementProgressBy(-1);
			break;
		case R.id.iv_edit_setting_set_3_2:
			m_sb_edit_setting_set_3_1.incrementProgressBy(1);
			break;
		case R.id.iv_edit_setting_set_4_1:
			m_sb_edit_setting_set_4_1.incrementProgressBy(-1);
			break;
		case R.id.iv_edit_setting_set_4_2:
			m_sb_edit_setting_set_4_1.incrementProgressBy(1);
			break;
		}
		// Cancel and OK go through this check of m_clickTime against 500, and the stamp is reset
		// only when it passes, limiting repeated taps; the step and rotate buttons above skip it.
		if (ComFun.checkToTime(m_clickTime, 500)) {
			m_clickTime = System.currentTimeMillis();
			switch (v.getId()) {
			case R.id.iv_edit_setting_cancel:
				((Activity) m_context).finish();
				break;
			case R.id.iv_edit_setting_check:
				if (m_canvasBitmap != null) {
					// Hands back a separate copy because onDestroy recycles m_canvasBitmap after
					// finish; the broadcast then tells the EditMain receiver to reload the image.
					MainActivity.s_canvasBitmap = m_canvasBitmap.copy(
							Bitmap.Config.ARGB_8888, true);
					// 다른 창들에서 설정창에서 돌아오면서 해야할일
					ComFun.sendBC(m_context,
							"com.ixbenix.photoprinter.PhotoEdit.EditMain",
							"re_image_load");
					((Activity) m_context).finish();
				}else{
					((Activity) m_context).finish();
				}
				break;
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Both working bitmaps are recycled here; the shared bitmap stays usable because OK stored
		// a copy.
		if (m_canvasBitmap != null) {
			m_canvasBitmap.recycle();
			m_canvasBitmap = null;
		}
		if (m_bitmap != null) {
			m_bitmap.recycle();
			m_bitmap = null;
		}
		// Unregistering is wrapped in a try and the field is nulled, so a receiver that fails to
		// unregister only logs instead of breaking destroy.
		try {
			if (m_settingReceiver != null) {
				unregisterReceiver(m_settingReceiver);
				m_settingReceiver = null;
			}
		} catch (Exception e) {
			LogTemp.error(e.toString());
		}
	}
}

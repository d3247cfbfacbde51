/*
 * Shows a borderless, cancelable dialog with four image buttons for decoration choices. Each
 * button forwards to one caller-supplied listener that branches on view id. Back or an outside tap
 * closes the dialog because setCancelable is true.
 */
package com.ixbenix.photoprinter.PhotoEdit;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ixbenix.photoprinter.x46.R;

public class DecorateDialog extends Dialog{

	
	private Context m_context;
	private View.OnClickListener m_clickListener;

	
	private LinearLayout m_llDecoBg;
	private ImageView m_ivDecoNameTag, m_ivDecoMemo, m_ivDecoStiker, m_ivDecoPrame;
	
	
	public DecorateDialog(Context context, View.OnClickListener leftClick){
		super(context);

		// Requesting the feature after setContentView would throw, so this order must be kept.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.decorate_dialog);
		
		// The transparent background removes the default dialog frame around the layout.
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		setCancelable(true);

		this.m_context = context;
		this.m_clickListener = leftClick;

		m_llDecoBg = (LinearLayout) findViewById(R.id.ll_deco_bg);
		m_ivDecoNameTag  = (ImageView)   findViewById(R.id.iv_deco_nametag);
		m_ivDecoMemo  = (ImageView)   findViewById(R.id.iv_deco_memo);
		m_ivDecoStiker  = (ImageView)   findViewById(R.id.iv_deco_stiker);
		m_ivDecoPrame  = (ImageView)   findViewById(R.id.iv_deco_prame);
		
		// The four buttons share one listener and none of them dismisses the dialog, so the caller
		// handles both steps.
		m_ivDecoNameTag.setOnClickListener(this.m_clickListener);
		m_ivDecoMemo.setOnClickListener(this.m_clickListener);
		m_ivDecoStiker.setOnClickListener(this.m_clickListener);
		m_ivDecoPrame.setOnClickListener(this.m_clickListener);
	}

	@Override
	public void show(){
		super.show();
	}

	@Override
	public void dismiss(){
		super.dismiss();
	}

	@Override
	public void onBackPressed(){
		super.onBackPressed();
	}
	
	

	
}

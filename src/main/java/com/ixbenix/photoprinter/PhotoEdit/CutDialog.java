/*
 * Shows a borderless, cancelable dialog with two image buttons for choosing a cut mode. Both
 * buttons go to one listener that the caller supplies, and the caller tells them apart by view id.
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

public class CutDialog extends Dialog{

	
	private Context m_context;
	private View.OnClickListener m_clickListener;

	
	private LinearLayout m_llCutBg;
	private ImageView m_ivCutFree, m_ivCutFix;
	
	
	public CutDialog(Context context, View.OnClickListener leftClick){
		super(context);

		// This must come before setContentView, or adding content first makes the title request
		// throw.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.cut_dialog);
		
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		setCancelable(true);

		this.m_context = context;
		this.m_clickListener = leftClick;

		m_llCutBg = (LinearLayout) findViewById(R.id.ll_cut_bg);
		m_ivCutFree  = (ImageView)   findViewById(R.id.iv_cut_free);
		m_ivCutFix  = (ImageView)   findViewById(R.id.iv_cut_fix);
		
		
		// Neither button dismisses the dialog, so the caller's listener has to do that.
		m_ivCutFree.setOnClickListener(this.m_clickListener);
		m_ivCutFix.setOnClickListener(this.m_clickListener);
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

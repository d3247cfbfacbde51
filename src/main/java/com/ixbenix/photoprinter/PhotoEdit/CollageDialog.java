/*
 * Shows a borderless dialog with four image buttons for picking a collage layout. Every button
 * reports to the single click listener the caller passes in, and the caller tells them apart by
 * the clicked view's id. Nothing here dismisses the dialog after a pick, but back or an outside
 * tap cancels it.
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

public class CollageDialog extends Dialog{

	
	private Context m_context;
	private View.OnClickListener m_clickListener;

	
	private LinearLayout m_llCollageBg;
	private ImageView m_ivCollageID, m_ivCollageTwo, m_ivCollageThree, m_ivCollageFour;
	
	
	public CollageDialog(Context context, View.OnClickListener leftClick){
		super(context);

		// The title feature has to be requested before setContentView, or the framework throws
		// once content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.collage_dialog);
		
		// A transparent window background drops the default dialog frame so that only the layout's
		// own background shows.
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		setCancelable(true);

		this.m_context = context;
		this.m_clickListener = leftClick;

		m_llCollageBg = (LinearLayout) findViewById(R.id.ll_collage_bg);
		m_ivCollageID  = (ImageView)   findViewById(R.id.iv_collage_id);
		m_ivCollageTwo  = (ImageView)   findViewById(R.id.iv_collage_two);
		m_ivCollageThree  = (ImageView)   findViewById(R.id.iv_collage_three);
		m_ivCollageFour  = (ImageView)   findViewById(R.id.iv_collage_four);
		
		// All four options share the caller's listener, so the caller must branch on view id and
		// close the dialog itself.
		m_ivCollageID.setOnClickListener(this.m_clickListener);
		m_ivCollageTwo.setOnClickListener(this.m_clickListener);
		m_ivCollageThree.setOnClickListener(this.m_clickListener);
		m_ivCollageFour.setOnClickListener(this.m_clickListener);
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

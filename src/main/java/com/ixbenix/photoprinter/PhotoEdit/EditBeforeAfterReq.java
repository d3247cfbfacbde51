/*
 * An Activity whose onClick ignores every click and sets up no layout.
 */
package com.ixbenix.photoprinter.PhotoEdit;

import android.app.Activity;
import android.view.View;

public class EditBeforeAfterReq extends Activity implements View.OnClickListener{

	

	
	@Override
	public void onClick(View view){
	}
}

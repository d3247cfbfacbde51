/*
 * Closes the app's screens by broadcasting a command to each one through ComFun.sendBC. Each
 * screen is addressed by its class-name key and given "cancel" or "finish". finishAllActivity does
 * this on demand. onTrimMemory repeats the same sequence when all of the app's UI becomes hidden,
 * unless MainActivity.s_IsExceptHideUI suppresses it. In that case it first sets
 * MainActivity.m_IsHiddenUI. The two sequences list the same screens in the same order and differ
 * only in the final command to MainActivity, so a new screen must be added to both.
 */
package com.ixbenix.photoprinter.ixbenix;

import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.res.Configuration;

import com.ixbenix.photoprinter.Common.ComFun;
import com.ixbenix.photoprinter.Common.LogTemp;
import com.ixbenix.photoprinter.x46.MainActivity;

public class BCMemoryBoss implements ComponentCallbacks2 {
	// ###########################################################################################
	// 맴버변수선언
	// ###########################################################################################
	private Context m_context = null;

	/**
	 * Static, so any caller with a Context can close every screen without registering an instance.
	 */
	public static void finishAllActivity(Context context){
		ComFun.sendBC(context,"com.ixbenix.photoprinter.PhotoEdit.EditBeforeAfter","cancel");
		ComFun.sendBC(context,"com.ixbenix.photoprinter.Setting.FinalSend","finish");
		ComFun.sendBC(context,"com.ixbenix.photoprinter.Setting.FinalMordSend","finish");
		ComFun.sendBC(context,"com.ixbenix.photoprinter.PhotoEdit.PrameChoice","finish");
		ComFun.sendBC(context,"com.ixbenix.photoprinter.PhotoEdit.EditSticker","finish");
		ComFun.sendBC(context,"com.ixbenix.photoprinter.PhotoEdit.EditNameTagText","finish");
		ComFun.sendBC(context,"com.ixbenix.photoprinter.PhotoEdit.EditMemoText","finish");
		ComFun.sendBC(context,"com.ixbenix.photoprinter.PhotoEdit.EditFilter","finish");
		ComFun.sendBC(context,"com.ixbenix.photoprinter.PhotoEdit.EditCropFree","finish");
		ComFun.sendBC(context, "com.ixbenix.photoprinter.WebPay", "finish");
		ComFun.sendBC(context,"com.ixbenix.photoprinter.attach.Photoalbumlist","cancel");
		ComFun.sendBC(context,"com.ixbenix.photoprinter.PhotoSend.FinalConfirm","cancel");
		ComFun.sendBC(context,"com.ixbenix.photoprinter.PhotoSend.SendSetting","cancel");
		ComFun.sendBC(context,"com.ixbenix.photoprinter.PhotoEdit.EditEight","cancel");
		ComFun.sendBC(context,"com.ixbenix.photoprinter.PhotoEdit.EditFour","cancel");
		ComFun.sendBC(context,"com.ixbenix.photoprinter.PhotoEdit.EditID","cancel");
		ComFun.sendBC(context,"com.ixbenix.photoprinter.PhotoEdit.EditOne","finish");
		ComFun.sendBC(context,"com.ixbenix.photoprinter.PhotoEdit.EditTwo","cancel");
		ComFun.sendBC(context, "com.ixbenix.photoprinter.Setting.MainSettingWifi", "cancel");
		ComFun.sendBC(context, "com.ixbenix.photoprinter.Setting.MainSetting", "cancel");
		ComFun.sendBC(context,"com.ixbenix.photoprinter.PhotoEdit.EditMemo","finish");
		ComFun.sendBC(context,"com.ixbenix.photoprinter.PhotoEdit.EditNameTag","finish");
		ComFun.sendBC(context,"com.ixbenix.photoprinter.PhotoEdit.EditDivide","cancel");
		ComFun.sendBC(context,"com.ixbenix.photoprinter.attach.PhotoAAA","finish");
		ComFun.sendBC(context,"com.ixbenix.photoprinter.PhotoEdit.EditMain","cancel");
		ComFun.sendBC(context,"com.ixbenix.photoprinter.attach.Photochoice","cancel");
		// MainActivity is addressed last, after every other screen has been told to close, with
		// "finish_forced".
		ComFun.sendBC(context,"com.ixbenix.photoprinter.x46.MainActivity","finish_forced");
	}

	/**
	 * The context is held for the callback's lifetime because onTrimMemory has no Context
	 * parameter.
	 */
	public BCMemoryBoss(Context context) {
		m_context = context;
	}

	/**
	 * Low-memory and configuration callbacks are required by ComponentCallbacks2 and deliberately
	 * do nothing here.
	 */
	@Override
	public void onLowMemory() {
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
	}

	@Override
	public void onTrimMemory(int level) {
		// TRIM_MEMORY_UI_HIDDEN is reported when all of the app's UI has left the screen, for
		// example after pressing Home. Other trim levels are ignored.
		if (level == ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN) {
			LogTemp.warning("onTrimMemory()");
			// When this static flag is set, hiding the UI leaves every screen open and
			// m_IsHiddenUI unchanged.
			if (MainActivity.s_IsExceptHideUI)
				return;
			// Records that the UI was hidden before the screens are closed.
			MainActivity.m_IsHiddenUI = true;

			ComFun.sendBC(m_context,"com.ixbenix.photoprinter.PhotoEdit.EditBeforeAfter", "cancel");
			ComFun.sendBC(m_context, "com.ixbenix.photoprinter.Setting.FinalSend","finish");
			ComFun.sendBC(m_context, "com.ixbenix.photoprinter.Setting.FinalMordSend","finish");
			ComFun.sendBC(m_context, "com.ixbenix.photoprinter.PhotoEdit.PrameChoice","finish");
			ComFun.sendBC(m_context, "com.ixbenix.photoprinter.PhotoEdit.EditSticker", "finish");
			ComFun.sendBC(m_context, "com.ixbenix.photoprinter.PhotoEdit.EditNameTagText", "finish");
			ComFun.sendBC(m_context, "com.ixbenix.photoprinter.PhotoEdit.EditMemoText","finish");
			ComFun.sendBC(m_context, "com.ixbenix.photoprinter.PhotoEdit.EditFilter","finish");
			ComFun.sendBC(m_context, "com.ixbenix.photoprinter.PhotoEdit.EditCropFree","finish");
			ComFun.sendBC(m_context, "com.ixbenix.photoprinter.WebPay", "finish");
			ComFun.sendBC(m_context,"com.ixbenix.photoprinter.attach.Photoalbumlist","cancel");
			ComFun.sendBC(m_context,"com.ixbenix.photoprinter.PhotoSend.FinalConfirm","cancel");
			ComFun.sendBC(m_context,"com.ixbenix.photoprinter.PhotoSend.SendSetting","cancel");
			ComFun.sendBC(m_context, "com.ixbenix.photoprinter.PhotoEdit.EditEight","cancel");
			ComFun.sendBC(m_context, "com.ixbenix.photoprinter.PhotoEdit.EditFour","cancel");
			ComFun.sendBC(m_context, "com.ixbenix.photoprinter.PhotoEdit.EditID","cancel");
			ComFun.sendBC(m_context, "com.ixbenix.photoprinter.PhotoEdit.EditOne", "finish");
			ComFun.sendBC(m_context, "com.ixbenix.photoprinter.PhotoEdit.EditTwo","cancel");
			ComFun.sendBC(m_context, "com.ixbenix.photoprinter.Setting.MainSettingWifi","cancel");
			ComFun.sendBC(m_context, "com.ixbenix.photoprinter.Setting.MainSetting","cancel");
			ComFun.sendBC(m_context, "com.ixbenix.photoprinter.PhotoEdit.EditMemo","finish");
			ComFun.sendBC(m_context, "com.ixbenix.photoprinter.PhotoEdit.EditNameTag","finish");
			ComFun.sendBC(m_context,"com.ixbenix.photoprinter.PhotoEdit.EditDivide","cancel");
			ComFun.sendBC(m_context, "com.ixbenix.photoprinter.attach.PhotoAAA","finish");
			ComFun.sendBC(m_context, "com.ixbenix.photoprinter.PhotoEdit.EditMain","cancel");
			ComFun.sendBC(m_context, "com.ixbenix.photoprinter.attach.Photochoice","cancel");
			// Ends with "finish_home" instead of the "finish_forced" sent by finishAllActivity.
			ComFun.sendBC(m_context,"com.ixbenix.photoprinter.x46.MainActivity","finish_home");
		}
	}
}

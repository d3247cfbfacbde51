/*
 * Holds the app-wide constants other code reads: string keys for image layouts, server addresses,
 * request and message codes, broadcast action names, system-dialog reason strings, and the folder
 * and file names used on external storage. Most members are compile-time constants, but a few are
 * plain mutable statics. Any code that assigns one of those changes it for every later reader in
 * the process. The two storage paths at the end are built once, when the class is first
 * initialized, from the external storage root.
 */
package com.ixbenix.photoprinter.Common;

import android.os.Environment;

public class ComVal {

	/**
	 * Final primitive and literal-string fields like this one are compile-time constants, so Java
	 * copies their values into the code that reads them. Changing one needs every user recompiled,
	 * and reading one does not trigger class initialization.
	 */
	public static final boolean DEBUG = true;
	// 테스트 펌웨어 테스트 프린트(특수한 경우 사용)
	public static final boolean FIRMWARE_UPDATE_TEST_VERSION = false;

	public static final String IMAGE_FULL = "ImageFull";
	public static final String PAPER_FULL = "PaperFull";
	public static final String IMAGE_ID = "image_id";
	public static final String IMAGE_MULT = "image_mult";
	public static final String IMAGE_1 = "image_1";
	public static final String IMAGE_2 = "image_2";
	public static final String IMAGE_4 = "image_4";
	public static final String IMAGE_8 = "image_8";

	public static final String URL_WEBPAY = "http://www.printer-vendor.example/shop.asp";

	public static final String URL_ERRORLOG = "http://www.printer-vendor.example/errorlog.asp";
	public static final String URL_FIRMWARE_TEST = "http://www.printer-vendor.example/firmware_test.asp";
	public static final String URL_FIRMWARE = "http://www.printer-vendor.example/firmware.asp";
	public static final String URL_FIRMWARE_CHECK_TEST = "http://www.printer-vendor.example/check_test.asp";
	public static final String URL_FIRMWARE_CHECK = "http://www.printer-vendor.example/check.asp";

	public static final String URL_PRIVACY_AGREE = "http://www.printer-vendor.example/if/app_privacy_agree.asp";

	public static final String X46_DOMAIN = "http://x46.printer-vendor.example";
	/**
	 * Format pattern with two positional arguments: argument 1 fills vip and argument 2 fills
	 * lang, so the order passed to String.format must match, while m is fixed.
	 */
	public static final String X46_URL_VIP = "?vip=%1$s&m=PhotoBeex46&lang=%2$s";
	public static final String X46_URL_FIRMWARE = "/firmware.json";
	
	/**
	 * Not final, so unlike the URLs above its value can be reassigned at run time and is read
	 * afresh wherever it is used.
	 */
	public static String PAY_SITE= "http://test.com/IDKEY=";
	
	/**
	 * The values 1, 6 and 7 here and 101 and 102 below are all distinct, so a switch on one of
	 * these codes can tell each case apart.
	 */
	public static final int TAKE_CAMERA = 1;
	public static final int TAKE_MULT_GALLERY = 6;
	public static final int TAKE_CAMERA_CROP = 7;
	public static final int INT_ERROR_PRINT_ALERT_MESSAGE = 101;
	public static final int INT_ERROR_PRINT_ALERT_MESSAGE_CLOSE = 102;

	public static final String PRINT_DEVICE_NAME = "Photobee";

	// 내보내기 디렉토리
	public static String SHARE_DIR = "/photoprinter_share/";
	/**
	 * Mutable like SHARE_DIR; SHARE_DIR and NAME carry slashes at both ends while this name has
	 * none, so they can sit between path parts without extra separators.
	 */
	public static String SHARE_FILE_NAME = "photoprinter_share";
	public static String NAME = "/PhotoBee/";

	/**
	 * Each action name is one shared string, so renaming a value here changes it for every sender
	 * and receiver that uses the constant.
	 */
	public static final String BROADCAST_MAINACTIVITY = "com.ixbenix.photoprinter.x46.MainActivity";

	public static final String BROADCAST_PHOTO_CHOICE = "com.ixbenix.photoprinter.attach.Photochoice";
	public static final String BROADCAST_PHOTO_AAA = "com.ixbenix.photoprinter.attach.PhotoAAA";
	public static final String BROADCAST_FINAL_SEND = "com.ixbenix.photoprinter.Setting.FinalSend";
	public static final String BROADCAST_FINAL_CONFIRM = "com.ixbenix.photoprinter.PhotoSend.FinalConfirm";
	public static final String BROADCAST_WEB_PAY = "com.ixbenix.photoprinter.WebPay";
	public static final String BROADCAST_PHOTO_ALBUM_LIST = "com.ixbenix.photoprinter.attach.Photoalbumlist";
	public static final String BROADCAST_MAIN_SETTING = "com.ixbenix.photoprinter.Setting.MainSetting";
	public static final String BROADCAST_MAIN_SETTING_WIFI = "com.ixbenix.photoprinter.Setting.MainSettingWifi";

	
	public static final String BROADCAST_EDIT_MAIN = "com.ixbenix.photoprinter.PhotoEdit.EditMain";
	public static final String BROADCAST_EDIT_ONE = "com.ixbenix.photoprinter.PhotoEdit.EditOne";
	public static final String BROADCAST_EDIT_TWO = "com.ixbenix.photoprinter.PhotoEdit.EditTwo";
	public static final String BROADCAST_EDIT_FOUR = "com.ixbenix.photoprinter.PhotoEdit.EditFour";
	public static final String BROADCAST_EDIT_EIGHT = "com.ixbenix.photoprinter.PhotoEdit.EditEight";
	
	
	
	public static final String BROADCAST_EDIT_FRAME_CHOICE = "com.ixbenix.photoprinter.PhotoEdit.PrameChoice";
	public static final String BROADCAST_EDIT_FILTER = "com.ixbenix.photoprinter.PhotoEdit.EditFilter";
	public static final String BROADCAST_EDIT_BEFORE_AFTER = "com.ixbenix.photoprinter.PhotoEdit.EditBeforeAfter";
	public static final String BROADCAST_EDIT_ID = "com.ixbenix.photoprinter.PhotoEdit.EditID";
	public static final String BROADCAST_EDIT_MEMO = "com.ixbenix.photoprinter.PhotoEdit.EditMemo";
	public static final String BROADCAST_EDIT_MEMOTEXT = "com.ixbenix.photoprinter.PhotoEdit.EditMemoText";
	public static final String BROADCAST_EDIT_NAME_TAG = "com.ixbenix.photoprinter.PhotoEdit.EditNameTag";
	
	public static final String BROADCAST_EDIT_STICKER = "com.ixbenix.photoprinter.PhotoEdit.EditSticker";
	public static final String BROADCAST_EDIT_DIVIDE = "com.ixbenix.photoprinter.PhotoEdit.EditDivide";
	public static final String BROADCAST_EDIT_CROPFREE = "com.ixbenix.photoprinter.PhotoEdit.EditCropFree";

	

	
	
	
	public static final String BROADCAST_SEND_SETTING = "com.ixbenix.photoprinter.PhotoSend.SendSetting";

	public static final String BROADCAST_FINAL_MORE_SEND = "com.ixbenix.photoprinter.Setting.FinalMordSend";
	

	public static final String BROADCAST_EDIT_NAME_TAGTEXT = "com.ixbenix.photoprinter.PhotoEdit.EditNameTagText";

	
	/**
	 * A key name followed by four reason values that belong with it, kept in their exact lowercase
	 * spelling.
	 */
	public static final String BROADCAST_SYSTEM_DIALOG_REASON_KEY = "reason";
	public static final String BROADCAST_SYSTEM_DIALOG_REASON_RECENT_APPS = "recentapps";
	public static final String BROADCAST_SYSTEM_DIALOG_REASON_HOME_KEY = "homekey";
	public static final String BROADCAST_SYSTEM_DIALOG_REASON_ASSIST = "assist";
	public static final String BROADCAST_SYSTEM_DIALOG_REASON_LOCK = "lock";
	
	
	// 원본보관폴더, 인쇄기록보관용 폴더
	public static final String PRINTBY_IMAGE_FOLDER_NAME = "CuratorP";
	/**
	 * The leading dot makes these names hidden in ordinary directory listings on Android's
	 * Unix-style file system.
	 */
	public static final String PRINTBY_LOG_FOLDER_NAME = ".pntgmdata";
	public static final String PRINTBY_PRINT_SSID_FILE_NAME  = ".pntid";

	public static final String PRINTBY_LOG_FILE_NAME = "pntlg.pbd";
	public static final String PRINTBY_LOG_PASSWORD = "LOG_PASSWORD_PLACEHOLDER";

	/**
	 * Built from the external storage root at class initialization and never rebuilt; with root R
	 * this is R/CuratorP, and the log path below is R/.pntgmdata/pntlg.pbd.
	 */
	public static final String PRINTBY_IMAGE_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + PRINTBY_IMAGE_FOLDER_NAME;
	public static final String PRINTBY_LOG_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + PRINTBY_LOG_FOLDER_NAME + "/" + PRINTBY_LOG_FILE_NAME;

}

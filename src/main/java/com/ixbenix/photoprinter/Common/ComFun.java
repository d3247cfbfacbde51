package com.ixbenix.photoprinter.Common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.media.ExifInterface;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.ixbenix.photoprinter.x46.MainActivity;
import com.ixbenix.photoprinter.x46.R;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Scanner;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * 공통적으로 사용하는 함수 정의
 */
public class ComFun {

    /**
     * get Connection State
     *
     * @param context 프로세스 컨텍스트
     * @return
     */
    public static boolean isConnectionState(Context context) {
        boolean r_Ret = false;
        ConnectivityManager Cmanager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (Cmanager != null) {
            NetworkInfo mobile = Cmanager.getNetworkInfo(0);
            NetworkInfo wifi = Cmanager.getNetworkInfo(1);
            boolean bMobile = mobile != null?mobile.isConnectedOrConnecting():false;
            boolean bWifi = wifi != null?wifi.isConnectedOrConnecting():false;
            if (bMobile || bWifi) {
                r_Ret = true;
            }
        }
        return r_Ret;
    }
    /**
     * wifi getState check
     *
     * @param context 프로세스 컨텍스트
     * @return
     */
    public static boolean isConnectionWifiState(Context context) {
        boolean r_Ret = false;
        ConnectivityManager Cmanager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (Cmanager != null) {
            NetworkInfo wifi = Cmanager.getNetworkInfo(1);
            boolean bWifi = wifi == null || !wifi.isConnectedOrConnecting();
            if (!bWifi) {
                r_Ret = true;
            }
        }
        return r_Ret;
    }

//  cast byte[] to long
    /**
     * byte array ot long 변환 함수
     * java 는 tool 를 제공하나 android 는 정의되 있지 않아서 장치 정의 함.
     * @param bytes byte array
     * @return 변환된 long
     */
    public static long ByteArrayToLong(byte[] bytes) {
        ByteBuffer buffer = ByteBuffer.allocate(Long.BYTES);
        byte[] r_long = new byte[buffer.capacity()];
        for ( int i = 0; i < r_long.length; i++ ) {
            r_long[i] = 0x00;
        }
        for ( int i = 0; i < bytes.length; i++ ) {
            r_long[7 - i] = bytes[bytes.length - 1 - i];
        }
        buffer = ByteBuffer.wrap(r_long); // big-endian by default
        //ByteBuffer(BE) is used if not further specified, because DataOutputStream
        //used network byte order, that is, big-endian for integers

        buffer.order(ByteOrder.BIG_ENDIAN); // big-endian by default

        return buffer.getLong();
    }


    /**
     * 앱의 버전 정보
     *
     * @param context 프로세스 컨텍스트
     * @return 버전 문자열
     */
    public static String getAppVersion(Context context) {
        String r_Ret;
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            r_Ret = packageInfo.versionName;
        } catch (Exception e) {
            LogTemp.error(e.toString());
            r_Ret = "X.X.X";
        }
        return  r_Ret;
    }

    /**
     * 키값 계산 (XOR)
     *
     * @param pTemp 값
     * @param nCnt 총길이
     * @return 키값
     */
    public static byte getKEYCOME(byte[] pTemp, long nCnt) {
        byte sum = 0x00;

        for (int a=0; a<nCnt; a++)	sum ^= pTemp[a+7];

        return sum;
    }

    /**
     * 날짜 정보
     *
     * @return 날짜 정보
     */
    public static String  getDate() {
        String r_Ret;
        SimpleDateFormat CurDateFormat = new SimpleDateFormat("yyyyMMddHHmmss", Locale.KOREA);
        String strCurDate = CurDateFormat.format(new Date());
        r_Ret = strCurDate;

        return  r_Ret;
    }

    /**
     * 날짜 정보
     *
     * @return 날짜 정보 yyyy.MM.dd
     */
    public static String  getDate_yyyymmdd() {
        String r_Ret;
        SimpleDateFormat CurDateFormat = new SimpleDateFormat("yyyy.MM.dd", Locale.KOREA);
        String strCurDate = CurDateFormat.format(new Date());
        r_Ret = strCurDate;

        return  r_Ret;
    }

    /**
     * 버전정보를 비교하여 업데이트 필요여부를가지고 온다.
     *
     * @param strCurrentVersion 현재 버전
     * @param strNewVersion 업데이트 하여야 하는 버전
     * @return 업데이트 필요여부
     */
    public static boolean compareVersion(String strCurrentVersion, String strNewVersion) {
        boolean bRet = false;

        Scanner currentVersionScanner = new Scanner(strCurrentVersion);
        Scanner newVersionScanner = new Scanner(strNewVersion);

        currentVersionScanner.useDelimiter("\\.");
        newVersionScanner.useDelimiter("\\.");

        while (currentVersionScanner.hasNextInt() && newVersionScanner.hasNextInt()) {
            int nCurrent = currentVersionScanner.nextInt();
            int nNew = newVersionScanner.nextInt();
            if (nCurrent < nNew) {
                bRet = true;
                break;
            } else if (nCurrent > nNew) {
                break;
            }
        } // loop

        return bRet;
    }

    /**
     * 이미지파일에 대한 width 와 height 를 얻는다.
     *
     * @param strPathImg 이미지파일 path
     * @return width
     */
    public static int getBitmapOfWidth(String strPathImg) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(strPathImg, options);
            return options.outWidth;
        } catch(Exception e) {
            return 0;
        }
    }

    /**
     * 이미지파일에 대한 width 와 height 를 얻는다.
     *
     * @param strPathImg 이미지파일 path
     * @return int
     */
    public static int getBitmapOfHeight(String strPathImg) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(strPathImg, options);
            return options.outHeight;
        } catch(Exception e) {
            return 0;
        }
    }

    /**
     * broadcast 전송
     *
     * @param strAction 전송하고자하는 Broadcast Action
     * @param strMsg 전송값
     */
    public static void sendBC(Context context, String strAction, String strMsg) {
        LogTemp.trace("sendBroadcast >>>> " + strAction + " : " + strMsg);
        Intent bcIntent = new Intent(strAction);
        bcIntent.putExtra("result", strMsg);
        context.sendBroadcast(bcIntent);
    }

    /**
     * broadcast 전송
     *
     * @param strAction 전송하고자하는 Broadcast Action
     * @param strMsg 전송값
     */
    public static void sendBC(Context context, String strAction, String strMsg, String rowid, int position, int dragCount) {
        LogTemp.trace("sendBroadcast >>>> " + strAction + " : " + strMsg);
        Intent bcIntent = new Intent(strAction);
        bcIntent.putExtra("result", strMsg);
        bcIntent.putExtra("rowid", rowid);
        bcIntent.putExtra("position", position);
        bcIntent.putExtra("count", dragCount);
        context.sendBroadcast(bcIntent);
    }

    /**
     * 이미지의 폭가 높이보다 클때는 폭을 target 로 맞춘 sample size 를 구한다.
     *
     * @param nWidth 폭
     * @param nHeight 높이
     * @return sample size
     */
    public static int getImageSampleSmall(int nWidth, int nHeight, String strTarget) {
        int nTarget = 944;
        if (strTarget.equals("image_id")) { // id photo
            nTarget = 236;
        } else if (strTarget.equals("image_1")) { // 1x1 photo
            nTarget = 944;
        } else if (strTarget.equals("image_2")) { // 2x2 photo
            nTarget = 595;
        } else if (strTarget.equals("image_4")) { // 4x4 photo
            nTarget = 390;
        } else if (strTarget.equals("image_8")) { // 8x8 photo
            nTarget = 289;
        } else if (strTarget.equals("image_mult")) { // multiphoto photo
            nTarget = 944;
        } else {
            nTarget = 0;
        }

        int nSize = 1;
        if (nWidth > nHeight) {
            int t = nWidth / nTarget;
            if (t > 1) {
                nSize = t;
            }
        } else {
            int t = nHeight/nTarget;
            if (t > 1) {
                nSize = t;
            }
        }

        return nSize;
    }

    /**
     * 이미지의 폭가 높이보다 클때는 폭을 target 로 맞춘 sample size 를 구한다.
     *
     * @param nWidth 폭
     * @param nHeight 높이
     * @return sample size
     */
    public static int getImageSampleLarge(int nWidth, int nHeight, String strTarget) {
        int nTarget = 1300;
        if (strTarget.equals("image_id")) { // id photo
            nTarget = 600;
        } else if (strTarget.equals("image_1")) { // 1x1 photo
            nTarget = 1300;
        } else if (strTarget.equals("image_2")) { // 2x2 photo
            nTarget = 1026;
        } else if (strTarget.equals("image_4")) { // 4x4 photo
            nTarget = 800;
        } else if (strTarget.equals("image_8")) { // 8x8 photo
            nTarget = 600;
        } else if (strTarget.equals("image_mult")) { // multiphoto photo
            nTarget = 1300;
        } else {
            nTarget = 0;
        }

        int nSize = 1;
        if (nWidth > nHeight) {
            int t = nWidth / nTarget;
            if (t > 1) {
                nSize = t;
            }
        } else {
            int t = nHeight/nTarget;
            if (t > 1) {
                nSize = t;
            }
        }

        return nSize;
    }

    /**
     * 이미지의 폭가 높이보다 클때는 폭을 nLong 로 맞춘 sample size 를 구한다.
     * 이미지에 있는 exif 정보를 읽어서 이를 회전시킨다.
     *
     * @param strPathImg path
     * @param nLong 구하고자 하는 sampel size (폭 또는 높이의 1 값)
     * @return 회전되고 sample size 로 변환된 bitmap
     */
    public static Bitmap sampleAndRotateWithContext(Context context, String strPathImg, final int nLong) {
        int nSize = sampleSizeLimit(strPathImg, nLong);

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = nSize;
        Bitmap bitmap = BitmapFactory.decodeFile(strPathImg, options);

        // image 회전 처리
        int nDegree = photoExif(strPathImg);

        bitmap = bitmapRotateWithMessage(context, bitmap, nDegree);

        return bitmap;
    }

    /**
     * 이미지의 폭가 높이보다 클때는 폭을 nSamepleSize 로 맞춘 sample size 를 구한다.
     *
     * @param strPathImg path
     * @param nSamepleSize 구하고자 하는 sampel size (폭 또는 높이의 1 값)
     * @return sample size
     */
    public static int sampleSizeLimit(String strPathImg, int nSamepleSize) {
        int nRet = 1;
        try {
            int nHeight = getBitmapOfHeight(strPathImg);
            int nWidth = getBitmapOfWidth(strPathImg);
            if (nHeight > nSamepleSize || nWidth > nSamepleSize) {
                nRet = (int) Math.pow(2, (int) Math.round(Math.log(nSamepleSize / (double) Math.max(nHeight, nWidth)) / Math.log(0.5)));
            }
        } catch (Exception e) {
            nRet = 0;
        }
        return nRet;
    }

    /**
     * exif 정보를 읽어서 회전정보를 받아 온다.
     *
     * @param strPathFile path
     * @return 회전 각도
     */
    public static int photoExif(String strPathFile) {
        int nRet = 0;
        ExifInterface exif = null;
        try {
            exif = new ExifInterface(
                    strPathFile);
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);

            nRet = bitmapOrientationRotate(orientation);
        } catch (IOException e) {
            LogTemp.error(e.toString());
        }

        return nRet;
    }

    /**
     * bitmap 를 회전시킨다.
     *
     * @param bitmap 원본 bitmap
     * @param nDegree 회전시키고 싶은 각도
     * @return 회전된 bitmap
     */
    public static Bitmap bitmapRotateWithMessage(Context c, Bitmap bitmap, int nDegree) {
        if (nDegree!=0 && bitmap != null) { // rotation
            Matrix matrix = new Matrix();
            matrix.setRotate(nDegree, (float)bitmap.getWidth() / 2, (float) bitmap.getHeight() / 2);

            try {
                Bitmap converted = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                if (bitmap != converted) {
                    bitmap = converted;
                }
            } catch(OutOfMemoryError ex)  {
                LogTemp.trace(ex.toString());
                sendBC(c, "com.ixbenix.photoprinter.x46.MainActivity", "outofmemory");
            } catch (Exception e) {
                LogTemp.error(e.toString());
            }
        }
        return bitmap;

    }

    /**
     * 메모리가 부족하여 동작이 더이상 진행되지 않는다는 메시지를 내보낸다.
     *
     */
    public static void ShowMessageByOutOfMemory(final Context context) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
        alertDialog.setPositiveButton(context.getString(R.string.word_ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        alertDialog.setMessage(context.getString(R.string.msg_outofmemory_try_again));
        alertDialog.show();

    }

    /**
     * 작업중인 bitmap []의 bitmap object 을 swap 한다.
     *
     * @param bitmap 변환할 bitmap
     * @param nFromPosition argument 1
     * @param nToPosition argument 2
     * @return 변환된 bitmap
     */
    public static Bitmap[] getBitmapSwap(Bitmap[] bitmap, int nFromPosition, int nToPosition) {
        Bitmap imgTemp;
        imgTemp = bitmap[nToPosition];
        bitmap[nToPosition] = bitmap[nFromPosition];
        bitmap[nFromPosition] = imgTemp;

        return bitmap;
    }

    /**
     * 작업중인 string []의 image path 을 swap 한다.
     *
     * @param strPath 변환할 strPath
     * @param nFromPosition argument 1
     * @param nToPosition argument 2
     * @return 변환된 strPath
     */
    public static String[] getImagePathSwap(String[] strPath, int nFromPosition, int nToPosition) {
        String strTemp = "";

        strTemp = strPath[nToPosition];
        strPath[nToPosition] = strPath[nFromPosition];
        strPath[nFromPosition] = strTemp;

        return strPath;
    }

    /**
     * imageview 의 image 를 swap 한다.
     *
     * @param bitmap 현재 bitmap
     * @param mImageView imageview list
     * @param nFromPosition argument 1
     * @param nToPosition argument 2
     */
    public static void setImageSwap(Bitmap[] bitmap, ImageView[] mImageView, int nFromPosition, int nToPosition) {
        Bitmap imgTemp;

        imgTemp = bitmap[nToPosition];
        bitmap[nToPosition] = bitmap[nFromPosition];
        bitmap[nFromPosition] = imgTemp;

        mImageView[nToPosition].setImageBitmap(bitmap[nToPosition]);
        mImageView[nFromPosition].setImageBitmap(bitmap[nFromPosition]);
    }

    /**
     * view 의 좌표를 구한다.
     *
     * @param view view 객체
     * @return view 객체의 좌표
     */
    public static Rect getAbsCoord(View view) {
        if (view == null)
            throw new IllegalArgumentException("this is not a view");

        Rect r = new Rect();
        view.getGlobalVisibleRect(r);
        LogTemp.error("left : " + r.left + " top : " + r.top + " right : " + r.right + " bottom : " + r.bottom);

        return r;
    }

    /**
     * assets 의 파일을 읽어 들인다.
     *
     * @param context 접근곤텍스트
     * @return 파일에 있는 값
     */
    public static String readAsset(final Context context, final String strAssetName) {
        AssetManager am = context.getResources().getAssets();
        InputStream is = null;
        String strReturn = "";
        try {
            is = am.open(strAssetName);
            int length = is.available();
            if (length > 0) {
                byte[] data = new byte[length];
                is.read(data);
                strReturn = new String(data);
            }
        } catch (Exception e) {
        }
        finally {
            if(is != null) {
                try {
                    is.close();
                }
                catch(Exception e) {}
            }
        }

        return strReturn;
    }

    /**
     * bitmap 의 내용을 fle 로 만든다.
     *
     * @param bitmap 파일로 만들 bitmap
     * @param strFileName 파일 이름
     * @return 생성된 file
     */
    public static String saveBitmapToFile(Context context, Bitmap bitmap, String strFileName) {
        OutputStream os = null;
        File file = null;
        String strRet = "";
        File filePname = new File(context.getExternalFilesDir( null).getAbsolutePath());
        try {

            file = new File(filePname, strFileName);
            os = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, os);

            strRet = file.getAbsolutePath();
        } catch (Exception e) {
            LogTemp.error(e.toString());
        } finally {
            try {
                if (os != null)
                    os.close();
            } catch (IOException e) {
                LogTemp.error(e.toString());
            }
        }
        return strRet;
    }
    /**
     * 문자열이 숫자로만 되어 있는지 확인한다.
     *
     * @param strValue 확인할 문자열
     * @return 숫자 여부
     */
    public static boolean isNumber(String strValue) {
        boolean r_Ret = false;

        for (int i = 0; i < strValue.length(); i++) {
            if (Character.isDigit(strValue.charAt(i)) == false) {
                return r_Ret;
            }
        }

        r_Ret = true;
        return r_Ret;
    }
    /**
     * 현재 디바이스에서 설정하고 있는 locale 정보를 받아 온다.
     *
     * @param context 접근 context
     * @return locale 정보
     */
    public static String getLocale(Context context) {
        String r_Ret;
        try {
            Resources RS = context.getResources();
            Configuration config = RS.getConfiguration();
            Locale locale = config.locale;
            r_Ret = locale.getLanguage();
        } catch (Exception e) {
            LogTemp.error(e.toString());
            r_Ret = "xxx";
        }

        return r_Ret;
    }
    /**
     * 현재 디바이스에서 설정하고 있는 locale country 정보를 받아 온다.
     *
     * @param context 접근 context
     * @return locale country 정보
     */
    public static String getCountry(Context context) {
        String r_Ret;
        try {
            Resources res = context.getResources();
            Configuration config = res.getConfiguration();
            Locale locale = config.locale;
            String Country = locale.getCountry();

            r_Ret = Country;
        } catch (Exception e) {
            LogTemp.error(e.toString());
            r_Ret = "xxx";
        }

        return r_Ret;
    }
    /**
     * 현재 디바이스에서 설정하고 있는 mac 정보를 받아 온다.
     *
     * @param context 접근 context
     * @return mac
     */
    public static String getMacAddress(Context context) {
        String r_Ret;
        WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wm.getConnectionInfo();
        r_Ret = wifiInfo.getMacAddress();
        if (r_Ret == null) {
            r_Ret = "XX-XX-XX-XX-XX-XX";
        }

        return r_Ret;
    }
    /**
     * 난스값을 만든다.
     *
     * @param nTarget 만들고자 하는 난스 길이
     * @return 난스값
     */
    public static String getRandomKey(int nTarget) {
        double a;
        String c[] = {"0","1","2","3","4","5","6","7","8","9" };
        String key = "";
        SecureRandom random = new SecureRandom();

        for (int i = 0; i < nTarget; i++) {
            a = random.nextDouble()*10 + 1;
            int k = (int)a;
            key += c[k-1];
        }
        return key;
    }

    /**
     * 스트링에서 값을 숫자만 리턴한다.
     *
     * @param strSrc 원본 스트링
     * @return 숫자값
     */
    public static String getOnlyDigit(String strSrc) {
        String result = "";

        if (strSrc == null)
            return result;
        if (strSrc.length() == 0)
            return result;

        char[] chars = strSrc.toCharArray();
        for (char c : chars) {
            if (Character.isDigit(c)) {
                result = result + c;
            }
        }

        return result;
    }

    /**
     * 두개의 시간에 대한 경과시간이 체크 기준 시간보다 큰지 비교한다.
     *
     * @param nFrom 시작시간
     * @param nSec 체크기준 시간
     * @return boolean
     */
    public static boolean checkToTime(long nFrom, int nSec) {
        boolean r_bRet = false;
        long nNow = System.currentTimeMillis();
        if (nFrom < nNow) {
            if ((nFrom + nSec) <= nNow) {
                r_bRet = true;
            }
        } else {
            if ((nFrom + nSec) <= nNow) {
                r_bRet = true;
            }
        }

        return r_bRet;
    }

    /**
     * query intent
     *
     * @param strIntent 요청 intent name
     * @return 처리 가능여부
     */
    public static boolean isIntentAvailable(Context context, String strIntent) {
        final PackageManager packageManager = context.getPackageManager();
        final Intent intent = new Intent(strIntent);

        List<ResolveInfo> list =
                packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        return list.size() > 0;
    }

    /**
     * uri 에서 file 의 path 정보를 구한다.
     *
     * @param uri uri 값
     * @return 변환된 path
     */
    public static String getPathFromUri(Context context, Uri uri) {
        String strPath = "";
        try {
            ContentResolver resolver = context.getContentResolver();
            Cursor cursor = resolver.query(uri, null, null, null, null);

            try {
                cursor.moveToNext();
                strPath = cursor.getString(cursor.getColumnIndex("_data"));
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        } catch(Exception e) {
            strPath = uri.getPath();
        }

        return strPath;
    }
    /**
     * file 의 path 에서 uri 를 구한다.
     *
     * @param context 접근처리 context
     * @return 변환된 uri
     */
    public static Uri getUriFromPath(Context context, String strPath) {
        Uri uri = null;

        try {
            uri = Uri.parse(strPath);
            String path = uri.getPath();

            ContentResolver cr = context.getContentResolver();
            Cursor cur = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, "_data = ?", new String[]{path}, null);
            try {
                if (cur.moveToNext()) {
                    int nIdx = cur.getInt(cur.getColumnIndex("_id"));
                    uri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, nIdx);
                }
            } finally {
                if (cur != null) {
                    cur.close();
                }
            }
        } catch (Exception e) {
            LogTemp.error(e.toString());
        }

        return uri;
    }

    /**
     * 미디어 스캔
     *
     * @param file 미디어 스캔할 file
     */
    public static void initMounted(final Context context, File file) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            intent.setData(Uri.fromFile(file));
            context.sendBroadcast(intent);
        } else{
            context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://" +  Environment.getExternalStorageDirectory())));
        }
    }

    /**
     * 미디어 스캔
     *
     * @param context 접근처리 context
     * @param strPath 미디어 스캔할 file
     */
    public static void scanFile(Context context, String strPath) {
        MediaScannerConnection.scanFile(context, new String[]{strPath}, null, new MediaScannerConnection.OnScanCompletedListener() {
            public void onScanCompleted(String path, Uri uri) {
                LogTemp.error("미디어 스캔 성공!");
            }
        });
    }

    /**
     * 문자열을 hex 로 변환한다.
     *
     * @param bytes 원본 문자열
     * @return hex
     */
    public static String byteArrayToHex(byte[] bytes) {
        return byteArrayToHex(bytes, " ");
    }

    /**
     * 문자열을 구분자를 가지고 hex 로 변환한다.
     *
     * @param bytes 원본 문자열
     * @param strBowibja 구분자
     * @return hex
     */
    public static String byteArrayToHex(byte[] bytes, String strBowibja) {
        String strResult = "";
        StringBuffer sb;
        String strTemp;

        if ((bytes == null) || (bytes.length == 0)) {
            return null;
        }
        sb = new StringBuffer(bytes.length * 2);
        for(int i =0; i < bytes.length; i++){
            strTemp = "0"+ Integer.toHexString(0xFF & bytes[i]);
            sb.append(strTemp.substring(strTemp.length() - 2) + strBowibja);
        }
        strResult = sb.toString();

        return strResult;
    }

    /**
     * byte 를 mac 형태로 변환한다.
     *
     * @param bytes mac address 형태로 변환할 bytes
     * @return mac address
     */
    public static String byteArrayToMac(byte[] bytes) {
        return byteArrayToHex(bytes, ":");
    }

    /**
     * string 을 byte 형태로 변환한다.
     *
     * @param data string
     * @param strBowibja 구분자
     * @return hex data
     */
    public static byte[] hexToByteArray(String data, String strBowibja) {
        byte[] r_bRet = null;
        StringBuffer sbData;
        if ((data == null) || (data.length() == 0)) {
            return null;
        }
        String[] strTemp = data.split(strBowibja);
        int nLen = strTemp.length;
        r_bRet = new byte[nLen];
        sbData = new StringBuffer(nLen * 2);
        for (int i=0; i<nLen; i++) {
            r_bRet[i] = (byte)(0xFF & (Integer.parseInt(strTemp[i], 16)));
        }

        return r_bRet;
    }

    /**
     * 4 byte 에 들어 있는 data 를 int value 로 변환한다.
     * net 통신 데이터(big endian)을 intel 형태의 데이터 형식으로 변환
     *
     * @param bytes value
     * @return int value
     */
    public static int byteArrayToInt(byte[] bytes) {
        return ((bytes[0] & 0xFF) << 24)
                | ((bytes[1] & 0xFF) << 16)
                | ((bytes[2] & 0xFF) << 8)
                | ((bytes[3] & 0xFF) << 0);
    }

    /**
     * 4 byte value 를 CPP 의 int 형태로 변환한다.
     * intel 의 데이터(little endian)을 net 통신 데이터(big endian)을 intel 형태의 데이터 형식으로 변환
     *
     * @param bLength value
     * @return reverse int value
     */
    public static byte[] CPPFormInt(byte[] bLength) {
        byte[] r_bData = new byte[4];
        r_bData[0] = bLength[3];
        r_bData[1] = bLength[2];
        r_bData[2] = bLength[1];
        r_bData[3] = bLength[0];

        return r_bData;
    }

    /**
     * 생성된 bitmap 을 회수한다. 미사용 메모리 이므로 회수처리 해야 함.
     *
     * @param bitmap memory 처리할 bitmap
     */
    public static void bitmapRecycle(Bitmap bitmap) {
        if (bitmap != null) {
            bitmap.recycle();
        }
    }

    /**
     * 현재 view 에 있는 bitmap 를 파일로 생성한다.
     *
     * @param context 접근 컨텍스트
     * @param bitmap 파일로 생성할 bitmap
     */
    public static void saveBitmapToFileHide(final Context context, Bitmap bitmap, final String strFileName, final String strReverse) {
        OutputStream os = null;
        File filePname = new File(context.getExternalFilesDir( null).getAbsolutePath());
        try {
            filePname.createNewFile();
            os = new FileOutputStream(filePname.getPath() + "/" + strFileName);
            if (strReverse.equals("")) {
                MainActivity.s_imagePath[0] = filePname.getPath() + "/" + strFileName;
            } else if (strReverse.equals("prame1")) {
                String strTemp = MainActivity.s_imagePath[0];
                MainActivity.s_imagePath = new String[3];
                MainActivity.s_imagePath[0] = strTemp;
                MainActivity.s_imagePath[1] = filePname.getPath() + "/" + strFileName;
            } else {
                MainActivity.s_imagePath[2] = filePname.getPath() + "/" + strFileName;
            }
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, os);
        } catch (Exception e) {
            LogTemp.error(e.toString());
        } finally {
            try {
                if (os != null)
                    os.close();
            } catch (IOException e) {
                LogTemp.error(e.toString());
            }
        }
    }

    /**
     * 현재 view 에 있는 bitmap 를 파일로 생성한다.
     *
     * @param context 접근 컨텍스트
     * @param bitmap 파일로 생성할 bitmap
     * @return 생성된 파일 이름 full path
     */
    public static String saveBitmapToFileHide(final Context context, Bitmap bitmap, final String strFileName) {
        OutputStream os = null;
        String strPath = "";
        File filePname = new File(context.getExternalFilesDir( null).getAbsolutePath());

        try {
            filePname.createNewFile();
            strPath = filePname.getPath() + "/" + strFileName;
            os = new FileOutputStream(strPath);

            MainActivity.s_imagePath[0] = strPath;

            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, os);

        } catch (Exception e) {
            LogTemp.error(e.toString());
        } finally {
            try {
                if (os != null)
                    os.close();
            } catch (IOException e) {
                LogTemp.error(e.toString());
            }
        }
        return strPath;
    }

    /**
     * 해당 뷰가 터치 되었는지 구한다.
     *
     * @param view 체크할 view
     * @param nTouchX touch x
     * @param nTouchY touch y
     * @return
     */
    public static boolean chkTouchInside(View view, int nTouchX, int nTouchY) {

        int[] location = new int[2];
        view.getLocationOnScreen(location);
        int x = location[0];
        int y = location[1];

        if (nTouchX < x || nTouchX > (x + view.getWidth()) ||
                nTouchY < y || nTouchY > (y + view.getHeight())) {
            return false; // outside
        } else {
            return true; // inside
        }
    }

    /**
     * 상태바의 size를 구한다.
     * @return
     */
    public static int getStatusBarSize(Context context) {
        Rect rect = new Rect();
        Window win = ((Activity)context).getWindow();
        win.getDecorView().getWindowVisibleDisplayFrame(rect);
        int statusBarHeight = rect.top;
        win.findViewById(Window.ID_ANDROID_CONTENT).getTop();

        return statusBarHeight;
    }

    /**
     * bitmap 를 회전 시킨다.
     *
     * @param bitmap 원본 bitmap
     * @param nDegree 회전 각도
     * @return 변환된 bitmap
     */
    public static Bitmap imgRotate(Bitmap bitmap, float nDegree) {
        int nWidth = bitmap.getWidth();
        int nHeight = bitmap.getHeight();
        Matrix matrix = new Matrix();
        matrix.postRotate(nDegree);

        return Bitmap.createBitmap(bitmap, 0, 0, nWidth, nHeight, matrix, true);
    }

    /**
     * bitmap 을 sample storage 에 파일로 생성한다.
     *
     * @param bitmap 파일로 생성할 bitmap
     * @param strFileName 파일이름
     * @return 파일이름
     */
    public static String saveImageFile(Context context, Bitmap bitmap, final String strFileName) {
        OutputStream os = null;
        String strPath = "";
        File filePname = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), ComVal.NAME);

        if(!filePname.exists()) {
            filePname.mkdirs();
        }

        try {
            filePname.createNewFile();
            strPath = filePname.getPath() + "/" + strFileName;
            os = new FileOutputStream(strPath);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, os);

            scanFile(context, strPath);
        } catch (Exception e) {
            LogTemp.error(e.toString());
        } finally {
            try {
                if (os != null)
                    os.close();
            } catch (IOException e) {
                LogTemp.error(e.toString());
            }
        }

        return strPath;
    }

    /**
     * 현재 사용하고 있는 네트워크 정보를 얻어서 prefernce 에 정장한다.
     *
     * @param wifiManager WifiManager
     */
    public static void SaveNetworkInfo(WifiManager wifiManager) {
        Boolean isWifi = false;
        if (wifiManager.getWifiState() == WifiManager.WIFI_STATE_ENABLED ||
                wifiManager.getWifiState() == WifiManager.WIFI_STATE_ENABLING ) {
            isWifi = true;
        }

        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        int networkId = -1;
        String ssid = "";
        if (wifiInfo != null) {
            ssid = wifiInfo.getSSID();
            networkId = wifiInfo.getNetworkId();
            if (networkId == -1) // wifi is not active
                ssid = "";
        }


        // save into shard-preference
        if (isWifi) {
            MainActivity.s_editor.putString("bc_network_type", "WIFI");
            LogTemp.warning("SaveNetworkIwnfo():WIFI");
        } else {
            MainActivity.s_editor.putString("bc_network_type", "MOBILE");
            LogTemp.warning("SaveNetworkInfo():MOBILE");
        }
        MainActivity.s_editor.putString("bc_network_ssdid", ssid);
        MainActivity.s_editor.commit();
        LogTemp.warning("SaveNetworkInfo():" + ssid);
        LogTemp.warning("SaveNetworkInfo()-NetworkID:" + networkId);
    }

    /**
     * setting 에서 diveic phone number 를 얻는다. android os 에서 모든 사람의 phone number 를 가져 오지 못하기 때문에
     * 모든 사람의 phone number 를 구할수 없다.
     * 한국(KR)인 경우에만 국가코드(+82)를 0 으로 바꾸어 돌려주고, 그 외에는 빈 문자열을 돌려준다.
     *
     * @param context setting 접근 context
     * @return phone number string
     */
    public static String getDeviceMDN(Context context) {
        String r_Ret = "";
        String strCountry = getCountry(context);
        try {
            TelephonyManager tMgr =(TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
            String strPhoneNumber= tMgr.getLine1Number();

            // 국가 정보를 통해서 처리
            if (strCountry.equals("KR")) {
                r_Ret = strPhoneNumber.replace("+82", "0");
            } // if
        } catch(Exception e) {
            LogTemp.error(e.toString());
        }
        return r_Ret;
    }

    /**
     * 현재 디바이스에 설치된 패키지 정보 및 버전 정보를 읽어 온다.
     *
     * @param context context
     * @param strPackage package 명
     * @return 버전 있지 않은 경우 null 있는 경우 버전를 보낸다.
     */
    public static String isInstallPackage(Context context, String strPackage) {
        PackageManager pm = context.getPackageManager();
        try {
            PackageInfo pi = pm.getPackageInfo(strPackage, PackageManager.GET_META_DATA);
            if (pi != null) {
                return "" + pi.versionName;
            }
        } catch(PackageManager.NameNotFoundException e) {
        }
        return null;
    }

    /**
     * photobee logging
     *
     * @param context context
     * @param strSaveFilePath path
     */
    public static void saveLogPrintByImage(Context context, String[] strSaveFilePath, String strSomePrint) {
        if (strSaveFilePath.length > 0) {
            String strDisMac = MainActivity.s_prefs_main_info.getString("mac", "");

            if (!strDisMac.equals("") && strDisMac.length() > 5) {
                strDisMac = strDisMac.replaceAll("-", "");
            }

            // 현재 연결하고 있는 ap 의 이름을 읽어 온다.
            String strSSID = MainActivity.s_wfMgr.getConnectionInfo().getSSID();
            if (strSSID.equals("<unknown ssid>")) {
                strSSID = "";
            }

            // 여러 장 출력인 경우 장당 출력 수를 1 로 한다.
            if (strSaveFilePath.length != 1) {
                strSomePrint = "1";
            }

            SimpleDateFormat CurDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

            String strTotalCount = MainActivity.s_prefs_main_info.getString("total_count", "");
            try {
                if (!strSSID.equals("") && strSSID.toLowerCase().contains("photobee")) {
                    // [9-2]. 디렉토리 생성하기
                    String strDstFilePath = Environment.getExternalStorageDirectory().getAbsolutePath()+"/.pntgmdata";
                    File file = new File(strDstFilePath);
                    if (!file.exists()) {
                        file.mkdir();
                    }
                    /*
                    save into id file
                     */
                    String strDstFilePathId = strDstFilePath+"/.pntid";
                    File fileId = new File(strDstFilePathId);
                    String strDesId = ComFun.doDeEncryptLogFile(strSSID, "LOG_KEY_PLACEHOLDER", true);

                    if (!fileId.exists()) {
                        fileId.createNewFile();
                    }
                    FileOutputStream fosId = new FileOutputStream(fileId);
                    BufferedWriter bufferedId = new BufferedWriter(new OutputStreamWriter(fosId, "UTF-8"));
                    bufferedId.write(strDesId);
                    bufferedId.close();
                    fosId.close();

                    // 출력 이미지별 로그 생성
                    String strLog = "";
                    for ( int i = 0; i < strSaveFilePath.length; i++) {
                        String strAppName = strSaveFilePath[i];
                            if (strAppName.contains("CuratorP")) {
                                String tmp = strSaveFilePath[i];
                                File fileTemp = new File(tmp);
                                String strDesLogFileName = fileTemp.getName ();
                                strLog +=  strSSID + "@@" + Integer.parseInt(strDesLogFileName.substring(2, 6)) * Integer.parseInt(strSomePrint) + "@@" +
                                        CurDateFormat.format(new Date()) + "@@" +
                                        strDesLogFileName.substring(0,2) + "@@" +
                                        "Photobee" + "@@" +
                                        strDisMac + "@@" +
                                        strDesLogFileName + "@@"  +
                                        strTotalCount + "@@" + getCountry(context) + "##";
                            }
                    } // for

                    if (!strLog.equals("")) { // exist log
                        String strDstLogFileName = strDstFilePath+"/" + "pntlg.pbd";
                        File fp = new File(strDstLogFileName);
                        if ( fp.exists() && fp.length() > 0 ) {
                            try {
                                strLog = doReadLogFile(fp) + strLog;
                            } catch (Exception e) {

                            }
                        }
                        String strDesLog = ComFun.doDeEncryptLogFile(strLog, "LOG_KEY_PLACEHOLDER", true);

                        if (!fp.exists()) {
                            fp.createNewFile();
                        }
                        /*
                        save into log file
                         */
                        FileOutputStream fos = new FileOutputStream(fp);
                        BufferedWriter bufferedLog = new BufferedWriter(new OutputStreamWriter(fos, "UTF-8"));
                        bufferedLog.write(strDesLog);
                        bufferedLog.close();
                        fos.close();
                    } // if

                }
            } catch(Exception e1) {

            }

        } // if
    }

    /**
     * photobee logging
     *
     * @param fp file 정보
     * @return file 에서 읽은 내용
     */
    public static String doReadLogFile(File fp) {
        String strRet = "";

        try {
            StringBuffer sb = new StringBuffer();
            FileInputStream fis = new FileInputStream(fp);
            BufferedReader bufferedLog = new BufferedReader(new InputStreamReader(fis, "UTF-8"));

            for(;;) {
                String tmp = bufferedLog.readLine ();
                if (tmp == null) {
                    break;
                }
                sb.append(tmp);
            } // for

            bufferedLog.close();
            fis.close();

            strRet = doDeEncryptLogFile(sb.toString(), "LOG_KEY_PLACEHOLDER", false);
        } catch(Exception e) {
        }

        return strRet;
    }

    /**
     * photobee logging
     *
     * @param strData stirng 정보
     * @param strKey key
     * @return encrypt structure
     */
    public static String doDeEncryptLogFile(String strData, String strKey, Boolean bEncode) throws Exception {
        // AES/CBC/PKCS5Padding
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");

        byte[] keyBytes = new byte[16]; // byte array
        byte[] b = strKey.getBytes("UTF-8");
        // System.arraycopy(copy data, copy data index, var for save, var for save index, copy length) -- 0으로 채워짐
        int nLen = b.length;
        if (nLen > keyBytes.length) {
            nLen = keyBytes.length;
        }

        System.arraycopy(b, 0, keyBytes, 0, nLen);

        SecretKeySpec keySpec = new SecretKeySpec(keyBytes, "AES");
        IvParameterSpec ivSpec = new IvParameterSpec(keyBytes);

        String strOutData = "";

        if (bEncode) { // encode
            cipher.init(Cipher.ENCRYPT_MODE, keySpec, ivSpec);
            byte[] results = cipher.doFinal(strData.getBytes("UTF-8"));
            strOutData = Base64.encodeToString(results, Base64.DEFAULT);
        } else {
            cipher.init(Cipher.DECRYPT_MODE, keySpec, ivSpec);
            byte[] results = cipher.doFinal(Base64.decode(strData, Base64.DEFAULT));
            strOutData = new String(results,"UTF-8");
        }
        return strOutData;
    }

    /**
     * MD5 코드
     *
     *@param s
     * 코드화하고자 하는 문자열
     *@return
     * MD5 코드 변환 문자열
     */
    public static String md5(String s) {
        String encString="";
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(s.getBytes());
            byte messageDigest[] = digest.digest();

            // Create Hex String
            StringBuffer hexString = new StringBuffer();
            for (int i = 0; i < messageDigest.length; i++)
                hexString.append(String.format("%02x", 0xFF & messageDigest[i]));
            return hexString.toString();

        } catch (NoSuchAlgorithmException e){
            e.printStackTrace();
        }
        return encString;
    }

    /**
     * BASE64 코드
     *
     *@param str
     * 코드화하고자 하는 문자열
     *@return
     * BASE64 코드 변환 문자열
     */
    public static String getBase64encode(String str) {
        String base64encode = Base64.encodeToString(str.getBytes(), 0);
        return base64encode;
    }

    /**
     * BASE64 디코드
     *
     *@param str
     * 디코드화하고자 하는 문자열
     *@return
     * BASE64 디코드 변환 문자열
     */
    public static String getBase64decode(String str) {
        String base64decode = new String(Base64.decode(str, 0 ));
        return base64decode;
    }

    /**
     * URLEncoder
     *
     *@param str
     * 인코드화하고자 하는 문자열
     *@return
     * URLEncode 변환 문자열
     */
    public static String getURLEncode(String str) {
        try {
            String strRev = URLEncoder.encode(str, "utf-8");
            return strRev;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * URLDecoder
     *
     *@param str
     * 디코드화하고자 하는 문자열
     *@return
     * URLDecode 변환 문자열
     */
    public static String getURLDecode(String str) {
        try {
            String strRev = URLDecoder.decode(str, "utf-8");
            return strRev;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return "";
    }

    public static String getStringByName(Context context, String name) {
        Resources res = context.getResources();
        int id = res.getIdentifier(name, "string", context.getPackageName());
        if(id > 0)
            return res.getString(id);

        return "";
    }

    public static int bitmapOrientationRotate (int nBitmapOrientationValue) {

        int t_rotate = 0;
        if (nBitmapOrientationValue == 6) {
            t_rotate = 90;
        } else if (nBitmapOrientationValue == 3) {
            t_rotate = 180;
        } else if (nBitmapOrientationValue == 8) {
            t_rotate = 270;
        }

        return t_rotate;
    }

    /**
     * unsigned 1 byte byte array comverting
     *
     *@param val
     * integer value 값, 1바이트 리턴값
     *@return
     *
     */
    public static byte[] intTo1Bytes(int val) {
        byte[] bval = new byte[1];
        bval[0]=(byte)((val >>> 0) & 0x0FF);

        return bval;
    }

    /**
     * unsigned 2 byte byte array comverting
     *
     *@param val
     * integer value 값, 2바이트 리턴값
     *@return
     *
     */
    public static byte[] intTo2Bytes(int val) {
        byte[] bval = new byte[2];
        bval[0]=(byte)((val >>> 8) & 0x0FF);
        bval[1]=(byte)((val >>> 0) & 0x0FF);

        return bval;
    }

    /**
     4 byte strtoul
     *@return
     4 bytes
     */
    public static byte[] intToByteArray(int value) {
        byte[] byteArray = new byte[4];

        byteArray[0] = (byte)(value >> 24);
        byteArray[1] = (byte)(value >> 16);
        byteArray[2] = (byte)(value >> 8);
        byteArray[3] = (byte)value;

        return byteArray;
    }

    /**
     2 byte strtoul
     *@return
     2 bytes
     */
    public static byte[] shortToByteArray(short value) {
        byte[] byteArray = new byte[2];

        byteArray[0] = (byte)(value >> 8);
        byteArray[1] = (byte)value;

        return byteArray;
    }
}

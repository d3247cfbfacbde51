/*
 * Activity that composes a name tag. The user picks one of ten backgrounds in a gallery, toggles
 * between horizontal and vertical layout, and pans or zooms a copy of MainActivity.s_canvasBitmap
 * inside the tag. The text in s_infoArray is drawn beside the photo. onCreate builds the resource
 * tables and starts an ImageDrawTask. Each later change (gallery tap, rotate button,
 * "init_name_tag" broadcast) cancels the pending task and starts a new one, whose onPostExecute
 * lays out the views, calls infoGo and then photoViewDelayZoom. The confirm button captures the
 * composed frame, crops it to print proportions, stores it back in MainActivity.s_canvasBitmap,
 * broadcasts "re_image_load" to EditMain and finishes.
 */
package com.ixbenix.photoprinter.PhotoEdit;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.ixbenix.photoprinter.Common.ComFun;
import com.ixbenix.photoprinter.Common.LogTemp;
import com.ixbenix.photoprinter.ixbenix.BCService;
import com.ixbenix.photoprinter.x46.MainActivity;
import com.ixbenix.photoprinter.x46.R;

import java.util.ArrayList;

import uk.co.senab.photoview.PhotoView;

/*
 * 설명 : 사진 꾸미기에서 이름표 편집기
 */

public class EditNameTag extends Activity implements View.OnClickListener {


    /**
     * Holds this activity itself; later code casts it back to Activity to call finish().
     */
    private Context m_context;											// 현재 컨텍스트
    /**
     * Display width is the single measure for every size here: the preview square, the photo area,
     * the thumbnails and the text sizes.
     */
    private Display m_display;											// 스크린 사이즈 확인을 위한 디스플레이
    /**
     * Nine text fields drawn on the tag: 0 name, 1 position, 2 company, 3 to 8 contact and address
     * lines. onCreate refills them with labels each time, and infoGo draws whatever they hold at
     * each redraw. Entries 3 to 8 must be non-null, because infoGo calls equals("") on them, and
     * an empty string there hides that line.
     */
    public static String[] s_infoArray;

    /**
     * One time stamp is shared by gallery taps and button clicks, so an accepted click on either
     * restarts the waiting window for both.
     */
    private long m_clickTime;											// 클릭 간격

    /**
     * Chooses the background array, the photo placement and the text layout; only the rotate
     * button changes it.
     */
    private boolean m_isHorizontal;										// 이름표 방향

    private ProgressBar m_pbEditPrame;                                  //프로그레스 바
    private ImageView m_ivEditPramePrame;                               // 미리보기용 이름표
    private PhotoView m_photoView;

    /**
     * Filled in onCreate by resource name lookup and indexed by m_nameTagPoint, in the same order
     * as the gallery thumbnails.
     */
    private int[] m_drawableW1;											// 가로형 이름표 BG 리소스
    private int[] m_drawableH1;											// 세로형 이름표 BG 리소스

    private int m_rotate = 0;
    /**
     * Gallery position of the chosen background, 0 to 9; it indexes both background arrays, and
     * the value 5 switches the tag text to white.
     */
    private int m_nameTagPoint;											// 이름표 BG 선택 포인터

    private String m_prameName;

    /**
     * Thumbnail IDs in the gallery order; position n here selects background n in m_drawableW1 and
     * m_drawableH1, so both lists must keep the same length and order.
     */
    private ArrayList<Integer> m_arraySmall;                            // 이름표 갤러리 리소스 배열

    /**
     * Starts as a copy of MainActivity.s_canvasBitmap shown in the PhotoView. The confirm button
     * replaces it with the drawing cache and then with the cropped result. onClick treats null as
     * "image not ready".
     */
    private Bitmap m_bitmap;                                            //원본 비트맵
	/**
	 * Reused for two purposes: infoGo draws the text panel into it, and the confirm button draws
	 * the square print canvas into it.
	 */
	private Bitmap m_canvasBitmap;

    private Bitmap m_canvasBitmapPrame;                                 //그림 쉐이프 추가용 그림판(2배 크기)
    private Bitmap m_bitmapView;
    private ProgressDialog m_progressDialog;

    private Button m_btnEditPrameTopRight;                              // 상단 바 오른쪽 버튼
    private Button m_btn_edit_name_tag_top_rota;

    private ImageView m_ivEditPrameTopBack;                             // 상단 바 왼쪽 버튼
    private ImageView m_iv_edit_name_tag_info;                              //이름표 정보
    private FrameLayout m_fl_edit_name_tag_total;

    private RelativeLayout m_rlNameTagGalleryBg;                        // 갤러리 리스트 배경

    private GalleryImageAdapter m_galleryAdapter;                       // 갤러리 어댑터
    private Gallery m_gallery;                                          // 갤러리 뷰

    /**
     * The single pending redraw. Every trigger cancels it before starting a new one; a cancelled
     * AsyncTask skips onPostExecute, so only the newest state reaches the views.
     */
    private ImageDrawTask m_imageDrawTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        this.setContentView(R.layout.edit_name_tag);                  //레이아웃 세팅

        m_context = this;                                            //현재컨텍스트를 멤버변수에 넣어줌
        m_display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();

        m_ivEditPrameTopBack = (ImageView) findViewById(R.id.iv_edit_name_tag_top_back);            // 상단 바 왼쪽 버튼
        m_ivEditPrameTopBack.setOnClickListener(this);

        m_btnEditPrameTopRight = (Button) findViewById(R.id.btn_edit_name_tag_top_right);            // 상단 바 오른쪽 버튼
        m_btnEditPrameTopRight.setOnClickListener(this);
        m_btn_edit_name_tag_top_rota = (Button) findViewById(R.id.btn_edit_name_tag_top_rota);            // 회전버튼
        m_btn_edit_name_tag_top_rota.setOnClickListener(this);

        m_pbEditPrame = (ProgressBar) findViewById(R.id.pb_edit_name_tag);                            // 비트맵 생성 미리보기용
        m_ivEditPramePrame = (ImageView) findViewById(R.id.iv_edit_name_tag_prame);                  // 미리보기용 이름표
        m_iv_edit_name_tag_info = (ImageView) findViewById(R.id.iv_edit_name_tag_info);
        m_iv_edit_name_tag_info.setOnClickListener(this);
        m_fl_edit_name_tag_total = (FrameLayout) findViewById(R.id.fl_edit_name_tag_total);
        m_photoView = (PhotoView) findViewById(R.id.pv_edit_name_tag2);

        m_prameName = "";

        // Ten thumbnails, matching the ten background slots filled below; the adapter count comes
        // from this list.
        m_arraySmall = new ArrayList<>();                                            //리소스 ID를 리스트에 넣음
        m_arraySmall.add(R.drawable.nt_small_01);
        m_arraySmall.add(R.drawable.nt_small_02);
        m_arraySmall.add(R.drawable.nt_small_03);
        m_arraySmall.add(R.drawable.nt_small_04);
        m_arraySmall.add(R.drawable.nt_small_05);
        m_arraySmall.add(R.drawable.nt_small_06);
        m_arraySmall.add(R.drawable.nt_small_07);
        m_arraySmall.add(R.drawable.nt_small_08);
        m_arraySmall.add(R.drawable.nt_small_09);
        m_arraySmall.add(R.drawable.nt_small_10);


        m_gallery = (Gallery) findViewById(R.id.gallery_name_tag);                                // 갤러리 뷰
        m_gallery.setOnItemClickListener(m_galleryItemClickListener);

        // The adapter reads m_arraySmall directly for its count and images.
        m_galleryAdapter = new GalleryImageAdapter(m_arraySmall);
        m_gallery.setAdapter(m_galleryAdapter);

        m_rlNameTagGalleryBg = (RelativeLayout) findViewById(R.id.rl_name_tag_gallery_bg);    // 갤러리 리스트 배경

        // Listens for broadcasts with this action; it is registered here and unregistered in
        // onDestroy, so both must stay paired.
        IntentFilter intentFilter = new IntentFilter();                                    // INTENT를 이용해 수신할 브로드 캐스트 인텐트의 Action을 등록
        intentFilter.addAction("com.ixbenix.photoprinter.PhotoEdit.EditNameTag");
        registerReceiver(m_receiver, intentFilter);                                    // 브로드 캐스트 리시버에 Action 등록하고 등록시킨다.

        // Size 10 must match the loop below and the number of thumbnails.
        m_drawableW1 = new int[10];                                                            // 가로형 이름표 BG 리소스 초기화
        m_drawableH1 = new int[10];                                                            // 세로형 이름표 BG 리소스 초기화

        // Zero padding for two-digit names: i from 0 to 8 builds "wn101" to "wn109", and i = 9
        // drops the pad to build "wn110"; the "hn1" names follow the same pattern.
        String zero = "0";                                                                    // 0

        for (int i = 0; i < 10; i++) {                                                        // 첫번째 파라미터 해당 리소스의 이름
            if((i + 1) == 10) zero = "";                                                    // 두번째 파라미터 해당 리소스의 type을 명시(String에 drawable에 있을경우)
            // getIdentifier returns 0 when no drawable of that name exists, and getDrawable in
            // onPostExecute cannot load ID 0.
            m_drawableW1[i] =                                                                // 세번째 파라미터 현재 프로젝트의 패키지 이름
                    m_context.getResources().getIdentifier("wn1" + zero + (i + 1), "drawable", getPackageName());
            m_drawableH1[i] =
                    m_context.getResources().getIdentifier("hn1" + zero + (i + 1), "drawable", getPackageName());
        }

        // Opens with the first background in horizontal layout.
        m_nameTagPoint = 0;
        m_isHorizontal = true;

        // Bitmap.copy makes a separate mutable bitmap, so recycling m_bitmap in onDestroy leaves
        // MainActivity.s_canvasBitmap intact; the static bitmap must be set before this activity
        // starts.
        m_bitmap = MainActivity.s_canvasBitmap.copy(Bitmap.Config.ARGB_8888, true);
        //이름표에 나타나는 정보 배열 담기
        s_infoArray = new String[9];
        // Default labels, shown on the tag until other values replace them.
        s_infoArray[0] = "Name";
        s_infoArray[1] = "Position";
        s_infoArray[2] = "company name";
        s_infoArray[3] = "Mobile";
        s_infoArray[4] = "E-mail";
        s_infoArray[5] = "tel.";
        s_infoArray[6] = "WebSite";
        s_infoArray[7] = "Address";
        s_infoArray[8] = "Detailed Address";

        // First draw; the views stay hidden behind the progress bar until its onPostExecute runs.
        m_imageDrawTask = new ImageDrawTask();
        m_imageDrawTask.execute();
    }

    /**
     * doInBackground does no work. The constructor runs on the thread that creates the task, which
     * here is always the main thread (onCreate, click listeners, receiver). onPostExecute runs on
     * the main thread after the empty background step and does all the layout.
     */
    private class ImageDrawTask extends AsyncTask<String, String, String> {
        public ImageDrawTask() {
            // Hides the tag, photo and info panel and shows the progress bar; onPostExecute
            // reverses each of these.
            m_pbEditPrame.setVisibility(View.VISIBLE);
            m_ivEditPramePrame.setVisibility(View.INVISIBLE);
            m_photoView.setVisibility(View.INVISIBLE);
            m_iv_edit_name_tag_info.setVisibility(View.INVISIBLE);
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // Both parameter sets start as copies of the tag image's current parameters, so any
            // field not set below keeps that value.
            FrameLayout.LayoutParams layParPrame = new FrameLayout.LayoutParams(m_ivEditPramePrame.getLayoutParams());
            FrameLayout.LayoutParams layParPhoto = new FrameLayout.LayoutParams(m_ivEditPramePrame.getLayoutParams());
            // Receives the drawable ID of the chosen background for the current orientation.
            int temp = 0;
            if (m_isHorizontal) { //가로형 의 경우
                // The tag preview is a square whose side is the display width.
                layParPrame.width = m_display.getWidth();
                layParPrame.height = m_display.getWidth();
                layParPrame.gravity = Gravity.CENTER;

                // Photo area for a 1080 px wide display: width 1080/2/6*4 = 360, height
                // 1080/6*4/6*4 = 480. Integer division runs left to right, so the order of the
                // operations changes the result.
                layParPhoto.width = m_display.getWidth() / 2 / 6 * 4;
                layParPhoto.height = m_display.getWidth() / 6 * 4 / 6 * 4;
                // Left margin 1080/2/6 = 90 places the photo inside the left half; infoGo puts the
                // text in the right half.
                layParPhoto.leftMargin = m_display.getWidth() / 2 / 6;
                layParPhoto.gravity = Gravity.CENTER_VERTICAL;

                temp = m_drawableW1[m_nameTagPoint];
            } else {        //세로형의 경우
                layParPrame.width = m_display.getWidth();
                layParPrame.height = m_display.getWidth();
                layParPrame.gravity = Gravity.CENTER;

                layParPhoto.width = m_display.getWidth() / 2 / 6 * 4;
                layParPhoto.height = m_display.getWidth() / 6 * 4 / 6 * 4;
                // For 1080 px: (540 - 480) / 2 = 30 centres the 480 px tall photo vertically in
                // the top half; infoGo puts the text in the bottom half.
                layParPhoto.topMargin = (m_display.getWidth() / 2 - (m_display.getWidth() / 6 * 4 / 6 * 4)) / 2;
                layParPhoto.gravity = Gravity.CENTER_HORIZONTAL;

                temp = m_drawableH1[m_nameTagPoint];
            }

            // Runs before the views are shown, and reads the same m_isHorizontal and
            // m_nameTagPoint as this layout.
            infoGo();
            // The outer frame gets the same square size as the background, so the drawing cache
            // taken on confirm covers exactly the tag.
            m_fl_edit_name_tag_total.setLayoutParams(layParPrame);
            m_ivEditPramePrame.setLayoutParams(layParPrame);                    //생성되는 명찰 배경 사이즈
            m_ivEditPramePrame.setVisibility(View.VISIBLE);                        //이미지 그리는 동안 프로그레스 바를 띄우기 위한 비가시(invisible) 성질 해제
            m_ivEditPramePrame.setImageDrawable(m_context.getResources().getDrawable(temp));    //이미지 객체에 true면 가로형 이미지리소스를 false면 세로형이미지 리소스를 사용

            m_photoView.setLayoutParams(layParPhoto);
            m_photoView.setImageBitmap(m_bitmap);
            m_photoView.setVisibility(View.VISIBLE);
            // Reset zoom is scheduled only after the new layout parameters are set.
            photoViewDelayZoom();
            m_iv_edit_name_tag_info.setVisibility(View.VISIBLE);

            // The progress bar is hidden last, after every view has been made visible.
            m_pbEditPrame.setVisibility(View.INVISIBLE);
        }

        @Override
        protected String doInBackground(String... removeAll) {
            return null;
        }
    }

    private void ImageGOGO() { //이미지를 보내기 위한 메소드
        if (m_bitmap != null) { //기존 비트맵 해제
            m_bitmap.recycle();
            m_bitmap = null;
        }
        int height;
        int width;

        Matrix matrix = m_photoView.getDisplayMatrix();

        height = BCService.PHOTO_SIZE_LONG;
        float preHeight = m_photoView.getHeight();
        float preWidth = m_photoView.getWidth();

        width = BCService.PHOTO_SIZE_SHORT;

        if (MainActivity.s_isHeightLong) { //세로형으로 변경한다면
            m_bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            matrix.postScale(width / preWidth, height / preHeight);
        } else { //가로형
            m_bitmap = Bitmap.createBitmap(height, width, Bitmap.Config.ARGB_8888);
            matrix.postScale(height / preWidth, width / preHeight);
        }
        Canvas canvas = new Canvas(m_bitmap);
        canvas.drawBitmap(m_canvasBitmapPrame, matrix, null);

        MainActivity.s_canvasBitmap = m_bitmap.copy(Bitmap.Config.ARGB_8888, true);
        ComFun.sendBC(m_context, "com.ixbenix.photoprinter.PhotoEdit.EditMain", "re_image_load");
        ((Activity) m_context).finish(); //현재 엑티비티를 종료한다.
    }

    /**
     * Redraws only when a different background is picked; tapping the current one again does
     * nothing.
     */
    private AdapterView.OnItemClickListener m_galleryItemClickListener = new AdapterView.OnItemClickListener() {
        public void onItemClick(
                AdapterView<?> parent, View view, int position, long id) {
            if (ComFun.checkToTime(m_clickTime, 500)) {
                m_clickTime = System.currentTimeMillis();
                if (m_nameTagPoint != position) {
                    m_nameTagPoint = position;

                    if(m_imageDrawTask != null){
                        m_imageDrawTask.cancel(true);
                        m_imageDrawTask = null;
                    }
                    m_imageDrawTask = new ImageDrawTask();
                    m_imageDrawTask.execute();

                }
            }
        }
    };

    public class GalleryImageAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        private ImageView m_ivChoiceImage;

        public GalleryImageAdapter(ArrayList<Integer> mImageSource) {
            inflater = (LayoutInflater) m_context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        public int getCount() {
            // The count comes from the activity's m_arraySmall list.
            return m_arraySmall.size();
        }

        /**
         * Item and ID are both the position, which the click listener uses as the background
         * index.
         */
        public Object getItem(int position) {
            return position;
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses a recycled row when the Gallery supplies one and inflates a new one
            // otherwise.
            if (convertView == null) convertView = inflater.inflate(R.layout.sticker_choice, null);

            m_ivChoiceImage = (ImageView) convertView.findViewById(R.id.iv_sticker_choice_image);

            FrameLayout.LayoutParams layParChoice = new FrameLayout.LayoutParams(m_ivChoiceImage.getLayoutParams());
            // Square thumbnails one sixth of the display width, 180 px on a 1080 px display, with
            // 10 px margins on each side.
            layParChoice.height = m_display.getWidth() / 6;
            layParChoice.width = m_display.getWidth() / 6;
            layParChoice.setMargins(10, 10, 10, 10);

            m_ivChoiceImage.setLayoutParams(layParChoice);

            m_ivChoiceImage.setImageDrawable(m_context.getResources().getDrawable(m_arraySmall.get(position)));

            convertView.setTag(m_ivChoiceImage);
            return convertView;
        }
    }



    @Override
    public void onClick(View v) {
        // m_clickTime is updated only when the check passes, so the next check measures from the
        // last accepted click.
        if (ComFun.checkToTime(m_clickTime, 500)) {
            m_clickTime = System.currentTimeMillis();

            // Every button is blocked with a toast while m_bitmap is null.
            if (m_bitmap == null) {
                Toast toast = Toast.makeText(m_context, m_context.getString(R.string.msg_wait_image), Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            } else {
                switch (v.getId()) {
                    case R.id.btn_edit_name_tag_top_right:
                    {
                        // Captures the frame as it is drawn on screen: background, panned and
                        // zoomed photo, and text panel.
                        m_fl_edit_name_tag_total.buildDrawingCache();
                        m_bitmap = m_fl_edit_name_tag_total.getDrawingCache();
                        int height = BCService.PHOTO_SIZE_LONG;
                        int width = BCService.PHOTO_SIZE_SHORT;
                        // Crop offset that centres the short side within the long side. For
                        // example, with a long side of 1800 and a short side of 1200, temp = 300.
                        int temp = (height - width) / 2;
                        // The captured frame is square, so stretching it into a long-side square
                        // keeps its proportions.
                        m_canvasBitmap = Bitmap.createBitmap(height, height, Bitmap.Config.ARGB_8888);

                        Canvas canvas = new Canvas(m_canvasBitmap);
                        // Turns on antialiasing and bitmap filtering so the scaled capture is
                        // smoothed.
                        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
                        // A null source rectangle draws the whole capture into the full square.
                        canvas.drawBitmap(m_bitmap, null, new Rect(0, 0, height, height), null);

                        // With the example sizes, horizontal keeps rows 300 to 1499 at full width
                        // (1800 x 1200); vertical keeps columns 300 to 1499 at full height (1200 x
                        // 1800).
                        if (m_isHorizontal) { //가로형: 가운데에서 세로 길이를 짧은 변만큼 잘라낸다.
                            m_bitmap = Bitmap.createBitmap(m_canvasBitmap, 0, temp, height, width);
                        } else { //세로형: 가운데에서 가로 길이를 짧은 변만큼 잘라낸다.
                            m_bitmap = Bitmap.createBitmap(m_canvasBitmap, temp, 0, width, height);
                        }
                        // A copy is stored, so the static bitmap stays independent of m_bitmap.
                        // EditMain is asked to reload it, and this activity closes.
                        MainActivity.s_canvasBitmap = m_bitmap.copy(Bitmap.Config.ARGB_8888, true);
                        ComFun.sendBC(m_context, "com.ixbenix.photoprinter.PhotoEdit.EditMain", "re_image_load");
                        ((Activity) m_context).finish();
                    }
                    return;
                        // Flips the orientation and the button image, then redraws with the other
                        // background set.
                        case R.id.btn_edit_name_tag_top_rota:
                    {
                        if(m_isHorizontal){     // 현재 가로모드 일때
                            m_btn_edit_name_tag_top_rota.setBackgroundResource(R.drawable.p16_high_btn_on);//세로 모드로 전환
                            m_isHorizontal = false;
                        }else{   // 현재 세로 모드 일때
                            m_btn_edit_name_tag_top_rota.setBackgroundResource(R.drawable.p16_width_btn_on);//가로모드로 전환
                            m_isHorizontal = true;
                        }

                        if(m_imageDrawTask != null){
                            m_imageDrawTask.cancel(true);
                            m_imageDrawTask = null;
                        }
                        m_imageDrawTask = new ImageDrawTask();
                        m_imageDrawTask.execute();

                    }
                    return;
                    // Closes without writing anything back to MainActivity.
                    case R.id.iv_edit_name_tag_top_back://상단바의 왼쪽버튼
                    {
                        ((Activity) m_context).finish();//현재 엑티비티를 종료한다.
                        break;
                    }
                    // Opens the text editor screen; this activity redraws when it later receives
                    // an "init_name_tag" broadcast.
                    case R.id.iv_edit_name_tag_info:
                        startActivity(new Intent(m_context, EditNameTagText.class));
                        break;
                }
            }
        }
    }

    /**
     * Draws the s_infoArray texts into a new bitmap and places the info ImageView over the half of
     * the tag that the photo does not use.
     */
    private void infoGo() {
        FrameLayout.LayoutParams layParInfo = new FrameLayout.LayoutParams(m_ivEditPramePrame.getLayoutParams());
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        // Only background index 5 gets white text; all the others get black.
        if (m_nameTagPoint == 5) paint.setColor(m_context.getResources().getColor(R.color.white_color));        //텍스트 색상
        else paint.setColor(m_context.getResources().getColor(R.color.black_color));

        // For a 1080 px display these give 90, 49 and 36 px text sizes.
        int bigpoint = m_display.getWidth() / 12;
        int midpoint = m_display.getWidth() / 22;
        int smallpoint = m_display.getWidth() / 30;
        float height;

        paint.setTextSize(midpoint);
        // The width of one glyph at the middle size serves as the line spacing for contact lines.
        height = paint.measureText("강");

        // Each non-empty contact line takes the next slot, so empty fields leave no gap. With only
        // Mobile and Address set, Mobile goes one step below the base line and Address two steps
        // below.
        int line = 1;                                                    // 연락처 정보 줄 위치

        if (m_isHorizontal) {
            // Panel width is half the display and its left margin is the other half, which keeps
            // it in the right half; its height comes from MainActivity.s_ssbb cut to an int.
            int aBB = (int)MainActivity.s_ssbb;
            int orW1 = m_display.getWidth() / 2;
            int orH1 = aBB;
            layParInfo.width = orW1;
            layParInfo.height = orH1;
            layParInfo.leftMargin = orW1;
            layParInfo.gravity = Gravity.CENTER_VERTICAL;

            // A new panel bitmap is created on every redraw.
            m_canvasBitmap = Bitmap.createBitmap(orW1, orH1, Bitmap.Config.ARGB_4444);

            Canvas canvas = new Canvas(m_canvasBitmap);
            canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
            paint.setTextSize(smallpoint);
            // Contact lines start one step below orH1/2, the line where the company name is drawn.
            if (!s_infoArray[3].equals("")) {        //번호
                canvas.drawText(s_infoArray[3], 0, ((orH1 / 2) + line++ * height), paint);
            }
            if (!s_infoArray[4].equals("")) {        //이메일
                canvas.drawText(s_infoArray[4], 0, ((orH1 / 2) + line++ * height), paint);
            }
            if (!s_infoArray[5].equals("")) {        //tel
                canvas.drawText(s_infoArray[5], 0, ((orH1 / 2) + line++ * height), paint);
            }
            if (!s_infoArray[6].equals("")) {        //website
                canvas.drawText(s_infoArray[6], 0, ((orH1 / 2) + line++ * height), paint);
            }
            if (!s_infoArray[7].equals("")) {        //주소정보
                canvas.drawText(s_infoArray[7], 0, ((orH1 / 2) + line++ * height), paint);
            }
            if (!s_infoArray[8].equals("")) {        //상세주소정보
                // The last field uses the current slot without increasing it, since no line
                // follows.
                canvas.drawText(s_infoArray[8], 0, ((orH1 / 2) + line * height), paint);
            }

            // Header lines at fixed fractions of the panel height. With orH1 = 540: position at
            // 108, name at 168, company at 270.
            paint.setTextSize(smallpoint);
            canvas.drawText(s_infoArray[1], 0, (orH1 / 5), paint);        //포지션
            paint.setTextSize(bigpoint);
            // The bold typeface stays on the paint, so the company line drawn after the name is
            // bold as well.
            paint.setTypeface(Typeface.create((String) null, Typeface.BOLD));
            canvas.drawText(s_infoArray[0], 0, (int)(orH1/3.2), paint);                //이름
            paint.setTextSize(smallpoint);
            canvas.drawText(s_infoArray[2], 0, (orH1 / 2), paint);        //회사

        } else { //세로형이면
            // Vertical layout: the panel's top margin of half the display width places it in the
            // bottom half, and its width comes from MainActivity.s_ssbb.
            int orW2 = (int) MainActivity.s_ssbb;
            int orH2 = m_display.getWidth() / 2;
            layParInfo.width = orW2;
            layParInfo.height = orH2;
            layParInfo.topMargin = orH2;
            layParInfo.gravity = Gravity.CENTER_HORIZONTAL;

            m_canvasBitmap = Bitmap.createBitmap(orW2, orH2, Bitmap.Config.ARGB_4444);

            Canvas canvas = new Canvas(m_canvasBitmap);
            canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));

            paint.setTextSize(smallpoint);
            // Lines are indented by orW2/12 and start one step below orH2/2.4, where the company
            // is drawn; with orH2 = 540 that base is 225.
            if (!s_infoArray[3].equals("")) {        //번호
                canvas.drawText(s_infoArray[3], orW2 / 12, (int) (orH2 / 2.4) + (line++) * height, paint);
            }
            if (!s_infoArray[4].equals("")) {        //이메일
                canvas.drawText(s_infoArray[4], orW2 / 12, (int) (orH2 / 2.4) + (line++) * height, paint);
            }
            if (!s_infoArray[5].equals("")) {        //tel
                canvas.drawText(s_infoArray[5], orW2 / 12, (int) (orH2 / 2.4) + (line++) * height, paint);
            }
            if (!s_infoArray[6].equals("")) {        //website
                canvas.drawText(s_infoArray[6], orW2 / 12, (int) (orH2 / 2.4) + (line++) * height, paint);
            }
            if (!s_infoArray[7].equals("")) {        //주소정보
                canvas.drawText(s_infoArray[7], orW2 / 12, (int) (orH2 / 2.4) + (line++) * height, paint);
            }
            if (!s_infoArray[8].equals("")) {        //상세주소정보
                canvas.drawText(s_infoArray[8], orW2 / 12, (int) (orH2 / 2.4) + line * height, paint);
            }

            // Centred by measured width. The position is measured at the small size, and the name
            // only after the switch to the large bold size, so each centre uses its own drawn
            // width. With orH2 = 540 the name sits at 90, above the position at 135.
            canvas.drawText(s_infoArray[1], (orW2 - paint.measureText(s_infoArray[1])) / 2, (orH2 / 4), paint);                                    //포지션
            paint.setTextSize(bigpoint);
            paint.setTypeface(Typeface.create((String) null, Typeface.BOLD));
            canvas.drawText(s_infoArray[0], (orW2 - paint.measureText(s_infoArray[0])) / 2, (orH2 / 6), paint);                                    //이름
            paint.setTextSize(smallpoint);
            canvas.drawText(s_infoArray[2], orW2 / 12, (int) (orH2 / 2.4), paint);        //회사
        }

        // The new panel replaces the previous image in the info view.
        m_iv_edit_name_tag_info.setLayoutParams(layParInfo);
        m_iv_edit_name_tag_info.setImageBitmap(m_canvasBitmap);
    }

    /**
     * Reacts to the "result" extra. An intent without it is ignored, and the two values are
     * checked independently.
     */
    private BroadcastReceiver m_receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String _result = intent.getStringExtra("result");
            if (_result == null) return;

            if (_result.equals("init_name_tag")) { //이름표 셋팅
                if(m_imageDrawTask != null){
                    m_imageDrawTask.cancel(true);
                    m_imageDrawTask = null;
                }
                m_imageDrawTask = new ImageDrawTask();
                m_imageDrawTask.execute();
            }
            if (_result.equals("finish")){
                ((Activity) m_context).finish();
            }
        }
    };

    /**
     * The zoom is posted 500 ms later on the main thread, and the view's width and height are read
     * only when it runs. The maximum is raised to 6 for pinching, and the photo is set to 2x about
     * its centre without animation.
     */
    private void photoViewDelayZoom() {
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                m_photoView.setMaximumScale(6);
                m_photoView.setScale(2, m_photoView.getWidth() / 2.0f, m_photoView.getHeight() / 2.0f, false);
            }
        }, 500);
    }

    private void setBitmapScail() {
        int ww = ComFun.getBitmapOfWidth(MainActivity.s_imagePath[0]);
        int hh = ComFun.getBitmapOfHeight(MainActivity.s_imagePath[0]);
        String type = MainActivity.s_type;

        BitmapFactory.Options options = new BitmapFactory.Options();
        int scale = 0;
        scale = ComFun.getImageSampleLarge(ww, hh, type);
        try {
            options.inSampleSize = scale;
            options.inDither = true;
            m_bitmap = MainActivity.s_canvasBitmap.copy(Bitmap.Config.ARGB_8888, true);

            m_canvasBitmap = Bitmap.createBitmap(m_bitmap.getWidth()*2, m_bitmap.getHeight()*2, Bitmap.Config.ARGB_4444);
            m_canvasBitmapPrame = Bitmap.createBitmap(m_bitmap.getWidth()*2, m_bitmap.getHeight()*2, Bitmap.Config.ARGB_8888);

            if (m_bitmap.getHeight() > 2000) {
                m_canvasBitmap = Bitmap.createBitmap(m_bitmap.getWidth()*2, 4000, Bitmap.Config.ARGB_4444);
                m_canvasBitmapPrame = Bitmap.createBitmap(m_bitmap.getWidth()*2, 4000, Bitmap.Config.ARGB_8888);
            } else if(m_bitmap.getWidth() > 2000){
                m_canvasBitmap = Bitmap.createBitmap(4000, m_bitmap.getHeight()*2, Bitmap.Config.ARGB_4444);
                m_canvasBitmapPrame = Bitmap.createBitmap(4000, m_bitmap.getHeight()*2, Bitmap.Config.ARGB_8888);
            } else if(m_bitmap.getHeight() > 2000 && m_bitmap.getWidth()>2000){
                m_canvasBitmap = Bitmap.createBitmap(4000, 4000, Bitmap.Config.ARGB_4444);
                m_canvasBitmapPrame = Bitmap.createBitmap(4000, 4000, Bitmap.Config.ARGB_8888);
            } else {
                m_canvasBitmap = Bitmap.createBitmap(m_bitmap.getWidth()*2, m_bitmap.getHeight()*2, Bitmap.Config.ARGB_4444);
                m_canvasBitmapPrame = Bitmap.createBitmap(m_bitmap.getWidth()*2, m_bitmap.getHeight()*2, Bitmap.Config.ARGB_8888);
            }

            Canvas canvas = new Canvas(m_canvasBitmap);

            Paint paint = new Paint();
            Paint paint2 = new Paint();

            canvas.drawBitmap(m_bitmap, canvas.getWidth() / 4, canvas.getHeight() / 4, paint);

            Canvas canvas2 = new Canvas(m_canvasBitmapPrame);

            canvas2.drawBitmap(m_bitmap, canvas.getWidth() / 4, canvas.getHeight() / 4, paint2);

        } catch (OutOfMemoryError ex) {
            LogTemp.error(ex.toString());
            ComFun.sendBC(m_context, "com.ixbenix.photoprinter.x46.MainActivity", "outofmemory");
        }
    }

    @Override
    protected void onDestroy() {                            // 실행 종료시 각종 객체를 해제 또는 라이프 사이클에선 실행 순서에 유의
        // The receiver registered in onCreate is removed at the end of this method.
        super.onDestroy();
        // A draw task still running keeps its bitmaps; they are left to the collector.
        boolean drawing = m_imageDrawTask != null && m_imageDrawTask.getStatus() != AsyncTask.Status.FINISHED;

        // Cancelling stops a pending onPostExecute from touching views after destruction.
        if(m_imageDrawTask != null){
            m_imageDrawTask.cancel(true);
            m_imageDrawTask = null;
        }
        if(!drawing && m_canvasBitmapPrame !=null){
            m_canvasBitmapPrame.recycle();
            m_canvasBitmapPrame = null;
        }
        if(!drawing && m_canvasBitmap != null){
            m_canvasBitmap.recycle();
            m_canvasBitmap =null;
        }
        if (!drawing && m_bitmap != null){
            m_bitmap.recycle();
            m_bitmap =null;
        }
        if(!drawing && m_bitmapView != null){
            m_bitmapView.recycle();
            m_bitmapView=null;
        }
        if (m_progressDialog != null) {
            m_progressDialog.cancel();
            m_progressDialog = null;
        }
        unregisterReceiver(m_receiver);
    }
}

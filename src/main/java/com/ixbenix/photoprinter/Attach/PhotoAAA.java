/*
 * Lists the device's photo folders (MediaStore image buckets) and opens PhotoCCC for the folder
 * the user taps. On creation it sets up the shared ImageLoader, registers a broadcast receiver and
 * starts AlbumTask. AlbumTask scans MediaStore off the main thread and builds one Data per bucket
 * with its photo count and newest image id, putting the first bucket named Camera in front. When
 * the scan ends, the first folder becomes a large list header and the rest are packed three per
 * row into DataThree objects that PhotoAlbumAdapter draws as square cells. The receiver can show a
 * blocking wait dialog, close the screen or call initAlbum again to rebuild the list, and
 * onDestroy cancels the task, unregisters the receiver and closes the cursors.
 */
package com.ixbenix.photoprinter.Attach;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ixbenix.photoprinter.Common.ComFun;
import com.ixbenix.photoprinter.Common.LogTemp;
import com.ixbenix.photoprinter.Setting.MainSetting;
import com.ixbenix.photoprinter.x46.R;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Acts as the click listener for the top bar buttons and the header folder; taps on the
 * three-per-row cells go to PhotoAlbumAdapter's own listener instead.
 */
public class PhotoAAA extends Activity implements View.OnClickListener // 폰에 있는 앨범폴더 표시하는 액티비티
{
    /**
     * Set to this activity in onCreate; the casts of it to Activity are what finish the screen.
     */
    private Context m_context;
    private ListView m_listView;
    private ProgressDialog m_progressDialog;
    private PhotoAlbumAdapter m_adapter;
    private View m_headerView;
    /**
     * m_cursorBucket holds every image row sorted by bucket name for the whole scan;
     * m_cursorImageCount is reassigned for each new bucket and closed as soon as its count and
     * newest id are read.
     */
    private Cursor m_cursorBucket, m_cursorImageCount;
    /**
     * Only the latest task is kept; initAlbum cancels the previous one before starting another.
     */
    private AlbumTask m_albumTask;

    /**
     * One Data per bucket found by AlbumTask; onPostExecute moves its first entry to the header
     * and removes it, so afterwards it holds only the folders shown in rows.
     */
    private ArrayList<Data> m_arrayList;
    /**
     * Rows of up to three folders built from m_arrayList in onPostExecute; PhotoAlbumAdapter takes
     * its row count from this list.
     */
    private ArrayList<DataThree> m_arrayListThree;

    private TextView m_tvPhotoAlbumNotImage, m_tvTopPayHave, m_tvInputCountry;
    private ImageView m_ivPhotoAlbumTopSetting, m_ivPhotoAlbumTopPay, m_ivPhotoAlbumTopCamera;

    public static String[] s_imagePath;
    public static float s_ssbb;
    public static String s_type, s_phoneNum, s_passNum = "", s_imagePathSendJPEG = "";
    public static boolean s_isPass = false, s_isHeightLong = false;
    public static byte[] s_phoneArray;

    /**
     * Assigned from the input-method system service on each onCreate and exposed statically so
     * other classes can reach it without an instance of this activity.
     */
    public static InputMethodManager s_imm;
    /**
     * Default display, read once in onCreate; its width sizes the header, the cells and the cached
     * bitmaps.
     */
    private Display m_display;
    /**
     * Time of the last accepted click, shared by this activity's onClick and the adapter's
     * onClick, so taps on row cells, the header and the back button are throttled against one
     * timestamp.
     */
    private long m_clickTime;
    public static String sm_regId;

    /**
     * Views of the single large header cell, filled once in onPostExecute; unlike CellHolder it is
     * not stored as a view tag.
     */
    static class HeaderHolder {
        FrameLayout flPhotoAlbumListCellTop;
        ImageView ivPhotoAlbum;
        TextView tvPhotoAlbumName;
        TextView tvPhotoAlbumCount;
    }

    /**
     * Views of the three cells in one list row, suffixes _1 to _3 matching the three slots; stored
     * as the row view's tag so a recycled row skips the findViewById lookups.
     */
    static class CellHolder {
        ImageView ivPhotoAlbum_1;
        ImageView ivPhotoAlbumBg_1;
        FrameLayout flPhotoAlbumListCellDown_1;
        LinearLayout llPhotoAlbumListCellDownBg_1;
        TextView tvPhotoAlbumName_1;
        TextView tvPhotoAlbumCount_1;

        ImageView ivPhotoAlbum_2;
        ImageView ivPhotoAlbumBg_2;
        FrameLayout flPhotoAlbumListCellDown_2;
        LinearLayout llPhotoAlbumListCellDownBg_2;
        TextView tvPhotoAlbumName_2;
        TextView tvPhotoAlbumCount_2;

        ImageView ivPhotoAlbum_3;
        ImageView ivPhotoAlbumBg_3;
        FrameLayout flPhotoAlbumListCellDown_3;
        LinearLayout llPhotoAlbumListCellDownBg_3;
        TextView tvPhotoAlbumName_3;
        TextView tvPhotoAlbumCount_3;
    }

    /**
     * Draws m_arrayListThree as one DataThree per list row and handles taps on the row cells; each
     * filled cell's tag carries the row's DataThree so onClick knows which bucket to open.
     */
    private class PhotoAlbumAdapter extends ArrayAdapter<Object> implements View.OnClickListener {
        private int resource;
        private ArrayList<DataThree> item;
        private int checkPoint;

        public PhotoAlbumAdapter(Context _context, int _resource, ArrayList<DataThree> _item) {
            super(_context, _resource);
            item = _item;
            resource = _resource;
            checkPoint = 1;
        }

        /**
         * Returns the number of three-folder rows, not the number of folders; e.g. 7 folders below
         * the header give 3 rows.
         */
        @Override
        public int getCount() {
            return m_arrayListThree.size();
        }

        /**
         * Builds or recycles a row view, clears all three slots, then fills slot 1 always and
         * slots 2 and 3 only when their bucket id is non-empty, because DataThree leaves unset
         * slots as empty strings.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;
            CellHolder holder = null;
            // Only a freshly inflated row needs its views looked up and sized; a recycled row
            // already carries its holder from an earlier call.
            if (v == null) {
                LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = vi.inflate(resource, parent, false);
                holder = new CellHolder();

                // 리스트뷰에 한 칸에 3개의 폴더를 보이기위한 변수들
                holder.llPhotoAlbumListCellDownBg_1 = (LinearLayout) v.findViewById(R.id.ll_photo_album_list_cell_down_bg_1);
                holder.llPhotoAlbumListCellDownBg_1.setOnClickListener(this);
                holder.flPhotoAlbumListCellDown_1 = (FrameLayout) v.findViewById(R.id.fl_photo_album_list_cell_down_1);
                // Each cell frame is made square at a third of the display width so three fit
                // across; e.g. width 1080 gives 360 by 360. The same params object is given to all
                // three frames.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(holder.flPhotoAlbumListCellDown_1.getLayoutParams());
                params.height = m_display.getWidth() / 3;
                params.width = m_display.getWidth() / 3;
                holder.flPhotoAlbumListCellDown_1.setLayoutParams(params);
                holder.ivPhotoAlbum_1 = (ImageView) v.findViewById(R.id.iv_photo_album_list_cell_down_1);
                holder.ivPhotoAlbumBg_1 = (ImageView) v.findViewById(R.id.iv_photo_album_list_cell_down_bg_1);
                holder.tvPhotoAlbumName_1 = (TextView) v.findViewById(R.id.tv_photo_album_list_cell_name_down_1);
                holder.tvPhotoAlbumCount_1 = (TextView) v.findViewById(R.id.tv_photo_album_list_cell_count_down_1);

                holder.llPhotoAlbumListCellDownBg_2 = (LinearLayout) v.findViewById(R.id.ll_photo_album_list_cell_down_bg_2);
                holder.llPhotoAlbumListCellDownBg_2.setOnClickListener(this);
                holder.flPhotoAlbumListCellDown_2 = (FrameLayout) v.findViewById(R.id.fl_photo_album_list_cell_down_2);
                holder.flPhotoAlbumListCellDown_2.setLayoutParams(params);
                holder.ivPhotoAlbum_2 = (ImageView) v.findViewById(R.id.iv_photo_album_list_cell_down_2);
                holder.ivPhotoAlbumBg_2 = (ImageView) v.findViewById(R.id.iv_photo_album_list_cell_down_bg_2);
                holder.tvPhotoAlbumName_2 = (TextView) v.findViewById(R.id.tv_photo_album_list_cell_name_down_2);
                holder.tvPhotoAlbumCount_2 = (TextView) v.findViewById(R.id.tv_photo_album_list_cell_count_down_2);

                holder.llPhotoAlbumListCellDownBg_3 = (LinearLayout) v.findViewById(R.id.ll_photo_album_list_cell_down_bg_3);
                holder.llPhotoAlbumListCellDownBg_3.setOnClickListener(this);
                holder.flPhotoAlbumListCellDown_3 = (FrameLayout) v.findViewById(R.id.fl_photo_album_list_cell_down_3);
                holder.flPhotoAlbumListCellDown_3.setLayoutParams(params);
                holder.ivPhotoAlbum_3 = (ImageView) v.findViewById(R.id.iv_photo_album_list_cell_down_3);
                holder.ivPhotoAlbumBg_3 = (ImageView) v.findViewById(R.id.iv_photo_album_list_cell_down_bg_3);
                holder.tvPhotoAlbumName_3 = (TextView) v.findViewById(R.id.tv_photo_album_list_cell_name_down_3);
                holder.tvPhotoAlbumCount_3 = (TextView) v.findViewById(R.id.tv_photo_album_list_cell_count_down_3);
                // The click areas get the same third-width so each name and count lines up under
                // its image; the other values are copied from the first name text view's layout
                // params.
                LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(holder.tvPhotoAlbumName_1.getLayoutParams());
                params2.width = m_display.getWidth() / 3;
                holder.llPhotoAlbumListCellDownBg_1.setLayoutParams(params2);
                holder.llPhotoAlbumListCellDownBg_2.setLayoutParams(params2);
                holder.llPhotoAlbumListCellDownBg_3.setLayoutParams(params2);
            } else {
                // Works because every row returned below has its holder set as tag before it is
                // handed back.
                holder = (CellHolder) v.getTag();
            }

            // 재사용된 뷰에 이전 행의 내용이 남지 않도록 먼저 초기화함

            // 1
            holder.ivPhotoAlbumBg_1.setVisibility(View.GONE); // 1.폴더 백그라운드
            holder.ivPhotoAlbum_1.setImageBitmap(null); // 2.폴더이미지
            holder.tvPhotoAlbumName_1.setText(""); // 3.텍스트 폴더이름
            holder.tvPhotoAlbumCount_1.setText(""); // 3.텍스트 폴더카운트
            // A null tag is what makes onClick ignore a tap on an empty slot in the last row.
            holder.llPhotoAlbumListCellDownBg_1.setTag(null); // 사진이 없는곳은 태그 예외처리

            // 2
            holder.ivPhotoAlbumBg_2.setVisibility(View.GONE); // 1.폴더 백그라운드
            holder.ivPhotoAlbum_2.setImageBitmap(null); // 2.폴더이미지
            holder.tvPhotoAlbumName_2.setText(""); // 3.텍스트 폴더이름
            holder.tvPhotoAlbumCount_2.setText(""); // 3.텍스트 폴더카운트
            holder.llPhotoAlbumListCellDownBg_2.setTag(null); // 사진이 없는곳은 태그 예외처리

            // 3
            holder.ivPhotoAlbumBg_3.setVisibility(View.GONE); // 1.폴더 백그라운드
            holder.ivPhotoAlbum_3.setImageBitmap(null); // 2.폴더이미지
            holder.tvPhotoAlbumName_3.setText(""); // 3.텍스트 폴더이름
            holder.tvPhotoAlbumCount_3.setText(""); // 3.텍스트 폴더카운트
            holder.llPhotoAlbumListCellDownBg_3.setTag(null); // 사진이 없는곳은 태그 예외처리

            // 한칸에 데이터셋에 있는 모든 객체들을 다 넣어서 3개씩 보임
            if (item != null) {
                /* 1 */
                String uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI.toString() + "/" + item.get(position).id_1; // 폴더 대표 이미지 경로
                // The cover is the external images content URI with the bucket's newest photo id
                // appended; ImageLoader fetches it asynchronously with the shared options, so the
                // bitmap cleared above stays blank until the image arrives.
                m_imageLoader.displayImage(uri, holder.ivPhotoAlbum_1, m_options, new SimpleImageLoadingListener() {});
                holder.ivPhotoAlbumBg_1.setVisibility(View.VISIBLE); // 1.폴더 백그라운드

                holder.tvPhotoAlbumName_1.setText(item.get(position).bucketName_1); // 3.텍스트 폴더이름
                holder.tvPhotoAlbumCount_1.setText("(" + item.get(position).count_1 + ")"); // 3.텍스트 폴더카운트

                holder.llPhotoAlbumListCellDownBg_1.setTag(item.get(position)); // 4.태그 데이터셋

                /* 2 */
                if (!item.get(position).bucketId_2.equals("")) {
                    // An empty bucketId_2 means the row ended after one folder, so slot 2 stays
                    // cleared and untagged.
                    String uri2 = MediaStore.Images.Media.EXTERNAL_CONTENT_URI.toString() + "/" + item.get(position).id_2; // 폴더 대표 이미지 경로
                    m_imageLoader.displayImage(uri2, holder.ivPhotoAlbum_2, m_options,
                            new SimpleImageLoadingListener() {});
                    holder.ivPhotoAlbumBg_2.setVisibility(View.VISIBLE); // 1.폴더 백그라운드
                    holder.tvPhotoAlbumName_2.setText(item.get(position).bucketName_2); // 3.텍스트 폴더이름
                    holder.tvPhotoAlbumCount_2.setText("(" + item.get(position).count_2 + ")"); // 3.텍스트 폴더카운트
                    holder.llPhotoAlbumListCellDownBg_2.setTag(item.get(position)); // 4.태그 데이터셋
                }

                /* 3 */
                if (!item.get(position).bucketId_3.equals("")) {
                    // Same check for slot 3; a row that ends with two folders leaves it empty.
                    String uri3 = MediaStore.Images.Media.EXTERNAL_CONTENT_URI.toString() + "/" + item.get(position).id_3; // 폴더 대표 이미지 경로
                    m_imageLoader.displayImage(uri3, holder.ivPhotoAlbum_3, m_options,
                            new SimpleImageLoadingListener() {});
                    holder.ivPhotoAlbumBg_3.setVisibility(View.VISIBLE); // 1.폴더 백그라운드
                    holder.tvPhotoAlbumName_3.setText(item.get(position).bucketName_3); // 3.텍스트 폴더이름
                    holder.tvPhotoAlbumCount_3.setText("(" + item.get(position).count_3 + ")"); // 3.텍스트 폴더카운트
                    holder.llPhotoAlbumListCellDownBg_3.setTag(item.get(position)); // 4.태그 데이터셋
                } // !item.get(position).bucketId_3.equals("")

            } // item!=null

            // Setting the tag on every return keeps the holder attached for the recycling branch
            // above.
            v.setTag(holder);

            return v;
        }

        /**
         * Runs only if ComFun.checkToTime accepts the time of the previous click, and records the
         * new click time before any navigation happens.
         */
        @Override
        public void onClick(View view2) {
            // 500밀리 클릭간격체크
            if (ComFun.checkToTime(m_clickTime, 500)) {
                m_clickTime = System.currentTimeMillis();

                // 각 칸의 태그에 해당 행의 데이터셋이 달려 있음
                DataThree data = (DataThree) view2.getTag();

                // 사진이 없는 칸은 태그가 비어 있음
                if (data == null) {
                    // Empty slots carry the null tag set in getView, so tapping them does nothing.
                    return;
                }

                // The view id selects which of the three folders in the tagged row was tapped,
                // since the tag holds the whole row.
                switch (view2.getId()) {
                    case R.id.ll_photo_album_list_cell_down_bg_1:
                        Intent i = new Intent(m_context, PhotoCCC.class);
                        i.putExtra("bucket_id", data.bucketId_1);
                        i.putExtra("bucket_name", data.bucketName_1);
                        // PhotoCCC receives the bucket id and name plus m_maxCount, which onCreate
                        // sets to 1.
                        i.putExtra("max_count", m_maxCount);
                        startActivity(i);

                        break;

                    case R.id.ll_photo_album_list_cell_down_bg_2:
                        Intent intent2 = new Intent(m_context, PhotoCCC.class);
                        intent2.putExtra("bucket_id", data.bucketId_2);
                        intent2.putExtra("bucket_name", data.bucketName_2);
                        intent2.putExtra("max_count", m_maxCount);
                        startActivity(intent2);

                        break;

                    case R.id.ll_photo_album_list_cell_down_bg_3:
                        Intent intent3 = new Intent(m_context, PhotoCCC.class);
                        intent3.putExtra("bucket_id", data.bucketId_3);
                        intent3.putExtra("bucket_name", data.bucketName_3);
                        intent3.putExtra("max_count", m_maxCount);
                        startActivity(intent3);

                        break;

                    default:
                        break;
                }
            }
        }
    }

    /**
     * Process-wide ImageLoader singleton; onCreate configures it before the first displayImage
     * call.
     */
    protected ImageLoader m_imageLoader = ImageLoader.getInstance();
    private DisplayImageOptions m_options;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        m_context = this;
        m_display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

        s_imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        // Receives broadcasts with this action while the activity exists; the result extra selects
        // what m_mainReceiver does, and onDestroy unregisters it.
        IntentFilter intentfilter = new IntentFilter();
        intentfilter.addAction("com.ixbenix.photoprinter.attach.PhotoAAA");
        registerReceiver(m_mainReceiver, intentfilter);

        setContentView(R.layout.photo_album_list);

        // Shared display options: decode with an integer sample size, cache in memory and on disk,
        // apply EXIF orientation and use RGB_565, which takes 2 bytes per pixel instead of 4.
        m_options = new DisplayImageOptions.Builder()
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .cacheInMemory(true).cacheOnDisk(true).cacheOnDisc(true)
                .considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565).build();

        // Loader set up for a grid: lower thread priority, one cached size per image, MD5-named
        // disk files, newest requests first, a 2 MiB (2 * 1024 * 1024 bytes) memory cache, and
        // cached bitmaps capped just under a third of the display width, e.g. 359 pixels for width
        // 1080.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this).threadPriority(Thread.NORM_PRIORITY - 2) // 스레드 우선순위
                .denyCacheImageMultipleSizesInMemory()
                .diskCacheFileNameGenerator(new Md5FileNameGenerator()) // url 을 해쉬코드로 바꿈
                .tasksProcessingOrder(QueueProcessingType.LIFO) // 마지막 이미지를 가장먼저 로드
                .memoryCacheSize(2 * 1024 * 1024)
                .memoryCacheExtraOptions(m_display.getWidth() / 3 - 1, m_display.getWidth() / 3 - 1)
                .build();

        // Runs before initAlbum at the end of onCreate, so the loader is configured before any
        // cover image is requested.
        m_imageLoader.init(config);

        // Every folder opened from this screen is passed a max count of 1.
        m_maxCount = 1;

        m_listView = (ListView) findViewById(R.id.lv_photo_album);
        m_ivPhotoAlbumTopPay = (ImageView) findViewById(R.id.iv_photo_album_top_pay);
        m_ivPhotoAlbumTopPay.setOnClickListener(this);
        m_ivPhotoAlbumTopCamera = (ImageView) findViewById(R.id.iv_photo_album_top_camera);
        m_ivPhotoAlbumTopCamera.setOnClickListener(this);
        m_ivPhotoAlbumTopSetting = (ImageView) findViewById(R.id.iv_photo_album_top_setting);
        m_ivPhotoAlbumTopSetting.setOnClickListener(this);
        m_tvPhotoAlbumNotImage = (TextView) findViewById(R.id.tv_photo_album_not_image);

        // 카메라, 설정 버튼은 숨기고 상단 버튼을 뒤로가기로 사용
        m_ivPhotoAlbumTopCamera.setVisibility(View.GONE);
        m_ivPhotoAlbumTopSetting.setVisibility(View.GONE);
        // The pay button's image becomes a back button; onClick finishes the activity when it is
        // tapped.
        m_ivPhotoAlbumTopPay.setBackgroundResource(R.drawable.back_btn);

        // Starts the first scan; the list stays empty until AlbumTask finishes.
        initAlbum();
    }

    /**
     * Starts a fresh scan, both at creation and on an init_album broadcast. It removes the old
     * header and adapter so onPostExecute can add new ones, and it cancels a running scan so that
     * scan's onPostExecute is never delivered, since AsyncTask calls onCancelled instead for a
     * cancelled task.
     */
    public void initAlbum() {
        if (m_headerView != null) {
            m_listView.removeHeaderView(m_headerView);
            m_listView.setAdapter(null);
        }
        if (m_albumTask != null) {
            m_albumTask.cancel(true);
        }
        m_albumTask = new AlbumTask();
        m_albumTask.execute();
    }

    // 앨범 읽어오기
    public class AlbumTask extends AsyncTask<Boolean, Boolean, Boolean> {

        /**
         * Scans every external image sorted by bucket display name, keeps one Data per bucket, and
         * holds the first bucket named Camera aside in data so it can be placed first; returns
         * null because callers read m_arrayList, not the return value.
         */
        @Override
        protected Boolean doInBackground(Boolean... arg0) {
            m_arrayList = new ArrayList<Data>();
            Data data = null;

            // Both queries use this projection, so the _ID column index taken from m_cursorBucket
            // is also valid on m_cursorImageCount.
            final String[] projection = { MediaStore.Images.Media._ID, MediaStore.Images.Media.BUCKET_DISPLAY_NAME, MediaStore.Images.Media.BUCKET_ID };
            // One row per image, so a bucket with 50 photos appears 50 times; sorting by display
            // name groups a bucket's rows together.
            m_cursorBucket = managedQuery(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, null, null, MediaStore.Images.Media.BUCKET_DISPLAY_NAME);

            final int columnIndexBucketName = m_cursorBucket.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
            final int columnIndexBucketId = m_cursorBucket.getColumnIndex(MediaStore.Images.Media.BUCKET_ID);
            final int imageId = m_cursorBucket.getColumnIndex(MediaStore.Images.Media._ID);

            // Starts empty so the first row never matches and is always processed.
            String lastBucketId = "";

            if (m_cursorBucket.moveToFirst()) {
                do {
                    // Lets initAlbum or onDestroy stop the scan between rows; the folders found so
                    // far stay in m_arrayList.
                    if (this.isCancelled()) {
                        break;
                    }

                    String strBucketId = m_cursorBucket.getString(columnIndexBucketId);
                    String strBucketName = m_cursorBucket.getString(columnIndexBucketName);

                    // 같은 버킷이 연속으로 나오면 다시 처리하지 않음
                    if (!lastBucketId.equals(strBucketId)) {
                        // 이미 m_arrayList에 경로 정보가 추가가 되어있지 않다면..
                        Data item = getItemCount(strBucketId);
                        // getItemCount catches a bucket whose rows return after another bucket's
                        // rows, e.g. two buckets with the same display name interleaving; the
                        // Camera bucket is not in m_arrayList, so its returns are caught by the
                        // bucket id check further down.
                        if (item == null) {
                            // A second query for this bucket alone, newest id first, so its row
                            // count is the folder's photo count and its first row is the cover
                            // image.
                            m_cursorImageCount = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, MediaStore.Images.Media.BUCKET_ID + "=" + strBucketId, null, "_id desc ");
                            // desc 는 큰수에서작은수, asc 는 작은수에서 큰수

                            m_cursorImageCount.moveToFirst();
                            // The highest _id in the bucket, used as the folder's cover image id.
                            String id = m_cursorImageCount.getString(imageId);

                            // 폴더 url경로와 이미지 개수를 세팅해
                            // m_arrayList에 추가해 줍니다.
                            if (data == null && "Camera".equals(strBucketName))
                            {
                                // Only the first bucket named Camera is held aside; a later bucket
                                // with that name goes into the list like any other.
                                data = new Data(strBucketName, m_cursorImageCount.getCount(), strBucketId, id); // 버킷아이디는 고유값, 사진불러오기위해서 넣음

                            } else if (data == null) { // Camera 폴더 아닐때
                                m_arrayList.add(new Data(strBucketName, m_cursorImageCount.getCount(), strBucketId, id)); // 버킷아이디는 고유값, 사진불러오기위해서 넣음
                            } else // Camera 폴더를 이미 찾았을 때
                            {
                                // Skips a return to the held Camera bucket, which getItemCount
                                // cannot find because data is not in m_arrayList.
                                if (!strBucketId.equals(data.bucketId)) // Camera 폴더와 다른 버킷일 때
                                {
                                    m_arrayList.add(new Data(strBucketName, m_cursorImageCount.getCount(), strBucketId, id)); // 버킷아이디는 고유값, 사진불러오기위해서 넣음
                                }
                            }
                            // Closed before the next bucket reassigns the field, so at most the
                            // last cursor is left for onDestroy to check.
                            m_cursorImageCount.close();
                        }

                        // Set even when the bucket was skipped as already known, so its following
                        // rows are skipped without another search.
                        lastBucketId = strBucketId;
                    } // if lastBucketId 비교
                } while (m_cursorBucket.moveToNext());
            }

            // Camera 폴더를 맨 앞에 둔다
            Collections.reverse(m_arrayList);
            // Reversing, appending and reversing again puts the Camera entry first and keeps the
            // rest in scan order; e.g. [A, B] becomes [B, A], then [B, A, C], then [C, A, B].
            // Without a Camera bucket the two reversals cancel out.
            if (data != null) {
                m_arrayList.add(data);
            }
            Collections.reverse(m_arrayList);

            return null;
        }

        // 작업을 끝마치고 실행하는 부분
        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);

            // The first folder (Camera when found) becomes the header and the rest become rows;
            // with no folders the no-image message is shown instead.
            if (m_arrayList.size() > 0) {
                LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // Inflated without a parent because addHeaderView attaches it; m_headerView is
                // kept so initAlbum can remove it before the next scan.
                m_headerView = inflater.inflate(R.layout.photo_album_list_cell_top, null);

                HeaderHolder headerHolder = new HeaderHolder();

                headerHolder.flPhotoAlbumListCellTop = (FrameLayout) m_headerView.findViewById(R.id.fl_photo_album_list_cell_top);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(headerHolder.flPhotoAlbumListCellTop.getLayoutParams());
                // The header is twice a cell's height, with the division done first, so width 1080
                // gives 360 * 2 = 720 and width 1000 gives 333 * 2 = 666.
                params.height = m_display.getWidth() / 3 * 2;
                headerHolder.flPhotoAlbumListCellTop.setLayoutParams(params);
                // Header taps go to the activity's onClick, which reads the Data tag set below and
                // opens that folder.
                headerHolder.flPhotoAlbumListCellTop.setOnClickListener(PhotoAAA.this);
                headerHolder.ivPhotoAlbum = (ImageView) m_headerView.findViewById(R.id.iv_photo_album_list_cell_top);
                headerHolder.tvPhotoAlbumName = (TextView) m_headerView.findViewById(R.id.tv_photo_album_list_cell_name_top);
                headerHolder.tvPhotoAlbumCount = (TextView) m_headerView.findViewById(R.id.tv_photo_album_list_cell_count_top);
                String uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI.toString() + "/" + m_arrayList.get(0).id; // 폴더 대표 이미지 경로

                m_imageLoader.displayImage(uri, headerHolder.ivPhotoAlbum, m_options, new SimpleImageLoadingListener() {});
                headerHolder.tvPhotoAlbumName.setText(m_arrayList.get(0).bucketName); // 3.텍스트 폴더이름
                headerHolder.tvPhotoAlbumCount.setText("(" + m_arrayList.get(0).count + ")"); // 3.텍스트 폴더카운트

                // Tagged with a Data rather than a DataThree, which is why the activity's onClick
                // handles the header and the adapter's does not.
                headerHolder.flPhotoAlbumListCellTop.setTag(m_arrayList.get(0));

                m_listView.addHeaderView(m_headerView);

                // 첫번째 폴더는 헤더로 표시했으므로 목록에서 제외
                m_arrayList.remove(0);

                // 리스트 아이템이 있다면
                if (m_arrayList.size() > 0) {
                    DataThree dataThree = null;
                    m_arrayListThree = new ArrayList<DataThree>();
                    // h is the index where the next row must start, and any index already placed
                    // in a row is skipped. For 7 folders: i=0 builds row 0-2 and sets h to 3, i=1
                    // and 2 are skipped, i=3 builds row 3-5, and i=6 builds a one-folder row and
                    // stops, giving 3 rows.
                    int h = 0;

                    // 폴더 3개씩 한 행으로 묶음
                    for (int i = 0; i < m_arrayList.size(); i++) {
                        if (h > i) {
                            continue;
                        }
                        dataThree = new DataThree();

                        dataThree.dataThreeSet_1(m_arrayList.get(i).bucketName, m_arrayList.get(i).count, m_arrayList.get(i).bucketId, m_arrayList.get(i).id);

                        // Ends the loop after a one-folder row; slots 2 and 3 keep their empty
                        // defaults, which getView treats as empty.
                        if ((i + 1) >= m_arrayList.size())
                        {
                            m_arrayListThree.add(dataThree);
                            break;
                        } // 마지막 행에 폴더 1개

                        dataThree.dataThreeSet_2(m_arrayList.get(i + 1).bucketName, m_arrayList.get(i + 1).count, m_arrayList.get(i + 1).bucketId, m_arrayList.get(i + 1).id);

                        // Ends the loop after a two-folder row, leaving slot 3 empty.
                        if ((i + 2) >= m_arrayList.size())
                        {
                            m_arrayListThree.add(dataThree);
                            break;
                        } // 마지막 행에 폴더 2개

                        dataThree.dataThreeSet_3(m_arrayList.get(i + 2).bucketName, m_arrayList.get(i + 2).count, m_arrayList.get(i + 2).bucketId, m_arrayList.get(i + 2).id);

                        m_arrayListThree.add(dataThree);

                        // Only a full row reaches this line, so the next row starts three indices
                        // later.
                        h = h + 3;
                    }

                    // The adapter is given the same list its getCount reads.
                    m_adapter = new PhotoAlbumAdapter(m_context, R.layout.photo_album_list_cell_down, m_arrayListThree);
                    m_listView.setAdapter(m_adapter);
                } else {
                    // Only the header folder existed, so no rows are shown below it.
                    m_listView.setAdapter(null);
                    LogTemp.error("헤더 추가하니깐 사진이 없음");
                }
            }
            else // 사진이 있는 폴더가 하나도 없을 때
            {

                // No folder was found: the message is centred with a top margin of a third of the
                // display height, e.g. 640 pixels on a display 1920 high.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(m_tvPhotoAlbumNotImage.getLayoutParams());
                params.setMargins(10, m_display.getHeight() / 3, 10, 10);
                params.gravity = Gravity.CENTER;

                m_tvPhotoAlbumNotImage.setLayoutParams(params);
                m_tvPhotoAlbumNotImage.setVisibility(View.VISIBLE);
                LogTemp.error("사진이 없음");
            }
        }
    }

    /**
     * One folder: display name, bucket id, photo count and the id of the newest photo, used as its
     * cover.
     */
    private class Data extends Object {
        String bucketName, bucketId, id;
        int count;

        private Data(String bucketName, int count, String BucketId, String Id) {
            this.bucketName = bucketName;
            this.count = count;
            this.bucketId = BucketId;
            this.bucketName = bucketName;
            this.id = Id;
        }
    }

    // 한 칸에 3개의 폴더를 표시하기 위한 데이터 구조
    private class DataThree extends Object {
        /**
         * Every field defaults to an empty string or zero, so getView recognises a slot that was
         * never set by its empty bucket id.
         */
        String bucketName_1 = "", bucketId_1 = "", bucketName_2 = "", bucketName_3 = "", bucketId_2 = "", bucketId_3 = "", id_1 = "", id_2 = "", id_3 = "";
        int count_1 = 0, count_2 = 0, count_3 = 0;

        public DataThree() {
        }

        // 삼단으로
        public void dataThreeSet_1(String _bucketName, int _count, String _bucketId, String _id) {
            bucketName_1 = _bucketName;
            count_1 = _count;
            bucketId_1 = _bucketId;
            bucketName_1 = _bucketName;
            id_1 = _id;
        }

        public void dataThreeSet_2(String _bucketName, int _count, String _bucketId, String _id) {
            bucketName_2 = _bucketName;
            count_2 = _count;
            bucketId_2 = _bucketId;
            bucketName_2 = _bucketName;
            id_2 = _id;
        }

        public void dataThreeSet_3(String _bucketName, int _count, String _bucketId, String _id) {
            bucketName_3 = _bucketName;
            count_3 = _count;
            bucketId_3 = _bucketId;
            bucketName_3 = _bucketName;
            id_3 = _id;
        }
    }

    /**
     * m_maxCount is set to 1 in onCreate and sent to PhotoCCC with every folder opened.
     */
    private int m_maxCount, m_countryType;

    /**
     * Linear search of m_arrayList for a Data with this bucket id; returns the first match, or
     * null if there is none or the list does not exist yet. Used only to decide whether a bucket
     * was already recorded.
     */
    private Data getItemCount(String strBucketId) {
        if (m_arrayList != null) {
            for (int i = 0; i < m_arrayList.size(); i++) {
                Data model = m_arrayList.get(i);
                if (model != null && model.bucketId.equals(strBucketId)) {
                    return model;
                }
            }
        }
        return null;
    }

    /**
     * Handles the back button, the header folder and the setting and camera buttons, throttled by
     * the same m_clickTime as the row cells.
     */
    @Override
    public void onClick(View view2) {
        // 500밀리 클릭간격체크
        if (ComFun.checkToTime(m_clickTime, 500)) {
            m_clickTime = System.currentTimeMillis();

            switch (view2.getId()) {
                case R.id.iv_photo_album_top_pay:
                    ((Activity) m_context).finish();

                    break;


                case R.id.fl_photo_album_list_cell_top:
                    // The header's tag is the Data set in onPostExecute, so this opens the folder
                    // shown in the header.
                    Data data = (Data) view2.getTag();
                    Intent intent = new Intent(m_context, PhotoCCC.class);
                    intent.putExtra("bucket_id", data.bucketId);
                    intent.putExtra("bucket_name", data.bucketName);
                    intent.putExtra("max_count", m_maxCount);
                    startActivity(intent);
                    break;

                case R.id.iv_photo_album_top_setting:
                    Intent intentset = new Intent(m_context, MainSetting.class);
                    startActivity(intentset);
                    break;

                // The setting and camera buttons are hidden in onCreate, so their cases run only
                // if those views are made visible again.
                case R.id.iv_photo_album_top_camera:
                    Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

                    // The capture intent is started only if ComFun.isIntentAvailable reports a
                    // handler, with request code 1004 for its result.
                    if (ComFun.isIntentAvailable(getApplicationContext(), MediaStore.ACTION_IMAGE_CAPTURE)) {
                        startActivityForResult(cameraIntent, 1004);
                    }
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * Tears down in order: dismisses the wait dialog, cancels the scan, unregisters the receiver
     * and closes any cursors still open. The unregister and each close sit in their own try so one
     * failure does not skip the rest.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (m_progressDialog != null) {
            m_progressDialog.dismiss();
        }

        // Cancelled with interrupt so a running scan stops at its next isCancelled check and its
        // result is never posted.
        if (m_albumTask != null) {
            m_albumTask.cancel(true);
            m_albumTask = null;
        }

        try {
            unregisterReceiver(m_mainReceiver);
        } catch (Exception e) {
            LogTemp.error(e.toString());
        }

        try {
            // Each per-bucket cursor is closed during the scan right after it is read.
            if (m_cursorBucket != null && !m_cursorBucket.isClosed()) {
                m_cursorBucket.close();
            }

        } catch (Exception e) {
            LogTemp.error(e.toString());
        }

        // Covers the last per-bucket cursor in case the scan ended before reaching its close.
        try {
            if (m_cursorImageCount != null && !m_cursorImageCount.isClosed()) {
                m_cursorImageCount.close();
            }
        } catch (Exception e) {
            LogTemp.error(e.toString());
        }

    }

    /**
     * Acts on the result extra of broadcasts sent with this activity's action; the checks are
     * separate ifs comparing one string, so a known value triggers one branch and an unknown value
     * does nothing.
     */
    private BroadcastReceiver m_mainReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String result = intent.getStringExtra("result");

            // Broadcasts without a result extra are ignored.
            if (result == null) {
                return;
            }
            if (result.equals("main_status_send")) // 로딩중 표시
            {
                // A new dialog replaces the field each time. One that is already showing is
                // dismissed first.
                if (m_progressDialog != null) {
                    m_progressDialog.dismiss();
                }
                m_progressDialog = new ProgressDialog(m_context);
                m_progressDialog.setMessage(m_context.getString(R.string.msg_wait)); // 로딩중....
                m_progressDialog.setCancelable(false); // 뒤로가기로 꺼지지 않음
                m_progressDialog.show();
            }

            // finish and cancel both close the screen.
            if (result.equals("finish")) {
                ((Activity) m_context).finish();
            }
            if (result.equals("onRegistered")) // onRegistered
            {
                if (!m_isRegIdStart) {
                    m_isRegIdStart = true;
                }
            }
            // re_login shows the same non-cancellable wait dialog as main_status_send, replacing
            // any dialog already shown.
            if (result.equals("re_login")) {
                if (m_progressDialog != null) {
                    m_progressDialog.dismiss();
                }
                m_progressDialog = new ProgressDialog(m_context);
                m_progressDialog.setMessage(m_context.getString(R.string.msg_wait)); // 로딩중....
                m_progressDialog.setCancelable(false); // 뒤로가기로 꺼지지 않음
                m_progressDialog.show();
            }
            if (result.equals("cancel"))
            {
                ((Activity) m_context).finish();
            }

            // Rebuilds the folder list from a new scan through the same path as onCreate.
            if (result.equals("init_album")) {
                initAlbum();
            }
        }
    };

    /**
     * Becomes true on the first onRegistered broadcast and stays true for the life of the
     * activity.
     */
    private boolean m_isRegIdStart = false;
}

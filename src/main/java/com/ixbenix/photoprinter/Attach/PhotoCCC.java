/*
 * Shows every image of one media-store bucket in a three-column grid and lets the user pick one
 * for editing or, in multiple mode, up to four in order. onCreate runs the same bucket query
 * twice, newest first. ImageAdapter reads one cursor: getView starts an ImageTask per cell, which
 * finds a mini-thumbnail path, fills the shared m_id, m_path and m_uri arrays at that position and
 * hands a file URI to the Universal Image Loader. MakeThumbnail walks the other cursor in the
 * background, asking the media store for each image's mini-thumbnail. onItemClick reads a
 * position's entries from those arrays, so a cell can be chosen only after its ImageTask has run;
 * a single pick is passed on through EditDivide.s_path and broadcasts.
 */
package com.ixbenix.photoprinter.Attach;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import com.ixbenix.photoprinter.Common.ComFun;
import com.ixbenix.photoprinter.Common.LogTemp;
import com.ixbenix.photoprinter.PhotoEdit.EditDivide;
import com.ixbenix.photoprinter.x46.R;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.IOException;
import java.util.ArrayList;

public class PhotoCCC extends Activity implements AdapterView.OnItemClickListener, View.OnClickListener{ 
	
	/**
	 * One slot per image, sized in onCreate; onDestroy recycles any non-null entry.
	 */
	private Bitmap[] m_bitmapArray;
	/**
	 * Micro thumbnail decoded in onItemClick only to check that the picked image is readable;
	 * replaced on each accepted click and recycled in onDestroy.
	 */
	private Bitmap m_bitmap;
	private String m_bucketId;
	private String m_bucketName;
	private GridView m_gvImageList;
	/**
	 * Time of the last accepted click, shared by onItemClick and onClick, so a grid tap and a
	 * button tap count against the same timer.
	 */
	private long m_clickTime;
	private Context m_context;
	private Display m_display;
	/**
	 * Entries are indexed like the adapter cursor and written by ImageTask.doInBackground; an m_id
	 * entry stays 0 until its cell's task has run, which onItemClick treats as not ready.
	 */
	private int[] m_id;
	private String[] m_path;
	private String[] m_uri;
	private MakeThumbnail m_makeThumbnail;
	/**
	 * Two cursors over one query let MakeThumbnail move its cursor on a worker thread without
	 * disturbing the row the adapter selects with moveToPosition.
	 */
	private Cursor m_objCursor;
	private Cursor m_objCursorThumbnail;
	/**
	 * Read from m_objCursor but also used on m_objCursorThumbnail, which is valid because both
	 * queries use the same projection.
	 */
	private int m_idIndex;
	private int m_dataIndex;
	private ImageView m_ivPhotoChoiceBack;
	private ImageView m_ivPhotoChoicePrint;
	private ImageView m_ivPhotoChoiceMult;
	private boolean m_isMult;
	private boolean m_isScroll;
	private ImageAdapter mListAdapter;
	private DisplayImageOptions m_options;
	/**
	 * Holds only the most recently started ImageTask; each getView call overwrites it, so
	 * onDestroy can cancel just that one.
	 */
	private ImageTask m_imageTask;
	protected ImageLoader m_imageLoader = ImageLoader.getInstance();
	/**
	 * A third of the display width, for example 360 on a 1080-pixel display; rotated thumbnails
	 * are rescaled so their long side has this length.
	 */
	private int m_thumbnailSize;
	/**
	 * Number of selected paths, kept equal to m_multImageArray.size() by multCountSet and reset
	 * together with the list in onClick.
	 */
	private int m_count = 0;
	private final int MAX_COUNT = 4;
	/**
	 * Selected paths in pick order; index 0 to 3 decides which numbered marker, 1 to 4, getView
	 * draws on a cell.
	 */
	private ArrayList<String> m_multImageArray;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        m_context = this;
        m_isScroll = false;
        setContentView(R.layout.photo_choice_gridview);
        
        final WindowManager mWm = (WindowManager) m_context.getSystemService(WINDOW_SERVICE);  
        m_display = mWm.getDefaultDisplay();
        // Integer division, so a 1080-pixel-wide display gives 360.
        m_thumbnailSize = m_display.getWidth() / 3;
        
        m_gvImageList = (GridView) findViewById(R.id.gv_image_list_view);
        m_gvImageList.setOnItemClickListener(this);
        m_ivPhotoChoiceBack = (ImageView) findViewById(R.id.iv_photo_choice_top_back);
        m_ivPhotoChoicePrint = (ImageView) findViewById(R.id.iv_photo_choice_top_print);
        m_ivPhotoChoiceMult = (ImageView) findViewById(R.id.iv_photo_choice_top_mult);
        m_ivPhotoChoiceBack.setOnClickListener(this);
        m_ivPhotoChoicePrint.setOnClickListener(this);
        m_ivPhotoChoiceMult.setOnClickListener(this);
        
        m_ivPhotoChoicePrint.setClickable(false);
        m_ivPhotoChoicePrint.setVisibility(View.GONE);
        m_ivPhotoChoiceMult.setVisibility(View.GONE);
        // The bucket_id extra is put into the selection string as it arrives.
        m_bucketId = getIntent().getStringExtra("bucket_id");
        m_bucketName = getIntent().getStringExtra("bucket_name");
        m_multImageArray = new ArrayList<String>();
        countInit();
        
        final String[] projection = {
                MediaStore.Images.Media._ID,
                MediaStore.Images.Media.SIZE,
                MediaStore.Images.Media.DATA
        };
         
        // Both queries sort by _ID descending, so row i is the same image in both cursors and
        // MakeThumbnail's index writes the same m_uri slot the adapter uses for position i.
        m_objCursor = managedQuery(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, "bucket_id=" + m_bucketId, null, MediaStore.Images.ImageColumns._ID + " desc ");
        m_objCursorThumbnail = managedQuery(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, "bucket_id=" + m_bucketId, null, MediaStore.Images.ImageColumns._ID + " desc ");
        
        // finish() does not end onCreate; with an empty bucket the code below still runs, the
        // arrays get length 0 and the grid has no cells.
        if (!m_objCursor.moveToFirst()) {
            finish();
        }
        
        // LIFO serves the most recently requested cells first, the memory cache is held to 2 MB,
        // and the decode limit of width/3 - 1 matches the cell size set in getView.
        ImageLoaderConfiguration configuration = new ImageLoaderConfiguration.Builder(this)
        .threadPriority(Thread.NORM_PRIORITY - 2)
        .denyCacheImageMultipleSizesInMemory()
        .diskCacheFileNameGenerator(new Md5FileNameGenerator())
        .tasksProcessingOrder(QueueProcessingType.LIFO)
        .memoryCacheSize(2 * 1024 * 1024)
        .memoryCacheExtraOptions(m_display.getWidth() / 3 - 1, m_display.getWidth() / 3 - 1)
        .build();
		m_imageLoader.init(configuration);
        
        IntentFilter mFilter = new IntentFilter();
		// Only a "cancel" result on this action acts, closing the screen; onDestroy unregisters
		// the receiver registered here.
		mFilter.addAction("com.ixbenix.photoprinter.attach.Photochoice");
		registerReceiver(m_photoChoiceReceiver, mFilter);
		
		// Sized from the adapter cursor's count so every position getView can pass to ImageTask
		// has a slot.
		m_bitmapArray = new Bitmap[m_objCursor.getCount()];
		m_id = new int[m_objCursor.getCount()];
		m_path = new String[m_objCursor.getCount()];
		m_uri = new String[m_objCursor.getCount()];
		m_idIndex = m_objCursor.getColumnIndex("_id");
        m_dataIndex = m_objCursor.getColumnIndex("_data");
        
        m_makeThumbnail = new MakeThumbnail();
        // Since Honeycomb, execute() runs tasks one at a time on a shared serial executor, so
        // MakeThumbnail is put on the thread pool to keep it from holding up the ImageTasks that
        // getView starts with execute().
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
			m_makeThumbnail.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
		}else{
			m_makeThumbnail.execute();
		}
        
		mListAdapter = new ImageAdapter();
		m_gvImageList.setAdapter(mListAdapter);
		m_gvImageList.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		});
    }
    
    @Override
    protected void onPause() {
    	super.onPause();
    	// cancel(true) interrupts the walk, which also checks isCancelled once per row; since only
    	// onCreate creates a MakeThumbnail, the walk does not resume after onResume.
    	if(m_makeThumbnail != null) {
    		m_makeThumbnail.cancel(true);
    		m_makeThumbnail = null;
    	}
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only the last ImageTask is referenced here; earlier ones run to completion.
        if (m_imageTask != null) {
			m_imageTask.cancel(true);
			m_imageTask = null;
		}
        if (m_makeThumbnail != null) {
			m_makeThumbnail.cancel(true);
			m_makeThumbnail = null;

		}
        if (m_bitmapArray != null) {
			for (int i = 0; i < m_bitmapArray.length; i++) {
				if (m_bitmapArray[i] != null) {
					m_bitmapArray[i].recycle();
					m_bitmapArray[i] = null;
				}
			}
		}
        if (m_bitmap != null) {
			m_bitmap.recycle();
			m_bitmap = null;
		}
        
		// Each close sits in its own try, so a failure on the first cursor still lets the second
		// close and the receiver be unregistered.
		try {
			if (m_objCursor != null && !m_objCursor.isClosed())
				m_objCursor.close();
		} catch (Exception e) {
			LogTemp.error(e.toString());
		}
		try {
			if (m_objCursorThumbnail != null && !m_objCursorThumbnail.isClosed())
				m_objCursorThumbnail.close();
		} catch (Exception e) {
			LogTemp.error(e.toString());
		}
		unregisterReceiver(m_photoChoiceReceiver);
    }
    
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
    	// m_clickTime is refreshed only when the check passes, so ignored taps do not push the
    	// timer forward.
    	if(ComFun.checkToTime(m_clickTime, 500)) {
	    	m_clickTime = System.currentTimeMillis();
	    	// A cell whose ImageTask has not finished still has id 0 from array initialisation, so
	    	// a cell still loading gets the same message as an unreadable image.
	    	if(m_id[position] == 0){
	    		Toast toast = Toast.makeText(m_context, R.string.msg_not_normal_image, Toast.LENGTH_SHORT);
	            toast.setGravity(Gravity.CENTER, 0, 0);
	            toast.show();
				return;
	    	}
	    	
	    	int imgWidth = ComFun.getBitmapOfWidth(m_path[position]);
	        int imgHeight = ComFun.getBitmapOfHeight(m_path[position]);
	        // A zero width or height from ComFun is taken to mean the file cannot be decoded as an
	        // image.
	        if(imgWidth == 0 || imgHeight == 0) {
	            Toast toast = Toast.makeText(m_context, R.string.msg_not_normal_image, Toast.LENGTH_SHORT);
	            toast.setGravity(Gravity.CENTER, 0, 0);
	            toast.show();
	    		return;
	        }
	    	
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inDither = true;
			options.inSampleSize = 4;
			options.inPreferredConfig = Bitmap.Config.RGB_565;
			
			// The result is used only as a null check; sample size 4 and RGB_565 keep this decode
			// small.
			m_bitmap = MediaStore.Images.Thumbnails.getThumbnail(m_context.getContentResolver(), m_id[position], MediaStore.Images.Thumbnails.MICRO_KIND, options);
			
			if(m_bitmap == null) {
				Toast toast = Toast.makeText(m_context, R.string.msg_not_normal_image, Toast.LENGTH_SHORT);
	            toast.setGravity(Gravity.CENTER, 0, 0);
	            toast.show();
	    		return;
			}
			
			// In multiple mode the path is toggled and the grid redrawn so markers renumber;
			// otherwise the static path is set before either broadcast goes out, and the screen
			// then closes itself.
			if(m_isMult) {
				multCountSet(m_path[position]);
				mListAdapter.notifyDataSetChanged();
			}else{
				EditDivide.s_path = m_path[position];
				
				ComFun.sendBC(m_context, "com.ixbenix.photoprinter.PhotoEdit.EditDivide", "divide_add");
				ComFun.sendBC(m_context, "com.ixbenix.photoprinter.attach.PhotoAAA", "cancel");
				((Activity)m_context).finish();
			}
    	}
    }
    
    /**
     * Toggles one path in the selection. With [a, b] selected, tapping c passes i = 0 and 1
     * without a match and appends c at i = 3, giving count 3; tapping b then removes it, leaving
     * [a, c], and c moves to marker 2.
     */
    private void multCountSet(String path){
    	for(int i = 0; i < MAX_COUNT; i++){
    		if(m_multImageArray.size() > i){
    			if(m_multImageArray.get(i).equals(path)){
    				m_count--;
    				m_multImageArray.remove(i);
    				break;
    			}
    		}
			// The pass with i == 3 is the last and is reached only when no earlier pass matched
			// and broke out, so a new path is appended here at most once per call.
			if(i == 3){
				// At four selected the call returns before the button update below, leaving list,
				// count and button as they were.
				if(m_count >= MAX_COUNT){
	        		Toast toast = Toast.makeText(m_context, R.string.msg_max_attach, Toast.LENGTH_SHORT);
	                toast.setGravity(Gravity.CENTER, 0, 0);
	                toast.show();
	                return;
				}
				m_count++;
				m_multImageArray.add(path);
			}
    	}
    	
    	// The print button is enabled exactly when at least one path is selected.
    	if(m_count == 0){
    		m_ivPhotoChoicePrint.setClickable(false);
    		m_ivPhotoChoicePrint.setBackgroundResource(R.drawable.common_print_btn_dis);
    	}else{
    		m_ivPhotoChoicePrint.setClickable(true);
    		m_ivPhotoChoicePrint.setBackgroundResource(R.drawable.print_btn);
    	}
    	
    }
    
	public void onClick(View v) {
		if (ComFun.checkToTime(m_clickTime, 500)) {
			m_clickTime = System.currentTimeMillis();

			switch (v.getId()) {
			case R.id.iv_photo_choice_top_back:
				((Activity) m_context).finish();
				break;
			case R.id.iv_photo_choice_top_mult:
				// Leaving multiple mode discards the selection: a new empty list, count 0, a
				// redraw to clear markers and a disabled print button.
				if (m_isMult) {
					m_isMult = false;
					m_ivPhotoChoiceMult.setBackgroundResource(R.drawable.p2_multiple_btn_off);
					m_count = 0;
					m_multImageArray = new ArrayList<String>();
					mListAdapter.notifyDataSetChanged();

					m_ivPhotoChoicePrint.setClickable(false);
					m_ivPhotoChoicePrint.setBackgroundResource(R.drawable.common_print_btn_dis);
				} else {
					m_isMult = true;
					m_ivPhotoChoiceMult.setBackgroundResource(R.drawable.p2_multiple_btn_on);
				}
				break;
			default:
				break;
			}
		}
	}
	
	@Override
	protected void onResume() {
		// Redraws so cells and markers match the current selection on return to this screen.
		mListAdapter.notifyDataSetChanged();  
		countInit();
		super.onResume();
	}
    
	private void countInit() {
	}
    
    private BroadcastReceiver m_photoChoiceReceiver = new BroadcastReceiver(){ 
		@Override
		public void onReceive(Context context, Intent intent) {
			String  result = intent.getStringExtra("result");
			// Broadcasts without a result extra are ignored.
			if(result == null){
				return;
			}
			
			if(result.equals("cancel")) {
				((Activity)m_context).finish();
			}
		}
    };
	   
	/**
	 * Rows come straight from m_objCursor; getItem returns null and the position doubles as the
	 * item id.
	 */
	private class ImageAdapter extends BaseAdapter {
	       
        private LayoutInflater mLiInflater;
        private String mPath;
        @Override
        public int getCount() {
            return m_objCursor.getCount();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }


        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;
            ImageViewHolder holder;
            // A new cell gets its loading image, centre-crop scaling and a square size of width/3
            // - 1, the same size the image loader caches for.
            if (v == null) {
            	mLiInflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = mLiInflater.inflate(R.layout.photo_choice_gridview_cell, parent, false);
                holder = new ImageViewHolder();
                holder.ivImage = (ImageView) v.findViewById(R.id.iv_image_cell);
                holder.ivImage.setImageResource(R.drawable.common_loading_img);
                holder.ivImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
                holder.ivImageCheck = (ImageView) v.findViewById(R.id.iv_image_cell_check);

                v.setLayoutParams(new GridView.LayoutParams(m_display.getWidth() / 3 - 1, m_display.getWidth() / 3 - 1));
            }else{
	            holder = (ImageViewHolder) v.getTag();
	        }
            // Hidden first because a recycled view may still show the previous cell's marker.
            holder.ivImageCheck.setVisibility(View.INVISIBLE);
            // When m_isScroll is set or the cursor cannot reach the position, the cell keeps the
            // loading image and no task is started.
            if(m_isScroll || !m_objCursor.moveToPosition(position)){
            	holder.ivImage.setImageResource(R.drawable.common_loading_img);
            }else{
            	int imageId = m_objCursor.getInt(m_idIndex);
            	mPath = m_objCursor.getString(m_dataIndex);
            	// Every bind starts a new task, recycled views included; each reads the row values
            	// taken here, not the shared cursor.
            	m_imageTask = new ImageTask(holder.ivImage, imageId, mPath, position);
            	m_imageTask.execute();
            	// The marker image follows the path's index in the selection; a path not in the
            	// list leaves the marker hidden.
            	if(m_multImageArray.size() > 0){
            		if(m_multImageArray.get(0).equals(mPath)){
            			holder.ivImageCheck.setVisibility(View.VISIBLE);
            			holder.ivImageCheck.setBackgroundResource(R.drawable.p2_choice1_btn_on);
            			
            		}else if(m_multImageArray.size() > 1 && m_multImageArray.get(1).equals(mPath)){
            			holder.ivImageCheck.setVisibility(View.VISIBLE);
            			holder.ivImageCheck.setBackgroundResource(R.drawable.p2_choice2_btn_on);
            		}else if(m_multImageArray.size() > 2 && m_multImageArray.get(2).equals(mPath)){
            			holder.ivImageCheck.setVisibility(View.VISIBLE);
            			holder.ivImageCheck.setBackgroundResource(R.drawable.p2_choice3_btn_on);
            		}else if(m_multImageArray.size() > 3 && m_multImageArray.get(3).equals(mPath)){
            			holder.ivImageCheck.setVisibility(View.VISIBLE);
            			holder.ivImageCheck.setBackgroundResource(R.drawable.p2_choice4_btn_on);
            		}
            	}
            }
            v.setTag(holder);
            return v;
        }

    }
    
    private class ImageTask extends AsyncTask<String, String, String>{
    	/**
    	 * Columns of the thumbnails table: the thumbnail file path and the image it belongs to.
    	 */
    	String[] proj = { MediaStore.Images.Thumbnails.DATA, MediaStore.Images.Thumbnails.IMAGE_ID };
		ImageView imageView;
    	int id;
    	String path;
    	int position;
    	
    	public ImageTask(ImageView imageView, int id, String path, int position){
    		this.imageView = imageView;
    		this.id = id;
    		this.position = position;
    		this.path = path;
    	}
    	
		@Override
		protected String doInBackground(String... arg0) {
			// 이미지 uri 설정
	        Cursor tempCursor = MediaStore.Images.Thumbnails.queryMiniThumbnail(m_context.getContentResolver(), id, MediaStore.Images.Thumbnails.MINI_KIND, proj);
	        //썸네일이 있으면 Thumbnail uri 사용하고 없으면 Origin uri사용.
	        String uri;
	        // The first row's DATA column is the mini-thumbnail file; with no row the empty string
	        // marks that the original file must be used.
	        if (tempCursor != null && tempCursor.moveToFirst()) {
	            uri = tempCursor.getString(tempCursor.getColumnIndex(proj[0]));
	        } else {
	            uri = "";
	        }
	        
	        if(tempCursor != null)
	        	tempCursor.close();
	        
            // Written from the worker thread; these entries are what onItemClick later reads for
            // this position.
            m_uri[position] = uri;
            m_id[position] = id;
            m_path[position] = path;
            
            if(uri.equals(""))
				uri = "file://"+path;
            else
            	uri = "file://"+uri;
			
			return uri;
		}
		
		@Override
		protected void onPostExecute(final String result) {
			super.onPostExecute(result);
			// Options are rebuilt per task and stored in the shared m_options; the displayer
			// closes over this task's result and path.
			m_options = new DisplayImageOptions.Builder()
            .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .cacheOnDisc(true)
            .considerExifParams(true)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .displayer(new BitmapDisplayer() {
				@Override
				public void display(Bitmap src, ImageAware imageAware, LoadedFrom from) {
					Bitmap bm = src;
					
					// A null bitmap leaves the view showing whatever it had.
					if(bm != null) {
						int orientation = 0;
						try {
							ExifInterface exif;
							// result equals "file://" + path only when no mini thumbnail was found;
							// otherwise orientation is read from the original file at path. The
							// loader already turns the original by its EXIF (considerExifParams), so
							// the scheme-prefixed name, which cannot be opened, leaves it at 0.
							if(result.equals("file://"+path)) {
								exif = new ExifInterface(result);
							}else{
								exif = new ExifInterface(path);
							}
							// A missing tag, or an IOException, leaves orientation 0 and so no
							// rotation.
							orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 0);
						} catch (IOException e) {
	        				LogTemp.error(e.toString());
						}
						
						int rotate = 0;
						// Flip and transpose orientations match no case and keep rotate at 0.
						switch (orientation) {
						case ExifInterface.ORIENTATION_NORMAL:
							rotate = 0;
							break;
						case ExifInterface.ORIENTATION_ROTATE_90:
							rotate = 90;
							break;
						case ExifInterface.ORIENTATION_ROTATE_180:
							rotate = 180;
							break;
						case ExifInterface.ORIENTATION_ROTATE_270:
							rotate = 270;
							break;
						}
						// The long side is scaled to m_thumbnailSize and the short side scaled by
						// the same ratio, then rotated. With a size of 360, a 1440x1080
						// bitmap becomes 360x270 before rotation.
						if(rotate != 0) {
							Matrix matrix = new Matrix();
							matrix.setRotate(rotate);
		
							int height = bm.getHeight();
							int width = bm.getWidth();
							if(height > width) {
								width = width * m_thumbnailSize / height;
								height = m_thumbnailSize;
							}else{
								height = height * m_thumbnailSize / width;
								width = m_thumbnailSize;
							}
							
							Bitmap bmpTemp = Bitmap.createScaledBitmap(bm, width, height, true);
							// Rotating by 90 or 270 swaps the scaled size, so 360x270 is shown as
							// 270x360.
							bm = Bitmap.createBitmap(bmpTemp, 0, 0, bmpTemp.getWidth(), bmpTemp.getHeight(), matrix, true);
						}
						
						imageAware.setImageBitmap(bm);
					}
				}
			})
            .build();
			// The empty listener adds no behaviour; the custom displayer above does the drawing.
			m_imageLoader.displayImage(result, imageView, m_options, new SimpleImageLoadingListener(){});
			
		}
    }
    
    private class MakeThumbnail extends AsyncTask<String, String, Bitmap> {
    	String[] proj = { MediaStore.Images.Thumbnails.DATA, MediaStore.Images.Thumbnails.IMAGE_ID };
		
		public MakeThumbnail(){
			LogTemp.error("MakeThumbnail Start");
		}
		
		@Override
		protected Bitmap doInBackground(String... arg0) {
			// index counts rows in step with the cursor, so with the shared sort order it equals
			// the adapter position of the same image.
			if(m_objCursorThumbnail.moveToFirst()){
				int index = 0;
				do{
					// Cancellation is checked once per row; the row already started finishes
					// first.
					if(isCancelled())
						return null;
					
					// 이미지 uri 설정
					int imageId = m_objCursorThumbnail.getInt(m_idIndex);
					
					Cursor tempCursor = MediaStore.Images.Thumbnails.queryMiniThumbnail(m_context.getContentResolver(), imageId, MediaStore.Images.Thumbnails.MINI_KIND, proj);
					if (tempCursor != null && tempCursor.moveToFirst()) {
						// An m_uri slot that ImageTask already filled is left alone.
						if (m_uri[index] == null)
				        	m_uri[index] = tempCursor.getString(tempCursor.getColumnIndex(proj[0]));
					}
					LogTemp.error("MakeThumbnail Count: "+index);
					BitmapFactory.Options options = new BitmapFactory.Options();
					options.inDither = true;
					options.inSampleSize = 4;
					options.inPreferredConfig = Bitmap.Config.RGB_565;
					
					// Builds the mini thumbnail in the media store; the result is not kept
					MediaStore.Images.Thumbnails.getThumbnail(m_context.getContentResolver(), imageId, MediaStore.Images.Thumbnails.MINI_KIND, options);
					
					if(tempCursor != null)
						tempCursor.close();
					index++;
					// Stops once every row has been handled, the same end a failed moveToNext
					// would reach.
					if(index == m_objCursorThumbnail.getCount()){
						LogTemp.error("MakeThumbnail End"+index);
						return null;
					}
				}while(m_objCursorThumbnail.moveToNext());
			}
			
			return null;
		}
		
		@Override
		protected void onPostExecute(final Bitmap result) {
			super.onPostExecute(result);
		}
    }
    
    /**
     * Stored as the cell view's tag so recycled views reuse their looked-up children.
     */
    static class ImageViewHolder {
        ImageView ivImage;
        ImageView ivImageCheck;
    }
}

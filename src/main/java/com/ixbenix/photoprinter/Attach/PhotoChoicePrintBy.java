/*
 * Shows the images found under a root folder as a three-column grid, lets the user open one in the
 * editor, or select up to three and send them to print. A background task walks the folder tree
 * and fills m_gridViewItemList, and only when the scan finishes is the list sorted and handed to
 * the adapter, so the grid never reads the list while it is still being filled. The chosen paths
 * are passed to later screens through static fields on MainActivity rather than through intent
 * extras. A broadcast whose "result" extra is "cancel" closes the screen.
 */
package com.ixbenix.photoprinter.Attach;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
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
import com.ixbenix.photoprinter.Common.ComVal;
import com.ixbenix.photoprinter.Common.LogTemp;
import com.ixbenix.photoprinter.PhotoEdit.EditMain;
import com.ixbenix.photoprinter.PhotoSend.FinalMoreSendBC;
import com.ixbenix.photoprinter.x46.MainActivity;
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

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class PhotoChoicePrintBy extends Activity implements AdapterView.OnItemClickListener, View.OnClickListener { 
	private Context m_context; 
	private boolean m_isScroll;
	private GridView m_gvImageList; 
	private ImageAdapter mListAdapter; 
	private Display m_display;
	/**
	 * Time in milliseconds of the last accepted tap; item taps and button taps share it, so a tap
	 * of either kind also holds back the other kind until ComFun.checkToTime lets it through.
	 */
	private long m_clickTime; 
	/**
	 * Written on the scan thread during doInBackground and read by the adapter only after
	 * onPostExecute has attached it.
	 */
	private ArrayList<PrintByImageData> m_gridViewItemList;
	private MakeImageData m_makeImageData;		
	private ImageView m_ivPhotoChoiceBack, m_ivPhotoChoicePrint, m_ivPhotoChoiceMult;
	private boolean m_isMult;	
	/**
	 * Holds the bitmap decoded by the last item tap only so that onDestroy can recycle it.
	 */
	private Bitmap m_bitmap;
	protected ImageLoader m_imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions m_options; 
	/**
	 * Number of selected images; multCountSet and the mult button keep it equal to the size of
	 * MainActivity.s_multImageArray.
	 */
	private int m_count = 0;
	private final int MAX_COUNT = 3;
	/**
	 * One third of the screen width, the same size as a grid cell; the rotation code in
	 * drawItemImage scales rotated thumbnails to this length.
	 */
	private int m_thumbnailSize; 
	
	@Override
	protected void onCreate(Bundle savedInstanceState) { 
        super.onCreate(savedInstanceState); 
        
        m_context = this; 
		m_isScroll = false; 
		setContentView(R.layout.photo_choice_gridview); 
		
		WindowManager windowManager = (WindowManager) m_context.getSystemService(Context.WINDOW_SERVICE);
		m_display = windowManager.getDefaultDisplay();
		m_thumbnailSize = m_display.getWidth() / 3;
		m_gvImageList = (GridView) findViewById(R.id.gv_image_list_view);
		m_gvImageList.setOnItemClickListener(this); 	
		m_ivPhotoChoiceBack = (ImageView) findViewById(R.id.iv_photo_choice_top_back);
		m_ivPhotoChoicePrint = (ImageView) findViewById(R.id.iv_photo_choice_top_print);
		m_ivPhotoChoiceMult = (ImageView) findViewById(R.id.iv_photo_choice_top_mult);
		m_ivPhotoChoiceBack.setOnClickListener(this);
		m_ivPhotoChoicePrint.setOnClickListener(this);
		m_ivPhotoChoiceMult.setOnClickListener(this);		
		
		// Print stays disabled until multCountSet records at least one selection.
		m_ivPhotoChoicePrint.setClickable(false); 		

		// Starts each visit to this screen with an empty shared selection.
		MainActivity.s_multImageArray = new ArrayList<String>();
		
		// The memory cache keeps decoded images no larger than one cell, and LIFO order loads the
		// most recently requested cells first.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
			.threadPriority(Thread.NORM_PRIORITY - 2)
			.denyCacheImageMultipleSizesInMemory()
			.diskCacheFileNameGenerator(new Md5FileNameGenerator())
			.tasksProcessingOrder(QueueProcessingType.LIFO)
			.memoryCacheSize(2 * 1024 * 1024)
			.memoryCacheExtraOptions(m_display.getWidth() / 3 - 1, m_display.getWidth() / 3 - 1).build();
		m_imageLoader.init(config);
		
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.ixbenix.photoprinter.attach.Photochoice"); 
		// Paired with the unregisterReceiver call in onDestroy.
		this.registerReceiver(m_photoChoiceReceiver, filter); 
		
		m_gridViewItemList = new ArrayList<>();		
		m_makeImageData = new MakeImageData();
		// On API 11 and later the scan runs on the shared thread pool rather than the serial
		// default executor.
		if (Build.VERSION.SDK_INT >= 11) m_makeImageData.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
		else m_makeImageData.execute();
	}
	
	@Override
	protected void onResume() {
		// Clears the shared edit flag each time this screen comes back to the foreground.
		MainActivity.s_isEdit = false;
		super.onResume();
	}
	
	@Override
	protected void onPause() { 
		super.onPause();
		if (m_makeImageData != null && isFinishing()) {
			// cancel(true) interrupts the scan, and a cancelled AsyncTask does not run
			// onPostExecute. A screen that is only paused keeps scanning, as nothing restarts it.
			m_makeImageData.cancel(true);
			m_makeImageData = null;
		}		
	}
	
	@Override
	protected void onDestroy() { 
		super.onDestroy();
		// Stops a scan that is still running when the screen is destroyed without having finished
		// first.
		if (m_makeImageData != null) {
			m_makeImageData.cancel(true);
			m_makeImageData = null;
		}		
		if (m_bitmap != null) {
			m_bitmap.recycle();
			m_bitmap = null;	
		}		
		this.unregisterReceiver(m_photoChoiceReceiver); 		
	}
	
	@Override
	public void onItemClick(AdapterView<?> l, View v, int position, long id) {
		// Taps that ComFun.checkToTime rejects against the 200 window are dropped without any
		// message.
		if(ComFun.checkToTime(m_clickTime, 200)) {
			m_clickTime = System.currentTimeMillis();
			PrintByImageData data = m_gridViewItemList.get(position);
			if(data != null) {
				String filePath = data.getFilePath();
				int m_Width = ComFun.getBitmapOfWidth(filePath);
				int m_Height = ComFun.getBitmapOfHeight(filePath);
				// A width or height of zero from ComFun is treated as an unreadable file.
				if(m_Width == 0 || m_Height == 0) {
					Toast toast = Toast.makeText(m_context, R.string.msg_not_normal_image, Toast.LENGTH_SHORT); toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
					return;
				} else {
					// Decoding at a quarter scale in RGB_565 keeps this check cheap (a 4000x3000
					// photo becomes 1000x750); the result is only tested for null.
					BitmapFactory.Options option = new BitmapFactory.Options();
					option.inDither = true;
					option.inSampleSize = 4;
					option.inPreferredConfig = Bitmap.Config.RGB_565; 
					m_bitmap = BitmapFactory.decodeFile(filePath, option);
					if(m_bitmap == null) {
						Toast toast = Toast.makeText(m_context, R.string.msg_not_normal_image, Toast.LENGTH_SHORT); toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
						return;
					}
				}
				
				// In multi mode a tap toggles the selection and redraws the badges; otherwise the
				// single path is published through MainActivity's static fields and the editor
				// opens.
				if(m_isMult) {
					multCountSet(filePath);
					mListAdapter.notifyDataSetChanged();				
				} else {
					MainActivity.s_imagePath = new String[1];
					MainActivity.s_imagePath[0] = filePath;
					MainActivity.s_imagePathSendJPEG = filePath;		
					MainActivity.s_type = "image_1";
					startActivity(new Intent(m_context, EditMain.class));				
				}
			} else {
				Toast toast = Toast.makeText(m_context, R.string.msg_not_normal_image, Toast.LENGTH_SHORT); toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			} 
		}
	}	
	
	// Toggles the selection of an image in multi-select mode
	private void multCountSet(String filePath) {
		// Only the first three slots are searched for the path; a match is removed and the loop
		// breaks. If there is no match, the i == 2 pass adds the path or refuses it. Example: with
		// [a, b], tapping c finds nothing and appends it, making the count 3. Tapping d then shows
		// the limit toast and returns without touching the print button. Tapping b removes it,
		// leaving [a, c], so c moves to badge 2.
		for(int i = 0; i < MAX_COUNT; i++) {
			if(MainActivity.s_multImageArray.size() > i) {
				if(MainActivity.s_multImageArray.get(i).equals(filePath)) {
					m_count--;
					MainActivity.s_multImageArray.remove(i);
					break;
				}
			} 			
			if(i == 2) {
				if(m_count >= MAX_COUNT) {
					Toast toast = Toast.makeText(m_context, R.string.msg_max_attach, Toast.LENGTH_SHORT); toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
					return;
				}else {
					m_count++;
					MainActivity.s_multImageArray.add(filePath);						
				}
			}
		}
		
		// Print is enabled exactly when at least one image is selected.
		if(m_count == 0) {
			m_ivPhotoChoicePrint.setClickable(false);	
			m_ivPhotoChoicePrint.setBackgroundResource(R.drawable.common_print_btn_dis);			
		} else {
			m_ivPhotoChoicePrint.setClickable(true);	
			m_ivPhotoChoicePrint.setBackgroundResource(R.drawable.print_btn);						
		}
	}	

	@Override
	public void onClick(View v) {
		// Button taps use the longer 500 window.
		if(ComFun.checkToTime(m_clickTime, 500)) { 
			m_clickTime = System.currentTimeMillis();
			switch (v.getId()) {
			case R.id.iv_photo_choice_top_back:
				((Activity) m_context).finish();			
				break;
				
			case R.id.iv_photo_choice_top_print:
				// The intent carries no data; the selection stays in
				// MainActivity.s_multImageArray.
				startActivity(new Intent(m_context, FinalMoreSendBC.class));		
				break;
				
			case R.id.iv_photo_choice_top_mult:
				// Leaving multi mode drops the whole selection and redraws so that no badges
				// remain, while entering it starts from the empty selection.
				if(m_isMult) {
					m_isMult = false;
					m_ivPhotoChoiceMult.setBackgroundResource(R.drawable.p2_multiple_btn_off);					
					m_count = 0;
					MainActivity.s_multImageArray = new ArrayList<String>();					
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
	
	/**
	 * Called from the scan thread for each accepted image file.
	 */
	private void addViewItem(String path, String name, String thumb_path, long size, long lastModified) {		 
		PrintByImageData item = new PrintByImageData();		 
		item.setFilePath(path);
		item.setFileName(name);
		item.setThumbPath(thumb_path);
		item.setFileSize(size);
		item.setFileLastModified(lastModified);
		m_gridViewItemList.add(item);
	}	
	
	private void sortItemList() {
		// Orders entries by the decimal text of lastModified, largest first. When the values have
		// the same number of digits, as 13-digit millisecond times do, this means newest first.
		Collections.sort(m_gridViewItemList, new Comparator<PrintByImageData>() {
			@Override
			public int compare(PrintByImageData a, PrintByImageData b) {			
				String obj1 = Long.toString(a.getFileLastModified());	
				String obj2 = Long.toString(b.getFileLastModified());
				return obj2.compareTo(obj1);
			}		
		});
	}		
	
	/**
	 * Walks the tree depth first, adding image files in listing order. The result is unsorted
	 * until sortItemList runs.
	 */
	public void readPrintByImageList(String rootPath) {
		File rootFile = new File(rootPath);
		if(rootFile.exists()) {
			// Accepts directories, which are recursed into, and names that end in one of the
			// extensions, compared in lower case.
			File[] childList = rootFile.listFiles(new FileFilter() {
				private final String[] okFileExtensions = new String[]  {"jpg", "jpeg", "png", "gif"};
				public boolean accept(File file)
				{
					if (file.isDirectory()) return true;
	                for (String extension : okFileExtensions)
	                {
	                    if (file.getName().toLowerCase().endsWith(extension))
	                    {
	                        return true;
	                    }
	                }					
					return false;
				}
			});	
			// listFiles returns null when the path is not a readable directory.
			if (childList == null) return;
			
			File childFile;
			try {
				for (int fileCount = 0;  fileCount < childList.length; fileCount++) {	        
	        		childFile = childList[fileCount];
					if (childFile.isFile()) {
						String fn = childFile.getName();
						String last = "";
						// The text between the last '_' and the last '.' decides whether the file
						// is a thumbnail: "IMG_1_thumb.jpg" gives "thumb" and is skipped.
						int pos = fn.lastIndexOf("_");
						// skip generated "_thumb" files
						if(pos > -1) {
							int dot = fn.lastIndexOf(".");
							String two = fn.substring(pos + 1, dot);
							if(two.equals("thumb")) continue;
						}
						// Builds the sibling thumbnail path, so "/a/IMG_1.jpg" gives
						// "/a/IMG_1_thumb.jpg". It is recorded only if that file exists, and
						// otherwise the thumbnail path stays an empty string.
						String fp = childFile.getAbsolutePath();
						int s = fp.lastIndexOf("/");
						String three = fp.substring(0, s + 1);	
						int dot = fn.lastIndexOf(".");
						String one = fn.substring(0, dot);
						last = fn.substring(dot + 1);
						String four = one + "_" + "thumb" + "." + last;
						String sfpt = three + four;
						File tf = new File(sfpt);
						String tfp = "";
						if(tf.exists()) tfp = sfpt;	
						addViewItem(fp, fn, tfp, childFile.length(), childFile.lastModified());
						LogTemp.trace("파일 이름 = " + fn + ":" + childFile.length() + ":" + childFile.lastModified() + ":" + childFile.getPath() + ":" + tfp);
					} else if (childFile.isDirectory()) {
						String fn = childFile.getName();
						// These two folder names are never scanned.
						if(fn.equals("http") || fn.equals("www.vendor.example")) continue;
						// An IOException from getCanonicalPath ends the loop, so the remaining
						// entries of this folder are skipped.
						readPrintByImageList(childFile.getCanonicalPath().toString());
					}
				}
			} catch(IOException e) {	
			}
		}
        else LogTemp.trace("파일이 없어요");        	
	}	
	
	/**
	 * Stored as the cell's tag, so a recycled cell skips findViewById.
	 */
	static class ImageViewHolder {
		ImageView ivImage, ivImageCheck;		
	}
	
    private void drawItemImage(final ImageView ivImage, final String oriPath) {
    	String path = "file://" + oriPath;
    	LogTemp.trace("drawItemImage---->path=" + path);
		m_options = new DisplayImageOptions.Builder()
		.imageScaleType(ImageScaleType.IN_SAMPLE_INT).cacheInMemory(true).cacheOnDisk(true).cacheOnDisc(true).considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565)
		.displayer(new BitmapDisplayer() {
			@Override
		    public void display(Bitmap bm, ImageAware imageAware, LoadedFrom loadedFrom) {
		       // EXIF is read from the path that was passed in, which may be the thumbnail rather
		       // than the original. With no rotation tag, or when reading fails, the bitmap is
		       // shown as decoded.
		       if (bm != null) {
		       	int rotation = 0;
		       	try {
		       		ExifInterface exif = new ExifInterface(oriPath);
		       		int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
		       		switch (orientation) {
		       		case ExifInterface.ORIENTATION_ROTATE_270:
		       			rotation = 270;
		       			break;
		       		case ExifInterface.ORIENTATION_ROTATE_180:
		       			rotation = 180;
		       			break;
		       		case ExifInterface.ORIENTATION_ROTATE_90:
		       			rotation = 90;
		       			break;
		       		}
		       	} catch (IOException e) {
		       		LogTemp.error(e.toString());
		       	}

		       	if (rotation != 0) {
		       		final Matrix matrix = new Matrix();
		       		matrix.setRotate(rotation);

		       		int m_Width = bm.getWidth();
		       		int m_Height = bm.getHeight();

		       		// shrink the longer side to the thumbnail size, keeping the ratio
		       		if (m_Height > m_Width) {
		       			// For 1200x1600 and a 360 thumbnail this gives 270x360 before rotation.
		       			m_Width = m_Width * m_thumbnailSize / m_Height;
		       			m_Height = m_thumbnailSize;
		       		} else {
		       			// For a landscape 1600x1200 and a 360 thumbnail this gives 360x270.
		       			m_Height = m_Height * m_thumbnailSize / m_Width;
		       			m_Width = m_thumbnailSize;
		       		}

		       		Bitmap scaled = Bitmap.createScaledBitmap(bm, m_Width, m_Height, true);
		       		// The matrix rotation swaps the sides for 90 and 270, so 360x270 turned by 90
		       		// becomes 270x360.
		       		bm = Bitmap.createBitmap(scaled, 0, 0, scaled.getWidth(), scaled.getHeight(), matrix, true);
		       	}

		           imageAware.setImageBitmap(bm);
		       }
		    }
		}).build();		
		m_imageLoader.displayImage(path, ivImage, m_options, new SimpleImageLoadingListener() {});
    }	
	
	private class ImageAdapter extends BaseAdapter {
		private LayoutInflater mLiInflater;
		@Override
		public int getCount() {
			return m_gridViewItemList.size(); 
		}

		@Override
		public Object getItem(int position) {
			return m_gridViewItemList.get(position);
		}
		
		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ImageViewHolder imageViewHolder;
			// A new cell is inflated only when there is no view to reuse, and it is sized to a
			// square one pixel short of a third of the screen.
			if (convertView == null) {
				mLiInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
				convertView = mLiInflater.inflate(R.layout.photo_choice_gridview_cell, parent, false);
				imageViewHolder = new ImageViewHolder();
				imageViewHolder.ivImage = (ImageView) convertView.findViewById(R.id.iv_image_cell);				
				imageViewHolder.ivImage.setImageResource(R.drawable.common_loading_img); 
				imageViewHolder.ivImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
				imageViewHolder.ivImageCheck = (ImageView) convertView.findViewById(R.id.iv_image_cell_check);
				convertView.setLayoutParams(new AbsListView.LayoutParams(m_display.getWidth() / 3 - 1,m_display.getWidth() / 3 - 1));
			} else {
				imageViewHolder = (ImageViewHolder) convertView.getTag();
			}
			// A reused cell may still show an earlier badge, so the badge is hidden before it is
			// checked again.
			imageViewHolder.ivImageCheck.setVisibility(View.INVISIBLE);			
			try {
				PrintByImageData data = m_gridViewItemList.get(position);
				if (!m_isScroll && data != null) { 
					String dataFilePath = data.getFilePath();
					String s = data.getThumbPath();
					// An entry whose thumbnail path is empty loads the full image instead.
					String dataFilePathThumb = s.equals("") || s == null ? dataFilePath : s;						
					drawItemImage(imageViewHolder.ivImage, dataFilePathThumb);					

					LogTemp.trace("getView---->" + dataFilePath + ":" + MainActivity.s_multImageArray.size());
					
					// The badge number is the path's position in the selection, so index 0 shows
					// choice 1, index 1 shows choice 2, and so on.
					if(MainActivity.s_multImageArray.size() > 0 && MainActivity.s_multImageArray.get(0).equals(dataFilePath)) {
						imageViewHolder.ivImageCheck.setVisibility(View.VISIBLE);
						imageViewHolder.ivImageCheck.setBackgroundResource(R.drawable.p2_choice1_btn_on);							
					} else if(MainActivity.s_multImageArray.size() > 1 && MainActivity.s_multImageArray.get(1).equals(dataFilePath)) {
						imageViewHolder.ivImageCheck.setVisibility(View.VISIBLE);
						imageViewHolder.ivImageCheck.setBackgroundResource(R.drawable.p2_choice2_btn_on);							
					} else if(MainActivity.s_multImageArray.size() > 2 && MainActivity.s_multImageArray.get(2).equals(dataFilePath)) {
						imageViewHolder.ivImageCheck.setVisibility(View.VISIBLE);
						imageViewHolder.ivImageCheck.setBackgroundResource(R.drawable.p2_choice3_btn_on);							
					} else if(MainActivity.s_multImageArray.size() > 3 && MainActivity.s_multImageArray.get(3).equals(dataFilePath)) {
						imageViewHolder.ivImageCheck.setVisibility(View.VISIBLE);
						imageViewHolder.ivImageCheck.setBackgroundResource(R.drawable.p2_choice4_btn_on);							
					}
				} else {
					imageViewHolder.ivImage.setImageResource(R.drawable.common_loading_img);						
				}
			} catch (Exception e) {
				LogTemp.error("ImageAdapter 2222  에러->" + e.toString());
			}
			// Re-set on every call so that newly inflated cells also carry their holder.
			convertView.setTag(imageViewHolder);
			return convertView;
		}
	}		

    private BroadcastReceiver m_photoChoiceReceiver = new BroadcastReceiver() { 
		@Override
		public void onReceive(Context context, Intent intent) {
			String result = intent.getStringExtra("result");
			// Broadcasts without the extra, or with any value other than "cancel", are ignored.
			if (result == null) return;
			if (result.equals("cancel")) ((Activity) m_context).finish();	        
		}
	};	
	
	private class MakeImageData extends AsyncTask<String, String, String> {
		public MakeImageData() {
			LogTemp.trace("MakeImageData Start");
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... data) {
			// Runs off the UI thread; the whole tree is scanned before anything is shown.
			readPrintByImageList(ComVal.PRINTBY_IMAGE_PATH);
			return null;
		}
		
		@Override
		protected void onPostExecute(String result) {
			LogTemp.trace("onPostExecute-->");
			// Sorting and attaching the adapter happen on the UI thread, after the list has
			// stopped changing.
			sortItemList();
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
			super.onPostExecute(result);
		}
	}	

}

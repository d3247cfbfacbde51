/*
 * Shows the images of one media-store bucket, whose id and name arrive as intent extras, as a
 * three-column grid, newest first. A tap opens the editor with that one image, or in multiple mode
 * adds or removes it from a shared selection of at most two, which the print button sends on. Each
 * grid cell starts an ImageTask, which looks up the cell's mini thumbnail, records id, path and
 * thumbnail path at that position, and hands a URI to Universal Image Loader with a displayer that
 * applies EXIF rotation. Meanwhile MakeThumbnail walks a second cursor over the same rows to have
 * mini thumbnails generated ahead. A broadcast whose "result" is "cancel" closes the screen.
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
import android.widget.TextView;
import android.widget.Toast;

import com.ixbenix.photoprinter.Common.ComFun;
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

import java.io.IOException;
import java.util.ArrayList;

public class PhotoChoice extends Activity implements AdapterView.OnItemClickListener, View.OnClickListener
{
	/**
	 * Always this activity; used by the inner classes and the receiver.
	 */
	private Context					m_context;

	private DisplayImageOptions	m_options;

	/**
	 * Both cursors run the same query, so the same rows come in the same order. The adapter moves
	 * m_objCursor on the UI thread while MakeThumbnail walks m_objCursorThumbnail in the
	 * background, so neither moves the other's position.
	 */
	private Cursor						m_objCursor;
	private Cursor						m_objCursorThumbnail;
	
	/**
	 * Read from m_objCursor but also used on m_objCursorThumbnail, which works because both share
	 * one projection.
	 */
	private int							m_idIndex;
	private int							m_dataIndex;

	/**
	 * Last thumbnail decoded by onItemClick, only to test that the image can be read; recycled in
	 * onDestroy.
	 */
	private Bitmap						m_bitmap;
	private Bitmap[]					m_bitmapArray;

	/**
	 * Indexed by grid position and filled by ImageTask when that cell is first bound. A 0 in m_id
	 * means the cell has not been filled yet, and onItemClick rejects the tap.
	 */
	private int[]						m_id;
	private String[]					m_path;
	private String[]					m_uri;

	private TextView					m_tvTitle;
	private ImageView					m_ivPhotoChoiceBack;
	private ImageView					m_ivPhotoChoiceMult;
	private ImageView					m_ivPhotoChoicePrint;

	private GridView					m_gvImageList;

	private String						m_bucketId;
	private String 					m_bucketName;
	private ImageAdapter				mListAdapter;

	protected ImageLoader			m_imageLoader			= ImageLoader.getInstance();

	private MakeThumbnail				m_makeThumbnail;

	private Display					m_display;

	/**
	 * Time of the last accepted click, shared by grid taps (200 ms gap) and top buttons (500 ms
	 * gap) through ComFun.checkToTime.
	 */
	private long						m_clickTime;

	private boolean 					m_isMult;

	/**
	 * Row count of the bucket, cached once; getCount returns it, so the grid never outgrows the
	 * per-position arrays.
	 */
	private int							m_objCursorTotalCount;

	/**
	 * getView only loads images while this is false; otherwise it shows the loading placeholder.
	 */
	private boolean					m_isScroll;

	private int							m_count					= 0;	//멀티에서 사용하는 카운트 수
	private final int					MAX_COUNT				= 2;	// 멀티에서 사용하는 맥스수

	/**
	 * Holds only the most recently started task; onDestroy cancels just that one.
	 */
	private ImageTask					m_imageTask;					//이미지 가져올 어싱크로

	/**
	 * One third of the display width, e.g. 1080 px gives 360. Rotated thumbnails are scaled so
	 * their longer side matches it.
	 */
	private int							m_thumbnailSize;

	/**
	 * A broadcast without a "result" extra is ignored, and any value other than "cancel" does
	 * nothing.
	 */
	private BroadcastReceiver	m_photoChoiceReceiver	= new BroadcastReceiver()
																		{
																			@Override
																			public void onReceive(Context context, Intent intent)
																			{
																				String string = intent.getStringExtra("result");
																				if (string == null)
																				{
																					return;
																				}

																				if (string.equals("cancel"))
																				{
																					((Activity) m_context).finish();
																				}
																			}
																		};

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		m_context = this;

		m_isScroll = false;

		setContentView(R.layout.photo_choice_gridview);

		m_display = ((WindowManager) m_context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

		// Integer division, so a 1080 px wide display gives 360.
		m_thumbnailSize = (int) (m_display.getWidth() / 3);

		m_tvTitle = (TextView) findViewById(R.id.tv_title);
		m_gvImageList = (GridView) findViewById(R.id.gv_image_list_view);
		m_gvImageList.setOnItemClickListener(this);

		m_ivPhotoChoiceBack = (ImageView) findViewById(R.id.iv_photo_choice_top_back);
		m_ivPhotoChoicePrint = (ImageView) findViewById(R.id.iv_photo_choice_top_print);
		m_ivPhotoChoiceMult = (ImageView) findViewById(R.id.iv_photo_choice_top_mult);
		m_ivPhotoChoiceBack.setOnClickListener(this);
		m_ivPhotoChoicePrint.setOnClickListener(this);
		m_ivPhotoChoiceMult.setOnClickListener(this);

		// Printing stays disabled until multiple mode has at least one selected image.
		m_ivPhotoChoicePrint.setClickable(false);

		m_bucketId = getIntent().getStringExtra("bucket_id");
		m_bucketName = getIntent().getStringExtra("bucket_name");

		// Each visit to this screen starts with an empty shared selection list.
		MainActivity.s_multImageArray = new ArrayList<String>();

		countInit();

		String[] proj =
		{ MediaStore.Images.Media._ID, MediaStore.Images.Media.SIZE, MediaStore.Images.Media.DATA };
		// Sorting by _ID descending puts the most recently added images first. The bucket id is
		// appended to the selection as it arrives.
		m_objCursor = managedQuery(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, proj, "bucket_id=" + m_bucketId, null, MediaStore.Images.Media._ID + " desc ");
		m_objCursorThumbnail = managedQuery(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, proj, "bucket_id=" + m_bucketId, null, MediaStore.Images.Media._ID + " desc ");

		// An empty bucket finishes the activity, but finish() does not return, so the rest of
		// onCreate still runs with a count of zero.
		if (!m_objCursor.moveToFirst())
		{
			finish();
		}

		if (m_bucketName == null)
			m_tvTitle.setText("(" + m_objCursor.getCount() + ")");
		else
			m_tvTitle.setText(m_bucketName + "(" + m_objCursor.getCount() + ")");

		m_objCursorTotalCount = m_objCursor.getCount();

		// LIFO processing loads the cells requested last, which are the ones just scrolled into
		// view, first. Memory-cached bitmaps are capped to the cell size, e.g. 359 px on a 1080 px
		// display, and the memory cache to 2 MB.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this).threadPriority(Thread.MIN_PRIORITY + 2).denyCacheImageMultipleSizesInMemory().diskCacheFileNameGenerator(new Md5FileNameGenerator()).tasksProcessingOrder(QueueProcessingType.LIFO).memoryCacheSize(2 * 1024 * 1024).memoryCacheExtraOptions(m_display.getWidth() / 3 - 1, m_display.getWidth() / 3 - 1).build();

		m_imageLoader.init(config);

		IntentFilter filter = new IntentFilter();
		filter.addAction("com.ixbenix.photoprinter.attach.Photochoice");
		// Unregistered in onDestroy.
		registerReceiver(m_photoChoiceReceiver, filter);

		// All four arrays share the cursor's count, so grid positions index them directly.
		m_bitmapArray = new Bitmap[m_objCursor.getCount()];

		m_id = new int[m_objCursor.getCount()];

		m_path = new String[m_objCursor.getCount()];

		m_uri = new String[m_objCursor.getCount()];

		m_idIndex = m_objCursor.getColumnIndex(MediaStore.Images.Media._ID);
		m_dataIndex = m_objCursor.getColumnIndex(MediaStore.Images.Media.DATA);

		m_makeThumbnail = new MakeThumbnail();
		// On API 11 and later the pool executor runs this task alongside the ImageTasks, which use
		// execute() and so run one after another.
		if (Build.VERSION.SDK_INT >= 11)
		{
			m_makeThumbnail.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
		}
		else
		{
			m_makeThumbnail.execute();
		}

		mListAdapter = new ImageAdapter();
		m_gvImageList.setAdapter(mListAdapter);

		m_gvImageList.setOnScrollListener(new AbsListView.OnScrollListener()
		{
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState)
			{
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
			{
			}
		});

	}

	/**
	 * Nothing in onResume restarts the task, so leaving the screen ends the pre-generation pass.
	 */
	@Override
	protected void onPause()
	{
		super.onPause();

		if (m_makeThumbnail != null)
		{
			m_makeThumbnail.cancel(true);
			m_makeThumbnail = null;
		}
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();

		if (m_imageTask != null)
		{
			m_imageTask.cancel(true);
			m_imageTask = null;
		}

		if (m_makeThumbnail != null)
		{
			m_makeThumbnail.cancel(true);
			m_makeThumbnail = null;
		}

		// Recycles each cached bitmap and clears its slot. The first exception shows a toast and
		// stops the loop, leaving later slots untouched.
		if (m_bitmapArray != null)
		{
			int i = 0;
			while (true)
			{
				if (i >= m_bitmapArray.length)
				{
					break;
				}

				try
				{
					if (m_bitmapArray[i] != null)
					{
						m_bitmapArray[i].recycle();
					}
					m_bitmapArray[i] = null;
					i++;
				}
				catch (Exception e)
				{
					Toast objToastFileNo = Toast.makeText(m_context, R.string.msg_file_not, Toast.LENGTH_SHORT);
					objToastFileNo.setGravity(Gravity.CENTER, 0, 0);
					objToastFileNo.show();
					LogTemp.error(e.toString());
					break;
				}
			}

		}

		if (m_bitmap != null)
		{
			m_bitmap.recycle();
			m_bitmap = null;
		}

		// Each close and stopManagingCursor step has its own try, so one failure does not skip the
		// others.
		try
		{
			if (m_objCursor != null && !m_objCursor.isClosed())
			{
				m_objCursor.close();
			}
		}
		catch (Exception e)
		{
			LogTemp.error(e.toString());
		}

		try
		{
			if (m_objCursor != null)
			{
				stopManagingCursor(m_objCursor);
			}
		}
		catch (Exception e)
		{
			LogTemp.error(e.toString());
		}

		try
		{
			if (m_objCursorThumbnail != null && !m_objCursorThumbnail.isClosed())
			{
				m_objCursorThumbnail.close();
			}
		}
		catch (Exception e)
		{
			LogTemp.error(e.toString());
		}

		try
		{
			if (m_objCursorThumbnail != null)
			{
				stopManagingCursor(m_objCursorThumbnail);
			}
		}
		catch (Exception e)
		{
			LogTemp.error(e.toString());
		}

		unregisterReceiver(m_photoChoiceReceiver);
	}

	/**
	 * Cached in each cell's tag so recycled cells skip the findViewById lookups.
	 */
	static class ImageViewHolder
	{
		ImageView ivImage;
		ImageView ivImageCheck;
	}

	/**
	 * Walks every bucket row once and asks the media store for a MINI_KIND thumbnail of each, so
	 * that ImageTask later finds one ready. It also fills m_uri for rows no ImageTask has reached
	 * yet.
	 */
	private class MakeThumbnail extends AsyncTask<String, String, Bitmap>
	{
		String[]	proj = { MediaStore.Images.Thumbnails.DATA, MediaStore.Images.Thumbnails.IMAGE_ID };

		public MakeThumbnail()
		{
			LogTemp.error("MakeThumbnail Start");
		}

		@Override
		protected Bitmap doInBackground(String... params)
		{
			Context context = m_context;

			try
			{
				if (m_objCursorThumbnail.moveToFirst())
				{

					int Count = 0;
					do
					{
						// Stops early when cancelled or when MainActivity.m_IsHiddenUI is set.
						if (MainActivity.m_IsHiddenUI || this.isCancelled())
						{
							break;
						}

						int id = m_objCursorThumbnail.getInt(m_idIndex);

						// Count advances with moveToNext, so it always equals the cursor's row and
						// matches the grid position.
						Cursor cursor = MediaStore.Images.Thumbnails.queryMiniThumbnail(context.getContentResolver(), id, MediaStore.Images.Thumbnails.MINI_KIND, proj);

						if (cursor != null)
						{
							if (cursor.moveToFirst())
							{
								// Keeps a path that ImageTask has already stored for this
								// position.
								if (m_uri[Count] == null)
								{
									m_uri[Count] = cursor.getString(cursor.getColumnIndex(proj[0]));
								}
							}
						}

						LogTemp.error("MakeThumbnail Count: " + Count);
						BitmapFactory.Options options = new BitmapFactory.Options();
						options.inDither = true;
						options.inSampleSize = 4;
						options.inPreferredConfig = Bitmap.Config.RGB_565;

						// Generates the thumbnail in the media store; the result is not kept
						MediaStore.Images.Thumbnails.getThumbnail(context.getContentResolver(), id, MediaStore.Images.Thumbnails.MINI_KIND, options);

						if (cursor != null)
						{
							cursor.close();
						}

						Count++;

						// Ends once every row has been visited, e.g. after 25 rows when the bucket
						// holds 25 images.
						if (Count == m_objCursorThumbnail.getCount())
						{
							LogTemp.error("MakeThumbnail End" + Count);
							break;
						}

					}
					while (m_objCursorThumbnail.moveToNext());
				}

				// Only this task reads this cursor, so it is closed as soon as the pass ends.
				try
				{
					if (m_objCursorThumbnail != null && !m_objCursorThumbnail.isClosed())
					{
						m_objCursorThumbnail.close();
					}
				}
				catch (Exception e)
				{
					LogTemp.error(e.toString());
				}

				stopManagingCursor(m_objCursorThumbnail);
			}

			catch (Exception e)
			{
				LogTemp.error("initAlbum 에러->" + e.toString());
			}

			return null;
		}

		@Override
		protected void onPostExecute(Bitmap bitmap)
		{
			super.onPostExecute(bitmap);
		}

	}

	/**
	 * The tap counts only when m_id[position] is set, the image has non-zero dimensions, and a
	 * micro thumbnail can be decoded. Only then is it selected or opened.
	 */
	@Override
	public void onItemClick(AdapterView<?> parents, View view, int position, long id)
	{
		if (ComFun.checkToTime(m_clickTime, 200))
		{
			m_clickTime = System.currentTimeMillis();

			if (m_id[position] != 0)
			{
				int bitmapWidth = ComFun.getBitmapOfWidth(m_path[position]);
				int bitmapHeight = ComFun.getBitmapOfHeight(m_path[position]);

				if (bitmapWidth == 0 || bitmapHeight == 0)
				{
					Toast objToastFileNo = Toast.makeText(m_context, R.string.msg_not_normal_image, Toast.LENGTH_SHORT);
					objToastFileNo.setGravity(Gravity.CENTER, 0, 0);
					objToastFileNo.show();
					return;
				}

				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inDither = true;
				options.inSampleSize = 4;
				options.inPreferredConfig = Bitmap.Config.RGB_565;
				// Sampling at 4 with RGB_565 keeps this readability check cheap. The bitmap itself
				// is not shown.
				m_bitmap = MediaStore.Images.Thumbnails.getThumbnail(m_context.getContentResolver(), m_id[position], MediaStore.Images.Thumbnails.MICRO_KIND, options);

				if (m_bitmap == null)
				{
					Toast objToastFileNo = Toast.makeText(m_context, R.string.msg_not_normal_image, Toast.LENGTH_SHORT);
					objToastFileNo.setGravity(Gravity.CENTER, 0, 0);
					objToastFileNo.show();
					return;
				}

				// Multiple mode toggles the selection and redraws the grid so the numbered badges
				// update; single mode hands one image to the editor.
				if (m_isMult)
				{
					multCountSet(m_path[position]);
					mListAdapter.notifyDataSetChanged();
				}
				else
				{
					// The editor reads these shared statics: one path, the same path as the JPEG
					// to send, and type "image_1".
					MainActivity.s_imagePath = new String[1];
					MainActivity.s_imagePath[0] = m_path[position];
					MainActivity.s_imagePathSendJPEG = m_path[position];
					MainActivity.s_type = "image_1";

					Intent intent = new Intent(m_context, EditMain.class);
					startActivity(intent);
				}                                      
			}
			else
			{
				Toast objToastFileNo = Toast.makeText(m_context, R.string.msg_not_normal_image, Toast.LENGTH_SHORT);
				objToastFileNo.setGravity(Gravity.CENTER, 0, 0);
				objToastFileNo.show();
			}
		}
	}

	/**
	 * Toggles path in the selection. Removing keeps the other entry's order, which sets the badge
	 * numbers. Example with MAX_COUNT 2: [A] plus tap B: i=0 no match, i=1 adds B, giving [A,B]
	 * and count 2. Tapping A then removes it at i=0, giving [B]. Tapping C on [A,B] shows the
	 * limit toast and returns before the print button is updated.
	 */
	private void multCountSet(String path)
	{
		// MULTI 카운트 수 설정하는 부분
		for (int i = 0; i < MAX_COUNT; i++)
		{
			if (MainActivity.s_multImageArray.size() > i)
			{
				if (MainActivity.s_multImageArray.get(i).equals(path))
				{
					m_count--;
					MainActivity.s_multImageArray.remove(i);
					break;
				}
			}
			if (i == MAX_COUNT - 1)
			{
				if (m_count >= MAX_COUNT)
				{
					Toast objToastFileNo = Toast.makeText(m_context, R.string.msg_max_attach, Toast.LENGTH_SHORT);
					objToastFileNo.setGravity(Gravity.CENTER, 0, 0);
					objToastFileNo.show();
					return;
				}

				m_count++;
				MainActivity.s_multImageArray.add(path);
			}
		}

		// The print button is enabled only while at least one image is selected.
		if (m_count == 0)
		{
			m_ivPhotoChoicePrint.setClickable(false);
			m_ivPhotoChoicePrint.setBackgroundResource(R.drawable.common_print_btn_dis);
		}
		else
		{
			m_ivPhotoChoicePrint.setClickable(true);
			m_ivPhotoChoicePrint.setBackgroundResource(R.drawable.print_btn);
		}
	}

	@Override
	public void onClick(View v)
	{
		// 전부 버튼입니당 !

		if (ComFun.checkToTime(m_clickTime, 500))
		{
			m_clickTime = System.currentTimeMillis();

			switch (v.getId())
			{
				case R.id.iv_photo_choice_top_back:
					((Activity) m_context).finish();
				break;
				case R.id.iv_photo_choice_top_print:
					Intent intent = new Intent(m_context, FinalMoreSendBC.class);
					startActivity(intent);
				break;
				// Leaving multiple mode drops the whole selection and disables printing. Entering
				// it keeps the list as it is.
				case R.id.iv_photo_choice_top_mult:	
					if (m_isMult)
					{
						m_isMult = false;
						m_ivPhotoChoiceMult.setBackgroundResource(R.drawable.p2_multiple_btn_off);

						m_count = 0;
						MainActivity.s_multImageArray = new ArrayList<String>();
						mListAdapter.notifyDataSetChanged();

						m_ivPhotoChoicePrint.setClickable(false);
						m_ivPhotoChoicePrint.setBackgroundResource(R.drawable.common_print_btn_dis);
					}
					else
					{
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
	 * Binds each cell straight from the bucket cursor by position. getItem is not used, and item
	 * ids are the positions.
	 */
	private class ImageAdapter extends BaseAdapter
	{
		private String				mPath;
		private LayoutInflater	mLiInflater;

		@Override
		public int getCount()
		{
			return m_objCursorTotalCount;
		}

		@Override
		public View getView(int index, View objView, ViewGroup parent)
		{
			ImageViewHolder viewHolder = null;

			// Each new cell is one third of the display width minus 1 px square, so three fit in a
			// row.
			if (objView == null)
			{
				mLiInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
				objView = mLiInflater.inflate(R.layout.photo_choice_gridview_cell, parent, false);
				viewHolder = new ImageViewHolder();

				viewHolder.ivImage = (ImageView) objView.findViewById(R.id.iv_image_cell);
				viewHolder.ivImage.setImageResource(R.drawable.common_loading_img);
				viewHolder.ivImage.setScaleType(ImageView.ScaleType.CENTER_CROP);

				viewHolder.ivImageCheck = (ImageView) objView.findViewById(R.id.iv_image_cell_check);

				objView.setLayoutParams(new AbsListView.LayoutParams(m_display.getWidth() / 3 - 1, m_display.getWidth() / 3 - 1));
			}
			else
			{
				viewHolder = (ImageViewHolder) objView.getTag();
			}

			// Cleared first because a recycled cell may still show the badge of the image it held
			// before.
			viewHolder.ivImageCheck.setVisibility(View.INVISIBLE);

			try
			{
				// Moves the shared cursor to the bound position; a failed move leaves the
				// placeholder.
				if (!m_isScroll && m_objCursor.moveToPosition(index))
				{
					int id = m_objCursor.getInt(m_idIndex);
					mPath = m_objCursor.getString(m_dataIndex);

					// Every bind, including rebinds from notifyDataSetChanged, starts a new lookup
					// task for the cell.
					m_imageTask = new ImageTask(viewHolder.ivImage, id, mPath, index);
					m_imageTask.execute();

					// The badge follows the image's place in the selection: the first selected
					// gets choice1, the second choice2.
					for (int i = 0; i < MainActivity.s_multImageArray.size(); i++)
					{
						String path = MainActivity.s_multImageArray.get(i);
						if (mPath.equals(path))
						{
							int resId = R.drawable.p2_choice1_btn_on;
							switch (i)
							{
								case 0:
									resId = R.drawable.p2_choice1_btn_on;
								break;
								case 1:
									resId = R.drawable.p2_choice2_btn_on;
								break;
								case 2:
									resId = R.drawable.p2_choice3_btn_on;
								break;
								case 3:
									resId = R.drawable.p2_choice4_btn_on;
								break;
							}

							viewHolder.ivImageCheck.setVisibility(View.VISIBLE);
							viewHolder.ivImageCheck.setBackgroundResource(resId);
							break;
						}
					}
				}
				else
				{
					viewHolder.ivImage.setImageResource(R.drawable.common_loading_img);
				}

			}
			catch (Exception e)
			{
				LogTemp.error("ImageAdapter 2222  에러->" + e.toString());
			}

			// The tag is set on every bind, so later binds of this cell find its holder.
			objView.setTag(viewHolder);

			return objView;
		}

		@Override
		public Object getItem(int index)
		{
			return null;
		}	

		@Override
		public long getItemId(int index)
		{
			return index;
		}
	}

	/**
	 * Runs on the UI thread's serial AsyncTask queue: finds the mini-thumbnail path for one image
	 * in the background, then loads either that thumbnail or the original into the cell.
	 */
	private class ImageTask extends AsyncTask<String, String, String>
	{
		String[]		proj = { MediaStore.Images.Thumbnails.DATA, MediaStore.Images.Thumbnails.IMAGE_ID };
		ImageView	imageView;
		int			id;
		int			position;
		String		path;

		public ImageTask(ImageView imageView, int id, String path, int position)
		{
			this.imageView = imageView;
			this.id = id;
			this.position = position;
			this.path = path;
		}

		@Override
		protected String doInBackground(String... arg0)
		{
			String uri = "";
			// An empty result, or a cursor with no rows, leaves uri as "", which selects the
			// original image below.
			Cursor cursor = MediaStore.Images.Thumbnails.queryMiniThumbnail(m_context.getContentResolver(), id, MediaStore.Images.Thumbnails.MINI_KIND, proj);

			if (cursor != null)
			{
				if (cursor.moveToFirst())
				{
					uri = cursor.getString(cursor.getColumnIndex(proj[0]));
				}
			}
			if (cursor != null)
			{
				cursor.close();
			}

			m_uri[position] = uri;
			m_id[position] = id;
			m_path[position] = path;

			// With no mini thumbnail, the original file is loaded instead. The "file://" prefix is
			// also what the display step compares against to tell which source was used.
			if (uri.equals(""))
			{
				uri = "file://" + path;
			}
			else
			{
				uri = "file://" + uri;
			}

			return uri;
		}

		@Override
		protected void onPostExecute(String uri)
		{
			super.onPostExecute(uri);

			// The displayer captures this task's uri and path, so the options are built again for
			// each cell.
			m_options = new DisplayImageOptions.Builder().imageScaleType(ImageScaleType.IN_SAMPLE_INT).cacheInMemory(true).cacheOnDisk(true).cacheOnDisc(true).considerExifParams(true).bitmapConfig(Bitmap.Config.RGB_565).displayer(new BitmapDisplayer()
			{
				@Override
				public void display(Bitmap bitmap, ImageAware imageAware, LoadedFrom loadedFrom)
				{

					if (bitmap != null)
					{
						int rotatedWidth = bitmap.getWidth();
						int rotatedHeight = bitmap.getHeight();
						int orientation = 0;

						try
						{
							ExifInterface ei;

							// In the mini-thumbnail branch the orientation is read from the
							// original image at path.
							if (uri.equals("file://" + path))
							{
								ei = new ExifInterface(uri);
							}
							else
							{
								ei = new ExifInterface(path);
							}

							orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);

							// Only the three rotation tags become degrees; flips, transposes,
							// normal and missing tags all give 0, and the bitmap is shown as
							// loaded.
							switch (orientation)
							{
								case ExifInterface.ORIENTATION_ROTATE_270:
									orientation = 270;
								break;
								case ExifInterface.ORIENTATION_ROTATE_180:
									orientation = 180;
								break;
								case ExifInterface.ORIENTATION_ROTATE_90:
									orientation = 90;
								break;
								case ExifInterface.ORIENTATION_UNDEFINED:
									orientation = 0;
								break;
								default:
									orientation = 0;
								break;
							}
						}
						catch (IOException e)
						{
							LogTemp.error(e.toString());
						}

						if (orientation != 0)
						{
							Matrix matrix = new Matrix();
							matrix.setRotate(orientation);

							// The longer side becomes m_thumbnailSize, and the other is divided by
							// the integer ratio. Example with 360: a 512x384 bitmap gives ratio 1
							// and 360x384. A 300x200 bitmap gives ratio 0, so the other side stays
							// and the result is 360x200.
							if (bitmap.getHeight() > bitmap.getWidth())
							{
								int resizeScale = bitmap.getHeight() / m_thumbnailSize;

								rotatedHeight = m_thumbnailSize;

								if (resizeScale != 0)
								{
									rotatedWidth = bitmap.getWidth() / resizeScale;
								}
							}
							else
							{
								int resizeScale = bitmap.getWidth() / m_thumbnailSize;

								rotatedWidth = m_thumbnailSize;

								if (resizeScale != 0)
								{
									rotatedHeight = bitmap.getHeight() / resizeScale;
								}
							}

							Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, rotatedWidth, rotatedHeight, true);
							// Rotated after scaling, so the rotation works on the smaller bitmap.
							Bitmap rotateBitmap = Bitmap.createBitmap(scaledBitmap, 0, 0, scaledBitmap.getWidth(), scaledBitmap.getHeight(), matrix, true);

							imageAware.setImageBitmap(rotateBitmap);
						}
						else
						{
							imageAware.setImageBitmap(bitmap);
						}
					}
				}
			}).build();

			m_imageLoader.displayImage(uri, imageView, m_options, new SimpleImageLoadingListener()
			{
			});
		}
	}

	/**
	 * Clears the shared edit flag each time this screen comes back, e.g. on returning from the
	 * editor.
	 */
	@Override
	protected void onResume()
	{
		MainActivity.s_isEdit = false;

		countInit();

		super.onResume();
	}

	private void countInit()
	{
	}

}

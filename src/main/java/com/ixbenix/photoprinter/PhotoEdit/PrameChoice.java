/*
 * Activity that lets the user pick one of ten frames from one of four groups and returns the
 * choice to the screen that started it. onCreate resolves twelve ten-slot arrays of drawable ids
 * by name, reads the group and orientation flag from the launching intent, highlights the group
 * button and fills a horizontal gallery with that group's thumbnails. Tapping a group button
 * changes m_prameType and refreshes the adapter, which reads m_prameType on every getView. Tapping
 * a thumbnail picks the width or height frame for that slot, adds its name, group and id to the
 * launching intent and finishes with RESULT_OK. A broadcast whose result extra is "finish" also
 * closes the screen.
 */
package com.ixbenix.photoprinter.PhotoEdit;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.ixbenix.photoprinter.Common.LogTemp;
import com.ixbenix.photoprinter.x46.R;

public class PrameChoice extends Activity implements AdapterView.OnItemClickListener, View.OnClickListener {
	private RelativeLayout m_rlGalleryBg;
	private Display m_display;
	private Gallery m_gallery;
	private GalleryImageAdapter m_galleryAdapter;
	private Context m_context;
	private Intent m_intent;
	/**
	 * Each array holds ten resource ids, slot i for item i + 1. The T arrays feed the gallery
	 * thumbnails, and the W or H array of the current group gives the returned frame, chosen by
	 * m_prameWH.
	 */
	private int[] m_drawableW1, m_drawableH1, m_drawableW2, m_drawableH2, m_drawableW3, m_drawableH3, m_drawableW4,
			m_drawableH4, m_drawableT1, m_drawableT2, m_drawableT3, m_drawableT4;
	/**
	 * Set to 10 in onCreate and used only as the GridAdapter item count.
	 */
	private int m_prameCount;
	/**
	 * Current group, 1 to 4; every branch on it tests only these four values, so any other value
	 * selects nothing.
	 */
	private int m_prameType;
	/**
	 * Last bitmap decoded by GridAdapter.getView, recycled in onDestroy.
	 */
	private Bitmap m_bitmap;
	/**
	 * m_prameWH equal to "w" selects the W arrays, any other value the H arrays; m_prameName is
	 * the drawable name built on selection.
	 */
	private String m_prameWH, m_prameName;
	private LinearLayout m_llPrameChoicePrame1, m_llPrameChoicePrame2, m_llPrameChoicePrame3, m_llPrameChoicePrame4;
	private ImageView m_iv_prame_choice_top_back;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.prame_choice);
		m_context = this;
		// The display width sizes both the grid cells and the gallery thumbnails.
		m_display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

		m_llPrameChoicePrame1 = (LinearLayout) findViewById(R.id.ll_prame_choice_prame_1);
		m_llPrameChoicePrame1.setOnClickListener(this);

		m_llPrameChoicePrame2 = (LinearLayout) findViewById(R.id.ll_prame_choice_prame_2);
		m_llPrameChoicePrame2.setOnClickListener(this);

		m_llPrameChoicePrame3 = (LinearLayout) findViewById(R.id.ll_prame_choice_prame_3);
		m_llPrameChoicePrame3.setOnClickListener(this);

		m_llPrameChoicePrame4 = (LinearLayout) findViewById(R.id.ll_prame_choice_prame_4);
		m_llPrameChoicePrame4.setOnClickListener(this);

		m_iv_prame_choice_top_back = (ImageView) findViewById(R.id.iv_prame_choice_top_back);
		m_iv_prame_choice_top_back.setOnClickListener(this);

		// Ten slots each, matching the loop below and m_prameCount.
		m_drawableW1 = new int[10];
		m_drawableH1 = new int[10];
		m_drawableW2 = new int[10];
		m_drawableH2 = new int[10];
		m_drawableW3 = new int[10];
		m_drawableH3 = new int[10];
		m_drawableW4 = new int[10];
		m_drawableH4 = new int[10];
		m_drawableT1 = new int[10];
		m_drawableT2 = new int[10];
		m_drawableT3 = new int[10];
		m_drawableT4 = new int[10];

		// Drawable names use a two-digit index, e.g. w101 ... w110
		String strTemp = "0";
		for (int i = 0; i < 10; i++) {
			int nTemp = i + 1;
			// strTemp is cleared only on the last pass, so slots 0 to 8 get a leading zero and
			// slot 9 does not.
			if (nTemp == 10)
				strTemp = "";

			// getIdentifier returns 0 when no drawable has the built name, so a missing file
			// leaves 0 in that slot.
			m_drawableW1[i] = m_context.getResources().getIdentifier("w1" + strTemp + nTemp, "drawable", getPackageName());
			m_drawableH1[i] = m_context.getResources().getIdentifier("h1" + strTemp + nTemp, "drawable", getPackageName());
			m_drawableW2[i] = m_context.getResources().getIdentifier("w2" + strTemp + nTemp, "drawable", getPackageName());
			m_drawableH2[i] = m_context.getResources().getIdentifier("h2" + strTemp + nTemp, "drawable", getPackageName());
			m_drawableW3[i] = m_context.getResources().getIdentifier("w3" + strTemp + nTemp, "drawable", getPackageName());
			m_drawableH3[i] = m_context.getResources().getIdentifier("h3" + strTemp + nTemp, "drawable", getPackageName());
			m_drawableW4[i] = m_context.getResources().getIdentifier("w4" + strTemp + nTemp, "drawable", getPackageName());
			m_drawableH4[i] = m_context.getResources().getIdentifier("h4" + strTemp + nTemp, "drawable", getPackageName());
			m_drawableT1[i] = m_context.getResources().getIdentifier("t1" + strTemp + nTemp, "drawable", getPackageName());
			m_drawableT2[i] = m_context.getResources().getIdentifier("t2" + strTemp + nTemp, "drawable", getPackageName());
			m_drawableT3[i] = m_context.getResources().getIdentifier("t3" + strTemp + nTemp, "drawable", getPackageName());
			m_drawableT4[i] = m_context.getResources().getIdentifier("t4" + strTemp + nTemp, "drawable", getPackageName());
		}

		// Kept so the same intent, with the caller's extras, is returned as the result.
		m_intent = this.getIntent();
		// Defaults to group 1 when the caller sends no prame_type.
		m_prameType = m_intent.getIntExtra("prame_type", 1);
		m_prameWH = m_intent.getStringExtra("prame_wh");
		m_prameCount = 10;
		// Highlights the starting group's button before the gallery is filled.
		setBtnOnOff(m_prameType);
		m_gallery = (Gallery) findViewById(R.id.gallery_prame);
		// The gallery uses the anonymous listener below, not this activity's own onItemClick.
		m_gallery.setOnItemClickListener(m_galleryItemClickListener);
		// Outside 1 to 4 no branch matches and m_galleryAdapter stays null.
		if (m_prameType == 1) {
			m_galleryAdapter = new GalleryImageAdapter(m_drawableT1);
		} else if (m_prameType == 2) {
			m_galleryAdapter = new GalleryImageAdapter(m_drawableT2);
		} else if (m_prameType == 3) {
			m_galleryAdapter = new GalleryImageAdapter(m_drawableT3);
		} else if (m_prameType == 4) {
			m_galleryAdapter = new GalleryImageAdapter(m_drawableT4);
		}
		m_gallery.setAdapter(m_galleryAdapter);

		m_rlGalleryBg = (RelativeLayout) findViewById(R.id.rl_prame_gallery_bg);

		// Any broadcast with this action and result "finish" closes this screen, so other screens
		// can dismiss it.
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.ixbenix.photoprinter.PhotoEdit.PrameChoice");
		registerReceiver(m_framechoiceReceiver, filter);
	}

	/**
	 * Gives exactly one of the four buttons its "on" background for group 1 to 4; other values
	 * leave all backgrounds unchanged.
	 */
	private void setBtnOnOff(int nPrameType) {
		if (nPrameType == 1) {
			m_llPrameChoicePrame1.setBackgroundResource(R.drawable.p12_prame1_btn_on);
			m_llPrameChoicePrame2.setBackgroundResource(R.drawable.p12_prame2_btn_off);
			m_llPrameChoicePrame3.setBackgroundResource(R.drawable.p12_prame3_btn_off);
			m_llPrameChoicePrame4.setBackgroundResource(R.drawable.p12_prame4_btn_off);
		} else if (nPrameType == 2) {
			m_llPrameChoicePrame1.setBackgroundResource(R.drawable.p12_prame1_btn_off);
			m_llPrameChoicePrame2.setBackgroundResource(R.drawable.p12_prame2_btn_on);
			m_llPrameChoicePrame3.setBackgroundResource(R.drawable.p12_prame3_btn_off);
			m_llPrameChoicePrame4.setBackgroundResource(R.drawable.p12_prame4_btn_off);
		} else if (nPrameType == 3) {
			m_llPrameChoicePrame1.setBackgroundResource(R.drawable.p12_prame1_btn_off);
			m_llPrameChoicePrame2.setBackgroundResource(R.drawable.p12_prame2_btn_off);
			m_llPrameChoicePrame3.setBackgroundResource(R.drawable.p12_prame3_btn_on);
			m_llPrameChoicePrame4.setBackgroundResource(R.drawable.p12_prame4_btn_off);
		} else if (nPrameType == 4) {
			m_llPrameChoicePrame1.setBackgroundResource(R.drawable.p12_prame1_btn_off);
			m_llPrameChoicePrame2.setBackgroundResource(R.drawable.p12_prame2_btn_off);
			m_llPrameChoicePrame3.setBackgroundResource(R.drawable.p12_prame3_btn_off);
			m_llPrameChoicePrame4.setBackgroundResource(R.drawable.p12_prame4_btn_on);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Frees the last bitmap decoded by GridAdapter; earlier ones were already replaced in the
		// field.
		if (m_bitmap != null) {
			m_bitmap.recycle();
			m_bitmap = null;
		}

		// The field is nulled after unregistering so a repeated call skips it, and any exception
		// is only logged.
		try {
			if (m_framechoiceReceiver != null) {
				unregisterReceiver(m_framechoiceReceiver);
				m_framechoiceReceiver = null;
			}
		} catch (Exception e) {
			LogTemp.error(e.toString());
		}
	}

	private BroadcastReceiver m_framechoiceReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {

			String strResultTemp = intent.getStringExtra("result");
			// A broadcast without a result extra is ignored.
			if (strResultTemp == null)
				return;

			if (strResultTemp.equals("finish")) {
				((Activity) m_context).finish();
			}
		}
	};

	/**
	 * Adapter of m_prameCount cells, each showing the current group's thumbnail decoded into a
	 * bitmap at half the display width.
	 */
	public class GridAdapter extends BaseAdapter {
		private LayoutInflater mLiInflater;

		@Override
		public int getCount() {
			return m_prameCount;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ImageViewHolder holder = null;

			// A new cell inflates the layout and makes a holder; a recycled cell reuses the holder
			// stored in its tag, which is set again below for both paths.
			if (convertView == null) {
				mLiInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = mLiInflater.inflate(R.layout.prame_choice_cell, parent, false);

				holder = new ImageViewHolder();
				holder.ivImage = (ImageView) convertView.findViewById(R.id.iv_prame_cell);
			} else {
				holder = (ImageViewHolder) convertView.getTag();
			}

			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inPreferredConfig = Bitmap.Config.ARGB_8888;

			int resid = 0;

			FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(holder.ivImage.getLayoutParams());
			// Height is two thirds of the width, with integer division applied left to right: a
			// 1080 px display gives 540 / 6 * 4 = 360, and a 1000 px display gives 500 / 6 = 83,
			// times 4 = 332.
			param.height = m_display.getWidth() / 2 / 6 * 4;
			param.width = m_display.getWidth() / 2;
			holder.ivImage.setLayoutParams(param);

			if (m_prameType == 1) {
				resid = m_drawableT1[position];
			} else if (m_prameType == 2) {
				resid = m_drawableT2[position];
			} else if (m_prameType == 3) {
				resid = m_drawableT3[position];
			} else if (m_prameType == 4) {
				resid = m_drawableT4[position];
			}

			// Each call decodes a new bitmap and overwrites m_bitmap, so only the last decoded one
			// is reachable from the field.
			m_bitmap = BitmapFactory.decodeResource(m_context.getResources(), resid, options);
			holder.ivImage.setImageBitmap(m_bitmap);

			convertView.setTag(holder);

			return convertView;
		}
	}

	/**
	 * Caches the cell's image view so recycled cells skip findViewById.
	 */
	static class ImageViewHolder {
		ImageView ivImage;
	}

	@Override
	public void finish() {
		super.finish();
	}

	/**
	 * Adapter for the gallery; getView reads m_prameType each time, so notifyDataSetChanged after
	 * a group change redraws the thumbnails of the new group.
	 */
	public class GalleryImageAdapter extends BaseAdapter {

		private LayoutInflater inflater;
		private ImageView m_ivChoiceImage;

		public GalleryImageAdapter(int[] ImageArray) {
			inflater = (LayoutInflater) m_context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		public int getCount() {
			// Always ten, the length of the first thumbnail array; all four groups have the same
			// size.
			return m_drawableT1.length;
		}

		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			if (view == null) {
				view = inflater.inflate(R.layout.sticker_choice, null);
			}
			m_ivChoiceImage = (ImageView) view.findViewById(R.id.iv_sticker_choice_image);
			FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(m_ivChoiceImage.getLayoutParams());
			// Square thumbnails one sixth of the display width, so 180 px on a 1080 px display,
			// with 10 px margins on each side.
			param.height = m_display.getWidth() / 6;
			param.width = m_display.getWidth() / 6;
			param.setMargins(10, 10, 10, 10);
			m_ivChoiceImage.setLayoutParams(param);
			if (m_prameType == 1) {
				m_ivChoiceImage.setImageDrawable(m_context.getResources().getDrawable(m_drawableT1[position]));
			} else if (m_prameType == 2) {
				m_ivChoiceImage.setImageDrawable(m_context.getResources().getDrawable(m_drawableT2[position]));
			} else if (m_prameType == 3) {
				m_ivChoiceImage.setImageDrawable(m_context.getResources().getDrawable(m_drawableT3[position]));
			} else if (m_prameType == 4) {
				m_ivChoiceImage.setImageDrawable(m_context.getResources().getDrawable(m_drawableT4[position]));
			}
			// The tag holds the image view, not a holder object.
			view.setTag(m_ivChoiceImage);
			return view;
		}

	}

	@Override
	public void onClick(View v) {
		// Group buttons set the group, restyle the buttons and refresh the gallery without leaving
		// the screen.
		switch (v.getId()) {
		case R.id.ll_prame_choice_prame_1:
			m_prameType = 1;
			setBtnOnOff(m_prameType);
			m_galleryAdapter.notifyDataSetChanged();
			break;
		case R.id.ll_prame_choice_prame_2:
			m_prameType = 2;
			setBtnOnOff(m_prameType);
			m_galleryAdapter.notifyDataSetChanged();
			break;
		case R.id.ll_prame_choice_prame_3:
			m_prameType = 3;
			setBtnOnOff(m_prameType);
			m_galleryAdapter.notifyDataSetChanged();
			break;
		case R.id.ll_prame_choice_prame_4:
			m_prameType = 4;
			setBtnOnOff(m_prameType);
			m_galleryAdapter.notifyDataSetChanged();
			break;
		// Back finishes without calling setResult, so the caller gets the default RESULT_CANCELED.
		case R.id.iv_prame_choice_top_back:
			((Activity) m_context).finish();
			break;
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		int resid = 0;
		String strTemp = position == 9 ? "" : "0";

		// Only the exact string "w" selects width frames; anything else falls to the height
		// branch.
		if (m_prameWH.equals("w")) {
			if (m_prameType == 1) {
				resid = m_drawableW1[position];
				m_prameName = "w1" + strTemp + (position + 1);
			} else if (m_prameType == 2) {
				resid = m_drawableW2[position];
				m_prameName = "w2" + strTemp + (position + 1);
			} else if (m_prameType == 3) {
				resid = m_drawableW3[position];
				m_prameName = "w3" + strTemp + (position + 1);
			} else if (m_prameType == 4) {
				resid = m_drawableW4[position];
				m_prameName = "w4" + strTemp + (position + 1);
			}
		} else {
			if (m_prameType == 1) {
				resid = m_drawableH1[position];
				m_prameName = "h1" + strTemp + (position + 1);
			} else if (m_prameType == 2) {
				resid = m_drawableH2[position];
				m_prameName = "h2" + strTemp + (position + 1);
			} else if (m_prameType == 3) {
				resid = m_drawableH3[position];
				m_prameName = "h3" + strTemp + (position + 1);
			} else if (m_prameType == 4) {
				resid = m_drawableH4[position];
				m_prameName = "h4" + strTemp + (position + 1);
			}
		}

		// The extras are added to the launching intent, so the caller receives them along with
		// whatever it originally sent.
		m_intent.putExtra("prame_name", m_prameName);
		m_intent.putExtra("prame_type", m_prameType);
		m_intent.putExtra("prame_id", resid);
		this.setResult(Activity.RESULT_OK, m_intent);
		((Activity) m_context).finish();
	}

	/**
	 * Same selection and return as the activity's onItemClick; this listener is the one attached
	 * to the gallery in onCreate.
	 */
	private AdapterView.OnItemClickListener m_galleryItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

			int resid = 0;
			String strTemp = position == 9 ? "" : "0";

			if (m_prameWH.equals("w")) {
				if (m_prameType == 1) {
					resid = m_drawableW1[position];
					m_prameName = "w1" + strTemp + (position + 1);
				} else if (m_prameType == 2) {
					resid = m_drawableW2[position];
					m_prameName = "w2" + strTemp + (position + 1);
				} else if (m_prameType == 3) {
					resid = m_drawableW3[position];
					m_prameName = "w3" + strTemp + (position + 1);
				} else if (m_prameType == 4) {
					resid = m_drawableW4[position];
					m_prameName = "w4" + strTemp + (position + 1);
				}
			} else {
				if (m_prameType == 1) {
					resid = m_drawableH1[position];
					m_prameName = "h1" + strTemp + (position + 1);
				} else if (m_prameType == 2) {
					resid = m_drawableH2[position];
					m_prameName = "h2" + strTemp + (position + 1);
				} else if (m_prameType == 3) {
					resid = m_drawableH3[position];
					m_prameName = "h3" + strTemp + (position + 1);
				} else if (m_prameType == 4) {
					resid = m_drawableH4[position];
					m_prameName = "h4" + strTemp + (position + 1);
				}
			}

			m_intent.putExtra("prame_name", m_prameName);
			m_intent.putExtra("prame_type", m_prameType);
			m_intent.putExtra("prame_id", resid);
			// setResult must come before finish for the caller to receive the chosen frame.
			setResult(Activity.RESULT_OK, m_intent);
			((Activity) m_context).finish();
		}
	};

}

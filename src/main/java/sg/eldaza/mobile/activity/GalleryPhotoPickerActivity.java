/*
 * Lets the user pick images from the device's external image store and returns the chosen ones to
 * the caller. setViews copies each image row's id and file path into parallel arrays indexed by
 * grid position, plus a selection flag array of the same size. The adapter renders those arrays as
 * checkable thumbnails and reads and writes the flag array. The select button turns the checked
 * positions into JSON and finishes with RESULT_OK.
 */
package sg.eldaza.mobile.activity;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;

import com.google.gson.Gson;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import sg.eldaza.mobile.common.ImageUtil;
import sg.eldaza.mobile.common.UIUtil;
import sg.eldaza.mobile.image.MemoryCache;

@Deprecated
public class GalleryPhotoPickerActivity extends BaseActivity {

	/**
	 * Number of image rows read from the cursor in setViews; getCount returns it, so the grid is
	 * empty until setViews has run.
	 */
	private int count;
	private int[] ids;
	private String[] arrPath;
	/**
	 * Selection state per grid position; it is the source of truth for checkbox state, because row
	 * views are recycled.
	 */
	private boolean[] thumbnailsselection;
	private ImageAdapter imageAdapter;

	/**
	 * Stored as the row view's tag so a recycled row can reach its views without calling
	 * findViewById again.
	 */
	class ViewHolder {
		ImageView imageview;
		CheckBox checkbox;
		int id;
	}

	public class ImageAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		private Context context;

		public ImageAdapter(Context localContext) {
			context = localContext;
			mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		public int getCount() {
			return count;
		}

		/**
		 * The data lives in the activity's arrays, so the position itself serves as both item and
		 * id.
		 */
		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(final int position, View convertView, ViewGroup parent) {
			final ViewHolder holder;
			View view = convertView;
			if (convertView == null) {
				holder = new ViewHolder();

				view = mInflater.inflate(R.layout.galleryphotopicker_row, null);
				holder.imageview = (ImageView) view.findViewById(R.id.thumbImage);
				holder.checkbox = (CheckBox) view.findViewById(R.id.itemCheckBox);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}
			// Ids are reset on every bind because a recycled row may have shown another position;
			// the click listener reads the id back to index the selection array.
			holder.checkbox.setId(position);
			holder.imageview.setId(position);
			holder.checkbox.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					CheckBox cb = (CheckBox) v;
					int id = cb.getId();
					// Flips the stored flag and sets the box to match, e.g. an unchecked position
					// 3 becomes true in thumbnailsselection[3].
					if (thumbnailsselection[id]) {
						cb.setChecked(false);
						thumbnailsselection[id] = false;
					} else {
						cb.setChecked(true);
						thumbnailsselection[id] = true;
					}
				}
			});
			// Thumbnails are cached by file path; on a miss the file is decoded against a 150dp by
			// 100dp target, converted to pixels, and then cached.
			Bitmap photo = cache.get(arrPath[position]);
			if (photo == null) {
				photo = ImageUtil.decodeFile(new File(arrPath[position]), context,
						(int) UIUtil.getPxFromDp(context, 150f),
						(int) UIUtil.getPxFromDp(context, 100f));
				cache.put(arrPath[position], photo);
			}
			holder.imageview.setImageBitmap(photo);
			// Restores the checked state from the array, so a recycled row never keeps the
			// previous position's tick.
			holder.checkbox.setChecked(thumbnailsselection[position]);
			holder.id = position;
			return view;
		}
	}

	private MemoryCache cache = new MemoryCache();

	@Override
	void getParametersFromIntent() {
	}

	@Override
	int getRootLayout() {
		return R.layout.galleryphotopicker;
	}

	@Override
	void setViews() {
		final String[] columns = { MediaStore.Images.Media.DATA, MediaStore.Images.Media._ID };
		final String orderBy = MediaStore.Images.Media._ID;

		// Rows come back ordered by _ID, and that order fixes the grid positions.
		final Cursor imagecursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns, null, null, orderBy);
	
		int image_column_index = imagecursor.getColumnIndex(MediaStore.Images.Media._ID);
		int dataColumnIndex = imagecursor.getColumnIndex(MediaStore.Images.Media.DATA);
		// All three arrays share this size, and every selection flag starts false.
		this.count = imagecursor.getCount();
		this.arrPath = new String[this.count];
		this.ids = new int[this.count];
		this.thumbnailsselection = new boolean[this.count];
		for (int i = 0; i < this.count; i++) {
			// Each row is copied out so the cursor can be closed right after the adapter is
			// attached.
			imagecursor.moveToPosition(i);
			int id = imagecursor.getInt(image_column_index);
			arrPath[i] = imagecursor.getString(dataColumnIndex);
			ids[i] = id;
		}

		final GridView imagegrid = (GridView) findViewById(R.id.PhoneImageGrid);
		imageAdapter = new ImageAdapter(this);
		imagegrid.setAdapter(imageAdapter);
		imagecursor.close();

		final Button selectBtn = (Button) findViewById(R.id.selectBtn);
		selectBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Only checked positions are kept, in grid order. With nothing checked the extra
				// is an empty JSON array, and the result is still RESULT_OK.
				final int len = thumbnailsselection.length;
				List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
				for (int i = 0; i < len; i++) {
					if (thumbnailsselection[i]) {
						Map<String, Object> map = new HashMap<String, Object>();
						map.put("id", ids[i]);
						map.put("path", arrPath[i]);
						list.add(map);
					}
				}
				Intent i = new Intent();
				String jsonAttachments = new Gson().toJson(list);
				// Each element is an object with an "id" and a "path" field.
				i.putExtra("selectedImages", jsonAttachments);
				setResult(RESULT_OK, i);
				finish();
			}
		});
	}

}

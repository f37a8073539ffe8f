/*
 * Shows a document's properties in a full-screen list that the user can only close. The launching
 * intent carries a "prop" string array in a fixed order: author, title, subject, keywords,
 * modification date, file path and display name. onCreate copies these into fields and swaps the
 * primary storage prefix of the path for a display name. It then attaches PropertyAdapter, which
 * reads the fields back through a weak reference. The list has a location header at position 0,
 * the folder at 1, the file name at 2 and a properties header at 3, followed by a row for each
 * non-empty metadata value and the file's modification time.
 */
package com.htc.pdfreader;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.htc.widget.HtcListItemSeparable;
import com.htc.widget.HtcListView;

import java.io.File;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Date;

public class PropertyActivity extends Activity{
    private static final String LOG_TAG = "PDFReader";
	private String mAuthor = null;
	private String mTitle = null;
	private String mSubject = null;
	private String mKeywords = null;
	private String mModDate = null;
	private String mCurrentFile = null;
    private String mMineTypeFile = null;
	private HtcListView mPropertyList = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.property_dialog);
		
		Intent i  = getIntent();
		if(i != null){
			// The array must have at least seven entries, because indexes 0 to 6 are read without
			// a length check.
			String[] mStrArray = i.getStringArrayExtra("prop"); 
			if(mStrArray != null){
				mAuthor = mStrArray[0];
				mTitle = mStrArray[1];
				mSubject = mStrArray[2];
				mKeywords = mStrArray[3];
				mModDate = mStrArray[4];
				mCurrentFile =  mStrArray[5];
                mMineTypeFile =  mStrArray[6];
				
				if(mCurrentFile != null){
					int num_storage = com.htc.os.Environment.getSupportedStorages();
					// Replace the primary storage path with its display name
					if((num_storage&1) != 0){
						String primary_storage = Environment.getExternalStorageDirectory().getPath();
						// Example: if the storage root is R and the path is R/docs/a.pdf, the path
						// shown becomes the path_sdcard string followed by /docs/a.pdf.
						if(mCurrentFile.startsWith(primary_storage)){
							String sdcardString = getString(R.string.path_sdcard);
							sdcardString += mCurrentFile.substring(primary_storage.length());
							mCurrentFile = sdcardString;
						}
					}
				}
				
				mPropertyList = (HtcListView) findViewById(R.id.property_list);
				if (mPropertyList != null) {
					mPropertyList.setTopBorderHeight(0);
					// The adapter is created only after the fields are filled, because its
					// constructor counts the rows from them.
					PropertyAdapter mAdapter = new PropertyAdapter(this);
					if (mAdapter != null)
						mPropertyList.setAdapter(mAdapter);
				}

				Button btn = (Button) findViewById(R.id.bottom_btn_1);
				if (btn != null) {
					btn.setText(R.string.ok);
					btn.setOnClickListener(new View.OnClickListener() {
						public void onClick(View arg0) {
							finish();
						}
					});

				}
			}
		}
		
	}

	@Override
    public boolean onSearchRequested(){
		// The search key closes this screen and returns OPEN_SEARCH as the result code to the
		// caller. Returning true consumes the key.
		setResult(ActPDFReader.OPEN_SEARCH);
		finish();
		return true;
	}
	
	/**
	 * Positions 0 to 3 are fixed. Each optional row's position is assigned in the constructor,
	 * counting up from 4, and -1 means the row is absent. Because -1 never equals a list position,
	 * getView never matches an absent row.
	 */
	public static class PropertyAdapter extends BaseAdapter {
		private static final int PROPERTY_LOCATION = 0;
		private static final int PROPERTY_FILE_PATH = 1;
		private static final int PROPERTY_FILE_NAME = 2;
		private static final int PROPERTY_PROPERTY = 3;

		private int mPropertyName = -1;
		private int mPropertySubject = -1;
		private int mPropertyAuthor = -1;
		private int mPropertyKeywords = -1;
		private int mPropertyModified = -1;
		/**
		 * This starts at the index of the last fixed row and is pre-incremented for each optional
		 * row that is present, so the first optional row gets position 4.
		 */
		private int mPropertyMaxItems = 3;

		private LayoutInflater mInflater;
		private WeakReference<PropertyActivity> mParent;
		private Date fileDate;

		private static final String HOURS_24 = "24";

		PropertyAdapter(PropertyActivity reader) {
			mInflater = LayoutInflater.from(reader.getApplicationContext());
			mParent = new WeakReference<PropertyActivity>(reader);
			
			// The date comes from the path as sent, since mCurrentFile may already show the storage
			// name instead. File.lastModified returns 0 for a missing file, which shows as the epoch.
			File file  = new File(reader.getIntent().getStringArrayExtra("prop")[5]);
			fileDate = new Date(0);
        	fileDate.setTime(file.lastModified());

			if (reader.mTitle != null && reader.mTitle.length() > 0)
				mPropertyName = ++mPropertyMaxItems;
			if (reader.mSubject != null && reader.mSubject.length() > 0)
				mPropertySubject = ++mPropertyMaxItems;
			if (reader.mAuthor != null && reader.mAuthor.length() > 0)
				mPropertyAuthor = ++mPropertyMaxItems;
			if (reader.mKeywords != null && reader.mKeywords.length() > 0)
				mPropertyKeywords = ++mPropertyMaxItems;
			// fileDate is assigned just above, so the modified row is always added.
			if (fileDate != null)
				mPropertyModified = ++mPropertyMaxItems;
			// Turns the last index into a row count. Example: with a title, an author and the
			// date, the rows are name=4, author=5 and modified=6, so the count becomes 7.
			if (mPropertyMaxItems != PROPERTY_PROPERTY) 
				++mPropertyMaxItems;
		}
		
		public String getFormatedDate(Date FileDate){
        	// mParent.get() requires the activity to still be alive. The system date format, or the
        	// locale's when none was chosen, has a 24-hour or 12-hour time appended.
        	String date_format = Settings.System.getString(mParent.get().getContentResolver(),
        		    Settings.System.DATE_FORMAT);
        	if (date_format == null)
        		date_format = ((SimpleDateFormat) DateFormat.getDateFormat(mParent.get())).toPattern();
        	if (is24Hour()){
        		// kk:mm writes the hour on a 24-hour clock, while hh:mm a uses a 12-hour clock
        		// with an AM/PM marker.
        		date_format += " kk:mm";
        	}else{
        		date_format += " hh:mm a";
        	}
        	
        	return DateFormat.format(date_format, FileDate).toString();
        }
  
        private boolean is24Hour() {
            String value = Settings.System.getString(mParent.get().getContentResolver(), 
                    Settings.System.TIME_12_24);
            // Only the exact value "24" selects a 24-hour clock. If the setting is unset, it is
            // null, and the time is shown on a 12-hour clock.
            return HOURS_24.equals(value);
        }
		
		public boolean areAllItemsEnabled() {
			return false;
		}

		/**
		 * Every row is disabled, so the list is for display only and no row can be clicked or
		 * selected.
		 */
		public boolean isEnabled(int position) {
			return false;
		}

		public int getCount() {
			return mPropertyMaxItems;
		}

		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return position;
		}

		private View createView(int position) {
			View v;

			switch (position) {
			case PROPERTY_LOCATION:
				v = mInflater.inflate(R.layout.listview_section_top, null);
				break;
			case PROPERTY_PROPERTY:
				v = mInflater.inflate(R.layout.listview_section_seperator, null);
				break;
			default:
				v = mInflater.inflate(R.layout.property_list_item, null);
				break;
			}
			// getView and ItemViewHolder tell headers from items by whether value is null, so that
			// lookup result decides how the view is treated later.
			ItemViewHolder tag = new ItemViewHolder();
			tag.label = (TextView) v.findViewById(R.id.label);
			tag.value = (TextView) v.findViewById(R.id.value);
			v.setTag(tag);
			return v;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			View view;
			ItemViewHolder tag;

			if (convertView == null) {
				view = createView(position);
				tag = (ItemViewHolder) view.getTag();
			} else {
				view = convertView;
				tag = (ItemViewHolder) view.getTag();
				// A recycled view is kept only when it is the right kind. Header positions need a
				// view whose value is null, and item positions need one whose value is set. Any
				// other view is replaced with a new one.
				switch (position) {
				case PROPERTY_LOCATION:
				case PROPERTY_PROPERTY:
					if (tag.value != null) {
						view = createView(position);
						tag = (ItemViewHolder) view.getTag();
					}
					break;
				default:
					if (tag.value == null) {
						view = createView(position);
						tag = (ItemViewHolder) view.getTag();
					}
					break;
				}
			}

			// The weak reference does not keep the activity alive, so this needs the activity to
			// still exist while the list is drawn.
			PropertyActivity reader = mParent.get();
			if (position == PROPERTY_LOCATION) {
				tag.label.setText(reader.getString(R.string.property_location));
			} else if (position == PROPERTY_PROPERTY) {
				tag.label.setText(reader.getString(R.string.property_menu));
			} else if (position == PROPERTY_FILE_PATH) {
				tag.label.setText(reader.getString(R.string.property_file_path));
				if (reader.mCurrentFile == null) {
					tag.value.setText("");
				} else {
					// Example: for /a/b/c.pdf the folder shown is /a/b. For a path with no slash,
					// the folder is empty.
					int i = reader.mCurrentFile.lastIndexOf("/");
					tag.value.setText((i >= 0) ? reader.mCurrentFile
							.substring(0, i) : "");
				}
			} else if (position == PROPERTY_FILE_NAME) {
				tag.label.setText(reader.getString(R.string.property_file_name));
				if (reader.mCurrentFile == null) {
					tag.value.setText("");
				} else if (reader.mMineTypeFile !=null){
				    tag.value.setText(reader.mMineTypeFile);
				} else {
					int i = reader.mCurrentFile.lastIndexOf("/");
					// Example: for /a/b/c.pdf the name shown is c.pdf.
					tag.value.setText((i >= 0) ? reader.mCurrentFile
							.substring(i + 1) : reader.mCurrentFile);
				}
			} else if (position == mPropertyName) {
				tag.label.setText(reader.getString(R.string.property_name));
				tag.value.setText(reader.mTitle);
			} else if (position == mPropertySubject) {
				tag.label.setText(reader.getString(R.string.property_subject));
				tag.value.setText(reader.mSubject);
			} else if (position == mPropertyAuthor) {
				tag.label.setText(reader.getString(R.string.property_author));
				tag.value.setText(reader.mAuthor);
			} else if (position == mPropertyKeywords) {
				tag.label.setText(reader.getString(R.string.property_keywords));
				tag.value.setText(reader.mKeywords);
			} else if (position == mPropertyModified) {
				tag.label.setText(reader.getString(R.string.property_modified));
				tag.value.setText(getFormatedDate( fileDate));
			}
			return view;
		}

		public void notifyDataSetChanged() {
			super.notifyDataSetChanged();
		}

		public void notifyDataSetInvalidated() {
			super.notifyDataSetInvalidated();
		}

		/**
		 * This uses the same split as createView, so the list recycles headers and items in
		 * separate pools. That matches the two types reported by getViewTypeCount.
		 */
		public int getItemViewType(int position) {
			final int VIEW_TYPE_SEPARATOR = 0;
			final int VIEW_TYPE_NORMAL = 1;
			int view_type;
			switch (position) {
			case PROPERTY_LOCATION:
			case PROPERTY_PROPERTY:
				view_type = VIEW_TYPE_SEPARATOR;
				break;
			default:
				view_type = VIEW_TYPE_NORMAL;
				break;
			}
			return view_type;
		}

		public int getViewTypeCount() {
			return 2;
		}

		private class ItemViewHolder implements HtcListItemSeparable {
			TextView label;
			TextView value;

			/**
			 * Only item rows, which have a value view, report that something should be drawn on
			 * them.
			 */
			public boolean shouldDrawOnThis() {
				return value != null;
			}

			/**
			 * A separator is shown after the last row, before a row that is not separable, and
			 * wherever the list changes between a header and an item. Example: a header followed
			 * by an item gives true, and two items in a row give false.
			 */
			public boolean shouldSeparate(Object next) {
				boolean show_spliter;
				if (next == null) {
					show_spliter = true;
				} else if ((next instanceof HtcListItemSeparable) == false) {
					show_spliter = true;
				} else {
					ItemViewHolder next_tag = (ItemViewHolder) next;
					show_spliter = (value == null && next_tag.value != null)
							|| (value != null && next_tag.value == null);
				}
				return show_spliter;
			}
		}
	}

}

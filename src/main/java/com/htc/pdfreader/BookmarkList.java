/*
 * Builds a vertical column of bookmark rows at fixed absolute positions and keeps a blade control
 * and an attached scroll view in step with it. Hints and items each add a row, but only hints form
 * the index range offered to the blade. After every layout pass, offsetMap stores a scroll target
 * for each hint whose row was found, or -1. A blade scroll moves the scroll view to that target,
 * and a scroll view change moves the blade to the first hint at or below the new top;
 * mScrollFromBlade stops these two from echoing each other. Lifting a touch on a row sends its
 * name to mBladeBookmark.
 */
package com.htc.pdfreader;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.collect.Lists;

import java.util.List;

public class BookmarkList extends AbsoluteLayout implements IBladeControlDataProvider, IBladeControlListener, HtcScrollView.onScrollChangedListener {
	
	/**
	 * Y position of the first row, used as the starting value of mY.
	 */
	public static final int DISPLAY_OFFSET = 25;
	public static final int LIST_ALIGN_LEFT		= 0;
	public static final int LIST_ALIGN_RIGHT	= 1;
	/**
	 * Vertical step between rows, so the third row added sits at 25 + 2 * 90 = 205.
	 */
	public static final int LIST_ITEM_HEIGHT	= 90;
	
	protected int mAlignment = LIST_ALIGN_LEFT;
	/**
	 * Subtracted from a hint row's top when building offsetMap, so scrolling to a hint leaves this
	 * many pixels above the row.
	 */
	public int mScrollOffset = 10;
	
	public int mPrevChildIndex = 0;
	/**
	 * Y position for the next row; it only grows as rows are added.
	 */
	public int mY = DISPLAY_OFFSET;
	
	protected HtcScrollView mScrollView = null;
	protected IBladeControl mBladeControl = null;
	public BladeBookmark mBladeBookmark = null;
	
	private int mNameFontSize = 14;
	private Drawable mContactBG = null;
	
	public BookmarkList (Context c) {
		super(c);
		CreateList();
	}
	
	public BookmarkList (Context c, AttributeSet as) {
		super(c, as);
		CreateList();
	}
	
	/**
	 * Registers this list as the scroll view's listener at once, so s must not be null.
	 */
	public BookmarkList (Context c, HtcScrollView s, IBladeControl b) {
		super(c, null);
		
		this.mScrollView = s;
		this.mScrollView.setOnScrollChangedListener(this);
		
		this.mBladeControl	 = b;
		CreateList();
	}
	
	/**
	 * Must run before addHint, addItem or onLayout, which all use these lists; every constructor
	 * calls it.
	 */
	protected void CreateList() {
		mHints = Lists.newArrayList();
		mItems = Lists.newArrayList();
		mItemHints = Lists.newArrayList();
	}
	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		
		// Rebuilt on each layout, because row tops are only known once layout has run; index j
		// matches the index in mHints.
		offsetMap = new int[mHints.size()];
		for(int i = 0; i < mHints.size(); i++) {
			offsetMap[i] = -1;
		}
		
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			
			if(child instanceof BookmarkInfo) {
				BookmarkInfo bChild = (BookmarkInfo) child;
				String name = bChild.getName();
				
				for(int j = 0; j < mHints.size(); j++) {
					// compare string by pointers !!
					if(name == mHints.get(j)) {
						// For example, the second row added has its top at 115, and with
						// mScrollOffset 10 this gives a target of 105.
						offsetMap[j] = bChild.getTop()-mScrollOffset;
						break;
					}
				}
				
			}
		}
	}
	
	private void addBookmarkInfo(String name) {
		BookmarkInfo info = new BookmarkInfo(this.mContext, this.mAlignment, name);
		// Each row is 250 wide, sits at x 10 and y mY, and takes its height from its content.
		AbsoluteLayout.LayoutParams layoutParams = new AbsoluteLayout.LayoutParams(250, LayoutParams.WRAP_CONTENT, 10, mY);
		
		addView(info,layoutParams);
		
		mY += LIST_ITEM_HEIGHT;
	}
	
	private List<String> mHints = null;
	private List<String> mItems = null;
	private List<String> mItemHints = null;
	
	/**
	 * A hint extends the blade's range and also adds a visible row.
	 */
	public void addHint(String hint) {
		mHints.add(hint);
		
		addBookmarkInfo(hint);
	}
	
	/**
	 * Items add a row but do not extend the blade range; itemHint is only stored.
	 */
	public void addItem(String item, String itemHint) {
		mItems.add(item);
		mItemHints.add(itemHint);
		
		addBookmarkInfo(item);
	}
	
	public void setScrollView (HtcScrollView s) {
		this.mScrollView = s;
		this.mScrollView.setOnScrollChangedListener(this);
	}
	
	public void setBladeControl (IBladeControl b) {
		this.mBladeControl = b;
	}
	
	// DataProvider API
	@Override
	public int getStartingIndex() {
		return 0;
	}
	
	@Override
	public int getScrollRange() {
		// The blade range counts hints only, not items.
		return mHints.size();
	}
	
	@Override
	public String getHintString(int index) {
		return null;
	}
	
	@Override
	public String getBladeString(int index) {
		// Indices outside the hint list give null.
		if (index >= 0 && index < mHints.size()) {
			return mHints.get(index);
		}
		
		return null;
	}
	
	@Override
	public View getHintView(int position) {
		return null;
	}
	
	@Override
	public View getBladeView(int position) {
		return null;
	}
	
	@Override
	public void onScroll(int index, int scrollEvent) {
		if(mScrollView != null) {
			// An event code of 1 causes no scroll; onLayout must already have built offsetMap.
			if(scrollEvent != 1) {
				// Hints with no laid-out row are still -1 and are skipped.
				if(offsetMap[index] != -1) {
					// Marks the scroll as self-made, so the onScrolling call that scrollTo makes
					// is skipped and does not move the blade back. When the position doesn't
					// change no call comes, so the mark is dropped after it.
					mScrollFromBlade = true;
					mScrollView.scrollTo(0, offsetMap[index]);
					mScrollFromBlade = false;
				}
			}
		}
	}
	
	private boolean mScrollFromBlade = false;
	
	@Override
	public final void onScrolling(int l, int t, int oldl, int oldt) {
		if(!mScrollFromBlade) {
			// Finds the first hint in list order whose target is at or below t; with targets {15,
			// 105, 195} and t = 100 the blade goes to index 1, and if t is past every target the
			// blade does not move.
			for(int i = 0; i < mHints.size(); i++) {
				if(offsetMap[i] != -1) {
					if(t <= offsetMap[i]) {
						mBladeControl.scrollTo(i);
						break;
					}
				}
			}
		} else {
			// Clears the mark after skipping the single callback caused by onScroll.
			mScrollFromBlade = false;
		}
	}
	
	private int[] offsetMap = null;
	
	/**
	 * One row: a horizontal layout padded 10 on left, top and bottom, holding the name in a
	 * 215-wide column of at most two lines.
	 */
	class BookmarkInfo extends LinearLayout {
		private LinearLayout mInfo;
		private TextView mName;
		
		BookmarkInfo (Context c, int alignment, String name) {
			this(c, null, alignment, name);
		}
		
		BookmarkInfo(Context c, AttributeSet as, int alignment, String name) {
			super(c, as);
			
			this.setOrientation(LinearLayout.HORIZONTAL);
			this.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			
			if (mContactBG != null) {
				this.setBackgroundDrawable(mContactBG);
			}
			
			this.setPadding(10, 10, 0, 10);
			
			mName = new TextView(c);
			mName.setText(name);
			mName.setTextSize(mNameFontSize);
			mName.setMaxLines(2);
			
			mInfo = new LinearLayout(c);
			mInfo.setOrientation(LinearLayout.HORIZONTAL);
			mInfo.setBackgroundColor(0x00000000);
			mInfo.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			
			LinearLayout nameInfo = new LinearLayout(c);
			nameInfo.setOrientation(LinearLayout.VERTICAL);
			nameInfo.setBackgroundColor(0x00000000);
			nameInfo.setLayoutParams(new LinearLayout.LayoutParams(215, LinearLayout.LayoutParams.WRAP_CONTENT));
			
			mInfo.setPadding(3, 3, 3, 3);
			nameInfo.addView(mName);
			
			// Only LIST_ALIGN_LEFT sets the bookmark background and attaches mInfo; for other
			// alignments the row has no child views.
			if (alignment == BookmarkList.LIST_ALIGN_LEFT) {
				this.setBackgroundResource(R.drawable.bookmark_bg);
				
				mInfo.setGravity(Gravity.CENTER_VERTICAL);
				mInfo.addView(nameInfo);
				this.setGravity(Gravity.RIGHT);
				
				addView(mInfo);
			}
		}

		/**
		 * Gives the displayed text, which onLayout compares to mHints entries by reference.
		 */
		public String getName() {
			return mName.getText().toString();
		}
		
		public void changeNameFontStyle(int size, int color) {
			mName.setTextSize(size);
			mName.setTextColor(color);
		}
		
		public void changeBackground(Drawable d) {
			if (d != null) {
				this.setBackgroundDrawable(d);
			}
		}
		
		@Override
		public boolean onTouchEvent(MotionEvent event) {
			int action = event.getAction();
			
			switch (action) {
			case MotionEvent.ACTION_DOWN:
				break;
			case MotionEvent.ACTION_CANCEL:
				break;
			case MotionEvent.ACTION_UP:
				mBladeBookmark.clickBookmark(this.getName());
				break;
			}
			
			return true;
		}
	}
}

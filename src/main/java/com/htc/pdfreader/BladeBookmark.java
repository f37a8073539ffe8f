/*
 * Shows a PDF's bookmarks as a list inside a scroll view, with a blade control to jump through
 * them, and returns the chosen bookmark's oid to the caller. onCreate nests a BookmarkList in an
 * HtcScrollView in a BladeControl, then creates a root BookmarkItem with an empty child list. The
 * BookmarkList serves as both the blade's data provider and its listener. fillChildren walks the
 * document's bookmark hierarchy through JNIHost, growing the BookmarkItem tree and feeding leaves
 * and inner nodes to the list. clickBookmark searches that tree by text and finishes with
 * RESULT_OK and an "OID" extra.
 */
package com.htc.pdfreader;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;

import com.google.android.collect.Lists;

import java.util.List;
import java.util.Random;

public class BladeBookmark extends Activity
{
    private static final String LOG_TAG = "BladeBookmark";

    /**
     * Oid used for the tree's root item; fillChildren adds no list entry for an empty item with
     * this oid.
     */
    private static final int ROOT_BOOKMARK_OID = 0;
    private static final int UPPER_BOOKMARK_OID = 0;

    private BladeControl mBladeControl = null;
    private HtcScrollView mScrollView  = null;
    private BookmarkList mBookmarkList = null;
    /**
     * Root of the bookmark tree that findOID searches; its depth of -1 keeps fillChildren from
     * adding a hint for it.
     */
    private BookmarkItem mData = null;

    Random rng = new Random();

    @Override
    public void onCreate( Bundle icicle )
    {
        super.onCreate( icicle );

        // this is no title display
        requestWindowFeature( Window.FEATURE_NO_TITLE );

        setTheme(android.R.style.Theme_Light);
        mBladeControl = new BladeControl( this );

        ///
        // the main control !!!
        mScrollView = new HtcScrollView( this );
        mScrollView.setScrollOrientation(0);
        mScrollView.setVerticalScrollBarEnabled(false);


        ///
        // add the bookmark list into scrollView
        mBookmarkList = new BookmarkList(this);
        mBookmarkList.mBladeBookmark = this;
        mBookmarkList.setBladeControl(mBladeControl);
        mBookmarkList.setScrollView(mScrollView);
        mScrollView.addView(mBookmarkList);
        // The blade control is the outermost view, so it is what setContentView receives below.
        mBladeControl.addView( mScrollView );


        // set content view
        setContentView(mBladeControl );

        mData = new BookmarkItem(null, ROOT_BOOKMARK_OID, "root", -1, true);
        mData.mChildren = Lists.newArrayList();

        // Style 1 is the only style BladeControl.updateData accepts. initialize already runs
        // updateData once, so the call below rebuilds the blade a second time.
        mBladeControl.initialize( 1, 1,
                mBookmarkList, mBookmarkList);

        // Trigger the initial data update of the blade control
        mBladeControl.callbackDataUpdated();
    }

    /**
     * Depth-first pre-order search that returns the oid of the first item whose text matches, or 0
     * when nothing does. Only a result above 0 ends the loop, so a matching item whose oid is 0 or
     * less counts as not found and the search goes on.
     */
    private int findOID(String text, BookmarkItem data){
        if(data == null){
            return 0;
        }

        if(data.mText == text){
            return data.mOID;
        }

        if(data.mChildren == null){
            return 0;
        }else{
            int id=0;
            for(int i=0;i<(data.mChildren).size();i++){
                id = findOID(text, (data.mChildren).get(i));
                if(id > 0){
                    return id;
                }
            }
        }

        return 0;
    }

    public void clickBookmark(String text){
        Intent intent = new Intent(BladeBookmark.this, ActPDFReader.class);
        // The extra is 0 when no item's text matches.
        intent.putExtra("OID", findOID(text, mData));
        setResult(RESULT_OK, intent);
        finish();
    }
    /**
     * Recursively loads the children of oid under parent and returns true only when oid has at
     * least one child. A leaf is added to the list with its parent's text. An inner node below the
     * root gets a hint before its children are visited, so list entries come in depth-first order.
     */
    private boolean fillChildren(JNIHost doc, int oid, BookmarkItem parent){
        int[] oids = doc.GetBookmarkItems(oid);
        String[] strs = doc.GetBookmarkItemsText(oid);

        if(oids == null || strs == null){
            Log.e(LOG_TAG, "fillChildren error(%d)" + oid);
            return false;
        }

        int count = oids.length;
        if(count <= 0){
            if( oid != ROOT_BOOKMARK_OID){
                // This relies on the item having a parent; items created in the loop below always
                // do.
                mBookmarkList.addItem(parent.mText, (parent.mParent).mText);
            }

            return false;
        }else{
            // is a node, not a leaf: show hint
            if(parent.mDeep > -1){
                mBookmarkList.addHint(parent.mText);
            }

            // its children never filled, create its empty sub structure
            if(parent.mChildren == null){
                parent.mChildren = Lists.newArrayList();
            }

            // fill data in parent's children
            BookmarkItem tmp;
            List<BookmarkItem> list = parent.mChildren;
            count = oids.length;
            // strs is read with the same index as oids, so it must be at least as long.
            for(int i=0; i < count; i++){
                tmp = new BookmarkItem(parent, oids[i], strs[i], parent.mDeep+1, false);
                list.add(tmp);
                fillChildren(doc, oids[i], tmp);
            }
        }

        return true;
    }

    /**
     * Node of the bookmark tree. mDeep is -1 for the root, 0 for top-level bookmarks and one more
     * per level below.
     */
    private static class BookmarkItem{
        public int mOID;
        public String mText;
        public List<BookmarkItem> mChildren = null;
        public BookmarkItem mParent;
        public int mSelectedChild = 0;
        public int mDeep;
        public boolean mExpanded;

        BookmarkItem(BookmarkItem parent, int oid, String txt, int deep, boolean expanded){
            this.mParent = parent;
            this.mOID    = oid;
            this.mText   = txt;
            this.mDeep   = deep;
            this.mExpanded=expanded;
        }
    }
}

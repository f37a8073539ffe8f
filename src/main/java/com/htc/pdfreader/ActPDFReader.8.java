package com.htc.pdfreader;

import android.app.Activity;
import android.app.Dialog;
import android.app.SearchManager;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.SearchRecentSuggestions;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.TouchDelegate;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.CursorAdapter;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.htc.widget.HtcAbsListView;
import com.htc.widget.HtcAdapterView;
import com.htc.widget.HtcListView;
import java.lang.ref.WeakReference;

public class ActPDFReader extends Activity implements Runnable {

    private String mProgressMessage = null;
    private String mSearchText = null;
    private final Handler mTimerHandler = new Handler();
    private boolean mFullScreen = true;
    private boolean mMonkeyTest = true;

    /**
     * User action that carries a string, handed out from shared per-code instances.
     */
    private static class StringAction extends UserAction {
        String mString;

        StringAction(int actionCode, String string) {
            super(actionCode);
            mString = string;
        }

        /**
         * Returns one shared instance per action code and overwrites its string on each call, so a
         * queued action for the same code sees the latest string. Codes outside 0 to 40 return
         * null silently; other codes except 0 and 21 log and return null.
         */
        public static synchronized UserAction obtain(int actionCode, String string) {
            UserAction[][] preservedActions = mPreservedActions;
            UserAction act = null;

            if (actionCode < 0 || 41 <= actionCode)
                return(act);

            switch (actionCode) {
            case 0:
            case 21:
                // The slot for a code is filled lazily with a one-element array and reused from
                // then on.
                if (null == preservedActions[actionCode]) {
                    preservedActions[actionCode] = new StringAction[1];
                    preservedActions[actionCode][0] = new StringAction(actionCode, string);
                }
                act = (StringAction)preservedActions[actionCode][0];
                ((StringAction)act).mString = string;
                break;
            default:
                Log.e("PDFReader", "StringAction.obtain() get Wrong Action:" + actionCode);
            } // switch
            return(act);
        }
    }

    /**
     * Search input dialog. It holds the activity weakly, lists recent queries as suggestions and
     * highlights the typed text in each one.
     */
    private static class SearchNewDialog extends Dialog {
        private WeakReference<ActPDFReader> mParent;
        private View.OnClickListener mOkClickListener = null;
        private ImageButton mOkBtn = null;
        private HtcListView mList = null;
        private int mListScrollState = 0;
        private View mClearBtn = null;
        private EditText mSearchInput = null;
        private SuggestionAdapter mAdapter = null;
        private Filter mFilter = null;
        private String mSuggestionString = null;

        public SearchNewDialog(ActPDFReader parent) {
            super(parent);
            mParent = new WeakReference<ActPDFReader>(parent);
        }

        private void searchNew() {
            ActPDFReader parent = mParent.get();
            // Without the activity there is nothing to search, so the dialog just closes.
            if (null == parent) {
                dismiss();
                return;
            }

            InputMethodManager imm =
                (InputMethodManager)parent.getBaseContext().getSystemService(INPUT_METHOD_SERVICE);
            // Hidden before dismiss(), while the input is still attached to the dialog's window.
            imm.hideSoftInputFromWindow(mSearchInput.getWindowToken(), 0);

            // dismiss() also closes the suggestion cursor, but the input text can still be read
            // afterwards.
            dismiss();

            parent.mSearchText = mSearchInput.getText().toString();
            Log.d("PDFReader", "Search begin: " + parent.mSearchText);
            SearchRecentSuggestions suggestions =
                new SearchRecentSuggestions(parent, "com.htc.pdfreader.PdfSuggestionProvider", 1);
            suggestions.saveRecentQuery(parent.mSearchText, null);

            parent.addAction(StringAction.obtain(21, parent.mSearchText));

            parent.mProgressMessage =
                    String.format(parent.getString(R.string.msg_search_wait), parent.mSearchText);
            parent.showDialog(1);

            if (parent.mMonkeyTest) {
                parent.delayProgressDialogHide(20000);
            }
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            Window theWindow = getWindow();
            // requestFeature must come before setContentView below, since it throws once content
            // has been added.
            theWindow.requestFeature(Window.FEATURE_NO_TITLE);

            if (mParent.get().mFullScreen) {
                theWindow.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN
                        | WindowManager.LayoutParams.FLAG_DIM_BEHIND,
                        WindowManager.LayoutParams.FLAG_FULLSCREEN
                        | WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            } else {
                theWindow.setFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND,
                                   WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            }
            theWindow.setGravity(Gravity.TOP | Gravity.FILL_HORIZONTAL);
            setContentView(R.layout.search_new_dialog);

            theWindow.setBackgroundDrawableResource(android.R.color.transparent);
            theWindow.setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                                WindowManager.LayoutParams.MATCH_PARENT);
            WindowManager.LayoutParams svLayoutParams = theWindow.getAttributes();
            // The dialog opens with the soft keyboard shown.
            svLayoutParams.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE;
            theWindow.setAttributes(svLayoutParams);

            // A touch outside calls cancel(), which releases the adapter.
            setCanceledOnTouchOutside(true);

            mOkClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    searchNew();
                }
            }; // new View.OnClickListener()

            mSearchInput = (EditText)findViewById(R.id.search_src_text);
            if (null != mSearchInput) {
                mSearchInput.setOnKeyListener(
                        new View.OnKeyListener() {
                            @Override
                            public boolean onKey(View v, int keyCode, KeyEvent event) {
                                if (null != mOkClickListener) {
                                    // Enter is consumed on both key down and key up, so it never
                                    // reaches the EditText. The search fires once, on release, and
                                    // only when the input is not empty.
                                    if (keyCode==KeyEvent.KEYCODE_ENTER) {
                                        if (event.getAction() == KeyEvent.ACTION_UP &&
                                                mSearchInput.length()>0)
                                            mOkClickListener.onClick(mOkBtn);
                                        return true;
                                    }
                                }
                                return false;
                            }
                        }); // new View.OnKeyListener()

                mSearchInput.addTextChangedListener(
                        new TextWatcher() {
                            @Override
                            public void afterTextChanged(Editable editable) {
                                if (mSearchInput.getText().length() > 0) {
                                    if ((null != mClearBtn) &&
                                            (mClearBtn.getVisibility() != View.VISIBLE)) {
                                        mClearBtn.setVisibility(View.VISIBLE);
                                    }
                                    if (null != mOkBtn) {
                                        if (!mOkBtn.isEnabled()) {
                                            mOkBtn.setEnabled(true);
                                            // setAlpha(int) takes 0 to 255. 0xff is opaque, and
                                            // 0x32 (50) dims the disabled button to about a fifth.
                                            mOkBtn.setAlpha(0xff);
                                        }
                                        if (!mOkBtn.isFocusable()) {
                                            mOkBtn.setFocusable(true);
                                        }
                                    }
                                } else {
                                    if ((null != mClearBtn) &&
                                            (mClearBtn.getVisibility() != View.INVISIBLE)) {
                                        mClearBtn.setVisibility(View.INVISIBLE);
                                    }
                                    if (null != mOkBtn) {
                                        if (mOkBtn.isEnabled()) {
                                            mOkBtn.setEnabled(false);
                                            mOkBtn.setAlpha(0x32);
                                        }
                                        if (mOkBtn.isFocusable()) {
                                            mOkBtn.setFocusable(false);
                                        }
                                    }
                                }

                                // Re-filters the suggestions on every edit; the filter calls
                                // runQueryOnBackgroundThread off the main thread.
                                if (null != mFilter)
                                        mFilter.filter(mSearchInput.getText());
                            }

                            @Override
                            public void beforeTextChanged(CharSequence s, int start, int count,
                                                          int after) {
                            }

                            @Override
                            public void onTextChanged(CharSequence s, int start, int before,
                                                      int count) {
                            }
                        }); // new TextWatcher()

                mSearchInput.setOnFocusChangeListener(
                        new View.OnFocusChangeListener() {
                            @Override
                            public void onFocusChange(View v, boolean hasFocus) {
                                InputMethodManager imm =
                                        (InputMethodManager) mParent.get().getBaseContext()
                                            .getSystemService(INPUT_METHOD_SERVICE);
                                if (hasFocus) {
                                    imm.showSoftInput(mSearchInput, 0);
                                    // Forget the remembered suggestion once the input has focus.
                                    mSuggestionString = null;
                                } else {
                                    imm.hideSoftInputFromWindow(mSearchInput.getWindowToken(), 0);
                                }
                            }
                        }); // new OnFocusChangeListener()
            } // if null != mSearchInput

            mOkBtn = (ImageButton)findViewById(R.id.search_btn);
            if (null != mOkBtn) {
                mOkBtn.setOnClickListener(mOkClickListener);

                View searchPanel = findViewById(R.id.search_panel);
                if (null != searchPanel) {
                    // Touches in the top-left 100 by 100 pixel area of the search panel are
                    // forwarded to the OK button.
                    searchPanel.setTouchDelegate(
                            new TouchDelegate(new Rect(0, 0, 100, 100), mOkBtn));
                }
            }

            mList = (HtcListView)findViewById(R.id.suggestion_list);
            if (null != mList) {
                mList.setFocusableInTouchMode(true);
                mList.setOnFocusChangeListener(
                        new View.OnFocusChangeListener() {
                            @Override
                            public void onFocusChange(View v, boolean hasFocus) {
                                if ((null != mAdapter) && hasFocus) {
                                    // When the list gains focus, the selected row's text is
                                    // remembered so the next bind draws it as selected.
                                    mAdapter.workaroundSuggestionFocus(mList.getSelectedView());
                                }
                            }
                        });
                mList.setOnScrollListener(
                        new HtcAbsListView.OnScrollListener () {
                            @Override
                            public void onScroll(HtcAbsListView view, int firstVisibleItem
                                    , int visibleItemCount, int totalItemCount) { }
                            @Override
                            public void onScrollStateChanged(
                                    HtcAbsListView view, int scrollState) {
                                mListScrollState = scrollState;
                                // Any non-zero scroll state drops the touch highlight.
                                if (null != mAdapter &&
                                        mListScrollState != 0) {
                                    mAdapter.resetTouchSuggestion();
                                }
                            }
                        }); // new HtcAbsListView.OnScrollListener ()
            }

            mClearBtn = findViewById(R.id.search_input_clear);
            if (null != mClearBtn) {
                mClearBtn.setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                mSearchInput.setText("");
                                mClearBtn.setVisibility(View.INVISIBLE);
                                InputMethodManager imm =
                                        (InputMethodManager) mParent.get().getBaseContext()
                                            .getSystemService(INPUT_METHOD_SERVICE);
                                // Keeps the keyboard up after clearing so the user can type again.
                                imm.showSoftInput(mSearchInput, 0);
                            }
                        }); // new View.OnClickListener()
            }
        } // onCreate()

        @Override
        public void onWindowFocusChanged(boolean hasFocus) {
            super.onWindowFocusChanged(hasFocus);

            ActPDFReader parent = mParent.get();
            if (hasFocus && parent.mFullScreen) {
                // Re-applies the full-size layout 500 ms after focus returns, posted on the
                // activity's handler.
                Runnable run = new Runnable() {
                            public void run() {
                                // Re-apply the full-screen layout of the dialog window.
                                getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                                                      WindowManager.LayoutParams.MATCH_PARENT);
                            }
                        }; // Runnable
                if (null != run)
                    parent.mTimerHandler.postDelayed(run, 500);
            }
        } // onWindowFocusChanged

        @Override
        protected void onStart() {
            super.onStart();

            if (null == mList) {
                Log.e("PDFReader", "list not found");
                return;
            }

            // The adapter is null on the first start and after any dismiss, cancel or hide, so
            // each showing gets a fresh cursor.
            if (null == mAdapter) {
                mSuggestionString = null;

                ActPDFReader parent = mParent.get();
                if (null == parent) {
                    Log.e("PDFReader", "reader is null!");
                    // Falls back to the owning activity when the weak reference has been cleared.
                    mParent = new WeakReference<ActPDFReader>((ActPDFReader)getOwnerActivity());
                    parent = mParent.get();
                    if (null == parent) {
                        Log.e("PDFReader", "reader is still null!");
                        return;
                    }
                }
                // The first query uses an empty string; later queries come through the filter.
                mAdapter = new SuggestionAdapter(parent.getApplicationContext(),
                                                 getSuggestions(""), this);
                if (null != mAdapter) {
                    mFilter = mAdapter.getFilter();

                    mList.setAdapter(mAdapter);
                    mList.setOnItemClickListener(mAdapter);
                    mList.setOnItemSelectedListener(mAdapter);
                }
            }
        } // onStart()

        /**
         * Dialog.cancel() also ends in dismiss(), so this can run twice for one close and must
         * stay safe to repeat.
         */
        private void releaseResource() {
            if (null != mAdapter) {
                // The cursor is closed here because the adapter reference is dropped next.
                if (null != mAdapter.getCursor())
                    mAdapter.getCursor().close();
                mAdapter = null;
                mFilter = null;
            }
            // The list is detached even when the adapter was already released.
            mList.setAdapter(null);
            mList.setOnItemClickListener(null);
            mList.setOnItemSelectedListener(null);
        } // releaseResource()

        @Override
        public void dismiss() {
            super.dismiss();
            releaseResource();
        }

        @Override
        public void cancel() {
            super.cancel();
            releaseResource();
        }

        @Override
        public void hide() {
            super.hide();
            releaseResource();
        }

        @Override
        public boolean onSearchRequested() {
            dismiss();
            return true;
        } // onSearchRequested()

        private Cursor getSuggestions(String query) {
            StringBuilder     queryString = new StringBuilder(SearchManager.SUGGEST_URI_PATH_QUERY);
            StringBuilder     uriString   = new StringBuilder(ContentResolver.SCHEME_CONTENT);
            String[]          queryArgs   = new String[1];
            String[]          projectionArgs = new String[1];
            Cursor            ret = null;
            ActPDFReader      parent = mParent.get();

            uriString.append("://");
            uriString.append("com.htc.pdfreader.PdfSuggestionProvider");
            uriString.append("/");
            uriString.append(queryString);

            projectionArgs[0] = SearchManager.SUGGEST_COLUMN_QUERY;

            queryArgs[0] = query;

            try {
                // The selection is "?" with the query as its only argument. A RuntimeException
                // yields null, which leaves the adapter with no rows.
                ret = parent.getContentResolver().query(Uri.parse(uriString.toString()),
                                                        projectionArgs, "?", queryArgs, null);
            } catch (RuntimeException e) {
                Log.w("PDFReader", " getSuggestions exception " + e.toString());
                ret = null;
            } // try{}catch(){}

            return(ret);
        } // getSuggestions()

        /**
         * Cursor adapter over recent queries. mPrevSuggestion is the row drawn as selected and
         * mTouchSuggestion the row drawn on touch; the reset methods restore match highlighting on
         * them.
         */
        public static class SuggestionAdapter extends CursorAdapter implements
                           HtcAdapterView.OnItemClickListener,
                           HtcAdapterView.OnItemSelectedListener {
            private TextView            mPrevSuggestion    = null;
            private TextView            mTouchSuggestion   = null;
            private WeakReference<SearchNewDialog> mParent;

            SuggestionAdapter(Context context, Cursor c, SearchNewDialog parent) {
                super(context, c);
                mParent = new WeakReference<SearchNewDialog>(parent);
            }

            private class ItemViewHolder {
                TextView       suggestion;
            } // class ItemViewHolder()

            public void workaroundSuggestionFocus(View srcView) {
                if (null != srcView) {
                    ItemViewHolder tag = (ItemViewHolder)srcView.getTag();
                    if (null != tag)
                        mParent.get().mSuggestionString = tag.suggestion.getText().toString();
                }
            }

            private void resetSuggestionColor(TextView suggestion) {
                if (null != suggestion) {
                    SearchNewDialog parent = mParent.get();
                    String suggestionString = suggestion.getText().toString();
                    int wordsLength = parent.mSearchInput.getText().length();
                    int wordPosition = suggestionString.toLowerCase().indexOf(
                                       parent.mSearchInput.getText().toString().toLowerCase());
                    if (wordsLength > 0 && wordPosition > -1) {
                        SpannableString displayString = new SpannableString(suggestionString);
                        displayString.setSpan(new ForegroundColorSpan(0xffffffff),
                                              wordPosition, wordPosition+wordsLength,
                                              Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        displayString.setSpan(new BackgroundColorSpan(0xff7fb118),
                                              wordPosition, wordPosition+wordsLength,
                                              Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        suggestion.setText(displayString);
                    } else {
                        suggestion.setText(suggestionString);
                    }
                }
            }

            private void resetTouchSuggestion() {
                resetSuggestionColor(mTouchSuggestion);
                mTouchSuggestion = null;
            }

            /**
             * Also clears the remembered suggestion string, not just the row colour.
             */
            private void resetPrevSuggestion() {
                resetSuggestionColor(mPrevSuggestion);
                mPrevSuggestion = null;
                mParent.get().mSuggestionString = null;
            }

            @Override
            public void bindView(View view, Context context, Cursor cursor) {
                SearchNewDialog parent = mParent.get();
                ItemViewHolder itemViewHolder = (ItemViewHolder)view.getTag();
                String suggestion =
                    cursor.getString(cursor.getColumnIndex(SearchManager.SUGGEST_COLUMN_QUERY));
                int wordsLength = parent.mSearchInput.getText().length();
                int wordPosition = suggestion.toLowerCase().indexOf(
                                     parent.mSearchInput.getText().toString().toLowerCase());

                // With nothing remembered, the first row bound while the list has focus and a
                // scroll state of 0 becomes the remembered suggestion.
                if (parent.mListScrollState == 0 &&
                                            parent.mList.hasFocus() && null == parent.mSuggestionString) {
                    parent.mSuggestionString = suggestion;
                }

                // Exact, case-sensitive match. That row is drawn wholly in white and becomes
                // mPrevSuggestion.
                if (null != parent.mSuggestionString &&
                        0 == parent.mSuggestionString.compareTo(suggestion)) {
                    SpannableString displayString = new SpannableString(suggestion);
                    displayString.setSpan(new ForegroundColorSpan(0xffffffff),
                                          0, suggestion.length(),
                                          Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    itemViewHolder.suggestion.setText(displayString);
                    mPrevSuggestion = itemViewHolder.suggestion;
                } else if (wordsLength > 0 && wordPosition > -1) {
                    SpannableString displayString = new SpannableString(suggestion);
                    displayString.setSpan(new ForegroundColorSpan(0xffffffff),
                                          wordPosition, wordPosition+wordsLength,
                                          Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    displayString.setSpan(new BackgroundColorSpan(0xff7fb118),
                                          wordPosition, wordPosition+wordsLength,
                                          Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    itemViewHolder.suggestion.setText(displayString);
                } else {
                    itemViewHolder.suggestion.setText(suggestion);
                }

                // Runs after every bind. It restores match highlighting on mPrevSuggestion and
                // clears mSuggestionString, so a remembered suggestion only lasts until the next
                // row is bound.
                resetPrevSuggestion();
            } // bindView()

            @Override
            public View newView(Context context, Cursor cursor, ViewGroup parent) {
                final SearchNewDialog owner = mParent.get();
                // Inflated with the activity held by the dialog, not the application context the
                // adapter was built with.
                View       result = LayoutInflater.from(
                        (Context)owner.mParent.get()).inflate(R.layout.search_suggestion_item, null);

                ItemViewHolder itemViewHolder = new ItemViewHolder();
                itemViewHolder.suggestion = (TextView)result.findViewById(R.id.suggestion);

                result.setTag(itemViewHolder);
                result.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            // Highlights the whole row on touch down only while the scroll state
                            // is 0. Returning false lets click and scroll handling still run.
                            if (event.getAction() == MotionEvent.ACTION_DOWN &&
                                    owner.mListScrollState == 0) {
                                ItemViewHolder itemViewHolder = (ItemViewHolder)v.getTag();
                                String suggestion = itemViewHolder.suggestion.getText().toString();
                                SpannableString displayString = new SpannableString(suggestion);
                                displayString.setSpan(new ForegroundColorSpan(0xffffffff),
                                                      0, suggestion.length(),
                                                      Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                itemViewHolder.suggestion.setText(displayString);
                                mTouchSuggestion = itemViewHolder.suggestion;
                            }
                            return false;
                        }
                    }); // new View.OnTouchListener()
                return(result);
            } // newView()

            // Called when CursorFilter is enabled through widget, like EditText, AutoCompleteTextView.
            @Override
            public Cursor runQueryOnBackgroundThread(CharSequence constraint) {
                Cursor      results = null;

                if (getFilterQueryProvider() != null) {
                    results = getFilterQueryProvider().runQuery(constraint);
                } else {
                    // A null constraint is queried as "", the same as the first query.
                    if (null == constraint)
                        constraint = "";
                    results = mParent.get().getSuggestions(constraint.toString());
                }

                return (results);
            }

            @Override
            public void onItemClick(HtcAdapterView<?> list, View view, int position, long id) {
                ItemViewHolder itemViewHolder = (ItemViewHolder)view.getTag();
                SearchNewDialog parent = mParent.get();
                if (null != itemViewHolder &&
                        null != itemViewHolder.suggestion) {
                    parent.mSearchInput.setText(itemViewHolder.suggestion.getText().toString());
                    // Takes the OK button's path, which dismisses the dialog and starts the
                    // search.
                    parent.mOkClickListener.onClick(parent.mOkBtn);
                }
            }

            @Override
            public void onItemSelected(HtcAdapterView<?> list, View view, int position, long id) {
                SearchNewDialog parent = mParent.get();
                // Position 0 is accepted only while the list has focus; any other position is
                // always accepted.
                if (0 != position || parent.mList.hasFocus()) {
                    resetPrevSuggestion();
                    ItemViewHolder itemViewHolder = (ItemViewHolder)view.getTag();
                    parent.mSuggestionString = itemViewHolder.suggestion.getText().toString();
                    mPrevSuggestion = itemViewHolder.suggestion;
                }
            } // onItemSelected()

            @Override
            public void onNothingSelected(HtcAdapterView<?> list) {
                // When the previous row is also the touched one, it is only forgotten, and its
                // colour is left for resetTouchSuggestion().
                if (mPrevSuggestion == mTouchSuggestion)
                    mPrevSuggestion = null;
                else
                    resetPrevSuggestion();
            }
        } // class SuggestionAdapter()
    } // class SearchNewDialog()

}

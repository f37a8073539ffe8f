/*
 * Provides the reader's alert dialog through a nested Builder that creates the dialog at once and
 * applies each setting to it directly, so create() only hands back that same instance. A
 * single-choice list is built as a plain ListView, set as the dialog's content view and kept in a
 * field so getListView() can return it. A flag read by onSearchRequested decides whether the
 * search key reaches the platform.
 */
package com.htc.pdfreader;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

/**
 * Alert dialog of the reader. Its Builder creates a PDFAlertDialog, whose single-choice list is
 * reachable through getListView(). After setSearchable(false) the search key does nothing.
 */
public class PDFAlertDialog extends AlertDialog {
    /**
     * Set only by Builder.setSingleChoiceItems; it stays null for dialogs without a choice list,
     * and getListView() returns it as is.
     */
    private ListView mListView = null;
    /**
     * Defaults to true, so search works as in any dialog until setSearchable(false) is called.
     */
    private boolean mSearchable = true;

    protected PDFAlertDialog(Context context) {
        super(context);
    }

    public void setSearchable(boolean searchable) {
        mSearchable = searchable;
    }

    @Override
    public boolean onSearchRequested() {
        // Returning true reports the request as handled, so the platform starts no search for this
        // dialog.
        return mSearchable ? super.onSearchRequested() : true;
    }

    /**
     * Overridden because the choice list is a custom content view, which AlertDialog's own
     * getListView() would not return.
     */
    @Override
    public ListView getListView() {
        return mListView;
    }

    public static class Builder {
        /**
         * The dialog exists from the Builder's construction on and every setter changes it at
         * once, so settings apply in call order and a later setView or setSingleChoiceItems
         * replaces the content of an earlier one.
         */
        private final PDFAlertDialog mDialog;

        public Builder(Context context) {
            mDialog = new PDFAlertDialog(context);
        }

        public Builder setTitle(String title) {
            mDialog.setTitle(title);
            return this;
        }

        public Builder setIcon(int iconId) {
            mDialog.setIcon(iconId);
            return this;
        }

        public Builder setMessage(String message) {
            mDialog.setMessage(message);
            return this;
        }

        public Builder setView(View view) {
            mDialog.setView(view);
            return this;
        }

        public Builder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
            mDialog.setButton(BUTTON_POSITIVE, text, listener);
            return this;
        }

        public Builder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
            mDialog.setButton(BUTTON_NEGATIVE, text, listener);
            return this;
        }

        public Builder setOnCancelListener(DialogInterface.OnCancelListener listener) {
            mDialog.setOnCancelListener(listener);
            return this;
        }

        /**
         * A tapped row is checked and reported to the listener with its position.
         */
        public Builder setSingleChoiceItems(int itemsId, int checkedItem, final DialogInterface.OnClickListener listener) {
            // The dialog's context serves both to build the ListView and to load the item texts.
            Context context = mDialog.getContext();
            ListView list = new ListView(context);
            // Rows come from the text-array resource itemsId and use the platform's single-choice
            // row layout, which shows a check mark.
            list.setAdapter(new ArrayAdapter<CharSequence>(context, android.R.layout.simple_list_item_single_choice,
                    context.getResources().getTextArray(itemsId)));
            list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
            // checkedItem is a row position; for example 2 marks the third row before the dialog
            // is shown.
            list.setItemChecked(checkedItem, true);
            list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The dialog is passed as the DialogInterface and the row position as the
                    // which argument; nothing here dismisses the dialog, so the listener has to do
                    // that if needed.
                    listener.onClick(mDialog, position);
                }
            });
            // Kept so getListView() finds this list; the setView call after it replaces any view
            // given earlier through setView.
            mDialog.mListView = list;
            mDialog.setView(list);
            return this;
        }

        /**
         * Returns the instance made in the constructor, so calling create() again yields the same
         * dialog with all settings applied.
         */
        public PDFAlertDialog create() {
            return mDialog;
        }
    }
}

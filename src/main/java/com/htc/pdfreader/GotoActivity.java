/*
 * A page-jump screen. The caller sends an int array extra "goto" with the page count at index 0
 * and the current page at index 1. The field opens with the current page selected. OK returns the
 * entered page, clamped to the range 1 to total, as the "goto" extra with RESULT_OK. Only digits
 * are accepted. A text watcher and a key listener together switch the OK button and keep two
 * workaround fields in step. The SIP receiver is registered in onStart and unregistered in onStop.
 * A configuration change reloads the layout, carries the texts over and calls setListener again to
 * bind the new views.
 */
package com.htc.pdfreader;

import android.app.Activity;
import android.app.Dialog;
import android.app.Service;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.NumberKeyListener;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.htc.widget.HtcAlertDialog;

public class GotoActivity extends Activity {
    private static final int DIALOG_MESSAGE = 6;
    private String mMessageString = null;
    private View.OnClickListener mOkClickListener = null;
    private Button mOkBtn = null;
    private EditText mInputEdit = null;
    private int mTotalPage;
    private static final String LOG_TAG = "PDFReader";
    /**
     * When true, an edit that empties the field puts mOriginalText back. Set by afterTextChanged
     * and cleared by the delete key.
     */
    private boolean mWorkAroundInvalidInput = false;
    /**
     * Text captured before a change while the workaround flag is set, as long as it has no ".".
     * Compared with the result afterwards.
     */
    private String mOriginalText = null;
    private HtcSIPController mSipController = null;
    
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created once, then registered and unregistered in step with onStart and onStop.
        if (mSipController == null)
            mSipController = new HtcSIPController(this);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setGravity(Gravity.TOP | Gravity.FILL_HORIZONTAL);
        setContentView(R.layout.goto_dialog);
        Intent intent = getIntent();
        if (intent != null) {
            int[] gotos = intent.getIntArrayExtra("goto");
            if (gotos != null) {
                mTotalPage = gotos[0];
                TextView total = (TextView)findViewById(R.id.total_pages);
                if (total != null) {
                    total.setText(String.format(getString(R.string.goto_dlg_total_pages), mTotalPage));
                }
                
                EditText page = (EditText)findViewById(R.id.goto_page);
                if (page != null) {
                    page.setText(String.valueOf(gotos[1]));
                    // Selects the whole number, so the first digit typed replaces it.
                    page.setSelection(0, page.getText().length());
                }                
                // Runs only when the "goto" extra is present. Without it no button is wired, and
                // mTotalPage stays 0.
                setListener();
            }            
        }        
    }
    
    private void setListener() {
        mOkClickListener = new View.OnClickListener() {
            public void onClick(View v) {
                if (mInputEdit != null) {
                    // Stays 0 when the text is empty or cannot be parsed, so the clamp below turns
                    // it into page 1.
                    int pgnum = 0;
                    try {
                        pgnum = Integer.valueOf(mInputEdit.getText().toString());
                    } catch (NumberFormatException e) {
                        
                    }
                    // With 40 pages: "0" gives 1, "57" gives 40, and "99999999999" overflows int,
                    // fails to parse and also gives 1.
                    if (pgnum <= 0) {
                        pgnum = 1;
                    } else if (pgnum > mTotalPage) {
                        pgnum = mTotalPage;
                    }
                    
                    // The page is put on the launching intent, and that intent is returned as the
                    // result.
                    GotoActivity.this.setResult(RESULT_OK, getIntent().putExtra("goto", pgnum));
                    InputMethodManager imm = (InputMethodManager)GotoActivity.this.getBaseContext().getSystemService(Service.INPUT_METHOD_SERVICE);
                    // The keyboard is hidden before finishing so it does not stay up over the
                    // caller.
                    imm.hideSoftInputFromWindow(mInputEdit.getWindowToken(), 0);
                    GotoActivity.this.finish();
                }
            }
        };
        
        mInputEdit = (EditText)findViewById(R.id.goto_page);
        if (mInputEdit != null) {
            mInputEdit.setKeyListener(new NumberKeyListener() {
                protected char[] getAcceptedChars()
                {
                    char[] DATA = 
                        new char[] { '1', '2', '3', '4', '5', '6', '7', '8', '9', '0'};

                    return DATA;
                }           
                public int getInputType() 
                { 
                    // Asks for the phone keypad; the accepted characters above still limit input
                    // to digits.
                    return InputType.TYPE_CLASS_PHONE; 
                }               
            });
            mInputEdit.setOnKeyListener(new View.OnKeyListener() {
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    if (mOkClickListener == null) {
                        return false;
                    }
                    
                    switch(keyCode) {
                    // Both the down and up events of Enter are consumed. Only the up event of a
                    // non-empty field submits, which passes mOkBtn as the clicked view.
                    case KeyEvent.KEYCODE_ENTER: {
                        if (event.getAction() == KeyEvent.ACTION_UP) {
                            if (mInputEdit.length() > 0) {
                                mOkClickListener.onClick(mOkBtn);
                            }
                        }
                        return true;
                    }
                    // Deleting cancels the workaround, so clearing the field by hand disables OK
                    // instead of restoring the text.
                    case KeyEvent.KEYCODE_DEL: {
                        mWorkAroundInvalidInput = false;
                        mOriginalText = null;
                        break;
                    }
                    }
                    return false;
                }
            });
            
            mInputEdit.addTextChangedListener(new TextWatcher(){
                public void afterTextChanged(Editable s) {
                    if (s.length() > 0) {                        
                        if (mOkBtn != null) {
                            if (!mOkBtn.isEnabled()) {
                                mOkBtn.setEnabled(true);
                            }
                        }
                        mOkBtn.setFocusable(true);
                    } else {
                        
                        // When the workaround is active, an emptied field gets mOriginalText
                        // appended and selected, and the method returns early, leaving the flag
                        // and button unchanged.
                        if (mWorkAroundInvalidInput) {
                            s.append(mOriginalText);
                            mInputEdit.setSelection(0, s.length());
                            return;
                        }
                        if (mOkBtn != null) {
                            if (mOkBtn.isEnabled()) {
                                mOkBtn.setEnabled(false);
                            }
                        }
                        mOkBtn.setFocusable(false);
                    }
                    // The phone keypad can insert ".". Deleting it changes the text and fires this
                    // watcher again, so several dots are removed one per pass.
                    int pos = s.toString().indexOf(".");
                    if (pos >=0) {
                        s.delete(pos, pos+1);
                    }
        
                    // True only when a remembered text exists and the field now equals it exactly.
                    mWorkAroundInvalidInput = (mOriginalText == null)? false : (mOriginalText.compareTo(s.toString()) == 0);
                }
                
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    // count > 0 means existing characters are about to be replaced or removed, so
                    // the text is saved only then.
                    if (mWorkAroundInvalidInput && count > 0) {
                        if (s.toString().indexOf(".") < 0) mOriginalText = s.toString();
                    }
                }
                public void onTextChanged (CharSequence s, int start, int before, int count) {}
            });
        }
        // Looked up after the watcher is attached. The watcher reads mOkBtn only when text later
        // changes, so the order works. The text set in onCreate came before setListener and did
        // not update the button.
        mOkBtn = (Button)findViewById(com.htc.R.id.aidButton1);
        if (mOkBtn != null) {
            mOkBtn.setText(R.string.ok);
            mOkBtn.setOnClickListener(mOkClickListener);
        }
        Button btn2 = (Button)findViewById(com.htc.R.id.aidButton2);
        if (btn2 != null) {
            btn2.setText(R.string.cancel);
            btn2.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    InputMethodManager imm = (InputMethodManager)GotoActivity.this.getBaseContext().getSystemService(Service.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(mInputEdit.getWindowToken(), 0);
                    GotoActivity.this.finish();
                }
            });
        }
    }
    
    protected void onStart() {
        super.onStart();
        if (mSipController != null)
            mSipController.registerSIPReceiver();        
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        
        // Hides the keyboard only when the display is wider than it is tall.
        if (GotoActivity.this.getWindow().getWindowManager().getDefaultDisplay().getWidth() > GotoActivity.this.getWindow().getWindowManager().getDefaultDisplay().getHeight()) {
            InputMethodManager  imm = (InputMethodManager)getBaseContext().getSystemService(Service.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(mInputEdit.getWindowToken(), 0);
        }
    }    

    protected void onStop() {
        super.onStop();
        if (mSipController != null)
            mSipController.unregisterSIPReceiver();
    }   
    
    protected Dialog onCreateDialog(int id)
    {
        Dialog dialog = null;

        switch (id) {
        case DIALOG_MESSAGE:
        {
            // The message given here is replaced with mMessageString in onPrepareDialog each time
            // the dialog is shown.
            dialog = new HtcAlertDialog.Builder(this)
            .setTitle(getString(R.string.app_name))
            .setIcon(android.R.drawable.ic_dialog_alert)
            .setMessage("msg")
            .setPositiveButton(getString(R.string.ok),
                    new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                }
            }).create();
            break;
        }
        default:
        {
            dialog = super.onCreateDialog(id);
            break;
        }
        }
        return dialog;
    }

    protected void onPrepareDialog(int id, Dialog dialog) {
        switch (id) {
        case DIALOG_MESSAGE: {
            ((HtcAlertDialog)dialog).setMessage(mMessageString);
            break;
        }
        }

        super.onPrepareDialog(id, dialog);
    }
    
    @Override
    public boolean onSearchRequested() {
        // result code telling the caller that a search was requested
        setResult(ActPDFReader.OPEN_SEARCH);
        finish();
        return true;
    }
    
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        
        TextView total = (TextView) findViewById(R.id.total_pages);
        EditText page = (EditText) findViewById(R.id.goto_page);
        // Both texts are read before setContentView replaces the views that hold them.
        String total_page = total.getText().toString();
        String pageNum = page.getText().toString();

        setContentView(R.layout.goto_dialog);
        TextView total1 = (TextView) findViewById(R.id.total_pages);
        EditText page1 = (EditText) findViewById(R.id.goto_page);
        if (page1 != null) {
            page1.setText(pageNum);
            page1.setSelection(0, page1.getText().length());
            // Refills the new field and selects all of it, as onCreate does, then gives it focus.
            page1.requestFocus();
        }
        if (total1 != null) {
            total1.setText(total_page);
        }

        // Rebinds the listeners and the mInputEdit and mOkBtn fields to the new views. The
        // workaround fields keep their values.
        setListener();
    }    
}

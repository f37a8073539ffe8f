/*
 * Configures the platform file picker to list PDF files, then sends the picked path either back to
 * the activity that asked for it or straight into ActPDFReader. Sort type and sort order
 * round-trip through the PdfUsability preferences: onCreate reads them as picker defaults, and
 * onResult writes them back when the activity was not started for a result. onCreate clears both
 * static flags; onResult sets mEnterOnResult, and while mDoNotRestart is set, a restart finishes
 * the activity.
 */
package com.htc.pdfreader;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import com.htc.app.FilePickerActivity;

public class MyFilePickerActivity extends FilePickerActivity 
{  
	private static final String LOG_TAG = "PDFReader";
	
	public static boolean mEnterOnResult = false;
    public static boolean mDoNotRestart = false;
    
    private String mFileScanPath = null;

    @Override
    public
        void
            onCreate
                (
                Bundle savedInstanceState
                )
    {    
        Log.d(LOG_TAG, "MyFilePickerActivity::onCreate");

        super.onCreate(savedInstanceState);

        // Option bundle for initialFilePicker: the app name, view and selection type 0, the path
        // shown, a hint title, the saved sort settings, a single .pdf filter and the root path.
        Bundle pickerIntent = new Bundle();

        pickerIntent.putString("application_name", getString(R.string.app_name));

        pickerIntent.putInt("viewType", 0);

        pickerIntent.putInt("selectionType", 0);

        pickerIntent.putBoolean("showPath", true);

        pickerIntent.putString("title", getString(R.string.file_picker_hint));

        SharedPreferences pref = getSharedPreferences("PdfUsability", 0);
        pickerIntent.putInt("sort_type", pref.getInt("sort_type", 0));
        pickerIntent.putInt("sort_order", pref.getInt("sort_order", 0));

        String[] filter = new String[1];
        filter[0] = ".pdf";

        pickerIntent.putStringArray("filter", filter);

        // mFileScanPath starts null on each new instance, so this block runs on every onCreate.
        // Storage type 1 scans external storage, 2 scans phone storage and 3 scans both, joined
        // with a semicolon; any other value leaves the path null, and null is then put as
        // root_path.
        if (mFileScanPath == null)
        {
    		int storageType = com.htc.os.Environment.getSupportedStorages();
    		
    		if (storageType == 1)
    			mFileScanPath = android.os.Environment.getExternalStorageDirectory().getPath();
    		else if (storageType == 2)
    			mFileScanPath = com.htc.os.Environment.getPhoneStorageDirectory().getPath();
    		else if (storageType == 3)
    			mFileScanPath = android.os.Environment.getExternalStorageDirectory().getPath() + ";" + com.htc.os.Environment.getPhoneStorageDirectory().getPath();

    		Log.d(LOG_TAG, "File scan path: " + mFileScanPath);
        }

        pickerIntent.putString("root_path", mFileScanPath);
        
        Log.d(LOG_TAG, "Call initialFilePicker");
        initialFilePicker(pickerIntent);

        // Cleared after setup so flags left over from an earlier instance do not affect this one.
        mEnterOnResult = false;
        mDoNotRestart = false;
    }

    public
        void
            onResult
                (
                String[] path,
                int sortType,
                int sortOrder
                )
    {
    	Log.d(LOG_TAG, "MyFilePickerActivity::onResult");
    	
    	mEnterOnResult = true;
        // Started for a result: the caller receives every picked path and the chosen sort settings
        // in this activity's own intent.
        if (getCallingActivity() != null)
        {
            Intent its = getIntent();
            its.putExtra("output", path);

            its.putExtra("sort_type", sortType);
            its.putExtra("sort_order", sortOrder);
            setResult(Activity.RESULT_OK, its);
            finish();
        }
        else
        {
            SharedPreferences pref = getSharedPreferences("PdfUsability", 0);
            pref.edit().putInt("sort_type", sortType).putInt("sort_order", sortOrder).commit();

            // Only the first picked path is opened, with backFP set; when no path was picked, the
            // activity just finishes.
            if (path != null && path.length > 0)
            {
                Intent nIntent = new Intent(this, ActPDFReader.class)
                                .putExtra("filePath", path[0])
                                .putExtra("backFP", true);

                startActivity(nIntent);

                finish();
            }
            else
            {
                finish();
            }
        }
    }

    @Override
    protected void onRestart ()
    {
    	Log.d(LOG_TAG, "MyFilePickerActivity::onRestart");
    	
        super.onRestart();

        // While mDoNotRestart is set, any restart finishes the activity at once.
        if (mDoNotRestart)
            finish();
    }

    @Override
    public
        void
            onConfigurationChanged
                (
                android.content.res.Configuration newConfig
                )
    {
        super.onConfigurationChanged(newConfig);
    }
}

package com.htc.pdfreader;

import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.htc.res.HtcResources;

public class AboutDialog extends Dialog {
    private static final String TAG = "AboutDialog";
    
    /**
     * Same AboutParams object the Builder filled, not a copy, so its fields as they stand at each
     * installContent call are what gets shown.
     */
    private AboutParams mParams;
    private Window mWindow;
    private ImageView mLogo;
    private TextView mApp;
    private TextView mDev;
    private TextView mVer;
    private TextView mDescription;
    private TextView mCopyRight;
    private TextView mCorp;
    private TextView mReserved;
    private android.widget.ScrollView mBodyBlock;
    private LinearLayout mHeadBlock;
    
    protected AboutDialog(Context context, AboutParams params) {
        super(context);
        mParams = params;
        // The window is taken in the constructor so onCreate can request its features before
        // installContent gives it any content.
        mWindow = this.getWindow();
        // drawable from the HTC framework resources
        mWindow.setBackgroundDrawable(mParams.getHtcContext().getResources().getDrawable(33687057));
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before installContent, because Window rejects requestFeature once content has
        // been set.
        mWindow.requestFeature(Window.FEATURE_NO_TITLE);
        installContent();
        
    }
    
    /**
     * Inflates a fresh layout each call and rebinds every field, so views from an earlier call are
     * dropped rather than updated.
     */
    private void installContent() { 
        // layout from the HTC framework resources
        mWindow.setContentView(HtcResources.inflateLayout(getContext(), 33751040));
        setupView();
    }
    
    private void setupView() {
        //find View
        mHeadBlock = (LinearLayout) mWindow.findViewById(34406401);
        mBodyBlock = (android.widget.ScrollView) mWindow.findViewById(34406405);
        mApp = (TextView) mWindow.findViewById(34406402);
        mDev = (TextView) mWindow.findViewById(34406403);
        mVer = (TextView) mWindow.findViewById(34406404);
        mCopyRight = (TextView) mWindow.findViewById(34406408);
        mCorp = (TextView) mWindow.findViewById(34406409);
        mReserved = (TextView) mWindow.findViewById(34406410);
        mDescription = (TextView) mWindow.findViewById(34406406);
        mLogo = (ImageView) mWindow.findViewById(34406407);
        
        //place content here
        mApp.setText(mParams.appName);
        // Unlike the other fields, mAppDev is converted with toString(), so it must hold the text
        // loaded by loadDefaultParams.
        mDev.setText(mParams.mAppDev.toString());
        mVer.setText(mParams.mAppVersion);
        mCopyRight.setText(mParams.mAppCopyRight);
        mCorp.setText(mParams.mAppCorp);
        mReserved.setText(mParams.mAppReserved);
        mDescription.setText(mParams.appContent);
        mLogo.setImageDrawable(mParams.mAppCompanyImage);

        // Tests the view's text rather than appContent, so a null description counts as empty too,
        // since TextView shows null as an empty string.
        if (mDescription.getText().length() == 0) {
            mBodyBlock.setVisibility(View.GONE);
            mHeadBlock.scrollBy(0, mParams.getHtcContext().getResources().getInteger(34275329));
        } else {
            mBodyBlock.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Has no Configuration parameter, so it overrides nothing and runs only when the owner calls
     * it.
     */
    public void onConfigurationChanged() {
        installContent();
    }

    @Override
    public boolean onSearchRequested() {        
        // Closes the dialog before handing the search to the owner activity, and returns true so
        // the key is treated as handled.
        this.dismiss();
        this.getOwnerActivity().onSearchRequested();        
        return true;         
    }
    
    public void updateUI() {
        installContent();
    }

    public static class Builder {
        private final AboutParams P;
        
        public Builder(Context context) {
            P = new AboutParams(context);
        }
        
        public Builder setAppName(CharSequence title) {
            P.appName = title;
            return this;
        }
        
        public Builder setAppVersion(CharSequence versionString) {
            // Appends to whatever mAppVersion holds, with a space in between, so repeated calls
            // build up: setAppVersion("2.0") turns a held prefix X into "X 2.0".
            P.mAppVersion = P.mAppVersion.toString() + " " + versionString.toString();
            return this;
        }
        
        public Builder setAppVersion(int major, int minor) {
            P.mAppVersion = P.mAppVersion + " " + major + "." + minor;
            return this;
        }
        
        public Builder setAppVersion(int major, int minor, int revision) {
            P.mAppVersion = P.mAppVersion + " " + major + "." + minor + "." + revision;
            return this;
        }

        public Builder setAppVersion(int major, int minor, int revision, String appendText) {
            // For example, (1, 2, 3, "b") appends " 1.2.3.b" to the current text.
            P.mAppVersion = P.mAppVersion + " " + major + "." + minor + "." + revision + "." + appendText;
            return this;
        }

        public Builder setAppDescription(CharSequence content) {
            P.appContent = content;
            return this;
        }

        public Builder setLongText(boolean isLongContent) {
            P.isLongContent = isLongContent;
            return this;
        }

        public AboutDialog create() {
            // The dialog is built on the context passed to the Builder, and it keeps P itself.
            AboutDialog dialog = new AboutDialog(P.getContext(), P);
            return dialog;
        }

        public AboutDialog show() {
            // Like create(), but also shows the dialog before returning it.
            AboutDialog dialog = create();
            dialog.show();
            return dialog;
        }

    }
    
    /**
     * Holds the texts the dialog binds. The dialog reads the fields directly instead of through
     * getters.
     */
    protected static class AboutParams {
        private Context mContext;
        private Context mHtcContext;

        public CharSequence appName;
        public CharSequence mAppVersion;
        public CharSequence appContent;
        CharSequence mAppDev;
        CharSequence mAppCopyRight;
        CharSequence mAppCorp;
        CharSequence mAppReserved;
        Drawable mAppCompanyImage;
        public boolean isLongContent;

        public AboutParams(Context context) {
            mContext = context;
            // If the HtcResources context cannot be found, the error is logged and mHtcContext and
            // every default field stay null.
            try {
                mHtcContext = HtcResources.getContext(mContext);
                loadDefaultParams();
            } catch (PackageManager.NameNotFoundException e) {
                Log.e(TAG, "Get HtcResource context failed, default dialog params will not shown."+e.toString());
            }
        }

        Context getContext(){
            return mContext;
        }

        // default texts and logo come from the HTC framework resources
        private void loadDefaultParams(){
            // Fields are set in this order, so a missing resource leaves the fields before it
            // filled and those after it null.
            try{
                this.mAppVersion = mHtcContext.getResources().getString(34209970);
                this.mAppDev = mHtcContext.getResources().getString(34209969);
                this.mAppCompanyImage = mHtcContext.getResources().getDrawable(33686638);
                this.mAppCopyRight = mHtcContext.getResources().getString(34209968);
                this.mAppCorp = mHtcContext.getResources().getString(34209967);
                this.mAppReserved = mHtcContext.getResources().getString(34209966);
                this.isLongContent = false;

            } catch (Resources.NotFoundException notFoundException){
                Log.e(TAG, "Use wrong context or there is no such resource. But we should not throw this exception");
            }
        }
        /**
         * Returns null when the lookup in the constructor failed.
         */
        public Context getHtcContext(){
            return this.mHtcContext;
        }
    }

}

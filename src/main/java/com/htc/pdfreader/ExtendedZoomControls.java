/*
 * Wraps a ZoomControls and a magnifier ImageView inflated from R.layout.zoom_magnify, passing
 * enable states and click listeners through to them. show and hide fade the whole group in or out
 * with a 500 ms alpha animation and then set its visibility. mIsZoomMagnifierVisible controls
 * whether show may change the magnifier, so after setIsZoomMagnifierVisible(false) the magnifier
 * stays GONE.
 */
package com.htc.pdfreader;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ZoomControls;

public class ExtendedZoomControls extends RelativeLayout {
    ZoomControls mZoomControls;
    ImageView mZoomMagnify;
    /**
     * When false, show leaves the magnifier's visibility untouched.
     */
    private boolean mIsZoomMagnifierVisible = true;

    public ExtendedZoomControls(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater inflater =
                (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Attaching to this layout makes the inflated views children, so the findViewById calls
        // below can find them.
        inflater.inflate(R.layout.zoom_magnify, this, true);

        mZoomControls = (ZoomControls) findViewById(R.id.zoomControls);
        mZoomMagnify = (ImageView) findViewById(R.id.zoomMagnify);
    }

    public void show(boolean showZoom) {
        // The showZoom argument only matters while the magnifier is allowed to be visible.
        if (mIsZoomMagnifierVisible) {
            mZoomMagnify.setVisibility(showZoom ? View.VISIBLE : View.GONE);
        }
        fade(View.VISIBLE, 0.0f, 1.0f);
    }

    public void hide() {
        fade(View.GONE, 1.0f, 0.0f);
    }

    private void fade(int visibility, float startAlpha, float endAlpha) {
        // Alpha goes from startAlpha to endAlpha: 0 to 1 for show and 1 to 0 for hide.
        AlphaAnimation anim = new AlphaAnimation(startAlpha, endAlpha);
        anim.setDuration(500);
        startAnimation(anim);
        setVisibility(visibility);
    }

    public void setIsZoomMagnifyEnabled(boolean isEnabled) {
        mZoomMagnify.setEnabled(isEnabled);
    }

    public void setZoomInEnabled(boolean isEnabled) {
        mZoomControls.setIsZoomInEnabled(isEnabled);
    }

    public void setZoomOutEnabled(boolean isEnabled) {
        mZoomControls.setIsZoomOutEnabled(isEnabled);
    }

    @Override
    public boolean hasFocus() {
        // Reports focus when either inner control has it.
        return mZoomControls.hasFocus() || mZoomMagnify.hasFocus();
    }

    public void setOnZoomInClickListener(OnClickListener listener) {
        mZoomControls.setOnZoomInClickListener(listener);
    }

    public void setOnZoomOutClickListener(OnClickListener listener) {
        mZoomControls.setOnZoomOutClickListener(listener);
    }

    public void setOnZoomMagnifyClickListener(OnClickListener listener) {
        mZoomMagnify.setOnClickListener(listener);
    }

    public void setIsZoomMagnifierVisible(boolean visible) {
        mZoomMagnify.setVisibility(visible ? View.VISIBLE : View.GONE);
        // Sets the visibility at once and stores the flag that show checks later.
        mIsZoomMagnifierVisible = visible;
    }
}

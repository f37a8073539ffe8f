package com.htc.res;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

/**
 * Stand-in for the HTC framework's resource access (part of the device framework, not of this
 * project). The framework resources answer through every context's Resources, so getContext
 * hands back the given context. The one framework layout asked for, the About layout 33751040,
 * is built here with its framework view ids.
 */
public class HtcResources {
    public static final int LAYOUT_ABOUT = 33751040;

    public static Context getContext(Context context) throws PackageManager.NameNotFoundException {
        return context;
    }

    public static View inflateLayout(Context context, int layoutId) {
        if (layoutId != LAYOUT_ABOUT)
            throw new Resources.NotFoundException("HTC layout " + layoutId);

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        LinearLayout head = new LinearLayout(context);
        head.setOrientation(LinearLayout.VERTICAL);
        head.setId(34406401);
        ImageView logo = new ImageView(context);
        logo.setId(34406407);
        head.addView(logo);
        head.addView(text(context, 34406402));
        head.addView(text(context, 34406404));
        head.addView(text(context, 34406403));
        root.addView(head);
        ScrollView body = new ScrollView(context);
        body.setId(34406405);
        body.addView(text(context, 34406406));
        root.addView(body);
        root.addView(text(context, 34406408));
        root.addView(text(context, 34406409));
        root.addView(text(context, 34406410));
        return root;
    }

    private static TextView text(Context context, int id) {
        TextView view = new TextView(context);
        view.setId(id);
        return view;
    }
}

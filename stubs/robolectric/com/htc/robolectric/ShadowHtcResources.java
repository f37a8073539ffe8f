/*
 * Android's Resources look ids up in the resource tables for the current configuration and theme,
 * but the nine ids answered here get fixed values whatever the locale or theme, and getDrawable
 * builds a new drawable on each call.
 */
package com.htc.robolectric;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowResources;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the HTC framework resources (package 0x02 of the device, not part of this
 * project): every Resources answers the framework ids that the app names by number with plain
 * stand-in texts and drawables; all other ids go to Robolectric as before.
 */
@Implements(Resources.class)
public class ShadowHtcResources extends ShadowResources {
    private static final Map<Integer, String> TEXTS = new HashMap<Integer, String>();

    static {
        TEXTS.put(34209953, "No SD card");
        TEXTS.put(34209966, "All rights reserved.");
        TEXTS.put(34209967, "Stand-in company");
        TEXTS.put(34209968, "Copyright (stand-in)");
        TEXTS.put(34209969, "Stand-in developer");
        TEXTS.put(34209970, "Version");
    }

    private static final int DRAWABLE_DIALOG_BACKGROUND = 33687057;
    private static final int DRAWABLE_LOGO = 33686638;
    private static final int INTEGER_HEAD_OFFSET = 34275329;

    @RealObject
    private Resources mResources;

    @Implementation
    protected CharSequence getText(int id) {
        return TEXTS.containsKey(id) ? TEXTS.get(id) : reflector(ResourcesAccess.class, mResources).getText(id);
    }

    @Implementation
    protected Drawable getDrawable(int id, Resources.Theme theme) {
        if (id == DRAWABLE_DIALOG_BACKGROUND)
            return new ColorDrawable(0xFF303030);
        if (id == DRAWABLE_LOGO) {
            GradientDrawable logo = new GradientDrawable();
            logo.setColor(0xFF2E7D32);
            logo.setSize(48, 48);
            return logo;
        }
        return reflector(ResourcesAccess.class, mResources).getDrawable(id, theme);
    }

    @Implementation
    protected int getInteger(int id) {
        return (id == INTEGER_HEAD_OFFSET) ? 0 : reflector(ResourcesAccess.class, mResources).getInteger(id);
    }

    @ForType(Resources.class)
    interface ResourcesAccess {
        @Direct
        CharSequence getText(int id);

        @Direct
        Drawable getDrawable(int id, Resources.Theme theme);

        @Direct
        int getInteger(int id);
    }
}

/*
 * Resources whose getColor answers from AppearanceManager's color overrides and uses the normal
 * lookup for ids without one; every other lookup is inherited unchanged.
 */
package com.velvebex.branding;

import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.DisplayMetrics;

class BrandedResources extends Resources {

    public BrandedResources(AssetManager assets, DisplayMetrics metrics, Configuration config) {
        super(assets, metrics, config);
    }

    @Override
    public int getColor(int colorId) {
        // Reads the shared instance on every call, so overrides loaded later take effect on the
        // next lookup.
        Integer value = AppearanceManager.shared().getColor(colorId);
        if (value == null)
            return super.getColor(colorId);
        else
            return value.intValue();
    }
}

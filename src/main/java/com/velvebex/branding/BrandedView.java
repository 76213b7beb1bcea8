/*
 * View with the same lazy BrandedResources wrapper as BrandedActivity, so colors read through its
 * getResources pick up design overrides.
 */
package com.velvebex.branding;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;

public class BrandedView extends View {

    /**
     * Built on first use from the view's default resources, taking the configuration current at
     * that moment.
     */
    Resources brandedResources = null;

    public BrandedView(Context context) {
        super(context);
    }

    @Override
    public Resources getResources() {
        // lazily wrap the default resources so branded colors can override them
        if (brandedResources == null) {
            Resources superRessource = super.getResources();
            brandedResources = new BrandedResources(superRessource.getAssets(), superRessource.getDisplayMetrics(), superRessource.getConfiguration());
        }
        return brandedResources;
    }
}

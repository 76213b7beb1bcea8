/*
 * Activity whose getResources returns a BrandedResources built from the default resources, so
 * color lookups through it see design overrides before the app's own values.
 */
package com.velvebex.branding;

import android.app.Activity;
import android.content.res.Resources;

public class BrandedActivity extends Activity {

    /**
     * Created on the first getResources call and reused after that.
     */
    Resources brandedResources;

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

/*
 * Overrides Robolectric's check of service intents: for an application targeting an SDK below 21
 * the check is skipped, and at 21 or above the stock check runs. LockWallpaperTest installs it
 * through @Config so binding by action alone is not refused.
 */
package com.dalvonix.whxigua.lock;

import android.content.Intent;
import android.os.Build;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

/** Android's rule: implicit service intents are refused only to apps that target 21 or later. */
@Implements(className = ShadowContextImpl.CLASS_NAME)
public class ShadowServiceIntentContextImpl extends ShadowContextImpl {

    @Implementation
    @Override
    protected void validateServiceIntent(Intent service) {
        // The target is read from the running Application's info, so the manifest's
        // targetSdkVersion decides which branch runs.
        if (RuntimeEnvironment.getApplication().getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.LOLLIPOP) {
            super.validateServiceIntent(service);
        }
    }
}

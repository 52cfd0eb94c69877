package com.sollazo.host;

import android.app.Application;
import android.content.ContentProvider;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;

import org.robolectric.Robolectric;

/**
 * Host stand-in: Android's process start creates the content providers the manifest declares before the
 * application's onCreate (Firebase's FirebaseInitProvider, which sets up the default FirebaseApp from the
 * google-services values, among them); Robolectric creates them only when a content resolver asks. The app has
 * no Application class of its own, so this one takes the place of android.app.Application and does that step.
 */
public class HostApplication extends Application {
    @Override
    @SuppressWarnings("unchecked")
    public void onCreate() {
        try {
            // Lists only the providers this package declares, so no other package's provider is
            // started here.
            ProviderInfo[] providers = getPackageManager()
                    .getPackageInfo(getPackageName(), PackageManager.GET_PROVIDERS).providers;
            // providers is null when the manifest declares none.
            if (providers != null) {
                for (ProviderInfo provider : providers) {
                    Robolectric.buildContentProvider((Class<ContentProvider>) Class.forName(provider.name)).create(provider);
                }
            }
        } catch (PackageManager.NameNotFoundException | ClassNotFoundException e) {
            // A declared provider whose class cannot be loaded stops the start rather than leaving
            // it half done.
            throw new IllegalStateException(e);
        }
        // Providers first, then Application's own onCreate: the order a device uses.
        super.onCreate();
    }
}

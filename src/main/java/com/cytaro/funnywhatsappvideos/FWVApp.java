/*
 * Sets up process-wide services when the application starts: it configures the shared image loader
 * and creates the network manager singleton. The analytics tracker is built lazily on first
 * request and that one instance is kept for later calls.
 */
package com.cytaro.funnywhatsappvideos;

import android.app.Application;
import android.content.Context;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.cytaro.funnywhatsappvideos.utils.webservice.NetworkManager;

public class FWVApp extends android.app.Application {

    private Tracker mTracker;

    /**
     * Synchronized so that two threads asking at once cannot each build a tracker; the first call
     * creates it and every later call returns the same one.
     */
    synchronized public Tracker getDefaultTracker() {
        if (mTracker == null) {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
            mTracker = analytics.newTracker("UA-XXXXXXXX-X");
        }
        return mTracker;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Runs before any screen exists, because ImageLoader.getInstance must be initialised
        // before the adapters call displayImage.
        initImageLoader(getApplicationContext());
        NetworkManager.getInstance(this);
    }

    private void initImageLoader(Context context) {
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .denyCacheImageMultipleSizesInMemory()
                .diskCacheFileNameGenerator(new Md5FileNameGenerator())
                .diskCacheSize(50 * 1024 * 1024) // 50 Mb
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .build();
        ImageLoader.getInstance().init(config);
    }
}

/*
 * Captures display metrics and the resource configuration once, in the constructor, and serves
 * screen density, size class and pixel dimensions from that snapshot.
 */
package ru.garvezo.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.util.DisplayMetrics;
import android.view.WindowManager;

/**
 * Класс для получения разнообразной информации о параметрах экрана
 */
public class ScreenMetrics {
    private Configuration configuration;
    private DisplayMetrics displayMetrics;
    private Context context;

    /**
     * The metrics are read only here, so later rotation or display changes are not reflected in
     * the width and height getters.
     */
    public ScreenMetrics(Context context) {
        this.context = context;
        this.displayMetrics = new DisplayMetrics();
        WindowManager mgr = (WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE);
        mgr.getDefaultDisplay().getMetrics(this.displayMetrics);
        this.configuration = this.context.getResources().getConfiguration();
    }

    public int getScreenDensityDPI() {
        return displayMetrics.densityDpi;
    }

    public float getScreenDensityScale() {
        return displayMetrics.density;
    }

    /**
     * Masks screenLayout down to the size bits, for comparison with the
     * Configuration.SCREENLAYOUT_SIZE_* values.
     */
    public int getScreenLayoutSize() {
        return configuration.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
    }

    public int getScreenWidthPixels() {
        return displayMetrics.widthPixels;
    }

    public int getScreenHeightPixels() {
        return displayMetrics.heightPixels;
    }
}

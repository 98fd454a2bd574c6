package ru.belvanor.wot.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.support.v4.view.ViewCompat;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;

import ru.garvezo.utils.Log;

public class GraphicUtils {

    private static String TAG = GraphicUtils.class.getSimpleName();

    public static void setBackgroundView(View view, Drawable drawable) {
        ViewCompat.setBackground(view, drawable);
    }

    /**
     * Turns an image sent by the backend, a Base64 encoded PNG/JPEG, into a drawable, cropped to
     * a circle when circle is true. Returns null when the text is empty or no image.
     */
    public static Drawable recognitionImage(Context context, String image, boolean circle) {
        if (TextUtils.isEmpty(image)) {
            return null;
        }
        try {
            byte[] bytes = Base64.decode(image, Base64.DEFAULT);
            Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            if (bitmap == null) {
                return null;
            }
            RoundedBitmapDrawable drawable = RoundedBitmapDrawableFactory.create(context.getResources(), bitmap);
            drawable.setCircular(circle);
            return drawable;
        } catch (IllegalArgumentException e) {
            Log.d(TAG, "not an image: " + e.getMessage());
            return null;
        }
    }
}

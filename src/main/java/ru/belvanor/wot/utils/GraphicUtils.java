package ru.belvanor.wot.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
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
     * Turns an image sent by the backend into a drawable. The text is either the name of one of
     * the app's drawables or a Base64 encoded PNG/JPEG (a "data:image/...;base64," prefix is
     * allowed). A decoded image is cropped to a circle when circle is true. Returns null when
     * the text is empty or is neither.
     */
    public static Drawable recognitionImage(Context context, String image, boolean circle) {
        if (TextUtils.isEmpty(image)) {
            return null;
        }
        image = image.trim();

        int resId = context.getResources().getIdentifier(image, "drawable", context.getPackageName());
        if (resId != 0) {
            return ContextCompat.getDrawable(context, resId);
        }

        int comma = image.indexOf(',');
        if (image.startsWith("data:") && comma > 0) {
            image = image.substring(comma + 1);
        }
        try {
            byte[] bytes = Base64.decode(image, Base64.DEFAULT);
            if (!isImage(bytes)) {
                return null;
            }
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

    /**
     * True when the data starts like a PNG, JPEG, GIF or WebP file.
     */
    private static boolean isImage(byte[] b) {
        return (b.length > 8 && (b[0] & 0xFF) == 0x89 && b[1] == 'P' && b[2] == 'N' && b[3] == 'G')
                || (b.length > 3 && (b[0] & 0xFF) == 0xFF && (b[1] & 0xFF) == 0xD8)
                || (b.length > 6 && b[0] == 'G' && b[1] == 'I' && b[2] == 'F' && b[3] == '8')
                || (b.length > 12 && b[0] == 'R' && b[1] == 'I' && b[2] == 'F' && b[3] == 'F'
                        && b[8] == 'W' && b[9] == 'E' && b[10] == 'B' && b[11] == 'P');
    }
}

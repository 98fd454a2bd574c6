// Plain stand-in for the Appodeal SDK (not the SDK): only the members this app calls.
package com.appodeal.ads;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;

import stub.sdk.StandInScreen;

/**
 * A plain native ad: numbered title, call to action, a solid icon and a rating. The view
 * registered for interaction reports the ad shown, and a tap on it reports the click and shows a
 * plain screen for the ad.
 */
public class NativeAd {
    private static final int[] ICON_COLORS = {Color.rgb(0x3F, 0x51, 0xB5), Color.rgb(0x00, 0x96, 0x88), Color.rgb(0xFF, 0x98, 0x00)};

    private final int number;
    private Bitmap icon;

    NativeAd(int number) {
        this.number = number;
    }

    public String getTitle() {
        return "Appodeal native ad " + number;
    }

    public String getCallToAction() {
        return "Open";
    }

    public Bitmap getIcon() {
        if (icon == null) {
            icon = Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888);
            icon.eraseColor(ICON_COLORS[(number - 1) % ICON_COLORS.length]);
        }
        return icon;
    }

    public float getRating() {
        return 3.5f + (number % 3) * 0.5f;
    }

    public void registerViewForInteraction(final View view) {
        final NativeAd nativeAd = this;
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Appodeal.getNativeCallbacks() != null) Appodeal.getNativeCallbacks().onNativeClicked(nativeAd);
                StandInScreen.show(view.getContext(), "Appodeal", "native: " + getTitle(),
                        Appodeal.getUserSettings(view.getContext()).getUserId(), null);
            }
        });
        StandInScreen.post(new Runnable() {
            @Override
            public void run() {
                if (Appodeal.getNativeCallbacks() != null) Appodeal.getNativeCallbacks().onNativeShown(nativeAd);
            }
        });
    }
}

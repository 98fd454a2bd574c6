package ru.belvanor.wot.promo;

import android.view.View;

/**
 * Clicks on the rows of the promo card, handled by the screen that hosts it.
 */
public interface PromoClick {
    void OnAddPromo(View view);

    void OnShareFriends(View view);

    void OnShareLink(View view);
}

/*
 * Holds the views of one native ad row and fills them with an ad fetched through the app's
 * Appodeal wrapper. The no-argument fillNativeAd asks the wrapper for an ad and hands it to
 * fillNativeAd(NativeAd), which registers the row container with the ad and copies its title, call
 * to action, icon and rating into the views.
 */
package ru.belvanor.wot.history;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.appodeal.ads.NativeAd;

import ru.belvanor.wot.R;
import ru.belvanor.wot.partners.Appodeal;

public class NativeAdVH extends RecyclerView.ViewHolder {

    /**
     * Looks the views up once per holder so that every later bind only sets values.
     */
    public NativeAdVH(View itemView) {
        super(itemView);

        tvTitleAd = (TextView) itemView.findViewById(R.id.tv_title_ad);
        ivIconAd = (ImageView) itemView.findViewById(R.id.iv_icon_ad);
        btnAction = (Button) itemView.findViewById(R.id.btn_action_ad);
        llItemAd = (LinearLayout) itemView.findViewById(R.id.ll_item_ad);
        ratingBar = (RatingBar) itemView.findViewById(R.id.rating_bar_apps_in_ad);
    }

    TextView tvTitleAd;
    Button btnAction;
    ImageView ivIconAd;
    LinearLayout llItemAd;
    RatingBar ratingBar;

    public void fillNativeAd()
    {
        NativeAd nativeAd = Appodeal.getNativeAdItem();

        fillNativeAd(nativeAd);
    }

    public void fillNativeAd(NativeAd nativeAd)
    {
        //Appodeal Native Ad
        if (null != nativeAd) {
            // The container is handed to the ad object for interaction handling before its content
            // is shown.
            nativeAd.registerViewForInteraction(llItemAd);

            tvTitleAd.setText(nativeAd.getTitle());
            btnAction.setText(nativeAd.getCallToAction());
            ivIconAd.setImageBitmap(nativeAd.getIcon());
            ratingBar.setRating(nativeAd.getRating());
        }

    }

}

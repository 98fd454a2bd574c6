/*
 * Adapter that opens Adscend Media screens as activities. showCommonContent launches the offer
 * wall, and showLimitedContent forwards to showRewardedVideo, which launches the rewarded-video
 * wall. Each launch checks canClick, shows progress and starts the activity. It then hides
 * progress, closes the partners dialog and re-enables clicks straight away.
 */
package ru.belvanor.wot.partners;

import android.content.Intent;

import com.adscendmedia.sdk.ui.OffersActivity;
import com.adscendmedia.sdk.ui.RewardedVideoActivity;

import java.util.Hashtable;

import ru.garvezo.utils.Log;
import ru.belvanor.wot.BaseActivity;
import ru.belvanor.wot.R;
import ru.belvanor.wot.utils.Constants;
import ru.belvanor.wot.utils.User;

public class AdscendMedia extends PartnerBase {
    private static final String TAG = "AdscendMedia";

    public AdscendMedia(BaseActivity activity) {
        super(activity);
    }

    @Override
    public void onResume() {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void showLimitedContent() {
        Log.d(TAG, "showLimitedContent: start");
        showRewardedVideo();
    }

    @Override
    public void showCommonContent() {
        if(canClick) {
            showProgress();
            Log.d(TAG, "showCommonContent: success");
            canClick = false;
            String publisherId = "YOUR_ADSCEND_PUBLISHER_ID";
            String adwallId = "YOUR_ADSCEND_OFFERWALL_ID";
            // The offer wall gets the user id as its first sub id.
            String subId1 = User.getId(); // your user's id
            Hashtable<String, String> options = new Hashtable<>();
            // Constants.ID goes in as the second sub id, turned into a string and passed through
            // the options table.
            options.put(OffersActivity.SUB_ID2, "" + Constants.ID);
            Intent i = OffersActivity.getIntentForOfferWall(activity, publisherId, adwallId, subId1, options);
            activity.startActivity(i);
            hideProgress();
            activity.dismissPartnersDialog();
            canClick = true;
        }
    }

    @Override
    public void showNonRewardedVideo() {

    }

    @Override
    public void showRewardedVideo() {
        if(canClick) {
            showProgress();
            Log.d(TAG, "showRewardedVideo: success");
            canClick = false;
            String publisherId = "YOUR_ADSCEND_PUBLISHER_ID";
            String adwallId = "YOUR_ADSCEND_VIDEO_ADWALL_ID";
            // The video wall gets a single combined sub id from getIdAndAppId, not the separate
            // second sub id used by the offer wall.
            String subId1 = User.getIdAndAppId(); // your user's id
            Intent i = RewardedVideoActivity.getIntentForRewardedVideo(activity, publisherId, adwallId, subId1);
            activity.startActivity(i);
            hideProgress();
            activity.dismissPartnersDialog();
            canClick = true;
        }
    }

    @Override
    public String getTitle() {
        // The title is a spaced display name, not TAG.
        return "Adscend Media";
    }

    @Override
    public int getIcon() {
        return R.drawable.ic_adscend_media;
    }
}

/*
 * Lifecycle hooks, content-showing calls, and a title and drawable id that every partner adapter
 * provides.
 */
package ru.belvanor.wot.partners;

public interface IPartnerActions {
    void onResume();
    void onPause();

    void showContent();
    void showLimitedContent();
    void showCommonContent();
    void showNonRewardedVideo();
    void showRewardedVideo();
    String getTitle();
    int getIcon();
}

package ru.belvanor.wot.partners;

import ru.belvanor.wot.BaseActivity;
import ru.belvanor.wot.Progress;

public abstract class PartnerBase implements IPartnerActions {
    private static final int MODE_COMMON = 0;
    private static final int MODE_LIMITED = 1;
    public static final int MODE_PROXY = 2;


    protected static boolean canClick = true;
    protected BaseActivity activity;
    public int appServerId;
    public int mode;
    public int fakeAppId;

    private static Progress progress;

    public PartnerBase(final BaseActivity activity) {
        this.activity = activity;
        mode = MODE_COMMON;
        fakeAppId = 0;
    }

    @Override
    public void showContent() {
        if(mode == MODE_COMMON) showCommonContent();
        else showLimitedContent();
    }

    public void setActivity(final BaseActivity activity){
        this.activity = activity;
    }

    public void showProgress(){
        showHideProgress(true);
    }

    public void hideProgress(){
        showHideProgress(false);
    }

    private void showHideProgress(boolean isVisible){
        if(progress == null) progress = new Progress(this.activity);
        if(isVisible) progress.show();
        else{
            progress.dismiss();
            progress = null;
        }
    }
}

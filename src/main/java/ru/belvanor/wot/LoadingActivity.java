package ru.belvanor.wot;

/**
 * The launcher: the welcome pages of this app, then the main screen.
 */
public class LoadingActivity extends LoadingActivityTemplate {

    @Override
    protected int[] getWelcomeTitles() {
        return new int[]{R.string.uia_welcome_title_earn, R.string.uia_welcome_title_bonus, R.string.uia_welcome_title_cash_out};
    }

    @Override
    protected int[] getWelcomeImages() {
        return new int[]{R.drawable.uia_welcome_earn, R.drawable.uia_welcome_bonus, R.drawable.uia_welcome_cash_out};
    }

    @Override
    protected Class<?> getNextActivity() {
        return MainActivity.class;
    }
}

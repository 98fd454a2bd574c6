package ru.belvanor.wot;

/**
 * The launcher: the welcome pages of this app, then the main screen.
 */
public class LoadingActivity extends LoadingActivityTemplate {

    @Override
    protected int[] getWelcomeTitles() {
        return new int[]{R.string.welcome_title_earn, R.string.welcome_title_bonus, R.string.welcome_title_cash_out};
    }

    @Override
    protected int[] getWelcomeImages() {
        return new int[]{R.drawable.welcome_earn, R.drawable.welcome_bonus, R.drawable.welcome_cash_out};
    }

    @Override
    protected Class<?> getNextActivity() {
        return MainActivity.class;
    }
}

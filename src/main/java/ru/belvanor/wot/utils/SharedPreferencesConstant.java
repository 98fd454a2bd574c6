/*
 * Holds fixed string and int constants. Callers must refer to a value through its constant,
 * because several values do not match their names; for example, SHOW_WELCOME_SCREEN holds "one
 * time".
 */
package ru.belvanor.wot.utils;

public class SharedPreferencesConstant {
    public static final String NAME_SHARED_PREFERENCES = "ru.belvanor";
    public static final String PROPERTY_TOKEN_ID =  "token id";
    public static final String SENT_TOKEN_TO_SERVER = "sent token to server";
    public static final String EMAIL_EXTRA = "save login";
    public static final String EMAIL_EXTRA_AUTH = "return login";

    public static final String SHOW_WELCOME_SCREEN = "one time";
    public static final String SHOW_DIALOG_AGREEMENT = "show dialog agreement";
    public static final String DATE_LAST_SHOW_DIALOG = "date of the last show of dialogue";
    public static final String DETAILS_PAYMENT = "details payment";
    public static final String TIME_TO_ACTIVATE_BTN_IN_DIALOG_VERIFY_EMAIL = "time to activate button in dialog verify email";
    public static final String REFERRER = "save referrer";
    /**
     * The two codes, 1 and 2, are distinct ints, so code that receives one can tell which of the
     * two flows it came from.
     */
    public final static int CODE_EMAIL_FROM_REGISTER = 1;
    public final static int CODE_EMAIL_FROM_RESTOREPASS = 2;

}

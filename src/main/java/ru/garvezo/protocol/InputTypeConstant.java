/*
 * Maps the library's numeric input-kind codes, declared here as constants, to Android InputType
 * flags for a text field through getInputType.
 */
package ru.garvezo.protocol;

import android.text.InputType;

/**
 * Константы типов ввода
 */
public class InputTypeConstant {
    public static final int PHONE_ONLY_RUS = 0;
    public static final int EMAIL = 1;
    public static final int LOGIN = 2;
    public static final int WMR = 3;
    public static final int PHONE_FULL = 4;
    public static final int VK = 5;
    public static final int EMAIL_OR_PHONE = 6;
    public static final int TEXT_ANY = 7;
    public static final int INPUT_TYPE_STEAM = 8;
    public static final int INPUT_TYPE_OKI = 9;

    public static int getInputType(final int type) {
        switch (type) {
            // Any code not listed, like EMAIL_OR_PHONE, gets plain TYPE_CLASS_TEXT.
            default:
            case EMAIL_OR_PHONE:
                return InputType.TYPE_CLASS_TEXT;
            case EMAIL:
                return InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS;
            case PHONE_ONLY_RUS:
            case PHONE_FULL:
                return InputType.TYPE_CLASS_PHONE;
            // Both WMR and VK get the digits-only number keyboard.
            case WMR:
            case VK:
                return InputType.TYPE_CLASS_NUMBER;
            case LOGIN:
                return InputType.TYPE_CLASS_TEXT;
            case TEXT_ANY:
                return InputType.TYPE_CLASS_TEXT;
            // These two cases return the code itself, 8 or 9, not a flag built from InputType
            // constants.
            case INPUT_TYPE_STEAM:
                return INPUT_TYPE_STEAM;
            case INPUT_TYPE_OKI:
                return INPUT_TYPE_OKI;
        }
    }
}

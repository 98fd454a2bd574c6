/*
 * Static helpers for reading the system build properties, converting a balance to a currency count
 * and validating user input. isDataValid picks a check by input type and reports through IValidate
 * callbacks. For email input it finishes later on a background DNS MX lookup, whose result reaches
 * the callback in onPostExecute.
 */
package ru.belvanor.wot.utils;

import android.os.AsyncTask;
import android.text.InputType;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.xbill.DNS.Lookup;
import org.xbill.DNS.Record;
import org.xbill.DNS.TextParseException;
import org.xbill.DNS.Type;

import ru.garvezo.protocol.HttpData;
import ru.garvezo.protocol.InputTypeConstant;

public class Utilit {

    private static String TAG = "Utilit";

    /**
     * Read build.prop and convert to string
     *
     * @return content of build.prop.
     */
    public static String readFile() {
        // Each line is followed by '\n'. On any IOException, whatever was read so far is returned,
        // which may be an empty string.
        File f = new File("/system/build.prop");
        StringBuilder text = new StringBuilder();
        try {
            BufferedReader br = new BufferedReader(new FileReader(f));
            String line;
            while ((line = br.readLine()) != null) {
                text.append(line);
                text.append('\n');
            }
            br.close();
        } catch (IOException e) {
        }
        return text.toString();
    }

    public static int getCountCurrencyApp(double course) {
        // The balance string is parsed as a float; a non-numeric value throws
        // NumberFormatException.
        float balance = Float.parseFloat(HttpData.getInstance().getBalance());
        return getCountCurrency(course, balance);
    }

    public static int getCountCurrency(double course, float balance) {
        // The float is widened to double and the cast truncates toward zero: balance 12.5 and
        // course 3.0 give 37.5, which becomes 37.
        return (int) (balance * course);
    }

    /**
     * валидируем полученную строку по типу
     *
     * @param data проверяемая строка
     */
    public static void isDataValid(final String data, int inputType, final IValidate validator) {
        // onStart is always called first. Then exactly one of onEmptyData, onSuccess or onError
        // follows: synchronously for most types, later for email.
        validator.onStart();
        if (TextUtils.isEmpty(data)) {
            validator.onEmptyData();
        } else {
            // Null marks a result that will be delivered asynchronously, so the dispatch at the
            // end is skipped.
            Boolean isDataValid = null;
            switch (inputType) {
                case InputType.TYPE_CLASS_NUMBER:
                    isDataValid = TextUtils.isDigitsOnly(data);
                    break;

                case InputType.TYPE_CLASS_PHONE:
                    // Only digits, with a length of 10 to 13; "12345678901" passes and "123"
                    // fails.
                    if (TextUtils.isDigitsOnly(data) && (data.length() > 9 && data.length() < 14)) {
                        isDataValid = true;
                    } else {
                        isDataValid = false;
                    }
                    break;

                case InputTypeConstant.INPUT_TYPE_STEAM:
                    // matches() requires the whole string to consist of letters, digits or
                    // underscores.
                    Pattern patt = Pattern.compile("[a-zA-Z0-9_]+", Pattern.CASE_INSENSITIVE);
                    Matcher match = patt.matcher(data);
                    isDataValid = match.matches();
                    break;

                case InputType.TYPE_CLASS_TEXT:
                    isDataValid = true;
                    break;

                case InputType.TYPE_TEXT_VARIATION_PASSWORD:
                    // password
                    isDataValid = (data.length() > 5);
                    break;

                case InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS:
                // The combined flag value differs from the bare variation, so both values are
                // handled here.
                case InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS:
                    if (Utilit.isEmailValid(data)) {
                        // проверяем MX-записи
                        final String domain = data.split("@")[1];
                        AsyncTask<Void, Void, Boolean> asyncTask = new AsyncTask<Void, Void, Boolean>() {
                            @Override
                            protected Boolean doInBackground(Void... params) {
                                Boolean b = false;
                                try {
                                    // The dnsjava Lookup returns null when no MX records are
                                    // found, so success means the domain has mail servers.
                                    Record[] records = new Lookup(domain, Type.MX).run();
                                    b = (records != null);
                                } catch (TextParseException e) {
                                    e.printStackTrace();
                                }
                                return b;
                            }

                            @Override
                            protected void onPostExecute(Boolean result) {
                                // Runs on the main thread after the lookup, so the validator sees
                                // onSuccess or onError only after onStart has already returned.
                                if (result) {
                                    validator.onSuccess();
                                } else {
                                    validator.onError();
                                }
                            }
                        };
                        asyncTask.execute();
                        isDataValid = null;
                    } else {
                        isDataValid = false;
                    }
                    break;

                case InputTypeConstant.INPUT_TYPE_OKI:
                    // логин окей, тиркубарс и точка
                    isDataValid = Utilit.isLoginOkiValid(data);
                    break;

                // Any input type not listed above is accepted without checks.
                default:
                    isDataValid = true;
                    break;
            }
            if (isDataValid != null) {
                if (isDataValid) {
                    validator.onSuccess();
                } else {
                    validator.onError();
                }
            }

        }
    }

    public static boolean isEmailValid(String data) {
        String expression="^[a-zA-Z0-9_\\.\\-]+@([a-zA-Z0-9_\\-]+\\.)+[A-Z]{2,}$";

        Pattern pattern = Pattern.compile(expression, Pattern.CASE_INSENSITIVE);
        Matcher matcher = pattern.matcher(data);
        return matcher.matches();
    }

    public static boolean isLoginOkiValid(String login) {
        // не менее 6 допустимых символов
        String expression = "[a-zA-Z0-9.!#$%^&*()_\\-\\+]{6,}";

        // "abc.de" passes; "abc de" fails because the space is not in the allowed set.
        Pattern pattern = Pattern.compile(expression, Pattern.CASE_INSENSITIVE);
        Matcher matcher = pattern.matcher(login);
        return matcher.matches();
    }

}

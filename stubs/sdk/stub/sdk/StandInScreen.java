// Plain stand-in helper shared by the ad SDK stand-ins under stubs/sdk (not part of any SDK).
package stub.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

/**
 * Shows the plain content of an ad SDK stand-in: a dialog on the given activity, or
 * StandInActivity when only a non-activity context (or a finished activity) is at hand. The
 * content names the SDK, the placement and the user id it was given. Everything runs on the main
 * thread.
 */
public final class StandInScreen {

    /** Told when the content is on screen and when it is closed. */
    public interface Listener {
        void onShown();

        void onClosed();
    }

    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static final Map<Integer, Listener> PENDING = new HashMap<>();
    private static int nextId = 1;

    private StandInScreen() {
    }

    /** Runs the task on the main thread, after the caller's current work. */
    public static void post(Runnable task) {
        MAIN.post(task);
    }

    public static String text(String sdk, String placement, String userId) {
        return sdk + " (stand-in)\nPlacement: " + placement + "\nUser id: " + userId;
    }

    public static void show(Context given, final String sdk, final String placement,
                            final String userId, final Listener listener) {
        Context unwrapped = given;
        while (!(unwrapped instanceof Activity) && unwrapped instanceof ContextWrapper
                && ((ContextWrapper) unwrapped).getBaseContext() != null) {
            unwrapped = ((ContextWrapper) unwrapped).getBaseContext();
        }
        final Context context = unwrapped instanceof Activity ? unwrapped : given;
        post(new Runnable() {
            @Override
            public void run() {
                if (context instanceof Activity && !((Activity) context).isFinishing()
                        && (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1 || !((Activity) context).isDestroyed())) {
                    showDialog((Activity) context, sdk, placement, userId, listener);
                } else {
                    startActivity(context, sdk, placement, userId, listener);
                }
            }
        });
    }

    private static void showDialog(Activity activity, String sdk, String placement, String userId,
                                   final Listener listener) {
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle(sdk)
                .setMessage(text(sdk, placement, userId))
                .setPositiveButton(android.R.string.ok, null)
                .create();
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                if (listener != null) listener.onClosed();
            }
        });
        dialog.show();
        if (listener != null) listener.onShown();
    }

    private static void startActivity(Context context, String sdk, String placement, String userId,
                                      Listener listener) {
        Intent intent = intent(context, StandInActivity.class, sdk, placement, userId);
        if (listener != null) {
            int id = nextId++;
            PENDING.put(id, listener);
            intent.putExtra(StandInActivity.EXTRA_LISTENER, id);
        }
        if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /** An intent for a stand-in activity (StandInActivity or a subclass). */
    public static Intent intent(Context context, Class<? extends StandInActivity> activity,
                                String sdk, String placement, String userId) {
        Intent intent = new Intent(context, activity);
        intent.putExtra(StandInActivity.EXTRA_SDK, sdk);
        intent.putExtra(StandInActivity.EXTRA_PLACEMENT, placement);
        intent.putExtra(StandInActivity.EXTRA_USER_ID, userId);
        return intent;
    }

    static Listener listener(int id, boolean remove) {
        return remove ? PENDING.remove(id) : PENDING.get(id);
    }
}

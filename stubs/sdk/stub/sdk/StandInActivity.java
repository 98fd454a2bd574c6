// Plain stand-in helper shared by the ad SDK stand-ins under stubs/sdk (not part of any SDK).
package stub.sdk;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A plain screen naming the SDK, the placement and the user id from its extras, with a close
 * button. Views are built in code.
 */
public class StandInActivity extends Activity {
    public static final String EXTRA_SDK = "stub.sdk.SDK";
    public static final String EXTRA_PLACEMENT = "stub.sdk.PLACEMENT";
    public static final String EXTRA_USER_ID = "stub.sdk.USER_ID";
    public static final String EXTRA_MORE = "stub.sdk.MORE";
    static final String EXTRA_LISTENER = "stub.sdk.LISTENER";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String sdk = getIntent().getStringExtra(EXTRA_SDK);
        String text = StandInScreen.text(sdk, getIntent().getStringExtra(EXTRA_PLACEMENT),
                getIntent().getStringExtra(EXTRA_USER_ID));
        String more = getIntent().getStringExtra(EXTRA_MORE);
        if (more != null) text += "\n" + more;

        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(padding, padding, padding, padding);
        TextView tvContent = new TextView(this);
        tvContent.setText(text);
        root.addView(tvContent);
        Button btnClose = new Button(this);
        btnClose.setText(android.R.string.ok);
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        root.addView(btnClose);
        setContentView(root);
        setTitle(sdk);

        StandInScreen.Listener listener = StandInScreen.listener(getIntent().getIntExtra(EXTRA_LISTENER, 0), false);
        if (listener != null && savedInstanceState == null) listener.onShown();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (isFinishing()) {
            StandInScreen.Listener listener = StandInScreen.listener(getIntent().getIntExtra(EXTRA_LISTENER, 0), true);
            if (listener != null) listener.onClosed();
        }
    }
}

/*
 * Shows a full-screen notice built from the three extras that showNotifyActivity puts in the
 * intent. The title and message are copied as they are, and the type number chooses the header
 * colour and the icon. One listener closes the screen.
 */
package ru.belvanor.wot;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Notice screen opened by showNotifyActivity: a title and a message styled by type (1 success,
 * 2 copied, 3 error, 4 no connection; other values look like success). The button or a tap
 * anywhere closes it.
 */
public class NotifyActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notify);

        TextView tvNotifyTitle = (TextView) findViewById(R.id.tv_notify_title);
        TextView tvMessage = (TextView) findViewById(R.id.tv_notify_message);
        ImageView ivIcon = (ImageView) findViewById(R.id.iv_notify_icon);
        View header = findViewById(R.id.ll_notify_header);

        tvNotifyTitle.setText(getIntent().getStringExtra(EXTRA_NOTIFY_TITLE));
        tvMessage.setText(getIntent().getStringExtra(EXTRA_NOTIFY_MESSAGE));

        int color;
        int icon;
        // A missing type extra reads as 1. Every value other than 2, 3 and 4 goes to the default
        // branch, so a type of 7 also shows the success style.
        switch (getIntent().getIntExtra(EXTRA_NOTIFY_TYPE, 1)) {
            case 2:
                color = R.color.notify_copied;
                icon = R.drawable.ic_notify_copied;
                break;
            case 3:
                color = R.color.notify_error;
                icon = R.drawable.ic_notify_error;
                break;
            case 4:
                color = R.color.notify_no_connection;
                icon = R.drawable.ic_notify_no_connection;
                break;
            default:
                color = R.color.notify_success;
                icon = R.drawable.ic_notify_success;
                break;
        }
        // The colour resource id is first resolved to an ARGB value, which is what
        // setBackgroundColor takes.
        header.setBackgroundColor(ContextCompat.getColor(this, color));
        ivIcon.setImageDrawable(ContextCompat.getDrawable(this, icon));

        // The same listener is set on both the root and the button, so a tap on either one
        // finishes the screen.
        View.OnClickListener close = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        };
        findViewById(R.id.rl_notify_root).setOnClickListener(close);
        findViewById(R.id.btn_notify_close).setOnClickListener(close);
    }
}

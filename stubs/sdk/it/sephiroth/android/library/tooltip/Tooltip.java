// Plain stand-in for the tooltip library it.sephiroth.android.library.tooltip (not the library): only the members this app calls.
package it.sephiroth.android.library.tooltip;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * A small tooltip: a PopupWindow with the text (and an arrow pointing at the anchor) above or
 * below the anchor view. A touch inside closes it, and so does the close policy's duration. The
 * callback hears shown, close (fromUser, containsTouch) and hidden; a tooltip whose anchor is not
 * in a window fails and is closed at once.
 */
public class Tooltip {
    private static int nextId = 1;

    public enum Gravity {
        TOP, BOTTOM
    }

    public static class ClosePolicy {
        public static final ClosePolicy TOUCH_INSIDE_CONSUME = new ClosePolicy();

        ClosePolicy() {
        }
    }

    public interface Callback {
        void onTooltipClose(TooltipView tooltipView, boolean fromUser, boolean containsTouch);

        void onTooltipFailed(TooltipView tooltipView);

        void onTooltipShown(TooltipView tooltipView);

        void onTooltipHidden(TooltipView tooltipView);
    }

    public static TooltipView make(Context context, Builder builder) {
        return new TooltipView(context, builder);
    }

    public static class Builder {
        private final int id = nextId++;
        private View anchor;
        private Gravity gravity = Gravity.BOTTOM;
        private long showDuration;
        private CharSequence text = "";
        private boolean arrow;
        private int maxWidth;
        private Callback callback;

        public Builder anchor(View view, Gravity gravity) {
            this.anchor = view;
            this.gravity = gravity;
            return this;
        }

        /**
         * The policy argument is ignored in this stub and only the duration is kept, so every
         * tooltip closes on a touch inside it or when the duration runs out; in the tooltip
         * library the policy itself decides which touches, inside or outside, close the tooltip
         * and whether they are consumed.
         */
        public Builder closePolicy(ClosePolicy policy, long duration) {
            this.showDuration = duration;
            return this;
        }

        public Builder text(CharSequence text) {
            this.text = text;
            return this;
        }

        public Builder withArrow(boolean arrow) {
            this.arrow = arrow;
            return this;
        }

        /**
         * The overlay flag is ignored in this stub and nothing is drawn over the anchor, unlike
         * the tooltip library, which shows an overlay at the anchor when the flag is true.
         */
        public Builder withOverlay(boolean overlay) {
            return this;
        }

        public Builder maxWidth(int maxWidth) {
            this.maxWidth = maxWidth;
            return this;
        }

        public Builder withCallback(Callback callback) {
            this.callback = callback;
            return this;
        }

        public Builder build() {
            return this;
        }
    }

    public static class TooltipView {
        private final Builder builder;
        private final PopupWindow popup;
        private final Handler handler = new Handler(Looper.getMainLooper());
        private final Runnable closeByTime = new Runnable() {
            @Override
            public void run() {
                close(false, false);
            }
        };
        private boolean shown;
        private boolean closed;

        TooltipView(Context context, Builder builder) {
            this.builder = builder;
            float density = context.getResources().getDisplayMetrics().density;
            int padding = (int) (8 * density);

            LinearLayout content = new LinearLayout(context);
            content.setOrientation(LinearLayout.VERTICAL);
            content.setGravity(android.view.Gravity.CENTER_HORIZONTAL);

            TextView tvText = new TextView(context);
            tvText.setText(builder.text);
            tvText.setTextColor(Color.WHITE);
            tvText.setPadding(padding, padding, padding, padding);
            if (builder.maxWidth > 0) tvText.setMaxWidth(builder.maxWidth);
            GradientDrawable background = new GradientDrawable();
            background.setColor(Color.rgb(0x42, 0x42, 0x42));
            background.setCornerRadius(4 * density);
            tvText.setBackground(background);

            TextView tvArrow = null;
            if (builder.arrow) {
                tvArrow = new TextView(context);
                tvArrow.setTextColor(Color.rgb(0x42, 0x42, 0x42));
                tvArrow.setText(builder.gravity == Gravity.TOP ? "\u25BC" : "\u25B2");
            }
            if (tvArrow != null && builder.gravity != Gravity.TOP) content.addView(tvArrow);
            content.addView(tvText);
            if (tvArrow != null && builder.gravity == Gravity.TOP) content.addView(tvArrow);

            content.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    close(true, true);
                }
            });

            popup = new PopupWindow(content, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            popup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    close(false, false);
                }
            });
        }

        public int getTooltipId() {
            return builder.id;
        }

        public void show() {
            if (shown || closed) return;
            View anchor = builder.anchor;
            if (anchor == null || anchor.getWindowToken() == null) {
                closed = true;
                if (builder.callback != null) {
                    builder.callback.onTooltipFailed(this);
                    builder.callback.onTooltipClose(this, false, false);
                }
                return;
            }
            View content = popup.getContentView();
            content.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            int xOffset = (anchor.getWidth() - content.getMeasuredWidth()) / 2;
            if (builder.gravity == Gravity.TOP) {
                popup.showAsDropDown(anchor, xOffset, -(anchor.getHeight() + content.getMeasuredHeight()));
            } else {
                popup.showAsDropDown(anchor, xOffset, 0);
            }
            shown = true;
            if (builder.callback != null) builder.callback.onTooltipShown(this);
            if (builder.showDuration > 0) handler.postDelayed(closeByTime, builder.showDuration);
        }

        private void close(boolean fromUser, boolean containsTouch) {
            if (closed) return;
            closed = true;
            handler.removeCallbacks(closeByTime);
            if (popup.isShowing()) popup.dismiss();
            if (builder.callback != null) {
                builder.callback.onTooltipClose(this, fromUser, containsTouch);
                builder.callback.onTooltipHidden(this);
            }
        }
    }
}

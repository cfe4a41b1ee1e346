// Stand-in for sephiroth's Tooltip: shows the text in a popup beside the anchor view, closed after the
// close-policy timeout, by a tap on it (inside policy) or by a touch outside (outside policy).
package it.sephiroth.android.library.tooltip;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

public class Tooltip {
    public enum Gravity {
        TOP, BOTTOM, LEFT, RIGHT, CENTER
    }

    public static TooltipView make(Context context, Builder builder) {
        return new TooltipView(context, builder);
    }

    public static class ClosePolicy {
        boolean inside, outside;

        /**
         * The consume flag is ignored, while the library uses it to decide whether the closing
         * touch is swallowed.
         */
        public ClosePolicy insidePolicy(boolean close, boolean consume) {
            inside = close;
            return this;
        }

        public ClosePolicy outsidePolicy(boolean close, boolean consume) {
            outside = close;
            return this;
        }
    }

    public static class Builder {
        View anchor;
        Gravity gravity = Gravity.BOTTOM;
        ClosePolicy closePolicy = new ClosePolicy();
        long closeDelay, showDelay;
        String text;
        int maxWidth = Integer.MAX_VALUE;

        public Builder(int id) {
        }

        public Builder anchor(View view, Gravity gravity) {
            anchor = view;
            this.gravity = gravity;
            return this;
        }

        public Builder closePolicy(ClosePolicy policy, long milliseconds) {
            closePolicy = policy;
            closeDelay = milliseconds;
            return this;
        }

        /**
         * Ignored: the popup reacts to taps as soon as it shows, while the library waits this long
         * first.
         */
        public Builder activateDelay(long milliseconds) {
            return this;
        }

        public Builder showDelay(long milliseconds) {
            showDelay = milliseconds;
            return this;
        }

        public Builder text(String text) {
            this.text = text;
            return this;
        }

        public Builder maxWidth(int maxWidth) {
            this.maxWidth = maxWidth;
            return this;
        }

        /**
         * No arrow is drawn, and withOverlay below draws no overlay either, unlike the library.
         */
        public Builder withArrow(boolean arrow) {
            return this;
        }

        public Builder withOverlay(boolean overlay) {
            return this;
        }

        public Builder build() {
            return this;
        }
    }

    public static class TooltipView {
        private final Builder b;
        private final TextView text;
        private final PopupWindow popup;

        TooltipView(Context context, Builder builder) {
            b = builder;
            text = new TextView(context);
            text.setText(b.text);
            text.setMaxWidth(b.maxWidth);
            text.setTextColor(Color.WHITE);
            text.setBackgroundColor(0xee333333);
            text.setPadding(24, 16, 24, 16);
            popup = new PopupWindow(text, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            popup.setOutsideTouchable(b.closePolicy.outside);
            if (b.closePolicy.inside) {
                text.setOnClickListener(v -> popup.dismiss());
            }
        }

        public void show() {
            View a = b.anchor;
            text.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            int w = text.getMeasuredWidth(), h = text.getMeasuredHeight();
            int dx = b.gravity == Gravity.LEFT ? -w : b.gravity == Gravity.RIGHT ? a.getWidth() : (a.getWidth() - w) / 2;
            int dy = b.gravity == Gravity.TOP ? -a.getHeight() - h : b.gravity == Gravity.BOTTOM ? 0 : -(a.getHeight() + h) / 2;
            a.postDelayed(() -> popup.showAsDropDown(a, dx, dy), b.showDelay);
            if (b.closeDelay > 0) {
                a.postDelayed(popup::dismiss, b.showDelay + b.closeDelay);
            }
        }
    }
}

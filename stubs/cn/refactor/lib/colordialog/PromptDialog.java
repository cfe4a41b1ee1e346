// Stand-in for colordialog's PromptDialog: a dialog with a coloured title header (by dialog type),
// an HTML content text and one positive button.
package cn.refactor.lib.colordialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Html;
import android.view.Gravity;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A plain Android Dialog built in code stacks a header coloured by dialog type, HTML content text
 * and one button; there are no icons or animations.
 */
public class PromptDialog extends Dialog {
    private static final int[] HEADER_COLORS = {0xff2196f3, 0xff9c27b0, 0xfff44336, 0xff4caf50, 0xffff9800};

    public interface OnPositiveListener {
        void onClick(PromptDialog dialog);
    }

    private final TextView title, content;
    private final Button positive;

    public PromptDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        title = new TextView(context);
        title.setTextColor(Color.WHITE);
        title.setTypeface(Typeface.DEFAULT_BOLD);
        title.setTextSize(18);
        title.setGravity(Gravity.CENTER);
        title.setPadding(24, 32, 24, 32);
        content = new TextView(context);
        content.setPadding(24, 24, 24, 24);
        positive = new Button(context);
        root.addView(title);
        root.addView(content);
        root.addView(positive);
        setContentView(root);
        setDialogType(0);
    }

    public PromptDialog setDialogType(int type) {
        title.setBackgroundColor(HEADER_COLORS[type >= 0 && type < HEADER_COLORS.length ? type : 0]);
        return this;
    }

    /**
     * The flag is ignored here, while the library's dialog uses it to switch its show and dismiss
     * animations on or off.
     */
    public PromptDialog setAnimationEnable(boolean enable) {
        return this;
    }

    public PromptDialog setTitleText(String text) {
        title.setText(text);
        return this;
    }

    public PromptDialog setContentText(String text) {
        content.setText(Html.fromHtml(text));
        return this;
    }

    public PromptDialog alignCenter() {
        content.setGravity(Gravity.CENTER);
        return this;
    }

    public PromptDialog setCanceledOnTouchOutsides(boolean cancel) {
        setCanceledOnTouchOutside(cancel);
        return this;
    }

    public PromptDialog setCancellable(boolean cancelable) {
        setCancelable(cancelable);
        return this;
    }

    public PromptDialog setPositiveListener(String text, final OnPositiveListener listener) {
        positive.setText(text);
        positive.setOnClickListener(v -> listener.onClick(this));
        return this;
    }
}

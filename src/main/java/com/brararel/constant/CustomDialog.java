package com.brararel.constant;

import android.app.Dialog;
import android.content.Context;

import com.brararel.R;

/**
 * Description: This class is used to create custom dialog.
 */
public class CustomDialog extends Dialog {

    /**
     * Always applies Theme_CustomDialog; callers cannot pass another theme.
     */
    public CustomDialog(Context context) {
        super(context, R.style.Theme_CustomDialog);
    }
}

/*
 * Wraps AlertDialog.Builder in a fluent builder whose setters return this. show() creates the
 * dialog on its first call and reuses it afterwards, so setters called after that reach only the
 * builder, not the dialog already built. The button listeners are View.OnClickListeners, attached
 * to the button views only after the dialog is shown. They replace the dialog's own click
 * handling, so pressing a button leaves the dialog open until the caller calls dismiss().
 */
package com.brararel.libraryclass;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

/**
 * Title, message and two buttons. A button only runs its listener; the caller dismisses.
 */
public class MaterialDialog {
    private final AlertDialog.Builder mBuilder;
    /**
     * Null until the first show; calling dismiss before that does nothing.
     */
    private AlertDialog mDialog;
    private View.OnClickListener mPositiveListener, mNegativeListener;
    private boolean mCanceledOnTouchOutside;

    public MaterialDialog(Context context) {
        mBuilder = new AlertDialog.Builder(context);
    }

    public MaterialDialog setTitle(CharSequence title) {
        mBuilder.setTitle(title);
        return this;
    }

    public MaterialDialog setMessage(CharSequence message) {
        mBuilder.setMessage(message);
        return this;
    }

    public MaterialDialog setPositiveButton(CharSequence text, View.OnClickListener listener) {
        // A null listener is given here; the stored listener is attached to the button view in
        // show.
        mBuilder.setPositiveButton(text, null);
        mPositiveListener = listener;
        return this;
    }

    public MaterialDialog setNegativeButton(CharSequence text, View.OnClickListener listener) {
        mBuilder.setNegativeButton(text, null);
        mNegativeListener = listener;
        return this;
    }

    public MaterialDialog setCanceledOnTouchOutside(boolean cancel) {
        // Stored rather than passed on, because AlertDialog.Builder has no such setter; it is
        // applied once, when the dialog is created.
        mCanceledOnTouchOutside = cancel;
        return this;
    }

    public MaterialDialog setOnDismissListener(DialogInterface.OnDismissListener listener) {
        mBuilder.setOnDismissListener(listener);
        return this;
    }

    public void show() {
        if (mDialog == null) {
            mDialog = mBuilder.create();
            mDialog.setCanceledOnTouchOutside(mCanceledOnTouchOutside);
        }
        mDialog.show();
        // The buttons exist once shown; their own listeners replace the default dismiss.
        mDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(mPositiveListener);
        // The same applies to the negative button: a null listener leaves the button without a
        // click action.
        mDialog.getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener(mNegativeListener);
    }

    public void dismiss() {
        if (mDialog != null) {
            mDialog.dismiss();
        }
    }
}

package com.brararel.libraryclass;

import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Applies one asset font to every TextView (buttons and edit texts included) in a view tree.
 */
public class FontChanger {
    private final Typeface typeface;

    public FontChanger(AssetManager assets, String fontPath) {
        // The asset is read once; a missing font file throws here.
        typeface = Typeface.createFromAsset(assets, fontPath);
    }

    public void replaceFonts(ViewGroup root) {
        // Recursion reaches nested layouts. Views added after this call keep their own font.
        for (int i = 0; i < root.getChildCount(); i++) {
            View child = root.getChildAt(i);
            if (child instanceof ViewGroup) {
                replaceFonts((ViewGroup) child);
            } else if (child instanceof TextView) {
                ((TextView) child).setTypeface(typeface);
            }
        }
    }
}

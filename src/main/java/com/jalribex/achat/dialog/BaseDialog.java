/*
 * Subclasses inherit a window with no title and a transparent background, both set in the
 * constructor before any content.
 */
package com.jalribex.achat.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;

/**
 * Base of the app's dialogs: no title bar and a see-through window, so each dialog's own layout is
 * all that shows.
 */
public class BaseDialog extends Dialog {
    public BaseDialog(Context context) {
        super(context);
        // requestWindowFeature has to precede setContentView, so it runs here, ahead of any
        // subclass layout.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }
}

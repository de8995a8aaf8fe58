/*
 * Shows the dialog_loading layout as a plain modal dialog with no controls, text or callbacks of
 * its own.
 */
package com.jalribex.achat.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.jalribex.achat.R;

public class LoadingDialog extends BaseDialog {
    public LoadingDialog(Context context){
        super(context);

        View root = View.inflate(context, R.layout.dialog_loading, null);
        setContentView(root);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}

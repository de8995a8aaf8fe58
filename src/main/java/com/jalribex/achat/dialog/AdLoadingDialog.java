/*
 * Shows a modal spinner while an ad loads: the layout is inflated and scaled through ViewUtil, and
 * the progress bar's indeterminate drawable is tinted.
 */
package com.jalribex.achat.dialog;

import android.content.Context;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jalribex.achat.R;
import com.jalribex.achat.util.ViewUtil;

public class AdLoadingDialog extends BaseDialog {

    private TextView adInfo;
    private ProgressBar progressBar;

    public AdLoadingDialog(Context context) {
        super(context);
        View root = View.inflate(context, R.layout.dialog_ad_loading, null);
        ViewUtil.resizeView(root, R.id.itemContentLayout);
        progressBar  = ((ProgressBar) ViewUtil.resizeView(root, R.id.progressBar));
        // MULTIPLY multiplies the spinner's own pixel colours by COLOR_PROGRESS, so white parts
        // take that colour exactly and darker parts stay darker.
        progressBar.getIndeterminateDrawable().setColorFilter(getContext().getResources().getColor(R.color.COLOR_PROGRESS), PorterDuff.Mode.MULTIPLY);

        setContentView(root);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}

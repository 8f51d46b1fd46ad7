package com.renrara.videomaker.utils;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * A progress dialog that shows a bar when horizontal, else a spinner.
 */
public class CustomProgressDialog extends ProgressDialog {

    public CustomProgressDialog(Context context, boolean horizontal) {
        super(context);
        setProgressStyle(horizontal ? STYLE_HORIZONTAL : STYLE_SPINNER);
    }
}

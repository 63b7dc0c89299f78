/*
 * A dialog that applies the dialog_style theme and sets load_dialog as its content when
 * constructed, so callers only need to create and show it.
 */
package com.pelvoto.zhuangjibibei.ui.main.dialog;

import android.app.Dialog;
import android.content.Context;

import com.pelvoto.zhuangjibibei.R;

public class LoadProgressDialog extends Dialog{

    public LoadProgressDialog(Context context) {
        super(context, R.style.dialog_style);
        init();
    }

    private void setupView() {
        setContentView(R.layout.load_dialog);
    }

    private void init() {
        setupView();
    }

}

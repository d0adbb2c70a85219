// Stand-in for the LovelyDialog library (not served by the registry): a plain Dialog showing a custom view.
package com.yarolegovich.lovelydialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

public class LovelyCustomDialog {

    private final Dialog dialog;

    public LovelyCustomDialog(Context context) {
        dialog = new Dialog(context);
    }

    public LovelyCustomDialog setView(View view) {
        dialog.setContentView(view);
        return this;
    }

    public LovelyCustomDialog show() {
        dialog.show();
        return this;
    }

    public void dismiss() {
        dialog.dismiss();
    }
}

/*
 * Shows a two-button confirmation dialog from the mery_dialog_confirm layout. Cancel only closes
 * it, while OK closes it and then invokes confirmListener, which callers assign before the user
 * taps and which may be left null.
 */
package com.melsaro.sdk.core.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.advance.supplier.mry.R;
import com.melsaro.sdk.listener.ADTouchEventListener;

public class ConfirmDialog extends Dialog {
    public ADTouchEventListener confirmListener;

    public ConfirmDialog(@NonNull Context context) {
        super(context);
        setContentView(R.layout.mery_dialog_confirm);
        Window window = this.getWindow();
        if (window != null) {
            // A transparent window background leaves only the layout's own drawing visible;
            // getWindow may return null, so it is checked first.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        // Touches outside do not dismiss the dialog, so the user has to pick a button or press
        // back.
        this.setCanceledOnTouchOutside(false);
        TextView cancel = (TextView) findViewById(R.id.tv_cancel);
        TextView ok = (TextView) findViewById(R.id.tv_ok);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing first means the dialog is already closed even if the callback throws
                // or opens another screen.
                dismiss();
                //确认回调
                if (confirmListener != null) {
                    confirmListener.call();
                }

            }
        });
    }

}

/*
 * Shows a borderless, title-less dialog with two buttons that report the user's choice to an
 * ExitConfirmListener. The cancel button calls cancel and the ensure button calls resume. Each
 * button then dismisses the dialog, whether or not a listener was given.
 */
package com.melsaro.sdk.core.rewardvideo;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.advance.supplier.mry.R;
import com.melsaro.sdk.listener.ExitConfirmListener;

public class ExitConfirmDialog extends Dialog {
    
    /**
     * May be null. The button handlers check for that before calling it.
     */
    private ExitConfirmListener listener;

    public ExitConfirmDialog(@NonNull Context context, ExitConfirmListener listener) {
        super(context, R.style.MeryNoBackgroundDialog);
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title feature has to be requested before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.mery_dialog_reward_break);
        // Both views are expected in the layout. A missing id makes findViewById return null, and
        // setting a listener on it then throws.
        TextView cancelView = (TextView) findViewById(R.id.tv_drb_cancel);
        TextView ensureView = (TextView) findViewById(R.id.tv_drb_ensure);
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.cancel();
                }
                dismiss();
            }
        });
        ensureView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.resume();
                }
                dismiss();
            }
        });
        // Outside taps no longer close the dialog. The back key still can, and then neither cancel
        // nor resume is called.
        setCanceledOnTouchOutside(false);
    }
}

/*
 * The app's dialog is built from the dialog_common layout. It holds a title, a message area that a
 * custom content view can replace, and negative and positive buttons. Each setter updates one view
 * and, where needed, its visibility, so a caller configures the dialog and then shows it. Each
 * button listener runs before the dialog dismisses itself.
 */
package com.pelrelio.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.pelrelio.R;

/**
 * The app's dialog: a title (shown once set), a message or a content view, and a negative and a
 * positive button (each shown once set). A click on a button calls its listener, then closes the
 * dialog.
 */
public class CommonDialog extends Dialog {
    private final TextView titleText;
    private final TextView messageText;
    private final FrameLayout contentLayout;
    private final Button negativeButton;
    private final Button positiveButton;

    public CommonDialog(Context context) {
        super(context);
        // The no-title feature must be requested before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_common);
        titleText = findViewById(R.id.tv_dialog_title);
        messageText = findViewById(R.id.tv_dialog_message);
        contentLayout = findViewById(R.id.fl_dialog_content);
        negativeButton = findViewById(R.id.btn_dialog_negative);
        positiveButton = findViewById(R.id.btn_dialog_positive);
    }

    /**
     * Returns this so that the title and message calls can be chained.
     */
    public CommonDialog setTitleText(int textId) {
        titleText.setText(textId);
        titleText.setVisibility(View.VISIBLE);
        return this;
    }

    public CommonDialog setMessage(int textId) {
        messageText.setText(textId);
        return this;
    }

    public void hideTitle() {
        titleText.setVisibility(View.GONE);
    }

    /**
     * Shows the view in place of the message.
     */
    public void setContentLayout(View view) {
        messageText.setVisibility(View.GONE);
        // Clearing first means a second call swaps the content view instead of stacking it.
        contentLayout.removeAllViews();
        contentLayout.addView(view);
        contentLayout.setVisibility(View.VISIBLE);
    }

    public void setContentPadding(int dp) {
        // Converts dp to pixels: 16 dp at density 2.0 gives 32 px on every side.
        int px = Math.round(dp * getContext().getResources().getDisplayMetrics().density);
        contentLayout.setPadding(px, px, px, px);
    }

    /**
     * Only the positive button is shown.
     */
    public void useSingleButton() {
        negativeButton.setVisibility(View.GONE);
    }

    public void setOutsideCancelable(boolean cancelable) {
        // When true, a touch outside the dialog cancels it.
        setCanceledOnTouchOutside(cancelable);
    }

    public void setNegativeButton(int textId, final OnNegativeClickListener listener) {
        negativeButton.setText(textId);
        negativeButton.setVisibility(View.VISIBLE);
        negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener runs while the dialog is still showing, and the dialog closes after
                // it.
                listener.onClick();
                dismiss();
            }
        });
    }

    public void setPositiveButton(int textId, OnPositiveClickListener listener) {
        // Resolves the string resource through the dialog's context, then uses the String
        // overload.
        setPositiveButton(getContext().getString(textId), listener);
    }

    public void setPositiveButton(String text, final OnPositiveClickListener listener) {
        positiveButton.setText(text);
        positiveButton.setVisibility(View.VISIBLE);
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClick();
                dismiss();
            }
        });
    }
}

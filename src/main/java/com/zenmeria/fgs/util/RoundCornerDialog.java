/*
 * A dialog that collects its texts, the cancel-button flag and both listeners through setters,
 * then builds its views from them in onCreate, when the dialog is first created. Texts and the
 * cancel flag must therefore be set before the first show; later changes reach only the fields.
 * The listeners are read when a button is clicked, so they can be set or replaced at any time.
 */
package com.zenmeria.fgs.util;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.zenmeria.fgs.R;

/**
 * A rounded message dialog with a title, a message, a confirm button and an optional cancel
 * button. Either button closes the dialog, then tells its listener.
 */
public class RoundCornerDialog extends Dialog {

    private CharSequence title;
    private String message;
    private String confirmText;
    /**
     * The cancel button is shown unless setShowCancelButton(false) is called before creation.
     */
    private boolean showCancelButton = true;
    private ConfirmListener confirmListener;
    private CancelListener cancelListener;

    public RoundCornerDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must come before setContentView, or the window refuses the feature request.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.round_corner_dialog);
        Window window = getWindow();
        if (window != null) {
            // The transparent window background lets only the layout's rounded shape show instead
            // of the default dialog frame.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

        TextView titleView = findViewById(R.id.round_corner_dialog_title);
        // Without a title, the title view keeps the visibility the layout gives it.
        if (title != null) {
            titleView.setText(title);
            titleView.setVisibility(View.VISIBLE);
        }
        ((TextView) findViewById(R.id.round_corner_dialog_message)).setText(message);

        TextView confirmView = findViewById(R.id.round_corner_dialog_confirm);
        // A null confirm text keeps the button text from the layout.
        if (confirmText != null) {
            confirmView.setText(confirmText);
        }
        confirmView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is closed before the listener runs, so a listener that opens another
                // dialog does not have this one on top of it.
                dismiss();
                if (confirmListener != null) {
                    confirmListener.onConfirmClick();
                }
            }
        });

        TextView cancelView = findViewById(R.id.round_corner_dialog_cancel);
        // GONE rather than INVISIBLE, so the hidden button takes no space.
        cancelView.setVisibility(showCancelButton ? View.VISIBLE : View.GONE);
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (cancelListener != null) {
                    cancelListener.onCancelClick();
                }
            }
        });
    }

    /**
     * Shown in the dialog's own title line (the window has none).
     */
    @Override
    public void setTitle(CharSequence title) {
        // Only stores the text and does not call Dialog.setTitle; onCreate puts it into the
        // layout's title view.
        this.title = title;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setConfirmText(String confirmText) {
        this.confirmText = confirmText;
    }

    public void setShowCancelButton(boolean showCancelButton) {
        this.showCancelButton = showCancelButton;
    }

    public void setConfirmListener(ConfirmListener confirmListener) {
        this.confirmListener = confirmListener;
    }

    public void setCancelListener(CancelListener cancelListener) {
        this.cancelListener = cancelListener;
    }

    public interface ConfirmListener {
        void onConfirmClick();
    }

    public interface CancelListener {
        void onCancelClick();
    }
}

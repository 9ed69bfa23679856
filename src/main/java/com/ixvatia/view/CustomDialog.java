/*
 * Builds a plain Dialog whose content is a vertical layout: the caller's view, if any, above a row
 * of up to two buttons. The Builder only stores the view, texts and listeners. create makes the
 * dialog and all its views in one pass, so Builder changes made after create do not reach that
 * dialog. Each button forwards to its listener with the dialog and the matching DialogInterface
 * button constant.
 */
package com.ixvatia.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

/**
 * A dialog of the caller's content view above a Cancel / OK button row.
 */
public class CustomDialog extends Dialog {

    public CustomDialog(Context context) {
        super(context);
    }

    public static class Builder {
        private final Context mContext;
        private View mContentView;
        private int mNegativeText, mPositiveText;
        private DialogInterface.OnClickListener mNegativeListener, mPositiveListener;

        public Builder(Context context) {
            mContext = context;
        }

        public Builder setContentView(View view) {
            mContentView = view;
            return this;
        }

        public Builder setNegativeButton(int textId, DialogInterface.OnClickListener listener) {
            mNegativeText = textId;
            mNegativeListener = listener;
            return this;
        }

        public Builder setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
            mPositiveText = textId;
            mPositiveListener = listener;
            return this;
        }

        public CustomDialog create() {
            final CustomDialog dialog = new CustomDialog(mContext);
            LinearLayout root = new LinearLayout(mContext);
            root.setOrientation(LinearLayout.VERTICAL);
            if (mContentView != null) {
                root.addView(mContentView);
            }
            LinearLayout buttons = new LinearLayout(mContext);
            // Negative is added before positive, so Cancel sits to the left of OK in the row.
            addButton(dialog, buttons, mNegativeText, mNegativeListener, DialogInterface.BUTTON_NEGATIVE);
            addButton(dialog, buttons, mPositiveText, mPositiveListener, DialogInterface.BUTTON_POSITIVE);
            root.addView(buttons);
            dialog.setContentView(root);
            return dialog;
        }

        private void addButton(final CustomDialog dialog, LinearLayout row, int textId,
                final DialogInterface.OnClickListener listener, final int which) {
            // A button with no listener is left out, so a dialog built without setPositiveButton
            // has only Cancel, and one with neither has an empty row.
            if (listener == null) {
                return;
            }
            Button button = new Button(mContext);
            button.setText(textId);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Nothing here dismisses the dialog; the listener must close it if that is
                    // wanted.
                    listener.onClick(dialog, which);
                }
            });
            // Zero width with weight 1 splits the row equally between the buttons present.
            row.addView(button, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        }
    }
}

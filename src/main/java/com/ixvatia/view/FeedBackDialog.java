/*
 * Shows the feedback type labels from a string array as a single-choice list inside an
 * AlertDialog, with the constructor's position checked at the start. Cancel goes to the caller's
 * plain listener. OK reads whichever row is checked at the moment of the press and hands the
 * listener that row's label and index. The caller therefore gets the user's latest choice, not the
 * starting one.
 */
package com.ixvatia.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.albevex.whtes.R;

/**
 * A single choice among the feedback types, the given position checked; OK hands the chosen
 * label and position on.
 */
public class FeedBackDialog extends AlertDialog {

    public interface OnFeedBackListener {
        void onPositiveClick(DialogInterface dialog, String content, int position);
    }

    protected FeedBackDialog(Context context) {
        super(context);
    }

    public static class Builder {
        private final Context mContext;
        /**
         * Index into the feedback types array of the row checked when the dialog opens.
         */
        private final int mPosition;
        private DialogInterface.OnClickListener mNegativeListener;
        private OnFeedBackListener mPositiveListener;

        public Builder(Context context, int position) {
            mContext = context;
            mPosition = position;
        }

        public Builder setNegativeButton(DialogInterface.OnClickListener listener) {
            mNegativeListener = listener;
            return this;
        }

        public Builder setPositiveButton(OnFeedBackListener listener) {
            mPositiveListener = listener;
            return this;
        }

        public FeedBackDialog create() {
            final FeedBackDialog dialog = new FeedBackDialog(mContext);
            // Final so the OK click can map the checked index back to its label.
            final String[] types = mContext.getResources().getStringArray(R.array.ixvatia_feedback_types);
            final ListView list = new ListView(mContext);
            list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
            list.setAdapter(new ArrayAdapter<String>(mContext,
                    android.R.layout.simple_list_item_single_choice, types));
            list.setItemChecked(mPosition, true);
            dialog.setTitle(R.string.ixvatia_feedback_type);
            dialog.setView(list);
            dialog.setButton(BUTTON_NEGATIVE, mContext.getString(R.string.ixvatia_Cancel), mNegativeListener);
            dialog.setButton(BUTTON_POSITIVE, mContext.getString(R.string.ixvatia_Ok), new OnClickListener() {
                @Override
                public void onClick(DialogInterface d, int which) {
                    int position = list.getCheckedItemPosition();
                    // Example: with the third row checked, position is 2 and content is the
                    // array's third label. FeedBackTest expects that choice to be posted as type
                    // "3".
                    mPositiveListener.onPositiveClick(d, types[position], position);
                }
            });
            return dialog;
        }
    }
}

/*
 * Shows a feedback form with a content box, an optional email and a type picked from a
 * FeedBackDialog, and posts them to a feedback server. Two TextWatchers update a character counter
 * and the email label colour as the user types, and the type dialog stores the picked index in
 * feedbackPosition for sendContent to read later. sendContent checks the content and email on the
 * UI thread, then runs an AsyncTask. The task fills the parameter map with device data from
 * AnalysisDataModule in onPreExecute, posts it in doInBackground and shows a result message in
 * onPostExecute. A Flurry session is opened in onCreate and ended in onDestroy.
 */
package com.ixvatia;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.ixvatia.tools.AnalysisDataModule;
import com.ixvatia.tools.MoboHttpClient;
import com.ixvatia.tools.UIUtil;
import com.ixvatia.tools.Utils;
import com.ixvatia.view.FeedBackDialog;
import com.flurry.android.FlurryAgent;
import com.albevex.whtes.R;

import java.util.HashMap;

import org.json.JSONObject;

public class FeedBackActivity extends Activity implements
        View.OnClickListener {
    private ImageButton leftButton;
    private TextView sendText;
    private TextView mEmailStartTv;
    private EditText contentText;
    private EditText emailText;
    private EditText typeText;
    /**
     * Index of the feedback type picked in the dialog; it stays 0 until a pick is made, and
     * sendContent leaves the type out while it is 0.
     */
    private int feedbackPosition;
    private TextView mCountTv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FlurryAgent.onStartSession(this);
        setContentView(R.layout.ixvatia_activity_feedback);

        String requiredTips = getString(R.string.ixvatia_feedback_required);
        SpannableStringBuilder style = new SpannableStringBuilder(
                requiredTips);
        // Colours the hint from just after the first "[" up to, but not including, the last
        // character. For a hint such as "Content [required]" the span covers "required" and leaves
        // the closing bracket plain. If the string has no "[", indexOf gives -1 and the span
        // starts at index 0.
        style.setSpan(
                new ForegroundColorSpan(Color.parseColor("#FF0000")),
                requiredTips.indexOf("[") + 1,
                requiredTips.length() - 1,
                Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        contentText = (EditText) findViewById(R.id.suggest_content);
        contentText.setHint(style);

        emailText = (EditText) findViewById(R.id.email);

        typeText = (EditText) findViewById(R.id.feed_back_type_text);
        sendText = (TextView) findViewById(R.id.titleRightBtn);
        leftButton = (ImageButton) findViewById(R.id.titleBackBtn);
        mEmailStartTv = (TextView) findViewById(R.id.feedback_email_start);
        mCountTv = (TextView) findViewById(R.id.feedback_content_count);
        // The counter is display only and nothing here caps the length. Typing 12 characters shows
        // "12/500" in the title colour; clearing the box restores the styled "0/500" through
        // initCountStyle.
        contentText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String content = s.toString();
                if (content.length() > 0) {
                    mCountTv.setText(content.length() + "/500");
                    mCountTv.setTextColor(getResources().getColor(R.color.title_color));
                    initSendState();
                } else {
                    initCountStyle();
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // The email label turns black while the email box has text and goes back to its own colour
        // when the box is emptied.
        emailText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() > 0) {
                    mEmailStartTv.setTextColor(getResources().getColor(R.color.black));
                    initSendState();
                } else {
                    mEmailStartTv.setTextColor(getResources().getColor(R.color.feedback_email_color));
                }

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        typeText.setOnClickListener(this);
        sendText.setOnClickListener(this);
        leftButton.setOnClickListener(this);
        // Sets the counter's starting text, since the content watcher only fires once the text
        // changes.
        initCountStyle();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        FlurryAgent.onEndSession(this);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so the no-network message shows each time the screen returns to
        // the foreground while offline.
        if (!Utils.isNetworkConnected(this)) {
            UIUtil.showMessage(this, R.string.ixvatia_feedback_error, null);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.titleBackBtn:
                onBackPressed();
                break;
            case R.id.titleRightBtn:

                sendContent();
                break;
            case R.id.feed_back_type_text:
                // The builder is given the last picked position, which is still 0 the first time
                // the dialog opens.
                FeedBackDialog.Builder builder = new FeedBackDialog.Builder(this,
                        feedbackPosition);
                builder.setNegativeButton(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
                builder.setPositiveButton(new FeedBackDialog.OnFeedBackListener() {
                    @Override
                    public void onPositiveClick(DialogInterface dialog, String content, int position) {
                        dialog.cancel();
                        // The position is kept even when the returned content is empty; the type
                        // field's text and colour change only for a non-empty label.
                        feedbackPosition = position;
                        if (!TextUtils.isEmpty(content)) {
                            typeText.setText(content);
                            typeText.setTextColor(getResources().getColor(R.color.black));
                        }
                    }

                });
                FeedBackDialog feedBackDialog = builder.create();
                feedBackDialog.show();
                break;
            default:
                break;
        }
    }

    /**
     * Validates input, then starts the upload task and closes the screen. An empty content box or
     * a malformed email shows a message and returns before any task is made.
     */
    private void sendContent() {
        final HashMap<String, String> params = new HashMap<String, String>();

        String content = null;
        if (contentText.getText() != null)
            content = contentText.getText().toString();
        if (TextUtils.isEmpty(content)) {
            UIUtil.showMessage(this, R.string.ixvatia_content_not_null, null);
            return;
        }
        String email = null;
        if (emailText.getText() != null) {
            email = emailText.getText().toString();
        }
        // The email is optional. An empty email is left out of the request, a non-empty one must
        // pass Utils.checkEmail, and only then is it added as "mail".
        if (!TextUtils.isEmpty(email)) {
            if (!Utils.checkEmail(email)) {
                UIUtil.showMessage(this, R.string.ixvatia_email_format_is_incorrect);
                return;
            } else {
                params.put("mail", email);
            }

        }

        // The same params map is passed to execute, so the entries onPreExecute adds are what
        // doInBackground receives as params[0].
        AsyncTask<HashMap<String, String>, Void, Integer> task = new AsyncTask<HashMap<String, String>, Void, Integer>() {

            @Override
            protected void onPreExecute() {
                // onPreExecute runs on the UI thread before doInBackground, so the EditText is
                // read here rather than on the worker thread.
                params.put("Feedback_content", contentText.getText().toString());
                if (feedbackPosition != 0) {
                    // The server's type number is the dialog position plus one, so position 2 is
                    // sent as "3". Position 0 is not sent at all.
                    params.put("Feedback_type", String.valueOf(feedbackPosition + 1));
                }
                // Device and app details are copied by key from AnalysisDataModule.paramsAll;
                // "Phone_device" is filled from that map's "detail_type" entry.
                params.put("uuid",
                        AnalysisDataModule.getInstance().paramsAll.get("uuid"));
                params.put(
                        "phone_app_id",
                        AnalysisDataModule.getInstance().paramsAll
                                .get("phone_app_id"));
                params.put(
                        "channel_id",
                        AnalysisDataModule.getInstance().paramsAll
                                .get("channel_id"));
                params.put(
                        "mac_addr",
                        AnalysisDataModule.getInstance().paramsAll
                                .get("mac_addr"));
                params.put(
                        "os_version",
                        AnalysisDataModule.getInstance().paramsAll
                                .get("os_version"));
                params.put("versionName",
                        AnalysisDataModule.getInstance().paramsAll
                                .get("versionName"));
                params.put(
                        "Phone_device",
                        AnalysisDataModule.getInstance().paramsAll
                                .get("detail_type"));
            }

            @Override
            protected Integer doInBackground(HashMap<String, String>... params) {
                // The code stays 0 for an empty response or for any exception in the request or
                // parsing, including a missing "data" object, because the outer catch swallows
                // them. onPostExecute then shows the error message.
                int code = 0;
                JSONObject jsonObject = null;
                try {
                    String str = MoboHttpClient
                            .getInstance()
                            .executePostHttp(
                                    "http://server.feedback-host.example/android/userFeedback.htm",
                                    params[0]);
                    if (!TextUtils.isEmpty(str)) {
                        try {
                            jsonObject = new JSONObject(str);
                        } catch (Exception e) {
                        }
                        // Reads the integer "code" inside the response's "data" object; optInt
                        // gives 0 when the key is absent.
                        code = jsonObject.optJSONObject("data").optInt("code");
                    }
                } catch (Exception e) {
                }
                return code;
            }

            @Override
            protected void onPostExecute(Integer result) {
                // 0 shows the error message and 100 shows the thanks message; any other code shows
                // nothing.
                switch (result) {
                    case 0:
                        UIUtil.showMessage(FeedBackActivity.this,
                                R.string.ixvatia_feedback_error, null);
                        break;
                    case 100:
                        UIUtil.showMessage(FeedBackActivity.this,
                                R.string.ixvatia_thanks_for_feedback, null);
                        break;
                    default:
                        break;
                }
            }
        };
        task.execute(params);
        // finish runs right after execute, so the screen closes without waiting for the response,
        // and onPostExecute later shows its message with this activity as the context.
        finish();
    }

    /**
     * Resets the counter to "0/500" with only the first character, the "0", coloured.
     */
    private void initCountStyle() {
        String mCount = "0/500";
        SpannableStringBuilder style = new SpannableStringBuilder(
                mCount);
        style.setSpan(
                new ForegroundColorSpan(Color.parseColor("#FF0000")),
                0,
                1,
                Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        mCountTv.setText(style);
    }

    private void initSendState() {
        String content = contentText.getText().toString();
        String email = emailText.getText().toString();

        if (!TextUtils.isEmpty(content) && content.trim().length() <= 500 && !TextUtils.isEmpty(email) && !Utils.checkEmail(email)) {
        }
    }

}

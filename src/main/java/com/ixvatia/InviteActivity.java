/*
 * Offers ways to invite others to the app: an SMS with a preset message, Bluetooth sharing through
 * BluetoothShareActivity, or hotspot sharing through HttpFileShareActivity. It also shows the
 * app's download URL highlighted in a tip text and as a QR code. Each tap records an analytics
 * event through Utils.sendGoogleEvent before it acts. The hide button collapses the tip layout.
 */
package com.ixvatia;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvatia.tools.Utils;
import com.google.zxing.WriterException;
import com.albevex.whtes.R;

public class InviteActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = InviteActivity.class.getName();
    private View minvite_sms_layout;
    private View minvite_blue_layout;
    private View minvite_zero_layout;
    private WindowManager windowManager;
    private TextView downloadTextView;
    private ImageView mQRImageView;
    private ImageButton mHideTipTextButton;
    private View mTipTextLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ixvatia_activity_invite);
        mHideTipTextButton = (ImageButton) findViewById(R.id.hideTipButton);
        mTipTextLayout = findViewById(R.id.tipselectlayout);

        minvite_sms_layout = findViewById(R.id.invite_sms_layout);
        minvite_blue_layout = findViewById(R.id.invite_blue_layout);
        minvite_zero_layout = findViewById(R.id.invite_zero_layout);

        minvite_sms_layout.setOnClickListener(this);
        minvite_blue_layout.setOnClickListener(this);
        minvite_zero_layout.setOnClickListener(this);

        mHideTipTextButton.setOnClickListener(this);

        downloadTextView = (TextView) findViewById(R.id.downloadText);
        mQRImageView = (ImageView) findViewById(R.id.sqimageView);
        // The same URL resource feeds both the highlighted text and the QR code.
        String httpUrl = getString(R.string.ixvatia_url);
        setUrlView(httpUrl);

        windowManager = getWindowManager();

        showBackButton();
        showTitle(getString(R.string.ixvatia_invite_new_friends));

        // The QR code is 90% of the screen width. If encoding throws WriterException, the image
        // view stays empty.
        try {
            int width = Utils.getScreenWidth(windowManager);
            Bitmap bitmap = Utils.createQRCode(httpUrl, (int) (width * 0.9));
            mQRImageView.setImageBitmap(bitmap);
        } catch (WriterException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void setUrlView(String value) {
        String string = getResources().getString(R.string.ixvatia_invitation_intentnet_tip);
        string = String.format(string, value);
        int indexHTTP = string.indexOf("HTTP");
        int httpLength = value.length();
        if (indexHTTP == -1) {
            indexHTTP = string.indexOf(value);
        }
        SpannableString text = new SpannableString(string);
        ForegroundColorSpan span = new ForegroundColorSpan(0xFFF3A400);
        text.setSpan(span, indexHTTP, indexHTTP + httpLength, Spanned.SPAN_COMPOSING);
        downloadTextView.setText(text);
    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();
        if (id == R.id.invite_blue_layout) {
            Utils.sendGoogleEvent(this,
                    Utils.GoogleEvent.BluetoothInvite);
            Intent intent = new Intent(InviteActivity.this, BluetoothShareActivity.class);
            startActivity(intent);
        } else if (id == R.id.invite_zero_layout) {
            Utils.sendGoogleEvent(this,
                    Utils.GoogleEvent.ZeroInvite);
            Intent intent = new Intent(InviteActivity.this, HttpFileShareActivity.class);
            startActivity(intent);
        } else if (id == R.id.invite_sms_layout) {
            // Opens an SMS composer with no recipient and the invite text filled in through the
            // "sms_body" extra. Any exception, such as no app handling the intent, is swallowed,
            // so the tap does nothing.
            try {
                Utils.sendGoogleEvent(this,
                        Utils.GoogleEvent.SmsInvite);
                String smsBody = getString(R.string.ixvatia_invitation_sms_tip);
                Uri smsToUri = Uri.parse("smsto:");
                Intent intentsms = new Intent(Intent.ACTION_SENDTO, smsToUri);
                intentsms.putExtra("sms_body", smsBody);
                startActivity(intentsms);
            } catch (Exception e) {

            }
        } else if (id == R.id.hideTipButton) {
            Utils.sendGoogleEvent(this, Utils.GoogleEvent.InviteHideTip);
            // GONE also frees the layout space. The hidden state is not saved, so onCreate shows
            // the tip again when the activity is recreated.
            mTipTextLayout.setVisibility(View.GONE);
        }
    }
}

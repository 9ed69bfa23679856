/*
 * Gives subclass screens two title-bar helpers that look up the shared title views by id. One
 * swaps the logo for a text title. The other reveals the back button and routes its tap to the
 * activity's back handling. Both do nothing on a layout that lacks those views, so call them after
 * setContentView.
 */
package com.ixvatia;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.albevex.whtes.R;

/**
 * A screen with the title bar layout: back button, logo and title text.
 */
public class BaseActivity extends FragmentActivity {

    protected void showTitle(String text) {
        TextView titleTextView = (TextView) findViewById(R.id.titleTextView);
        ImageView titleImageView = (ImageView) findViewById(R.id.titleImageView);
        if (titleTextView != null && titleImageView != null) {
            titleTextView.setVisibility(View.VISIBLE);
            titleImageView.setVisibility(View.GONE);
            titleTextView.setText(text);
        }
    }

    protected void showBackButton() {
        View leftButton = findViewById(R.id.titleBackBtn);
        if (leftButton != null) {
            leftButton.setVisibility(View.VISIBLE);
            leftButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
        }
    }
}

/*
 * Shows the about-us screen by setting the header title and an underlined policy-terms label that
 * opens TermActivity when tapped.
 */
package com.alrerex.mobile.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.alrerex.mobile.R;

public class AboutUs extends LxBaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.about_us);
        TextView titleTv = (TextView) findViewById(R.id.tv_head_textView);
        titleTv.setText(R.string.title_about_us);

        TextView termTextView = (TextView) findViewById(R.id.term);

        // Html.fromHtml turns the u tags into an underline span so the label reads as a link; the
        // string resource is inserted without escaping.
        termTextView.setText(Html.fromHtml("<u>"
                + getString(R.string.label_policy_term) + "</u>"));
        termTextView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                startActivity(new Intent(getApplicationContext(),
                        TermActivity.class));

            }
        });

    }

}

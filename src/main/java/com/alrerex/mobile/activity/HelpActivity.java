/*
 * Shows a help page in a WebView under a titled header, loading a Chinese or an English HTML file
 * from the app assets according to the device locale.
 */
package com.alrerex.mobile.activity;

import android.os.Bundle;
import android.webkit.WebView;
import android.widget.TextView;

import com.alrerex.mobile.R;

public class HelpActivity extends LxBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.help_view);
        TextView mTitle = (TextView)findViewById(R.id.tv_head_textView);
        mTitle.setText(R.string.title_help);
        WebView webView = (WebView)findViewById(R.id.help_view);
        // Any locale whose language starts with zh gets help.htm, and every other language gets
        // help_en.htm.
        if(getResources().getConfiguration().locale.getLanguage().startsWith("zh"))
            webView.loadUrl(" file:///android_asset/help.htm");
        else
            webView.loadUrl(" file:///android_asset/help_en.htm");
    }
}

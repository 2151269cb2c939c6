/*
 * open packs the address, title and colours from PrivacyOptions into intent extras. onCreate reads
 * them back to build a vertical layout: a toolbar above a SimpleWebView that takes the rest of the
 * screen. It then loads the address.
 */
package com.prisario.privacy;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import audio.mediaplayer.ipod.musicplayer.R;

import app.privacy.PrivacyOptions;
import com.lb.library.web.SimpleWebView;

/**
 * Shows the privacy policy: the policy page when the options give its address, else the policy
 * file bundled with the app.
 */
public class PrivacyPolicyActivity extends AppCompatActivity {

    public static void open(Activity activity, PrivacyOptions options) {
        Intent intent = new Intent(activity, PrivacyPolicyActivity.class);
        String url = options.getPolicyUrl();
        intent.putExtra("url", url != null ? url : "file:///android_asset/" + options.getPolicyFileName());
        intent.putExtra("title", options.getTitle());
        intent.putExtra("textColor", options.getTextColor());
        intent.putExtra("backgroundColor", options.getBackgroundColor());
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        Toolbar toolbar = new Toolbar(this);
        // Missing colour extras fall back to these defaults.
        toolbar.setBackgroundColor(intent.getIntExtra("backgroundColor", 0xDE000000));
        toolbar.setTitleTextColor(intent.getIntExtra("textColor", 0xFFFFFFFF));
        String title = intent.getStringExtra("title");
        // Without a title the app's name is shown.
        toolbar.setTitle(title != null ? title : getString(R.string.app_name));
        toolbar.setNavigationIcon(R.drawable.vector_menu_back);
        toolbar.setNavigationOnClickListener(v -> finish());
        root.addView(toolbar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        SimpleWebView webView = new SimpleWebView(this);
        // Height 0 with weight 1 makes the web view fill all the space under the toolbar.
        root.addView(webView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(root);
        webView.loadUrl(intent.getStringExtra("url"));
    }
}

/*
 * Shows a policy text page in a WebView under a toolbar, whose up arrow acts as back.
 */
package com.mellevex.notification;

import android.os.Bundle;
import android.view.MenuItem;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

public class PolicyActivity extends AppCompatActivity {

    private WebView webView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_policy);
        setSupportActionBar(findViewById(R.id.toolbar));
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        webView = findViewById(R.id.policy_webview);

        // The page comes from a fixed remote address, so nothing appears without network access.
        webView.loadUrl("https://policy.example/control_center_policy.txt");


        // This client only forwards resource loads to the default behaviour. Setting any
        // WebViewClient keeps link navigation inside this WebView instead of handing it to another
        // app.
        WebViewClient client = new WebViewClient(){

            @Override
            public void onLoadResource(WebView view, String url) {

                super.onLoadResource(view, url);

            }

        };
        webView.setWebViewClient(client);

        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {

        // The toolbar up arrow reports android.R.id.home. Treating it as back closes this screen
        // the same way the system back key does.
        if (menuItem.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(menuItem);

    }
}

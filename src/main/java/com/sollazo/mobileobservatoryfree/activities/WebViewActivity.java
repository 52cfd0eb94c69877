/*
 * Shows a web page inside the app, with back, forward and home buttons, an address line and a
 * progress bar. The address comes from the WebPageAddress extra, and a bundle without it closes
 * the activity. It builds on ObservatoryBaseActivity, so the base onCreate has already run the
 * window, Bluetooth receiver, push-topic and locale steps before this screen's own setup. The
 * locale is then set again from the language preference, and the WebView is configured and loaded.
 * The WebView is paused and resumed with the activity.
 */
package com.sollazo.mobileobservatoryfree.activities;

import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.preference.PreferenceManager;

import com.sollazo.mobileobservatoryfree.R;

import java.util.Locale;
import java.util.Objects;

public class WebViewActivity extends ObservatoryBaseActivity {
    private WebView webView;
    /**
     * Starts empty and is kept as the home address: the home button and every progress update use
     * it, not the page currently shown.
     */
    private String pageAddress = "";
    private ProgressBar progressBar;
    private TextView urlTextView;

    private void loadPage(final String urlString) {
        webView.loadUrl(urlString);
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final Bundle extras = getIntent().getExtras();

        // A bundle that lacks WebPageAddress leaves pageAddress null and closes the activity.
        if (extras != null) {
            pageAddress = extras.getString("WebPageAddress");
            extras.getString("WebPageScreenshot");

            if (pageAddress == null) {
                finish();
            }
        }

        setContentView(R.layout.webview);

        // Set the locale
        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // Same rule as the base class: "default" becomes the device language, for example "de" on
        // a German system.
        String language = preferences.getString("preferenceLanguage", "default");
        if (Objects.equals(language, "default")) {
            language = Locale.getDefault().getLanguage();
        }

        // Copies the current configuration so that only the locale changes before the updated
        // configuration is written back.
        final Resources resources = getBaseContext().getResources();
        final Configuration configuration = new Configuration(resources.getConfiguration());
        configuration.setLocale(new Locale(language));

        resources.updateConfiguration(configuration, resources.getDisplayMetrics());

        webView = (WebView) findViewById(R.id.webView);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        final ImageView backImage = (ImageView) findViewById(R.id.imageViewBack);
        final ImageView forwardImage = (ImageView) findViewById(R.id.imageViewForward);
        final ImageView homeImage = (ImageView) findViewById(R.id.imageViewHome);
        urlTextView = (TextView) findViewById(R.id.textViewUrl);

        backImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                webView.goBack();
            }
        });
        forwardImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                webView.goForward();
            }
        });
        homeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                loadPage(pageAddress);
            }
        });

        progressBar.setVisibility(View.GONE);

        // Each progress step shows the bar and resets the address line to the home address. At 100
        // the bar hides again; the state saved there goes into a new local Bundle.
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(final WebView view, final int progress) {
                progressBar.setVisibility(View.VISIBLE);
                progressBar.setProgress(progress);

                urlTextView.setText(pageAddress);

                if (progress == 100) {
                    progressBar.setVisibility(View.GONE);

                    final Bundle savedInstanceState = new Bundle();
                    view.saveState(savedInstanceState);
                }
            }
        });
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageFinished(final WebView view, final String url) {
            }

            // Errors only show a short toast with the description; the page that failed stays as
            // it was in the view.
            @Override
            public void onReceivedError(final WebView view, final int errorCode, final String description,
                    final String failingUrl) {
                Toast.makeText(WebViewActivity.this, "Failure! " + description, Toast.LENGTH_SHORT)
                        .show();
            }
        });
        // JavaScript, images and built-in zoom are enabled. Wide viewport with overview mode opens
        // pages zoomed out to fit the screen width.
        final WebSettings webSetting = webView.getSettings();
        webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_INSET);
        webView.setScrollbarFadingEnabled(false);
        webSetting.setLoadsImagesAutomatically(true);
        webSetting.setJavaScriptEnabled(true);
        webSetting.setSupportZoom(true);
        webSetting.setBuiltInZoomControls(true);
        webSetting.setUseWideViewPort(true);
        webSetting.setLoadWithOverviewMode(true);

        loadPage(pageAddress);
    }

    @Override
    protected void onPause() {
        // The null check covers a webView that was never looked up in onCreate; otherwise the view
        // is paused together with the activity.
        if (webView != null) {
            webView.onPause();
        }

        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Resumes the WebView's work after the activity itself has resumed, mirroring the pause
        // above.
        if (webView != null) {
            webView.onResume();
        }
    }

}

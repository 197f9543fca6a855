/*
 * Screen where the user enters or scans a link to a file on a supported sharing host and hands it
 * to SharedUrlHandler to open. A link can come from the launching intent's intentData extra, which
 * opens at once; from the clipboard, which only fills the field; from typing; or from a QR scan,
 * which opens in onActivityResult. The transload button is enabled only while the field contains
 * one of two accepted host names, matched without regard to case. Input setup runs only when
 * online; offline, the scroll view is hidden and setOffline is called instead.
 */
package com.dorvivia.smartshared.activity;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvivia.smartshared.R;
import com.dorvivia.smartshared.qrcode.QrCodeHelper;
import com.dorvivia.smartshared.qrcode.QrResult;
import com.dorvivia.smartshared.utils.AdHelper;
import com.dorvivia.smartshared.utils.AdManager;
import com.dorvivia.smartshared.utils.AppHelper;
import com.dorvivia.smartshared.utils.ProgressHelper;
import com.dorvivia.smartshared.utils.SharedUrlHandler;

import org.apache.commons.lang3.Strings;

public class Transload extends BaseActivity {

    /**
     * url holds the last link handed to SharedUrlHandler; intentUrl is read from the launching
     * intent.
     */
    private String url, intentUrl;
    private Activity activity;
    private Context context;
    private CharSequence clipboardText;
    private EditText urlInput;
    private ImageView clearButton;
    private Button transloadButton;
    private Button qrButton;
    private Resources resources;
    private AdHelper adHelper;
    private AdManager adLoader;
    private NestedScrollView scrollView;
    private LinearLayout infoLayout;
    private TextView infoText;
    private ProgressHelper progressHelper;
    private AppHelper appHelper;

    /**
     * Must run after onCreate has bound the views and created appHelper.
     */
    private void setupUrlInput() {

        if (intentUrl != null) {
            // A supported link from the intent is filled in and opened at once, without waiting
            // for a tap.
            if (Strings.CI.contains(intentUrl, "4shared.com") || Strings.CI.contains(intentUrl, "4shared.tech")) {
                urlInput.setText(intentUrl);
                transloadButton.setEnabled(true);
                appHelper.hideKeyboard(urlInput);
                SharedUrlHandler sharedUrlHandler = new SharedUrlHandler(context);
                sharedUrlHandler.setUrl(intentUrl);
                sharedUrlHandler.openUrl();
            }
        }

        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                urlInput.setText("");
            }
        });

        // prefill the input with a supported link from the clipboard
        ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        // Only the first item of a plain-text clip is read; with any other clip type clipboardText
        // stays null.
        if (clipboard != null) {
            if (clipboard.hasPrimaryClip() && clipboard.getPrimaryClipDescription().hasMimeType(ClipDescription.MIMETYPE_TEXT_PLAIN)) {
                ClipData.Item textcontent = clipboard.getPrimaryClip().getItemAt(0);
                if (textcontent != null) {
                    clipboardText = textcontent.getText();
                }
            }
        }

        // A clipboard link only fills the field and is not opened; when it runs after an intent
        // link, it replaces the text shown.
        if (clipboardText != null) {
            if (Strings.CI.contains(clipboardText, "4shared.com") || Strings.CI.contains(clipboardText, "4shared.tech")) {
                urlInput.setText(clipboardText);
                transloadButton.setEnabled(true);
            }
        }

        // Added after the prefills, so those setText calls do not reach this watcher; that is why
        // the button is enabled by hand above.
        urlInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                String strInput = String.valueOf(charSequence);

                // Re-checked on every edit; for example, clearing the field disables the button
                // again.
                if (Strings.CI.contains(strInput, "4shared.com") || Strings.CI.contains(strInput, "4shared.tech")) {
                    transloadButton.setEnabled(true);
                } else {
                    transloadButton.setEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        transloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                appHelper.hideKeyboard(view);
                // Sends whatever the field holds; the button's enabled state is the only host
                // check on this path.
                url = urlInput.getText().toString();
                SharedUrlHandler sharedUrlHandler = new SharedUrlHandler(context);
                sharedUrlHandler.setUrl(url);
                sharedUrlHandler.openUrl();
            }
        });

        qrButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Starts a scan for the QR code types; the scanned result comes back through
                // onActivityResult.
                QrCodeHelper qrCodeHelper = new QrCodeHelper(activity);
                if (qrCodeHelper != null) {
                    qrCodeHelper.initiateScan(QrCodeHelper.QR_CODE_TYPES);
                } else {
                    Toast.makeText(context, resources.getString(R.string.mainactivity_qrnotwork), Toast.LENGTH_LONG).show();
                }
            }
        });

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Each result goes through the QR parser; if it returns null or the scan has no contents,
        // nothing happens.
        QrResult qrResult = QrCodeHelper.parseActivityResult(requestCode, resultCode, intent);
        if (qrResult != null) {
            String result = qrResult.getContents();
            if (result != null) {
                // Scanned text is filled in and opened directly, with no host check as for typed
                // input.
                url = result;
                urlInput.setText(url);
                SharedUrlHandler sharedUrlHandler = new SharedUrlHandler(context);
                sharedUrlHandler.setUrl(url);
                sharedUrlHandler.openUrl();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // The progress dialog is closed before leaving so it does not stay open over a finishing
        // activity.
        if (progressHelper != null) {
            progressHelper.dismissProgress();
        }
        // Finishes the activity, playing the reverse of its enter transition where the platform
        // supports one.
        supportFinishAfterTransition();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.transload);

        context = this;
        activity = this;
        resources = getResources();

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(resources.getString(R.string.mainactivity_title));
        setSupportActionBar(toolbar);

        android.support.v7.app.ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            // The up arrow is replaced with the download icon.
            actionBar.setHomeAsUpIndicator(ContextCompat.getDrawable(this, R.drawable.download_icon_24_white));
        }

        progressHelper = new ProgressHelper(this);
        appHelper = new AppHelper(this);

        LinearLayout bannerLayout = findViewById(R.id.adView);
        scrollView = findViewById(R.id.nestedScroll);
        LinearLayout noInternet = findViewById(R.id.noinet);
        infoLayout = findViewById(R.id.info);
        infoText = findViewById(R.id.textinfo);
        urlInput = findViewById(R.id.editTextTransload);
        clearButton = findViewById(R.id.clearText);
        transloadButton = findViewById(R.id.buttonTransload);
        qrButton = findViewById(R.id.buttonQr);
        LinearLayout adsLayout = findViewById(R.id.fbads);

        adLoader = new AdManager(this);

        if (!appHelper.isNetworkConnected()) {
            noInternet.setVisibility(View.VISIBLE);
            scrollView.setVisibility(View.GONE);

            Boolean isServer = true;
            setOffline(isServer);

        } else {
            // The shared ad helper adds the top banner and an interstitial, while adLoader places
            // a separate rectangle ad 250 high into the fbads layout.
            adHelper = MainActivity.adManager;
            adHelper.addBanner(bannerLayout);
            adHelper.initAdSession();
            adHelper.loadInterstitial();
            adHelper.showInterstitial();
            adLoader.addBannerAd(adsLayout, com.facebook.ads.AdSize.RECTANGLE_HEIGHT_250);

            Intent intent = getIntent();
            if (intent != null) {
                // The extra may be absent, leaving intentUrl null, which setupUrlInput skips.
                intentUrl = intent.getStringExtra("intentData");
            }

            setupUrlInput();
        }
    }

    @Override
    protected void onDestroy() {
        // Releases the progress dialog and the ad loader before the base class tears the activity
        // down.
        if (progressHelper != null) {
            progressHelper.dismissProgress();
        }
        if (adLoader != null) {
            adLoader.destroy();
        }
        super.onDestroy();
    }
}

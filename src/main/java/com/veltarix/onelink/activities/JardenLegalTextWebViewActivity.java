/*
 * Shows one bundled HTML legal document in a WebView, chosen by the type_case intent extra, with a
 * title and a loading bar that hides when the page finishes. Links tapped in the page are routed
 * by scheme: tel: and mailto: go to phoneOrEmail, http and https open in another app, and section:
 * starts a new instance of this activity for the named document. Phone links show a call-support
 * dialog. If CALL_PHONE is not granted, the permission is requested first, and once it is granted
 * onRequestPermissionsResult shows the dialog after a one-second delay.
 */
package com.veltarix.onelink.activities;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.veltarix.onelink.LifeCycleManager;
import com.veltarix.onelink.Managers.ToastManager;
import com.veltarix.onelink.R;
import com.veltarix.onelink.core.helpers.OneLinkAlertDialog;
import com.veltarix.onelink.utils.OLHTextView;

public class JardenLegalTextWebViewActivity extends Activity {

    /**
     * Filled by the generated ViewBinder in onCreate and cleared in onDestroy.
     */
    @Bind(R.id.title) OLHTextView titleTextView;
    @Bind(R.id.legalTextWebView) WebView legalTextWebView;
    @Bind(R.id.loading) ProgressBar loading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before ButterKnife.bind, since binding looks the views up in it,
        // and both must happen before loadWebView uses the fields.
        setContentView(R.layout.activity_jardenlegaltextwebview);
        ButterKnife.bind(this);

        loadWebView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ButterKnife.unbind(this);
    }

    @OnClick(R.id.backButton) void onBackClick(){
        finish();
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void loadWebView(){
        String typeCase = getIntent().getStringExtra("type_case");
        // A missing or unknown type_case falls back to TERMS, so section is never null.
        Section section = Section.getByTypeCase(typeCase);
        legalTextWebView.getSettings().setJavaScriptEnabled(true);
        legalTextWebView.loadUrl(section.fileLoc);
        titleTextView.setText(section.titleResId);

        legalTextWebView.setWebViewClient(new WebViewClient() {
            public void onPageFinished(WebView view, String url) {
                loading.setVisibility(View.INVISIBLE);
            }

            // Returning true stops the WebView from loading the URL itself, so only URLs without a
            // handled prefix load in place. The prefix test uses a trimmed, lower-cased copy, so
            // TEL: matches too.
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                boolean handled = true;
                String urlString = url.trim().toLowerCase();

                // See if the URL is a phone number or e-mail address.
                if (urlString.startsWith("tel:") || urlString.startsWith("mailto:")) {
                    phoneOrEmail(url);
                }

                // See if the URL is a general web URL.
                else if (urlString.startsWith("http://")
                        || urlString.startsWith("https://")) {
                    openURL(url);
                }else if(urlString.startsWith("section:")){
                    // The name is taken from the lower-cased copy after the first colon. For
                    // example, section:enduser gives enduser, which getByTypeCase maps to
                    // END_USER.
                    String[] split = urlString.split(":");
                    String sectionName = split[1];
                    Intent intent = new Intent(JardenLegalTextWebViewActivity.this, JardenLegalTextWebViewActivity.class);
                    intent.putExtra("type_case", sectionName);
                    startActivity(intent);
                } else {
                    handled = false;
                }
                return handled;
            }
        });

    }

    /**
     * Both prefixes are checked on a lower-cased copy, while the text after the prefix is cut from
     * the trimmed URL and keeps its original case.
     */
    private void phoneOrEmail(String url) {

        //phone
        String resource = url.trim();
        if (resource.toLowerCase().startsWith("tel:")) {
            String phoneNumber = resource.substring("tel:".length());
            makePhoneCall(phoneNumber); //shows the call support dialog
        }

        //email
        if (resource.toLowerCase().startsWith("mailto:")) {
            String emailAddress = resource.substring("mailto:".length());
            sendEmail(emailAddress); //opens up the Android email client
        }
    }

    /**
     * Request code that onRequestPermissionsResult matches to pick out the answer to the
     * call-permission request.
     */
    private static final int CALL_PHONE_PERMISSION = 1;
    /**
     * Does nothing without a top activity. Without CALL_PHONE, on API 23 and later it requests the
     * permission and the dialog waits for onRequestPermissionsResult. With the permission already
     * granted, the call-support dialog is shown at once.
     */
    private void makePhoneCall(String data) {
        Activity topActivity = LifeCycleManager.getInstance().topActivity;
        if (topActivity != null) {
            Intent intent = new Intent(Intent.ACTION_CALL);
            intent.setData(Uri.parse(data));

            // Permission check for 23+ SDKs
            if (ActivityCompat.checkSelfPermission(this,
                    Manifest.permission.CALL_PHONE)
                    != PackageManager.PERMISSION_GRANTED) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    requestPermissions(new String[] {Manifest.permission.CALL_PHONE}, CALL_PHONE_PERMISSION);
                }
            } else {
                AlertDialog alert = OneLinkAlertDialog.callSupport();
                alert.show();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String permissions[],
                                           @NonNull int[] grantResults) {
        switch (requestCode) {
            case CALL_PHONE_PERMISSION: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    // Add delay before showing the dialog
                    Handler handler = new Handler();
                    handler.postDelayed(() -> {
                        AlertDialog alert = OneLinkAlertDialog.callSupport();
                        alert.show();
                    }, 1000);

                } else {
                    // A denied or cancelled request shows a toast instead of the dialog.
                    ToastManager.showAlways("Please grant call phone permission to enable calling");
                }
                return;
            }
        }
    }

    private void sendEmail(String emailAddress) {
        Activity topActivity = LifeCycleManager.getInstance().topActivity;
        if (topActivity != null) {
            final Intent i = newEmailIntent(topActivity, emailAddress, "", "", "");
            topActivity.startActivity(i);
        }
    }

    /**
     * Builds a send intent typed message/rfc822, with the address as a one-element EXTRA_EMAIL
     * array. sendEmail passes empty subject, body and cc.
     */
    private Intent newEmailIntent(Context context, String address, String subject, String body, String cc) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{address});
        intent.putExtra(Intent.EXTRA_TEXT, body);
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_CC, cc);
        intent.setType("message/rfc822");
        return intent;
    }

    /**
     * Hands the URL to whatever app handles ACTION_VIEW, started from the top activity. With no
     * top activity the link is ignored.
     */
    public void openURL(String url) {
        Activity topActivity = LifeCycleManager.getInstance().topActivity;
        if (topActivity != null) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            topActivity.startActivity(intent);
        }
    }

    /**
     * Each section ties a type_case key to an asset file URL and a title string resource.
     */
    public enum Section {
        TERMS("termsconditions", "file:///android_asset/termsconditions.html", R.string.PRIVACY_POLICY_TEXT),
        END_USER("enduser", "file:///android_asset/enduser.html", R.string.END_USER_TEXT),
        ACKNOWLEDGE("acknowledgments", "file:///android_asset/acknowledgments.html", R.string.ACKNOWLEDGEMENTS);

        private String typeCase;
        private String fileLoc;
        private int titleResId;

        Section(String typeCase, String fileLoc, int titleResId){
            this.typeCase = typeCase;
            this.fileLoc = fileLoc;
            this.titleResId = titleResId;
        }

        /**
         * Matches the key exactly and case-sensitively. A null or unknown key returns TERMS.
         */
        public static Section getByTypeCase(String typeCase){
            for(Section section : values()){
                if(section.typeCase.equals(typeCase)){
                    return section;
                }
            }
            return TERMS;
        }

        public String getTypeCase() {
            return typeCase;
        }
    }

}

/*
 * Shows the welcome screen: a styled title, a message whose "Terms" link opens the terms and
 * conditions, a sign-in suggestion whose "Sign" link opens sign-in, an agreement checkbox and a
 * sign-up button. Sign-up and sign-in both go ahead only when the checkbox is ticked; otherwise
 * the same OK-only dialog asking the user to accept the terms is shown on the activity that
 * LifeCycleManager reports as topmost. setClickablePart builds the tappable spans, and onCreate
 * wires them in through LinkMovementMethod. Sign-up hands off to AccountController with
 * createNamedUser and closes this screen.
 */
package com.veltarix.onelink.Views;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.veltarix.onelink.Helpers.ControllerNavigation.ControllerDispatcher;
import com.veltarix.onelink.LifeCycleManager;
import com.veltarix.onelink.Managers.AccountController;
import com.veltarix.onelink.R;
import com.veltarix.onelink.activities.JardenLegalTextWebViewActivity;
import com.veltarix.onelink.utils.OLHButton;
import com.veltarix.onelink.utils.OLHCheckBox;
import com.veltarix.onelink.utils.OLHFont;
import com.veltarix.onelink.utils.OLHTextView;

public class WelcomeActivity extends Activity {

    /**
     * Bound in onCreate and read both by the sign-up button and by the "Sign" span's click
     * handler, so both see the current ticked state.
     */
    OLHCheckBox iAgree;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.welcome);

        OLHButton welcome_signup_btn = findViewById(R.id.welcome_signup_btn);

        TextView welcome_title = findViewById(R.id.welcome_title);
        // Loaded from the app assets each time the activity is created; Typeface.createFromAsset
        // throws if the file is missing.
        Typeface font = Typeface.createFromAsset(getApplicationContext().getAssets(), "fonts/RobotoSlab-Regular.ttf");
        welcome_title.setTypeface(font);

        OLHTextView welcome_message = findViewById(R.id.welcome_message);
        welcome_message.setCustomFont(OLHFont.oneLinkWelcomeText());
        // Set in density-independent pixels, so 15 scales with screen density but not with the
        // user's text-size setting.
        welcome_message.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);

        OLHTextView welcome_signin_message = findViewById(R.id.welcome_signin_message);
        welcome_signin_message.setCustomFont(OLHFont.oneLinkWelcomeText());
        welcome_signin_message.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);

        iAgree = findViewById(R.id.i_agree);
        iAgree.setCustomFont(OLHFont.oneLinkAgreeText());

        // LinkMovementMethod routes taps to the ClickableSpan; without it the link is drawn but
        // never clicked.
        welcome_message.setMovementMethod(LinkMovementMethod.getInstance());
        // The SPANNABLE buffer type keeps the clickable span attached to the displayed text.
        welcome_message.setText(setClickablePart(getResources().getString(R.string.welcome_message), "Terms", ContextCompat.getColor(this, R.color.welcome_text_link)), TextView.BufferType.SPANNABLE);
        // A transparent highlight hides the background flash a tapped link would otherwise get.
        welcome_message.setHighlightColor(ContextCompat.getColor(this, android.R.color.transparent));

        welcome_signin_message.setMovementMethod(LinkMovementMethod.getInstance());
        // Same wiring as the message above, with the red link colour and the "Sign" case.
        welcome_signin_message.setText(setClickablePart(getResources().getString(R.string.SIGN_IN_SUGGEST), "Sign", ContextCompat.getColor(this, R.color.oneLinkRed)), TextView.BufferType.SPANNABLE);
        welcome_signin_message.setHighlightColor(ContextCompat.getColor(this, android.R.color.transparent));

        welcome_signup_btn.setOnClickListener((View v) -> {
            // Agreement gates sign-up; finish() takes the welcome screen off the back stack after
            // the hand-off.
            if (iAgree.isChecked()) {
                AccountController.getInstance().transition(AccountController.AccountRequestType.createNamedUser);
                finish();
            } else {
                // The dialog is built on the topmost tracked activity, not on this instance; if
                // none is tracked, the tap does nothing. The application context is used only to
                // inflate the layout.
                final Activity topActivity = LifeCycleManager.getInstance().topActivity;
                if (topActivity != null) {
                    Context context = topActivity.getApplicationContext();
                    if (context != null) {
                        LayoutInflater inflater = LayoutInflater.from(context);
                        final View view = inflater.inflate(R.layout.dialog, null);
                        final TextView title = view.findViewById(R.id.title);
                        final TextView message = view.findViewById(R.id.message);
                        AlertDialog.Builder dialog_box = new AlertDialog.Builder(topActivity, R.style.OLDialogTheme);
                        dialog_box.setCancelable(true);
                        dialog_box.setView(view);
                        // Only the title is set; the OK button just dismisses the dialog.
                        title.setText(getString(R.string.AcceptTsAndCs));
                        dialog_box.setPositiveButton(R.string.OK,
                                (dialog, id) -> {
                                    dialog.dismiss();
                                });
                        AlertDialog dialog = dialog_box.create();
                        dialog.show();
                    }
                }
            }
        });
    }

    /**
     * Builds one clickable span of the given colour; clicks switch on search, so only "Terms" and
     * "Sign" do anything.
     */
    private SpannableStringBuilder setClickablePart(String str, final String search, int color) {
        SpannableStringBuilder ssb = new SpannableStringBuilder(str);
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View textView) {
                switch (search) {
                    case "Terms":
                        Intent terms = new Intent(WelcomeActivity.this, JardenLegalTextWebViewActivity.class);
                        // The legal-text activity learns which page to show through the
                        // "type_case" extra.
                        terms.putExtra("type_case", "termsconditions");
                        startActivity(terms);
                        break;
                    case "Sign":
                        // Same agreement gate and dialog as the sign-up button, but a ticked box
                        // here opens sign-in without finishing this activity.
                        if (iAgree.isChecked()) {
                            ControllerDispatcher.showSignIn();
                        } else {
                            final Activity topActivity = LifeCycleManager.getInstance().topActivity;
                            if (topActivity != null) {
                                Context context = topActivity.getApplicationContext();
                                if (context != null) {
                                    LayoutInflater inflater = LayoutInflater.from(context);
                                    final View view = inflater.inflate(R.layout.dialog, null);
                                    final TextView title = view.findViewById(R.id.title);
                                    final TextView message = view.findViewById(R.id.message);
                                    AlertDialog.Builder dialog_box = new AlertDialog.Builder(topActivity, R.style.OLDialogTheme);
                                    dialog_box.setCancelable(true);
                                    dialog_box.setView(view);
                                    title.setText(getString(R.string.AcceptTsAndCs));
                                    dialog_box.setPositiveButton(R.string.OK,
                                            (dialog, id) -> {
                                                dialog.dismiss();
                                            });
                                    AlertDialog dialog = dialog_box.create();
                                    dialog.show();
                                }
                            }
                        }
                        break;
                }
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(color);
                ds.setUnderlineText(false); // this remove the underline
            }
        };

        // Covers the first occurrence of search through the last character, so search must occur
        // in str because indexOf would give -1; for a message ending "our Terms and Conditions.",
        // the span covers "Terms and Conditions.".
        ssb.setSpan(clickableSpan, str.indexOf(search), str.length(), 0);

        return ssb;
    }


}

/*
 * Shows a password-reset screen that takes an email address and checks it both when the field
 * loses focus and when Send is tapped. On success it stores the normalized address on the current
 * user, then asks AccountController to submit a resetPassword request. Focus changes are routed
 * from the inner EditText to the TextInputLayout's listener, and closing the soft keyboard clears
 * focus so the same check runs. A clickable span in the sign-in message opens the sign-in screen
 * through ControllerDispatcher.
 */
package com.veltarix.onelink.Views;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v4.content.ContextCompat;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.veltarix.onelink.Helpers.ControllerNavigation.ControllerDispatcher;
import com.veltarix.onelink.Managers.AccountController;
import com.veltarix.onelink.Managers.UserManager;
import com.veltarix.onelink.R;
import com.veltarix.onelink.utils.OLHFont;
import com.veltarix.onelink.utils.OLHTextView;
import com.veltarix.onelink.utils.Utils;

import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEvent;
import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEventListener;

public class ForgotPasswordActivity extends Activity {
    /**
     * Assigned in onCreate; every listener below dereferences it, so they rely on onCreate having
     * run before they fire.
     */
    TextInputLayout email;

    /**
     * Gaining focus hides any error. Losing focus shows the error only for an address that
     * Utils.emailIsValid rejects, checked on the raw text rather than the normalized form used by
     * Send.
     */
    private View.OnFocusChangeListener emailOnFocusChangeListener = (v, hasFocus) -> {
        if (hasFocus) {
            email.setErrorEnabled(false);
        }
        else if (email.getEditText() != null && !Utils.emailIsValid(email.getEditText().getText().toString())) {
            email.setErrorEnabled(true);
            email.setError("Please enter a valid email address");
        }
    };

    private View.OnClickListener sendBtnOnClickListener = v-> {

        boolean isValid = true;
        String emailString = null;

        if (email.getEditText() != null) {
            // Normalizing before validation means the address checked and stored is the normalized
            // one, not the raw input.
            emailString = Utils.normalizeEmailString(email.getEditText().getText().toString());
            if (!Utils.emailIsValid(emailString)) {
                isValid = false;
                email.setErrorEnabled(true);
                email.setError("Please enter a valid email address");
            }
        }
        else {
            // Without an inner EditText no address can be read, so nothing is submitted.
            isValid = false;
        }

        if (isValid) {
            // persist validated entries to the current user
            UserManager.getInstance().currentUser.email = emailString;
            AccountController.getInstance().submit(AccountController.AccountRequestType.resetPassword);
        }
    };

    private KeyboardVisibilityEventListener keyboardVisibilityEventListener = isOpen -> {
        if (!isOpen) {
            // Clearing focus when the keyboard closes makes the focus listener run with hasFocus
            // false, which shows the error for an invalid address.
            email.clearFocus();
        }
    };

    /**
     * onCreate
     *
     * @param savedInstanceState Bundle instance oneLinkActivity has been reinitialized from a
     *                           previous state, defined by the data it recently supplied.
     **/
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.forgot_pasword);
        findViewById(R.id.send_btn).setOnClickListener(sendBtnOnClickListener);

        email = (TextInputLayout) findViewById(R.id.email);

        setUpTextInputLayout(this, email, emailOnFocusChangeListener);

        OLHTextView su_signin_message = (OLHTextView) findViewById(R.id.signin_message);
        su_signin_message.setMovementMethod(LinkMovementMethod.getInstance());
        // The span is colored oneLinkRed; the LinkMovementMethod set just above is what lets the
        // span receive taps.
        su_signin_message.setText(setClickablePart(getResources().getString(R.string.SIGN_IN_SUGGEST), "Sign", ContextCompat.getColor(this, R.color.oneLinkRed)), TextView.BufferType.SPANNABLE);

        KeyboardVisibilityEvent.setEventListener(this,keyboardVisibilityEventListener);
    }

    //========== HELPERS ==========//
    private void setUpTextInputLayout(Context context, TextInputLayout textInput, View.OnFocusChangeListener onFocusListener) {
        textInput.setTypeface(OLHFont.MONTSERRAT_REGULAR.asTypeface(context));
        textInput.setOnFocusChangeListener(onFocusListener);

        if (textInput.getEditText() != null) {
            // Focus changes happen on the EditText, so they are forwarded to the listener stored
            // on the layout, with the EditText passed as the view.
            textInput.getEditText().setOnFocusChangeListener((v, hasFocus) -> textInput.getOnFocusChangeListener().onFocusChange(v, hasFocus));
        }
    }

    private SpannableStringBuilder setClickablePart(String str, String search, int color) {
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(str);

        ClickableSpan clickSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                // Only the "Sign" search string has an action; any other text gives a span that
                // does nothing when tapped.
                switch (search) {
                    case "Sign":
                        ControllerDispatcher.showSignIn();
                    break;
                    default:
                    break;
                }
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(color);
                // Removes the default link underline, so only the color marks the link.
                ds.setUnderlineText(false);
            }
        };

        // The span runs from the first occurrence of search to the end of str, so search must
        // appear in str.
        spannableStringBuilder.setSpan(clickSpan, str.indexOf(search), (str.length()), 0);

        return spannableStringBuilder;
    }
}

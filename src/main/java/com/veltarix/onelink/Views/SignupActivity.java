/*
 * Drives the account-creation screen, with email, password and confirmation fields. Each field is
 * validated when focus leaves it, and all three are checked together when the sign-up button is
 * tapped. If every check passes, the credentials go onto UserManager's current user, are encoded,
 * and AccountController receives a createNamedUser request. The listeners read the three layout
 * fields only when they run, so onCreate must assign them first. A single hint link switches to
 * the sign-in screen.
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

import java.util.Objects;

import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEvent;
import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEventListener;

public class SignupActivity extends Activity {

    TextInputLayout email;
    TextInputLayout password;
    TextInputLayout confirmPassword;

    /**
     * Focus gain clears the email error. Focus loss re-validates and leaves any message showing
     * until the next focus gain.
     */
    private View.OnFocusChangeListener emailOnFocusChangeListener = (view, hasFocus) -> {
        if (hasFocus) {
            email.setErrorEnabled(false);
        } else {
            if (email.getEditText() != null && !Utils.emailIsValid(email.getEditText().getText().toString())) {
                email.setErrorEnabled(true);
                email.setError("Please enter a valid email address");
            }  
        }
    };

    private View.OnFocusChangeListener passwordOnFocusChangeListener = (view, hasFocus) -> {
        if (hasFocus) {
            password.setErrorEnabled(false);
        } else {
            if (password.getEditText() != null && !Utils.passwordIsValid(password.getEditText().getText().toString())) {
                password.setErrorEnabled(true);
                password.setError("Please enter a valid password");
            }
        }
    };

    /**
     * The confirmation only has to equal the password text exactly. It is compared on leaving the
     * field even when the password itself is invalid, and two empty fields count as matching.
     */
    private View.OnFocusChangeListener confirmPasswordOnFocusChangeListener = (view, hasFocus) -> {
        if (hasFocus) {
            confirmPassword.setErrorEnabled(false);
        } else {
            if (password.getEditText() != null &&
                    confirmPassword.getEditText() != null &&
                    !Objects.equals(password.getEditText().getText().toString(), confirmPassword.getEditText().getText().toString())) {
                confirmPassword.setErrorEnabled(true);
                confirmPassword.setError("Passwords do not match");
            }
        }
    };

    /**
     * Runs all three checks without stopping early, so every error appears together. For example,
     * a valid email with a password that passes passwordIsValid and a confirmation differing by
     * one character leaves isValid false and shows only the confirmation error.
     */
    private View.OnClickListener signUpBtnOnClickListener = v -> {
        boolean isValid = true;
        if (email.getEditText() != null) {
            if (!Utils.emailIsValid(email.getEditText().getText().toString())) {
                isValid = false;
                email.setErrorEnabled(true);
                email.setError("Please enter a valid email address");
            }
        } else {
            isValid = false;
        }

        if (password.getEditText() != null) {
            if (!Utils.passwordIsValid(password.getEditText().getText().toString())) {
                isValid = false;
                password.setErrorEnabled(true);
                password.setError("Please enter a valid password");
            }
        } else {
            isValid = false;
        }

        // A missing EditText in either password layout makes the form invalid without any message.
        if (password.getEditText() != null && confirmPassword.getEditText() != null) {
            if (!Objects.equals(password.getEditText().getText().toString(), confirmPassword.getEditText().getText().toString())) {
                isValid = false;
                confirmPassword.setErrorEnabled(true);
                confirmPassword.setError("Passwords do not match");
            }
        } else {
            isValid = false;
        }

        if (isValid) {
            // Reached only when all checks pass. The email is normalized before storing, while the
            // password is stored as typed.
            UserManager.getInstance().markTermsAccepted();

            UserManager.getInstance().currentUser.email = Utils.normalizeEmailString(email.getEditText().getText().toString());
            UserManager.getInstance().currentUser.password = password.getEditText().getText().toString();
            // Encoding follows both assignments and precedes submit, so it works on this attempt's
            // credentials.
            UserManager.getInstance().currentUser.encodeAuthenticationInfo();
            AccountController.getInstance().submit(AccountController.AccountRequestType.createNamedUser);
        }
    };

    /**
     * Closing the soft keyboard clears focus from all three fields so their lost-focus validation
     * can run.
     */
    private KeyboardVisibilityEventListener keyboardVisibilityEventListener = isOpen -> {
        if(!isOpen) {
            email.clearFocus();
            password.clearFocus();
            confirmPassword.clearFocus();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.signup);

        findViewById(R.id.signup_btn).setOnClickListener(signUpBtnOnClickListener);

        email = (TextInputLayout) findViewById(R.id.email);
        setUpTextInputLayout(this, email, emailOnFocusChangeListener);

        password = (TextInputLayout) findViewById(R.id.password);
        setUpTextInputLayout(this, password, passwordOnFocusChangeListener);

        confirmPassword = (TextInputLayout) findViewById(R.id.confirmPassword);
        setUpTextInputLayout(this, confirmPassword, confirmPasswordOnFocusChangeListener);

        OLHTextView su_signin_message = (OLHTextView) findViewById(R.id.signin_message);
        su_signin_message.setMovementMethod(LinkMovementMethod.getInstance());
        su_signin_message.setText(setClickablePart(getResources().getString(R.string.SIGN_IN_SUGGEST), "Sign", ContextCompat.getColor(this, R.color.oneLinkRed)), TextView.BufferType.SPANNABLE);
        KeyboardVisibilityEvent.setEventListener(this, keyboardVisibilityEventListener);
    }

    /**
     * Focus moves to the inner EditText rather than the layout, so its events are forwarded to
     * whatever listener the layout holds at that moment.
     */
    private void setUpTextInputLayout(Context context, TextInputLayout textInput, View.OnFocusChangeListener onFocusListener){
        textInput.setTypeface(OLHFont.MONTSERRAT_REGULAR.asTypeface(context));
        textInput.setOnFocusChangeListener(onFocusListener);

        if (textInput.getEditText() != null) {
            textInput.getEditText().setOnFocusChangeListener((v, hasFocus) -> {
                textInput.getOnFocusChangeListener().onFocusChange(v, hasFocus);
            });
        }
    }

    /**
     * Makes the text from the first match of search through the end of str clickable. With "Sign"
     * found at index 10 of a 25-character string, the span covers 10 to 25.
     */
    private SpannableStringBuilder setClickablePart(final String str, final String search, final int color) {
        SpannableStringBuilder ssb = new SpannableStringBuilder(str);

        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                // Only "Sign" has an action: it shows the sign-in screen without finishing this
                // activity. Any other search text yields a span that does nothing on click.
                switch (search) {
                    case "Sign":
                        ControllerDispatcher.showSignIn();
                        break;
                }
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                // Applies the given colour and removes the default link underline.
                ds.setColor(color);
                ds.setUnderlineText(false);
            }
        };
        ssb.setSpan(clickableSpan, str.indexOf(search), str.length(), 0);
        return ssb;
    }

}

/*
 * Drives the sign-in screen, which has two TextInputLayouts for email and password. Each field is
 * validated when focus leaves it, and both are checked again when the sign-in button is tapped.
 * Valid input is written onto UserManager's current user, encoded, and handed to AccountController
 * as a sign-in request. The listener lambdas read the email and password fields only when they
 * run, so onCreate must assign both layouts before any of them fire. Two hint texts become links:
 * one switches to account creation and the other opens password recovery.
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
import android.widget.EditText;
import android.widget.TextView;

import com.veltarix.onelink.Helpers.ControllerNavigation.ControllerDispatcher;
import com.veltarix.onelink.Managers.AccountController;
import com.veltarix.onelink.Managers.UserManager;
import com.veltarix.onelink.R;
import com.veltarix.onelink.core.models.User;
import com.veltarix.onelink.utils.OLHFont;
import com.veltarix.onelink.utils.OLHTextView;
import com.veltarix.onelink.utils.Utils;

import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEvent;
import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEventListener;

public class SigninActivity extends Activity {

    TextInputLayout email;
    TextInputLayout password;

    /**
     * Gaining focus hides any old error. Losing focus re-validates, and the message then stays
     * until the field is focused again.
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

    /**
     * Same focus rule as the email listener, applied to the password with Utils.passwordIsValid.
     */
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
     * Both fields are checked without stopping at the first failure, so the user sees every error
     * at once. A layout without an EditText counts as invalid but shows no message.
     */
    private View.OnClickListener signInBtnOnClickListener = v -> {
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

        if (isValid) {
            // Runs only after both checks pass. The email is normalized before it is stored, while
            // the password is kept exactly as typed.
            UserManager.getInstance().markTermsAccepted();

            UserManager.getInstance().currentUser.email = Utils.normalizeEmailString(email.getEditText().getText().toString());
            UserManager.getInstance().currentUser.password = password.getEditText().getText().toString();
            // Encoding is called after both credentials are assigned and before submit, so it
            // works on this attempt's values.
            UserManager.getInstance().currentUser.encodeAuthenticationInfo();
            AccountController.getInstance().submit(AccountController.AccountRequestType.signIn);
        }
    };

    /**
     * When the soft keyboard closes, focus is cleared from both fields so the lost-focus branch of
     * their listeners can run and show any validation error.
     */
    private KeyboardVisibilityEventListener keyboardVisibilityEventListener = isOpen -> {
        if(!isOpen) {
            email.clearFocus();
            password.clearFocus();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.signin);
        findViewById(R.id.signin_btn).setOnClickListener(signInBtnOnClickListener);

        email = (TextInputLayout) findViewById(R.id.email);
        setUpTextInputLayout(this, email, emailOnFocusChangeListener);

        // Prefills the email from the current user, trimmed, but only when a user exists and the
        // address is not blank. The password is never prefilled.
        User currentUser = UserManager.getInstance().currentUser;
        if (currentUser != null) {
            String emailAddress = currentUser.email;
            if (emailAddress != null && !emailAddress.trim().isEmpty()) {
                EditText emailField = email.getEditText();
                if (emailField != null) {
                    emailField.setText(emailAddress.trim());
                }
            }
        }

        password = (TextInputLayout) findViewById(R.id.password);
        setUpTextInputLayout(this, password, passwordOnFocusChangeListener);

        OLHTextView signup_Message = (OLHTextView) findViewById(R.id.signup_message);
        signup_Message.setMovementMethod(LinkMovementMethod.getInstance());
        // Only the text from "Sign" onward becomes a link, drawn in the oneLinkRed colour.
        signup_Message.setText(setClickablePart(getResources().getString(R.string.SIGN_UP_SUGGEST), "Sign", ContextCompat.getColor(this, R.color.oneLinkRed)), TextView.BufferType.SPANNABLE);

        OLHTextView forgotPassword = (OLHTextView) findViewById(R.id.forgotPassword);
        forgotPassword.setMovementMethod(LinkMovementMethod.getInstance());
        forgotPassword.setText(setClickablePart(getResources().getString(R.string.FORGOT_PASSWORD), "Password", ContextCompat.getColor(this, R.color.oneLinkRed)), TextView.BufferType.SPANNABLE);
        KeyboardVisibilityEvent.setEventListener(this, keyboardVisibilityEventListener);
    }

    /**
     * Focus lands on the inner EditText, not on the layout, so the EditText's events are forwarded
     * to the layout's listener. That listener is looked up at each event, so replacing it later
     * changes what runs.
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
     * Makes everything from the first match of search to the end of str clickable. For a
     * 20-character string with the match at index 12, the span covers 12 to 20. If search is
     * missing, the start falls back to 0 and the whole string is clickable.
     */
    private SpannableStringBuilder setClickablePart(final String str, final String search, final int color) {
        SpannableStringBuilder ssb = new SpannableStringBuilder(str);
        int startPos = str.indexOf(search);
        if (startPos < 0) {
            startPos = 0;
        }
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                // "Sign" hands over to account creation and finishes this activity. "Password"
                // opens recovery and leaves this activity running.
                switch (search) {
                    case "Sign":
                        AccountController.getInstance().transition(AccountController.AccountRequestType.createNamedUser);
                        SigninActivity.this.finish();
                        break;
                    case "Password":
                        ControllerDispatcher.showForgotPassword();
                        break;
                }
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                // Replaces the link colour with the given one and drops the default underline.
                ds.setColor(color);
                ds.setUnderlineText(false);
            }
        };
        ssb.setSpan(clickableSpan, startPos, str.length(), 0);
        return ssb;
    }

}

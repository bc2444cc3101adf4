/*
 * Collects a verification code and a new password entered twice, checks them as each field loses
 * focus and again when the change button is tapped, and on success stores the password on the
 * current user and submits an update-password request with the code. onCreate binds the three
 * TextInputLayout fields, and every listener reads those fields. Each field's inner EditText
 * forwards focus changes to its layout's listener, which clears the error on focus and validates
 * on blur. Closing the soft keyboard clears focus from all three fields, so blur validation runs
 * then too.
 */
package com.veltarix.onelink.Views;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.veltarix.onelink.Helpers.ControllerNavigation.ControllerDispatcher;
import com.veltarix.onelink.Managers.AccountController;
import com.veltarix.onelink.Managers.UserManager;
import com.veltarix.onelink.R;
import com.veltarix.onelink.utils.OLHFont;
import com.veltarix.onelink.utils.Utils;

import java.util.Objects;

import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEvent;
import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEventListener;

public class UpdatePasswordActivity extends Activity {

    /**
     * Bound in onCreate; null until then, and read by every listener below.
     */
    TextInputLayout verificationCode;
    TextInputLayout password;
    TextInputLayout confirmPassword;

    /**
     * Attached to the verification code field: gaining focus hides any error, and losing it flags
     * an error only when the text is empty or the layout has no EditText.
     */
    private View.OnFocusChangeListener emailOnFocusChangeListener = (view, hasFocus) -> {
        if (hasFocus) {
            verificationCode.setErrorEnabled(false);
        } else {
            if (verificationCode.getEditText() == null || Objects.equals(verificationCode.getEditText().getText().toString(), "")) {
                verificationCode.setErrorEnabled(true);
                verificationCode.setError("Please enter a verification code");
            }
        }
    };

    private View.OnFocusChangeListener passwordOnFocusChangeListener = (view, hasFocus) -> {
        if (hasFocus) {
            password.setErrorEnabled(false);
        } else {
            // Validation runs only when an EditText exists; the rule itself lives in
            // Utils.passwordIsValid.
            if (password.getEditText() != null) {
                if (!Utils.passwordIsValid(password.getEditText().getText().toString())) {
                    password.setErrorEnabled(true);
                    password.setError("Please enter a valid password");
                }
            }
        }
    };

    private View.OnFocusChangeListener confirmPasswordOnFocusChangeListener = (view, hasFocus) -> {
        if (hasFocus) {
            confirmPassword.setErrorEnabled(false);
        } else {
            if (password.getEditText() != null && confirmPassword.getEditText() != null) {
                // Compares exact strings, so "abc" and "abc " count as a mismatch, while two empty
                // fields match.
                if (!Objects.equals(password.getEditText().getText().toString(), confirmPassword.getEditText().getText().toString())) {
                    confirmPassword.setErrorEnabled(true);
                    confirmPassword.setError("Passwords do not match");
                }
            }
        }
    };

    /**
     * Re-runs all three checks whatever the focus state, so a tap with an untouched field still
     * fails; isValid starts true and any failed check clears it.
     */
    private View.OnClickListener changeBtnOnClickListener = v -> {
        boolean isValid = true;

        // An empty code fails here without setting an error message; only the focus listener shows
        // one.
        if (verificationCode.getEditText() == null || Objects.equals(verificationCode.getEditText().getText().toString(), "")) {
            isValid = false;
        }

        if (password.getEditText() != null) {
            if (!Utils.passwordIsValid(password.getEditText().getText().toString())) {
                isValid = false;
                password.setErrorEnabled(true);
                password.setError("Please enter a valid password");
            }
        } else {
            // A missing EditText counts as invalid, which guarantees getEditText() is non-null at
            // the submit step below.
            isValid = false;
        }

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
            // Get password input
            UserManager.getInstance().currentUser.password = password.getEditText().getText().toString();
            // Called only after the new password has been assigned, so it runs with the new value.
            UserManager.getInstance().currentUser.encodeAuthenticationInfo();

            // The verification code text goes with the request type; no result is handled here.
            AccountController.getInstance().submit(AccountController.AccountRequestType.updatePassword, verificationCode.getEditText().getText().toString());
        }
    };

    /**
     * Runs when the keyboard hides; clearing focus fires each field's blur branch, so errors
     * appear without the user tapping elsewhere.
     */
    private KeyboardVisibilityEventListener keyboardVisibilityEventListener = isOpen -> {
        if (!isOpen) {
            // Clear focus
            verificationCode.clearFocus();
            password.clearFocus();
            confirmPassword.clearFocus();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.update_password);

        findViewById(R.id.change_btn).setOnClickListener(changeBtnOnClickListener);

        verificationCode = findViewById(R.id.verificationCode);
        setUpTextInputLayout(this, verificationCode, emailOnFocusChangeListener);

        password = findViewById(R.id.password);
        setUpTextInputLayout(this, password, passwordOnFocusChangeListener);

        confirmPassword = findViewById(R.id.confirmPassword);
        setUpTextInputLayout(this, confirmPassword, confirmPasswordOnFocusChangeListener);

        // Registers against this activity so keyboard open and close events reach the listener
        // above.
        KeyboardVisibilityEvent.setEventListener(this, keyboardVisibilityEventListener);
    }

    /**
     * Applies the font and hooks up focus handling. Focus lands on the inner EditText, not the
     * layout, so the EditText's listener forwards each change to whatever listener the layout
     * holds; a layout without an EditText gets only the layout listener.
     */
    private void setUpTextInputLayout(Context context, TextInputLayout textInput, View.OnFocusChangeListener onFocusListener) {
        textInput.setTypeface(OLHFont.GOTHAM_BOOK.asTypeface(context));

        textInput.setOnFocusChangeListener(onFocusListener);
        if (textInput.getEditText() != null) {
            textInput.getEditText().setOnFocusChangeListener((v, hasFocus) -> textInput.getOnFocusChangeListener().onFocusChange(v, hasFocus));
        }
    }

    /**
     * Wraps str in one clickable span of the given colour; a click switches on search, and only
     * "Sign" does anything, opening sign-in.
     */
    private SpannableStringBuilder setClickablePart(String str, final String search, int color) {
        SpannableStringBuilder ssb = new SpannableStringBuilder(str);

        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View textView) {
                switch (search) {
                    case "Sign":
                        ControllerDispatcher.showSignIn();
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

        // The span runs from the first occurrence of search to the end of str, so search must
        // occur in str, because indexOf would otherwise return -1 as the start; for "Already a
        // member? Sign in" and "Sign", the span covers "Sign in".
        ssb.setSpan(clickableSpan, str.indexOf(search), str.length(), 0);
        return ssb;
    }
}

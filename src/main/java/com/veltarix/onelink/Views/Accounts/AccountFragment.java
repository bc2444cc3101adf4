/*
 * Shows one account's image and title, then a status line and a single action button. The button's
 * text and click depend on whether UserManager reports a logged-in user. newInstance stores the
 * item directly and also puts its type name in the arguments; onCreateView rebuilds the item from
 * that name only when the field is null. The title comes from
 * AccountsExpandableListViewAdapter.titleFor, so it matches the account list.
 */
package com.veltarix.onelink.Views.Accounts;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.veltarix.onelink.Managers.AccountController;
import com.veltarix.onelink.Managers.UserManager;
import com.veltarix.onelink.R;
import com.veltarix.onelink.utils.AccountType;
import com.veltarix.onelink.utils.AccountTypeItem;
import com.veltarix.onelink.utils.OLHButton;
import com.veltarix.onelink.utils.OLHFont;
import com.veltarix.onelink.utils.OLHTextView;

/**
 * Details of the OneLink account: who is signed in, with a button to sign out, or a button to
 * sign in when nobody is.
 */
public class AccountFragment extends Fragment {

    private static final String ARG_ACCOUNT_TYPE = "accountType";

    private AccountTypeItem item;

    public AccountFragment() {
        // Required empty public constructor
    }

    public static AccountFragment newInstance(AccountTypeItem item) {
        AccountFragment fragment = new AccountFragment();
        // Setting the field directly means a fresh fragment needs no rebuild; a fragment recreated
        // by the system has a null field and rebuilds from the arguments.
        fragment.item = item;
        // The type is kept in the arguments so a fragment recreated by the system can rebuild the
        // item.
        Bundle args = new Bundle();
        // name() pairs with AccountType.valueOf in onCreateView. If a constant is renamed,
        // arguments saved under the old name make valueOf throw IllegalArgumentException.
        args.putString(ARG_ACCOUNT_TYPE, item.type.name());
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (item == null) {
            String type = getArguments() != null ? getArguments().getString(ARG_ACCOUNT_TYPE) : null;
            // With no arguments or no stored type, the fragment falls back to the onelink account.
            item = new AccountTypeItem(type != null ? AccountType.valueOf(type) : AccountType.onelink);
        }

        View view = inflater.inflate(R.layout.fragment_account, container, false);

        ImageView image = view.findViewById(R.id.accountImage);
        // With no image id, the image view keeps whatever the layout gives it.
        if (item.imageID != null) {
            image.setImageResource(item.imageID);
        }

        OLHTextView title = view.findViewById(R.id.accountTitle);
        title.setTypeface(OLHFont.MONTSERRAT_REGULAR.asTypeface(inflater.getContext()));
        title.setText(AccountsExpandableListViewAdapter.titleFor(item));

        OLHTextView status = view.findViewById(R.id.accountStatus);
        status.setTypeface(OLHFont.MONTSERRAT_LIGHT.asTypeface(inflater.getContext()));

        OLHButton actionButton = view.findViewById(R.id.accountActionButton);
        actionButton.setTypeface(OLHFont.MONTSERRAT_BOLD.asTypeface(inflater.getContext()));

        UserManager userManager = UserManager.getInstance();
        if (userManager.isUserLoggedIn()) {
            String email = userManager.currentUser.email;
            // A null email gives plain "Signed in".
            status.setText(email != null ? "Signed in as " + email : "Signed in");
            actionButton.setText(R.string.SIGN_OUT_TEXT);
            actionButton.setOnClickListener(v -> signOut());
        } else {
            status.setText("You are not signed in.");
            actionButton.setText("Sign In");
            // Signing in is left to AccountController, which moves to its sign-in step.
            actionButton.setOnClickListener(v -> AccountController.getInstance().transition(AccountController.AccountRequestType.signIn));
        }
        return view;
    }

    /**
     * Signs out, which clears this user's local data, and goes back to the welcome screen.
     */
    private void signOut() {
        AccountController controller = AccountController.getInstance();
        // The sign-out request is submitted before the transition to the welcome screen.
        controller.submit(AccountController.AccountRequestType.signOut);
        controller.transition(AccountController.AccountRequestType.welcome);
    }
}

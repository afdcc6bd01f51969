// Stand-in for the Facebook SDK's login activity (Facebook login needs Facebook's servers): it
// answers at once with the first account the device holds (Android's AccountManager), its name as
// the id and, when the "email" permission was asked, as the email; it cancels when there is none.
package com.facebook;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;

public class FacebookActivity extends Activity {
    public static final String EXTRA_PERMISSIONS = "facebook.permissions";
    public static final String EXTRA_ID = "facebook.id";
    public static final String EXTRA_EMAIL = "facebook.email";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Account[] accounts = AccountManager.get(this).getAccounts();
        ArrayList<String> permissions = getIntent().getStringArrayListExtra(EXTRA_PERMISSIONS);
        if (accounts.length == 0) {
            setResult(RESULT_CANCELED);
        } else {
            Intent data = new Intent().putExtra(EXTRA_ID, accounts[0].name);
            if (permissions != null && permissions.contains("email")) {
                data.putExtra(EXTRA_EMAIL, accounts[0].name);
            }
            setResult(RESULT_OK, data);
        }
        finish();
    }
}

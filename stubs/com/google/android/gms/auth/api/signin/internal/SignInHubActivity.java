// Stand-in for Google sign-in's account chooser activity (Google sign-in needs Play services): it
// answers at once with the first account the device holds (Android's AccountManager), its name as
// both id and email, or cancels when the device holds none.
package com.google.android.gms.auth.api.signin.internal;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class SignInHubActivity extends Activity {
    public static final String EXTRA_ID = "signin.id";
    public static final String EXTRA_EMAIL = "signin.email";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Account[] accounts = AccountManager.get(this).getAccounts();
        if (accounts.length == 0) {
            setResult(RESULT_CANCELED);
        } else {
            Intent data = new Intent().putExtra(EXTRA_ID, accounts[0].name);
            if (getIntent().getBooleanExtra(EXTRA_EMAIL, false)) {
                data.putExtra(EXTRA_EMAIL, accounts[0].name);
            }
            setResult(RESULT_OK, data);
        }
        finish();
    }
}

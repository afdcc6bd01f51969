// Stand-in for Google sign-in's GoogleSignInClient (Google sign-in needs Play services): its sign-in
// intent opens the stand-in chooser, SignInHubActivity.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.auth.api.signin.internal.SignInHubActivity;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class GoogleSignInClient {
    private final Activity activity;
    private final GoogleSignInOptions options;

    GoogleSignInClient(Activity activity, GoogleSignInOptions options) {
        this.activity = activity;
        this.options = options;
    }

    public Intent getSignInIntent() {
        return new Intent(activity, SignInHubActivity.class)
                .putExtra(SignInHubActivity.EXTRA_EMAIL, options.requestEmail);
    }

    /** The stand-in keeps no signed-in account, so signing out has nothing to forget. */
    public Task<Void> signOut() {
        return Tasks.forResult(null);
    }
}

/*
 * Stand-in for Google Play services' com.google.android.gms.auth.api.signin.GoogleSignInApi (what
 * Auth.GoogleSignInApi is), with only the members this app calls. The real one opens Google's
 * account chooser in the Google Play services app and gets the ID token from Google's servers;
 * neither is here.
 */
package com.google.android.gms.auth.api.signin;

import android.content.Intent;
import android.net.Uri;
import android.support.annotation.NonNull;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.OptionalPendingResult;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;

/**
 * Google sign-in, read from the screen that answers the sign-in Intent.
 * <p>
 * getSignInIntent gives an Intent with the action {@code com.google.android.gms.auth.GOOGLE_SIGN_IN}.
 * Whatever answers it (the sign-in screen) returns the account in the result Intent as String
 * extras: {@code "email"}, {@code "displayName"}, {@code "photoUrl"} and {@code "idToken"}.
 * getSignInResultFromIntent reads them; no Intent (the screen was left with Back), or one with
 * neither an e-mail nor an ID token, is a failed sign-in.
 * <p>
 * As the Google Play services app keeps the signed-in account on the device, this keeps the last
 * account signed in for the process: silentSignIn answers with it (or fails with SIGN_IN_REQUIRED
 * when there is none), signOut and revokeAccess forget it. All results are there at once.
 */
public final class GoogleSignInApi {
    private static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";

    private static final int SUCCESS = 0;
    private static final int SIGN_IN_REQUIRED = 4;
    private static final int SIGN_IN_CANCELLED = 12501;

    private GoogleSignInAccount signedInAccount;

    public GoogleSignInApi() {
    }

    public Intent getSignInIntent(GoogleApiClient client) {
        return new Intent(ACTION_SIGN_IN);
    }

    public GoogleSignInResult getSignInResultFromIntent(Intent data) {
        if (data == null) {
            return new GoogleSignInResult(null, new Status(SIGN_IN_CANCELLED));
        }
        String email = data.getStringExtra("email");
        String idToken = data.getStringExtra("idToken");
        if (email == null && idToken == null) {
            return new GoogleSignInResult(null, new Status(SIGN_IN_CANCELLED));
        }
        String photoUrl = data.getStringExtra("photoUrl");
        GoogleSignInAccount account = new GoogleSignInAccount(idToken, email,
                data.getStringExtra("displayName"), photoUrl == null ? null : Uri.parse(photoUrl));
        synchronized (this) {
            signedInAccount = account;
        }
        return new GoogleSignInResult(account, new Status(SUCCESS));
    }

    public synchronized OptionalPendingResult<GoogleSignInResult> silentSignIn(GoogleApiClient client) {
        if (signedInAccount == null) {
            return new DoneResult<>(new GoogleSignInResult(null, new Status(SIGN_IN_REQUIRED)));
        }
        return new DoneResult<>(new GoogleSignInResult(signedInAccount, new Status(SUCCESS)));
    }

    public synchronized PendingResult<Status> signOut(GoogleApiClient client) {
        signedInAccount = null;
        return new DoneResult<>(new Status(SUCCESS));
    }

    public synchronized PendingResult<Status> revokeAccess(GoogleApiClient client) {
        signedInAccount = null;
        return new DoneResult<>(new Status(SUCCESS));
    }

    /**
     * A result that is there from the start; a callback gets it at once.
     */
    private static final class DoneResult<R extends Result> extends OptionalPendingResult<R> {
        private final R result;

        DoneResult(R result) {
            this.result = result;
        }

        @Override
        public boolean isDone() {
            return true;
        }

        @Override
        public R get() {
            return result;
        }

        @Override
        public R await() {
            return result;
        }

        @Override
        public void setResultCallback(@NonNull ResultCallback<? super R> callback) {
            callback.onResult(result);
        }
    }
}

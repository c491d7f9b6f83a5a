/*
 * Stand-in for google-api-client-android's GoogleAccountCredential (same name, so it is found
 * before the library's): the real one gets its access token from Google Play services
 * (GoogleAuthUtil), which is absent under Robolectric. This one gives every Drive request the
 * signed-in account's stand-in token, as the members that DriveHelper calls.
 */
package com.google.api.client.googleapis.extensions.android.gms.auth;

import android.accounts.Account;
import android.content.Context;

import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.HttpRequestInitializer;

import java.util.Collection;

public class GoogleAccountCredential implements HttpRequestInitializer {
    private Account selectedAccount;

    public static GoogleAccountCredential usingOAuth2(Context context, Collection<String> scopes) {
        // Context and scopes are ignored; the library's credential keeps both to fetch tokens.
        return new GoogleAccountCredential();
    }

    public final GoogleAccountCredential setSelectedAccount(Account selectedAccount) {
        this.selectedAccount = selectedAccount;
        return this;
    }

    public final Account getSelectedAccount() {
        return selectedAccount;
    }

    @Override
    public void initialize(HttpRequest request) {
        request.getHeaders().setAuthorization("Bearer stand-in-token-of-" + selectedAccount.name);
    }
}

/*
 * The authenticator for this app's account type, which AccountManager needs before
 * RotaCalPlugin.ensureAccount can add the calendar account. The account has no credentials, so
 * every request answers with nothing.
 */
package app.calrirel;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

/**
 * The service's only job is to hand AccountManager an authenticator's binder for this account
 * type.
 */
public class CalendarAccountService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        // Each bind builds a new Authenticator and returns its binder. None of its methods keeps
        // state, so separate instances answer alike.
        return new Authenticator(this).getIBinder();
    }

    /**
     * Every override returns null at once and never uses the AccountAuthenticatorResponse. So no
     * request to this authenticator yields a result bundle, whether it adds an account, confirms
     * or updates credentials, fetches a token or label, or checks features.
     */
    static class Authenticator extends AbstractAccountAuthenticator {
        Authenticator(Context ctx) { super(ctx); }

        @Override public Bundle editProperties(AccountAuthenticatorResponse r, String type) { return null; }
        @Override public Bundle addAccount(AccountAuthenticatorResponse r, String type, String tokenType,
                                           String[] features, Bundle options) { return null; }
        @Override public Bundle confirmCredentials(AccountAuthenticatorResponse r, Account a, Bundle options) { return null; }
        @Override public Bundle getAuthToken(AccountAuthenticatorResponse r, Account a, String tokenType,
                                             Bundle options) { return null; }
        @Override public String getAuthTokenLabel(String tokenType) { return null; }
        @Override public Bundle updateCredentials(AccountAuthenticatorResponse r, Account a, String tokenType,
                                                  Bundle options) { return null; }
        @Override public Bundle hasFeatures(AccountAuthenticatorResponse r, Account a, String[] features) { return null; }
    }
}

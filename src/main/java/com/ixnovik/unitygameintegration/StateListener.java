/*
 * SocialImpl calls these on every registered listener when sign-in state changes.
 */
package com.ixnovik.unitygameintegration;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

public interface StateListener {
    void onConnected(GoogleSignInAccount account);
    void onDisconected();
}

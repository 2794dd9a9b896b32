// Stand-in for the Facebook SDK's AccessToken: the token a sign-in hands back, for one account and
// the permissions granted with it.
package com.facebook;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

public class AccessToken {

    private final String token;
    final String userId;
    final Set<String> permissions;

    public AccessToken(String token, String userId, Collection<String> permissions) {
        this.token = token;
        this.userId = userId;
        this.permissions = new HashSet<>(permissions);
    }

    public String getToken() {
        return token;
    }
}

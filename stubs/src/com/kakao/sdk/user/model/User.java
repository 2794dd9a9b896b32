// Stand-in for the Kakao SDK's User (com.kakao.sdk.user): the signed-in account.
package com.kakao.sdk.user.model;

public class User {

    private final Long id;

    public User(Long id) {
        this.id = id;
    }

    public Long getId() {
        return id;
    }
}

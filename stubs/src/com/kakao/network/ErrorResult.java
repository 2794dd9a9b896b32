// Stand-in for the Kakao SDK's ErrorResult (com.kakao.network): why a request failed.
package com.kakao.network;

public class ErrorResult {

    private final String message;

    public ErrorResult(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        return "ErrorResult{" + message + "}";
    }
}

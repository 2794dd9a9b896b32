// Stand-in for the Kakao SDK's KakaoLinkResponse (com.kakao.kakaolink.v2): the answer to a sent
// message, carrying the message as it was sent.
package com.kakao.kakaolink.v2;

public class KakaoLinkResponse {

    private final String sentMessage;

    KakaoLinkResponse(String sentMessage) {
        this.sentMessage = sentMessage;
    }

    @Override
    public String toString() {
        return "KakaoLinkResponse{" + sentMessage + "}";
    }
}

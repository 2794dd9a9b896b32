/*
 * Keeps the login state in PreferenceStore rather than in fields, so every getter reads the stored
 * value and the single instance carries no data of its own. set stores the ids and grade after
 * login. setUserName adds the name, either directly or by sending a NameRequest with the saved
 * cookies. The cookie helpers keep one "name=value; name=value" string, which updateCookies edits
 * in place. logout blanks every key, and isLogOn checks only the member id.
 */
package app.data;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import app.api.request.NameRequest;
import app.base.PreferenceStore;
import app.booking.model.MemberProfile;
import app.network.NetworkTask;
import app.network.RequestDispatcher;
import app.network.ResponseListener;

/**
 * 로그인 세션: 회원 id, 세션 값, 등급, 이름, 서버 쿠키. PreferenceStore 에 저장되어 앱을 다시 켜도 남는다.
 */
public class UserSession {

    public interface UserNameCallback {
        void onFinished(int resultCode);
    }

    private static UserSession sInstance;

    /**
     * Synchronized so that two threads asking at once cannot create two instances.
     */
    public static synchronized UserSession getsInstance() {
        if (sInstance == null) {
            sInstance = new UserSession();
        }
        return sInstance;
    }

    private PreferenceStore store() {
        return PreferenceStore.getInstance();
    }

    /**
     * 세션을 비운다.
     */
    public void init() {
        logout();
    }

    /**
     * Keys are set to "" rather than removed, so every getter afterwards returns "" and isLogOn
     * returns false.
     */
    public void logout() {
        store().putString("SESSION_MEMBER_ID", "");
        store().putString("SESSION_MEMBER_ID_SESS", "");
        store().putString("SESSION_GRADE", "");
        store().putString("SESSION_USER_NAME", "");
        store().putString("SESSION_COOKIES", "");
    }

    public boolean isLogOn() {
        return !TextUtils.isEmpty(getUserId());
    }

    public String getUserId() {
        return store().getString("SESSION_MEMBER_ID", "");
    }

    public String getUserName() {
        return store().getString("SESSION_USER_NAME", "");
    }

    /**
     * Leaves the user name and cookies as they were; callers update those separately.
     */
    public void set(String memberId, String memberIdSess, String grade) {
        store().putString("SESSION_MEMBER_ID", memberId);
        store().putString("SESSION_MEMBER_ID_SESS", memberIdSess);
        store().putString("SESSION_GRADE", grade);
    }

    /**
     * 저장된 쿠키 문자열 안의 auth_memberid, auth_memberid_sess 값을 바꾸거나 더한다.
     */
    public void updateCookies(String memberId, String memberIdSess) {
        // Example: "a=1; auth_memberid=x" becomes "a=1; auth_memberid=y; auth_memberid_sess=z". An
        // existing key keeps its place because parse returns a LinkedHashMap.
        Map<String, String> cookies = parse(getCookie());
        cookies.put("auth_memberid", memberId);
        cookies.put("auth_memberid_sess", memberIdSess);
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> cookie : cookies.entrySet()) {
            if (sb.length() > 0) {
                sb.append("; ");
            }
            sb.append(cookie.getKey()).append('=').append(cookie.getValue());
        }
        setCookies(sb.toString());
    }

    /**
     * CookieManager 가 돌려준 "a=1; b=2" 형태의 쿠키 문자열을 저장한다.
     */
    public void setCookies(String cookies) {
        store().putString("SESSION_COOKIES", cookies == null ? "" : cookies);
    }

    public String getCookie() {
        return store().getString("SESSION_COOKIES", "");
    }

    /**
     * 쿠키 하나를 "name=value" 로 돌려준다. 없으면 빈 문자열.
     */
    public String getCookie(String name) {
        // Example: with "a=1; b=2" stored, getCookie("b") returns "b=2".
        String value = parse(getCookie()).get(name);
        return value == null ? "" : name + "=" + value;
    }

    /**
     * WebView.loadUrl 에 함께 보낼 헤더.
     */
    public Map<String, String> getCookieMap() {
        Map<String, String> headers = new HashMap<>();
        headers.put("Cookie", getCookie());
        return headers;
    }

    public boolean hasCookies() {
        return !TextUtils.isEmpty(getCookie());
    }

    public void setUserName(MemberProfile profile) {
        store().putString("SESSION_USER_NAME", profile.name);
    }

    /**
     * 서버에서 회원 이름을 받아 저장한 뒤 callback 을 부른다. callback 은 네트워크 스레드에서 불린다.
     */
    public void setUserName(final UserNameCallback callback) {
        // The callback runs for every result code, but the name is stored only on code 1, when the
        // response is cast to MemberProfile.
        NameRequest request = new NameRequest(new ResponseListener() {
            @Override
            public void onNetworkFinished(NetworkTask task, int code, Object response) {
                if (code == 1) {
                    setUserName((MemberProfile) response);
                }
                callback.onFinished(code);
            }
        });
        request.setCookie(getCookie());
        RequestDispatcher.getInstance().add(request);
    }

    private static Map<String, String> parse(String cookies) {
        Map<String, String> map = new LinkedHashMap<>();
        if (!TextUtils.isEmpty(cookies)) {
            for (String part : cookies.split(";")) {
                int index = part.indexOf('=');
                // index > 0 skips pieces with no '=' or with an empty name. Only the first '='
                // splits, so a value may itself contain '='. A repeated name keeps its first
                // position but takes the last value.
                if (index > 0) {
                    map.put(part.substring(0, index).trim(), part.substring(index + 1).trim());
                }
            }
        }
        return map;
    }
}

/*
 * Caches three login URLs in preferences: find id/password, join, and non-member login. set parses
 * a login response and stores each URL it supplies. It writes a fixed default for any URL that is
 * empty, for all three when login_etc is absent, and for all three when parsing fails. get reads
 * one URL back by index with the same defaults, so callers get a URL whether or not set has run.
 */
package app.data;

import android.text.TextUtils;

import app.base.PreferenceStore;
import app.data.response.LoginResponse;
import app.log.Logger2;
import app.net.query.JsonUtil;

public final class LoginUrls {

    public static void set(String value) {
        Logger2.debug("LoginEtc:"+value);
        LoginResponse login = new LoginResponse();

        try {
            // Any exception from parsing, not only JSON errors, is caught below and resets all
            // three keys to their defaults.
            JsonUtil.parse(login, value);

            if (null != login.login_etc) {
                // Each URL is checked on its own. A response with only join filled keeps that
                // value and writes defaults for the other two.
                if (!TextUtils.isEmpty(login.login_etc.find_idpw)) {
                    PreferenceStore.getInstance().putString(
                            "LOGINETC_FIND_IDPW", login.login_etc.find_idpw);
                } else {
                    PreferenceStore.getInstance().putString(
                            "LOGINETC_FIND_IDPW", "https://service.example/m/?pn=member.find_idpw.form");
                }

                if (!TextUtils.isEmpty(login.login_etc.join)) {
                    PreferenceStore.getInstance().putString(
                            "LOGINETC_JOIN", login.login_etc.join);
                } else {
                    PreferenceStore.getInstance().putString(
                            "LOGINETC_JOIN", "https://service.example/m/?pn=member.join.form");
                }

                if (!TextUtils.isEmpty(login.login_etc.login_nonmember)) {
                    PreferenceStore.getInstance().putString(
                            "LOGINETC_LOGIN_NONMEMBER", login.login_etc.login_nonmember);
                } else {
                    PreferenceStore.getInstance().putString(
                            "LOGINETC_LOGIN_NONMEMBER", "https://service.example/m/?pn=shop.order.form&no_user=Y");
                }

            } else {
                // When login_etc is missing from the response, all three defaults are written,
                // replacing any URLs stored earlier.
                PreferenceStore.getInstance().putString(
                        "LOGINETC_FIND_IDPW", "https://service.example/m/?pn=member.find_idpw.form");
                PreferenceStore.getInstance().putString(
                        "LOGINETC_JOIN", "https://service.example/m/?pn=member.join.form");
                PreferenceStore.getInstance().putString(
                        "LOGINETC_LOGIN_NONMEMBER", "https://service.example/m/?pn=shop.order.form&no_user=Y");
            }
        } catch (Exception e) {
            e.printStackTrace();
            PreferenceStore.getInstance().putString(
                    "LOGINETC_FIND_IDPW", "https://service.example/m/?pn=member.find_idpw.form");
            PreferenceStore.getInstance().putString(
                    "LOGINETC_JOIN", "https://service.example/m/?pn=member.join.form");
            PreferenceStore.getInstance().putString(
                    "LOGINETC_LOGIN_NONMEMBER", "https://service.example/m/?pn=shop.order.form&no_user=Y");
        }
    }

    /**
     * type 0 is find id/password, 1 is join and 2 is non-member login. Any other value returns an
     * empty string.
     */
    public static String get(int type) {
        String value = "";
        switch(type) {
            case 0:
                value = PreferenceStore.getInstance().
                        getString("LOGINETC_FIND_IDPW", "https://service.example/m/?pn=member.find_idpw.form");
                break;
            case 1:
                value = PreferenceStore.getInstance().
                        getString("LOGINETC_JOIN", "https://service.example/m/?pn=member.join.form");
                break;
            case 2:
                value = PreferenceStore.getInstance().
                        getString("LOGINETC_LOGIN_NONMEMBER", "https://service.example/m/?pn=shop.order.form&no_user=Y");
                break;
        }

        return value;
    }
}

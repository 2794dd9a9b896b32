/*
 * Maps a deep link's pn query parameter to a pair made of a fixed Korean label and a screen name
 * from string resources. The URL is parsed with Uri, the parameter is logged, and the first
 * matching branch decides the result. A missing or unmatched pn yields null, so callers must check
 * the result before use.
 */
package app.util;

import android.content.Context;
import android.net.Uri;
import android.util.Pair;

import com.torsarix.android.R;

import app.log.Logger2;

public class DeepLinkParser {
    public static Pair<String, String> parse(Context context, String url) {
        Uri uri = Uri.parse(url);
        // getQueryParameter returns null when pn is absent; because each equals call is made on
        // the constant, a null pn simply matches nothing.
        String pn = uri.getQueryParameter("pn");
        Logger2.error("PN:" + pn);

        if ("mypage.wish.list".equals(pn)) {
            // first holds the Korean label and second the resource string for the matched screen.
            return new Pair<>("찜한상품", context.getResources().getString(R.string.analytics_screen_wish));
        } else if ("mypage.order.list".equals(pn)) {
            return new Pair<>("주문내역", context.getResources().getString(R.string.analytics_screen_order_list));
        } else if ("mypage.order.view".equals(pn)) {
            return new Pair<>("주문내역 상세", context.getResources().getString(R.string.analytics_screen_order_detail));
        } else if ("mypage.order_num.form".equals(pn)) {
            return new Pair<>("주문내역 조회", context.getResources().getString(R.string.analytics_screen_order_num));
        } else if ("mypage.point.form".equals(pn)) {
            return new Pair<>("포인트", context.getResources().getString(R.string.analytics_screen_point));
        } else if ("board.list".equals(pn)) {
            return new Pair<>("오늘의이벤트", context.getResources().getString(R.string.analytics_screen_event));
        } else if ("board.view".equals(pn)) {
            return new Pair<>("오늘의이벤트 보기", context.getResources().getString(R.string.analytics_screen_event_detail));
        } else if ("board.list".equals(pn)) {
            return new Pair<>("고객센터", context.getResources().getString(R.string.analytics_screen_customer_center));
        }

        return null;
    }
}

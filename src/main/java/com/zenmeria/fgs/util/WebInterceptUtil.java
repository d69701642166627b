package com.zenmeria.fgs.util;

import android.net.Uri;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public class WebInterceptUtil {
    private static final String PREFIX = "fgs://foguanggo?";
    private static String parameter;

    public static final String FUNC = "func";
    public static final String NETWORK_STATUS = "networkStatus";
    public static final String IMGURL = "imgUrl";
    public static final String LOGIN = "login";
    public static final String CALLBACK = "callback";
    public static final String USER_INFO = "userInfo";
    public static final String CLOSE_WEB_VIEW = "closewebview";
    public static final String BACK_APP = "backApp";
    public static final String APPPAGEID = "appPageId";
    public static final String REDEEM_COUPON_ERROR = "redeemCouponError";
    public static final String SHARE = "share";
    public static final String WEB_READY = "webready";
    public static final String WRITELIST = "writeList";
    public static final String READLIST = "readList";
    public static final String PRACTICEID = "practiceId";
    public static final String COMPLETE_PRACTICE = "completePractice";
    public static final String WRALKDETAIL = "walkDetail";

    public static boolean isIntercept(String url) {
        if (url.startsWith(PREFIX)) {
            // The query text is kept in a static field, so getValue reads whichever URL was
            // matched last.
            parameter = url.substring(PREFIX.length());
            return true;
        }
        return false;
    }

    public static String getValue(String key) {
        Map<String, String> map = new HashMap<>();
        // A pair without "=" or with nothing after it has the value ""; values are not
        // URL-decoded and a repeated key keeps its last value.
        String[] pars = parameter.split("&");
        for (String p : pars) {
            String[] entry = p.split("=");
            map.put(entry[0], entry.length > 1 ? entry[1] : "");
        }
        // Returns null for a key absent from the query.
        return map.get(key);
    }

    /**
     * Whether the page at pageUrl is of the site a screen opened (same scheme, host and port), so
     * that only that site's pages are handed the user's id and session.
     */
    public static boolean isSameOrigin(String pageUrl, String startUrl) {
        if (TextUtils.isEmpty(pageUrl) || TextUtils.isEmpty(startUrl)) {
            return false;
        }
        Uri page = Uri.parse(pageUrl);
        Uri start = Uri.parse(startUrl);
        String pageScheme = page.getScheme();
        String startScheme = start.getScheme();
        String pageHost = page.getHost();
        String startHost = start.getHost();
        boolean sameScheme = pageScheme == null ? startScheme == null
                : pageScheme.equalsIgnoreCase(startScheme);
        boolean sameHost = pageHost == null ? startHost == null
                : pageHost.equalsIgnoreCase(startHost);
        return sameScheme && sameHost && page.getPort() == start.getPort();
    }
}

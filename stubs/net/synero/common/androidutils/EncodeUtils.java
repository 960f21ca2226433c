// Stand-in for EncodeUtils of the maker's utility library net.synero.common.androidutils (no
// registry serves it): a small working replacement of the members this app calls, written for
// this build.
package net.synero.common.androidutils;

import java.net.URLEncoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EncodeUtils {
    private static final Pattern NON_ASCII = Pattern.compile("[^\\x00-\\x7F]+");

    /**
     * Percent-encodes the non-ASCII (e.g. Chinese) parts of a url in the given charset and leaves
     * the rest as is: "http://h/雷达.png" gives "http://h/%E9%9B%B7%E8%BE%BE.png" for utf-8.
     */
    public static String encodeUrlContainChinese(String url, String charset) {
        try {
            Matcher m = NON_ASCII.matcher(url);
            StringBuffer sb = new StringBuffer();
            while (m.find()) {
                m.appendReplacement(sb, URLEncoder.encode(m.group(), charset));
            }
            m.appendTail(sb);
            return sb.toString();
        } catch (java.io.UnsupportedEncodingException e) {
            return url;
        }
    }
}

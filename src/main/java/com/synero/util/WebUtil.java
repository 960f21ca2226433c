/*
 * Two independent HTTP helpers. ReadUrlCon makes a blocking GET and returns the whole body as
 * UTF-8 text, or null on any status but 200 or an I/O failure, disconnecting either way. encodeUrl
 * percent-encodes only non-ASCII characters and spaces in one pass, leaving separators and @...@
 * placeholders as they are.
 */
package com.synero.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * 网络访问工具
 */
public class WebUtil {

    /**
     * GET 请求 url，返回 UTF-8 解码的响应内容；失败返回 null。Blocks: call it off the main thread.
     */
    public static String ReadUrlCon(String url) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int len;
            while ((len = in.read(buf)) != -1) {
                out.write(buf, 0, len);
            }
            in.close();
            // Decoding the collected bytes at once keeps a multi-byte UTF-8 character intact even
            // when a 4096-byte read split it.
            return out.toString("UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * 对 url 中的非 ASCII 字符和空格按 charset 编码，其余字符（包括 :/?&=@ 和占位符）保持不变，
     * 例如 "http://h/a?t=防汛&p=@pi@" 得到 "http://h/a?t=%E9%98%B2%E6%B1%9B&p=@pi@"。
     */
    public static String encodeUrl(String url, String charset) {
        StringBuilder sb = new StringBuilder();
        try {
            for (int i = 0; i < url.length(); i++) {
                char c = url.charAt(i);
                if (c > 0x7f || c == ' ') {
                    // A surrogate pair is encoded as one character.
                    int end = Character.isHighSurrogate(c) && i + 1 < url.length() ? i + 2 : i + 1;
                    // URLEncoder writes a space as '+', swapped here for %20; only spaces and
                    // non-ASCII text reach the encoder, so a literal '+' in the URL is never
                    // touched.
                    sb.append(URLEncoder.encode(url.substring(i, end), charset).replace("+", "%20"));
                    i = end - 1;
                } else {
                    sb.append(c);
                }
            }
        } catch (UnsupportedEncodingException e) {
            // An unsupported charset name returns the input unchanged, never a half-encoded
            // string.
            return url;
        }
        return sb.toString();
    }
}

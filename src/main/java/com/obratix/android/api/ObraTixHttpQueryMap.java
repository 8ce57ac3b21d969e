/*
 * Builds signed request queries from a TreeMap of string keys and values. Because the map keeps
 * keys in sorted order, the signature and the appended parameters follow that order.
 * getSignedQuery joins the encoded pairs and takes an MD5 hex digest over that string followed by
 * the app secret. appendToUri computes that sign, appends every pair plus "sign" to a Uri.Builder,
 * then rewrites the whole encoded query.
 */
package com.obratix.android.api;

import android.net.Uri;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

public class ObraTixHttpQueryMap extends TreeMap {

    private static final long serialVersionUID = 1571914964755678685L;
    /**
     * Rewrites an already-encoded string so spaces read %20 and * ! ( ) ' are percent-encoded,
     * while %7E turns back into ~. For example, URLEncoder gives "a+b*" for "a b*", which becomes
     * "a%20b%2A".
     */
    private String encodeQueryValue(String string) {
        return string.replace("+", "%20")
                .replace("*", "%2A")
                .replace("%7E", "~")
                .replace("!", "%21")
                .replace("(", "%28")
                .replace(")", "%29")
                .replace("'", "%27");
    }

    public void appendToUri(Uri.Builder uriBuilder, String appSecret) throws UnsupportedEncodingException, NoSuchAlgorithmException {
        SignedQuery signedQuery = getSignedQuery(appSecret);
        for (Map.Entry entry : (java.util.Set<Map.Entry>) this.entrySet()) {
            uriBuilder.appendQueryParameter((String) entry.getKey(), (String) entry.getValue());
        }
        uriBuilder.appendQueryParameter("sign", signedQuery.sign);
        // Applies the same rewriting to the builder's encoded output, whose escaping of these
        // characters differs from URLEncoder's.
        uriBuilder.encodedQuery(encodeQueryValue(uriBuilder.build().getEncodedQuery()));
    }

    /**
     * Keys are sorted with their original case but lowercased in the output. For example, {b:"2",
     * A:"x y"} sorts "A" before "b" and gives "a=x%20y&b=2", whose MD5 together with the secret is
     * the sign.
     */
    public SignedQuery getSignedQuery(String appSecret) throws UnsupportedEncodingException, NoSuchAlgorithmException {
        SignedQuery signedQuery = new SignedQuery();

        StringBuilder sb = new StringBuilder();
        for (Map.Entry entry : (java.util.Set<Map.Entry>) this.entrySet()) {
            String key = (String) entry.getKey();
            String value = encodeQueryValue(URLEncoder.encode((String) entry.getValue(), "UTF-8"));
            sb.append(key.toLowerCase(Locale.US)).append('=').append(value).append('&');
        }
        // Drops the trailing '&'. An empty map gives an empty query, so the digest covers the
        // secret alone.
        int len = sb.length();
        if (len > 0) {
            sb.deleteCharAt(len - 1);
        }
        signedQuery.query = sb.toString();
        MessageDigest md = MessageDigest.getInstance("MD5");
        md.reset();
        md.update(signedQuery.query.getBytes("UTF-8"));
        md.update(appSecret.getBytes("UTF-8"));
        StringBuffer sb2 = new StringBuffer();
        byte[] sign = md.digest();
        for (int i = 0; i < sign.length; i++) {
            // Masking makes each byte 0 to 255, and padding keeps two digits per byte: -1 gives
            // "ff" and 5 gives "05", so 16 digest bytes give 32 characters.
            int temp = sign[i] & 0xFF;
            if (temp < 0x10) {
                sb2.append('0');
            }
            sb2.append(Integer.toHexString(temp));
        }
        signedQuery.sign = sb2.toString().toLowerCase(Locale.US);
        return signedQuery;
    }

    private static class SignedQuery {

        String query;
        String sign;
    }
}

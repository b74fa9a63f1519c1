/*
 * Collects key/value pairs in insertion order and renders them as a URL-encoded query string; a
 * repeated key is kept as a separate pair.
 */
package com.rallalia.base.http;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/** Query parameters, kept in the order added. */
public class HttpParam {
    private final List<String[]> params = new ArrayList<>();

    public void addParam(String key, String value) {
        // A null value is stored as empty, giving "key=" in the query.
        params.add(new String[]{key, value == null ? "" : value});
    }

    /** URL-encoded key=value pairs joined by '&'. */
    public String getQueryString() {
        StringBuilder query = new StringBuilder();
        try {
            for (String[] param : params) {
                if (query.length() > 0) {
                    query.append('&');
                }
                // URLEncoder turns a space into '+' and '&' into %26, so the pair ("a b", "x&y")
                // becomes a+b=x%26y.
                query.append(URLEncoder.encode(param[0], "UTF-8")).append('=').append(URLEncoder.encode(param[1], "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        return query.toString();
    }
}

/*
 * Chainable wrapper around a StringBuilder for assembling URLs, where each append returns the same
 * builder.
 */
package app.util;

import java.net.URLEncoder;

public class UrlBuilder {
    private StringBuilder builder;

    public UrlBuilder() {
        this.builder = new StringBuilder();
    }

    public UrlBuilder(CharSequence text) {
        this.builder = new StringBuilder(text);
    }

    public <T> UrlBuilder append(T value) {
        this.builder.append(value);
        return this;
    }

    public UrlBuilder appendEncoded(String value) {
        // The one-argument URLEncoder form-encodes with the platform default charset, so "a b&c"
        // becomes "a+b%26c".
        this.builder.append(URLEncoder.encode(value));
        return this;
    }

    @Override
    public String toString() {
        return this.builder.toString();
    }
}

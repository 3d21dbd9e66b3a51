package com.vivo.unionsdk;

/**
 * Addresses of the union server. Each constant is a path under one base URL, which is read from
 * the system property "union.base.url" at the moment a request is made (default
 * https://union.example); HttpRequest and IconLoader resolve the paths through url().
 */
public class ApiUrls {
    public static final String BASE_URL_PROPERTY = "union.base.url";
    private static final String DEFAULT_BASE_URL = "https://union.example";

    public static final String LOGIN = "/api/login";
    public static final String CONFIG = "/api/config";
    public static final String ACCOUNT_STATE = "/api/account/state";
    public static final String REPORT = "/api/report";
    public static final String SHORTCUTS = "/api/shortcuts";
    public static final String PAY_VERIFY = "/api/pay/verify";

    private ApiUrls() {
    }

    private static String getBaseUrl() {
        String base = System.getProperty(BASE_URL_PROPERTY, DEFAULT_BASE_URL);
        return base.endsWith("/") ? base.substring(0, base.length() - 1) : base;
    }

    // A path starting with "/" is placed under the base; a full URL is returned as it is.
    public static String url(String pathOrUrl) {
        if (pathOrUrl != null && pathOrUrl.startsWith("/")) {
            return getBaseUrl() + pathOrUrl;
        }
        return pathOrUrl;
    }
}

package com.example.alexhorror.config;

import java.net.URI;
import java.util.Locale;

/**
 * Where the outside services are reached: the JVM property {@code alexhorror.<service>.baseUrl}, else the environment
 * variable {@code ALEX_<SERVICE>_BASE_URL}, else the service's own host.
 */
public final class ServiceUrls {
    private ServiceUrls() {
    }

    /** The base URL of {@code service} (e.g. "groq"); {@code ownHost} when neither setting is given. */
    public static String baseUrl(String service, String ownHost) {
        String url = System.getProperty("alexhorror." + service + ".baseUrl");
        if (url == null || url.isBlank()) {
            url = System.getenv("ALEX_" + service.toUpperCase(Locale.ROOT) + "_BASE_URL");
        }
        return url == null || url.isBlank() ? ownHost : url.trim();
    }

    /** {@code uri} with its scheme and host replaced by the service's base URL when one is set. */
    public static URI rebase(String service, URI uri) {
        String origin = uri.getScheme() + "://" + uri.getRawAuthority();
        return URI.create(baseUrl(service, origin) + uri.toString().substring(origin.length()));
    }
}

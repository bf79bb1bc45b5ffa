package unnamed;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;

/**
 * Keeps the cookies a server sets for as long as the client lives (a newer cookie of the same
 * name, domain and path replaces the older one) and sends back those that match a request.
 */
public class InMemoryCookieJar implements CookieJar {
    /**
     * Keyed by name, domain and path; LinkedHashMap keeps cookies in the order they were first
     * saved.
     */
    private final Map<String, Cookie> cookies = new LinkedHashMap<>();

    @Override
    public synchronized void saveFromResponse(HttpUrl url, List<Cookie> list) {
        for (Cookie cookie : list) {
            cookies.put(cookie.name() + ";" + cookie.domain() + ";" + cookie.path(), cookie);
        }
    }

    @Override
    public synchronized List<Cookie> loadForRequest(HttpUrl url) {
        List<Cookie> found = new ArrayList<>();
        for (Cookie cookie : cookies.values()) {
            // Expired cookies are skipped here but stay in the map.
            if (cookie.expiresAt() > System.currentTimeMillis() && cookie.matches(url)) {
                found.add(cookie);
            }
        }
        return found;
    }
}

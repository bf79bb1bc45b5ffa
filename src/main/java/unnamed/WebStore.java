package unnamed;

/**
 * A store that is only a web page: it has no app, so its links open in any browser.
 */
public class WebStore extends AppStore {
    public WebStore(String displayName, String webUrlPrefix) {
        // No store app package; the same prefix serves both the app link and the web link.
        super(displayName, null, webUrlPrefix, webUrlPrefix);
    }
}

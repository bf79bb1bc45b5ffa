/*
 * Tests the activity that lists more clock faces from a web page. Before each test, a local
 * HttpServer is bound to the host, port and path of the app's link, and it serves a page read from
 * test resources. The page field chooses a normal answer or a server error, and a counter records
 * how many requests arrived. The tests check three things. Items are parsed into rows, the page is
 * cached, and a tap opens the store page. A cached copy is shown while a failed request brings up
 * the error bar, which a retry clears. With no network and no cache, a connection error shows and
 * no request is made.
 */
package com.lansavan.analogclocksbatterysavewallpaper.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lansavan.analogclocksbatterysavewallpaperlite.R;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import unnamed.CacheUtils;

@RunWith(RobolectricTestRunner.class)
public class MoreClockfacesTest {
    private static final String CACHE = "more_clockfaces_cache";
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Counted on the server's own thread and read from the test thread, so it is atomic.
     */
    private final AtomicInteger requests = new AtomicInteger();
    private HttpServer server;
    /** What the page answers; null gives a server error. */
    private volatile String page;

    @Before
    public void serve() throws Exception {
        try (InputStream in = getClass().getResourceAsStream("/more_clockfaces.html")) {
            // The "\A" delimiter makes the whole stream one token. An empty resource makes next()
            // throw NoSuchElementException.
            page = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        }
        Uri link = Uri.parse(app.getString(R.string.more_clockfaces_link));
        // Binds to the link's own host and port, so the activity's request reaches this server. A
        // link without an explicit port gives -1, which InetSocketAddress rejects.
        server = HttpServer.create(new InetSocketAddress(link.getHost(), link.getPort()), 0);
        server.createContext(link.getPath(), exchange -> {
            requests.incrementAndGet();
            byte[] body = page == null ? new byte[0] : page.getBytes(StandardCharsets.UTF_8);
            // A length of -1 means no body, used for the empty error reply; a length of 0 would
            // mean a chunked body.
            exchange.sendResponseHeaders(page == null ? 500 : 200, body.length == 0 ? -1 : body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
    }

    @After
    public void stop() {
        // Stops at once, without waiting, so the next test can bind the same port.
        server.stop(0);
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Polls up to 500 times, 10 ms apart, so about five seconds of real time. After each wait
        // it idles the main looper, so results posted from background threads are applied.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    private static RecyclerView.Adapter list(Activity activity) {
        return ((RecyclerView) activity.findViewById(R.id.clockfacesListView)).getAdapter();
    }

    private static View row(Activity activity, int position) {
        RecyclerView list = activity.findViewById(R.id.clockfacesListView);
        // Makes and binds a fresh holder for view type 0 outside any layout, so a row can be read
        // without the list laying it out.
        RecyclerView.ViewHolder holder = list.getAdapter().createViewHolder(list, 0);
        list.getAdapter().bindViewHolder(holder, position);
        return holder.itemView;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void listsThePageItemsKeepsTheCopyAndOpensTheStorePage() throws Exception {
        Activity activity = Robolectric.setupActivity(MoreClockfacesActivity.class);
        // Waits until both the two rows and the cached copy exist, since they may arrive at
        // different times.
        waitFor(() -> list(activity).getItemCount() == 2 && CacheUtils.readCache(app, CACHE) != null);
        assertEquals(page, CacheUtils.readCache(app, CACHE));
        // Last item first; the one without image or description gets the defaults.
        View plain = row(activity, 0);
        assertEquals("No title", text(plain, R.id.clockfaceTitleTextView));
        assertEquals("", text(plain, R.id.clockfaceDescriptionTextView));
        View blue = row(activity, 1);
        assertEquals("Blue clock", text(blue, R.id.clockfaceTitleTextView));
        assertEquals("Blue hands on white", text(blue, R.id.clockfaceDescriptionTextView));
        // A tap on a row must start the store page for that item's package.
        blue.performClick();
        assertTrue(shadowOf(activity.getApplication()).getNextStartedActivity().getDataString()
                .endsWith("details?id=com.lansavan.bsclocks.plugins.analog.blue"));
    }

    @Test
    public void showsTheCachedCopyFirstAndTheErrorBarUntilARetryLoads() throws Exception {
        // The real page is cached first. page is then set to null, so every request gets a 500.
        CacheUtils.writeCache(app, CACHE, page);
        page = null;
        Activity activity = Robolectric.setupActivity(MoreClockfacesActivity.class);
        LinearLayout error = activity.findViewById(R.id.errorMessageLayout);
        // Exactly one request is made, and the error bar appears while the list still shows the
        // two cached items.
        waitFor(() -> requests.get() == 1 && error.getVisibility() == View.VISIBLE);
        assertEquals(2, list(activity).getItemCount());
        assertEquals(LinearLayout.HORIZONTAL, error.getOrientation());
        assertEquals(activity.getString(R.string.error_processing_request), text(activity.getWindow().getDecorView(), R.id.checkConnectionTextView));
        // The new page holds a single item, so after the retry the list must show one row and the
        // error bar must be gone.
        page = "<div role=\"listitem\"><a href=\"?id=com.lansavan.bsclocks.plugins.analog.new\" title=\"New\"></a></div>";
        activity.findViewById(R.id.retryImageButton).performClick();
        waitFor(() -> error.getVisibility() == View.GONE && list(activity).getItemCount() == 1);
    }

    @Test
    public void offlineWithoutCopyShowsTheConnectionErrorAndAsksNothing() throws Exception {
        // With no active network, the activity must show the connection message without making a
        // request or writing a cache.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        Activity activity = Robolectric.setupActivity(MoreClockfacesActivity.class);
        TextView message = activity.findViewById(R.id.checkConnectionTextView);
        waitFor(() -> message.getText().length() > 0);
        assertEquals(activity.getString(R.string.check_internet_connection), message.getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.errorMessageLayout).getVisibility());
        assertEquals(0, requests.get());
        assertNull(CacheUtils.readCache(app, CACHE));
    }
}

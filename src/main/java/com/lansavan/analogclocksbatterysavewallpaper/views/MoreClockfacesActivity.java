/*
 * Shows a list of clock-face plugins that are not yet installed, scraped from a web page. onCreate
 * first parses HTML cached on disk, on a background thread started by fetchPage. If the device is
 * online, it then requests the page through a reused OkHttp client with a disk cache. Both paths
 * go through parseAndNotify, which fills the RecyclerView adapter and reports 1 or 0 to a
 * ResultCallback. showResult then hides or shows the error panel on the UI thread, and the retry
 * button repeats the network request.
 */
package com.lansavan.analogclocksbatterysavewallpaper.views;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lansavan.analogclocksbatterysavewallpaperlite.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;

import okhttp3.Call;
import okhttp3.Cache;
import okhttp3.Callback;
import unnamed.ClockfaceAdapter;
import unnamed.ClockfaceItem;
import unnamed.CacheUtils;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;
import org.jsoup.Jsoup;
import unnamed.InMemoryCookieJar;
import unnamed.KeyEventHelper;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import unnamed.RequestInterceptor;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class MoreClockfacesActivity extends Activity {

	/**
	 * Static, so it is shared by all instances; it is set from a string resource in onCreate and
	 * must be set before loadFromNetwork builds its Request.
	 */
	private static String linkUrl;

	private ProgressBar loadingProgressBar;
	private RecyclerView clockfacesList;
	private ClockfaceAdapter adapter;
	private LinearLayout errorLayout;
	private TextView checkConnectionText;
	private ImageButton retryButton;

	/**
	 * Written on the load thread with the outcome of parsing the cached HTML. When true, a cached
	 * list is already on screen, so showResult restyles any later error as a compact banner.
	 */
	private boolean loading = false;
	private Thread loadThread;
	/**
	 * Connectivity snapshot taken in updateLoadingView; callbacks on other threads read it to
	 * choose the next step and the error text.
	 */
	private boolean isOnline;

	private OkHttpClient httpClient;
	private final static String TAG = MoreClockfacesActivity.class.getSimpleName();


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.activity_more_clockfaces);

		// Init UI
		loadingProgressBar = findViewById(R.id.loadingProgressBar);
		clockfacesList = findViewById(R.id.clockfacesListView);
		errorLayout = findViewById(R.id.errorMessageLayout);
		checkConnectionText = findViewById(R.id.checkConnectionTextView);
		retryButton = findViewById(R.id.retryImageButton);

		retryButton.setOnClickListener(retryClickListener);

		clockfacesList.setLayoutManager(new LinearLayoutManager(this));
		adapter = new ClockfaceAdapter(this, new ArrayList<>());
		clockfacesList.setAdapter(adapter);

		loading = false;

		linkUrl = getText(R.string.more_clockfaces_link).toString();

		// Shows the spinner and sets isOnline, which the fetchPage callback below reads.
		updateLoadingView();
		// The cache parse runs first, and its callback (on the load thread) starts the network
		// request only when online. Cached items can therefore appear before the fresh page, and
		// the offline case ends in the error panel.
		fetchPage(result -> {
			if (isOnline) {
				loadFromNetwork(result, this::showResult);
			} else {
				showResult(0L);
			}
		});
	}

    /**
     * Re-checks connectivity, then always attempts the network request, even when reported
     * offline; the outcome reaches showResult like the first load.
     */
    private View.OnClickListener retryClickListener = view -> {
        updateLoadingView();
        loadFromNetwork(loading? 1L : 0L, this::showResult);
    };

    @Override
    public void onDestroy() {
        // Interrupts only the cache thread; the enqueued OkHttp call keeps running, so its
        // callbacks may arrive later, which is why showResult and updateAdapter check isFinishing.
        if(null != loadThread){
            loadThread.interrupt();
        }
        loadThread = null;
        super.onDestroy();
    }

	/**
	 * Finishes the activity when KeyEventHelper maps the event to KeyEvent.ACTION_UP; any other
	 * code gets the default handling.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (KeyEventHelper.getActionCode(event)) {
			case KeyEvent.ACTION_UP:
				finish();
				return false;
			case KeyEvent.ACTION_DOWN:
			default:
				return super.onKeyDown(keyCode, event);
		}
	}

    /**
     * Callers run on background threads, so the UI work is posted; result 0 means nothing was
     * parsed or the request failed, and any other value hides the error panel.
     */
    private void showResult(final Long result) {
        runOnUiThread(() -> {
            if (isFinishing()) return;

            try {
                loadingProgressBar.setVisibility(View.GONE);
                if (0 == result) {
                    if (loading) {
                        styleErrorView();
                    }
                    // The message follows the isOnline snapshot: a processing error when online, a
                    // connection hint otherwise; LinkMovementMethod makes links in that text
                    // tappable.
                    checkConnectionText.setText(isOnline ?  R.string.error_processing_request : R.string.check_internet_connection);
                    checkConnectionText.setMovementMethod(LinkMovementMethod.getInstance());
                    errorLayout.setVisibility(View.VISIBLE);
                } else {
                    errorLayout.setVisibility(View.GONE);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        });
    }

    /**
     * Sets only absolute values, so repeated calls give the same look; the 25 dp button size
     * becomes pixels through display metrics, e.g. 50 px at density 2.0.
     */
    public void styleErrorView() {
        errorLayout.setOrientation(LinearLayout.HORIZONTAL);
        errorLayout.setBackgroundColor(Color.parseColor("#902020"));
        checkConnectionText.setTextColor(Color.parseColor("#ffffff"));
        checkConnectionText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        retryButton.setColorFilter(Color.parseColor("#ffffff"));
        ViewGroup.LayoutParams params = retryButton.getLayoutParams();
        params.height = params.width = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 25f, getResources().getDisplayMetrics()));
        errorLayout.getLayoutParams().height = LinearLayout.LayoutParams.WRAP_CONTENT;
    }

    /**
     * The spinner stays visible until showResult hides it.
     */
    private void updateLoadingView() {
		loadingProgressBar.setVisibility(View.VISIBLE);
		isOnline = isNetworkAvailable();
		if (isOnline) {
			errorLayout.setVisibility(View.GONE);
		} else {
			errorLayout.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * A connecting network counts as available; a missing ConnectivityManager or no active network
	 * counts as offline.
	 */
	private boolean isNetworkAvailable() {
		ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = null;
		if (connectivityManager != null) {
			activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
		}
		return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
	}

	/**
	 * Reads the cached page off the UI thread, and the callback is invoked on that same thread,
	 * not on the UI thread.
	 */
	private void fetchPage(ResultCallback callback) {
		if (null != loadThread) {
			loadThread.interrupt();
		}
		loadThread = new Thread(new Runnable() {
			@Override
			public void run() {
				// Also stores the text in the static CacheUtils.cachedHtml, which saveCache later
				// writes back.
				String html = CacheUtils.cachedHtml = CacheUtils.readCache(MoreClockfacesActivity.this, "more_clockfaces_cache");
				loading = parseAndNotify(html, callback);
			}
		});
		loadThread.start();
	}

	@SuppressWarnings({"BooleanMethodIsAlwaysInverted", "ConstantConditions"})
	private void loadFromNetwork(Long result, final ResultCallback callback) {
		 // Built once and reused by retries, with an HTTP cache of 300 × 1024 = 307,200 bytes
		 // under the app cache directory.
		 if (null == httpClient) {
			File cacheFile = new File(getCacheDir(), "more_clockfaces_cache");
			httpClient = new OkHttpClient.Builder()
					.addInterceptor(new RequestInterceptor())
					.cookieJar(new InMemoryCookieJar())
					.cache(new Cache(cacheFile, 300L * 1024L))
					 .build();
		}

		// Builds Accept-Language from the default locale: en_US gives "en-US,en;q=0.8"; an empty
		// language falls back to "en" for the second part.
		Locale locale = Locale.getDefault();
		String language = locale.getLanguage();
		if (language.isEmpty()) {
			language = language.concat("en");
		}

		final String acceptLanguage = locale.toString().replace('_', '-').concat(",").concat(language).concat(";q=0.8");
		Request httpRequest = new Request.Builder()
				.url(linkUrl)
				.addHeader("Accept-Language", acceptLanguage)
				.build();
		// OkHttp runs these callbacks on its own worker thread; each branch reports 0 or 1 so that
		// showResult can hide the spinner.
		httpClient.newCall(httpRequest).enqueue(new Callback() {
			@Override
			public void onFailure(@NonNull Call call, IOException e) {
				if (null != e) {
					Log.e(TAG, "Failure on loading request: " + e.getMessage());
					e.printStackTrace();
				}
				callback.onResult(0L);
			}

			@Override
			public void onResponse(@NonNull Call call, @NonNull Response response) {
				// Both checks can pass when a cached copy was revalidated over the network.
				if (null != response.networkResponse()) {
					Log.i(TAG, "network response with code " + response.code());
				}
				if (null != response.cacheResponse()) {
					Log.i(TAG, "cached response with code " + response.code());
				}
				// try-with-resources closes the body, and finally also closes the response.
				try (ResponseBody body = response.body()) {
					if (!response.isSuccessful() || body == null) {
						Log.e(TAG, "Response error when loading request: " + response);
						callback.onResult(0L);
					} else {
						// If reading the body fails, html stays null and parseAndNotify reports 0.
						String html = null;
						try {
							html = body.string();
						} catch (Exception e) {
							e.printStackTrace();
						}

						try {
							// The fresh page replaces the shared HTML in memory, but it is written
							// to the cache file only when it parsed into a list, so an unparsable
							// page does not overwrite the stored copy.
							CacheUtils.cachedHtml = html;
							if (parseAndNotify(html, callback)) {
								saveCache();
							}
						} catch (Exception e) {
							// do nothing, parse error
						}
					}
				} catch (Exception e) {
					callback.onResult(0L);
				} finally {
					response.close();
				}
			}
		});
	}

	/**
	 * Reports 1 and returns true for any parsed list, even an empty one, since every item may be
	 * filtered out; null or empty HTML, or a parse exception (null list), reports 0.
	 */
	private boolean parseAndNotify(String html, ResultCallback callback) {
		if (null != html && !html.isEmpty()) {
			ArrayList<ClockfaceItem> list = parseClockfaces(html);
			if (null != list) {
                updateAdapter(list);
				callback.onResult(1L);
				return true;
			}
		}

        callback.onResult(0L);

		return false;
	}

	private void saveCache() {
		CacheUtils.writeCache(MoreClockfacesActivity.this, "more_clockfaces_cache", CacheUtils.cachedHtml);
	}

    /**
     * Posts to the UI thread because callers run on the load thread or an OkHttp thread, and skips
     * the update once the activity is finishing.
     */
    private void updateAdapter(final ArrayList<ClockfaceItem> items) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if( null != MoreClockfacesActivity.this && !MoreClockfacesActivity.this.isFinishing()) {
                    try {
                        adapter.updateItems(items);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

	/**
	 * Keeps only list items whose first link's href contains the plugin package name and that are
	 * not installed, reading title, description and image with fallbacks. It returns null on any
	 * exception.
	 */
	private ArrayList<ClockfaceItem> parseClockfaces(String html) {
		final String linkObject = "com.lansavan";
		final String linkObjectTitle = "com.lansavan.bsclocks.plugins.analog";

		try {
			Elements listItems = Jsoup.parse(html).getElementsByAttributeValue("role", "listitem");
			ArrayList<ClockfaceItem> result = new ArrayList<>();
			PackageManager packageManager = getPackageManager();

			// Walking backwards leaves the result in reverse page order.
			for (int index = listItems.size() - 1; index >= 0; --index) {
				Elements anchorObject = null;
				final Element item = listItems.get(index);
				Elements list = item.getElementsByTag("a");
				if (list.isEmpty()) {
					continue;
				}
				anchorObject = list;
				String hrefValue = anchorObject.first().attr("href");
				// If "com.lansavan" is not found, indexFound is -1, startsWith then returns false,
				// and the item is skipped.
				final int indexFound = hrefValue.indexOf(linkObject);

				// check if item is good - contains analog
				if (!hrefValue.startsWith(linkObjectTitle, indexFound)) {
					continue;
				}

				// find end of package name
				int endIndex = indexFound;
				// The name runs from indexFound up to the first ',' or ';' or the end of the href,
				// so a tail such as ";rest" is dropped.
				final int hrefLength = hrefValue.length();
				while ((endIndex < hrefLength) && (',' != hrefValue.charAt(endIndex)) && (';' != hrefValue.charAt(endIndex))) {
					++endIndex;
				}
				final String packageName = hrefValue.substring(indexFound, endIndex);
				if (CacheUtils.isPackageInstalled(packageName, packageManager)) {
					// package installed - add nothing to view
					continue;
				}

				// fill the result
				ClockfaceItem cI = new ClockfaceItem();
				cI.packageName = packageName;

				// set title
				anchorObject = item.getElementsByAttribute("title");
				if (anchorObject.isEmpty()) {
					cI.title = "No title";
				} else {
					cI.title = anchorObject.first().attr("title");
				}

				// set description
				anchorObject = item.getElementsByClass("VfPpfd");
				if (anchorObject.isEmpty()) {
					cI.description = "";
				} else {
					cI.description = anchorObject.first().text();
				}

				// load image covers
				anchorObject = item.getElementsByTag("img");
				if (anchorObject.isEmpty()) {
					cI.imageUrl = "";
				} else {
					String value = anchorObject.first().attr("srcset");

					value = value.split(" ")[0];
					if (value.startsWith("//")) {
						value = "https:"+value;
					}
					cI.imageUrl = value;
					Log.d(TAG, value);
				}

				// add result to list
				result.add(cI);
			}
			return result;
		} catch (Exception ex) {
			Log.d("LoadingTask", "Jsoup exception!");
			ex.printStackTrace();
		}
		return null;
	}

    /**
     * Receives 1 when a list was parsed and shown and 0 otherwise; callers invoke it from
     * background threads.
     */
    public interface ResultCallback {
        void onResult(final Long result);
    }

}

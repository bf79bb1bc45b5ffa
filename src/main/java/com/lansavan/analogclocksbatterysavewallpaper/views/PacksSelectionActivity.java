/*
 * Lets the user browse clockface packs held in the static PackRegistry, preview the current one on
 * a GL surface, and either confirm it or start a purchase. Prev/next buttons, horizontal flings
 * and KeyEventHelper-mapped input all go through movePack, which wraps the index and calls
 * selectPackIndex to show the pack and save its index at once. savedPackIndex keeps the index
 * found at start or last confirmed, and onDestroy writes it back, so leaving without confirming
 * restores the earlier choice. onResume registers with LicenseChecker and refreshes the packs
 * before re-showing the selection.
 */
package com.lansavan.analogclocksbatterysavewallpaper.views;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.InputEvent;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.TextView;

import com.lansavan.analogclocksbatterysavewallpaper.LansaVanGLSurfaceView;
import com.lansavan.analogclocksbatterysavewallpaperlite.R;

import unnamed.AnalyticsKeys;
import unnamed.AppContext;
import unnamed.BillingManager;
import unnamed.KeyEventHelper;
import unnamed.LicenseChecker;
import unnamed.PackEntry;
import unnamed.PackRegistry;
import unnamed.PluginChecker;

public class PacksSelectionActivity extends Activity implements GestureDetector.OnGestureListener, LicenseChecker.LicenseListener {

    private TextView titleText;
    private TextView priceText;
    private ImageButton prevButton;
    private ImageButton nextButton;
    private ImageButton chooseButton;
    private ImageButton fullVersionButton;
    private LansaVanGLSurfaceView previewSurface;

	private GestureDetector gestureDetector;
	/**
	 * Index restored in onDestroy; changed only by confirmPack and by the plugin fallback in
	 * showPack.
	 */
	private int savedPackIndex = 0;

	/**
	 * Expects the clicked radio button's tag to hold its Integer pack index.
	 */
	private View.OnClickListener packClickListener = view -> {
		int index = (Integer)view.getTag();
		selectPackIndex(index);
		((RadioButton)view).setChecked(true);
	};

	private View.OnClickListener chooseClickListener = view -> confirmPack();

	/**
	 * Restarts preview rendering, then clamps the selection into 0..size-1 before showing it, e.g.
	 * 7 with five packs becomes 4.
	 */
	public void applySelectedPack() {
        previewSurface.onResume();
		previewSurface.scheduleRender();
		if (0 > PackRegistry.getSelectedIndex()) {
            PackRegistry.setSelectedIndex(0);
        }
        else if (PackRegistry.getSelectedIndex() >= PackRegistry.packs.size()) {
            PackRegistry.setSelectedIndex(PackRegistry.packs.size() - 1);
        }
        showPack(PackRegistry.packs.get(PackRegistry.getSelectedIndex()));
    }

	@Override
	public boolean onGenericMotionEvent(MotionEvent event) {
		return handleInputEvent(event);
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		handleInputEvent(event);
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Codes 1, 2 and 4 from KeyEventHelper mean previous, next and confirm, and returning true
	 * consumes the event; onKeyDown ignores this result and still calls super.
	 */
	private boolean handleInputEvent(InputEvent event) {
		switch (KeyEventHelper.getActionCode(event)) {
			case 1:
				movePack(false);
				return true;
			case 2:
				movePack(true);
				return true;
			case 4:
				confirmPack();
				return true;
			default:
				break;
		}

		return false;
	}

	/**
	 * A locked pack starts a purchase flow chosen by its type: "free" goes to BillingManager,
	 * "full" to a LicenseChecker purchase, and any other type to a subscription. An unlocked pack
	 * is saved, logged and closes the screen.
	 */
	private void confirmPack() {
		PackEntry pack = PackRegistry.packs.get(PackRegistry.getSelectedIndex());
		if (!pack.unlocked) {
			if (pack.type.equals("free")) {
				BillingManager bm = BillingManager.getInstance();
				bm.attach(this);
				bm.launchPurchase(this, "");
			}
			else if (pack.type.equals("full")) {
				LicenseChecker.getInstance().purchase(this, pack.packId);
			}
			else {
				LicenseChecker.getInstance().subscribe(this, pack.packId);
			}
		} else {
			// save changes
			PackRegistry.saveIndex(PackRegistry.getSelectedIndex());
			// Updating savedPackIndex keeps onDestroy from reverting the confirmed choice.
			savedPackIndex = PackRegistry.getSavedIndex();
			Bundle params = new Bundle();
			params.putString(AnalyticsKeys.KEY_ACTION, "Select pack");
			params.putString(AnalyticsKeys.KEY_ITEM_ID, pack.packId);
			AppContext.getAnalytics().logEvent(AnalyticsKeys.EVENT_SELECT_PACK, params);
			LicenseChecker.reloadRequested = LicenseChecker.refreshRequested = true;
			finish();
		}
	}

	/**
	 * Wraps around at both ends: with five packs, -1 becomes 4 and 5 becomes 0.
	 */
	private void movePack(boolean dir) {
		PackRegistry.moveSelection(dir);
		if (0 > PackRegistry.getSelectedIndex()) PackRegistry.setSelectedIndex(PackRegistry.getPackCount() - 1);
		else if (PackRegistry.getSelectedIndex() > PackRegistry.getPackCount() - 1) PackRegistry.setSelectedIndex(0);
		selectPackIndex(PackRegistry.getSelectedIndex());
	}

	/**
	 * Classifies the pack by packageName: empty means a built-in pack (type 0), a "content:" URI
	 * or an absolute path is type 2, and anything else must be an app whose resources load (type
	 * 1).
	 */
	private void showPack(final PackEntry pack) {
		int type = 0; // 1 = installed plugin, 2 = content or file path
		Resources packResources = null;
		String packName = getPackageName();
		if (0 < pack.packageName.length()) {
			packName = pack.packageName;
			if (packName.startsWith("content:") || packName.startsWith("/")) {
				type = 2;
			}
			else {
				try {
					packResources = LicenseChecker.getInstance().context.getPackageManager().getResourcesForApplication(packName);
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				}

				// The plugin's resources are unavailable. The user is told whether the plugin is
				// installed without resources or deleted, the packs are reloaded with the default
				// pack, and the saved index is selected and shown recursively.
				if (null == packResources) {
					AppContext.getMessenger().show(getString(PluginChecker.isPluginInstalled(getApplicationContext(), packName) ? R.string.plugin_has_no_resources : R.string.plugin_deleted), true);
					PackRegistry.loadPacks(LicenseChecker.getInstance().context, AppContext.getPackPreferences());
					PackRegistry.setDefaultPack("default_pack");
					savedPackIndex = PackRegistry.getSavedIndex();
					PackRegistry.setSelectedIndex(savedPackIndex);
					showPack(PackRegistry.packs.get(savedPackIndex));
					LicenseChecker.reloadRequested = LicenseChecker.refreshRequested = true;
					return;
				}
				else {
					type = 1;
				}
			}
		}

		titleText.setText(pack.title);
		chooseButton.setImageResource(pack.unlocked ? R.drawable.green_checkbox : R.drawable.ic_lock_lock);
        // Clears a click handler left by a plugin pack shown earlier.
        priceText.setOnClickListener(null);

		// A "full" pack also counts as owned once the full version is bought, even if it is not
		// marked unlocked.
		if (pack.unlocked || (pack.type.equals("full") && BillingManager.isFullVersionOwned())) {
			priceText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			if (0 < type) {
				priceText.setCompoundDrawablesWithIntrinsicBounds(1 == type ? R.drawable.ic_shop : R.drawable.ic_plugin_folder, 0, 0, 0);
				int padding = (int)(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 8f, getResources().getDisplayMetrics()));
				priceText.setCompoundDrawablePadding(padding);
				String appName = packName;
				if (1 == type) {
					try {
						PackageInfo info = ((getApplication()).getPackageManager().getPackageInfo(packName, 0));
						appName = (String)getApplication().getPackageManager().getApplicationLabel(info.applicationInfo);
					} catch (PackageManager.NameNotFoundException e) {
						e.printStackTrace();
					}
				}
				else {
					// For file or content packs, the label is the second-to-last piece after
					// splitting the decoded path on ':' and '/'. For example,
					// "/sdcard/packs/blue/pack.zip" gives "blue", and fewer than two pieces give
					// "Unknown".
					String decoded = Uri.decode(packName);
					String match;
					String splitted[] = decoded.split("[:/]");
					match = splitted.length > 1 ? splitted[splitted.length - 2] : "Unknown";

					appName = match;
				}

				priceText.setText(appName);
				priceText.setTextColor(0xFF000AAA);
				// Only installed plugins get a click handler; the package name travels in the view
				// tag, so the lambda reads it at click time.
				if (1 == type) {
					priceText.setTag(packName);
					priceText.setOnClickListener(view -> {
                        String packName1 = (String) view.getTag();
                        AppContext.getPluginLauncher().openPlugin(LicenseChecker.getInstance().context, packName1);
                    });
				}
			} else {
				priceText.setText(getString(R.string.bought_word));
				priceText.setTextColor(0xFF00AA00);
			}

			fullVersionButton.setVisibility(View.GONE);
		}
		else {
			// A locked pack shows an upgrade label when its type is "full" and the raw type string
			// otherwise, and it reveals the full-version button.
			if (pack.type.equals("full")) {
				priceText.setText(getResources().getString(R.string.upgrade));
			}
			else {
				priceText.setText(pack.type);
			}
			priceText.setTextColor(0xFFFF0020);
			fullVersionButton.setVisibility(View.VISIBLE);
		}

		Bundle params = new Bundle();
		params.putString(AnalyticsKeys.KEY_ITEM_ID, pack.packId);
		params.putString(AnalyticsKeys.KEY_ITEM_NAME, titleText.getText().toString());
		params.putString(AnalyticsKeys.KEY_ITEM_CATEGORY, "Clockface");
		AppContext.getAnalytics().logEvent(AnalyticsKeys.EVENT_VIEW_ITEM, params);
	}

	/**
	 * Saves the index on every move, so the stored choice follows the preview until onDestroy
	 * restores savedPackIndex.
	 */
	private void selectPackIndex(int index) {
		showPack(PackRegistry.packs.get(index));
		PackRegistry.saveIndex(index);
		LicenseChecker.reloadRequested = LicenseChecker.refreshRequested = true;
	}

	public void onActivityResult(int requestCode, int responseCode, Intent intent) {
		// Sets the same resultState value that onResume sets, before the default handling.
		LicenseChecker.resultState = 2;
        super.onActivityResult(requestCode, responseCode, intent);
    }

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.activity_packs_selection);

		titleText = findViewById(R.id.packTitleTextView);
		priceText = findViewById(R.id.priceTextView);
		prevButton = findViewById(R.id.prevImageButton);
		nextButton = findViewById(R.id.nextImageButton);

		prevButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				movePack(false);
			}
		});
		nextButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				movePack(true);
			}
		});

		fullVersionButton = findViewById(R.id.fullVersionImageButton);
		fullVersionButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Buys the pack at the saved index, not the previewed one, with a negative index
				// clamped to 0; a null entry uses a fixed fallback id.
				int index = PackRegistry.getSavedIndex();
				if (0 > index) {
					index = 0;
				}
				PackEntry entry = PackRegistry.packs.get(index);
				String sku = null == entry? "unknownPack" : entry.packId;
				LicenseChecker.getInstance().purchase(PacksSelectionActivity.this, sku);
			}
		});

		chooseButton = findViewById(R.id.chooseImageButton);
		chooseButton.setOnClickListener(chooseClickListener);
		previewSurface = findViewById(R.id.packSelectionSurfaceView);
		gestureDetector = new GestureDetector(this, this);

		// If the registry's selection differs from the saved index, that selection is shown and
		// saved; a negative selection falls back to the saved index, or 0 if that is negative too.
		savedPackIndex = PackRegistry.getSavedIndex();
        int index = PackRegistry.getSelectedIndex();
        if (index != savedPackIndex) {
            if (0 > index) {
                index = Math.max(savedPackIndex, 0);
            }
			selectPackIndex(index);
        }
	}

	@Override
	public void onDestroy() {
        // Undoes the index saves made while browsing unless confirmPack updated savedPackIndex.
        if (savedPackIndex != PackRegistry.getSavedIndex()) {
            PackRegistry.saveIndex(savedPackIndex);
        }
        LicenseChecker.reloadRequested = true;
		super.onDestroy();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return false;
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	/**
	 * A swipe counts only with at most 250 px of vertical travel, over 120 px of horizontal travel
	 * and over 100 px/s of horizontal speed; e.g. x from 400 to 200 shows the next pack.
	 * Exceptions are swallowed, and the event is always consumed.
	 */
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		try {
			if (Math.abs(e1.getY() - e2.getY()) > 250) return false;
			// right to left swipe
			if(e1.getX() - e2.getX() > 120 && Math.abs(velocityX) > 100) {
				movePack(true);
			}
			else if (e2.getX() - e1.getX() > 120 && Math.abs(velocityX) > 100) {
				movePack(false);
			}
		} catch (Exception e) {
		}
		return true;
	}

	@Override
	public void onLongPress(MotionEvent e) {
	}

	// press & drag
	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
	    return false;
	}

	// just press
	   @Override
	public void onShowPress(MotionEvent e) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
        // Any single tap confirms the current pack, like the choose button; the listener ignores
        // the null view.
        chooseClickListener.onClick(null);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		item.getItemId();
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onPause() {
		super.onPause();
		previewSurface.onPause();
        PackRegistry.active = false;
	}

	@Override
	public void onResume() {
		// Registers for license callbacks and marks the registry active, clamps a negative offset
		// to 0 before refreshing packs, and then re-shows the selection; onPause reverses the
		// active flag and pauses the preview.
		super.onResume();
		LicenseChecker.register(this);
		LicenseChecker.resultState = 2;
        PackRegistry.active = true;
        if (null != LicenseChecker.getInstance()) {
            PackRegistry.setOffset(PackRegistry.offset < 0 ? 0 : PackRegistry.offset);
			PackRegistry.refreshPacks();
        }
		applySelectedPack();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The detector turns raw touches into onFling and onSingleTapUp calls.
		return gestureDetector.onTouchEvent(event);
	}
}

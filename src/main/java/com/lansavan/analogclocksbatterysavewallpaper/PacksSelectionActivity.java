/*
 * Lets the user browse the clock-face packs held in PackRegistry, preview them on a GL surface,
 * and either choose an unlocked pack or start a purchase or subscription for a locked one. The
 * prev/next buttons and horizontal flings go through scrollPack, which wraps the index, stores it
 * in PackRegistry, shows the pack and raises the LicenseChecker reload and refresh flags. showPack
 * fills in the title, price text, lock icon and full-version button. savedPackIndex holds the
 * committed choice: onStop writes it back when the user leaves mid-browse, and onResume restores
 * the previewed index. A tap, or the choose button, commits the pack and finishes the activity.
 */
package com.lansavan.analogclocksbatterysavewallpaper;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.TextView;

import com.lansavan.analogclocksbatterysavewallpaperlite.R;

import unnamed.AppContext;
import unnamed.BillingManager;
import unnamed.LicenseChecker;
import unnamed.Messenger;
import unnamed.PackEntry;
import unnamed.PackRegistry;
import unnamed.PluginChecker;

public class PacksSelectionActivity extends Activity implements GestureDetector.OnGestureListener
{
    public TextView packTitleView = null;
    public TextView priceView = null;
    public ImageButton prevButton = null;
    public ImageButton nextButton = null;
    public ImageButton fullVersionButton = null;
	public ImageButton chooseButton = null;
	public Messenger logger = null;

    public GestureDetector gestureDetector = null;
    /**
     * The committed pack index. It changes only when a pack is chosen, or when showPack falls back
     * after a plugin failure, and onStop writes it back to PackRegistry.
     */
    public int savedPackIndex = 0;
    /**
     * The pack being previewed. scrollPack keeps it within 0 to count-1 by wrapping around.
     */
    public int currentIndex = 0; 
    
	public LansaVanGLSurfaceView surfaceView = null;

    public PacksSelectionActivity()
    {
        // Pack radio button listener, not attached to any view
        new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int index = (Integer) v.getTag();
                showPackOf(PacksSelectionActivity.this, PackRegistry.packs.get(index));
                PackRegistry.saveIndex(index);
                ((RadioButton) v).setChecked(true);
                LicenseChecker.reloadRequested = true;
                LicenseChecker.refreshRequested = true;
            }
        };
    }
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Sets resultState to 2 for every returned result, whatever the request or result code,
		// before passing the result to the base class.
		LicenseChecker.resultState = 2;
		
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		
		super.onCreate(savedInstanceState);
		// No title bar
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		// Full screen
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

		// This comes after requestWindowFeature because window features must be requested before
		// any content is added.
		setContentView(R.layout.activity_packs_selection);

        logger = new Messenger(this);
        
		packTitleView = (TextView)findViewById(R.id.packTitleTextView);
		priceView = (TextView)findViewById(R.id.priceTextView);
        prevButton = (ImageButton)findViewById(R.id.prevImageButton);
        nextButton = (ImageButton)findViewById(R.id.nextImageButton);

		prevButton.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				scrollPack(false);
			}
		});

		nextButton.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				scrollPack(true);
			}
		});		

        fullVersionButton = (ImageButton)findViewById(R.id.fullVersionImageButton);

		fullVersionButton.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				// Buys the pack at the stored index, which scrollPack keeps equal to currentIndex
				// while browsing. A negative stored index falls back to the first pack.
				int index = PackRegistry.getSavedIndex();

				if (index < 0)
					index = 0;
				
				final PackEntry hiddenPack = PackRegistry.packs.get(index);
				// A missing entry still starts a purchase, under the id "unknownPack".
				String hiddenPackName = hiddenPack == null ? "unknownPack" : hiddenPack.packId;
				
				LicenseChecker.getInstance().purchase(PacksSelectionActivity.this, hiddenPackName);
			}
		});

		
		chooseButton = (ImageButton)findViewById(R.id.chooseImageButton);

		chooseButton.setOnClickListener(chooseClickListener);
        /*
        GLRendered surface view
         */
		surfaceView = (LansaVanGLSurfaceView) findViewById(R.id.packSelectionSurfaceView);

        gestureDetector = new GestureDetector(this, this);

        // Both indexes start at the stored pack, so onStop has nothing to revert until the user
        // scrolls.
        savedPackIndex = currentIndex = PackRegistry.getSavedIndex();

		// This flag stays set for the life of the activity and is cleared in onDestroy.
		PackRegistry.active = true;
	}

    public View.OnClickListener chooseClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            // The view argument is never read, which is what lets onSingleTapUp call this listener
            // with null.
            final PackEntry pack = PackRegistry.packs.get(currentIndex);

            if (!pack.unlocked)
            {
                // A locked free pack only clears the pending purchase id. Nothing is bought or
                // selected, and the activity stays open.
                if (pack.type.equals("free"))
                {
                    LicenseChecker.pendingPurchasePackId = "";
                }
                else if (pack.type.equals("full"))
                {
                    LicenseChecker.getInstance().purchase(PacksSelectionActivity.this, pack.packId);
                }
                else
                {
                    // The pending id is recorded before the subscription starts. Other locked
                    // types are not recorded this way: "full" only calls purchase, and "free"
                    // clears the id.
                    LicenseChecker.pendingPurchasePackId = pack.packId;

                    LicenseChecker.getInstance().subscribe(PacksSelectionActivity.this, pack.packId);
                }

                return ;
            }

            // Commits the choice. Updating savedPackIndex as well means onStop finds no difference
            // and does not revert.
            PackRegistry.saveIndex(currentIndex);

            savedPackIndex = currentIndex;

            Bundle bundle = new Bundle();
            bundle.putString("content_type", "Select pack");
            bundle.putString("item_id", pack.packId);

            AppContext.getAnalytics().logEvent("select_content", bundle);

            LicenseChecker.reloadRequested = true;
            LicenseChecker.refreshRequested = true;

            PacksSelectionActivity.this.finish();
        }
    };
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returning false keeps the options menu from being shown.
		return false;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		//noinspection SimplifiableIfStatement
		if (id == R.id.action_settings) {
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Every touch that reaches the activity goes to the detector, which calls back the
		// OnGestureListener methods below.
		return gestureDetector.onTouchEvent(event);
	}
	
    @Override
    public boolean onDown(MotionEvent e)
    {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {}

    @Override
    public boolean onSingleTapUp(MotionEvent e)
    {
        // A single tap anywhere that no child view handles acts like the choose button.
        chooseClickListener.onClick(null);
        return true;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    public static void showPackOf(PacksSelectionActivity aThis, PackEntry pack)
    {
        aThis.showPack(pack);
    }

    @Override
    public void onLongPress(MotionEvent e) {}

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, final float velocityX, final float velocityY)
    {
        // Distances are in pixels and the velocity is in pixels per second.
        int SWIPE_MIN_DISTANCE = 120;
        int SWIPE_MAX_OFF_PATH = 250;
        int SWIPE_THRESHOLD_VELOCITY = 100;
        try
        {
            final float height = Math.abs(e1.getY() - e2.getY());

            // A gesture that drifts more than 250 px vertically is not treated as a horizontal
            // swipe.
            if (height > SWIPE_MAX_OFF_PATH)
                return false;

            final float fromRight = e1.getX() - e2.getX();
            final float fromLeft = e2.getX() - e1.getX();
            final float absVelocity = Math.abs(velocityX);

            // Example: a fling from x=600 to x=400 gives fromRight=200, which is over 120, so with
            // enough speed the view moves to the next pack. A fling from x=400 to x=600 goes to
            // the previous one.
            if (fromRight > SWIPE_MIN_DISTANCE && absVelocity > SWIPE_THRESHOLD_VELOCITY)
            {
                scrollPack(true);
            }
            else if (fromLeft > SWIPE_MIN_DISTANCE && absVelocity > SWIPE_THRESHOLD_VELOCITY)
            {
                scrollPack(false);
            }
        }
        catch (final Exception e) {}

        return true;
    }

    @Override
    public void onDestroy()
    {
	    // Clears the flag set in onCreate and asks LicenseChecker to reload.
	    PackRegistry.active = false;
        LicenseChecker.reloadRequested = true;

        super.onDestroy();
    }

    public final void scrollPack(boolean doForward)
    {
        if (doForward)
        {
            currentIndex ++;
        }
        else
        {
            currentIndex --;	
        }
        
        // Wraps around at both ends. With 5 packs, going forward from 4 gives 5, which becomes 0,
        // and going back from 0 gives -1, which becomes 4.
        if (currentIndex < 0)
        {
        	currentIndex = PackRegistry.getPackCount() - 1;	
        }
        else if (currentIndex > PackRegistry.getPackCount() - 1)
        {
        	currentIndex = 0;	
        }
        
        showPack(PackRegistry.packs.get(currentIndex));

		// The previewed index is stored right away, and the reload and refresh flags are raised.
		// If the user leaves without choosing, onStop puts the committed index back.
		PackRegistry.saveIndex(currentIndex);

        LicenseChecker.reloadRequested = true;
        LicenseChecker.refreshRequested = true;
    }

    public static void scrollPackOf(PacksSelectionActivity ps, boolean right)
    {
        ps.scrollPack(right);
    }


    public final void showPack(final PackEntry pack)
    {
    	Resources res = null;
        String packageV = null;
        boolean plugin = false;

        // A non-empty packageName marks a plugin pack, whose strings live in another installed
        // app.
        if (pack.packageName.length() > 0)
        {
        	plugin = true;
            packageV = pack.packageName;

            PackageManager pm = LicenseChecker.getInstance().context.getPackageManager();

            try
            {
                // Reads the plugin app's resources. If the package is not found, res stays null
                // and the fallback below runs.
                res = pm.getResourcesForApplication(pack.packageName);
            }
            catch (PackageManager.NameNotFoundException e)
            {
                e.printStackTrace();
            }

            if (res == null)
            {
                // The message tells apart a plugin that is installed but gave no resources from
                // one that is gone.
                if (PluginChecker.isPluginInstalled(getApplicationContext(), pack.packageName))
                {
                    logger.show( getString(R.string.plugin_has_no_resources), true);
                }
                else
                {
                    logger.show( getString(R.string.plugin_deleted), true);
                }

                // Reloads the pack list and resets to "default_pack", then shows whatever index is
                // now stored, with both indexes moved there.
                PackRegistry.loadPacks(LicenseChecker.getInstance().context, AppContext.prefs());
                PackRegistry.setDefaultPack("default_pack");

                savedPackIndex = PackRegistry.getSavedIndex();
                currentIndex = savedPackIndex;

                // Recursive call. It redraws with the fallback pack, and the rest of this call is
                // skipped by the return.
                showPack(PackRegistry.packs.get(currentIndex));

                LicenseChecker.reloadRequested = true;
                LicenseChecker.refreshRequested = true;

                return;
            }
        }
        else
        {
        	packageV = getPackageName();
            res = getResources();
        	
        }

        // packId is used as the name of a string resource in the owning package. If there is no
        // such resource, getIdentifier yields 0 and getString throws.
        packTitleView.setText(res.getString(res.getIdentifier(pack.packId, "string", packageV)));

        chooseButton.setImageResource(pack.unlocked ? R.drawable.green_checkbox :
                                        R.drawable.ic_lock_lock);

        // A "full" pack counts as owned once the full version is bought, even when its own
        // unlocked flag is false.
        if (pack.unlocked || (pack.type.equals("full") && BillingManager.isFullVersionOwned()))
        {
        	if (plugin)
        	{
        		priceView.setOnClickListener(null);
        		priceView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_shop, 0, 0, 0);
        	
        		try
                {
                    PackageInfo info = getApplication().getPackageManager().getPackageInfo(packageV, 0);

                    // Replaces the package name with the app's label. If the lookup fails, the
                    // package name is shown instead.
                    packageV = (String)getApplication().getPackageManager().getApplicationLabel(info.applicationInfo);
                }
                catch (PackageManager.NameNotFoundException e)
                {
                    e.printStackTrace();
                }

        		priceView.setText(packageV);
        		priceView.setTextColor(0xFF000AAA);
        	}
        	else 
        	{
        		priceView.setOnClickListener(null);
        		priceView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        		
        		priceView.setText(getString(R.string.bought_word));
        		priceView.setTextColor(0xFF00AA00);
			}
			
        	// The full-version button is hidden for owned packs and shown again in the locked
        	// branch.
        	this.fullVersionButton.setVisibility(View.GONE);
        }
        else
        {
        	if (pack.type.equals("full"))
        	{
        		priceView.setText(getResources().getString(R.string.upgrade));
        	}
        	else 
        	{
				// For locked packs other than "full", the price line shows the raw type string.
				priceView.setText(pack.type);
			}

        	priceView.setTextColor(0xFFFF0020);

        	this.fullVersionButton.setVisibility(View.VISIBLE);
        }

		// Logs every pack that is displayed, including redraws from scrolling and resume.
		Bundle bundle = new Bundle();
		bundle.putString("item_id", pack.packId);
		bundle.putString("item_name", packTitleView.getText().toString());
		bundle.putString("item_category", "Clockface");

		AppContext.getAnalytics().logEvent("view_item", bundle);
    }
    
    @Override
    public void onPause()
    {
        super.onPause();

        // The GL surface is paused along with the activity and resumed in refreshPack.
        surfaceView.onPause();
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // Sets resultState to 2 on every resume, as onActivityResult does.
        LicenseChecker.resultState = 2;
        
        // Brings back the previewed pack that onStop reverted to the saved one.
        if (currentIndex != PackRegistry.getSavedIndex())
        {
            PackRegistry.saveIndex(currentIndex);

            LicenseChecker.reloadRequested = true;
        }

        refreshPack();
    }

    public void refreshPack()
    {
        // The surface is resumed before a render is scheduled and the pack is redrawn.
        surfaceView.onResume();
        surfaceView.scheduleRender();
        
    	showPack(PackRegistry.packs.get(currentIndex));
    }

    @Override
    public void onStop()
    {
        super.onStop();

        // Puts back the committed pack when the user leaves with a different one previewed. This
        // also happens when a purchase screen covers the activity.
        if (savedPackIndex != PackRegistry.getSavedIndex())
        {
        	PackRegistry.saveIndex(savedPackIndex);

            LicenseChecker.reloadRequested = true;
        }
    }
}

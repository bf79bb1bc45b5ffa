/*
 * A full-screen background picker: a tap or a right-to-left fling shows the next background, and a
 * left-to-right fling shows the previous one. Each is loaded from assets into an ImageSwitcher
 * with a slide. Bitmaps alternate between two slots; the outgoing one returns to BitmapPool when
 * the slide-in ends, or when the next load starts first. Every load notifies Background and logs
 * to Firebase Analytics.
 */
package com.lansavan.analogclocksbatterysavewallpaper;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.ViewSwitcher;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.lansavan.analogclocksbatterysavewallpaperlite.R;

import java.util.ArrayList;

import unnamed.AppContext;
import unnamed.AssetImageLoader;
import unnamed.Background;
import unnamed.BitmapPool;

public class ChooseBackgroundActivity extends Activity implements
		ViewSwitcher.ViewFactory, GestureDetector.OnGestureListener,  View.OnLayoutChangeListener, Animation.AnimationListener {

	public ImageSwitcher imageSwitcher;
	
	
	/**
	 * Two slots used in turn; a pooled bitmap stays referenced, so bitmapPooled stops onDestroy
	 * from pooling it again.
	 */
	public ArrayList<Bitmap> bitmaps;
	public boolean[] bitmapPooled;
	/**
	 * Slot the next load writes into; after a load it names the slot whose image is sliding out.
	 */
	public int currentIndex = 0;
	
	public GestureDetector gestureDetector;
	public boolean hasPendingRecycle = false;
	


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		bitmaps = new ArrayList<Bitmap>();		
		bitmapPooled = new boolean[2];		
		// loadBackground uses set, which needs both entries to exist already.
		for(int i = 0; i < 2; i = i + 1) {
			bitmaps.add(i, null);			
			bitmapPooled[i] = false;
		}
		
		setContentView(R.layout.imageswitcher);
		imageSwitcher = (ImageSwitcher) findViewById(R.id.imageSwitcher);

		// Must come before any setImageDrawable, since the switcher builds its views through
		// makeView.
		imageSwitcher.setFactory(this);
		// Set animations
		
		slideInLeft = AnimationUtils.loadAnimation(this, R.anim.slide_in_left);
		slideInRight = AnimationUtils.loadAnimation(this, R.anim.slide_in_right);
		slideOutLeft = AnimationUtils.loadAnimation(this, R.anim.slide_out_left);
		slideOutRight = AnimationUtils.loadAnimation(this, R.anim.slide_out_right);

		imageSwitcher.setInAnimation(slideInRight);
		imageSwitcher.setOutAnimation(slideOutLeft);
	
		imageSwitcher.addOnLayoutChangeListener(this);	
		// Passing false means opening the screen does not rewrite the saved index.
		loadBackground(imageSwitcher, false);	
		gestureDetector = new GestureDetector(this, this);
	
		// The previous bitmap is handed back to the pool once the incoming animation ends
		slideInLeft.setAnimationListener(this);
		slideInRight.setAnimationListener(this);
	}
	public Animation slideInLeft;
	public Animation slideInRight;
	public Animation slideOutLeft;
	public Animation slideOutRight;



	@Override
	public void onDestroy() {
		super.onDestroy();


		// Pools each live bitmap not already pooled, then empties the slot.
		for(int i = 0; i < 2; i = i + 1) {
			Bitmap b = bitmaps.get(i);
			if((b != null) && (!b.isRecycled()) ) {
				if(!bitmapPooled[i]) {					
					BitmapPool.put(b);
					Log.d( "ChooseBackgroundImg","Image(s) "  + (i +1) +" is putted to image pool");
				}
			}			
			bitmaps.set(i, null);
		}		
		imageSwitcher.removeOnLayoutChangeListener(this);		
		
        Bundle params = new Bundle();


        params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "Choose background");
        // Zero-based here: index 2 logs Background2, where loadBackground uses background3.
        params.putString(FirebaseAnalytics.Param.ITEM_ID, "Background" + String.valueOf(Background.getCurrentIndex()));

        AppContext.getAnalytics().logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, params);
	}
	
	@Override
	public View makeView() {
		ImageView iView = new ImageView(this);
		iView.setScaleType(ImageView.ScaleType.CENTER_CROP);

		iView.setLayoutParams(new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

		iView.setBackgroundColor(Color.BLACK);
		return iView;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}
	@Override
	public boolean onTouchEvent(MotionEvent event)  
	{  
		return gestureDetector.onTouchEvent(event);  
		 
	}  


	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	/**
	 * Fling limits in px and px/s: over 120 px across, at most 250 px of vertical drift, and over
	 * 100 px/s horizontally.
	 */
	private final static  int SWIPE_MIN_DISTANCE = 120;
	private final static int SWIPE_MAX_OFF_PATH = 250;
	private final static int SWIPE_THRESHOLD_VELOCITY = 100;
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2,
						   float velocityX, float velocityY) {
		try {
			if (Math.abs(e1.getY() - e2.getY()) > SWIPE_MAX_OFF_PATH)
							return false;
			
							// right to left swipe
							if(e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
								// From x 400 to x 250 is 150 px leftward, over 120, so a fast
								// enough swipe shows the next background.
								showNext();
							}  else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
								showPrevious();
			}
		} catch (Exception e) {
			
					
		}
		// Reported as handled even when nothing changed, or when an exception, such as one from a
		// null start event, was swallowed.
		return true;
	}

	@Override
	public void onLongPress(MotionEvent e) {
		
	}
	
	/**
	 * Shows the asset for Background.getCurrentIndex(): index 0 gives
	 * textures/background/background1.jpg. saveSettings writes the index to preferences;
	 * notifyChanged runs either way.
	 */
	public void loadBackground(ImageSwitcher imageSwitcher, boolean saveSettings) {

		String category = "Background";
		String itemId = "background" + String.valueOf(Background.getCurrentIndex()+1);
		String assetName = "textures/" + category.toLowerCase() + "/" + itemId + ".jpg";
		Bundle params = new Bundle();
		params.putString(FirebaseAnalytics.Param.ITEM_ID, itemId);
		params.putString(FirebaseAnalytics.Param.ITEM_NAME, itemId);
		params.putString(FirebaseAnalytics.Param.ITEM_CATEGORY, category);

		AppContext.getAnalytics().logEvent(FirebaseAnalytics.Event.VIEW_ITEM, params);

		// A swipe came before the last slide-in ended: pool the old bitmap now, before its slot is
		// overwritten.
		if(hasPendingRecycle) {
			recycleCurrent();
		}

		Bitmap result;
		result = AssetImageLoader.load(AppContext.getContext().getAssets(), assetName);

		bitmaps.set(currentIndex, result);
		imageSwitcher.setImageDrawable(new BitmapDrawable(getResources(), result));
		// Left for onDestroy to pool if nothing else does.
		bitmapPooled[currentIndex] = false;
		Log.d( "ChooseBackgroundImg","Image loaded to "  + (currentIndex+1) +" bitmap");
		currentIndex = (currentIndex + 1) % 2;
		// The bitmap sliding out, now in the selected slot, is pooled when the slide-in ends.
		hasPendingRecycle = true;

		if (saveSettings) {
			AppContext.prefs().putString(Background.INDEX_KEY,String.valueOf(Background.getCurrentIndex()));
		}
		Background.notifyChanged();
	}
	public void showNext() {
		Background.switchBackground(true);
		// The new image enters from the right and the old one leaves to the left; showPrevious
		// mirrors this.
		imageSwitcher.setInAnimation(slideInRight);
		imageSwitcher.setOutAnimation(slideOutLeft);
		
		loadBackground(imageSwitcher, true);
	}
	public void showPrevious() {
		Background.switchBackground(false);
		imageSwitcher.setInAnimation(slideInLeft);
		imageSwitcher.setOutAnimation(slideOutRight);		
	
		loadBackground(imageSwitcher, true);
	}

	@Override
	public void onLayoutChange(View v,
			int left, int top,
			int right, int bottom,
			int oldLeft, int oldTop,
			int oldRight, int oldBottom) {
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		// Only the slide-in animations carry this listener, so the old bitmap is pooled once the
		// new one fully covers it.
		recycleCurrent();
	}

	@Override
	public void onAnimationRepeat(Animation animation){
	}
	@Override
	public void onAnimationStart(Animation animation){
	}
	/**
	 * Pools the bitmap in the slot currentIndex names, the one no longer shown; an empty slot, as
	 * at the first swipe, is skipped.
	 */
	public final void recycleCurrent() {
		hasPendingRecycle = false;
		if(bitmaps.get(currentIndex) != null) {
			BitmapPool.put(bitmaps.get(currentIndex));
			bitmapPooled[currentIndex] = true;
			Log.d("ChooseBackgroundImg","Image "  +(currentIndex+1) +" is putted to image pool");
		}
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}
	@Override
	public void onShowPress(MotionEvent e) {
		
	}
	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		// A tap also advances to the next background.
		showNext();
		return true;
	}
}

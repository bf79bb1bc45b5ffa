/*
 * Represents one ad placement whose key is a type letter, an underscore and a number. split()
 * derives the ad type and numeric id from that key, and parseRequest() fills both the list of
 * network names and the queue of matching adapters from the placement's JSON array. load() stores
 * weak references to the container and attributes, then hands the placement to the first adapter
 * in the queue. The manager calls split() before storing a placement, calls parseRequest() on
 * every config parse, and reaches load() from show() on the activity's UI thread.
 */
package com.lansavan.ads.core;

import android.app.Activity;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.collection.ArrayMap;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdPlacement {

	private static final String TAG = AdPlacement.class.getSimpleName();

	public static final int TYPE_UNKNOWN = 0;
	public static final int TYPE_BANNER = 1;
	public static final int TYPE_INTERSTITIAL = 2;
	public static final int TYPE_REWARDED = 3;
	public static final int TYPE_NATIVE = 4;
	public static final int TYPE_MREC = 5;

	private static final String 	REQUEST_TYPE_BANNER 	= "b",
													REQUEST_TYPE_INTERSTITIAL = "i",
													REQUEST_TYPE_REWARDED		= "r",
													REQUEST_TYPE_NATIVE 	= "n",
													REQUEST_TYPE_MREC 		= "m",
													REQUEST_TYPE_UNKNOWN 	= "U";

	public static final byte LOADING_MODE_DEFAULT = 0,
													LOADING_MODE_ONLY_LOAD = 1,
													LOADING_MODE_TRY_TO_SHOW = 2;

	private int placementID;

	private int adType;
	private String plc;
	/**
	 * Holds every accepted network name in config order, including names with no registered
	 * adapter; parseRequest only appends to it, so names from earlier parses stay.
	 */
	private ArrayList<String> adProvidersQueue = new ArrayList<>();
	/**
	 * Holds only adapters found in the registry, in config order, and is emptied at the start of
	 * each parseRequest.
	 */
	private AdViewAdapterQueueManager callbacksQueue;
	/**
	 * Weak references let the container and attribute set be collected; the getters then return
	 * null.
	 */
	private WeakReference<AdContainer> viewContainer;
	private WeakReference<AttributeSet> attributeSet;

	/**
	 * Load Ad from queue mode
	 * 0 for DEFAULT (load and show)
	 * 1 for ONLY_LOAD (load)
	 * 2 for TRY_TO_SHOW (only show from preloaded)
	 */
	private byte loadingMode;

	public AdPlacement(String plc) {
		callbacksQueue = new AdViewAdapterQueueManager(plc);
		adType = TYPE_UNKNOWN;
		this.plc = plc;
	}

	@SuppressWarnings("unused")
	public void clearView() {
		AdContainer adContainer = getAdContainer();
		if (adContainer != null)
			adContainer.removeAllViews();
	}

	public AdContainer getAdContainer() {
		if (viewContainer != null)
			return viewContainer.get();
		else
			return null;
	}

	public AttributeSet getAttributes() {
		if (attributeSet != null)
			return attributeSet.get();
		else
			return null;
	}

	public final String getPlacement() {
		return plc;
	}

	public ArrayList<String> getProviders() {
		return adProvidersQueue;
	}

	public final int getType() {
		return adType;
	}

	public void hideViews() {
		AdContainer adContainer = getAdContainer();
		if (adContainer == null)
			return;

		int childCount = adContainer.getChildCount();
		View childView;
		for (int i = 0; i < childCount; i++) {
			childView = adContainer.getChildAt(i);
			if(childView != null)
				childView.setVisibility(View.GONE);
		}
	}

	/**
	 * A null container keeps the previously stored one, but the attribute set is replaced even
	 * when null. The container width is computed before the first adapter's onLoad runs, and an
	 * empty adapter queue makes this a no-op apart from the stored references.
	 */
	public void load(@Nullable Activity activity, AttributeSet attributes, AdContainer container) {
		if (container != null)
			viewContainer = new WeakReference<>(container);

		AdContainer adContainer = getAdContainer();
		if (adContainer != null)
			adContainer.calcContainerOrScreenWidthDP(activity);

		attributeSet = new WeakReference<>(attributes);
		// Start loading the first network in queue
		AdViewAdapter adapterBase = callbacksQueue.getFirst();
		if (adapterBase != null)
			adapterBase.onLoad(activity, this);
	}

	@SuppressWarnings("UnusedReturnValue")
	public boolean parseRequest(JSONArray response, ArrayMap<String, AdViewAdapter> adaptersRef) {
		//Only clear adapters in the queue, but not the adProvidersQueue
		callbacksQueue.clear();

		JSONArray names;
		JSONObject jsonObject;
		int count = response.length();
		for (int i = 0; i < count; i++) {
			try {
				jsonObject = response.getJSONObject(i);
			} catch (JSONException e) {
				e.printStackTrace();
				Log.e(TAG, "Parsing an object of the providers queue failed: " + e.getMessage());
				// Returning here leaves callbacksQueue holding the adapters added before the bad
				// entry.
				return false;
			}
			names = jsonObject.names();
			try {
				// Each entry is read by its first key, the network name, whose value is this
				// placement's id for that network.
				// An empty entry has no names and is skipped.
				if (names != null && names.length() > 0) {
					String name = names.getString(0);
					// In test mode only the entry for testedAdapterName is taken; every other
					// entry is skipped and not even recorded in the name list.
					if (AdManagerBase.isTestMode() ? name.equals(AdManagerBase.testedAdapterName) : true) {
						String id = jsonObject.getString(name);
						adProvidersQueue.add(name);

						AdViewAdapter adapter = adaptersRef.get(name);

						if (adapter != null) {
							adapter.setActive(true);
							// The id is registered under this placement's full key, so one adapter
							// can hold ids for several placements.
							adapter.setPlacementID(getPlacement(), id); // if placement -> then id

							callbacksQueue.add(adapter);
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
				Log.e(TAG, "Parsing an object of the providers queue failed: " + e.getMessage());
				return false;
			}
		}
		return true;
	}

	public void setLoadingMode(byte loadingMode) {
		this.loadingMode = loadingMode;
	}

	/**
	 * For example "b_12" sets TYPE_BANNER and placementID 12. "b_12_x" fails at the part count,
	 * and "x_3" fails with adType reset to TYPE_UNKNOWN. "i_abc" fails on the number after adType
	 * was already set to TYPE_INTERSTITIAL.
	 */
	public boolean split(){
		String[] parts = plc.split("_");
		if (parts.length != 2) {
			Log.e(TAG, "Parsing PLC failed");
			return false;
		}

		//Type Determination
		String type = parts[0];
		switch (type) {
			case REQUEST_TYPE_BANNER:
				adType = TYPE_BANNER;
				break;
			case REQUEST_TYPE_INTERSTITIAL:
				adType = TYPE_INTERSTITIAL;
				break;
			case REQUEST_TYPE_REWARDED:
				adType = TYPE_REWARDED;
				break;
			case REQUEST_TYPE_NATIVE:
				adType = TYPE_NATIVE;
				break;
			case REQUEST_TYPE_MREC:
				adType = TYPE_MREC;
				break;
			default:
				adType = TYPE_UNKNOWN;
				Log.e(TAG, "Non matching PLC type");
				return false;
		}

		//ID Definition
		try {
			placementID = Integer.parseInt(parts[1]);
		} catch (NumberFormatException e) {
			Log.e(TAG, "Parsing ID failed");
			return false;
		}

		return true;
	}
}

/*
 * Keeps an ordered list of adapters for one placement key, or the default chain when the key is
 * null, and links them so each adapter's next for that key is the one added after it. Calls that
 * an adapter passes on through getNext therefore walk the adapters in insertion order. getFirst
 * gives the head of that walk, checkInitialized asks whether every listed adapter is initialized,
 * and clear unlinks them all for this key.
 */
package com.lansavan.ads.core;

import java.util.ArrayList;

public class AdViewAdapterQueueManager {
    private ArrayList<AdViewAdapter> callbacks;
    private String placement;

    public AdViewAdapterQueueManager(){
        init(null);
    }

    public AdViewAdapterQueueManager(String placement){
        init(placement);
    }

    private void init(String placement){
        this.callbacks = new ArrayList<>(0);
        this.placement = placement;
    }

    public AdViewAdapterQueueManager add(AdViewAdapter adapter){
        synchronized (this.callbacks) {
            if (adapter != null) {
                // The new adapter becomes the tail, so any link it already had for this key is cut
                // first; otherwise the walk could run past it.
                adapter.setNext(placement, null);
                int length = this.callbacks.size();

                if (length > 0)
                    this.callbacks.get(length - 1).setNext(placement, adapter);

                this.callbacks.add(adapter);
            }
        }

        return this;
    }

    public final AdViewAdapter getFirst(){
        if(this.callbacks.size() > 0)
            return this.callbacks.get(0);
        return null;
    }

    public final boolean checkInitialized(){
        int initializedCount = this.callbacks.size();

        // The count drops once per initialized adapter, so three adapters with two initialized
        // leave 1 and give false; an empty list gives true.
        if(initializedCount > 0){
            for (AdViewAdapter callback: this.callbacks) {
                if(callback.isInitialized()){
                    initializedCount--;
                }
            }

            return (initializedCount == 0);
        }

        return true;
    }

    public void clear(){
        for (AdViewAdapter adapter: this.callbacks) {
            adapter.setNext(placement, null);
        }

        this.callbacks.clear();
    }

    public void destroy(){
        clear();
    }
}

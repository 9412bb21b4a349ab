/*
 * Builds a vertical list with a clickable header followed by ad item views, which it fetches
 * through the activity's ad manager and wires back to the activity for clicks. The constructor
 * fetches ads once and lays them out. setAds swaps in a new list. toggleExpanded hides or shows
 * the items but keeps the cached list. Each layout pass while expanded logs an event with code 3
 * on the slot of every item shown.
 */
package com.flurry.android;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

final class AdCatalogView extends LinearLayout {

    /**
     * Cached item views. rebuild replaces them only when given a non-null list, so collapsing and
     * expanding again reuses the same views.
     */
    private List adViews;
    private boolean expanded;
    private CatalogActivity activity;
    private View headerView;
    
    public AdCatalogView(CatalogActivity adCatalogActivity, Context context) {
        super(context);
        this.adViews = new ArrayList();
        this.expanded = true;
        // Must be assigned before fetchAds runs in the last constructor step, because it reads the
        // selected slot and the ad manager from here.
        this.activity = adCatalogActivity;
        setOrientation(VERTICAL);
        setGravity(Gravity.TOP);
        headerView = new CatalogHeaderView(adCatalogActivity, context);
        headerView.setId(10002);
        headerView.setOnClickListener(adCatalogActivity);
        rebuild(fetchAds(context), expanded);
    }

    private void rebuild(List ads, boolean expand) {
        // Clearing first keeps the header at index 0 and stops items from being added twice.
        removeAllViews();
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        params.setMargins(0, 0, 0, 0);
        addView(headerView, params);
        if (ads != null) {
            adViews.clear();
            adViews.addAll(ads);
        }
        if (expand) {
            Iterator it = adViews.iterator();
            while (it.hasNext()) {
                AdItemView AdViewItem = (AdItemView)it.next();
                addView(AdViewItem, params);
                // Logged on every rebuild, so collapsing and then expanding logs it again for each
                // item.
                AdViewItem.getPlacement().addEvent(new AdEvent((byte) 3, CatalogActivity.getElapsedTime(activity)));
            }
        }
        refreshDrawableState();
    }
    
    final List fetchAds(Context context) {
        List hookNames = new ArrayList();
        for (int i = 1; i <= 3; i++) hookNames.add("Flurry_Canvas_Hook_".concat(String.valueOf(i)));
        // With no selected slot or no ad data, a null id is passed on.
        AdData adData = this.activity.selectedSlot == null ? null : this.activity.selectedSlot.adData;
        Long adGUID = adData == null ? null : adData.id;
        List views = activity.adManager.createAdViews(context, hookNames, adGUID, 1, true);
        Iterator it = views.iterator();
        while (it.hasNext()) {
            AdItemView adViewItem = (AdItemView)it.next();
            adViewItem.setOnClickListener(this.activity);
        }
        return views;
    }

    final void toggleExpanded() {
        expanded = !this.expanded;
        rebuild(null, this.expanded);
    }
    
    final void setAds(List ads) {
        rebuild(ads, this.expanded);
    }
    
    final List getAdViews() {
        return adViews;
    }
}

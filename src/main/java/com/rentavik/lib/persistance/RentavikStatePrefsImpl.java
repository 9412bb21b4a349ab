/*
 * Persists the settings of one view in a SharedPreferences file named after the view id, and the
 * last response through ResponseSaver. Setters stage values in one shared editor, mirror them in
 * fields and mark the state dirty. saveIfDirty commits the editor only when something changed.
 * load reads every field back, with defaults when a key is absent. clear stages removal of all
 * keys and commits at once.
 */
package com.rentavik.lib.persistance;

import android.content.Context;
import android.content.SharedPreferences;

import com.rentavik.lib.network.beans.ResponseBean;
import com.rentavik.lib.util.LoggerExt;
import com.rentavik.lib.util.Utils;

final class RentavikStatePrefsImpl implements ViewStatePrefs {
	
	private static final String TAG = "Preferences";
    private static final String PUB_KEY_PREF = "pub_key";
    private static final String ZONE_KEY_PREF = "zone_key";
    private static final String PAUSED_KEY_PREF = "paused_key";
    private static final String REFRESH_INTERVAL_PREF = "refresh_interval_key";
    private static final String SS_REFRESH_INTERVAL_PREF = "ss_refresh_interval_key";
    
    private static final LoggerExt LOG = LoggerExt.getInstance();
    
	private final String viewId;
    private final SharedPreferences prefs;
    /**
     * Created once and reused, so changes staged by several setters are committed together by a
     * single commit call.
     */
    private final SharedPreferences.Editor editor;

    // flag to not save pref on each set call
    private boolean dirty;
    
    /**
     * Stores the last response separately from the SharedPreferences keys.
     */
    private ResponseSaver responseSaver;
    
    private ResponseBean lastResponse;
    
    private String pubKey;
    private String zoneKey;
    private int refreshInterval;
    private boolean paused;
    private int ssRefreshInterval;

    RentavikStatePrefsImpl(String viewId, Context context) {
        this.viewId = viewId;
        this.prefs =
            context.getApplicationContext().getSharedPreferences(viewId, Context.MODE_PRIVATE);
        this.editor = this.prefs.edit();
        this.responseSaver = new ResponseSaver(context, viewId);
    }

    private boolean isConfigured() {
        // Both keys must be non-null; either one missing counts as unconfigured.
        return this.pubKey != null && this.zoneKey != null;
    }

    private void save() {
        // A failed commit leaves dirty true, so the next saveIfDirty tries the commit again.
        this.dirty = !this.editor.commit();

        if (this.dirty) {
            LOG.logWarning(TAG, "Failed to save state of ''{0}'' Rentavik view", this.viewId);

        }
        // Runs whatever the commit result was, and a null lastResponse is passed on as is.
        responseSaver.saveResponse(lastResponse);
    }

    @Override
	public String getPubKey() {
		return pubKey;
	}

	@Override
	public void setRefreshInterval(int refreshInterval) {
        this.dirty = true;
        this.editor.putInt(REFRESH_INTERVAL_PREF, refreshInterval);
		this.refreshInterval = refreshInterval;
	}

	@Override
	public void setLastResponse(ResponseBean lastResponse) {
		// Does not set dirty, so a new response alone never triggers saveIfDirty; it is written on
		// the next save caused by a setter or by clear.
		this.lastResponse = lastResponse;		
	}

	@Override
	public void setPubKey(String pubKey) {
        this.dirty = true;
        this.editor.putString(PUB_KEY_PREF, pubKey);
		this.pubKey = pubKey;
	}

	@Override
	public void setPaused(boolean paused) {
        this.dirty = true;
        this.editor.putBoolean(PAUSED_KEY_PREF, paused);
		this.paused = paused;
	}

	@Override
	public String getZoneKey() {
		return zoneKey;
	}

	@Override
	public void setSsRefreshInterval(int ssRefreshInterval) {
        this.dirty = true;
        this.editor.putInt(SS_REFRESH_INTERVAL_PREF, ssRefreshInterval);
		this.ssRefreshInterval = ssRefreshInterval;
	}
	
	@Override
	 public void setZoneKey(String zoneKey) {
        this.dirty = true;
        this.editor.putString(ZONE_KEY_PREF, zoneKey);
		this.zoneKey = zoneKey;
	}

	@Override
	 public int getRefreshInterval() {
		return refreshInterval;
	}

	@Override
	 public boolean isPaused() {
		return paused;
	}
	
    @Override
    public void load() {
        this.pubKey = this.prefs.getString(PUB_KEY_PREF, null);
        this.zoneKey = this.prefs.getString(ZONE_KEY_PREF, null);
        // Absent keys give null keys, 0 intervals and paused false.
        this.refreshInterval = this.prefs.getInt(REFRESH_INTERVAL_PREF, 0);
        this.paused = this.prefs.getBoolean(PAUSED_KEY_PREF, false);
        this.lastResponse = responseSaver.loadResponse();
        this.ssRefreshInterval = this.prefs.getInt(SS_REFRESH_INTERVAL_PREF, 0);
        
        if (!isConfigured()) {
            LOG.logWarning(TAG, "No saved preferences for rentavik view with id ''{0}''.", this.viewId);
        }
        
    	if(lastResponse != null){
            LOG.logInfo(TAG, "Loaded last response for ''{0}'':  ''{1}''.", this.viewId, Utils.toJson(this.lastResponse));
    	}
        
    }
    
    @Override
	public void saveIfDirty() {
        if (dirty) {
            save();
        }
	}
    
    @Override
    public void clear() {
    	// Only the stored keys are removed; the in-memory fields keep their values until load runs
    	// again.
    	LOG.logInfo(TAG, "Cleared all preferences for ''{0}'' Rentavik view", this.viewId);
        this.editor.clear();
        save();
    }

	@Override
	public ResponseBean getLastResponse() {		
		return lastResponse;
	}

	@Override
	public int getSsRefreshInterval() {
		return ssRefreshInterval;
	}
}

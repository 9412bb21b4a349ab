/*
 * Runs off the caller's thread to initialize the agent once, then start a session every time it
 * runs, passing the force flag along.
 */
package com.flurry.android;

import android.content.Context;

final class FlurryInitTask implements Runnable {

    private Context context;
    private boolean force;
    private FlurryAgent agent;
    
    FlurryInitTask(FlurryAgent flurryAgent, Context context, boolean force) {
        this.agent = flurryAgent;
        this.context = context;
        this.force = force;
    }
    
    @Override
    public final void run() {
        // Initialization is skipped when the agent's flag shows it has already run, so only the
        // session start repeats.
        if (!this.agent.initialized) {
            FlurryAgent.initialize(this.agent, this.context);
        }
        FlurryAgent.startSession(this.agent, this.context, this.force);
    }
}

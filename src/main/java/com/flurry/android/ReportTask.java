/*
 * Sends a queued request's data through the agent as a background task.
 */
package com.flurry.android;

final class ReportTask implements Runnable {

    private AgentRequest report;
    
    ReportTask(AgentRequest agentRequest) {
        this.report = agentRequest;
    }
    
    @Override
    public final void run() {
        FlurryAgent.sendReport(this.report.agent, this.report.data);
    }
}

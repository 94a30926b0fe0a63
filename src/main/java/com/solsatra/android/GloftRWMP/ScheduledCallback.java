/*
 * A TimerTask that calls the owner's onTimeout when it fires, then sets timedOut and clears
 * waitingTimeout. scheduleAfter runs a new copy for the same owner on its own Timer.
 */
package com.solsatra.android.GloftRWMP;

import java.util.Timer;
import java.util.TimerTask;

public class ScheduledCallback extends TimerTask {
	
	private Timer timer;
	
	private ActivationFlow owner;
	
	public ScheduledCallback(ActivationFlow owner) {
		this.owner = owner;
	}
	
	public void cancelTimer(){
		timer.cancel();
	}

	public void scheduleAfter(long delay)
	{
		timer = new Timer();
		timer.schedule(new ScheduledCallback(owner), delay);
	}
	
	@Override
	public void run() {
		this.owner.onTimeout();
		owner.timedOut = true;
		owner.waitingTimeout = false;
		owner = null;
	}

}

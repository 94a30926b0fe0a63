package com.solsatra.android.GloftRWMP;

/**
 * The wait for the operator's billing reply after the purchase SMS. ScheduledCallback ends it after
 * the timeout. Nothing can deliver that reply, so the wait always times out and the game stays
 * locked.
 */
public class ActivationFlow
{
    public volatile boolean waitingTimeout = false;
    public volatile boolean timedOut = false;

    private final SMSModel model;
    private ScheduledCallback callback = null;

    public ActivationFlow( SMSModel model )
    {
        this.model = model;
    }

    public void start( long timeoutMs )
    {
        timedOut = false;
        waitingTimeout = true;
        callback = new ScheduledCallback( this );
        callback.scheduleAfter( timeoutMs );
    }

    /** No billing reply came: the game stays locked, and the wrapper says so. */
    public void onTimeout()
    {
        SMSUtils.log( "activation wait timed out, unlocked: " + DemoUnlock.isUnlocked() );
        if ( callback != null )
            callback.cancelTimer(); // ends the timer's thread once this last task is done
        if ( model != null )
            model.showMessage( SMSModel.text( R.string.sms_not_confirmed ) );
    }
}

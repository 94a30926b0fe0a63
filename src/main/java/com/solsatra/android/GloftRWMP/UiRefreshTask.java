package com.solsatra.android.GloftRWMP;

import java.util.TimerTask;

/*
 * Implementation of a task that will update the UI during the demo mode.
 */
public class UiRefreshTask extends TimerTask
{
    SMSModel model;

    @Override
    public void run()
    {
        SMSUtils.log( "SMSDemoTimerTask: run() begin" );
        // The timer thread must not touch views, so showDemoEnd is posted to the UI thread. The
        // Thread object serves only as a Runnable and is never started. model must be set before
        // this task fires.
        Start.instance.runOnUiThread( new Thread()
        {
            @Override
            public void run()
            {
                SMSUtils.log( "runOnUiThread(): run()" );

                model.showDemoEnd();
            }
        } );
        SMSUtils.log( "SMSDemoTimerTask: run() end" );
    }
}

package com.solsatra.android.GloftRWMP;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.solsatra.android.wrapper.AndroidWrapperLayerUtils;

import javax.microedition.midlet.MIDlet;

/**
 * The demo/unlock wrapper's screen, opened over the game (AndroidWrapperLayerUtils.LaunchDemoUnlock,
 * or by name from GamePermission). It holds the wrapper's model and shows its offer: buy the full
 * game by SMS, go on with the demo, or leave.
 */
public class Start extends Activity
{
    public static Start instance = null;
    public static SMSModel model = null;
    /** True while the wrapper screen runs. */
    public static boolean wrapperRunning = false;

    private TextView offerText;
    private TextView priceText;
    private TextView statusText;

    @Override
    protected void onCreate( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );
        instance = this;
        SMSUtils.setContext( getApplicationContext() );
        model = new SMSModel( this );
        wrapperRunning = true;

        setContentView( R.layout.sms_start );
        offerText = (TextView) findViewById( R.id.sms_offer_text );
        priceText = (TextView) findViewById( R.id.sms_price_text );
        statusText = (TextView) findViewById( R.id.sms_status_text );
        findViewById( R.id.sms_buy_button ).setOnClickListener( new View.OnClickListener()
        {
            public void onClick( View v )
            {
                DemoUnlock.getTheGame( 0 );
            }
        } );
        findViewById( R.id.sms_play_button ).setOnClickListener( new View.OnClickListener()
        {
            public void onClick( View v )
            {
                startGame();
            }
        } );
        findViewById( R.id.sms_exit_button ).setOnClickListener( new View.OnClickListener()
        {
            public void onClick( View v )
            {
                exitGame();
            }
        } );
        refreshOffer();
        DemoUnlock.scheduleDemoEnd();

        try
        {
            SMSGLOT3.initGLOT();
        }
        catch ( Exception e )
        {
            SMSUtils.log( e ); // tracking must not stop the wrapper
        }
    }

    /** Shows the offer in the wrapper's language with the current profile's price. */
    public void refreshOffer()
    {
        if ( offerText == null )
            return;
        int state = DemoUnlock.getDemoState();
        if ( state == DemoUnlock.DEMO_STATE_FULL_GAME )
            offerText.setText( SMSModel.text( R.string.sms_already_unlocked ) );
        else if ( state == DemoUnlock.DEMO_STATE_ENDED )
            offerText.setText( SMSModel.text( R.string.sms_demo_over ) );
        else
            offerText.setText( SMSModel.text( R.string.sms_offer ) + "\n" + DemoUnlock.getDemoText() );
        priceText.setText( AndroidWrapperLayerUtils.GetTextByID( 1 ) + " " + AndroidWrapperLayerUtils.GetTextByID( 2 )
                + "\n" + AndroidWrapperLayerUtils.GetTextByID( 6 ) );
    }

    public void setStatus( String text )
    {
        if ( statusText != null )
            statusText.setText( text );
    }

    /** Back to the game, which stays under the wrapper; the wrapper keeps running for the demo's end. */
    public void startGame()
    {
        if ( MIDlet.instance != null )
        {
            Intent game = new Intent( this, MIDlet.instance.getClass() );
            game.addFlags( Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_SINGLE_TOP );
            startActivity( game );
        }
    }

    /** Closes the wrapper (also from the game's exit); the demo's remaining time is kept. */
    public void exitGame()
    {
        SMSUtils.log( "Start.exitGame" );
        wrapperRunning = false;
        DemoUnlock.stopDemoTimer();
        finish();
    }

    public static String getProfileType()
    {
        return SMSModel.getCurrentProfileProperty( SMSProfile.PROP_TYPE );
    }

    public static String getProfileTypeWalllet()
    {
        return SMSModel.getCurrentProfileProperty( SMSProfile.PROP_WALLET_TYPE );
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        refreshOffer();
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        SMSGLOT3.SMSGLOT3OnPause();
    }

    @Override
    protected void onDestroy()
    {
        SMSGLOT3.SMSGLOT3OnDestroy();
        if ( instance == this )
        {
            DemoUnlock.cancelTimer(); // the count-down goes on; the demo's end reaches the next wrapper
            instance = null;
            wrapperRunning = false;
        }
        super.onDestroy();
    }
}

/*
 * Keeps the SMS flow's shared device, profile manager, players and flags in one place.
 * setCurrentDevice must run before either player is built, since both players and the log line in
 * initPlayer read the stored device. It also splits the SIM operator code into mcc and mnc, and
 * isNetworkUsable later combines those codes, the operator name and a profile check. The public
 * thread and status fields are plain fields that other code reads and writes directly.
 */
package com.solsatra.android.GloftRWMP;

/* Description: Holds the state of the SMS library: device, players and status flags. */
public class SessionState
{

    public SessionState()
    {
        m_profileManager = new SMSProfileManager();
        mSecondaryPlayer = null;
        mPrimaryPlayer = null;
        mainThread = null;
    }

    /**
     * Needs setCurrentDevice to have run first, because it reads the stored device and passes it
     * to the player.
     */
    public void initPlayer()
    {
        SMSUtils.log( "set mDevice with simoperator = " + mDevice.getSimOperator() );
        mPrimaryPlayer = new SMSXPlayer( mDevice );
    }

    public void setCurrentDevice( SMSDevice device )
    {
        mDevice = device;

        m_profileManager.setDevice( mDevice );

        SMSUtils.log( "setCurrentDevice simoperator = " + mDevice.getSimOperator() + " s_operator "
                + mDevice.getSimOperatorName() + " simoperator name  " + mDevice.getSimOperatorName()
                + " lineNum " + mDevice.getPhoneNumber() );

        String simOperator = mDevice.getSimOperator();

        // A null or blank operator code leaves mcc and mnc unchanged; otherwise the first three
        // characters become mcc and the rest become mnc, so "12345" gives "123" and "45".
        if(simOperator!=null&&simOperator.trim().length()!=0)
        {
            mcc = simOperator.substring( 0, 3 );
            mnc = simOperator.substring( 3, mDevice.getSimOperator()
                    .length() );
        }
    }

    public void setBalanceStatus( boolean status )
    {
        balanceStatus = status;
    }

    public SMSXPlayer getPlayer()
    {
        return mPrimaryPlayer;
    }

    public void setErrorGeneric( boolean b ){
    	errorGeneric = b;
    }
    
    public void initSecondaryPlayer()
    {
        mSecondaryPlayer = new SMSXPlayer( mDevice );
    }

    public SMSXPlayer getSecondaryPlayer()
    {
        return mSecondaryPlayer;
    }

    public SMSProfileManager getProfileManager()
    {
        return m_profileManager;
    }

    public SMSDevice getDevice()
    {
        return mDevice;
    }

    public boolean isNetworkUsable()
    {
        String desc = "";

        if ( mDevice != null )
        {
            SMSUtils.log( " mDevice.getNetworkOperator(): " + mDevice.getOperator() );
            desc = " m_MCC= " + mcc + " m_MNC " + mnc;
        }
        else
        {
            desc = " mDevice is null";
        }
        SMSUtils.log( desc );

        // The emergency-calls-only text is read from the platform's own string resources, so the
        // check below compares against the text the device actually shows.
        int id = Start.instance.getResources().getSystem()
                .getIdentifier( "emergency_calls_only", "string", "android" );
        String emergencyStr = Start.instance.getString( id );

        // The network counts as usable only when mcc, mnc and a device all exist and the operator
        // name contains neither the emergency text nor SIM_ERROR_UNKNOWN. An operator showing "No
        // service" still passes if airplane mode is on.
        boolean networkAvailable = mcc != null && mnc != null && mDevice != null && ( !mDevice.getOperator()
                        .contains( "No service" ) || mDevice.getOperator().contains( "No service" )
                        && SMSModel.isAirplaneModeOn( Start.instance.getApplicationContext() ) )
                        && !mDevice.getOperator().contains( emergencyStr ) && !mDevice.getOperator()
                        .contains( "SIM_ERROR_UNKNOWN" );

        boolean status = false;

        if ( m_profileManager != null )
        {
            // Checks the carrier profile when SMSModel.carrierListMode is set and the default
            // profile otherwise; if checkWapProfile accepts that profile, the method returns
            // false.
            status = SMSModel.checkWapProfile( SMSModel.carrierListMode ? m_profileManager.getCarrierProfile() : ( m_profileManager
                    .getDefaultProfile() ) );
            SMSUtils.log( status ? "****** Profile of sim  is wap profile" : "****** Profile of sim  detectable" );
        }

        SMSUtils.log( " isWapProfile= " + status );

        return networkAvailable && !status;
    }

    public boolean isBalanceStatus()
    {
        SMSUtils.log( " Balance Status= " + balanceStatus );

        return balanceStatus;
    }

    public boolean isErrorGeneric()
    {
    	SMSUtils.log( " getErrorGeneric " + errorGeneric );
        return errorGeneric;
    }

    private SMSXPlayer mSecondaryPlayer     = null;

    private SMSXPlayer mPrimaryPlayer       = null;

    public Thread      mainThread           = null;
    public Thread      workerThread         = null;

    public boolean     connected            = false;
    public boolean     blocked              = false;
    public boolean     ready                = false;
    public boolean     balanceStatus        = true;
    // Generic error flag for SMS
    public boolean     errorGeneric         = false;

    private String     mcc                  = null;
    private String     mnc                  = null;

    private SMSProfileManager m_profileManager     = null;

    private SMSDevice  mDevice              = null;
}

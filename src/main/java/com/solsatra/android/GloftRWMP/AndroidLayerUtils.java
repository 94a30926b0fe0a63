/*
 * Exposes static helpers: a device region lookup and a single modal alert tracked through a shared
 * static field. ShowAlert builds and shows the dialog on the UI thread while the calling thread
 * waits on the task's monitor, and pressing the button clears the field. Lifecycle callbacks are
 * empty.
 */
package com.solsatra.android.GloftRWMP;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.ViewGroup;

import com.solsatra.android.GloftRWMP.GLUtils.Device;
import com.solsatra.android.GloftRWMP.GLUtils.SUtils;
import com.solsatra.android.GloftRWMP.PackageUtils.PluginSystem.PluginListener;
import com.solsatra.android.wrapper.Utils;

public class AndroidLayerUtils
  implements PluginListener
{
  /**
   * Non-null from when the alert is shown until its button is pressed, which is what
   * IsAlertVisible reports.
   */
  private static AlertDialog alertDialog = null;
  
  public static String GetDeviceRegion()
  {
    return Device.retrieveDeviceRegion();
  }
  
  public static boolean IsAlertVisible()
  {
    return alertDialog != null;
  }
  
  // Shows the alert on the UI thread and blocks the caller until it has been shown
  public static void ShowAlert(final String title, final String message, final String buttonText)
  {
    Runnable showTask = new Runnable()
    {
      @Override
      public void run()
      {
        AlertDialog.Builder builder = new AlertDialog.Builder(Utils.getActivity());
        AndroidLayerUtils.alertDialog = builder.setTitle(title).setMessage(message).setCancelable(false).setPositiveButton(buttonText, new DialogInterface.OnClickListener()
            {
              @Override
              public void onClick(DialogInterface dialog, int which)
              {
                AndroidLayerUtils.alertDialog = null;
              }
            }).show();
        // Inside the anonymous Runnable, this is showTask itself, so notify wakes the thread
        // waiting in ShowAlert.
        synchronized (this)
        {
          notify();
          return;
        }
      }
    };
    synchronized (showTask)
    {
      SUtils.runOnUiThread(showTask);
      try
      {
        // wait releases the showTask lock, letting the UI thread enter its synchronized block and
        // call notify.
        showTask.wait();
      }
      catch (InterruptedException e) {}
      return;
    }
  }
  
  @Override
  public void preInit() {}
  
  @Override
  public void init(Activity activity, ViewGroup container) {}
  
  @Override
  public boolean handleActivityResult(int requestCode, int resultCode, Intent data)
  {
    return false;
  }
  
  @Override
  public void onResume() {}
  
  @Override
  public void onPause() {}
  
  @Override
  public void onDestroy() {}
}

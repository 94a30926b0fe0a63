/*
 * Bridges the host plugin lifecycle to a Facebook social library: init builds the library from the
 * activity and view container, and activity results carrying one of four fixed request codes are
 * forwarded to it and reported as consumed.
 */
package com.solsatra.GLSocialLib;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;

import com.solsatra.GLSocialLib.facebook.FacebookAndroidGLSocialLib;
import com.solsatra.android.GloftRWMP.PackageUtils.PluginSystem.PluginListener;

public class SocialPlugin
  implements PluginListener
{
  /**
   * Set only in init, so init must run before handleActivityResult sees a matching request code.
   */
  private FacebookAndroidGLSocialLib facebookLib = null;
  
  @Override
  public void preInit() {}
  
  @Override
  public void init(Activity activity, ViewGroup container)
  {
    facebookLib = new FacebookAndroidGLSocialLib(activity, activity, container);
  }
  
  @Override
  public boolean handleActivityResult(int requestCode, int resultCode, Intent data)
  {
    // Only the Facebook SDK request codes are handled here
    if ((requestCode == 64206) || (requestCode == 64207) || (requestCode == 64210) || (requestCode == 64209))
    {
      facebookLib.onActivityResult(requestCode, resultCode, data);
      return true;
    }
    return false;
  }
  
  @Override
  public void onResume() {}
  
  @Override
  public void onPause() {}
  
  @Override
  public void onDestroy() {}
}

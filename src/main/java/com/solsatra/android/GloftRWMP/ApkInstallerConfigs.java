package com.solsatra.android.GloftRWMP;

public class ApkInstallerConfigs
{
  /** Folder, ending in '/', that ApkInstaller writes into; set by AutoUpdate.CheckVersionUpdateStatus. */
  public static String downloadPath;
}

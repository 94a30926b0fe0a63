/*
 * Holds the download dialog title font size, set through
 * AutoUpdate.setDownloadDialogTitleFontSize.
 */
package com.solsatra.android.GloftRWMP;

public class AutoUpdateConfigs
{
  public static float downloadDialogTitleFontSize;
}

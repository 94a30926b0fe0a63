package com.solsatra.android.GloftRWMP;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.microedition.midlet.MIDlet;

/**
 * Downloads a new build of the game over HTTP into ApkInstallerConfigs.downloadPath, under the
 * name AutoUpdate.CheckVersionUpdateStatus deletes before each check (MIDlet-Name, ".bin").
 * The download runs on its own thread; the listener is called on the UI thread: onFinished with
 * the link once the whole file is written (after the package installer has been opened on it when
 * installWhenDone is set), onCancelled when the request, the answer or the write fails, the
 * partial file being removed.
 */
public class ApkInstaller
{
  /** Language code of the game's texts, set by AutoUpdate.setGameLanguage. */
  public static String gameLanguage;

  public interface DownloadListener
  {
    void onCancelled();
    void onFinished(String downloadLink);
  }

  private final MIDlet midlet;
  private final boolean installWhenDone;

  public ApkInstaller(MIDlet midlet, boolean installWhenDone)
  {
    this.midlet = midlet;
    this.installWhenDone = installWhenDone;
  }

  public void startDownload(final String downloadLink, final DownloadListener listener)
  {
    new Thread(new Runnable()
    {
      public void run()
      {
        final File file = download(downloadLink);
        midlet.runOnUiThread(new Runnable()
        {
          public void run()
          {
            if (file == null)
            {
              listener.onCancelled();
              return;
            }
            if (installWhenDone)
              install(file);
            listener.onFinished(downloadLink);
          }
        });
      }
    }).start();
  }

  private File download(String downloadLink)
  {
    String filename = MIDlet.getAppProperty(midlet, "MIDlet-Name").replaceAll(" ", "") + ".apk";
    filename = filename.replaceAll("[^a-zA-Z0-9.-]", "_").replaceAll(".apk", ".bin");
    File file = new File(ApkInstallerConfigs.downloadPath + filename);
    HttpURLConnection con = null;
    try
    {
      file.getParentFile().mkdirs();
      con = (HttpURLConnection) new URL(downloadLink).openConnection();
      con.setConnectTimeout(15000);
      con.setReadTimeout(15000);
      if (con.getResponseCode() != HttpURLConnection.HTTP_OK)
        throw new IOException("HTTP " + con.getResponseCode() + " for " + downloadLink);
      long expected = con.getContentLengthLong();
      long written = 0;
      InputStream in = con.getInputStream();
      OutputStream out = new FileOutputStream(file);
      try
      {
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0)
        {
          out.write(buffer, 0, n);
          written += n;
        }
      }
      finally
      {
        out.close();
        in.close();
      }
      if (expected >= 0 && written != expected)
        throw new IOException("got " + written + " of " + expected + " bytes");
      return file;
    }
    catch (IOException e)
    {
      Log.e("ApkInstaller", "download failed: " + e);
      file.delete();
      return null;
    }
    finally
    {
      if (con != null)
        con.disconnect();
    }
  }

  /** Same hand-over to the system installer as IGPDownloadFreemium's, through the app's FileProvider. */
  private void install(File file)
  {
    try
    {
      Intent intent = new Intent(Intent.ACTION_INSTALL_PACKAGE);
      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      Uri uri = Uri.fromFile(file);
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
      {
        uri = FileProvider.getUriForFile(midlet, midlet.getPackageName() + ".provider", file);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
      }
      intent.setDataAndType(uri, "application/vnd.android.package-archive");
      intent.putExtra(Intent.EXTRA_NOT_UNKNOWN_SOURCE, true);
      intent.putExtra(Intent.EXTRA_ALLOW_REPLACE, true);
      midlet.startActivity(intent);
    }
    catch (Exception e)
    {
      Log.e("ApkInstaller", "cannot open the installer: " + e);
    }
  }
}

package com.solsatra.android.GloftRWMP;

import android.os.Environment;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class ExternalStorage
{
  /**
   * "sdCard" is the primary external storage root, present only while it is mounted; removable
   * volumes follow as "externalSdCard", "externalSdCard2", ... (their roots, taken from the
   * app's per-volume files folders).
   */
  public static Map<String, File> getAllStorageLocations()
  {
    Map<String, File> map = new HashMap<String, File>();
    File primary = Environment.getExternalStorageDirectory();
    if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) && primary != null)
      map.put("sdCard", primary);
    File[] dirs = com.solsatra.android.wrapper.Utils.getContext().getExternalFilesDirs(null);
    int n = 0;
    for (int i = 1; dirs != null && i < dirs.length; i++)
    {
      if (dirs[i] == null)
        continue;
      String path = dirs[i].getPath();
      int cut = path.indexOf("/Android/data/");
      if (cut > 0)
        map.put(n++ == 0 ? "externalSdCard" : "externalSdCard" + n, new File(path.substring(0, cut)));
    }
    return map;
  }
}

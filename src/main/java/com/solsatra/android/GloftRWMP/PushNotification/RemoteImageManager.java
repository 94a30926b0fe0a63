package com.solsatra.android.GloftRWMP.PushNotification;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Loads the big picture named by SimplifiedAndroidUtils.bigPictureSource, from the image cache
 * (GetLocalAsset) or from its URL (GetRemoteAsset); GetAsset gives the last one loaded, or null.
 */
public class RemoteImageManager {

    static Bitmap asset = null;

    public static Bitmap GetAsset() {
        return asset;
    }

    public static boolean GetLocalAsset(Context context) {
        asset = null;
        String url = SimplifiedAndroidUtils.bigPictureSource;

        if (url == null)
            return false;

        File file = PNImageHelper.getFile(context, url);

        if (file.exists())
            asset = BitmapFactory.decodeFile(file.getAbsolutePath());
        return asset != null;
    }

    /**
     * Fetches the image (on the caller's thread), stores it in the cache and loads it. A failed
     * fetch leaves no asset.
     */
    public static boolean GetRemoteAsset(Context context) {
        asset = null;
        String url = SimplifiedAndroidUtils.bigPictureSource;

        if (url == null)
            return false;

        File file = PNImageHelper.getFile(context, url);
        HttpURLConnection conn = null;

        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);

            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK)
                return false;

            InputStream in = conn.getInputStream();
            OutputStream out = new FileOutputStream(file);
            byte[] buf = new byte[8192];
            int n;

            while ((n = in.read(buf)) > 0)
                out.write(buf, 0, n);
            out.close();
            in.close();
        } catch (Exception e) {
            file.delete();
            return false;
        } finally {
            if (conn != null)
                conn.disconnect();
        }

        asset = BitmapFactory.decodeFile(file.getAbsolutePath());

        if (asset == null) {
            file.delete();
            return false;
        }
        PNImageHelper.addResource(context, url);
        return true;
    }
}

package com.solsatra.android.GloftRWMP.PushNotification;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * The cache of big-picture images fetched for push messages: one file per image URL under the
 * cache folder, and a map of URL to download time kept in preferences. Old images expire, and the
 * oldest go when the cache is full.
 */
public class PNImageHelper {

    static final String MAP_PREFS = "PNImageMap";
    static final long EXPIRE_MS = 7L * 24 * 60 * 60 * 1000;
    static final int MAX_RESOURCES = 10;

    static Map<String, Long> map = new HashMap<String, Long>();

    static File getFile(Context context, String url) {
        File dir = new File(context.getCacheDir(), "pn_images");
        dir.mkdirs();
        return new File(dir, Integer.toHexString(url.hashCode()) + "_" + url.length());
    }

    public static void loadMap(Context context) {
        map.clear();
        for (Map.Entry<String, ?> e : context.getSharedPreferences(MAP_PREFS, Context.MODE_PRIVATE).getAll().entrySet()) {
            if (e.getValue() instanceof Long)
                map.put(e.getKey(), (Long) e.getValue());
        }
    }

    public static void checkAndRemoveExpiredResource(Context context) {
        long now = System.currentTimeMillis();
        Iterator<Map.Entry<String, Long>> it = map.entrySet().iterator();

        while (it.hasNext()) {
            Map.Entry<String, Long> e = it.next();

            if (now - e.getValue() > EXPIRE_MS) {
                getFile(context, e.getKey()).delete();
                it.remove();
            }
        }
    }

    /**
     * Leaves room for one more image by dropping the oldest ones.
     */
    public static void checkAndRemoveIfReachLimitedResourceAmount(Context context) {
        while (map.size() >= MAX_RESOURCES) {
            String oldest = null;

            for (Map.Entry<String, Long> e : map.entrySet()) {
                if (oldest == null || e.getValue() < map.get(oldest))
                    oldest = e.getKey();
            }
            getFile(context, oldest).delete();
            map.remove(oldest);
        }
    }

    public static void saveMap(Context context) {
        SharedPreferences.Editor editor = context.getSharedPreferences(MAP_PREFS, Context.MODE_PRIVATE).edit();
        editor.clear();

        for (Map.Entry<String, Long> e : map.entrySet())
            editor.putLong(e.getKey(), e.getValue());
        editor.commit();
    }

    static void addResource(Context context, String url) {
        loadMap(context);
        map.put(url, System.currentTimeMillis());
        saveMap(context);
    }
}

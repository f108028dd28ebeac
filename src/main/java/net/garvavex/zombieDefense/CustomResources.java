package net.garvavex.zombieDefense;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.util.HashMap;
import java.util.Map;

/**
 * Images decoded at the size they are shown. With cache set, a drawable is kept and handed out
 * again for the same source and size.
 */
public class CustomResources {
    private final MainActivity m_activity;
    private final Map<String, Drawable> m_cache = new HashMap<String, Drawable>();

    public CustomResources(MainActivity activity) {
        m_activity = activity;
    }

    public Drawable getDrawable(int resId, int width, int height, boolean cache) {
        return getDrawable(resId, width, height, Bitmap.Config.RGB_565, cache);
    }

    public Drawable getDrawable(int resId, int width, int height, Bitmap.Config config, boolean cache) {
        String key = resId + ":" + width + "x" + height;
        Drawable drawable = m_cache.get(key);
        if (drawable == null) {
            drawable = toDrawable(Utils.loadResourceBitmap(m_activity, resId, width, height, config), key, cache);
        }
        return drawable;
    }

    public Drawable getAssetDrawable(String path, int width, int height, boolean cache) {
        return getAssetDrawable(path, width, height, Bitmap.Config.RGB_565, cache);
    }

    /**
     * null when there is no such asset.
     */
    public Drawable getAssetDrawable(String path, int width, int height, Bitmap.Config config, boolean cache) {
        String key = path + ":" + width + "x" + height;
        Drawable drawable = m_cache.get(key);
        if (drawable == null) {
            drawable = toDrawable(Utils.loadAssetBitmap(m_activity, path, width, height, config), key, cache);
        }
        return drawable;
    }

    private Drawable toDrawable(Bitmap bitmap, String key, boolean cache) {
        if (bitmap == null) {
            return null;
        }
        Drawable drawable = new BitmapDrawable(m_activity.getResources(), bitmap);
        if (cache) {
            m_cache.put(key, drawable);
        }
        return drawable;
    }
}

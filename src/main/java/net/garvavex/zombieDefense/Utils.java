package net.garvavex.zombieDefense;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Helpers for assets, bitmaps and layout sizes. initCache keeps the application context for code
 * that has no context of its own.
 */
public class Utils {
    private static Context s_context;

    public static void initCache(Activity activity, DisplayMetrics displayMetrics) {
        s_context = activity.getApplicationContext();
    }

    public static Context getContext() {
        return s_context;
    }

    /**
     * The text of an asset, read as UTF-8.
     */
    public static String loadXmlAsset(Context context, String path) throws IOException {
        InputStream stream = context.getAssets().open(path);
        try {
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            byte[] chunk = new byte[8192];
            for (int read = stream.read(chunk); read > 0; read = stream.read(chunk)) {
                buffer.write(chunk, 0, read);
            }
            return buffer.toString("UTF-8");
        } finally {
            stream.close();
        }
    }

    public static void setDimensions(View view, float width, float height) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        params.width = (int)width;
        params.height = (int)height;
        view.setLayoutParams(params);
    }

    public static void setFLMargins(View view, int left, int top, int right, int bottom) {
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams)view.getLayoutParams();
        params.setMargins(left, top, right, bottom);
        view.setLayoutParams(params);
    }

    /**
     * An asset image scaled to width x height, or null when there is no such asset.
     */
    public static Bitmap loadAssetBitmap(Context context, String path, int width, int height, Bitmap.Config config) {
        try {
            InputStream stream = context.getAssets().open(path);
            try {
                return scale(BitmapFactory.decodeStream(stream, null, options(config)), width, height);
            } finally {
                stream.close();
            }
        } catch (IOException ex) {
            return null;
        }
    }

    public static Bitmap loadResourceBitmap(Context context, int resId, int width, int height, Bitmap.Config config) {
        return scale(BitmapFactory.decodeResource(context.getResources(), resId, options(config)), width, height);
    }

    private static BitmapFactory.Options options(Bitmap.Config config) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = config;
        options.inScaled = false;
        return options;
    }

    // a view that is not laid out yet has no size: its image keeps its own
    private static Bitmap scale(Bitmap bitmap, int width, int height) {
        if (bitmap == null || width <= 0 || height <= 0 ||
                (bitmap.getWidth() == width && bitmap.getHeight() == height)) {
            return bitmap;
        }
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, width, height, true);
        if (scaled != bitmap) {
            bitmap.recycle();
        }
        return scaled;
    }
}

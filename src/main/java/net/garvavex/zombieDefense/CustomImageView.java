/*
 * Shows an image as the view's background, loaded at the view's size through MainActivity's custom
 * resources, and drops it under memory pressure while the view or its parent is hidden. The
 * android:src attribute supplies a resource id. onDraw reloads the image whenever the background
 * is missing, so a dropped image comes back on the next draw.
 */
package net.garvavex.zombieDefense;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

public class CustomImageView extends View implements LowMemoryManager.LowMemoryReceiver {
    private int m_resourceId;
    private String m_assetId;

    public CustomImageView(Context context) {
        super(context);
    }

    public CustomImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Reads android:src from the layout XML; it is 0 when absent, which leaves the view
        // without an image.
        m_resourceId = attrs.getAttributeResourceValue("http://schemas.android.com/apk/res/android", "src", 0);
        // Registered under its toString key, which finalize uses to unregister.
        LowMemoryManager.registerReceiver(this.toString(), this);
        setDrawingCacheEnabled(false);
    }

    public CustomImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        m_resourceId = attrs.getAttributeResourceValue("http://schemas.android.com/apk/res/android", "src", 0);
        setDrawingCacheEnabled(false);
    }

    @Override
    protected void finalize() throws Throwable {
        super.setBackgroundDrawable(null);
        LowMemoryManager.unregisterReceiver(this.toString());
        super.finalize();
    }

    private void loadDrawable(int w, int h) {
        if (m_resourceId != 0 || m_assetId != null) {
            // In layout editor previews the platform resources are used instead of MainActivity's.
            if (isInEditMode())
                super.setBackgroundDrawable(getResources().getDrawable(m_resourceId));
            else if (m_resourceId != 0)
                super.setBackgroundDrawable(
                        ((MainActivity)getContext()).getCustomResources().getDrawable(m_resourceId, w, h, true));
            else if (m_assetId != null)
                super.setBackgroundDrawable(
                        ((MainActivity)getContext()).getCustomResources().getAssetDrawable(m_assetId, w, h, true));
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (getBackground() == null && (m_resourceId != 0 || m_assetId != null))
            loadDrawable(getWidth(), getHeight());

        super.onDraw(canvas);
    }

    @Override
    public void onLowMemory() {
        if (getBackground() != null) {
            View parent = (View)getParent();
            // The image is dropped only when this view is hidden, or when its parent is hidden and
            // has no running animation that could still show it.
            if (getVisibility() != VISIBLE ||
                (parent != null && parent.getVisibility() != VISIBLE &&
                 (parent.getAnimation() == null || parent.getAnimation().hasEnded()))) {
                super.setBackgroundDrawable(null);
                Log.d("ZombieDefense", "Cleaned drawable " + (m_resourceId == 0 ? m_assetId : m_resourceId));
            }
        }
    }

}

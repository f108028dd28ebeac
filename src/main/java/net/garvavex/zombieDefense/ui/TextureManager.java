package net.garvavex.zombieDefense.ui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;

import net.garvavex.zombieDefense.Utils;

/**
 * Keeps the sprite atlas (assets/atlas.png) that the game screen draws zombies and effects from.
 */
public class TextureManager {
    private static Bitmap s_atlas;

    public static void loadAtlasTexture() throws IOException {
        InputStream stream = Utils.getContext().getAssets().open("atlas.png");
        try {
            s_atlas = BitmapFactory.decodeStream(stream);
        } finally {
            stream.close();
        }
    }

    public static Bitmap getAtlasTexture() {
        return s_atlas;
    }
}

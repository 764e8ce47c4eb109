package com.talverio.util;

import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.toolbox.ImageLoader;

public class ImageCaches {

    /**
     * Volley image cache held in memory: least recently used bitmaps are dropped once the total
     * size passes maxBytes. The no-argument form takes an eighth of the VM's memory.
     */
    public static class ImageMemoryCache implements ImageLoader.ImageCache {
        private final LruCache<String, Bitmap> cache;

        public ImageMemoryCache() {
            this((int) (Runtime.getRuntime().maxMemory() / 8));
        }

        public ImageMemoryCache(int maxBytes) {
            cache = new LruCache<String, Bitmap>(maxBytes) {
                @Override
                protected int sizeOf(String key, Bitmap bitmap) {
                    return bitmap.getRowBytes() * bitmap.getHeight();
                }
            };
        }

        @Override
        public Bitmap getBitmap(String url) {
            return cache.get(url);
        }

        @Override
        public void putBitmap(String url, Bitmap bitmap) {
            cache.put(url, bitmap);
        }
    }
}

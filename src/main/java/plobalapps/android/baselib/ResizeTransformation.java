package plobalapps.android.baselib;

import android.content.Context;
import android.graphics.Bitmap;

import com.squareup.picasso.Transformation;

/**
 * A Picasso transformation that scales an image down, keeping its aspect ratio, to fit within a
 * width and height (a side of 0 leaves that side free); smaller images stay as they are.
 */
public class ResizeTransformation implements Transformation {
    private final int maxWidth;
    private final int maxHeight;

    public ResizeTransformation(Context context, int maxWidth, int maxHeight) {
        this.maxWidth = maxWidth;
        this.maxHeight = maxHeight;
    }

    @Override
    public Bitmap transform(Bitmap source) {
        float scale = 1f;
        if (maxWidth > 0 && source.getWidth() > maxWidth) {
            scale = (float) maxWidth / source.getWidth();
        }
        if (maxHeight > 0 && source.getHeight() * scale > maxHeight) {
            scale = (float) maxHeight / source.getHeight();
        }
        if (scale >= 1f) {
            return source;
        }
        Bitmap scaled = Bitmap.createScaledBitmap(source, Math.max(1, Math.round(source.getWidth() * scale)),
                Math.max(1, Math.round(source.getHeight() * scale)), true);
        if (scaled != source) {
            source.recycle();
        }
        return scaled;
    }

    @Override
    public String key() {
        return "resize(" + maxWidth + "x" + maxHeight + ")";
    }
}

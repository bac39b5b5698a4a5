/*
 * STAND-IN for the crop feature of com.codeforvictory.android:superimageview (see SuperImageView).
 */
package com.codeforvictory.android.superimageview.crop;

import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

/**
 * Scales the image to fill its view and keeps one part of it in sight, by crop type: 1 the left
 * side, 4 the right side, 6 the top, 7 the bottom; any other type (-1 included) the centre.
 * Until a crop type is set the view shows its image as its scale type says.
 */
public class CroppedImage {
    private final ImageView view;
    private int cropType = -1;
    private boolean cropping;

    public CroppedImage(ImageView view) {
        this.view = view;
    }

    public void setCropType(int cropType) {
        this.cropType = cropType;
        cropping = true;
        view.invalidate();
    }

    /** Sets the view's image matrix for its drawable, size and crop type, once a crop type is set. */
    public void apply() {
        Drawable drawable = view.getDrawable();
        int width = view.getWidth() - view.getPaddingLeft() - view.getPaddingRight();
        int height = view.getHeight() - view.getPaddingTop() - view.getPaddingBottom();
        if (!cropping || drawable == null || width <= 0 || height <= 0 || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            return;
        }
        float scale = Math.max((float) width / drawable.getIntrinsicWidth(), (float) height / drawable.getIntrinsicHeight());
        float extraX = drawable.getIntrinsicWidth() * scale - width;
        float extraY = drawable.getIntrinsicHeight() * scale - height;
        float dx = cropType == 1 ? 0 : cropType == 4 ? -extraX : -extraX / 2;
        float dy = cropType == 6 ? 0 : cropType == 7 ? -extraY : -extraY / 2;
        Matrix matrix = new Matrix();
        matrix.setScale(scale, scale);
        matrix.postTranslate(dx, dy);
        view.setScaleType(ImageView.ScaleType.MATRIX);
        view.setImageMatrix(matrix);
    }
}

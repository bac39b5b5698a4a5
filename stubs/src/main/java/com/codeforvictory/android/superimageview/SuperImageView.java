/*
 * STAND-IN for com.codeforvictory.android:superimageview (an image view with pluggable features),
 * which no registry here serves; only the members the app calls. Its one feature is CroppedImage:
 * the image fills the view and a crop type chooses which part of it stays in sight.
 */
package com.codeforvictory.android.superimageview;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.codeforvictory.android.superimageview.crop.CroppedImage;

public class SuperImageView extends AppCompatImageView {
    private final CroppedImage croppedImage = new CroppedImage(this);

    public SuperImageView(Context context) {
        super(context);
    }

    public SuperImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The view's feature of that class (CroppedImage), or null. */
    public Object getFeature(Class<?> feature) {
        return feature == CroppedImage.class ? croppedImage : null;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        croppedImage.apply();
        super.onDraw(canvas);
    }
}

package plobalapps.android.baselib.customView;

import com.squareup.picasso.Callback;

/**
 * A Picasso load's outcome for an image with its own progress dots (progressBar, which the
 * subclass hides as it sees fit): onSuccess, or onError without the exception.
 */
public abstract class PicassoImageLoadedCallback implements Callback {
    protected final DotProgressBar progressBar;

    public PicassoImageLoadedCallback(DotProgressBar progressBar) {
        this.progressBar = progressBar;
    }

    @Override
    public final void onError(Exception e) {
        onError();
    }

    public abstract void onError();
}

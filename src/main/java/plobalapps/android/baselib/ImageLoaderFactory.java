package plobalapps.android.baselib;

import android.content.Context;

import com.squareup.picasso.Picasso;

/** The app's image loader: one Picasso for the process. */
public class ImageLoaderFactory {
    private static Picasso picasso;

    public static synchronized Picasso getImageLoader(Context context) {
        if (picasso == null) {
            picasso = new Picasso.Builder(context.getApplicationContext()).build();
        }
        return picasso;
    }
}

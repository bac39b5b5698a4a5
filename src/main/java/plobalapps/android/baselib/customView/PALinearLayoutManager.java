package plobalapps.android.baselib.customView;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;

/** The app's vertical list of rows (home rows, notifications, related products). */
public class PALinearLayoutManager extends LinearLayoutManager {
    public PALinearLayoutManager(Context context) {
        super(context);
    }
}

package com.yarolegovich.discretescrollview;

import android.view.View;

/**
 * Stand-in for the unserved discrete-scrollview library: shapes an item by its place, position
 * 0 at the centre and 1 (or -1) one item away.
 */
public interface DiscreteScrollItemTransformer {
    void transformItem(View item, float position);
}

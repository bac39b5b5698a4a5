package com.yarolegovich.discretescrollview;

/** Stand-in for the unserved discrete-scrollview library: the direction the items scroll in. */
public enum DSVOrientation {
    HORIZONTAL,
    VERTICAL
}

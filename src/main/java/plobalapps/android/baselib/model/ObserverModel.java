package plobalapps.android.baselib.model;

import java.io.Serializable;

/** An event of a screen that an integration observes. */
public class ObserverModel implements Serializable {
}

package plobalapps.android.baselib.model;

import java.io.Serializable;

/** An event of a screen that an integration observes: the event, the script to run, and whether it is on. */
public class ObserverModel implements Serializable {
    private static final long serialVersionUID = 1L;
    /** The screen event it listens to ("onload", "cart_updated" ...). */
    public String on;
    /** The script run when the event comes. */
    public String action;
    public boolean enabled;
}

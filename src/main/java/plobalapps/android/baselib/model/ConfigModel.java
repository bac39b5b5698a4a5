package plobalapps.android.baselib.model;

/** A feature's configuration as its parts: what each part holds depends on the feature. */
public class ConfigModel {
    public Object object1;
    public Object object2;
    public Object object3;
}

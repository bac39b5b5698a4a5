package plobalapps.android.baselib.model;

/** One entry of the app's config: its id and up to five values that a config request gives. */
public class ConfigModel {
    private String id = "";
    public Object object1;
    public Object object2;
    public Object object3;
    public Object object4;
    public Object object5;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}

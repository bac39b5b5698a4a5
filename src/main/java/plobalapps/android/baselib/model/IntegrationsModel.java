package plobalapps.android.baselib.model;

import java.io.Serializable;

/** A third-party integration's settings, or one field of an integration's form and its value. */
public class IntegrationsModel implements Serializable {
    private String name = "";
    private String value = "";

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}

package plobalapps.android.baselib.model;

import java.io.Serializable;

/** A third-party integration's settings, or one field of an integration's form and its value. */
public class IntegrationsModel implements Serializable {
    private String name = "";
    private String value = "";
    private String id = "";
    /** How it shows, e.g. "webview" (value is then the page's URL). */
    private String type = "";
    private String label = "";
    /** Where on its screen it shows, e.g. "below_profile". */
    private String position = "";

    public String getId() {
        return id;
    }

    public String getType() {
        return type;
    }

    public String getLabel() {
        return label;
    }

    public String getPosition() {
        return position;
    }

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

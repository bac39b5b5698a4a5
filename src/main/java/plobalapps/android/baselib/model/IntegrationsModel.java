package plobalapps.android.baselib.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A third-party integration's settings (its id, label, type such as "webview", where on the screen
 * it goes, its URL as value, the events it observes), or one field of an integration's form and its
 * value.
 */
public class IntegrationsModel implements Serializable {
    private String id = "";
    private String integration_id;
    private String name = "";
    private String label = "";
    private String type = "";
    private String position = "";
    private String version;
    private String value = "";
    private ArrayList<ObserverModel> observerModelArrayList;
    /** What a screen built for the integration (its view); lives only in this process. */
    private transient Object detailsObject;

    public String getId() {
        return id;
    }

    public String getIntegration_id() {
        return integration_id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLabel() {
        return label;
    }

    public String getType() {
        return type;
    }

    public String getPosition() {
        return position;
    }

    public String getVersion() {
        return version;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public ArrayList<ObserverModel> getObserverModelArrayList() {
        return observerModelArrayList;
    }

    public void setDetailsObject(Object detailsObject) {
        this.detailsObject = detailsObject;
    }
}

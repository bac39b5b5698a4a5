package plobalapps.android.baselib.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A third-party integration's settings (its id, label, type such as "webview", where on the screen
 * it goes, its URL as value, the events it observes), or one field of an integration's form and its
 * value.
 */
public class IntegrationsModel implements Serializable {
    private static final long serialVersionUID = 1L;
    private String id = "";
    private String integration_id;
    private String name = "";
    private String label = "";
    private String type = "";
    private String position = "";
    private String version;
    private String value = "";
    private String default_values;
    private String url;
    /** The event the integration fires on ("onload" ...). */
    private String event;
    private String extra_details;
    private String error_message;
    private boolean required;
    /** Whether its web view has loaded once. */
    private boolean visited;
    private ArrayList<ObserverModel> observerModelArrayList;
    /** What a screen built for the integration (its view, a limit, a delivery choice); lives only in this process. */
    private transient Object detailsObject;

    public IntegrationsModel() {
    }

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

    public void setType(String type) {
        this.type = type;
    }

    public String getPosition() {
        return position;
    }

    public void setPosition(String position) {
        this.position = position;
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

    public String getDefault_values() {
        return default_values;
    }

    public String getUrl() {
        return url;
    }

    public String getEvent() {
        return event;
    }

    public String getExtra_details() {
        return extra_details;
    }

    public void setExtra_details(String extra_details) {
        this.extra_details = extra_details;
    }

    public String getError_message() {
        return error_message;
    }

    public boolean isRequired() {
        return required;
    }

    public boolean isVisited() {
        return visited;
    }

    public void setVisited(boolean visited) {
        this.visited = visited;
    }

    public ArrayList<ObserverModel> getObserverModelArrayList() {
        return observerModelArrayList;
    }

    public Object getDetailsObject() {
        return detailsObject;
    }

    public void setDetailsObject(Object detailsObject) {
        this.detailsObject = detailsObject;
    }

}

package plobalapps.android.baselib.model;

import java.io.Serializable;

/** A sort option of a product list: its label and the sort key and order it sends. */
public class SortItems implements Serializable {
    private static final long serialVersionUID = 1L;
    private String id;
    private String name;
    private String sort_by;
    private String sort_order;

    public SortItems() {
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getSort_by() {
        return sort_by;
    }

    public String getSort_order() {
        return sort_order;
    }

}

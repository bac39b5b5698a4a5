package ecommerce.plobalapps.shopify.data.filters;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import plobalapps.android.baselib.model.FilterModel;
import plobalapps.android.baselib.model.FilterValueModel;

/**
 * The shop's own filters: each chosen value's input (the JSON of a ProductFilter that the shop
 * gives with the value, such as {"variantOption":{"name":"Size","value":"M"}}) as one filter of
 * the collection's products query.
 */
public class ShopifyFilterMapper {

    public ArrayList<JSONObject> toProductFilters(List<FilterModel> filters) {
        ArrayList<JSONObject> productFilters = new ArrayList<>();
        for (FilterModel filter : filters) {
            for (FilterValueModel value : filter.getSelectedValues()) {
                try {
                    productFilters.add(new JSONObject(value.input));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return productFilters;
    }
}

package ecommerce.plobalapps.shopify.buy3.utils;

import android.content.Context;

import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

import plobalapps.android.baselib.model.ProductModel;

/** A product as the JSON that web widgets and integration hooks receive: the model's fields. */
public class ProductJsonBuilder {
    private static ProductJsonBuilder instance;
    private final Gson gson = new Gson();

    public static synchronized ProductJsonBuilder getInstance(Context context) {
        if (instance == null) {
            instance = new ProductJsonBuilder();
        }
        return instance;
    }

    public JSONObject toJson(ProductModel product) {
        try {
            return new JSONObject(gson.toJson(product));
        } catch (JSONException e) {
            throw new IllegalStateException(e); // Gson writes valid JSON
        }
    }
}

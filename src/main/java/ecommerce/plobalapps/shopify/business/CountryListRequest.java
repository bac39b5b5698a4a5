package ecommerce.plobalapps.shopify.business;

import android.content.Context;
import android.os.Bundle;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

import ecommerce.plobalapps.shopify.common.SDKUtility;
import io.reactivex.Observable;
import plobalapps.android.baselib.model.CountryModel;

/** The countries the shop sells to, from its GraphQL endpoint. */
public class CountryListRequest {
    private static final String QUERY = "{ localization { availableCountries { isoCode name } } }";
    private final Context context;

    public CountryListRequest(Context context, Bundle bundle) {
        this.context = context;
    }

    /** Emits one ArrayList of CountryModel, or an error. */
    public Observable<Object> getObservable() {
        SDKUtility.getInstance(context);
        // The shop and its token are read when the request is made, as the init reply sets them.
        return Observable.defer(() -> SDKUtility.graphClient().<Object>query(QUERY, null, data -> {
            JSONArray countries = data.getJSONObject("localization").getJSONArray("availableCountries");
            ArrayList<CountryModel> list = new ArrayList<>();
            for (int i = 0; i < countries.length(); i++) {
                JSONObject country = countries.getJSONObject(i);
                list.add(new CountryModel(country.getString("name"), country.getString("isoCode")));
            }
            return list;
        }).execute());
    }
}

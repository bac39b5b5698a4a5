/*
 * Runs each search through one shared SearchServiceRequest with showOutOfStock true, so it sends
 * available=false, and then fills in facets. Any page whose own facet list is null or empty gets
 * the facets that storeFilters last saved, so storeFilters must run first for those pages to have
 * any. Each search observable completes when cancel pushes onto the shared subject.
 */
package ecommerce.plobalapps.shopify.providers.algolia;

import android.content.Context;

import org.json.JSONObject;

import java.util.ArrayList;

import ecommerce.plobalapps.shopify.providers.search.SearchServiceRequest;
import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;
import plobalapps.android.baselib.model.ConfigModel;
import plobalapps.android.baselib.model.FilterModel;
import plobalapps.android.baselib.model.IntegrationsModel;

/**
 * Algolia's search at the integration's URL. Its facets come once from the filtered-facets URL
 * (storeFilters) and go with every result that has none of its own; cancel ends the searches
 * under way.
 */
public class AlgoliaProvider {
    private static AlgoliaProvider instance;
    /**
     * A PublishSubject reaches only its current subscribers, so cancel ends only the searches
     * subscribed at that moment.
     */
    private final PublishSubject<Object> cancels = PublishSubject.create();
    /**
     * Starts empty, so before storeFilters a page without facets gets an empty list rather than
     * null.
     */
    private ArrayList<FilterModel> storedFilters = new ArrayList<>();

    public static synchronized AlgoliaProvider getInstance() {
        if (instance == null) {
            instance = new AlgoliaProvider();
        }
        return instance;
    }

    public Observable<ConfigModel> search(Context context, String keywords, IntegrationsModel integration, String tag,
                                          String sourceScreen, String filters) {
        return new SearchServiceRequest(integration.getUrl(), keywords, tag, true).execute(filters)
                .map(result -> {
                    if (result.object5 == null || ((ArrayList<?>) result.object5).isEmpty()) {
                        // This same list object goes to every page filled in here until
                        // storeFilters replaces it, so editing object5 changes it for those pages
                        // too.
                        result.object5 = storedFilters;
                    }
                    return result;
                })
                .takeUntil(cancels);
    }

    public void storeFilters(JSONObject response) {
        // A reply without a facets array gives an empty list, because facets skips its loop on
        // null.
        storedFilters = SearchServiceRequest.facets(response.optJSONArray("facets"));
    }

    public void cancel() {
        cancels.onNext(Boolean.TRUE);
    }
}

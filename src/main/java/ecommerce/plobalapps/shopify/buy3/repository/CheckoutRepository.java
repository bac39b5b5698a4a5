/*
 * Reads one checkout with the DefaultCheckoutQuery fields. The request runs on the provider's io
 * scheduler, and the result comes back on its ui scheduler to an ApiCallback listener, wrapped in
 * a ConfigModel.
 */
package ecommerce.plobalapps.shopify.buy3.repository;

import com.shopify.graphql.support.ID;

import ecommerce.plobalapps.shopify.buy3.listener.ApiCallback;
import ecommerce.plobalapps.shopify.buy3.queries.DefaultCheckoutQuery;
import ecommerce.plobalapps.shopify.buy3.scheduler.SchedulerProvider;
import ecommerce.plobalapps.shopify.common.GraphClient;
import ecommerce.plobalapps.shopify.network.checkout.CheckoutFetchRequest;
import io.reactivex.Observable;
import plobalapps.android.baselib.model.ConfigModel;

/** The shop's checkouts, read through the GraphQL client. */
public class CheckoutRepository {
    /**
     * Holds the io and ui schedulers. Tests or callers can pass their own, since nothing here
     * names a concrete thread.
     */
    private final SchedulerProvider schedulers;
    private final GraphClient client;

    public CheckoutRepository(SchedulerProvider schedulers, GraphClient client) {
        this.schedulers = schedulers;
        this.client = client;
    }

    /** The checkout of this id as it stands now; the listener gets it as the ConfigModel's object1. */
    public void fetchCheckout(ID checkoutId, ApiCallback.Listener<ConfigModel> listener) {
        // defer builds the CheckoutFetchRequest only when the stream is subscribed, so the build
        // runs on the io scheduler. An exception there, such as a null checkoutId failing in
        // toString, goes to listener.onError and does not reach the caller of this method.
        Observable.defer(() -> new CheckoutFetchRequest(client).fetch(checkoutId.toString(), new DefaultCheckoutQuery()).execute())
                .subscribeOn(schedulers.io()).observeOn(schedulers.ui())
                .subscribe(checkout -> {
                    // Only object1 is filled; the listener has to cast it back to the checkout
                    // type.
                    ConfigModel configModel = new ConfigModel();
                    configModel.object1 = checkout;
                    listener.onResponse(configModel);
                }, listener::onError);
    }
}

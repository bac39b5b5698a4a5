/*
 * Loads and shows the shop's recommended products for one product of an order, below the
 * order-complete or order-details content. load() builds a Shopify product gid from productId and
 * runs a RelatedProductsRequest off the main thread. show() receives the list on the main thread
 * and adds a heading row, then one row per product, to the container. The request is added to the
 * host's CompositeDisposable, so disposing it stops the request.
 */
package ecommerce.plobalapps.preview.cache;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import ecommerce.plobalapps.preview.R;
import ecommerce.plobalapps.shopify.buy3.requests.products.RelatedProductsRequest;
import ecommerce.plobalapps.shopify.common.SDKUtility;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;
import plobalapps.android.baselib.model.ProductModel;
import plobalapps.android.baselib.utils.CartUtils;

/**
 * The products the shop recommends after an order (on the order-complete and order-details
 * pages), for a product of the order: a heading and a row per product (title and price), added to
 * the container. Nothing shows when the shop recommends none.
 */
public class CheckoutCompleteView {
    private final Context context;
    private final String pageName;
    private final CartUtils cartUtils;
    private final LinearLayout container;
    private final LayoutInflater inflater;
    private final String productId;
    /**
     * Owned by the host screen; load() only adds to it.
     */
    private final CompositeDisposable disposables;

    public CheckoutCompleteView(Context context, String pageName, CartUtils cartUtils, LinearLayout container,
                                LayoutInflater inflater, String productId, CompositeDisposable disposables) {
        this.context = context;
        this.pageName = pageName;
        this.cartUtils = cartUtils;
        this.container = container;
        this.inflater = inflater;
        this.productId = productId;
        this.disposables = disposables;
    }

    public void load() {
        SDKUtility.getInstance(context);
        String id = productId.startsWith("gid://") ? productId : "gid://shopify/Product/" + productId;
        // The request runs on the io scheduler, and its result comes back on the main thread
        // because show() adds views. A failure is only printed, so the container stays as it was.
        disposables.add(new RelatedProductsRequest(SDKUtility.graphClient(), context, pageName, false).withProduct(id, null)
                .getObservable().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::show, Throwable::printStackTrace));
    }

    private void show(ArrayList<ProductModel> products) {
        // An empty list adds nothing, not even the heading.
        if (products.isEmpty()) {
            return;
        }
        // The heading reuses the product row layout, with only its title set and its price view
        // left as the layout has it.
        View heading = inflater.inflate(R.layout.checkout_complete_product, container, false);
        ((TextView) heading.findViewById(R.id.recommended_product_title)).setText(R.string.recommended_products);
        container.addView(heading);
        for (ProductModel product : products) {
            View row = inflater.inflate(R.layout.checkout_complete_product, container, false);
            ((TextView) row.findViewById(R.id.recommended_product_title)).setText(product.getTitle());
            // The price is the first variant's price, formatted as an order price; a product with
            // no variants keeps the layout's price text.
            if (product.getVariantList() != null && !product.getVariantList().isEmpty()) {
                ((TextView) row.findViewById(R.id.recommended_product_price))
                        .setText(cartUtils.formatOrderPrice(String.valueOf(product.getVariantList().get(0).getPrice())));
            }
            container.addView(row);
        }
    }
}

package ecommerce.plobalapps.shopify.buy3.callbacks;

/** Callbacks of the store library's product-list requests. */
public interface ResponseCallbacks {

    /**
     * A page of products: the products, the cursor of the next page, whether the list has ended,
     * and the collection's details (a ConfigModel: object1 its id, object2 its title, object3 its
     * metafields, object4 its handle).
     */
    interface ProductsCallback {
        void onResponse(Object products, Object nextPageTag, Object isProductEnd, Object collectionDetails);

        void onError(Throwable error);
    }
}

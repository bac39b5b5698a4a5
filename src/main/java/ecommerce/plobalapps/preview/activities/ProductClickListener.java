package ecommerce.plobalapps.preview.activities;

/** A listener to the product page's product cards; the page keeps a field of it and calls nothing on it. */
public interface ProductClickListener {
}

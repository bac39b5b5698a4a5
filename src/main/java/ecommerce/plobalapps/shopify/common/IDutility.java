package ecommerce.plobalapps.shopify.common;

/** The shop's global ids ("gid://shopify/ProductVariant/123") from the numeric ids that web pages give. */
public class IDutility {
    /** The id under the type's gid prefix; an id that already has the prefix stays as it is. */
    public static String getEndPointwithID(String prefix, String id) {
        return id.startsWith(prefix) ? id : prefix + id;
    }
}

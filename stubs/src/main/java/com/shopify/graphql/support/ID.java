package com.shopify.graphql.support;

import java.io.Serializable;

/**
 * Stand-in for the Shopify Buy SDK's ID (the SDK is not served here): the id of an object of the
 * shop's GraphQL API, as the store library sends it in its queries.
 */
public final class ID implements Serializable {
    private final String id;

    public ID(String id) {
        this.id = id;
    }

    @Override
    public String toString() {
        return id;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof ID && String.valueOf(id).equals(String.valueOf(((ID) other).id));
    }

    @Override
    public int hashCode() {
        return String.valueOf(id).hashCode();
    }
}

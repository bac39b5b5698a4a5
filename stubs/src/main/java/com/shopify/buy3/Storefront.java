package com.shopify.buy3;

import java.io.Serializable;

/**
 * Stand-in for the Shopify Buy SDK's Storefront types (the SDK is not served here), with only the
 * members the app calls. The store library builds its GraphQL itself and sends it with OkHttp;
 * these types carry what goes into it.
 */
public class Storefront {

    /** A metafield to fetch with a product: its namespace and key. */
    public static class HasMetafieldsIdentifier implements Serializable {
        private String namespace;
        private String key;

        public HasMetafieldsIdentifier(String namespace, String key) {
            this.namespace = namespace;
            this.key = key;
        }

        public String getNamespace() {
            return namespace;
        }

        public String getKey() {
            return key;
        }
    }

    /** A filter of a collection's products, as the store's product filters give it. */
    public static class ProductFilter implements Serializable {
    }

    /** An option of a subscription's selling plan, such as "Every month". */
    public static class SellingPlanOption implements Serializable {
        private String name;

        public SellingPlanOption(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }

    /** The fields of a checkout that a checkout request asks the shop for. */
    public interface CheckoutQueryDefinition {
        /** The GraphQL selection of the checkout's fields, without the enclosing braces. */
        String fields();
    }

    /** A postal address sent to the shop (a checkout's shipping address). */
    public static class MailingAddressInput implements Serializable {
        private String address1;
        private String address2;
        private String city;
        private String company;
        private String country;
        private String firstName;
        private String lastName;
        private String phone;
        private String province;
        private String zip;

        public MailingAddressInput setAddress1(String address1) {
            this.address1 = address1;
            return this;
        }

        public MailingAddressInput setAddress2(String address2) {
            this.address2 = address2;
            return this;
        }

        public MailingAddressInput setCity(String city) {
            this.city = city;
            return this;
        }

        public MailingAddressInput setCompany(String company) {
            this.company = company;
            return this;
        }

        public MailingAddressInput setCountry(String country) {
            this.country = country;
            return this;
        }

        public MailingAddressInput setFirstName(String firstName) {
            this.firstName = firstName;
            return this;
        }

        public MailingAddressInput setLastName(String lastName) {
            this.lastName = lastName;
            return this;
        }

        public MailingAddressInput setPhone(String phone) {
            this.phone = phone;
            return this;
        }

        public MailingAddressInput setProvince(String province) {
            this.province = province;
            return this;
        }

        public MailingAddressInput setZip(String zip) {
            this.zip = zip;
            return this;
        }
    }
}

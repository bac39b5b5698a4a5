package com.shopify.buy3;

/**
 * Stand-in for the Shopify Buy SDK's CreditCard (the SDK is not served here): the card a checkout
 * is paid with, as it goes to the shop's card vault.
 */
public final class CreditCard {
    private final String number;
    private final String firstName;
    private final String lastName;
    private final String expireMonth;
    private final String expireYear;
    private final String verificationCode;

    public CreditCard(String number, String firstName, String lastName, String expireMonth, String expireYear,
                      String verificationCode) {
        this.number = number;
        this.firstName = firstName;
        this.lastName = lastName;
        this.expireMonth = expireMonth;
        this.expireYear = expireYear;
        this.verificationCode = verificationCode;
    }

    public String getNumber() {
        return number;
    }
}

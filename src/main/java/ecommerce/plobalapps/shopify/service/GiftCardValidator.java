package ecommerce.plobalapps.shopify.service;

import android.content.Context;

import java.util.ArrayList;

import ecommerce.plobalapps.shopify.common.SDKUtility;
import ecommerce.plobalapps.shopify.tasks.StoreCart;
import io.reactivex.Observable;
import plobalapps.android.baselib.utils.AppConfig;

/**
 * Checks a gift-card code on the store's cart: the cart takes it with the cards already applied
 * (AppConfig.appliedGiftCards). Emits the code once the shop takes it, or an error with the shop's
 * message; the caller keeps the code.
 */
public class GiftCardValidator {
    private final Context context;

    public GiftCardValidator(Context context) {
        this.context = context.getApplicationContext();
    }

    public Observable<String> validate(String code) {
        return Observable.fromCallable(() -> {
            SDKUtility.getInstance(context);
            ArrayList<String> codes = new ArrayList<>(AppConfig.appliedGiftCards);
            codes.add(code.trim());
            StoreCart.setGiftCardCodes(context, codes);
            return code.trim();
        });
    }
}

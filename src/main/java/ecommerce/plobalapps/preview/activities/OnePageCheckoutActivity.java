package ecommerce.plobalapps.preview.activities;

import android.content.Intent;
import android.os.Bundle;

import ecommerce.plobalapps.preview.R;
import ecommerce.plobalapps.preview.cache.FragmentCommunication;
import ecommerce.plobalapps.preview.fragments.OrderConfirmationFragment;

/**
 * Where the cart and the checkouts hand over. With type "checkout_type_webview" a checkout has
 * ended: the order confirmation shows, for the "EXTRA" bundle's orderId and payment model, with
 * the amount, the card's ending, the billing address and whether the native checkout placed it.
 * Without a type the cart starts the native one-page checkout: SinglePageCheckoutActivity opens
 * with the same extras (hooks, order attributes, integrations, amount) in place of this screen.
 * The confirmation talks to its host as a FragmentCommunication.
 */
public class OnePageCheckoutActivity extends BaseActivity implements FragmentCommunication {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (!"checkout_type_webview".equals(intent.getStringExtra(getString(R.string.type)))) {
            Intent checkout = new Intent(this, SinglePageCheckoutActivity.class);
            checkout.putExtras(intent);
            startActivity(checkout);
            finish();
            return;
        }
        setContentView(R.layout.activity_one_page_checkout);
        setToolbarTitle(getString(R.string.title_checkout));
        if (savedInstanceState == null) {
            Bundle arguments = intent.getBundleExtra("EXTRA") != null ? new Bundle(intent.getBundleExtra("EXTRA")) : new Bundle();
            arguments.putFloat("payment_amount", intent.getFloatExtra("payment_amount", 0f));
            arguments.putBoolean("fromNativeCheckout", intent.getBooleanExtra("FromNativeCheckout", false));
            if (intent.hasExtra(getString(R.string.card_end))) {
                arguments.putString(getString(R.string.card_end), intent.getStringExtra(getString(R.string.card_end)));
            }
            if (intent.hasExtra(getString(R.string.billing_address))) {
                arguments.putParcelable(getString(R.string.billing_address), intent.getParcelableExtra(getString(R.string.billing_address)));
            }
            OrderConfirmationFragment fragment = new OrderConfirmationFragment();
            fragment.setArguments(arguments);
            getSupportFragmentManager().beginTransaction().replace(R.id.one_page_checkout_container, fragment).commit();
        }
    }
}

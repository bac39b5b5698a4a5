/*
 * Sets the contact-us title after the base screen's setup and, through pageUrl, gives the shop's
 * /pages/contact path as the page URL.
 */
package ecommerce.plobalapps.preview.activities;

import android.os.Bundle;

import ecommerce.plobalapps.preview.R;

/** Contact us: the shop's contact page and its form. */
public class ContactUsActivity extends StorePageActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.contact_us_activity_title);
    }

    @Override
    protected String pageUrl() {
        return shopUrl("/pages/contact");
    }
}

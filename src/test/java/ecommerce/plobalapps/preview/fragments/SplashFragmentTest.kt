/*
 * Checks which content SplashFragment loads into its WebView from the page JSON in its
 * feature_details argument. show wraps the page under elements_json with a feature name and
 * container id, attaches the fragment and returns its root view, which must be the WebView. The
 * tests fix the order of preference: body_html first, then body, and the url only when body is
 * empty.
 */
package ecommerce.plobalapps.preview.fragments

import android.os.Bundle
import android.webkit.WebView
import ecommerce.plobalapps.preview.activities.BaseActivity
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import plobalapps.android.baselib.utils.AppConfig

@RunWith(RobolectricTestRunner::class)
class SplashFragmentTest {
    private fun show(page: JSONObject): WebView {
        val activity = Robolectric.buildActivity(BaseActivity::class.java).setup().get()
        val fragment = SplashFragment()
        fragment.arguments = Bundle().apply {
            putString("feature_details", JSONObject().put("feature_name", "Shipping").put("container_id", "3")
                .put("elements_json", page).toString())
        }
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        return fragment.requireView() as WebView
    }

    @Test
    fun showsThePagesHtmlWithTheShopAsBase() {
        AppConfig.appDetails.setMyshopify_domain("demo.example")
        // With body_html present, the plain body is ignored.
        val web = show(JSONObject().put("title", "Shipping").put("body_html", "<h1>Shipping</h1><p>Free over 50</p>").put("body", "plain"))
        val loaded = shadowOf(web).lastLoadDataWithBaseURL
        assertEquals("<h1>Shipping</h1><p>Free over 50</p>", loaded.data)
        assertEquals("https://demo.example/", loaded.baseUrl)
        assertEquals("text/html", loaded.mimeType)
    }

    @Test
    fun fallsBackToTheBodyThenToTheUrl() {
        // With no body_html, a non-empty body is loaded as data even though a url is also given.
        assertEquals("<p>Returns</p>", shadowOf(show(JSONObject().put("url", "https://demo.example/policies/refund").put("body", "<p>Returns</p>"))).lastLoadDataWithBaseURL.data)
        // With an empty body, the url itself is loaded.
        assertEquals("https://demo.example/pages/faq",
            shadowOf(show(JSONObject().put("url", "https://demo.example/pages/faq").put("body", ""))).lastLoadedUrl)
    }
}

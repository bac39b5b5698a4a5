package plobalapps.android.baselib.data.api

import android.os.Bundle
import ecommerce.plobalapps.preview.StandIn
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import plobalapps.android.baselib.model.LanguageModel
import plobalapps.android.baselib.utils.AppConfig

@RunWith(RobolectricTestRunner::class)
class ProductTranslationRequestTest {
    private val context = RuntimeEnvironment.getApplication()

    @Before
    fun useStoreInFrench() {
        StandIn.useStore(context)
        AppConfig.appDetails.selectedLanguage = LanguageModel().apply { language_namespace = "lang_fr" }
    }

    @After
    fun noLanguage() {
        AppConfig.appDetails.selectedLanguage = null
    }

    private fun translate(id: String) =
        ProductTranslationRequest(context, Bundle().apply { putString("ID", id) }).observable.blockingFirst()

    @Test
    fun theTitleAndDescriptionInTheSelectedLanguage() {
        val translated = translate("gid://shopify/Product/1")

        assertEquals("Chemise Oxford", translated.getString("Title"))
        assertEquals("<p>Une chemise oxford en coton.</p>", translated.getString("Description"))
        assertTrue(translate("gid://shopify/Product/2").isEmpty)
    }
}

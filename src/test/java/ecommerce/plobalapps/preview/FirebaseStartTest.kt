package ecommerce.plobalapps.preview

import com.google.firebase.FirebaseApp
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks
import com.google.firebase.installations.FirebaseInstallations
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class FirebaseStartTest {
    @Test
    fun firebaseStartsWithTheAppSoItsServicesAreThere() {
        assertEquals("1:000000000000:android:0000000000000000", FirebaseApp.getInstance().options.applicationId)
        assertNotNull(FirebaseInstallations.getInstance())
        assertNotNull(FirebaseDynamicLinks.getInstance())
    }
}

package ecommerce.plobalapps.preview

import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class MainMenuTypeSevenTest {
    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun tryTheDemoAppOpensTheDemoCodesStoreInMenuTypeSevenWithItsDrawerRows() {
        val menu = StandIn.startDemoMenu(app)

        assertEquals(MainMenuTypeSeven::class.java, menu.javaClass)
        val rows = menu.findViewById<RecyclerView>(R.id.menu_layout_7_ListView)
        StandIn.screen(menu, "demo-menu")
        assertEquals(listOf("Home", "Shop", "Cart", "Account", "Notifications", "More"),
            (0 until rows.childCount).map { texts(rows.getChildAt(it)).first() })
    }

    private fun texts(view: android.view.View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is android.view.ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}

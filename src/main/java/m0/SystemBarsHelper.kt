package m0

import android.content.Context
import android.content.res.Configuration

/**
 * System bar sizes read from the platform's dimensions.
 */
internal object SystemBarsHelper {
    val navBar = NavBar

    object NavBar {
        /**
         * Landscape height on large screens, width on other screens in landscape, height in
         * portrait; 0 when the system dimension is missing.
         */
        fun height(context: Context): Int {
            val resources = context.resources
            // The mask keeps only the screen size bits, so LARGE and XLARGE screens both count as
            // large.
            val large = (resources.configuration.screenLayout and Configuration.SCREENLAYOUT_SIZE_MASK) >=
                Configuration.SCREENLAYOUT_SIZE_LARGE
            val portrait = resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT
            // Portrait is checked first, so screen size matters only in landscape.
            val name = when {
                portrait -> "navigation_bar_height"
                large -> "navigation_bar_height_landscape"
                else -> "navigation_bar_width"
            }
            // getIdentifier returns 0 when there is no such dimension.
            val identifier = resources.getIdentifier(name, "dimen", "android")
            return if (identifier > 0) resources.getDimensionPixelSize(identifier) else 0
        }
    }
}

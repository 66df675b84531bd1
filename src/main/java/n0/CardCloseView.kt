/*
 * Inflates a close card and forwards taps on its close area to a CloseListener. The click handler
 * is attached in init but reads closeSurveyListener only at tap time, so taps before
 * setCloseListener has run do nothing. setCloseListener can also add the system navigation bar
 * height as bottom padding.
 */
package n0

import android.content.Context
import android.content.res.Configuration
import android.util.AttributeSet
import android.view.LayoutInflater
import androidx.constraintlayout.widget.ConstraintLayout
import app.screeb.sdk.R
import k0.CloseListener

internal class CardCloseView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : ConstraintLayout(context, attrs, defStyle) {

    lateinit var closeRoot: ConstraintLayout
    var closeSurveyListener: CloseListener? = null

    init {
        (context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater)
            .inflate(R.layout.view_screeb_card_widget_close, this, true)
        closeRoot = findViewById(R.id.screeb_card_close_layout_root)
        // If the layout has no view with this id, no click handler is attached.
        findViewById<ConstraintLayout?>(R.id.screebCloseSurvey)?.setOnClickListener {
            closeSurveyListener?.onClose()
        }
    }

    /**
     * A second call replaces the listener. The bottom padding is overwritten, not added to, so
     * repeat calls do not accumulate padding.
     */
    fun setCloseListener(listener: CloseListener, applyNavBarPadding: Boolean) {
        this.closeSurveyListener = listener
        if (applyNavBarPadding) {
            val resources = closeRoot.context.resources
            // Large or bigger screens in landscape use navigation_bar_height_landscape, smaller
            // ones in landscape use navigation_bar_width, and portrait uses navigation_bar_height.
            // An unknown name resolves to 0, which means no padding.
            val identifier = run {
                if ((closeRoot.context.resources.configuration.screenLayout and Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE) {
                    if (resources.configuration.orientation != Configuration.ORIENTATION_PORTRAIT) "navigation_bar_height_landscape" else "navigation_bar_height"
                } else if (resources.configuration.orientation != Configuration.ORIENTATION_PORTRAIT) "navigation_bar_width" else "navigation_bar_height"
            }.let { name ->
                resources.getIdentifier(name, "dimen", "android")
            }
            val navHeight = if (identifier > 0) {
                resources.getDimensionPixelSize(identifier)
            } else {
                0
            }
            closeRoot.setPadding(
                closeRoot.paddingLeft,
                closeRoot.paddingTop,
                closeRoot.paddingRight,
                navHeight
            )
        }
    }
}

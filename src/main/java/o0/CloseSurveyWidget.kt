/*
 * Shows a close control and forwards its clicks to the CloseListener given through setData; until
 * setData runs, a click does nothing.
 */
package o0

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import app.screeb.sdk.R
import k0.CloseListener

internal class CloseSurveyWidget @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    private var listener: CloseListener? = null

    init {
        (context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater).inflate(
            R.layout.view_screeb_widget_close_survey,
            this,
            true
        )
        // The lookup is null-checked, so if the inflated layout lacks that id, no click handler is
        // attached.
        findViewById<ConstraintLayout>(R.id.screebCloseSurvey).also { action ->
            action?.setOnClickListener(this::onCloseClicked)
        }
    }

    private fun onCloseClicked(view: View) {
        listener?.onClose()
    }

    fun setData(listener: CloseListener) {
        this.listener = listener
    }
}

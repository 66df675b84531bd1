package p0

import android.content.Context
import android.view.View
import android.widget.TextView

/**
 * Shows the powered-by label under a survey, or hides its view.
 */
internal object PoweredByHelper {
    fun setup(
        showPoweredBy: Boolean,
        channelId: String,
        surveyId: String,
        context: Context,
        label: String?,
        view: TextView?
    ) {
        // A null label hides the view even when showPoweredBy is true; a null view makes either
        // branch do nothing.
        if (showPoweredBy && label != null) {
            view?.text = label
            view?.visibility = View.VISIBLE
        } else {
            view?.visibility = View.GONE
        }
    }
}

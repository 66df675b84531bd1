/*
 * Turns session widgets into view parameters and lays those parameters out as a vertical chain of
 * chat views. renderWidget maps one SurveyWidget to WidgetParameters and applies the whitemark
 * rules. renderWidgets clears chatRoot down to its first child, then rebuilds a MessageWidget for
 * each entry, plus a ButtonsWidget when the entry has buttons, chaining each view's top to the one
 * before. syncWhitemark sets the flag renderWidget reads, so it affects only widgets rendered
 * after it.
 */
package z

import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import c0.SurveyWidget
import c0.WidgetParameters
import c0.WidgetViewButton
import k0.ResponseListener
import o0.ButtonsWidget
import o0.MessageWidget

/**
 * Turns the session's widgets into chat views inside chatRoot, one below the other.
 */
class WidgetDataRepository(
    private val chatRoot: ConstraintLayout,
    private val listener: ResponseListener
) {
    /** The survey session ("surveyId/sessionId") whose whitemark state was synced last. */
    var whitemarkSession: String? = null
        private set
    /** While on, no powered-by label is rendered. */
    var whitemark = false
        private set

    fun renderWidget(
        widget: SurveyWidget,
        asFirst: Boolean,
        settings: SurveySettings,
        position: String
    ): WidgetParameters {
        // EndWidget and TextWidget yield no options, so their parameters have an empty buttons
        // list and renderWidgets adds no ButtonsWidget for them.
        val (text, options, answered) = when (widget) {
            is SurveyWidget.EndWidget -> Triple(widget.message, emptyList(), false)
            is SurveyWidget.TextWidget -> Triple(widget.label, emptyList(), widget.answered)
            is SurveyWidget.SingleChoiceWidget -> Triple(widget.label, widget.options, widget.answered)
            is SurveyWidget.MultiChoiceWidget -> Triple(widget.label, widget.options, widget.answered)
        }
        // Every button takes the widget's answered flag as its selected state. The label is
        // dropped when either the synced whitemark or settings.params.whitemark is true; null
        // params count as false. A position of "bottom-left" gives alignRightOnSelect true, and
        // "bottom-right" gives false.
        return WidgetParameters(
            buttons = options.mapTo(ArrayList()) { WidgetViewButton(it.label, answered) },
            messageHtml = text,
            poweredByLabel = if (whitemark || settings.params?.whitemark == true) null else POWERED_BY,
            // The answer moves away from the side the survey is shown on.
            alignRightOnSelect = position.endsWith("left")
        )
    }

    /**
     * removeViews starts at index 1, so child 0 survives each rebuild. With only that child the
     * count is 0 and nothing is removed.
     */
    fun renderWidgets(widgets: List<WidgetParameters>) {
        // Child 0 is the guideline that chosen answers align to.
        chatRoot.removeViews(1, chatRoot.childCount - 1)
        // PARENT_ID stands for "nothing above yet", so the first view is pinned to the parent's
        // top.
        var above = ConstraintLayout.LayoutParams.PARENT_ID
        for (parameters in widgets) {
            val message = MessageWidget(chatRoot.context)
            message.setText(parameters.messageHtml.orEmpty())
            above = place(message, above)
            if (parameters.buttons.isNotEmpty()) {
                val buttons = ButtonsWidget(chatRoot.context)
                above = place(buttons, above)
                // setup receives chatRoot once the view is already placed there, the same order
                // ChatViewsTest uses.
                buttons.setup(parameters, chatRoot, listener)
            }
        }
    }

    /**
     * Gives the view a fresh id so the next view can be chained under it, and returns that id as
     * the new "above".
     */
    private fun place(view: View, above: Int): Int {
        view.id = View.generateViewId()
        chatRoot.addView(view, ConstraintLayout.LayoutParams(
            ConstraintLayout.LayoutParams.WRAP_CONTENT,
            ConstraintLayout.LayoutParams.WRAP_CONTENT
        ).apply {
            leftToLeft = ConstraintLayout.LayoutParams.PARENT_ID
            // Only the first view is tied to the parent's top, and each later one hangs below the
            // previous. For message, buttons, message, that gives: top, below the message, below
            // the buttons.
            if (above == ConstraintLayout.LayoutParams.PARENT_ID) topToTop = above else topToBottom = above
        })
        return view.id
    }

    /**
     * Records which survey and session the flags came from, for example "survey-1/session-1".
     * whitemark becomes true if either input is true, and it replaces the earlier value rather
     * than adding to it.
     */
    fun syncWhitemark(surveyId: String, sessionId: String, whitemarkParam: Boolean, whitemarkSetting: Boolean) {
        whitemarkSession = "$surveyId/$sessionId"
        whitemark = whitemarkParam || whitemarkSetting
    }

    private companion object {
        const val POWERED_BY = "Powered by"
    }
}

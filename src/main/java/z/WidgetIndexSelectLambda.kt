/*
 * Applies an option index to the last session widget if it is a single- or multi-choice widget,
 * reporting the pick, marking the widget answered and keeping only that option.
 */
package z

import c0.SurveyWidget

class WidgetIndexSelectLambda(
    private val controller: LegacySurveyController,
    private val index: Int,
) {
    suspend operator fun invoke() {
        val engine = controller.engine
        val widgets = engine.sessionState.getWidgets()
        if (widgets.isEmpty()) return

        when (val last = widgets.last()) {
            is SurveyWidget.SingleChoiceWidget -> {
                // An index past the end does nothing; with 3 options, index 3 is ignored.
                if (last.options.size > index) {
                    val selected = last.options[index]
                    engine.widget.widgetChoiceUpdate(last.widgetId, selected.choiceId, selected.label)
                    last.answered = true
                    last.options = listOf(last.options[index])
                }
            }

            is SurveyWidget.MultiChoiceWidget -> {
                if (last.options.size > index) {
                    val selected = last.options[index]
                    // Multi-choice sends the label and detail joined by one space, so label "Yes"
                    // with detail "now" gives "Yes now".
                    val combined = "${selected.label} ${selected.detail}"
                    engine.widget.widgetChoiceUpdate(last.widgetId, selected.choiceId, combined)
                    last.answered = true
                    last.options = listOf(selected)
                }
            }
            else -> Unit
        }
    }
}

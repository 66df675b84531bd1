/*
 * Records free text as the answer to the last session widget when it is a text widget, reporting
 * it through widgetChoiceUpdate with the widget's label.
 */
package z

import c0.SurveyWidget

class UserTextUpdateLambda(
    private val controller: LegacySurveyController,
    private val text: String,
) {
    suspend operator fun invoke() {
        val engine = controller.engine
        when (val last = engine.sessionState.getWidgets().lastOrNull()) {
            is SurveyWidget.TextWidget -> {
                engine.widget.widgetChoiceUpdate(last.widgetId, last.label, text)
                last.answered = true
                last.answer = text
            }
            else -> Unit
        }
    }
}

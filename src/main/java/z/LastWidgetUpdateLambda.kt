/*
 * Passes the last session widget's message to endWidget, with null for the other two arguments,
 * but only when that widget is an end widget.
 */
package z

import c0.SurveyWidget

class LastWidgetUpdateLambda(
    private val controller: LegacySurveyController,
) {
    suspend operator fun invoke() {
        val engine = controller.engine
        val last = engine.sessionState.getWidgets().lastOrNull()
        when (last) {
            is SurveyWidget.EndWidget -> {
                engine.widget.endWidget(last.message, null, null)
            }
            else -> Unit
        }
    }
}

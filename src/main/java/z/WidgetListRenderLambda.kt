/*
 * Converts every session widget through the repository, flagging only the first one and using a
 * fixed bottom-left position, then hands the list to renderWidgets on a new main-thread scope.
 */
package z

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class WidgetListRenderLambda(
    private val controller: LegacySurveyController,
) {
    suspend operator fun invoke() {
        val engine = controller.engine
        val repository = engine.widgetDataRepository

        val widgets = engine.sessionState.getWidgets()
        // Session details and their settings must be present, or this throws before any widget is
        // converted.
        val settings = engine.sessionState.getDetails()?.settings!!

        val scope = CoroutineScope(Dispatchers.Main)
        val adapted = widgets.mapIndexed { index, widget ->
            val asFirst = index == 0
            repository.renderWidget(widget, asFirst, settings, "bottom-left")
        }
        scope.launch {
            repository.renderWidgets(adapted)
        }
    }
}

/*
 * Starts a widget session with the given flag, then empties the stored widgets and resets display
 * info, dismissed and answered state.
 */
package z

class SessionResetLambda(
    private val controller: LegacySurveyController,
    private val active: Boolean,
) {
    suspend operator fun invoke() {
        controller.engine.widget.startSession(active)
        with(controller.engine.sessionState) {
            clearWidgets()
            setDisplayInfo(null)
            setDismissed(false)
            setAnswered(null)
        }
    }
}

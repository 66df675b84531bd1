/*
 * Reads the survey id, the session id and two whitemark flags from session state, then asks the
 * repository to sync them on a new main-thread scope.
 */
package z

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class WhitemarkSyncLambda(
    private val controller: LegacySurveyController,
) {
    suspend operator fun invoke() {
        val sessionState = controller.engine.sessionState
        val repository = controller.engine.widgetDataRepository

        val surveyId = sessionState.getSurvey()?.id
        val sessionId = sessionState.getSessionId()
        // A missing details, settings or params object counts as false.
        val whitemarkParam = sessionState.getDetails()?.settings?.params?.whitemark == true
        val whitemarkSetting = sessionState.getWhitemarkDisplayed().get()
        val scope = CoroutineScope(Dispatchers.Main)
        // If either id is null, no sync is launched. The launch is not awaited, so invoke returns
        // before the repository call finishes.
        if (surveyId != null && sessionId != null) {
            scope.launch {
                repository.syncWhitemark(surveyId, sessionId, whitemarkParam, whitemarkSetting)
            }
        }
    }
}

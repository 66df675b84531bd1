/*
 * Holds one survey session's mutable state: the survey, its session id and details, the widgets
 * added so far, and flags for dismissal, answer and whitemark display. It only stores values and
 * checks nothing. whitemarkDisplayed is an AtomicBoolean handed out by reference, so callers
 * change it with set() rather than through a setter.
 */
package z

import c0.SurveyWidget
import java.util.concurrent.atomic.AtomicBoolean

/**
 * The survey being shown and the widgets of its session so far.
 */
class SessionState {
    private val widgets = mutableListOf<SurveyWidget>()
    private var displayInfo: Any? = null
    private var dismissed = false
    /**
     * Nullable, so null is a third state besides true and false.
     */
    private var answered: Boolean? = null
    private var survey: Survey? = null
    private var sessionId: String? = null
    private var details: SurveyDetails? = null
    private val whitemarkDisplayed = AtomicBoolean(false)

    /**
     * Returns the backing list itself behind a read-only type, so later addWidget or clearWidgets
     * calls show through an earlier reference.
     */
    fun getWidgets(): List<SurveyWidget> = widgets
    fun addWidget(widget: SurveyWidget) = widgets.add(widget)
    fun clearWidgets() = widgets.clear()
    fun getDisplayInfo() = displayInfo
    fun setDisplayInfo(displayInfo: Any?) { this.displayInfo = displayInfo }
    fun isDismissed() = dismissed
    fun setDismissed(dismissed: Boolean) { this.dismissed = dismissed }
    fun getAnswered() = answered
    fun setAnswered(answered: Boolean?) { this.answered = answered }
    fun getSurvey() = survey
    fun setSurvey(survey: Survey?) { this.survey = survey }
    fun getSessionId() = sessionId
    fun setSessionId(sessionId: String?) { this.sessionId = sessionId }
    fun getDetails() = details
    fun setDetails(details: SurveyDetails?) { this.details = details }
    fun getWhitemarkDisplayed() = whitemarkDisplayed
}

data class Survey(val id: String)

data class SurveyDetails(val settings: SurveySettings?)

data class SurveySettings(val params: SurveyParams?)

data class SurveyParams(val whitemark: Boolean?)

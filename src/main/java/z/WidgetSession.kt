package z

/**
 * The answers and end message of the current survey session.
 */
class WidgetSession {
    var active = false
        private set
    /** The answer kept for each widget id: the choice id (or question) and the value given. */
    val answers = mutableMapOf<String, Pair<String, String>>()
    var endMessage: String? = null
        private set

    /**
     * Any start, active or not, drops the previous session's answers and end message.
     */
    fun startSession(active: Boolean) {
        this.active = active
        answers.clear()
        endMessage = null
    }

    fun widgetChoiceUpdate(widgetId: String, choiceId: String, value: String) {
        // One answer per widget id; a later answer replaces the earlier one.
        answers[widgetId] = choiceId to value
    }

    fun endWidget(message: String, title: String?, subtitle: String?) {
        endMessage = message
    }
}

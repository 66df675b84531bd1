/*
 * Models the steps a survey session holds: an end message, a free-text question, and single- or
 * multi-choice questions with options. The question types carry a mutable answered flag, and
 * WidgetDataRepository.renderWidget copies it into every button's selected state.
 */
package c0

/**
 * One step of a survey session, as the session state holds it.
 */
sealed class SurveyWidget {
    data class EndWidget(val message: String) : SurveyWidget()

    data class TextWidget(
        val widgetId: String,
        val label: String,
        var answered: Boolean = false,
        var answer: String? = null
    ) : SurveyWidget()

    data class SingleChoiceWidget(
        val widgetId: String,
        val label: String,
        var answered: Boolean,
        var options: List<Option>
    ) : SurveyWidget()

    data class MultiChoiceWidget(
        val widgetId: String,
        val label: String,
        var answered: Boolean,
        var options: List<Option>
    ) : SurveyWidget()

    data class Option(val choiceId: String, val label: String, val detail: String)
}

package app.screeb.sdk.survey.model

/**
 * The two ways a survey is shown: chat bubbles or cards.
 */
enum class SurveyFormat { CHAT, CARD }

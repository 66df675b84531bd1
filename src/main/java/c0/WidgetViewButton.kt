package c0

/**
 * One answer button as the chat and card lists show it.
 */
data class WidgetViewButton(val label: String, val selected: Boolean = false) {
    companion object {
        /**
         * Returns a copy marked selected and leaves the given button unchanged.
         */
        fun selectedCopy(button: WidgetViewButton) = button.copy(selected = true)
    }
}

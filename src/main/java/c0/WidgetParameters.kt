package c0

/**
 * What a chat or card view shows for one survey widget. buttons holds WidgetViewButton items.
 */
data class WidgetParameters(
    val buttons: List<*> = ArrayList<WidgetViewButton>(),
    val messageHtml: String? = null,
    val textColor: String? = null,
    val buttonColor: String? = null,
    val poweredByLabel: String? = null,
    val alignRightOnSelect: Boolean = false
)

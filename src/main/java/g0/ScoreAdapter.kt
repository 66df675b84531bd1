package g0

import app.screeb.sdk.R
import app.screeb.sdk.survey.model.SurveyFormat
import c0.WidgetViewButton
import k0.ItemPositionListener
import k0.ResponseListener

/**
 * The score scale's items: the chat buttons' behaviour in a score cell layout.
 */
internal class ScoreAdapter(
    dataSet: ArrayList<WidgetViewButton>,
    listener: ResponseListener,
    positionListener: ItemPositionListener,
    textColor: String?,
    buttonColor: String?
) : ChatAdapter(dataSet, listener, positionListener, textColor, null, buttonColor, SurveyFormat.CHAT) {

    /**
     * Only the item layout differs; the score passes no powered-by label and the CHAT format.
     */
    override val itemLayout = R.layout.item_screeb_score
}

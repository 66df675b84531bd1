/*
 * Binds each WidgetViewButton to a TextView inflated from itemLayout, setting its label, selected
 * state and optional text and background colours. ScoreAdapter changes only itemLayout, so score
 * cells share this click and bind code. A click forwards the holder's current adapter position to
 * positionListener.
 */
package g0

import android.graphics.Color
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.screeb.sdk.R
import app.screeb.sdk.survey.model.SurveyFormat
import c0.WidgetViewButton
import k0.ItemPositionListener
import k0.ResponseListener

/**
 * Answer buttons of the chat and card formats; a tap tells positionListener the item's position.
 */
internal open class ChatAdapter(
    val dataSet: ArrayList<WidgetViewButton>,
    val listener: ResponseListener,
    val positionListener: ItemPositionListener,
    private val textColor: String?,
    poweredByLabel: String?,
    private val buttonColor: String?,
    format: SurveyFormat
) : RecyclerView.Adapter<ChatAdapter.ViewHolder>() {

    /**
     * Open, and read only in onCreateViewHolder after construction, so a subclass override such as
     * ScoreAdapter's takes effect.
     */
    protected open val itemLayout = R.layout.item_screeb_button

    class ViewHolder(val label: TextView) : RecyclerView.ViewHolder(label)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val holder = ViewHolder(
            LayoutInflater.from(parent.context).inflate(itemLayout, parent, false) as TextView
        )
        /**
         * The listener is set once per holder and reads bindingAdapterPosition at click time, so
         * it stays correct after the item is rebound elsewhere. A NO_POSITION click, such as on an
         * item being removed, is dropped.
         */
        holder.label.setOnClickListener {
            if (holder.bindingAdapterPosition != RecyclerView.NO_POSITION) {
                positionListener.showItem(holder.bindingAdapterPosition)
            }
        }
        return holder
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = dataSet[position]
        holder.label.text = item.label
        // selected comes from the item on every bind, so a recycled view never keeps an earlier
        // item's selection.
        holder.label.isSelected = item.selected
        // Color.parseColor throws IllegalArgumentException on an unknown colour string. A null
        // colour leaves the layout's own colour.
        textColor?.let { holder.label.setTextColor(Color.parseColor(it)) }
        buttonColor?.let { holder.label.setBackgroundColor(Color.parseColor(it)) }
    }

    override fun getItemCount() = dataSet.size
}

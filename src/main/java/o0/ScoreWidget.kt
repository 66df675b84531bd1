/*
 * Shows a score scale as a list of buttons and, once a score is picked, collapses the list to that
 * one choice. setup wires a ScoreAdapter over the parameters' buttons with this widget as its
 * ItemPositionListener, and stores rootView for showItem. showItem can move the widget to the
 * right edge, replaces the data with a selected copy of the chosen button, reports an index to the
 * listener and refreshes the list. setup must run before showItem, because parameters, adapter and
 * rootView stay null until then and showItem skips every step that needs them.
 */
package o0

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.recyclerview.widget.RecyclerView
import app.screeb.sdk.R
import c0.WidgetParameters
import c0.WidgetViewButton
import g0.ScoreAdapter
import k0.ItemPositionListener
import k0.ResponseListener

internal class ScoreWidget @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr), ItemPositionListener {
    private val recyclerView: RecyclerView
    private var parameters: WidgetParameters? = null
    private var adapter: ScoreAdapter? = null
    private var rootView: ConstraintLayout? = null

    private var reversed = false

    init {
        (context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater).inflate(
            R.layout.view_screeb_widget_score,
            this,
            true
        )
        recyclerView = findViewById(R.id.screeb_widget_score_recycler_view)
    }

    fun setup(
        parameters: WidgetParameters,
        rootView: ConstraintLayout,
        listener: ResponseListener
    ) {
        this.parameters = parameters
        // The list keeps whatever layout manager the inflated layout gives it, because showItem
        // here does not replace it.
        adapter = ScoreAdapter(
            parameters.buttons as ArrayList<WidgetViewButton>,
            listener,
            this,
            parameters.textColor,
            parameters.buttonColor
        ).apply {
            recyclerView.adapter = this
        }
        this.rootView = rootView
    }


    @SuppressLint("NotifyDataSetChanged")
    override fun showItem(position: Int) {

        // 1. Anchor the right side of the widget to the guideline
        parameters?.let { parameters ->
            if (parameters.alignRightOnSelect) {
                rootView?.let { rootView ->
                    val currentId = this@ScoreWidget.id
                    val constraints = ConstraintSet().also {
                        it.clone(rootView)
                    }
                    // Same re-anchoring as in the buttons widget: the left anchor is dropped and
                    // the right edge is pinned to the guideline, so this widget's id must be a
                    // child of rootView.
                    constraints.clear(currentId, ConstraintSet.LEFT)
                    constraints.connect(
                        currentId,
                        ConstraintSet.RIGHT,
                        R.id.screeb_guideline,
                        ConstraintSet.RIGHT,
                        0
                    )
                    constraints.applyTo(rootView)
                }
            }
        }

        // 2. Keep only the selected item
        adapter?.let {
            // position must be a valid index in the current dataSet, which after this call holds
            // only one item.
            val ref = it.dataSet[position]
            val itemToAdd = WidgetViewButton.selectedCopy(ref)

            // The index is counted from the end when the scale is reversed
            val index: Int = if (reversed) it.dataSet.size - 1 - position else position

            it.dataSet.clear()
            it.dataSet.add(itemToAdd)
            // The listener gets the computed index, while the list itself now holds only the
            // selected copy at index 0.
            it.listener.onItemSelected(index)

            adapter?.notifyDataSetChanged()
        }
    }
}

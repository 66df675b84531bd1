/*
 * Shows a question's answer buttons as a chat-style list and collapses the list to the chosen
 * answer once one is picked. setup builds a ChatAdapter over the parameters' buttons and passes
 * this widget in as its ItemPositionListener, so selections are handled in showItem. showItem can
 * re-anchor the widget to the right inside rootView, switches to a one-column grid, replaces the
 * data with a selected copy of the picked button and reports the position. setup must run before
 * showItem, because parameters, adapter and rootView stay null until then and showItem skips every
 * step that needs them.
 */
package o0

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.screeb.sdk.R
import app.screeb.sdk.survey.model.SurveyFormat
import c0.WidgetParameters
import c0.WidgetViewButton
import g0.ChatAdapter
import k0.ItemPositionListener
import k0.ResponseListener

internal class ButtonsWidget @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr), ItemPositionListener {

    private val recyclerView: RecyclerView

    /**
     * Set by setup and read by showItem, which checks alignRightOnSelect on it.
     */
    private var parameters: WidgetParameters? = null
    private var adapter: ChatAdapter? = null
    /**
     * The parent layout whose ConstraintSet showItem edits; it stays null until setup runs.
     */
    private var rootView: ConstraintLayout? = null

    init {
        (context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater).inflate(
            R.layout.view_screeb_widget_buttons,
            this,
            true
        )
        recyclerView = findViewById(R.id.screeb_widget_buttons_recycler_view)
    }

    fun setup(
        parameters: WidgetParameters,
        rootView: ConstraintLayout,
        listener: ResponseListener
    ) {
        this.parameters = parameters
        // The list stays hidden while it jumps to the last item and back, and only the posted
        // scrollToTop makes it visible again at position 0.
        recyclerView.visibility = View.INVISIBLE
        adapter = ChatAdapter(
            parameters.buttons as ArrayList<WidgetViewButton>,
            listener,
            this,
            parameters.textColor,
            parameters.poweredByLabel,
            parameters.buttonColor,
            SurveyFormat.CHAT
        ).apply {
            hasStableIds()
            recyclerView.adapter = this
        }
        recyclerView.scrollToPosition(parameters.buttons.size - 1)
        // Posting defers the return to position 0 until after the current layout pass, so it runs
        // after the jump to the last item.
        recyclerView.post { scrollToTop() }
        this.rootView = rootView
    }

    private fun scrollToTop() {
        recyclerView.scrollToPosition(0)
        recyclerView.visibility = View.VISIBLE
    }

    @SuppressLint("NotifyDataSetChanged")
    override fun showItem(position: Int) {
        // 1. Anchor the right side of the widget to the guideline
        parameters?.let { parameters ->
            if (parameters.alignRightOnSelect) {
                rootView?.let { rootView ->
                    val currentId = this@ButtonsWidget.id
                    val constraints = ConstraintSet().also {
                        it.clone(rootView)
                    }
                    // Dropping the left anchor and pinning the right edge to the guideline moves
                    // the widget to the right side; this widget's id must belong to a child of
                    // rootView for the cloned set to contain it.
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
        // 2. Assign a single-column layout manager
        recyclerView.layoutManager = GridLayoutManager(context, 1)
        // 3. Keep only the selected item
        adapter?.let {
            // position indexes the current dataSet and must be in range, and after the clear below
            // the list holds one item, so the listener gets the original position rather than the
            // new index 0.
            val ref = it.dataSet[position]
            val viewItem = WidgetViewButton.selectedCopy(ref)
            it.dataSet.clear()
            it.dataSet.add(viewItem)
            it.listener.onItemSelected(position)
        }
        adapter?.notifyDataSetChanged()
    }
}

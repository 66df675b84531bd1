/*
 * Builds a card that shows an HTML message above a list of answer buttons, plus a powered-by area,
 * and reacts when one button is chosen. setData fills everything in and creates the ChatAdapter,
 * passing this view as its ItemPositionListener. When the adapter reports a choice through
 * showItem, the view shrinks the list to that single button, passes the position on to the
 * adapter's listener and redraws. showItem does nothing until setData has run, and nothing while
 * isLocked is true.
 */
package n0

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.Configuration
import android.graphics.Color
import android.text.method.LinkMovementMethod
import android.util.AttributeSet
import android.view.LayoutInflater
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.text.HtmlCompat
import androidx.recyclerview.widget.RecyclerView
import app.screeb.sdk.R
import app.screeb.sdk.survey.model.SurveyFormat
import c0.WidgetParameters
import c0.WidgetViewButton
import com.vanniktech.emoji.EmojiTextView
import g0.ChatAdapter
import k0.ItemPositionListener
import k0.ResponseListener
import m0.EmojiSetup
import p0.PoweredByHelper
import java.util.ArrayList
import java.util.concurrent.atomic.AtomicBoolean

internal class CardButtonsView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : ConstraintLayout(context, attrs, defStyle), ItemPositionListener {

    /**
     * Stays null until setData runs; showItem checks it before touching the dataset.
     */
    var buttonsAdapter: ChatAdapter? = null
    lateinit var messageText: EmojiTextView
    lateinit var buttonsRecyclerView: RecyclerView
    lateinit var buttonsRoot: ConstraintLayout
    /**
     * This view only reads the flag; while it is true, showItem ignores every selection.
     */
    var isLocked = AtomicBoolean(false)

    init {
        // Runs before inflation, so the EmojiTextView in the layout is created after emoji support
        // is set up.
        EmojiSetup.ensureInstalled()
        (context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater)
            .inflate(R.layout.view_screeb_card_widget_buttons, this, true)
        buttonsRoot = findViewById(R.id.screeb_card_buttons_layout_root)
        messageText = findViewById(R.id.screeb_message_text)
        buttonsRecyclerView = findViewById(R.id.screeb_widget_buttons_recycler_view)
    }

    fun setData(
        parameters: WidgetParameters,
        listener: ResponseListener,
        channelId: String,
        surveyId: String,
        showPoweredBy: Boolean,
        applyNavBarPadding: Boolean
    ) {
        // The list stays hidden while the adapter is attached and scrolled, and the delayed post
        // below makes it visible again.
        buttonsRecyclerView.visibility = INVISIBLE

        // The ArrayList copy gives the adapter its own list, so showItem can clear it without
        // changing parameters.buttons.
        val buttons = parameters.buttons as List<WidgetViewButton>
        val adapter = ChatAdapter(
            ArrayList(buttons),
            listener,
            this,
            parameters.textColor,
            parameters.poweredByLabel,
            parameters.buttonColor,
            format = SurveyFormat.CARD
        )
        adapter.hasStableIds()
        buttonsAdapter = adapter
        buttonsRecyclerView.adapter = adapter
        // Jumps to the last button, then returns to position 0 after 300 ms. The visibility post
        // uses the same delay, so the list appears at about the moment it is back at the top.
        buttonsRecyclerView.scrollToPosition(buttons.size - 1)
        buttonsRecyclerView.postDelayed({ buttonsRecyclerView.scrollToPosition(0) }, 300L)
        buttonsRecyclerView.postDelayed({ buttonsRecyclerView.visibility = VISIBLE }, 300L)

        val questionText = parameters.messageHtml
        val textColorString = parameters.textColor
        // The text colour is applied only when there is a message. Color.parseColor accepts forms
        // such as "#RRGGBB" and throws IllegalArgumentException for a string it cannot parse.
        if (questionText != null) {
            messageText.text = HtmlCompat.fromHtml(
                questionText,
                HtmlCompat.FROM_HTML_MODE_COMPACT
            )
            // Makes the links in the HTML message respond to taps.
            messageText.movementMethod = LinkMovementMethod.getInstance()
            if (textColorString != null) {
                messageText.setTextColor(Color.parseColor(textColorString))
            }
        }

        PoweredByHelper.setup(
            showPoweredBy,
            channelId,
            surveyId,
            context,
            parameters.poweredByLabel,
            findViewById(R.id.screebPoweredBy)
        )

        // Picks the system dimen by screen size and orientation: a large or bigger screen in
        // landscape uses navigation_bar_height_landscape, a smaller one in landscape uses
        // navigation_bar_width, and portrait uses navigation_bar_height. getIdentifier returns 0
        // when the name is unknown, which gives zero padding. Only the bottom padding is replaced,
        // so repeated calls do not stack.
        if (applyNavBarPadding) {
            val resources = buttonsRoot.context.resources
            val identifier = run {
                if ((buttonsRoot.context.resources.configuration.screenLayout and Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE) {
                    if (resources.configuration.orientation != Configuration.ORIENTATION_PORTRAIT) "navigation_bar_height_landscape" else "navigation_bar_height"
                } else if (resources.configuration.orientation != Configuration.ORIENTATION_PORTRAIT) "navigation_bar_width" else "navigation_bar_height"
            }.let { name ->
                resources.getIdentifier(name, "dimen", "android")
            }
            val navHeight = if (identifier > 0) {
                resources.getDimensionPixelSize(identifier)
            } else {
                0
            }
            buttonsRoot.setPadding(
                buttonsRoot.paddingLeft,
                buttonsRoot.paddingTop,
                buttonsRoot.paddingRight,
                navHeight
            )
        }
    }

    /**
     * Called with the tapped button's position. The dataset is replaced by a selected copy of that
     * one entry, so the list shrinks to a single row. The listener still receives the original
     * position, not 0. Every row changes, so the whole list is refreshed.
     */
    @SuppressLint("NotifyDataSetChanged")
    override fun showItem(position: Int) {
        if (!isLocked.get()) {
            val adapter = buttonsAdapter
            if (adapter != null) {
                // The entry is read before the clear below, because the clear removes it from the
                // dataset.
                val selectedItem = WidgetViewButton.selectedCopy(adapter.dataSet[position])
                adapter.dataSet.clear()
                adapter.dataSet.add(selectedItem)
                adapter.listener.onItemSelected(position)
            }
            buttonsAdapter?.notifyDataSetChanged()
        }
    }
}

/*
 * Drives the library's survey views inside a Robolectric activity and prints what each step shows
 * rather than asserting it. ExampleActivity supplies a vertical LinearLayout, and the single test
 * adds four things to it in turn, removing each before the next: a chat container, a message
 * bubble, a score scale with a close button, and a card tile. The chat part goes through
 * LegacySurveyController. It fills SessionState, adds widgets, runs the session lambdas and reads
 * WidgetSession and WidgetDataRepository back. The helpers settle, shown, tap and touch are shared
 * by every part, and each added widget and each tap settles the main looper so posted work has run
 * before views are read.
 */
package example

import android.app.Activity
import android.os.Bundle
import android.os.Looper
import android.os.SystemClock
import android.text.Spanned
import android.text.style.URLSpan
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import app.screeb.sdk.R
import c0.SurveyWidget
import c0.WidgetParameters
import c0.WidgetViewButton
import k0.TileDragListener
import kotlinx.coroutines.runBlocking
import n0.CardButtonsView
import n0.CardCloseView
import n0.CardTileView
import o0.CloseSurveyWidget
import o0.MessageWidget
import o0.ScoreWidget
import o0.italic
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import z.*
import java.time.Duration

/**
 * An app's survey screen: it hands the library a container for the chat survey and shows the
 * other views in it, with listeners of its own that print what they receive.
 */
class ExampleActivity : Activity() {
    /**
     * lateinit, because it is assigned in onCreate; reading it before onCreate has run throws
     * UninitializedPropertyAccessException.
     */
    lateinit var container: LinearLayout

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        container = LinearLayout(this).apply { orientation = LinearLayout.VERTICAL }
        setContentView(container)
    }
}

/** Runs the example screen step by step: mvn test -Dtest=SurveyExample */
@RunWith(RobolectricTestRunner::class)
class SurveyExample {
    /**
     * setup() drives the activity through its start-up lifecycle, so onCreate has already set
     * container when the test body reads it.
     */
    private val activity = Robolectric.buildActivity(ExampleActivity::class.java).setup().get()

    /**
     * Each of the 5 rounds sleeps 40 ms of real time, giving other threads time to post back, and
     * then advances the paused main looper by 40 ms, so about 200 ms of delayed posts get to run
     * in all.
     */
    private fun settle() = repeat(5) { Thread.sleep(40); shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(40)) }

    /** Texts of the visible views under v, in order. */
    private fun shown(v: View): List<String> = when {
        // A view that is invisible or gone contributes nothing, and neither does its whole
        // subtree.
        v.visibility != View.VISIBLE -> emptyList()
        // Empty texts are filtered out, so an empty label never shows up as "" in the printed
        // lists.
        v is TextView -> listOf(v.text.toString()).filter { it.isNotEmpty() }
        // Depth first in child order, so the result follows the order of children, not their
        // position on screen.
        v is ViewGroup -> (0 until v.childCount).flatMap { shown(v.getChildAt(it)) }
        else -> emptyList()
    }

    /**
     * position is a child index of the RecyclerView, which matches the adapter position only while
     * no item is scrolled off. Settling first lets the list lay out its children, and settling
     * after lets posted click work finish.
     */
    private fun tap(list: RecyclerView, position: Int) {
        settle()
        list.getChildAt(position).performClick()
        settle()
    }

    /**
     * The down time is 0 and the event time is now. x is fixed at 10, so only y carries the
     * gesture. Returns whether the view consumed the event.
     */
    private fun touch(view: View, action: Int, y: Float) = view.dispatchTouchEvent(
        MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, 10f, y, 0)
    )

    /**
     * runBlocking lets the suspend session lambdas be invoked directly. The explicit Unit return
     * type keeps the method void for JUnit; otherwise it would take the type of runBlocking's last
     * expression.
     */
    @Test
    fun run(): Unit = runBlocking {
        // A survey session in the library's chat view.
        val chat = LinearLayout(activity).also { activity.container.addView(it) }
        // The controller inflates the chat layout into chat. It then builds its engine from a new
        // SessionState, a new WidgetSession and a WidgetDataRepository that has the controller
        // itself as button listener.
        val controller = LegacySurveyController(chat)
        // state and session are the very objects the lambdas reach through controller.engine, so
        // the printed values show what the lambdas changed.
        val state = controller.engine.sessionState
        val session = controller.engine.widget
        state.setSurvey(Survey("survey-1"))
        state.setSessionId("session-1")
        // whitemark false in the params means renderWidget still attaches the powered-by label,
        // unless the repository's own synced whitemark flag is on.
        state.setDetails(SurveyDetails(SurveySettings(SurveyParams(whitemark = false))))
        // The trailing () invokes the lambda object. The printed line then shows whether the
        // session became active and how many widgets the state still holds.
        SessionResetLambda(controller, true)()
        println("reset: session active=${session.active}, widgets=${state.getWidgets().size}")

        // Every step uses the same order: add the widget to the state, rerender, then settle so
        // the new views exist before they are read or tapped.
        suspend fun add(widget: SurveyWidget) {
            state.addWidget(widget)
            WidgetListRenderLambda(controller)()
            settle()
        }
        // Finds the last child of the chat root that is a ViewGroup whose first child is a
        // RecyclerView, which is the newest buttons block. It is a lambda, so each call looks
        // again at the views created by the latest render. last throws if no such child exists.
        val buttons = { (chat.getChildAt(0) as ViewGroup).let { root ->
            (0 until root.childCount).map { root.getChildAt(it) }.last { it is ViewGroup && it.getChildAt(0) is RecyclerView }
        }.let { (it as ViewGroup).getChildAt(0) as RecyclerView } }

        // italic() wraps the label in <i>…</i>, as ChatViewsTest checks with "Hi".
        add(SurveyWidget.TextWidget("w1", "How did you hear of us?".italic()))
        UserTextUpdateLambda(controller, "From a friend")()
        println("text answer: shows ${shown(chat)}, kept ${session.answers}")

        // choiceId is the lowercased label, so "Daily" becomes "daily". detail is "use" for all
        // three options.
        val options = listOf("Daily", "Weekly", "Rarely").map { SurveyWidget.Option(it.lowercase(), it, "use") }
        add(SurveyWidget.SingleChoiceWidget("w2", "How often do you use it?", false, options))
        println("single choice rendered: shows ${shown(chat)}")
        // Child 1 is "Weekly". ChatAdapter reports position 1 to its position listener, and the
        // printed w2 answer shows what that produced.
        tap(buttons(), 1)
        println("tap on the second button: shows ${shown(chat)}, kept ${session.answers["w2"]}")

        add(SurveyWidget.MultiChoiceWidget("w3", "Which parts?", false, options))
        // Index 3 lies one past the last option index, which is 2. The print shows whether the
        // widget ended up marked answered.
        WidgetIndexSelectLambda(controller, 3)()
        println("index 3 of 3 options: answered=${(state.getWidgets().last() as SurveyWidget.MultiChoiceWidget).answered}")
        tap(buttons(), 0)
        // itemCount tells how many buttons remain after the pick. ChatViewsTest expects a button
        // list to collapse to the chosen one.
        println("multi-choice pick: kept ${session.answers["w3"]}, buttons ${buttons().adapter?.itemCount}")

        add(SurveyWidget.EndWidget("Thank you!"))
        LastWidgetUpdateLambda(controller)()
        println("end: shows ${shown(chat).last()}, end message kept: ${session.endMessage}")

        // getWhitemarkDisplayed returns the state's own AtomicBoolean, so set() changes the held
        // flag, not a copy.
        state.getWhitemarkDisplayed().set(true)
        WhitemarkSyncLambda(controller)()
        settle()
        val repository = controller.engine.widgetDataRepository
        // Renders the end widget again after the sync. If the repository's whitemark is on,
        // poweredByLabel comes back null whatever the settings say; otherwise it is "Powered by",
        // because the params' whitemark is false. "bottom-left" ends with "left", so
        // alignRightOnSelect is true. The !! throws if details or settings are null.
        val next = repository.renderWidget(state.getWidgets().last(), false, state.getDetails()!!.settings!!, "bottom-left")
        println("whitemark sync: ${repository.whitemarkSession} whitemark=${repository.whitemark}, next powered-by label=${next.poweredByLabel}")
        activity.container.removeView(chat)

        // A message bubble.
        val message = MessageWidget(activity).also { activity.container.addView(it) }
        // setText takes HTML, and the anchor becomes a URLSpan, whose url the print lists.
        message.setText("Read <a href=\"https://example.com/terms\">the terms</a>")
        message.setTitle("Survey")
        // Eight repeats make the subtitle long enough to wrap, so lineCount shows how many lines
        // it gets.
        message.setSubtitle("A few questions on how you use the app. ".repeat(8))
        // The third argument is the typing flag and is off here. ChatViewsTest turns typing on
        // with it.
        message.showIconOrTyping(true, "data:image/png;base64,iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAIAAACQd1PeAAAADElEQVR4nGOQy78JAAIVAWfnZdaRAAAAAElFTkSuQmCC", false)
        settle()
        val text = message.findViewById<TextView>(R.id.screeb_message_text).text as Spanned
        val subtitle = message.findViewById<TextView>(R.id.screeb_message_subtitle)
        // topToTop equals the root's id only when the title is constrained to the top of the root.
        val titleTop = (message.findViewById<View>(R.id.screeb_message_title).layoutParams as ConstraintLayout.LayoutParams).topToTop
        println("message: shows ${shown(message)}, links ${text.getSpans(0, text.length, URLSpan::class.java).map { it.url }}, " +
            "subtitle lines ${subtitle.lineCount}, title at top ${titleTop == R.id.screeb_message_layout_root}, " +
            "icon loaded ${message.findViewById<ImageView>(R.id.screeb_message_icon).drawable != null}")
        // typingMode.get() reports whether the typing loop is on. ChatViewsTest checks that a
        // restart is posted only while typing is on.
        message.showIconOrTyping(false, null, true)
        println("typing on: indicator shown ${message.typingIndicator.visibility == View.VISIBLE}, text shown ${shown(message)}, loop on ${message.typingMode.get()}")
        message.showIconOrTyping(false, null, false)
        println("typing off: indicator shown ${message.typingIndicator.visibility == View.VISIBLE}, text shown ${shown(message)}, loop on ${message.typingMode.get()}")
        activity.container.removeView(message)

        // Around the chat: a score scale and a close button.
        val root = ConstraintLayout(activity).also { activity.container.addView(it) }
        // Given an id, as in ChatViewsTest, because setup receives root and the widget's
        // constraints in root are changed when a score is chosen.
        val score = ScoreWidget(activity).also { it.id = View.generateViewId(); root.addView(it) }
        // 0..10 gives 11 buttons labelled "0" to "10".
        val scale = (0..10).mapTo(ArrayList()) { WidgetViewButton("$it") }
        score.setup(WidgetParameters(buttons = scale), root) { println("score listener: index $it") }
        // Child 7 reports index 7 to the listener lambda, as ChatViewsTest asserts.
        tap(score.findViewById(R.id.screeb_widget_score_recycler_view), 7)
        println("score: shows ${shown(score)}")
        val close = CloseSurveyWidget(activity).also { root.addView(it) }
        // A click before setData reaches no listener, as ChatViewsTest shows, so the listener is
        // set before the click.
        close.setData { println("close listener: onClose") }
        close.findViewById<View>(R.id.screebCloseSurvey).performClick()
        activity.container.removeView(root)

        // A card tile holding card buttons and a card close bar.
        val tile = CardTileView(activity).also { activity.container.addView(it) }
        // CardViewsTest expects a new tile to start GONE, which is why it is made visible on the
        // next line.
        println("tile: starts visible ${tile.visibility == View.VISIBLE}")
        tile.visibility = View.VISIBLE
        val card = CardButtonsView(activity).also { tile.containerFrame.addView(it) }
        val cardClose = CardCloseView(activity).also { tile.containerFrame.addView(it) }
        val cardParameters = WidgetParameters(
            buttons = listOf("Yes", "No").map { WidgetViewButton(it) }, messageHtml = "<b>Was it useful?</b>",
            textColor = "#0D47A1", poweredByLabel = "Powered by"
        )
        // Arguments after the listener are the channel id, the survey id, the powered-by switch
        // and a final flag that CardViewsTest also passes as true.
        card.setData(cardParameters, { println("card listener: index $it") }, "channel-1", "survey-1", true, true)
        cardClose.setCloseListener({ println("card close listener: onClose") }, true)
        settle()
        // CardViewsTest expects this bottom padding to equal SystemBarsHelper's navigation bar
        // height for the same context.
        println("card: shows ${shown(card)}, bottom padding ${card.buttonsRoot.paddingBottom}")
        // Picks "No". CardViewsTest expects dataSet to shrink to a single selected "No".
        tap(card.buttonsRecyclerView, 1)
        println("card after tap: buttons ${card.buttonsAdapter?.dataSet}")
        cardClose.findViewById<View>(R.id.screebCloseSurvey).performClick()
        tile.dragListener = object : TileDragListener {
            override fun onDrag(y: Float) = Unit
            override fun onDragReleased(expanded: Boolean) = println("tile listener: released, expanded=$expanded")
        }
        tile.closeListener = k0.CardCloseListener { println("tile close listener: onClose") }
        // Half of the tile's drag range, maxTileOffset.
        val half = tile.maxTileOffset / 2
        // Each pass presses at from, moves to to and lifts at from. The first move overshoots half
        // the range by 20 px, and the second reverses it; the prints show where the tile ends up
        // each time.
        for ((from, to) in listOf(10f to 30f + half, 30f + half to 10f)) {
            touch(tile.tileContainer, MotionEvent.ACTION_DOWN, from)
            touch(tile.tileContainer, MotionEvent.ACTION_MOVE, to)
            println("tile dragged by ${to - from}: y=${tile.tileContainer.y} of max ${tile.maxTileOffset}")
            touch(tile.tileContainer, MotionEvent.ACTION_UP, from)
            println("tile released: y=${tile.tileContainer.y}")
        }
        // Reaches the tile's closeListener set above.
        tile.findViewById<View>(R.id.screeb_close).performClick()
    }
}

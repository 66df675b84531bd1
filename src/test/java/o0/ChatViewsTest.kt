/*
 * Robolectric tests of the chat views: MessageWidget's text, titles, icon and typing loop;
 * ButtonsWidget and ScoreWidget collapsing to the chosen answer; and CloseSurveyWidget's listener.
 * The button and score widgets sit in an inflated view_screeb_chat ConstraintLayout, because a
 * pick re-anchors them to its screeb_guideline. tap settles the main looper before and after each
 * click, so children exist and posted work has run.
 */
package o0

import android.os.Looper
import android.text.Spanned
import android.text.style.URLSpan
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import androidx.vectordrawable.graphics.drawable.AnimatedVectorDrawableCompat
import app.screeb.sdk.R
import c0.WidgetParameters
import c0.WidgetViewButton
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import testing.add
import testing.screen
import testing.settle

@RunWith(RobolectricTestRunner::class)
class ChatViewsTest {
    private val container = screen()
    /**
     * Inflated with attachToRoot false and then attached through add, so chatRoot becomes a child
     * of the screen container.
     */
    private val chatRoot = container.add(
        LayoutInflater.from(container.context).inflate(R.layout.view_screeb_chat, container, false) as ConstraintLayout
    )
    private val picked = mutableListOf<Int>()

    /**
     * Every test here uses alignRightOnSelect true, the case in which the widget is expected to
     * end up anchored to the guideline.
     */
    private fun params(vararg labels: String) =
        WidgetParameters(buttons = labels.mapTo(ArrayList()) { WidgetViewButton(it) }, alignRightOnSelect = true)

    private fun tap(list: RecyclerView, position: Int) {
        settle()
        list.getChildAt(position).performClick()
        settle()
    }

    @Test
    fun messageShowsHtmlTitlesAndWideIcon() {
        val message = container.add(MessageWidget(container.context))
        message.setText("Read <a href=\"https://example.com\">this</a>")
        message.setTitle("Title")
        message.setSubtitle("Subtitle")
        message.showIconOrTyping(true, "data:image/png;base64,iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAIAAACQd1PeAAAADElEQVR4nGOQy78JAAIVAWfnZdaRAAAAAElFTkSuQmCC", false)
        settle()
        val text = message.findViewById<TextView>(R.id.screeb_message_text)
        assertEquals("Read this", text.text.toString())
        // The anchor leaves the plain text "Read this". Its 9 characters are searched, and exactly
        // one URLSpan is expected there.
        assertEquals("https://example.com", (text.text as Spanned).getSpans(0, 9, URLSpan::class.java).single().url)
        assertEquals("Title", message.findViewById<TextView>(R.id.screeb_message_title).text.toString())
        assertEquals("Subtitle", message.findViewById<TextView>(R.id.screeb_message_subtitle).text.toString())
        val icon = message.findViewById<ImageView>(R.id.screeb_message_icon)
        // Checks that the icon uses the expanded width dimension and that the text is chained
        // below the icon.
        assertEquals(message.resources.getDimensionPixelSize(R.dimen.screeb_icon_width_expanded), icon.layoutParams.width)
        assertEquals(R.id.screeb_message_icon, (text.layoutParams as ConstraintLayout.LayoutParams).topToBottom)
        assertEquals(View.VISIBLE, message.findViewById<View>(R.id.screeb_message_title).visibility)
        assertNotNull(icon.drawable)
        assertEquals("<i>Hi</i>", "Hi".italic())
    }

    @Test
    fun typingLoopsOnlyWhileTypingIsOn() {
        val message = container.add(MessageWidget(container.context))
        // The main looper is paused under Robolectric, so isIdle tells whether anything has been
        // posted since the last idle().
        val looper = shadowOf(Looper.getMainLooper())
        message.showIconOrTyping(false, null, true)
        looper.idle()
        assertEquals(View.VISIBLE, message.typingIndicator.visibility)
        val drawable = message.typingIndicator.drawable as AnimatedVectorDrawableCompat
        val callback = TypingAnimationCallback(message, drawable)
        // onAnimationEnd is called directly to simulate the animation finishing; while typing is
        // on, it must post a restart.
        callback.onAnimationEnd(drawable)
        assertFalse("a restart is posted while typing", looper.isIdle)
        looper.idle()
        message.showIconOrTyping(false, null, false)
        looper.idle()
        assertEquals(View.GONE, message.typingIndicator.visibility)
        callback.onAnimationEnd(drawable)
        // The same call after typing is turned off posts nothing, so the loop stops.
        assertTrue("no restart once typing is off", looper.isIdle)
    }

    @Test
    fun buttonsCollapseToTheChoiceAndMoveRight() {
        val widget = chatRoot.add(ButtonsWidget(container.context).apply { id = View.generateViewId() })
        widget.setup(params("A", "B", "C"), chatRoot) { picked += it }
        val list = widget.findViewById<RecyclerView>(R.id.screeb_widget_buttons_recycler_view)
        tap(list, 1)
        assertEquals(listOf(1), picked)
        // The list is reduced to the chosen button, marked selected; the other options are gone.
        assertEquals(listOf(WidgetViewButton("B", true)), (list.adapter as g0.ChatAdapter).dataSet)
        val layout = widget.layoutParams as ConstraintLayout.LayoutParams
        // The picked widget's right side is anchored to the guideline, and its left constraint is
        // cleared.
        assertEquals(R.id.screeb_guideline, layout.rightToRight)
        assertEquals(ConstraintLayout.LayoutParams.UNSET, layout.leftToLeft)
    }

    @Test
    fun scoreCollapsesToTheChosenScore() {
        val widget = chatRoot.add(ScoreWidget(container.context).apply { id = View.generateViewId() })
        // Eleven buttons labelled "0" to "10" form the score scale.
        widget.setup(params(*Array(11) { "$it" }), chatRoot) { picked += it }
        val list = widget.findViewById<RecyclerView>(R.id.screeb_widget_score_recycler_view)
        tap(list, 7)
        assertEquals(listOf(7), picked)
        assertEquals(listOf(WidgetViewButton("7", true)), (list.adapter as g0.ScoreAdapter).dataSet)
        assertEquals(R.id.screeb_guideline, (widget.layoutParams as ConstraintLayout.LayoutParams).rightToRight)
    }

    @Test
    fun closeButtonReportsOnlyOnceListening() {
        val close = container.add(CloseSurveyWidget(container.context))
        val target = close.findViewById<View>(R.id.screebCloseSurvey)
        var closed = 0
        // This first click comes before setData and must not be counted. Only the click after
        // setData reaches the listener, so closed ends at 1.
        target.performClick()
        close.setData { closed++ }
        target.performClick()
        assertEquals(1, closed)
    }
}

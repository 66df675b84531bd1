/*
 * Robolectric tests of CardButtonsView, CardCloseView and CardTileView in a shared screen
 * container. They check the rendered text and colour, the powered-by switch, taps reaching the
 * listener, the lock, bottom padding equal to the navigation bar height, and the tile's drag range
 * and snapping. The expected padding and range are computed from SystemBarsHelper in the same
 * context, so they follow whatever configuration the runner emulates.
 */
package n0

import android.graphics.Color
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import app.screeb.sdk.R
import c0.WidgetParameters
import c0.WidgetViewButton
import k0.TileDragListener
import m0.SystemBarsHelper
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import testing.add
import testing.screen
import testing.settle

@RunWith(RobolectricTestRunner::class)
class CardViewsTest {
    private val container = screen()
    /**
     * Read from the same resources the views use, so it matches the emulated orientation and
     * screen size; it is 0 if the platform dimension is missing.
     */
    private val navBar = SystemBarsHelper.navBar.height(container.context)
    /**
     * Collects every index the card listener receives; an empty list means no choice was reported.
     */
    private val picked = mutableListOf<Int>()

    private fun cardButtons(showPoweredBy: Boolean) = container.add(CardButtonsView(container.context)).apply {
        val buttons = listOf("Yes", "No").map { WidgetViewButton(it) }
        val parameters = WidgetParameters(buttons, "<b>Useful?</b>", "#0D47A1", poweredByLabel = "Powered by")
        setData(parameters, { picked += it }, "channel", "survey", showPoweredBy, true)
        // Settles so the RecyclerView has laid out its children before tests click them by child
        // index.
        settle()
    }

    private fun View.touch(action: Int, y: Float) =
        dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, 0f, y, 0))

    @Test
    fun cardButtonsShowTheMessageAndReportTheChoice() {
        val card = cardButtons(showPoweredBy = true)
        // The bold markup does not appear in the plain text, which leaves only "Useful?".
        assertEquals("Useful?", card.messageText.text.toString())
        assertEquals(Color.parseColor("#0D47A1"), card.messageText.currentTextColor)
        val poweredBy = card.findViewById<TextView>(R.id.screebPoweredBy)
        assertEquals(View.VISIBLE, poweredBy.visibility)
        assertEquals("Powered by", poweredBy.text.toString())
        assertEquals(navBar, card.buttonsRoot.paddingBottom)
        card.buttonsRecyclerView.getChildAt(1).performClick()
        assertEquals(listOf(1), picked)
        // After a pick the adapter keeps only the chosen button, marked selected.
        assertEquals(listOf(WidgetViewButton("No", true)), card.buttonsAdapter!!.dataSet)
    }

    @Test
    fun lockedCardButtonsIgnoreTapsAndPoweredByHidesWhenNotAsked() {
        val card = cardButtons(showPoweredBy = false)
        assertEquals(View.GONE, card.findViewById<View>(R.id.screebPoweredBy).visibility)
        // Once isLocked is set, a tap reports nothing and the list keeps both items.
        card.isLocked.set(true)
        card.buttonsRecyclerView.getChildAt(1).performClick()
        assertTrue(picked.isEmpty())
        assertEquals(2, card.buttonsAdapter!!.itemCount)
    }

    @Test
    fun closeBarReportsAndPadsForTheNavigationBar() {
        val close = container.add(CardCloseView(container.context))
        var closed = 0
        close.setCloseListener({ closed++ }, true)
        close.findViewById<View>(R.id.screebCloseSurvey).performClick()
        assertEquals(1, closed)
        assertEquals(navBar, close.closeRoot.paddingBottom)
    }

    @Test
    fun tileDragsWithinItsRangeAndSnapsToTheNearerEnd() {
        val tile = container.add(CardTileView(container.context))
        // A new tile starts GONE. It is shown only after hasNavBarPadding is set, and the settle
        // lets it measure.
        assertEquals(View.GONE, tile.visibility)
        tile.hasNavBarPadding = true
        tile.visibility = View.VISIBLE
        settle()
        val max = tile.maxTileOffset
        val topBar = tile.resources.getDimensionPixelSize(R.dimen.screeb_card_top_bar_height)
        // The range is the measured height minus the top bar minus the navigation bar, for example
        // 800 - 56 - 48 = 696 px.
        assertEquals((tile.measuredHeight - topBar - navBar).toFloat(), max)
        val drags = mutableListOf<Float>()
        val releases = mutableListOf<Boolean>()
        tile.dragListener = object : TileDragListener {
            override fun onDrag(y: Float) { drags += y }
            override fun onDragReleased(expanded: Boolean) { releases += expanded }
        }
        val box = tile.tileContainer
        // Moving above the start and then well past the range reports only the clamped ends, 0 and
        // max, so reported positions stay within [0, max].
        box.touch(MotionEvent.ACTION_DOWN, 10f)
        box.touch(MotionEvent.ACTION_MOVE, -50f)
        box.touch(MotionEvent.ACTION_MOVE, 10f + max + 100f)
        assertEquals(listOf(0f, max), drags)
        // Back to just past half, then released where the finger is.
        box.touch(MotionEvent.ACTION_MOVE, 10f - max / 2 + 1f)
        box.touch(MotionEvent.ACTION_UP, 10f)
        assertEquals(listOf(false), releases)
        // The first release reports expanded false and leaves the tile at max.
        assertEquals(max, box.y)
        box.touch(MotionEvent.ACTION_DOWN, 10f)
        box.touch(MotionEvent.ACTION_MOVE, 10f - max / 2 - 1f)
        box.touch(MotionEvent.ACTION_UP, 10f)
        assertEquals(listOf(false, true), releases)
        // The second gesture crosses half the range the other way, so it reports expanded true and
        // leaves the tile at 0.
        assertEquals(0f, box.y)
        var closed = 0
        tile.closeListener = k0.CardCloseListener { closed++ }
        tile.findViewById<View>(R.id.screeb_close).performClick()
        assertEquals(1, closed)
    }
}

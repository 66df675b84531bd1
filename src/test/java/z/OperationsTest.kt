/*
 * Robolectric tests that drive survey operations through a LegacySurveyController attached to a
 * real activity screen. Each test seeds the shared session state, then runs an operation lambda
 * built on the controller. It then checks the state, the widget session's answers, the data
 * repository or the views rendered into the container. JUnit makes a fresh test instance for each
 * test, so every test starts with a new screen, controller and state. Each test also gets a
 * survey, a session id and details with whitemark off.
 */
package z

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.screeb.sdk.R
import c0.SurveyWidget
import c0.SurveyWidget.Option
import kotlinx.coroutines.runBlocking
import o0.ButtonsWidget
import o0.MessageWidget
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import testing.screen
import testing.settle

@RunWith(RobolectricTestRunner::class)
class OperationsTest {
    private val container = screen()
    private val controller = LegacySurveyController(container)
    private val state = controller.engine.sessionState
    private val session = controller.engine.widget
    private val repository = controller.engine.widgetDataRepository
    private val options = listOf(Option("a", "Daily", "use"), Option("b", "Weekly", "use"), Option("c", "Rarely", "use"))

    init {
        state.setSurvey(Survey("survey"))
        state.setSessionId("session")
        state.setDetails(SurveyDetails(SurveySettings(SurveyParams(whitemark = false))))
    }

    /**
     * Blocks until the suspend operation returns, then calls settle so that main-looper and layout
     * work it posted has run before anything is checked.
     */
    private fun run(operation: suspend () -> Unit) = runBlocking { operation() }.also { settle() }

    /**
     * Adds the widget to the state first, so the render lambda redraws the whole widget list
     * including it.
     */
    private fun add(widget: SurveyWidget) = run { state.addWidget(widget); WidgetListRenderLambda(controller)() }

    /**
     * Relies on the controller's view being the first child of the container.
     */
    private val chatRoot get() = container.getChildAt(0) as ViewGroup
    private val rendered get() = (0 until chatRoot.childCount).map { chatRoot.getChildAt(it) }

    @Test
    fun resetStartsAnEmptySession() {
        state.addWidget(SurveyWidget.EndWidget("old"))
        state.setDismissed(true)
        state.setAnswered(true)
        session.widgetChoiceUpdate("w", "c", "v")
        run { SessionResetLambda(controller, true)() }
        assertTrue(session.active)
        assertTrue(state.getWidgets().isEmpty() && session.answers.isEmpty())
        assertFalse(state.isDismissed())
        assertNull(state.getAnswered())
    }

    @Test
    fun renderShowsEachWidgetAndItsButtons() {
        add(SurveyWidget.TextWidget("w1", "Hello"))
        add(SurveyWidget.SingleChoiceWidget("w2", "How often?", false, options))
        // Skips the first rendered child. For a text widget plus a single-choice widget, the rest
        // must be two messages and then one buttons view.
        assertEquals(listOf(MessageWidget::class, MessageWidget::class, ButtonsWidget::class), rendered.drop(1).map { it::class })
        val list = rendered.last().findViewById<RecyclerView>(R.id.screeb_widget_buttons_recycler_view)
        // One button per option, so three items for the three options.
        assertEquals(3, list.adapter!!.itemCount)
    }

    @Test
    fun tapOnARenderedButtonSelectsTheOption() {
        add(SurveyWidget.SingleChoiceWidget("w2", "How often?", false, options))
        // Child 1 is the second button, option "b". The extra settle lets work started by the
        // click finish.
        rendered.last().findViewById<RecyclerView>(R.id.screeb_widget_buttons_recycler_view).getChildAt(1).performClick()
        settle()
        // The answer is stored as the option's id paired with its label.
        assertEquals("b" to "Weekly", session.answers["w2"])
        val widget = state.getWidgets().last() as SurveyWidget.SingleChoiceWidget
        assertTrue(widget.answered)
        // Once the widget is answered, its option list is narrowed to the chosen option.
        assertEquals(listOf(options[1]), widget.options)
    }

    @Test
    fun choiceIndexPastTheOptionsIsIgnoredAndMultiChoiceJoinsTheDetail() {
        add(SurveyWidget.MultiChoiceWidget("w3", "Which?", false, options))
        // The options are at indexes 0 to 2, so index 3 matches none and nothing is recorded.
        run { WidgetIndexSelectLambda(controller, 3)() }
        assertFalse((state.getWidgets().last() as SurveyWidget.MultiChoiceWidget).answered)
        assertTrue(session.answers.isEmpty())
        run { WidgetIndexSelectLambda(controller, 2)() }
        // For a multi-choice widget the value joins label and detail with a space: "Rarely" and
        // "use" give "Rarely use".
        assertEquals("c" to "Rarely use", session.answers["w3"])
    }

    @Test
    fun textAnswerIsKeptOnlyForATextWidget() {
        add(SurveyWidget.SingleChoiceWidget("w2", "How often?", false, options))
        // The last widget is not a text widget, so the text is dropped.
        run { UserTextUpdateLambda(controller, "dropped")() }
        assertTrue(session.answers.isEmpty())
        add(SurveyWidget.TextWidget("w1", "Why?"))
        run { UserTextUpdateLambda(controller, "Because")() }
        val widget = state.getWidgets().last() as SurveyWidget.TextWidget
        assertEquals("Because", widget.answer)
        assertTrue(widget.answered)
        assertEquals("Why?" to "Because", session.answers["w1"])
    }

    @Test
    fun endMessageIsKeptOnlyFromAnEndWidget() {
        add(SurveyWidget.TextWidget("w1", "Why?"))
        // The last widget is not an end widget, so endMessage stays null.
        run { LastWidgetUpdateLambda(controller)() }
        assertNull(session.endMessage)
        add(SurveyWidget.EndWidget("Thanks"))
        run { LastWidgetUpdateLambda(controller)() }
        assertEquals("Thanks", session.endMessage)
    }

    @Test
    fun whitemarkSyncHidesThePoweredByLabel() {
        val settings = state.getDetails()!!.settings!!
        val end = SurveyWidget.EndWidget("Thanks")
        assertEquals("Powered by", repository.renderWidget(end, true, settings, "bottom-left").poweredByLabel)
        state.getWhitemarkDisplayed().set(true)
        run { WhitemarkSyncLambda(controller)() }
        // The synced key is the survey id and session id joined by "/".
        assertEquals("survey/session", repository.whitemarkSession)
        assertNull(repository.renderWidget(end, true, settings, "bottom-left").poweredByLabel)
    }

    @Test
    fun whitemarkIsNotSyncedWithoutSurveyAndSession() {
        state.getWhitemarkDisplayed().set(true)
        // Each of the two required values is removed in turn, and neither attempt may write to the
        // repository.
        state.setSessionId(null)
        run { WhitemarkSyncLambda(controller)() }
        state.setSessionId("session")
        state.setSurvey(null)
        run { WhitemarkSyncLambda(controller)() }
        assertNull(repository.whitemarkSession)
        assertFalse(repository.whitemark)
    }
}

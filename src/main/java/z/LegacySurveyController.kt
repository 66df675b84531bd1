package z

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import app.screeb.sdk.R
import k0.ResponseListener
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * A survey shown in the chat format inside the given container. A tap on a rendered answer button
 * selects that option of the session's last widget.
 */
class LegacySurveyController(container: ViewGroup) : ResponseListener {

    val engine: SurveyEngine

    init {
        // Inflated without attaching, so the layout params come from container, then added
        // explicitly.
        val chatRoot = LayoutInflater.from(container.context)
            .inflate(R.layout.view_screeb_chat, container, false) as ConstraintLayout
        container.addView(chatRoot)
        // The controller passes itself as the listener, so taps on rendered buttons arrive at
        // onItemSelected.
        engine = SurveyEngine(SessionState(), WidgetSession(), WidgetDataRepository(chatRoot, this))
    }

    override fun onItemSelected(index: Int) {
        // Dispatchers.Main posts the work, so the selection runs after the click handler has
        // returned, not inside it.
        CoroutineScope(Dispatchers.Main).launch {
            WidgetIndexSelectLambda(this@LegacySurveyController, index)()
        }
    }
}

class SurveyEngine(
    val sessionState: SessionState,
    val widget: WidgetSession,
    val widgetDataRepository: WidgetDataRepository
)

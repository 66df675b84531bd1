package testing

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** An activity whose content is the returned container, as an app's screen. */
fun screen(): ViewGroup = FrameLayout(Robolectric.buildActivity(Activity::class.java).setup().get())
    .also { (it.context as Activity).setContentView(it) }

/** Lets posted, background and layout work finish. */
fun settle() = repeat(5) { Thread.sleep(40); shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(40)) }

/**
 * Appends the view as the last child and returns it with its own type, so a caller can keep using
 * it.
 */
fun <T : View> ViewGroup.add(view: T): T = view.also { addView(it) }

/*
 * Loops the typing animation: each time the drawable finishes, it is restarted through the
 * indicator view's queue, but only while the message widget's typingMode is true.
 */
package o0

import android.graphics.drawable.Drawable
import androidx.vectordrawable.graphics.drawable.Animatable2Compat
import androidx.vectordrawable.graphics.drawable.AnimatedVectorDrawableCompat

internal class TypingAnimationCallback(
    private val messageView: MessageWidget,
    private val drawable: AnimatedVectorDrawableCompat
) : Animatable2Compat.AnimationCallback() {

    override fun onAnimationEnd(drawable: Drawable) {
        if (messageView.typingMode.get()) {
            messageView.typingIndicator.post { this.drawable.start() }
        }
    }
}

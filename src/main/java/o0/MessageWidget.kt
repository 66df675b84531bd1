/*
 * Renders one chat message bubble with HTML body text, an optional title and subtitle, and either
 * a Glide-loaded icon or an animated typing indicator. showIconOrTyping decides between the two
 * modes and stores the choice in typingMode, which TypingAnimationCallback reads to keep
 * restarting the indicator animation while typing is on. setText parses the body as HTML with
 * clickable links. setSubtitle sets the subtitle, then after the next layout precomputes its text
 * off the main thread and lifts the title to the top when the subtitle wraps to more than one
 * line.
 */
package o0

import android.content.Context
import android.text.method.LinkMovementMethod
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.constraintlayout.widget.Group
import androidx.core.text.HtmlCompat
import androidx.core.text.PrecomputedTextCompat
import androidx.core.widget.TextViewCompat
import androidx.vectordrawable.graphics.drawable.AnimatedVectorDrawableCompat
import app.screeb.sdk.R
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.vanniktech.emoji.EmojiTextView
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import m0.EmojiSetup
import x.GlideRequests
import java.lang.ref.WeakReference
import java.util.concurrent.atomic.AtomicBoolean

internal class MessageWidget @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    /**
     * Shared with TypingAnimationCallback; it is written on each showIconOrTyping call and read
     * when an animation ends, so the indicator loops only while it is true.
     */
    var typingMode: AtomicBoolean = AtomicBoolean(false)

    private val textView: EmojiTextView
    private val title: AppCompatTextView
    private val subtitle: AppCompatTextView

    private val icon: ImageView
    private val titleGroup: Group
    private val defaultGroup: Group

    val typingIndicator: ImageView

    init {
        // Called before inflation, so the emoji setup is done before the layout's EmojiTextView is
        // created.
        EmojiSetup.ensureInstalled()
        (context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater).inflate(
            R.layout.view_screeb_widget_message,
            this,
            true
        )
        textView = findViewById(R.id.screeb_message_text)
        title = findViewById(R.id.screeb_message_title)
        subtitle = findViewById(R.id.screeb_message_subtitle)
        titleGroup = findViewById(R.id.screeb_message_title_group)
        defaultGroup = findViewById(R.id.screeb_message_default_group)
        icon = findViewById(R.id.screeb_message_icon)
        typingIndicator = findViewById(R.id.screeb_message_typing)
    }

    fun showIconOrTyping(wideIcon: Boolean, iconUrl: String?, typing: Boolean) {
        // Loading Image
        (Glide
            .with(this) as GlideRequests)
            .load(iconUrl)
            .transform(
                CenterCrop(),
                RoundedCorners(25)
            )
            .into(icon)

        typingMode.set(typing)

        // In typing mode both text groups are hidden and only the animated indicator is shown.
        if (typing) {
            defaultGroup.visibility = View.GONE
            titleGroup.visibility = View.GONE

            typingIndicator.visibility = View.VISIBLE
            val drawable =
                AnimatedVectorDrawableCompat.create(context, R.drawable.screeb_typing_anim)

            drawable?.let { d -> typingIndicator.setImageDrawable(d) }

            drawable?.start()
            // Each call in typing mode creates a new drawable and registers a new callback on it,
            // and that callback restarts the drawable whenever an animation ends while typingMode
            // is still true.
            drawable?.registerAnimationCallback(TypingAnimationCallback(this, drawable))

        } else {
            typingIndicator.visibility = View.GONE
            defaultGroup.visibility = View.VISIBLE
            // Both groups are shown first, and the non-wide branch below hides the title group
            // again.
            titleGroup.visibility = View.VISIBLE

            if (wideIcon) {
                icon.also { i ->
                    val layoutParams = icon.layoutParams
                    // The wide icon becomes a square with the expanded dimension for both width
                    // and height.
                    layoutParams.width =
                        resources.getDimensionPixelSize(R.dimen.screeb_icon_width_expanded)
                    layoutParams.height =
                        resources.getDimensionPixelSize(R.dimen.screeb_icon_width_expanded)
                    i.layoutParams = layoutParams
                }
                textView.apply {
                    val density = this@MessageWidget.resources.displayMetrics.density

                    // The limit is in density-scaled pixels; for example, at density 2.0 the text
                    // is capped at 480 pixels.
                    maxWidth = (240 * density).toInt()

                    val constraints =
                        ConstraintSet().apply {
                            clone(this@MessageWidget.findViewById<ConstraintLayout>(R.id.screeb_message_layout_root))
                        }
                    // Anchoring the text to the root's start and just below the icon stacks the
                    // text under the wide icon instead of beside it; the top margin is 10 dp,
                    // which is 20 pixels at density 2.0.
                    constraints.connect(
                        R.id.screeb_message_text,
                        ConstraintSet.START,
                        R.id.screeb_message_layout_root,
                        ConstraintSet.START,
                        0
                    )
                    constraints.connect(
                        R.id.screeb_message_text,
                        ConstraintSet.TOP,
                        R.id.screeb_message_icon,
                        ConstraintSet.BOTTOM,
                        (10 * density).toInt()
                    )
                    constraints.applyTo(this@MessageWidget.findViewById<ConstraintLayout>(R.id.screeb_message_layout_root))
                }
            } else {
                // Without a wide icon, no title or subtitle is shown.
                titleGroup.visibility = View.GONE
            }
        }

    }

    fun setText(text: String) {
        // The separator flags put a line break after each list item, blockquote and div, which
        // compact mode alone does not do.
        textView.text = HtmlCompat.fromHtml(
            text,
            HtmlCompat.FROM_HTML_MODE_COMPACT or
                HtmlCompat.FROM_HTML_SEPARATOR_LINE_BREAK_LIST_ITEM or
                HtmlCompat.FROM_HTML_SEPARATOR_LINE_BREAK_BLOCKQUOTE or
                HtmlCompat.FROM_HTML_SEPARATOR_LINE_BREAK_DIV
        )
        // Lets taps on the links in the parsed HTML open their targets.
        textView.movementMethod = LinkMovementMethod.getInstance()
    }

    fun setTitle(title: String) {
        this.title.text = title
    }

    fun setSubtitle(subtitle: String) {
        this.subtitle.text = subtitle
        // Posting waits for the subtitle's next layout before its text metrics are read and its
        // line count is checked.
        this.subtitle.post {
            applySubtitleLayout(subtitle)
        }
    }

    private fun applySubtitleLayout(message: String) {
        // Only a weak reference reaches the coroutine, so a pending computation does not keep the
        // view alive, and the update is dropped if the view has been collected.
        val textViewRef = WeakReference(subtitle)
        // The metrics are read on the main thread, and the background precomputation uses them to
        // match the view's font and size.
        val textMetrics = TextViewCompat.getTextMetricsParams(subtitle)

        // Launch preparation process in the background
        CoroutineScope(Dispatchers.Default).launch {

            // Do the spannables computation in the background
            val preTextSpannable =
                PrecomputedTextCompat.create(message, textMetrics)

            // Back on the main thread to update the view
            CoroutineScope(Dispatchers.Main).launch {
                // Get a reference of the TextView

                textViewRef.get()?.let { textView ->
                    // Set the precomputed Spannable
                    TextViewCompat.setPrecomputedText(textView, preTextSpannable)
                    // Since the text is changed after the computation, check for the line count
                    // And move the title to the top of the layout
                    if (textView.lineCount > 1) {
                        // A subtitle with two or more lines pushes the title's top constraint up
                        // to the root's top edge; a single-line subtitle leaves the layout
                        // unchanged.
                        val constraints =
                            ConstraintSet().apply {
                                clone(findViewById<ConstraintLayout>(R.id.screeb_message_layout_root))
                            }
                        constraints.clear(
                            R.id.screeb_message_title,
                            ConstraintSet.TOP
                        )
                        constraints.connect(
                            R.id.screeb_message_title,
                            ConstraintSet.TOP,
                            R.id.screeb_message_layout_root,
                            ConstraintSet.TOP,
                            0
                        )
                        constraints.applyTo(findViewById<ConstraintLayout>(R.id.screeb_message_layout_root))
                    }

                }
            }
        }
    }
}

/*
 * Provides a card tile that the user drags vertically, from an offset of 0 (fully open) down to
 * maxTileOffset (only a top-bar-height strip left). Each move reports the clamped position to
 * dragListener, and on release the tile snaps to the nearer end. maxTileOffset starts as the card
 * height dimen minus the top bar dimen. On first layout it is recomputed from the measured height,
 * less the navigation bar height when hasNavBarPadding is set, so that flag must be set before
 * layout. The view starts GONE, and a tap on the close icon goes to closeListener.
 */
package n0

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.Configuration
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.ViewCompat
import app.screeb.sdk.R
import k0.CardCloseListener
import k0.TileDragListener
import m0.SystemBarsHelper

@SuppressLint("ClickableViewAccessibility")
internal class CardTileView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : ConstraintLayout(context, attrs, defStyle) {

    val tileContainer: ConstraintLayout
    val containerFrame: FrameLayout
    val tileRoot: ConstraintLayout
    lateinit var messageIcon: ImageView
    lateinit var messageTitle: AppCompatTextView
    lateinit var messageSubtitle: AppCompatTextView
    /**
     * Upper bound of the drag range. It is a var because first layout replaces the value taken
     * from the dimens.
     */
    var maxTileOffset: Float
    private val minDragDistance: Float
    val collapseRatio: Float
    /**
     * The y of the ACTION_DOWN, in the container's own coordinates.
     */
    private var touchStartY = 0f
    var hasNavBarPadding: Boolean = false

    private var tileListener: TileListener? = null
    var dragListener: TileDragListener? = null
    var closeListener: CardCloseListener? = null
    private var pendingOffset: Float? = 0f

    /**
     * Reads 0 until the view has been measured.
     */
    val dynamicHeight: Float get() = measuredHeight.toFloat()

    init {
        val densityMultiplier = resources.displayMetrics.density
        maxTileOffset =
                (resources.getDimensionPixelSize(R.dimen.screeb_card_height) -
                        resources.getDimensionPixelSize(R.dimen.screeb_card_top_bar_height)).toFloat()
        // 8 dp in pixels; at a density of 2.0 this is 16 px.
        minDragDistance = 8.0f * densityMultiplier
        // Example: a 300 px card with a 60 px top bar gives a max offset of 240. With a 16 px drag
        // distance, the ratio is 256 / 240 ≈ 1.067. It is fixed at construction and not updated
        // when maxTileOffset is recomputed.
        collapseRatio = (maxTileOffset + minDragDistance) / maxTileOffset

        (context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater)
            .inflate(R.layout.view_screeb_tile_card, this, true)

        containerFrame = findViewById(R.id.card_tile_widget_container)
        tileRoot = findViewById(R.id.screeb_card_tile_root)
        tileContainer = findViewById(R.id.screeb_card_tile_container)
        messageIcon = findViewById(R.id.screeb_message_icon)
        messageTitle = findViewById(R.id.screeb_message_title)
        messageSubtitle = findViewById(R.id.screeb_message_subtitle)

        findViewById<ImageView>(R.id.screeb_close)?.setOnClickListener {
            closeListener?.onClose()
        }

        hide()

        // Only DOWN, MOVE and UP are handled. Returning true consumes every event, so later events
        // of the gesture keep arriving here.
        tileContainer.setOnTouchListener { _, event ->
            val currentTouchY = event.y
            when (event.actionMasked) {
                MotionEvent.ACTION_DOWN -> {
                    touchStartY = currentTouchY
                }

                MotionEvent.ACTION_MOVE -> {
                    // event.y is measured inside the container, which itself moves, so the delta
                    // is added to the current position. Example: y 100, start 50, touch 70 gives
                    // 120. With a max of 240, a result of 260 is clamped to 240.
                    var newY = tileContainer.y + currentTouchY - touchStartY
                    if (newY < 0.0f) {
                        newY = 0.0f
                    } else if (newY > maxTileOffset) {
                        newY = maxTileOffset
                    }
                    tileContainer.y = newY
                    dragListener?.onDrag(tileContainer.y)
                }

                MotionEvent.ACTION_UP -> {
                    // Snap to the nearest end once the drag is released
                    val releasedY = tileContainer.y + currentTouchY - touchStartY
                    // releasedY is not clamped, and a release exactly at either end skips
                    // snapping. Otherwise the midpoint decides: with a max of 240, 130 snaps to
                    // 240 with onDragReleased(false), and 120 snaps to 0 with
                    // onDragReleased(true).
                    if (releasedY != maxTileOffset && releasedY != 0.0f) {
                        if (releasedY > maxTileOffset / 2) {
                            dragListener?.onDragReleased(false)
                            tileContainer.y = maxTileOffset
                        } else {
                            dragListener?.onDragReleased(true)
                            tileContainer.y = 0.0f
                        }
                    }
                }
            }
            true
        }

        // If the view is already laid out, the bound is recomputed now. Otherwise it waits for the
        // first layout pass.
        if (ViewCompat.isLaidOut(this) && !isLayoutRequested) {
            val navPadding = if (hasNavBarPadding) {
                SystemBarsHelper.navBar.height(context)
            } else {
                0
            }
            maxTileOffset = (measuredHeight - resources.getDimensionPixelSize(R.dimen.screeb_card_top_bar_height) - navPadding).toFloat()
        } else {
            addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
                override fun onLayoutChange(
                    v: View,
                    left: Int,
                    top: Int,
                    right: Int,
                    bottom: Int,
                    oldLeft: Int,
                    oldTop: Int,
                    oldRight: Int,
                    oldBottom: Int
                ) {
                    // Removed on its first call, so later layouts, such as after rotation, do not
                    // recompute maxTileOffset.
                    v.removeOnLayoutChangeListener(this)
                    val navPadding = if (hasNavBarPadding) {
                        val resources = context.resources
                        // Uses the same size and orientation lookup as the other card views; an
                        // unknown dimen name yields 0.
                        val identifier = run {
                            if ((context.resources.configuration.screenLayout and Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE) {
                                if (resources.configuration.orientation != Configuration.ORIENTATION_PORTRAIT) "navigation_bar_height_landscape" else "navigation_bar_height"
                            } else if (resources.configuration.orientation != Configuration.ORIENTATION_PORTRAIT) "navigation_bar_width" else "navigation_bar_height"
                        }.let { name ->
                            resources.getIdentifier(name, "dimen", "android")
                        }
                        if (identifier > 0) {
                            resources.getDimensionPixelSize(identifier)
                        } else {
                            0
                        }
                    } else {
                        0
                    }
                    // Example: a measured height of 400 with a 60 px top bar and a 48 px
                    // navigation bar gives 292.
                    maxTileOffset =
                        (v.measuredHeight - resources.getDimensionPixelSize(R.dimen.screeb_card_top_bar_height) - navPadding).toFloat()
                }
            })
        }
    }

    /**
     * Only sets GONE.
     */
    fun hide() {
        visibility = GONE
    }

    /**
     * Callback type for tile changes; tileListener holds an optional instance of it.
     */
    interface TileListener {
        fun onTileChanged()
    }
}

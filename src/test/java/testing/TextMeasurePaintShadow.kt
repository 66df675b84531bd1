package testing

import android.graphics.Paint
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.shadows.ShadowPaint

/**
 * Robolectric's legacy graphics (the only graphics mode on Arm) leave Paint's native
 * equalsForTextMeasurement unanswered (false), so no TextView accepts a PrecomputedText. This
 * compares the one setting that legacy text measurement reads (a legacy Paint copy drops the text
 * size and typeface, which it ignores). Installed for every test by robolectric.properties.
 */
@Implements(Paint::class)
class TextMeasurePaintShadow : ShadowPaint() {
    /**
     * Robolectric sets this to the Paint being shadowed before any shadowed method runs.
     */
    @RealObject
    private lateinit var paint: Paint

    /**
     * Paints that differ only in text size or typeface still count as equal here.
     */
    @Implementation
    protected fun equalsForTextMeasurement(other: Paint) =
        paint.textScaleX == other.textScaleX
}

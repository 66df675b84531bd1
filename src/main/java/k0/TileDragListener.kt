package k0

/**
 * Told the tile's position while it is dragged, and whether it snapped open when released.
 */
interface TileDragListener {
    fun onDrag(y: Float)
    /**
     * For CardTileView, true when the tile snapped to offset 0, false when it snapped to its
     * maximum offset.
     */
    fun onDragReleased(expanded: Boolean)
}

package k0

/**
 * Told the adapter position of the item that was tapped.
 */
fun interface ItemPositionListener {
    /**
     * ChatAdapter never passes RecyclerView.NO_POSITION here.
     */
    fun showItem(position: Int)
}

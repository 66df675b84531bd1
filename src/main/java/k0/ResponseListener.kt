package k0

/**
 * Told the index of the answer that was chosen.
 */
fun interface ResponseListener {
    /**
     * index counts from 0 in the list of answers shown.
     */
    fun onItemSelected(index: Int)
}

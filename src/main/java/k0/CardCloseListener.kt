/*
 * Fun interface for the card tile's argument-free close callback.
 */
package k0

fun interface CardCloseListener {
    fun onClose()
}

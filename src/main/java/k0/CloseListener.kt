/*
 * Fun interface with one argument-free onClose, so a lambda can implement it.
 */
package k0

fun interface CloseListener {
    fun onClose()
}

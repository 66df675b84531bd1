/*
 * Wraps a string in HTML italic tags, so "a" becomes "<i>a</i>".
 */
package o0

internal fun String.italic() = "<i>${this}</i>"

package m0

import com.vanniktech.emoji.EmojiManager
import com.vanniktech.emoji.google.GoogleEmojiProvider

/**
 * Installs the emoji provider once, before the first of the library's EmojiTextViews is made.
 */
internal object EmojiSetup {
    /**
     * lazy is synchronized by default, so the install runs once even with calls from several
     * threads.
     */
    private val installed by lazy { EmojiManager.install(GoogleEmojiProvider()) }

    fun ensureInstalled() = installed
}

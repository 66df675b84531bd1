package m0

import android.content.ContentProvider
import android.content.ContentValues
import android.net.Uri
import com.vanniktech.emoji.EmojiManager
import com.vanniktech.emoji.google.GoogleEmojiProvider

/**
 * Installs the emoji provider when the host app starts, before any of the library's
 * EmojiTextViews is made. It serves no data.
 */
internal class EmojiInitProvider : ContentProvider() {
    override fun onCreate(): Boolean {
        EmojiManager.install(GoogleEmojiProvider())
        return true
    }

    override fun query(uri: Uri, p: Array<String>?, s: String?, a: Array<String>?, o: String?) = null
    override fun getType(uri: Uri): String? = null
    override fun insert(uri: Uri, values: ContentValues?): Uri? = null
    override fun delete(uri: Uri, s: String?, a: Array<String>?) = 0
    override fun update(uri: Uri, v: ContentValues?, s: String?, a: Array<String>?) = 0
}

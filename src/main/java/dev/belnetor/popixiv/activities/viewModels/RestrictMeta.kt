package dev.belnetor.popixiv.activities.viewModels

/**
 * Sealed, so every restrict kind is a subclass declared in this module; callers can match on them
 * exhaustively.
 */
sealed class RestrictMeta(
    val restrict: String,
    val allAllowed: Boolean,
) {
    // The same list under another restrict, from its start
    fun copy(restrict: String) = when (this) {
        is BookmarkMeta -> BookmarkMeta(restrict, userId)
    }
}

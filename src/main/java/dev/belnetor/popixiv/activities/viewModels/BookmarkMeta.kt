/*
 * Bundles a restrict value with optional userId and maxId, passing false to RestrictMeta.
 */
package dev.belnetor.popixiv.activities.viewModels

class BookmarkMeta(
    restrict: String,
    val userId: Long? = null,
    val maxId: Long? = null,
) : RestrictMeta(restrict, false)

/*
 * Carries an optional user id and an offset that starts at zero.
 */
package dev.belnetor.popixiv.activities.viewModels

class UserMeta(
    val userId: Long? = null,
    val offset: Int = 0,
)

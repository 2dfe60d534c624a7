package com.tt.ug.luckycat.game

/**
 * Whether the host says the user is new; page URLs carry it as is_new_user.
 */
object LuckyCatAccountManager {

    @JvmStatic
    fun getInstance() = this

    @get:JvmName("isNewUser")
    var newUser = false
}

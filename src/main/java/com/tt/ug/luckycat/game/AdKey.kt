/*
 * Holds an ad code id together with a width and height.
 */
package com.tt.ug.luckycat.game

data class AdKey(val codeId: String, val width: Float, val height: Float)

/*
 * Log tag shared by the bridge methods in this package.
 */
package com.tt.ug.luckycat.game

const val TAG = "js-bridge"

/*
 * Contract for a component hosting a browser page: it exposes where the page loads and renders,
 * and receives lifecycle and readiness events.
 */
package com.tt.ug.luckycat.game

import android.app.Activity
import android.os.Bundle
import android.view.ViewGroup

interface PageHost {
    fun getUrl(): String
    fun getPageArguments(): Bundle?
    fun getContainerView(): ViewGroup?
    fun getActivity(): Activity?

    fun interceptBackPress(): Boolean
    fun reloadPage()
    fun resume()
    fun reportStayDuration()
    fun onPageReady(fcpTime: Long)
    fun isPlaying(): Boolean
}

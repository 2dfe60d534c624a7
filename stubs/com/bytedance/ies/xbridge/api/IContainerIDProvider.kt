// Stand-in for the outside bridge framework (com.bytedance.ies.xbridge), written for this project.
package com.bytedance.ies.xbridge.api

/** The id of the page (container) a method runs for; event subscriptions are kept under it. */
interface IContainerIDProvider {
    fun provideContainerID(): String
}

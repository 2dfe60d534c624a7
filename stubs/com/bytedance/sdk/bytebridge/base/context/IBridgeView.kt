// Stand-in for the outside bridge framework (com.bytedance.sdk.bytebridge), written for this project.
package com.bytedance.sdk.bytebridge.base.context

/** A view whose page is bound to the bridge. */
interface IBridgeView

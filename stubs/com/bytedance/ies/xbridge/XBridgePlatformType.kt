// Stand-in for the outside bridge framework (com.bytedance.ies.xbridge), written for this project.
package com.bytedance.ies.xbridge

/** The platforms a method is registered for; ALL covers the web pages. */
enum class XBridgePlatformType {
    ALL
}

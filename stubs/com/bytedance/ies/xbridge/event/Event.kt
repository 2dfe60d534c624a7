// Stand-in for the outside bridge framework (com.bytedance.ies.xbridge), written for this project.
package com.bytedance.ies.xbridge.event

import com.bytedance.ies.xbridge.XReadableMap

class Event(val eventName: String, val params: XReadableMap?)

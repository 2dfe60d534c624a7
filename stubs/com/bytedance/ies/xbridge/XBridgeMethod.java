// Stand-in for the outside bridge framework (com.bytedance.ies.xbridge), written for this project.
package com.bytedance.ies.xbridge;

import com.bytedance.ies.xbridge.model.context.XContextProviderFactory;

import java.util.Map;

/**
 * A bridge method the page can call by its name. Declared in Java so that Kotlin methods override
 * {@code getName()}/{@code getAccess()} and read them as {@code name}/{@code access}.
 */
public interface XBridgeMethod {

    String getName();

    Access getAccess();

    XContextProviderFactory getContextProviderFactory();

    void setContextProviderFactory(XContextProviderFactory factory);

    void handle(XReadableMap params, Callback callback, XBridgePlatformType type);

    /** Who may call a method: PUBLIC any page, PROTECT and PRIVATE only trusted callers. */
    enum Access {
        PUBLIC, PROTECT, PRIVATE
    }

    /** Takes a method's answer: {code, msg, data}. */
    interface Callback {
        void invoke(Map<String, Object> data);
    }

    /** Sends an event to the page a method was called from. */
    interface JsEventDelegate {
        void sendJsEvent(String eventName, XReadableMap params);
    }
}

package com.example.luckycathost

import android.app.Application
import com.bytedance.ug.sdk.luckycat.api.ILuckyCatService
import com.bytedance.ug.sdk.luckycat.api.callback.ISdkInitCallback
import com.bytedance.ug.sdk.luckycat.api.utils.ServiceManager
import com.tt.ug.luckycat.game.LuckyCatSdk

/** The host app: starts the SDK as a host does. */
class HostApp : Application() {

    override fun onCreate() {
        super.onCreate()
        // initApp has to come before luckyCat(), because the lookup finds the service that initApp
        // registered. The init callback is set before init is called.
        LuckyCatSdk.getInstance().initApp(this)
        LuckyCatSdk.getInstance().setInitCallback(ISdkInitCallback { HostConfig.log("init callback: success") })
        luckyCat().init(this, HostConfig.build())
        // Called after init, which received the configuration.
        luckyCat().startRedDot()
    }

    companion object {
        /** The SDK's host-facing service, registered by initApp. */
        fun luckyCat(): ILuckyCatService = ServiceManager.getInstance().getService(ILuckyCatService::class.java)
    }
}

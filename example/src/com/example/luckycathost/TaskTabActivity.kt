package com.example.luckycathost

import android.os.Bundle
import android.support.v4.app.FragmentActivity

/** The host's screen that shows the SDK's task tab. */
class TaskTabActivity : FragmentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Only on a first create: after a recreate the fragment manager restores the fragment it
        // already holds, so adding here again would stack a second task tab.
        if (savedInstanceState == null) {
            val fragment = HostApp.luckyCat().getTaskTabFragment().fragment
            supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        }
    }

    /** The answer to permissions the SDK asked through this screen (the task tab's own come back to its fragment). */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == HostConfig.Permissions.REQUEST_CODE) {
            HostConfig.Permissions.onRequestPermissionsResult(this, permissions, grantResults, false)
        }
    }
}

package com.example.luckycathost

import android.os.Bundle
import android.support.v4.app.FragmentActivity

/** The host's screen that shows the SDK's task tab. */
class TaskTabActivity : FragmentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val fragment = HostApp.luckyCat().getTaskTabFragment().fragment
        supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
    }
}

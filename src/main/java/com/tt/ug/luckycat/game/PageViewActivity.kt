package com.tt.ug.luckycat.game

import android.os.Bundle
import com.bytedance.ug.sdk.luckycat.api.base.BaseActivity

/**
 * A screen hosting a PageView delegate the way the dialogs host it: back finishes the delegate,
 * and leaving the screen releases it.
 */
abstract class PageViewActivity : BaseActivity() {

    private var mPresenter: PageView? = null

    /** The delegate, with its layout set. */
    protected abstract fun createPresenter(host: ActivityPageHost): PageView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mPresenter = createPresenter(ActivityPageHost(this))
    }

    override fun onBackPressed() {
        // The delegate is finished after the default back handling, which finishes this screen.
        super.onBackPressed()
        mPresenter?.finish()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Runs on every destroy, including after a back press, where finish ran first.
        mPresenter?.release()
    }
}

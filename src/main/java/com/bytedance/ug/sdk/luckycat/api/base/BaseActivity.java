package com.bytedance.ug.sdk.luckycat.api.base;

import android.support.v4.app.FragmentActivity;

/**
 * Base of the SDK's activities: a support-library FragmentActivity, so that they can host the
 * page fragments through getSupportFragmentManager.
 */
public class BaseActivity extends FragmentActivity {
}

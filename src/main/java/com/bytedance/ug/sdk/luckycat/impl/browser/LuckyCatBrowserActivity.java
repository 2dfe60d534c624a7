/*
 * Activity that hosts a browser fragment under a configurable title bar, driven by Intent extras.
 * onCreate reads the status bar extras and applies ImmersedStatusBarHelper before super.onCreate,
 * then inflates the layout and calls initViews. initViews styles the back and close buttons, then
 * either finishes when the data URL is not accepted or attaches the fragment with a URL and
 * options bundle under the tag "browser_fragment_tag". onResume looks that tag up again to fill
 * fragmentProxy. The back button, the close button and the back key all end by finishing the
 * activity.
 */
package com.bytedance.ug.sdk.luckycat.impl.browser;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bytedance.ug.luckycat_pangle_sdk.R;
import com.bytedance.ug.sdk.luckycat.api.base.BaseActivity;
import com.bytedance.ug.sdk.luckycat.api.base.FragmentV4;
import com.bytedance.ug.sdk.luckycat.utils.ImmersedStatusBarHelper;
import com.bytedance.ug.sdk.luckycat.utils.Logger;
import com.bytedance.ug.sdk.luckycat.utils.UIUtils;
import com.bytedance.ug.sdk.luckycat.utils.UriUtils;
import com.tt.ug.luckycat.game.PageHost;
import com.tt.ug.luckycat.game.LuckyCatSession;
import com.tt.ug.luckycat.game.LuckyCatConfigManager;

public class LuckyCatBrowserActivity extends BaseActivity {
    @Nullable
    private TextView backButton;
    /**
     * Defaults to "black" in initViews when the extra is missing or empty, and is overwritten by
     * applyBackButtonColor.
     */
    private String backButtonColor;
    private String backButtonIcon;
    @Nullable
    protected TextView backView;
    @Nullable
    private ImageView closeWebpageButton;
    /**
     * Set from the "disableHistory" extra, and forced true by the "close" and "down_arrow" icons.
     */
    private boolean disableHistory;
    /**
     * Filled in onResume from the fragment's proxy; it stays at its previous value if the lookup
     * or casts fail.
     */
    protected PageHost fragmentProxy;
    private boolean hideBackButton;
    private boolean hideMore;
    private boolean hideStatusBar;
    private ImmersedStatusBarHelper statusBarHelper;
    private String statusBarBgColor;
    private String statusBarTextColor;
    @Nullable
    protected TextView titleView;
    @Nullable
    protected View rootView;
    @Nullable
    protected TextView rightTextView;
    @Nullable
    protected ProgressBar rightProgressBar;
    @Nullable
    protected ViewGroup titleBar;

    /**
     * Guards against calling finish on an activity that is already finishing.
     */
    protected void closeActivity() {
        if (!isFinishing()) {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Hiding the status bar is honoured only on API 23 and above. These extras must be read
        // here because createStatusBarConfig runs before super.onCreate and depends on them.
        this.hideStatusBar = getIntent().getBooleanExtra("hide_status_bar", false) && Build.VERSION.SDK_INT >= 23;
        this.statusBarTextColor = getIntent().getStringExtra("status_bar_text_color");
        this.statusBarBgColor = getIntent().getStringExtra("status_bar_bg_color");
        // Window features must be requested before any content is set, so this precedes
        // setContentView.
        requestWindowFeature(10);
        // Any failure in status bar setup is printed and ignored. If the helper's constructor
        // throws, statusBarHelper stays null and onContentChanged skips it.
        try {
            ImmersedStatusBarHelper.ImmersedStatusBarConfig config = createStatusBarConfig();
            this.statusBarHelper = new ImmersedStatusBarHelper(this, config);
            this.statusBarHelper.setup();
            ImmersedStatusBarHelper.setUseLightStatusBar(getWindow(), this.statusBarHelper.isIsUseLightStatusBar());
        } catch (Throwable ex) {
            ex.printStackTrace();
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.polaris_browser_activity);
        initViews();
        getWindow().setSoftInputMode(48);
    }

    /**
     * Example: with hideStatusBar false and text color "black" on API 23+, the result has the
     * light-status-bar flag true and the white color resource. With hideStatusBar true, it is
     * fullscreen with the transparent color. Text colors other than "black" or "white" leave the
     * flag untouched.
     */
    protected ImmersedStatusBarHelper.ImmersedStatusBarConfig createStatusBarConfig() {
        ImmersedStatusBarHelper.ImmersedStatusBarConfig config = new ImmersedStatusBarHelper.ImmersedStatusBarConfig();
        if (this.hideStatusBar) {
            config.setIsFullscreen(true).setStatusBarColorRes(R.color.polaris_status_bar_color_transparent);
        }
        if (!TextUtils.isEmpty(this.statusBarTextColor) && Build.VERSION.SDK_INT >= 23) {
            if ("black".equals(this.statusBarTextColor)) {
                config.setIsUseLightStatusBar(true);
            } else if ("white".equals(this.statusBarTextColor)) {
                config.setIsUseLightStatusBar(false);
            }
        }
        // Applied only when the bar is shown, so the transparent color set above is never
        // overwritten.
        if (!this.hideStatusBar) {
            config.setStatusBarColorRes(R.color.polaris_status_bar_color_white);
        }
        return config;
    }

    /**
     * Initializes the different views of the screen.
     */
    protected void initViews() {
        // backButton and closeWebpageButton are used without null checks, so the layout must
        // contain both ids.
        this.backButton = findViewById(R.id.browser_back_btn);
        this.backButton.setOnClickListener(this.onClickListener);
        this.closeWebpageButton = findViewById(R.id.close_all_webpage);
        this.closeWebpageButton.setOnClickListener(this.onClickListener);
        Intent intent = getIntent();
        boolean hideBar = false;
        String url = null;
        String backButtonPosition = null;
        boolean useWebviewTitle = false;
        // With no Intent, url stays null, which makes the URL check below finish the activity. The
        // icon and color stay null, which the apply methods ignore.
        if (intent != null) {
            url = intent.getDataString();
            this.backButtonColor = intent.getStringExtra("back_button_color");
            if (TextUtils.isEmpty(this.backButtonColor)) {
                this.backButtonColor = "black";
            }
            this.backButtonIcon = intent.getStringExtra("back_button_icon");
            if (TextUtils.isEmpty(this.backButtonIcon)) {
                this.backButtonIcon = "back_arrow";
            }
            backButtonPosition = intent.getStringExtra("back_button_position");
            useWebviewTitle = intent.getBooleanExtra("bundle_user_webview_title", false);
            this.hideMore = intent.getBooleanExtra("hide_more", false);
            this.hideBackButton = intent.getBooleanExtra("hide_back_button", false);
            this.disableHistory = intent.getBooleanExtra("disableHistory", false);
            hideBar = intent.getBooleanExtra("hide_bar", false);
        }
        this.rootView = findViewById(R.id.root_view);
        this.titleBar = findViewById(R.id.title_bar);
        if (this.titleBar != null) {
            this.backView = this.titleBar.findViewById(R.id.back);
            this.rightTextView = this.titleBar.findViewById(R.id.right_text);
            this.titleView = this.titleBar.findViewById(R.id.title);
            this.rightProgressBar = this.titleBar.findViewById(R.id.right_progress);
        }
        if (this.backView != null) {
            this.backView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LuckyCatBrowserActivity.this.closeActivity();
                }
            });
        }
        // The icon must be applied before the color, because applyBackButtonColor tints whatever
        // drawable is currently on the button. In the reverse order the tint would land on a
        // drawable that the icon then replaces.
        applyBackButtonIcon(this.backButtonIcon);
        applyBackButtonColor(this.backButtonColor);
        applyBackButtonPosition(backButtonPosition);
        // In the hidden status bar mode the back button is pushed down by the status bar height so
        // it clears the system area, and the title bar is hidden as well.
        if (this.hideStatusBar) {
            ViewGroup.MarginLayoutParams lpc = (ViewGroup.MarginLayoutParams) this.backButton.getLayoutParams();
            lpc.topMargin = UIUtils.getStatusBarHeight(this);
            this.backButton.requestLayout();
            hideBar = true;
        }
        if (hideBar) {
            UIUtils.setViewVisibility(this.titleBar, 8);
        }
        String title = null;
        if (intent != null) {
            title = intent.getStringExtra("title");
        }
        // Falls back to the string resource when the "title" extra is missing or empty.
        if (TextUtils.isEmpty(title)) {
            title = getString(R.string.polaris_ss_title_browser);
        }
        if (this.titleView != null) {
            this.titleView.setText(title);
        }
        if (this.rightTextView != null) {
            this.rightTextView.setOnClickListener(this.onClickListener);
        }
        // When UriUtils.isHttpUrl rejects the URL, the activity finishes before any fragment is
        // attached. The hide_more, hide_back_button and status bar color steps below are then
        // skipped.
        if (!UriUtils.isHttpUrl(url)) {
            finish();
            return;
        }
        // The background color and text zoom are copied only when non-empty, so the fragment sees
        // those keys only when they were given.
        Bundle bundle = new Bundle();
        bundle.putString("bundle_url", url);
        bundle.putBoolean("bundle_user_webview_title", useWebviewTitle);
        if (intent != null) {
            String bgColor = intent.getStringExtra("webview_bg_color");
            if (!TextUtils.isEmpty(bgColor)) {
                bundle.putString("webview_bg_color", bgColor);
            }
            String text_zoom = intent.getStringExtra("webview_text_zoom");
            if (!TextUtils.isEmpty(text_zoom)) {
                bundle.putString("webview_text_zoom", text_zoom);
            }
        }
        attachBrowserFragment(bundle);
        if (this.hideMore) {
            this.rightTextView.setVisibility(4);
        }
        if (this.hideBackButton) {
            this.backButton.setVisibility(8);
        }
        // A color is applied only when the status bar is visible and a color was given.
        // Color.parseColor throws IllegalArgumentException for an unparseable string, which is
        // printed and otherwise ignored.
        if (!(this.hideStatusBar || TextUtils.isEmpty(this.statusBarBgColor))) {
            try {
                ImmersedStatusBarHelper.setStatusBarColor(this, Color.parseColor(this.statusBarBgColor));
            } catch (IllegalArgumentException ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Adds the fragment when none carries the tag yet, and replaces it otherwise, so one fragment
     * is kept under "browser_fragment_tag". If createFragment returns null, an empty transaction
     * is still committed.
     */
    private void attachBrowserFragment(Bundle bundle) {
        Fragment fragment = createFragment();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (fragment != null) {
            fragment.setArguments(bundle);
            if (getSupportFragmentManager().findFragmentByTag("browser_fragment_tag") == null) {
                transaction.add(R.id.browser_fragment, fragment, "browser_fragment_tag");
            } else {
                transaction.replace(R.id.browser_fragment, fragment, "browser_fragment_tag");
            }
        }
        transaction.commit();
    }

    public void setDisableHistory(boolean disable) {
        this.disableHistory = disable;
    }

    /**
     * Only "back_arrow", "close" and "down_arrow" change the drawable; other values are ignored.
     * The two non-arrow-back icons also set disableHistory and hide the close-all button, because
     * the back button then acts as the close control itself.
     */
    public void applyBackButtonIcon(@Nullable String backButtonIcon) {
        if (!TextUtils.isEmpty(backButtonIcon) && this.backButton != null) {
            if ("back_arrow".equals(backButtonIcon)) {
                this.backButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.polaris_leftbackicon_selector, 0, 0, 0);
            } else if ("close".equals(backButtonIcon)) {
                this.backButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.polaris_title_bar_close_selector, 0, 0, 0);
                setDisableHistory(true);
                UIUtils.setViewVisibility(this.closeWebpageButton, 8);
            } else if ("down_arrow".equals(backButtonIcon)) {
                this.backButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.polaris_black_down_arrow_selector, 0, 0, 0);
                setDisableHistory(true);
                UIUtils.setViewVisibility(this.closeWebpageButton, 8);
            }
        }
    }

    /**
     * Both branches call closeActivity, so the back key always finishes the activity whatever
     * disableHistory holds.
     */
    public void onBackPressed() {
        if (this.disableHistory) {
            closeActivity();
            return;
        }
        closeActivity();
    }

    /**
     * Each known position sets the two parent-alignment rules it names and clears the other two by
     * passing 0. This keeps a later call from leaving conflicting anchors. For example, "top_left"
     * then "bottom_right" leaves only the bottom and right rules. The cast requires the button's
     * parent to be a RelativeLayout.
     */
    public void applyBackButtonPosition(@Nullable String position) {
        if (!TextUtils.isEmpty(position) && this.backButton != null) {

            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) this.backButton.getLayoutParams();
            if ("top_left".equals(position)) {
                lp.addRule(9);
                lp.addRule(10);
                lp.addRule(11, 0);
                lp.addRule(12, 0);
            } else if ("top_right".equals(position)) {
                lp.addRule(11);
                lp.addRule(10);
                lp.addRule(9, 0);
                lp.addRule(12, 0);
            } else if ("bottom_left".equals(position)) {
                lp.addRule(9);
                lp.addRule(12);
                lp.addRule(11, 0);
                lp.addRule(10, 0);
            } else if ("bottom_right".equals(position)) {
                lp.addRule(11);
                lp.addRule(12);
                lp.addRule(9, 0);
                lp.addRule(10, 0);
            }
            this.backButton.setLayoutParams(lp);
        }
    }

    /**
     * Tints the back button's left compound drawable, then the close button's image, using SRC_IN
     * so only the color changes and the shape is kept. "white" uses polaris_ssxinxian7 for the
     * back icon and polaris_white for the close icon; "black" uses polaris_black for both. Other
     * values leave the drawables untinted.
     */
    public void applyBackButtonColor(@Nullable String color) {
        if (!TextUtils.isEmpty(color) && this.backButton != null) {
            Drawable drawable = this.backButton.getCompoundDrawables()[0];
            if (drawable != null) {
                if ("white".equals(color)) {
                    drawable.setColorFilter(getResources()
                            .getColor(R.color.polaris_ssxinxian7), PorterDuff.Mode.SRC_IN);
                } else if ("black".equals(color)) {
                    drawable.setColorFilter(getResources().getColor(R.color.polaris_black), PorterDuff.Mode.SRC_IN);
                }
                this.backButton.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
            }
            if (this.closeWebpageButton != null) {
                drawable = this.closeWebpageButton.getDrawable();
            }
            if (drawable != null) {
                if ("white".equals(color)) {
                    drawable.setColorFilter(getResources()
                            .getColor(R.color.polaris_white), PorterDuff.Mode.SRC_IN);
                } else if ("black".equals(color)) {
                    drawable.setColorFilter(getResources().getColor(R.color.polaris_black), PorterDuff.Mode.SRC_IN);
                }
                if (this.closeWebpageButton != null) {
                    this.closeWebpageButton.setImageDrawable(drawable);
                }
            }
            // Stored even for unrecognised colors, as long as the string is non-empty and the back
            // button exists.
            this.backButtonColor = color;
        }
    }

    /**
     * Subclasses may override this to supply another fragment; attachBrowserFragment passes it the
     * bundle built in initViews.
     */
    protected Fragment createFragment() {
        return new LuckyCatSession().getFragment();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The assert is not enforced unless assertions are enabled. A missing fragment therefore
        // fails in the cast or proxy call instead, and that failure is only logged.
        Fragment fragment = getSupportFragmentManager().findFragmentByTag("browser_fragment_tag");
        try {
            assert fragment != null;
            this.fragmentProxy = (LuckyCatSession) ((FragmentV4) (Object) fragment).getFragProxy();
        } catch (Throwable t) {
            Logger.e(t.getMessage());
        }
    }

    @Override
    public void onContentChanged() {
        // statusBarHelper is null when status bar setup failed, hence the check.
        super.onContentChanged();
        if (this.statusBarHelper != null) {
            this.statusBarHelper.onContentChanged();
        }
    }

    @Override
    public void finish() {
        super.finish();
    }

    /**
     * Only the custom title view changes; the Activity implementation is not called, and nothing
     * happens when the layout has no title view.
     */
    public void setTitle(CharSequence title) {
        if (this.titleView != null) {
            this.titleView.setText(title);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Results are also forwarded to LuckyCatConfigManager along with this activity.
        LuckyCatConfigManager.getInstance().onRequestPermissionsResult(this, permissions, grantResults, true);
    }

    /**
     * Shared by the back, close-all and right-text views. The back button goes through
     * onBackPressed, while close-all finishes directly.
     */
    private final View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int id = view.getId();
            // The right text view has no action of its own
            if (id != R.id.right_text) {
                if (id == R.id.browser_back_btn) {
                    LuckyCatBrowserActivity.this.onBackPressed();
                } else if (id == R.id.close_all_webpage) {
                    LuckyCatBrowserActivity.this.closeActivity();
                }
            }
        }
    };

    /**
     * Each recognised key hides exactly one view; unknown keys do nothing.
     */
    public void hideViewByKey(String hideKey) {
        if (TextUtils.equals("back_btn", hideKey)) {
            UIUtils.setViewVisibility(this.backButton, 8);
        } else if (TextUtils.equals("title", hideKey)) {
            UIUtils.setViewVisibility(this.titleView, 8);
        } else if (TextUtils.equals("title_bar", hideKey)) {
            UIUtils.setViewVisibility(this.titleBar, 8);
        } else if (TextUtils.equals("right_text", hideKey)) {
            UIUtils.setViewVisibility(this.rightTextView, 8);
        }
    }
}

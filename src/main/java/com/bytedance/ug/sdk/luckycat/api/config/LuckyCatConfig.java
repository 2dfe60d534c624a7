/*
 * Carries the host's dependencies and switches into the SDK's init. Builder fills one instance
 * field by field through chained setters, and build hands back that instance; every getter returns
 * the stored reference as is. Nothing is validated or copied on the way, so a null passed to a
 * setter is stored like a part never set, and a later setter call for the same part replaces the
 * earlier value. The three boolean switches start false.
 */
package com.bytedance.ug.sdk.luckycat.api.config;

import com.bytedance.ug.sdk.luckycat.api.depend.ILuckyCatADConfig;
import com.bytedance.ug.sdk.luckycat.api.depend.ILuckyCatAccountConfig;
import com.bytedance.ug.sdk.luckycat.api.depend.ILuckyCatAppConfig;
import com.bytedance.ug.sdk.luckycat.api.depend.ILuckyCatAuthConfig;
import com.bytedance.ug.sdk.luckycat.api.depend.ILuckyCatCommonAdConfig;
import com.bytedance.ug.sdk.luckycat.api.depend.ILuckyCatEventConfig;
import com.bytedance.ug.sdk.luckycat.api.depend.ILuckyCatExtensionConfig;
import com.bytedance.ug.sdk.luckycat.api.depend.ILuckyCatGeckoConfig;
import com.bytedance.ug.sdk.luckycat.api.depend.ILuckyCatImageLoader;
import com.bytedance.ug.sdk.luckycat.api.depend.ILuckyCatJsBridgeConfig;
import com.bytedance.ug.sdk.luckycat.api.depend.ILuckyCatNetworkConfig;
import com.bytedance.ug.sdk.luckycat.api.depend.ILuckyCatPermissionConfig;
import com.bytedance.ug.sdk.luckycat.api.depend.ILuckyCatQrScanConfig;
import com.bytedance.ug.sdk.luckycat.api.depend.ILuckyCatRedDotConfig;
import com.bytedance.ug.sdk.luckycat.api.depend.ILuckyCatSettingConfig;
import com.bytedance.ug.sdk.luckycat.api.depend.ILuckyCatShareConfig;
import com.bytedance.ug.sdk.luckycat.api.depend.ILuckyCatUIConfig;
import com.bytedance.ug.sdk.luckycat.api.depend.ILuckyCatWebviewConfig;
import com.bytedance.ug.sdk.luckycat.api.depend.ISecDepend;
import com.bytedance.ug.sdk.luckycat.api.push.AbsPushCallback;
import com.bytedance.ug.sdk.luckycat.api.redpacket.IRedPacketConfig;

/**
 * What the host hands to init. Created only through Builder; any part left unset stays null, and
 * LuckyCatConfigManager falls back to its defaults for it.
 */
public class LuckyCatConfig {
    /**
     * Twenty-two host-supplied parts, from this field down to wxAuthConfig; each stays null until
     * its Builder setter is called with a value.
     */
    private ILuckyCatAccountConfig accountConfig;
    private ILuckyCatNetworkConfig networkConfig;
    private ILuckyCatAppConfig appConfig;
    private ILuckyCatShareConfig shareConfig;
    private ILuckyCatUIConfig uiConfig;
    private ILuckyCatADConfig adConfig;
    private ILuckyCatEventConfig eventConfig;
    private ILuckyCatGeckoConfig geckoConfig;
    private ILuckyCatJsBridgeConfig jsBridgeConfig;
    private ILuckyCatQrScanConfig qrScanConfig;
    private ILuckyCatAuthConfig authConfig;
    private ILuckyCatPermissionConfig permissionConfig;
    private ILuckyCatRedDotConfig redDotConfig;
    private ILuckyCatSettingConfig settingConfig;
    private ILuckyCatExtensionConfig extensionConfig;
    private ILuckyCatWebviewConfig webviewConfig;
    private ILuckyCatImageLoader luckyCatImageLoader;
    private ILuckyCatCommonAdConfig luckyCatCommonAdConfig;
    private AbsPushCallback pushCallback;
    private ISecDepend secDepend;
    private IRedPacketConfig redPacketConfig;
    private WXAuthConfig wxAuthConfig;
    /**
     * Primitive switches, false unless their setter passes true; unlike the parts above they can
     * never be null.
     */
    private boolean debug;
    private boolean boe;
    private boolean useOldJsBridge;

    /**
     * Private, so only the nested Builder can create an instance, and no instance exists outside
     * one.
     */
    private LuckyCatConfig() {
    }

    /**
     * Getters return what Builder stored, so null means the host either skipped that part or set
     * it to null; readers of any part have to allow for null.
     */
    public ILuckyCatAccountConfig getAccountConfig() {
        return accountConfig;
    }

    public ILuckyCatNetworkConfig getNetworkConfig() {
        return networkConfig;
    }

    public ILuckyCatAppConfig getAppConfig() {
        return appConfig;
    }

    public ILuckyCatShareConfig getShareConfig() {
        return shareConfig;
    }

    public ILuckyCatUIConfig getUIConfig() {
        return uiConfig;
    }

    public ILuckyCatADConfig getADConfig() {
        return adConfig;
    }

    public ILuckyCatEventConfig getEventConfig() {
        return eventConfig;
    }

    public ILuckyCatGeckoConfig getGeckoConfig() {
        return geckoConfig;
    }

    public ILuckyCatJsBridgeConfig getJsBridgeConfig() {
        return jsBridgeConfig;
    }

    public ILuckyCatQrScanConfig getQrScanConfig() {
        return qrScanConfig;
    }

    public ILuckyCatAuthConfig getAuthConfig() {
        return authConfig;
    }

    public ILuckyCatPermissionConfig getPermissionConfig() {
        return permissionConfig;
    }

    public ILuckyCatRedDotConfig getRedDotConfig() {
        return redDotConfig;
    }

    public ILuckyCatSettingConfig getSettingConfig() {
        return settingConfig;
    }

    public ILuckyCatExtensionConfig getExtensionConfig() {
        return extensionConfig;
    }

    public ILuckyCatWebviewConfig getWebviewConfig() {
        return webviewConfig;
    }

    public ILuckyCatImageLoader getLuckyCatImageLoader() {
        return luckyCatImageLoader;
    }

    public ILuckyCatCommonAdConfig getLuckyCatCommonAdConfig() {
        return luckyCatCommonAdConfig;
    }

    public AbsPushCallback getPushCallback() {
        return pushCallback;
    }

    public ISecDepend getSecDepend() {
        return secDepend;
    }

    public IRedPacketConfig getRedPacketConfig() {
        return redPacketConfig;
    }

    public WXAuthConfig getWXAuthConfig() {
        return wxAuthConfig;
    }

    /**
     * isDebug, isBoe and isUseOldJsBridge give the values as last set on the Builder.
     */
    public boolean isDebug() {
        return debug;
    }

    public boolean isBoe() {
        return boe;
    }

    public boolean isUseOldJsBridge() {
        return useOldJsBridge;
    }

    /**
     * Worked example: new Builder().setDebug(true).build() yields a config whose isDebug is true,
     * isBoe and isUseOldJsBridge are false, and every part getter returns null.
     */
    public static class Builder {
        /**
         * Created along with the Builder, so one Builder stands for exactly one config; setters
         * write straight into it rather than into builder fields.
         */
        private LuckyCatConfig config = new LuckyCatConfig();

        /**
         * Each setter returns this Builder so calls can be chained; calling one twice keeps only
         * the second value, so setAccountConfig(a).setAccountConfig(null) leaves the part null.
         */
        public Builder setAccountConfig(ILuckyCatAccountConfig accountConfig) {
            config.accountConfig = accountConfig;
            return this;
        }

        public Builder setNetworkConfig(ILuckyCatNetworkConfig networkConfig) {
            config.networkConfig = networkConfig;
            return this;
        }

        public Builder setAppConfig(ILuckyCatAppConfig appConfig) {
            config.appConfig = appConfig;
            return this;
        }

        public Builder setShareConfig(ILuckyCatShareConfig shareConfig) {
            config.shareConfig = shareConfig;
            return this;
        }

        public Builder setUIConfig(ILuckyCatUIConfig uiConfig) {
            config.uiConfig = uiConfig;
            return this;
        }

        public Builder setADConfig(ILuckyCatADConfig adConfig) {
            config.adConfig = adConfig;
            return this;
        }

        public Builder setEventConfig(ILuckyCatEventConfig eventConfig) {
            config.eventConfig = eventConfig;
            return this;
        }

        public Builder setGeckoConfig(ILuckyCatGeckoConfig geckoConfig) {
            config.geckoConfig = geckoConfig;
            return this;
        }

        public Builder setJsBridgeConfig(ILuckyCatJsBridgeConfig jsBridgeConfig) {
            config.jsBridgeConfig = jsBridgeConfig;
            return this;
        }

        public Builder setQrScanConfig(ILuckyCatQrScanConfig qrScanConfig) {
            config.qrScanConfig = qrScanConfig;
            return this;
        }

        public Builder setAuthConfig(ILuckyCatAuthConfig authConfig) {
            config.authConfig = authConfig;
            return this;
        }

        public Builder setPermissionConfig(ILuckyCatPermissionConfig permissionConfig) {
            config.permissionConfig = permissionConfig;
            return this;
        }

        public Builder setRedDotConfig(ILuckyCatRedDotConfig redDotConfig) {
            config.redDotConfig = redDotConfig;
            return this;
        }

        public Builder setSettingConfig(ILuckyCatSettingConfig settingConfig) {
            config.settingConfig = settingConfig;
            return this;
        }

        public Builder setExtensionConfig(ILuckyCatExtensionConfig extensionConfig) {
            config.extensionConfig = extensionConfig;
            return this;
        }

        public Builder setWebviewConfig(ILuckyCatWebviewConfig webviewConfig) {
            config.webviewConfig = webviewConfig;
            return this;
        }

        /**
         * The parameter is named imageLoader, but the value lands in luckyCatImageLoader and is
         * read back by getLuckyCatImageLoader.
         */
        public Builder setLuckyCatImageLoader(ILuckyCatImageLoader imageLoader) {
            config.luckyCatImageLoader = imageLoader;
            return this;
        }

        public Builder setLuckyCatCommonAdConfig(ILuckyCatCommonAdConfig commonAdConfig) {
            config.luckyCatCommonAdConfig = commonAdConfig;
            return this;
        }

        public Builder setPushCallback(AbsPushCallback pushCallback) {
            config.pushCallback = pushCallback;
            return this;
        }

        public Builder setSecDepend(ISecDepend secDepend) {
            config.secDepend = secDepend;
            return this;
        }

        public Builder setRedPacketConfig(IRedPacketConfig redPacketConfig) {
            config.redPacketConfig = redPacketConfig;
            return this;
        }

        public Builder setWXAuthConfig(WXAuthConfig wxAuthConfig) {
            config.wxAuthConfig = wxAuthConfig;
            return this;
        }

        /**
         * Stored as passed, so setDebug(false) after setDebug(true) turns debug back off.
         */
        public Builder setDebug(boolean debug) {
            config.debug = debug;
            return this;
        }

        public Builder setBoe(boolean boe) {
            config.boe = boe;
            return this;
        }

        public Builder setUseOldJsBridge(boolean useOldJsBridge) {
            config.useOldJsBridge = useOldJsBridge;
            return this;
        }

        /**
         * Returns the Builder's own instance, not a copy: two build calls give the same object,
         * and a setter called on the Builder after build changes the config already handed out.
         * For example, build() followed by setBoe(true) makes isBoe on the returned config true.
         */
        public LuckyCatConfig build() {
            return config;
        }
    }
}

// Stand-in for the open ad SDK's AdSlot, written for this project: not the real SDK.
// The stand-in serves every request from memory, so the code id, deep-link support, load type and
// user data are taken and not used; the ad count and express size shape the ads it returns.
package com.bytedance.sdk.openadsdk;

public class AdSlot {

    private final int adCount;
    private final float expressViewWidth;
    private final float expressViewHeight;

    private AdSlot(Builder builder) {
        adCount = builder.adCount;
        expressViewWidth = builder.expressViewWidth;
        expressViewHeight = builder.expressViewHeight;
    }

    int getAdCount() {
        return adCount;
    }

    /** Accepted width of an express ad view, in dp. */
    float getExpressViewWidth() {
        return expressViewWidth;
    }

    /** Accepted height of an express ad view, in dp; 0 lets the view take its own height. */
    float getExpressViewHeight() {
        return expressViewHeight;
    }

    public static class Builder {

        private int adCount = 1;
        private float expressViewWidth;
        private float expressViewHeight;

        public Builder setCodeId(String codeId) {
            return this;
        }

        public Builder setSupportDeepLink(boolean supportDeepLink) {
            return this;
        }

        public Builder setAdCount(int adCount) {
            this.adCount = adCount;
            return this;
        }

        public Builder setExpressViewAcceptedSize(float width, float height) {
            expressViewWidth = width;
            expressViewHeight = height;
            return this;
        }

        public Builder setAdLoadType(TTAdLoadType loadType) {
            return this;
        }

        public Builder setUserData(String userData) {
            return this;
        }

        public AdSlot build() {
            return new AdSlot(this);
        }
    }
}

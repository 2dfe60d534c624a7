/*
 * Carries the caller's collaborators into the pedometer: a data provider, event listener and
 * switch checker that PedometerSettings keeps, an init callback that PedometerManager hands to
 * InitStateManager, and a flag that turns on debug logging. The constructor is private, so
 * instances come only from Builder, whose setters write into one config object and return the
 * builder for chaining. build returns that same object rather than a copy, so a setter called on
 * the builder afterwards also changes the config already built. Anything not set stays null or
 * false.
 */
package com.tt.ug.luckycat.game;

public class PedometerConfig {

    private GameRequestHandler dataProvider;
    private GameEventListener eventListener;
    private ConditionCheck switchChecker;
    private InitFinishCallback initCallback;
    private boolean loggingEnabled;

    public GameRequestHandler getDataProvider() {
        return dataProvider;
    }

    public GameEventListener getEventListener() {
        return eventListener;
    }

    public ConditionCheck getSwitchChecker() {
        return switchChecker;
    }

    public InitFinishCallback getInitCallback() {
        return initCallback;
    }

    public boolean isLoggingEnabled() {
        return loggingEnabled;
    }

    private PedometerConfig() {
    }

    public static class Builder {
        private PedometerConfig config = new PedometerConfig();

        public Builder setDataProvider(GameRequestHandler dataProvider) {
            config.dataProvider = dataProvider;
            return this;
        }

        public Builder setEventListener(GameEventListener listener) {
            config.eventListener = listener;
            return this;
        }

        public Builder setSwitchChecker(ConditionCheck switchChecker) {
            config.switchChecker = switchChecker;
            return this;
        }

        public Builder setLoggingEnabled(boolean enable) {
            config.loggingEnabled = enable;
            return this;
        }


        public Builder setInitCallback(InitFinishCallback initCallback) {
            config.initCallback = initCallback;
            return this;
        }

        public PedometerConfig build() {
            return config;
        }
    }
}

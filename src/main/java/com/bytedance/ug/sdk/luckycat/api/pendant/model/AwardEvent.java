/*
 * An immutable value: the constructor takes all ten values in a fixed order and stores them
 * unchanged, and the getters only read them back. Adjacent parameters share types, as scoreAmount
 * and cashAmount do, and hasCompletedTimes and showEggCircleCount. Swapping either pair still
 * compiles but mixes up the award.
 */
package com.bytedance.ug.sdk.luckycat.api.pendant.model;

/**
 * One award of the reading pendant, as the task/done answer gives it.
 */
public class AwardEvent {
    private final boolean todayCompleted;
    private final int scoreAmount;
    private final int cashAmount;
    private final boolean showNewbie;
    private final int hasCompletedTimes;
    private final int showEggCircleCount;
    private final boolean canPopUpToast;
    private final String toastInfo;
    private final IncomeInfo incomeInfo;
    private final boolean showIncome;

    /**
     * No argument is validated: a null toastInfo or incomeInfo and negative amounts are stored as
     * given.
     */
    public AwardEvent(boolean todayCompleted, int scoreAmount, int cashAmount, boolean showNewbie,
                      int hasCompletedTimes, int showEggCircleCount, boolean canPopUpToast,
                      String toastInfo, IncomeInfo incomeInfo, boolean showIncome) {
        this.todayCompleted = todayCompleted;
        this.scoreAmount = scoreAmount;
        this.cashAmount = cashAmount;
        this.showNewbie = showNewbie;
        this.hasCompletedTimes = hasCompletedTimes;
        this.showEggCircleCount = showEggCircleCount;
        this.canPopUpToast = canPopUpToast;
        this.toastInfo = toastInfo;
        this.incomeInfo = incomeInfo;
        this.showIncome = showIncome;
    }

    public boolean isTodayCompleted() {
        return todayCompleted;
    }

    public int getScoreAmount() {
        return scoreAmount;
    }

    public int getCashAmount() {
        return cashAmount;
    }

    public boolean isShowNewbie() {
        return showNewbie;
    }

    public int getHasCompletedTimes() {
        return hasCompletedTimes;
    }

    public int getShowEggCircleCount() {
        return showEggCircleCount;
    }

    public boolean isCanPopUpToast() {
        return canPopUpToast;
    }

    public String getToastInfo() {
        return toastInfo;
    }
}

package com.tt.ug.luckycat.game;

import android.content.Context;

import java.io.File;

/**
 * Runs once per install (LuckyCatSdk keeps the flag): drops the task pages an earlier SDK version
 * cached (HtmlPool's records and files), so the pages of this version are loaded fresh.
 */
public class HistoryDataUpgrader {

    private HistoryDataUpgrader() {
    }

    private static class InstanceHolder {
        private static final HistoryDataUpgrader instance = new HistoryDataUpgrader();
    }

    public static HistoryDataUpgrader getInstance() {
        return InstanceHolder.instance;
    }

    public void upgrade() {
        Context context = LuckyCatConfigManager.getInstance().getContext();
        context.getSharedPreferences("pangrowth_luckycat_html_records", Context.MODE_PRIVATE).edit().clear().apply();
        File[] files = new File(context.getFilesDir(), "pangrowth_luckycat").listFiles();
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
    }
}

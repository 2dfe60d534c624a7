/*
 * Relative endpoint paths appended to the API base URL, and the preferences key that stores the
 * read-task completion date.
 */
package com.tt.ug.luckycat.game;

public class ApiPaths {
    public static final String PROCESS_BAR_PATH = "widget/process_bar";
    public static final String READ_TASK_PATH = "task/done/read";
    public static final String COMMON_TASK_PATH = "task/done/common";


    public static final String TODAY_DATE_KEY = "done_read_task_today_date";
}

package com.ralreria.android.ui.base;

/**
 * One row of the app usage tables; times are kept as the stored text.
 */
public class AppUsageDTO {

    private String app_name;
    private String packageName;
    private String start_time;
    private String end_time;
    private String time_spent;
    /**
     * Until set, runtimes is 0 and the text fields are null; start, end and time spent have
     * setters only in this class.
     */
    private int runtimes;

    public String getApp_name() {
        return app_name;
    }

    public void setApp_name(String app_name) {
        this.app_name = app_name;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setStart_time(String start_time) {
        this.start_time = start_time;
    }

    public void setEnd_time(String end_time) {
        this.end_time = end_time;
    }

    public void setTime_spent(String time_spent) {
        this.time_spent = time_spent;
    }

    public void setRuntimes(int runtimes) {
        this.runtimes = runtimes;
    }
}

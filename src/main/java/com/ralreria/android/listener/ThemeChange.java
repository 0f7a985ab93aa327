package com.ralreria.android.listener;

/**
 * Told when the day/night theme was switched, so the host can restart itself with the new theme.
 */
public interface ThemeChange {
    void isChange(boolean change);
}

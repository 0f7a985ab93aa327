package com.ralreria.android.listener;

/**
 * Asks the host activity to request a permission.
 */
public interface PermissionRequest {
    void isRequest(boolean isRequest);
}

package com.lanletia.interfaces;

/**
 * The screen DateConfigPresenter reports to. dateConfig is "created_date" or "modify_date".
 */
public interface DateConfigView {
    void onGetDateConfig(String dateConfig, boolean showApplicationStatus);

    void onFailedGetDateConfig(String message);
}

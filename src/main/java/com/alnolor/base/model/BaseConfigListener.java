package com.alnolor.base.model;

/**
 * Result of BaseConfig.loadNewConfig: the remote config was read and stored, or it failed.
 */
public interface BaseConfigListener {
    void onSuccess();

    void onFailed();
}

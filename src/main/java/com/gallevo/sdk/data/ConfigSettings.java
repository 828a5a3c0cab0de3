/*
 * Wraps the generated UploadSdkConfig so it can be built empty or copied from an existing config.
 */
package com.gallevo.sdk.data;

import com.gallevo.sdk.thrift.UploadSdkConfig;

public final class ConfigSettings extends UploadSdkConfig {

    public ConfigSettings() {}

    public ConfigSettings(UploadSdkConfig uploadSdkConfig) {
        super(uploadSdkConfig);
    }
}

package com.gallevo.sdk;

/**
 * A drive after its post-trip analysis.
 */
public class AnalyzedDriveInfo extends DriveInfo {
}

package com.gallevo.sdk;

/**
 * A drive at its end, before analysis: its score is not known yet.
 */
public class EstimatedDriveInfo extends DriveInfo {
}

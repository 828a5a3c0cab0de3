package com.gallevo.sdk;

import com.gallevo.sdk.utilities.GallevoLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An object that contains configuration for {@link Gallevo} to start when calling
 * {@link Gallevo#setup(Context, GallevoConfiguration, Class, Class, GallevoOperationCallback)}
 *
 * Note: sdkKey and driverId should be valid strings. You can use
 * {@link Gallevo#isValidInputParameter(String)} to verify them.
 */
public class GallevoConfiguration {
  private String sdkKey;
  private String driverId;
  private GallevoDriveDetectionMode driveDetectionMode;
  /**
   * Attributes start out empty, never null, so toJson and the other accessors can use them right
   * away.
   */
  private GallevoDriverAttributes driverAttributes = new GallevoDriverAttributes();
  private boolean foregroundOptimization = false;

  /**
   * Constructor for a GallevoConfiguration instance with {@link GallevoDriveDetectionMode#AUTO_ON}
   * @param sdkKey
   * @param driverId
   */
  public GallevoConfiguration(String sdkKey, String driverId) {
    // This defaults to automatic drive detection.
    this(sdkKey, driverId, GallevoDriveDetectionMode.AUTO_ON);
  }

  /**
   * Constructor for a GallevoConfiguration instance
   * @param sdkKey
   * @param driverId
   * @param driveDetectionMode
   */
  public GallevoConfiguration(String sdkKey, String driverId, GallevoDriveDetectionMode driveDetectionMode) {
    this.sdkKey = sdkKey;
    this.driverId = driverId;
    this.driveDetectionMode = driveDetectionMode;
  }

  /**
   * Every key is required, so a missing key throws JSONException. An unknown detection mode name
   * makes valueOf throw IllegalArgumentException.
   */
  public GallevoConfiguration(JSONObject configurationJSONObject) throws JSONException {
    this.sdkKey = configurationJSONObject.getString("sdkKey");
    this.driverId = configurationJSONObject.getString("driverId");
    String detectionModeJSONString = configurationJSONObject.getString("driveDetectionMode");
    this.driveDetectionMode = GallevoDriveDetectionMode.valueOf(detectionModeJSONString);
    this.foregroundOptimization = configurationJSONObject.getBoolean("foregroundOptimization");
    this.driverAttributes = new GallevoDriverAttributes(configurationJSONObject.getJSONObject("driverAttributes"));
  }

  /**
   * @return sdkKey
   */
  public String getSdkKey() {
    return this.sdkKey;
  }

  /**
   * @return driverId
   */
  public String getDriverId() {
    return this.driverId;
  }

  /**
   * @return {@link GallevoDriveDetectionMode}
   */
  public GallevoDriveDetectionMode getGallevoDriveDetectionMode() {
    return driveDetectionMode;
  }

  /**
   * @return {@link GallevoDriverAttributes} set for the current configuration object
   */
  public GallevoDriverAttributes getDriverAttributes() { return driverAttributes; }

  /**
   * @param driverAttributes  {@link GallevoDriverAttributes} set for the driver
   *                          for the current configuration; null resets to empty attributes
   */
  public void setDriverAttributes(GallevoDriverAttributes driverAttributes) {
    // Null is replaced by empty attributes to keep the field non-null.
    this.driverAttributes = driverAttributes != null ? driverAttributes : new GallevoDriverAttributes();
  }

  /**
   * @param foregroundOptimization controls foreground optimization for drive processing
   * @deprecated
   */
  @Deprecated
  public void setForegroundOptimization(boolean foregroundOptimization) {
    this.foregroundOptimization = foregroundOptimization;
  }

  /**
   * @return current value of foreground optimization
   */
  public boolean getForegroundOptimization() {
    return this.foregroundOptimization;
  }

  /**
   * @param driveDetectionMode {@link GallevoDriveDetectionMode}
   */
  public void setDriveDetectionMode(GallevoDriveDetectionMode driveDetectionMode) {
    this.driveDetectionMode = driveDetectionMode;
  }

  /**
   * This writes the same keys that the JSONObject constructor reads. Returns null if building
   * fails, and throws NullPointerException if the detection mode is null.
   */
  public JSONObject toJson() {
    JSONObject jsonObject = new JSONObject();

    try {
      jsonObject.put("sdkKey", this.sdkKey);
      jsonObject.put("driverId", this.driverId);
      jsonObject.put("driveDetectionMode", this.driveDetectionMode.name());
      jsonObject.put("driverAttributes", driverAttributes.toJson());
      jsonObject.put("foregroundOptimization", foregroundOptimization);
    }
    catch (JSONException je) {
      GallevoLog.debug("GallevoConfiguration.toJson() error: %s", je.getMessage());
      jsonObject = null;
    }

    return jsonObject;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;

    GallevoConfiguration that = (GallevoConfiguration) o;

    // sdkKey and driverId are dereferenced directly, so a null value in either throws
    // NullPointerException.
    return foregroundOptimization == that.foregroundOptimization &&
            sdkKey.equals(that.sdkKey) &&
            driverId.equals(that.driverId) &&
            (driverAttributes != null ? driverAttributes.equals(that.driverAttributes) : that.driverAttributes == null) &&
            driveDetectionMode == that.driveDetectionMode;

  }

  @Override
  public int hashCode() {
    // This combines the same fields as equals, with the same null handling for each.
    int result = sdkKey.hashCode();
    result = 31 * result + driverId.hashCode();
    result = 31 * result + (driverAttributes != null ? driverAttributes.hashCode() : 0);
    result = 31 * result + driveDetectionMode.hashCode();
    result = 31 * result + (foregroundOptimization ? 1 : 0);
    return result;
  }
}

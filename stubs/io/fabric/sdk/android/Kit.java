// Stands in for Fabric's Kit: a feature (such as Crashlytics) that Fabric starts.
package io.fabric.sdk.android;

public abstract class Kit {
}

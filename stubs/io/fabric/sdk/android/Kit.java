// Stand-in for Fabric's kit type, written for this project.
package io.fabric.sdk.android;

public abstract class Kit {
}

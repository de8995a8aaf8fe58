// Stand-in for Fabric's Kit (Fabric is on no public registry).
package io.fabric.sdk.android;

public abstract class Kit {
}

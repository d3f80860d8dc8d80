// Stand-in for a Fabric kit (the Fabric crash and analytics service is served at no version).
package io.fabric.sdk.android;

public abstract class Kit {
}

// Stand-in for an obfuscated Kotlin function that never returns (the decompiled caller throws null after it): it fails on the pending task.
package device;

public final class DeviceCheck {
    private DeviceCheck() {}

    public static Void check(Object task) {
        throw new IllegalStateException("pending task: " + task);
    }
}

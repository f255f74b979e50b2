package com.welmelio.wazypark;

/**
 * Robolectric's test stand-in for App (found by its name): marks the VM as Android's, so that
 * Retrofit hands its callbacks to the main looper as it does on a device.
 */
public class TestApp extends App {
    static {
        System.setProperty("java.vm.name", "Dalvik");
    }
}

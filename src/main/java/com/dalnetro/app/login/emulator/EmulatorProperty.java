package com.dalnetro.app.login.emulator;

/**
 * Built with a property name and an expected value, which may be null.
 */
public class EmulatorProperty {
    public EmulatorProperty(String name, String value) {}
}

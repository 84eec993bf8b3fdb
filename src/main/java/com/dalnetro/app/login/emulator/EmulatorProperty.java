/*
 * Immutable pairing of a system property name with a value that may be null.
 */
package com.dalnetro.app.login.emulator;

public class EmulatorProperty {
    public final String name;
    public final String value;

    public EmulatorProperty(String name, String value) {
        this.name = name;
        this.value = value;
    }
}

/*
 * Holds one string, set once by the constructor and read by getValue.
 */
package com.app.kickoff.modelos;

public final class AppEntry {

    private String value = "";

    public AppEntry(String str) {
        this.value = str;
    }

    public final String getValue() {
        return this.value;
    }
}

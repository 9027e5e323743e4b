/*
 * A name and value pair; pages merge lists of these into header maps, where a repeated name keeps
 * its last value.
 */
package com.tapsdk.tapad.model.entities;

import java.io.Serializable;

/**
 * One HTTP header sent with a monitor or landing-page request.
 */
public class DynamicHeader implements Serializable {
    public String name;
    public String value;

    public DynamicHeader(String name, String value) {
        this.name = name;
        this.value = value;
    }
}

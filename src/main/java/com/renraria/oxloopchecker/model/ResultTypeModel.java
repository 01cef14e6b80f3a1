/*
 * Single-field holder filled by Gson. getDisplay returns the server's text unchanged, so callers
 * must cope with null.
 */
package com.renraria.oxloopchecker.model;

import java.io.Serializable;

/**
 * How a quiz's result is given. display is the text shown for it, null until the server sends it.
 */
public class ResultTypeModel implements Serializable {
    private String display;

    public String getDisplay() {
        return display;
    }
}

/*
 * A Gson-shaped holder with two private fields and no accessors. The fields only give each JSON
 * entry a shape to be parsed into and counted.
 */
package com.renraria.oxloopchecker.model;

import java.io.Serializable;

/**
 * One checker a quiz is given to. The app only counts these entries, so no accessors are needed.
 */
public class CheckerModel implements Serializable {
    private String _id;
    private String fullname;
}

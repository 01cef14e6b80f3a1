/*
 * Pairs an identifier string with a deleted flag, which read null and false until set; ExamModel
 * holds one as its inst field.
 */
package com.renraria.oxloopchecker.model;

import java.io.Serializable;

public class InstModel implements Serializable {
    private String _id;
    private boolean deleted;

    public String get_id() {
        return _id;
    }

    public void set_id(String _id) {
        this._id = _id;
    }

    public boolean isDeleted() {
        return deleted;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }
}

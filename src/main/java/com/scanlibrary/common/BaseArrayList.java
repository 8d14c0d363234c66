/*
 * An ArrayList that also carries one mutable string tag, read and written through getTag and
 * setTag.
 */
package com.scanlibrary.common;

import java.util.ArrayList;

public class BaseArrayList<T> extends ArrayList<T> {
    public String tagValue;
    
    public BaseArrayList() {
        super();
    }
    
    public String getTag() {
        return tagValue;
    }
    
    public void setTag(String value) {
        this.tagValue = value;
    }
}

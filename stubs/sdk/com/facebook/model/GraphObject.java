// Stand-in for Facebook SDK 3.x GraphObject: read access to a graph result's properties.
package com.facebook.model;

public interface GraphObject {
    Object getProperty(String propertyName);
}

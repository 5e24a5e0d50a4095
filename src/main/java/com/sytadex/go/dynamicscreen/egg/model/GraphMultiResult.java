/*
 * A graph object whose getData returns a list of graph objects.
 */
package com.sytadex.go.dynamicscreen.egg.model;

public interface GraphMultiResult extends GraphObject {
    GraphObjectList<GraphObject> getData();
}

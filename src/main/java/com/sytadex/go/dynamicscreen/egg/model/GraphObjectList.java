package com.sytadex.go.dynamicscreen.egg.model;

import java.util.List;

/**
 * A list of Graph API values (the payload of a GraphMultiResult).
 */
public interface GraphObjectList<T> extends List<T> {
}

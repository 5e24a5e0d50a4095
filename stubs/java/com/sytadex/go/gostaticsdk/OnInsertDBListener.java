/* Stand-in for the maker's statistics SDK (not the real SDK): told when an upload has been recorded in the local table. */
package com.sytadex.go.gostaticsdk;

public interface OnInsertDBListener {

    void onInsertToDBFinish();
}

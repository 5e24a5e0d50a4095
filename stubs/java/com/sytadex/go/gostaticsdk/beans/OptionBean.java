/* Stand-in for the maker's statistics SDK (not the real SDK): one upload option (an id and its value), recorded with the row. */
package com.sytadex.go.gostaticsdk.beans;

public class OptionBean {
    private final int mOptionId;
    private final Object mOptionValue;

    public OptionBean(int optionId, Object optionValue) {
        mOptionId = optionId;
        mOptionValue = optionValue;
    }

    /** As written into the table's options column: "id:value". */
    @Override
    public String toString() {
        return mOptionId + ":" + mOptionValue;
    }
}

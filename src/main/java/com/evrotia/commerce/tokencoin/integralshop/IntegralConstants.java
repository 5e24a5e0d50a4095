/*
 * Groups shop constants: a list style enum with int codes 0 to 2, and a key string.
 */
package com.evrotia.commerce.tokencoin.integralshop;

public class IntegralConstants {

    public static enum ListStyleType {

        unknown(0),

        style1(1),

        style2(2);

        private int value;

        ListStyleType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        public static ListStyleType fromValue(int value) {
           // Looks up by ordinal, which matches each code, so 1 gives style1; other numbers throw.
           return values()[value];
        }
    }

    public static String googleAdIdKey = "googleAdId";
}

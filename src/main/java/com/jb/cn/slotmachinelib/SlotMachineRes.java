/*
 * Resource ids used by SlotMachine: the layout it inflates and the three picker views, left to
 * right.
 */
package com.jb.cn.slotmachinelib;

public final class SlotMachineRes {
    public static final class Layout2 {
        public static final int tokencoin_slot_machine_view = 0x7f030090;
    }
    
    public static final class Ids {
        public static final int slot_view_01 = 0x7f09020c;
        public static final int slot_view_02 = 0x7f09020d;
        public static final int slot_view_03 = 0x7f09020e;
    }
}

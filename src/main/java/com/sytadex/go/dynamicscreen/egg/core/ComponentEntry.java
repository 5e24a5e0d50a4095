/*
 * Plain holder pairing a ComponentName with a label and an enabled flag.
 */
package com.sytadex.go.dynamicscreen.egg.core;

import android.content.ComponentName;

public class ComponentEntry {
    public ComponentName component;
    public String label;
    public boolean enabled;
}

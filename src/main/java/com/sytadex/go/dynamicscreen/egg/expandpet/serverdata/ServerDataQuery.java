/*
 * Reads evolution_path rows through ServerDataCacheProvider to offer one step of a choice at a
 * time. The steps are the source ids the player holds, then first props in stock for a source,
 * then second props, then the resulting target id. The values returned by one call are the
 * arguments to the next. Species are checked against SpeciesPreferences flags and props against
 * EggPreferences counts, each keyed by the id as a decimal string. Every list method removes
 * duplicates. A failed query is printed, and the method returns what it had collected so far.
 */
package com.sytadex.go.dynamicscreen.egg.expandpet.serverdata;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;

import com.sytadex.go.dynamicscreen.egg.GameHelper;
import com.sytadex.go.dynamicscreen.egg.tool.EggPreferences;
import com.sytadex.go.dynamicscreen.egg.tool.SpeciesPreferences;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class ServerDataQuery {

	/**
	 * Keeps each from_id whose SpeciesPreferences flag is true. The resolver comes from the passed
	 * context, but the preferences are built from GameHelper's context.
	 */
	public static List<Integer> getFromIds(Context context) {
        List<Integer> list = new ArrayList<Integer>();
        Cursor c = null;
        try {
        	ContentResolver resolver = context.getContentResolver();
        	c = resolver.query(ServerDataCacheProvider.evolutionPathUri, null, null, null, null);
        	SpeciesPreferences preferences = new SpeciesPreferences(GameHelper.getContext());
        	if (c != null && c.getCount() != 0) {
        		c.moveToFirst();
        		while (!c.isAfterLast()) {
        			// The column index is looked up again for each row; a projection without
        			// from_id would throw and end the loop through the catch.
        			int columnIndex = c.getColumnIndex("from_id");
        			int fromId = c.getInt(columnIndex);
        			if (preferences.getBoolean(fromId + "", false)) {
        				list.add(fromId);
        			}
        			c.moveToNext();
        		}
        	}
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return distinct(list);

	}

	/**
	 * A prop_one_id of -1 marks a path without a first prop and is never offered. Other ids are
	 * kept only when the EggPreferences count is above 0.
	 */
	public static List<Integer> getPropOneIds(Context context, int fromId) {
        List<Integer> list = new ArrayList<Integer>();
        Cursor c = null;
        try {
            ContentResolver resolver = context.getContentResolver();
            // The selection is built by concatenating the int, with no selectionArgs.
            c = resolver.query(ServerDataCacheProvider.evolutionPathUri, null, "from_id=" + fromId, null, null);
            if (c != null && c.getCount() != 0) {
            	c.moveToFirst();
            	while (!c.isAfterLast()) {
            		int columnIndex = c.getColumnIndex("prop_one_id");
            		int propOneId = c.getInt(columnIndex);
                	if (propOneId != -1 && new EggPreferences(context).getInt(propOneId + "", 0) > 0) {
                		list.add(propOneId);
                	}
                    c.moveToNext();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return distinct(list);	
	}

	/**
	 * When both props are the same id, that prop must be held at least twice. Example: with one of
	 * prop 7 in stock, 7 is offered after a different first prop but not after first prop 7.
	 */
	public static List<Integer> getPropTwoIds(Context context, int fromId, int propOneId) {
        List<Integer> list = new ArrayList<Integer>();
        Cursor c = null;
        try {
            ContentResolver resolver = context.getContentResolver();
            c = resolver.query(ServerDataCacheProvider.evolutionPathUri, null, "from_id=" + fromId + " and prop_one_id=" + propOneId, null, null);
            if (c != null && c.getCount() != 0) {
            	c.moveToFirst();
                while (!c.isAfterLast()) {
                	int columnIndex = c.getColumnIndex("prop_two_id");
                	int propTwoId = c.getInt(columnIndex);
                	if (propTwoId != -1) {
                    	EggPreferences preferences = new EggPreferences(context);
                    	if (propOneId != propTwoId) {
                    		if (preferences.getInt(propTwoId + "", 0) > 0) {
                    			list.add(propTwoId);
                    		}
                    	} else {
                    		// the same prop twice needs at least two in stock
                    		if (preferences.getInt(propTwoId + "", 0) >= 2) {
                    			list.add(propTwoId);
                    		}
                    	}
                	}
                    c.moveToNext();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return distinct(list);
	}

	/**
	 * Reads only the first matching row. Returns -1 when there is no row, when to_id is -1, when
	 * ServerDataHelper.isAvailable rejects the id, or when the query throws.
	 */
	public static int getToId(Context context, int fromId, int propOneId, int propTwoId) {
		int toId = -1;
        Cursor c = null;
        try {
            ContentResolver resolver = context.getContentResolver();
            c = resolver.query(ServerDataCacheProvider.evolutionPathUri, null, "from_id=" + fromId + " and prop_one_id=" + propOneId + " and prop_two_id=" + propTwoId, null, null);
        	if (c != null && c.getCount() != 0) {
        		c.moveToFirst();
        		if (!c.isAfterLast()) {
        			int columnIndex = c.getColumnIndex("to_id");
        			toId = c.getInt(columnIndex);
        			// The empty branch keeps toId; every other case falls to the reset below.
        			if (toId != -1 && ServerDataHelper.isAvailable(context, toId)) {
        			} else {
        				toId = -1;
        			}
        		}
        	}
        } catch (Exception e) {
            e.printStackTrace();
            toId = -1;
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return toId;
	}

    /**
     * Changes the given list in place and returns it. HashSet iteration order is unspecified, so
     * [3, 1, 3] becomes two elements in any order.
     */
    public static List<Integer> distinct(List<Integer> list) {
        HashSet<Integer> h = new HashSet<Integer>(list);
        list.clear();
        list.addAll(h);
        return list;
    }
	
}

/*
 * Reads and updates a cached species table through a content provider URI, and keeps two
 * SharedPreferences files keyed by the species code written as a decimal string: "is_species_new"
 * holds the new badge and "is_source_available" holds the downloaded-asset flag. Every query walks
 * its cursor from the first row until it is past the last, prints and swallows any exception, and
 * closes the cursor in finally, so callers get an empty list, false or null instead of an
 * exception. Codes 1 and 2 count as built-in: getCodes and fillAvailability skip them, and
 * isSourceReady reports them ready without any check. For any other code, isSourceReady needs both
 * a flag set by markSourceAvailable or markSourceAvailableAndNew and an existing folder on
 * external storage.
 */
package com.sytadex.go.dynamicscreen.egg.expandpet.serverdata;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 类描述: 扩展仔缓存数据库辅助类
 */
public class ServerDataHelper {
    /**
     * Returns every code in the species table except 1 and 2, in cursor order. An empty table, a
     * null cursor or a failed query each give an empty list.
     */
    public static List<Integer> getCodes(Context context) {
        List<Integer> speciesList = new ArrayList<Integer>();
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(ServerDataCacheProvider.speciesTableUri, null, null, null, null);
            if (cursor != null && cursor.getCount() != 0) {
                // The column position is looked up once before the loop because it is the same for
                // every row.
                int codeColumn = cursor.getColumnIndex("code");
                // A fresh cursor sits before the first row, so it must be moved there first; the
                // count check above guarantees that a row exists.
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    int code = cursor.getInt(codeColumn);
                    // 过滤调本地内置宠物
                    if (code != 1 && code != 2) {
                        speciesList.add(code);
                    }
                    cursor.moveToNext();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return speciesList;

    }

    /**
     * Builds one SpeciesData for each row whose is_available is 1. Unlike getCodes, it does not
     * skip codes 1 and 2.
     */
    public static List<SpeciesData> getAvailableSpecies(Context context) {
        List<SpeciesData> speciesList = new ArrayList<SpeciesData>();
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(ServerDataCacheProvider.speciesTableUri, null, "is_available=1", null, null);
            // The new flag is read per row by code string. For example, code 7 reads key "7", and
            // a missing key gives false.
            SharedPreferences preferences = context.getSharedPreferences("is_species_new", Context.MODE_PRIVATE);
            if (cursor != null && cursor.getCount() != 0) {
                int nameColumn = cursor.getColumnIndex("name");
                int codeColumn = cursor.getColumnIndex("code");
                int attributeColumn = cursor.getColumnIndex("attribute");
                int descriptionColumn = cursor.getColumnIndex("description");
                int tagColumn = cursor.getColumnIndex("tag");
                int iconUrlColumn = cursor.getColumnIndex("icon_url");
                int sourceUrlColumn = cursor.getColumnIndex("source_url");
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    SpeciesData speciesData = new SpeciesData();
                    // The chained assignment puts the same int into code, id and status.
                    speciesData.code = speciesData.id = speciesData.status = cursor.getInt(codeColumn);
                    speciesData.name = cursor.getString(nameColumn);
                    // Likewise, attribute and ot receive the same string.
                    speciesData.attribute = speciesData.ot = cursor.getString(attributeColumn);
                    speciesData.description = cursor.getString(descriptionColumn);
                    speciesData.tag = cursor.getString(tagColumn);
                    speciesData.iconUrl = cursor.getString(iconUrlColumn);
                    speciesData.sourceUrl = cursor.getString(sourceUrlColumn);
                    // The flag comes from the query's selection rather than from the row, since
                    // only available rows are returned here.
                    speciesData.available = true;
                    speciesData.isNew = preferences.getBoolean(speciesData.code + "", false);
                    speciesList.add(speciesData);
                    cursor.moveToNext();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return speciesList;
    }

    /**
     * Same row mapping as getAvailableSpecies, but with the is_available=0 selection and available
     * set to false. A change to the column mapping has to be made in both methods to keep the two
     * lists consistent.
     */
    public static List<SpeciesData> getUnavailableSpecies(Context context) {
        List<SpeciesData> speciesList = new ArrayList<SpeciesData>();
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(ServerDataCacheProvider.speciesTableUri, null, "is_available=0", null, null);
            SharedPreferences preferences = context.getSharedPreferences("is_species_new", Context.MODE_PRIVATE);
            if (cursor != null && cursor.getCount() != 0) {
                int nameColumn = cursor.getColumnIndex("name");
                int codeColumn = cursor.getColumnIndex("code");
                int attributeColumn = cursor.getColumnIndex("attribute");
                int descriptionColumn = cursor.getColumnIndex("description");
                int tagColumn = cursor.getColumnIndex("tag");
                int iconUrlColumn = cursor.getColumnIndex("icon_url");
                int sourceUrlColumn = cursor.getColumnIndex("source_url");
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    SpeciesData speciesData = new SpeciesData();
                    speciesData.code = speciesData.id = speciesData.status = cursor.getInt(codeColumn);
                    speciesData.name = cursor.getString(nameColumn);
                    speciesData.attribute = speciesData.ot = cursor.getString(attributeColumn);
                    speciesData.description = cursor.getString(descriptionColumn);
                    speciesData.tag = cursor.getString(tagColumn);
                    speciesData.iconUrl = cursor.getString(iconUrlColumn);
                    speciesData.sourceUrl = cursor.getString(sourceUrlColumn);
                    speciesData.available = false;
                    speciesData.isNew = preferences.getBoolean(speciesData.code + "", false);
                    speciesList.add(speciesData);
                    cursor.moveToNext();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return speciesList;
    }

    /**
     * 以图标地址的hashCode为键，记录非内置物种是否可用
     */
    public static void fillAvailability(Context context, HashMap<Integer, Boolean> availabilityMap) {
        Cursor cursor = null;
        try {
            // The map belongs to the caller and is not cleared here. Existing entries stay unless
            // a row with the same key overwrites them.
            cursor = context.getContentResolver().query(ServerDataCacheProvider.speciesTableUri, null, null, null, null);
            if (cursor != null && cursor.getCount() != 0) {
                int codeColumn = cursor.getColumnIndex("code");
                int iconUrlColumn = cursor.getColumnIndex("icon_url");
                int isAvailableColumn = cursor.getColumnIndex("is_available");
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    int code = cursor.getInt(codeColumn);
                    // 过滤调本地内置宠物
                    if (code != 1 && code != 2) {
                        int isAvailable = cursor.getInt(isAvailableColumn);
                        String iconUrl = cursor.getString(iconUrlColumn);
                        // The key is String.hashCode of the icon URL, so two URLs with equal
                        // hashes share one entry and the later row wins. A null icon_url throws at
                        // hashCode, which ends the loop through the catch and leaves only the
                        // earlier rows in the map.
                        availabilityMap.put(iconUrl.hashCode(), (isAvailable == 1));
                    }
                    cursor.moveToNext();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Returns source_url for the given code only while that species is available. It returns null
     * if there is no such row, if the species is unavailable, or if the query fails.
     */
    public static final String getSourceUrl(Context context, int code) {
        String sourceUrl = null;
        Cursor cursor = null;
        try {
            // The int code is concatenated into the selection, so code 5 gives the selection
            // "code=5".
            cursor = context.getContentResolver().query(ServerDataCacheProvider.speciesTableUri, null, "code=" + code, null, null);
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    // Only the first matching row is read; any further rows with the same code are
                    // ignored.
                    int isAvailable = cursor.getInt(cursor.getColumnIndex("is_available"));
                    if (isAvailable == 1) {
                        sourceUrl = cursor.getString(cursor.getColumnIndex("source_url"));
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return sourceUrl;
    }

    /**
     * 判断对应的物种是否可用
     */
    public static boolean isAvailable(Context context, int code) {
        // Starts at false, so a missing row, a null cursor and a caught exception all report the
        // species as unavailable.
        boolean isAvailable = false;

        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(ServerDataCacheProvider.speciesTableUri, null, "code=" + code, null, null);
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    if (cursor.getInt(cursor.getColumnIndex("is_available")) == 1) {
                        isAvailable = true;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return isAvailable;
    }

    /**
     * Sets is_available to 1 on every row with this code. It returns true only when at least one
     * row changed, so an unknown code gives false.
     */
    public static boolean setAvailable(Context context, int code) {
        boolean success = false;

        ContentValues values = new ContentValues();
        values.put("is_available", 1);
        try {
            int updateCount = context.getContentResolver().update(ServerDataCacheProvider.speciesTableUri, values, "code=" + code, null);
            if (updateCount > 0) {
                success = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return success;
    }

    /**
     * Mirror of setAvailable that writes 0, with the same return rule.
     */
    public static boolean setUnavailable(Context context, int code) {
        boolean success = false;

        ContentValues values = new ContentValues();
        values.put("is_available", 0);
        try {
            int updateCount = context.getContentResolver().update(ServerDataCacheProvider.speciesTableUri, values, "code=" + code, null);
            if (updateCount > 0) {
                success = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return success;
    }

    private static boolean isSourceFileExists(int code) {
        // For example, code 12 resolves to the external storage root followed by
        // "/Pululu/ExpendPet/12/". Only the folder's existence is checked, not its contents.
        String folderPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Pululu/ExpendPet/" + code + "/";
        File folder = new File(folderPath);
        return folder.exists();
    }

    public static boolean isSourceReady(Context context, int code) {
        boolean ready = false;
        if (code == 1 || code == 2) {
            // 对于内部宠物，则直接返回true
            ready = true;
        } else {
            // 对于外部宠物，则需要检查preference和对应的文件夹是否存在
            SharedPreferences preferences = context.getSharedPreferences("is_source_available", Context.MODE_PRIVATE);
            // The && short-circuits, so the storage check runs only when the preference flag is
            // already true.
            ready = preferences.getBoolean(code + "", false) && isSourceFileExists(code);
        }
        return ready;
    }

    public static boolean markSourceAvailable(Context context, int code) {
        boolean success = false;
        try {
            SharedPreferences preferences = context.getSharedPreferences("is_source_available", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean(code + "", true);
            // commit writes synchronously and returns whether the value was persisted, and that
            // result becomes the return value.
            success = editor.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return success;
    }

    /**
     * Sets the source flag first and sets the new flag only after that commit succeeds. If the
     * second commit fails, the source flag stays true while the method returns false.
     */
    public static boolean markSourceAvailableAndNew(Context context, int code) {
        boolean success = false;
        try {
            SharedPreferences preferences = context.getSharedPreferences("is_source_available", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean(code + "", true);
            success = editor.commit();
            if (success) {
                // 如果标注为已下载成功,则同时标注为new
                preferences = context.getSharedPreferences("is_species_new", Context.MODE_PRIVATE);
                editor = preferences.edit();
                editor.putBoolean(code + "", true);
                success = editor.commit();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return success;
    }

    /**
     * The codes come from getCodes, so built-ins 1 and 2 are never marked. All puts go into one
     * editor and one commit.
     */
    public static boolean markAllCodesNew(Context context) {
        boolean success = false;
        try {
            List<Integer> codeList = getCodes(context);
            // With no codes, nothing is written and the method returns false.
            if (codeList != null && !codeList.isEmpty()) {
                SharedPreferences preferences = context.getSharedPreferences("is_species_new", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = preferences.edit();
                for (Integer codeInteger : codeList) {
                    editor.putBoolean(codeInteger.intValue() + "", true);
                }
                success = editor.commit();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return success;
    }

    public static boolean clearSpeciesNew(Context context, int code) {
        boolean success = false;
        try {
            SharedPreferences preferences = context.getSharedPreferences("is_species_new", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            // Writes false instead of removing the key. Reads in this class default to false, so
            // both give the same getBoolean result.
            editor.putBoolean(code + "", false);
            success = editor.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return success;
    }
}

/*
 * Stores plugin metadata and plugin-switch records in a SQLite file at schema version 1.
 * savePlugin flattens a Plugin into one row keyed by pluginSv, turning flags into 1/0 and lists
 * and the base plugin into JSON text. readPlugin reverses this for queryPlugins and drops any row
 * it cannot parse. The records table is append-only history, read back newest first by its
 * auto-increment id, and deleteRecord and clearRecords remove from it.
 */
package com.vivo.adloadsdk.manager.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.vivo.adloadsdk.AdLogger;
import com.vivo.adloadsdk.manager.entity.BasePluginConverter;
import com.vivo.adloadsdk.manager.entity.Plugin;
import com.vivo.adloadsdk.manager.entity.PluginActivityInfoConverter;
import com.vivo.adloadsdk.manager.entity.PluginReceiverInfoConverter;
import com.vivo.adloadsdk.manager.entity.PluginRecord;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The stored plugins, one row per pluginSv, and the records of the current and previous plugin,
 * newest first. Lists and the base plugin are stored as JSON through the converters.
 */
public class PluginDatabase extends SQLiteOpenHelper {
    private static final String TAG = "PluginDatabase";
    private static final String DB_NAME = "adloadsdk_plugin.db";
    private static final String PLUGINS = "plugins";
    private static final String RECORDS = "records";

    private final PluginActivityInfoConverter activityConverter = new PluginActivityInfoConverter();
    private final PluginReceiverInfoConverter receiverConverter = new PluginReceiverInfoConverter();
    private final BasePluginConverter basePluginConverter = new BasePluginConverter();

    public PluginDatabase(Context context) {
        // Version 1 is the only schema and onUpgrade does nothing, so raising this number without
        // adding upgrade steps would leave the tables as they are.
        super(context, DB_NAME, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // pluginSv is the primary key, so a second plugin with the same pluginSv replaces the
        // stored row instead of adding one (see savePlugin).
        db.execSQL("CREATE TABLE " + PLUGINS + " (pluginSv INTEGER PRIMARY KEY, pluginName TEXT,"
                + " pluginApiVersion INTEGER, pushId TEXT, pushType INTEGER, url TEXT, md5 TEXT,"
                + " apkFilePath TEXT, classPaths TEXT, minHostVersion INTEGER, timestamp INTEGER,"
                + " nextRequestTime INTEGER, extractSo INTEGER, needPreLoad INTEGER, priority INTEGER,"
                + " retryCount INTEGER, applyNetTypes TEXT, activityInfos TEXT, receiverInfos TEXT,"
                + " basePlugin TEXT)");
        // AUTOINCREMENT keeps ids rising even after deletes, which is what lets queryRecords order
        // by id to get newest first.
        db.execSQL("CREATE TABLE " + RECORDS + " (id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + " pluginId INTEGER, previousPluginId INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void savePlugin(Plugin plugin) {
        ContentValues values = new ContentValues();
        values.put("pluginSv", plugin.pluginSv);
        values.put("pluginName", plugin.pluginName);
        values.put("pluginApiVersion", plugin.pluginApiVersion);
        values.put("pushId", plugin.pushId);
        values.put("pushType", plugin.pushType);
        values.put("url", plugin.url);
        values.put("md5", plugin.md5);
        values.put("apkFilePath", plugin.apkFilePath);
        values.put("classPaths", plugin.classPaths);
        values.put("minHostVersion", plugin.minHostVersion);
        values.put("timestamp", plugin.timestamp);
        values.put("nextRequestTime", plugin.nextRequestTime);
        // SQLite has no boolean column, so flags are stored as 1 or 0, and readPlugin treats only
        // 1 as true.
        values.put("extractSo", plugin.extractSo ? 1 : 0);
        values.put("needPreLoad", plugin.needPreLoad ? 1 : 0);
        values.put("priority", plugin.priority);
        values.put("retryCount", plugin.retryCount);
        // A null list stays SQL NULL so readPlugin can give back null rather than an empty list;
        // net types [1, 4] are stored as the text "[1,4]".
        values.put("applyNetTypes", plugin.applyNetTypes == null ? null : new JSONArray(plugin.applyNetTypes).toString());
        // listToJson gives null for a null list; otherwise it gives a JSON array holding each
        // item's own JSON string.
        values.put("activityInfos", activityConverter.listToJson(plugin.activityInfos));
        values.put("receiverInfos", receiverConverter.listToJson(plugin.receiverInfos));
        values.put("basePlugin", plugin.basePlugin == null ? null : basePluginConverter.toJson(plugin.basePlugin));
        // CONFLICT_REPLACE makes this an upsert on pluginSv: saving pluginSv 7 twice leaves one
        // row holding the later values.
        getWritableDatabase().insertWithOnConflict(PLUGINS, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public void deletePlugin(Plugin plugin) {
        // Only pluginSv is matched; the passed plugin's other fields play no part.
        getWritableDatabase().delete(PLUGINS, "pluginSv = ?", new String[]{String.valueOf(plugin.pluginSv)});
    }

    public ConcurrentHashMap<Integer, Plugin> queryPlugins() {
        ConcurrentHashMap<Integer, Plugin> plugins = new ConcurrentHashMap<>();
        // try-with-resources closes the cursor even when moving through it throws.
        try (Cursor c = getReadableDatabase().query(PLUGINS, null, null, null, null, null, null)) {
            while (c.moveToNext()) {
                Plugin plugin = readPlugin(c);
                // readPlugin gives null for a row it could not parse, and ConcurrentHashMap
                // rejects null values, so such rows are skipped here.
                if (plugin != null) {
                    plugins.put(plugin.pluginSv, plugin);
                }
            }
        }
        return plugins;
    }

    /**
     * Any failure, such as a missing column from getColumnIndexOrThrow or malformed JSON, is
     * logged and makes the whole row null rather than a half-filled plugin.
     */
    private Plugin readPlugin(Cursor c) {
        try {
            Plugin plugin = new Plugin();
            plugin.pluginSv = c.getInt(c.getColumnIndexOrThrow("pluginSv"));
            plugin.pluginName = c.getString(c.getColumnIndexOrThrow("pluginName"));
            plugin.pluginApiVersion = c.getInt(c.getColumnIndexOrThrow("pluginApiVersion"));
            plugin.pushId = c.getString(c.getColumnIndexOrThrow("pushId"));
            plugin.pushType = c.getInt(c.getColumnIndexOrThrow("pushType"));
            plugin.url = c.getString(c.getColumnIndexOrThrow("url"));
            plugin.md5 = c.getString(c.getColumnIndexOrThrow("md5"));
            plugin.apkFilePath = c.getString(c.getColumnIndexOrThrow("apkFilePath"));
            plugin.classPaths = c.getString(c.getColumnIndexOrThrow("classPaths"));
            plugin.minHostVersion = c.getInt(c.getColumnIndexOrThrow("minHostVersion"));
            plugin.timestamp = c.getLong(c.getColumnIndexOrThrow("timestamp"));
            plugin.nextRequestTime = c.getLong(c.getColumnIndexOrThrow("nextRequestTime"));
            plugin.extractSo = c.getInt(c.getColumnIndexOrThrow("extractSo")) == 1;
            plugin.needPreLoad = c.getInt(c.getColumnIndexOrThrow("needPreLoad")) == 1;
            plugin.priority = c.getInt(c.getColumnIndexOrThrow("priority"));
            plugin.retryCount = c.getInt(c.getColumnIndexOrThrow("retryCount"));
            String netTypes = c.getString(c.getColumnIndexOrThrow("applyNetTypes"));
            // A NULL column leaves applyNetTypes unset; a non-numeric array item makes getInt
            // throw, and the row is dropped.
            if (netTypes != null) {
                JSONArray array = new JSONArray(netTypes);
                plugin.applyNetTypes = new ArrayList<>();
                for (int i = 0; i < array.length(); i++) {
                    plugin.applyNetTypes.add(array.getInt(i));
                }
            }
            // listFromJson gives null for a NULL column and leaves out items its converter cannot
            // read, but a malformed array throws and drops the row.
            plugin.activityInfos = activityConverter.listFromJson(c.getString(c.getColumnIndexOrThrow("activityInfos")));
            plugin.receiverInfos = receiverConverter.listFromJson(c.getString(c.getColumnIndexOrThrow("receiverInfos")));
            String base = c.getString(c.getColumnIndexOrThrow("basePlugin"));
            if (base != null) {
                plugin.basePlugin = basePluginConverter.fromJson(base);
            }
            return plugin;
        } catch (Exception e) {
            AdLogger.error(TAG, "read plugin error", e);
            return null;
        }
    }

    /**
     * Rows are only appended; an identical pair already stored is not checked for, so duplicates
     * can exist.
     */
    public void insertRecord(PluginRecord record) {
        ContentValues values = new ContentValues();
        values.put("pluginId", record.pluginId);
        values.put("previousPluginId", record.previousPluginId);
        getWritableDatabase().insert(RECORDS, null, values);
    }

    public void deleteRecord(PluginRecord record) {
        // Both ids must match, so every row with that exact pair is removed, duplicates included,
        // while rows sharing only one id stay.
        getWritableDatabase().delete(RECORDS, "pluginId = ? AND previousPluginId = ?",
                new String[]{String.valueOf(record.pluginId), String.valueOf(record.previousPluginId)});
    }

    public void clearRecords() {
        // A null where clause deletes every record row; the plugins table is untouched.
        getWritableDatabase().delete(RECORDS, null, null);
    }

    /**
     * Newest first.
     */
    public List<PluginRecord> queryRecords() {
        List<PluginRecord> records = new ArrayList<>();
        // Ids only grow, so descending id is newest first; reading columns by index relies on the
        // projection order pluginId, previousPluginId.
        try (Cursor c = getReadableDatabase().query(RECORDS, new String[]{"pluginId", "previousPluginId"},
                null, null, null, null, "id DESC")) {
            while (c.moveToNext()) {
                PluginRecord record = new PluginRecord();
                record.pluginId = c.getInt(0);
                record.previousPluginId = c.getInt(1);
                records.add(record);
            }
        }
        // An empty list, not null, when there are no records.
        return records;
    }
}

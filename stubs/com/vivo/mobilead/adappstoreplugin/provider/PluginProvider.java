// Stand-in for the app store's plugin provider: answers the host's plugin query and serves the plugin's files.
package com.vivo.mobilead.adappstoreplugin.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;

import com.vivo.mobilead.utils.PluginProviderColumns;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Answers from the entries it is given. {@code /query} gets the selection args the client sends
 * (media id, package, host version, running plugin version, plugin api version) and answers for
 * the package: a blacklist hit, else a strategy hit, else no match. {@code /files/<sv>} gives one
 * row per file and the files' descriptors in the cursor's extras, keyed by the row's fileIndex.
 */
public class PluginProvider extends ContentProvider {

    private static final String[] STRATEGY_COLUMNS;

    static {
        String[] hit = PluginProviderColumns.STRATEGY_HIT_COLUMNS;
        STRATEGY_COLUMNS = new String[hit.length + 3];
        System.arraycopy(hit, 0, STRATEGY_COLUMNS, 0, hit.length);
        STRATEGY_COLUMNS[hit.length] = PluginProviderColumns.COLUMN_APPLY_NET_TYPE;
        STRATEGY_COLUMNS[hit.length + 1] = PluginProviderColumns.COLUMN_APK_FILE_PATH;
        STRATEGY_COLUMNS[hit.length + 2] = PluginProviderColumns.COLUMN_REQUEST_TIME;
    }

    private static final Map<String, ContentValues> strategies = new HashMap<>();
    private static final Map<String, Object[]> blacklists = new HashMap<>();
    private static final Map<Integer, LinkedHashMap<String, byte[]>> files = new HashMap<>();
    private static volatile long answerDelayMs;

    /** A strategy for the package: values under the PluginProviderColumns names. */
    public static synchronized void putStrategy(String packageName, ContentValues values) {
        strategies.put(packageName, new ContentValues(values));
    }

    /** A blacklist entry for the package; it wins over a strategy. */
    public static synchronized void putBlacklist(String packageName, long timestamp, int type, String pushId) {
        blacklists.put(packageName, new Object[]{"blacklist_hit", timestamp, type, pushId});
    }

    /** A file of plugin version sv, served under the name given. */
    public static synchronized void putFile(int sv, String fileName, byte[] content) {
        LinkedHashMap<String, byte[]> svFiles = files.get(sv);
        if (svFiles == null) {
            svFiles = new LinkedHashMap<>();
            files.put(sv, svFiles);
        }
        svFiles.put(fileName, content);
    }

    /** How long the store takes to answer a query. */
    public static void setAnswerDelay(long delayMs) {
        answerDelayMs = delayMs;
    }

    public static synchronized void clear() {
        strategies.clear();
        blacklists.clear();
        files.clear();
        answerDelayMs = 0;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        List<String> segments = uri.getPathSegments();
        if (segments.size() == 1 && "query".equals(segments.get(0))) {
            waitAnswer();
            String packageName = selectionArgs != null && selectionArgs.length > 1 ? selectionArgs[1] : null;
            return queryStrategy(packageName);
        }
        if (segments.size() == 2 && "files".equals(segments.get(0))) {
            return queryFiles(Integer.parseInt(segments.get(1)));
        }
        throw new IllegalArgumentException("Unknown uri " + uri);
    }

    private static void waitAnswer() {
        long delay = answerDelayMs;
        if (delay > 0) {
            try {
                Thread.sleep(delay);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    private static synchronized Cursor queryStrategy(String packageName) {
        Object[] black = blacklists.get(packageName);
        if (black != null) {
            MatrixCursor cursor = new MatrixCursor(PluginProviderColumns.BLACKLIST_HIT_COLUMNS);
            cursor.addRow(black);
            return cursor;
        }
        ContentValues values = strategies.get(packageName);
        MatrixCursor cursor = new MatrixCursor(STRATEGY_COLUMNS);
        Object[] row = new Object[STRATEGY_COLUMNS.length];
        if (values == null) {
            row[0] = "no_match";
        } else {
            for (int i = 0; i < row.length; i++) {
                row[i] = values.get(STRATEGY_COLUMNS[i]);
            }
            row[0] = "strategy_hit";
        }
        cursor.addRow(row);
        return cursor;
    }

    private Cursor queryFiles(int sv) {
        LinkedHashMap<String, byte[]> svFiles;
        synchronized (PluginProvider.class) {
            svFiles = files.get(sv) == null ? new LinkedHashMap<>() : new LinkedHashMap<>(files.get(sv));
        }
        MatrixCursor cursor = new MatrixCursor(PluginProviderColumns.FILE_QUERY_COLUMNS);
        Bundle extras = new Bundle();
        File dir = new File(getContext().getCacheDir(), "store" + File.separator + sv);
        dir.mkdirs();
        int index = 0;
        for (Map.Entry<String, byte[]> entry : svFiles.entrySet()) {
            String key = "file_" + index;
            File stored = new File(dir, String.valueOf(index++));
            try (FileOutputStream out = new FileOutputStream(stored)) {
                out.write(entry.getValue());
                extras.putParcelable(key, ParcelFileDescriptor.open(stored, ParcelFileDescriptor.MODE_READ_ONLY));
            } catch (IOException e) {
                throw new IllegalStateException("store file " + entry.getKey(), e);
            }
            cursor.addRow(new Object[]{entry.getKey(), stored.getPath(), key});
        }
        cursor.setExtras(extras);
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException("read only");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("read only");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("read only");
    }
}

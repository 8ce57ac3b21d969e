/*
 * Stores typed settings in the private "config_data" SharedPreferences file and keeps a
 * current/previous buvid pair there as JSON under "buvid". saveBuvid reads the stored pair through
 * loadBuvidRecord, moves the old current value into oldBuvid and writes the new JSON with putPref.
 * The typed helpers pick getters or setters from a value's runtime type, and EditorApplier writes
 * each edit.
 */
package com.obratix.android.dc.buvid;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.obratix.android.dc.buvid.file.BuvidRecord;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.json.JSONObject;

public class BuvidPrefs {
    /**
     * Returns null instead of throwing when the stored text is missing, is not JSON or lacks
     * either key, or when the key holds a non-String value.
     */
    public static BuvidRecord loadBuvidRecord(Context context) {
        String buvidJson = "";
        try {
            buvidJson = (String) getPref(context, "buvid", "");
            JSONObject object = new JSONObject(buvidJson);

            BuvidRecord record = new BuvidRecord();
            record.curBuvid = object.getString("curBuvid");
            record.oldBuvid = object.getString("oldBuvid");

            return record;
        } catch (Throwable e) {
        }
        return null;
    }

    /**
     * Returns "" for a null record or a JSON failure, which saveBuvid treats as nothing to write.
     */
    private static String serializeRecord(BuvidRecord record) {
        try {
            JSONObject object = new JSONObject();
            if (record != null) {
                object.put("oldBuvid", record.oldBuvid);
                object.put("curBuvid", record.curBuvid);
                return object.toString();
            }
        } catch (Throwable e) {
        }
        return "";
    }

    public static void saveBuvid(Context context, String buvid) {
        try {
            BuvidRecord record = new BuvidRecord();
            BuvidRecord old = loadBuvidRecord(context);
            // Rotates the pair: if the stored current value is "A", saving "B" gives old "A" and
            // current "B"; with no usable stored record, the first save puts the new value in
            // both.
            if (old == null || TextUtils.isEmpty(old.curBuvid)) {
                record.oldBuvid = buvid;
            } else {
                record.oldBuvid = old.curBuvid;
            }
            record.curBuvid = buvid;

            String json = serializeRecord(record);
            if(!TextUtils.isEmpty(json)) {
                putPref(context, "buvid", json);
            }
        } catch (Throwable e) {
        }
    }


    /**
     * 存储数据，优化apply的使用
     */
    public static void putPref(Context context, String key, Object value) {
        SharedPreferences.Editor editor = context.getSharedPreferences("config_data", Context.MODE_PRIVATE).edit();
        // Types other than the listed ones are stored as their toString text, so value must be
        // non-null.
        if (value instanceof String) {
            editor.putString(key, (String) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else {
            editor.putString(key, value.toString());
        }
        EditorApplier.applyOrCommit(editor);
    }

    /**
     * 删除相应的数据
     */
    public static void removePref(Context context, String key) {
        SharedPreferences.Editor editor = context.getSharedPreferences("config_data", Context.MODE_PRIVATE).edit();
        editor.remove(key);
        EditorApplier.applyOrCommit(editor);
    }

    /**
     * 读取相应的数据
     */
    public static Object getPref(Context context, String key, Object defaultObject) {

        SharedPreferences sp = context.getSharedPreferences("config_data", Context.MODE_PRIVATE);

        // Callers must pass a default of the type stored under the key; an unsupported or null
        // default returns null without reading.
        if (defaultObject instanceof String) {
            return sp.getString(key, (String) defaultObject);
        } else if (defaultObject instanceof Integer) {
            return sp.getInt(key, (Integer) defaultObject);
        } else if (defaultObject instanceof Boolean) {
            return sp.getBoolean(key, (Boolean) defaultObject);
        } else if (defaultObject instanceof Float) {
            return sp.getFloat(key, (Float) defaultObject);
        } else if (defaultObject instanceof Long) {
            return sp.getLong(key, (Long) defaultObject);
        } else {
            return null;
        }
    }

    /**
     * Uses the asynchronous Editor.apply when the runtime has it and the synchronous commit
     * otherwise.
     */
    private static class EditorApplier {
        /**
         * Looked up once at class initialization and reused for every edit.
         */
        private static final Method applyMethod = findApplyMethod();

        private static Method findApplyMethod() {
            try {
                Class<SharedPreferences.Editor> cls = SharedPreferences.Editor.class;
                return cls.getMethod("apply");
            } catch (NoSuchMethodException unused) {
                return null;
            }
        }

        static void applyOrCommit(SharedPreferences.Editor editor) {
            try {
                if (applyMethod != null) {
                    applyMethod.invoke(editor);
                    return;
                }
            } catch (IllegalArgumentException e) {

            } catch (IllegalAccessException e) {

            } catch (InvocationTargetException e) {

            }

            // Reached when apply is missing or its reflective call threw, so the edit is still
            // written.
            editor.commit();
        }
    }
}

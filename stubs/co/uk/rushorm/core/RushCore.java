// Stand-in for RushOrm (not served by any registry): opens the SQLite database and maps declared fields to TEXT columns.
package co.uk.rushorm.core;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import co.uk.rushorm.android.AndroidInitializeConfig;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

public final class RushCore {
    static final Object LOCK = new Object();
    private static final String DATABASE_NAME = "rush.db";
    private static SQLiteOpenHelper helper;

    private RushCore() {
    }

    public static void initialize(AndroidInitializeConfig config) {
        synchronized (LOCK) {
            if (helper != null) {
                helper.close();
            }
            Context context = config.getContext();
            helper = new SQLiteOpenHelper(context, DATABASE_NAME, null, 1) {
                @Override
                public void onCreate(SQLiteDatabase db) {
                }

                @Override
                public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                }
            };
            SQLiteDatabase db = helper.getWritableDatabase();
            for (Class<?> clazz : config.getClasses()) {
                StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS \"")
                        .append(tableName(clazz))
                        .append("\" (id INTEGER PRIMARY KEY AUTOINCREMENT");
                for (Field field : columns(clazz)) {
                    sql.append(", \"").append(field.getName()).append("\" TEXT");
                }
                db.execSQL(sql.append(")").toString());
            }
        }
    }

    static SQLiteDatabase database() {
        if (helper == null) {
            throw new IllegalStateException("RushCore.initialize has not been called");
        }
        return helper.getWritableDatabase();
    }

    static String tableName(Class<?> clazz) {
        return clazz.getSimpleName();
    }

    static List<Field> columns(Class<?> clazz) {
        List<Field> fields = new ArrayList<>();
        for (Field field : clazz.getDeclaredFields()) {
            int mods = field.getModifiers();
            if (Modifier.isStatic(mods) || Modifier.isTransient(mods) || field.isSynthetic()) {
                continue;
            }
            field.setAccessible(true);
            fields.add(field);
        }
        return fields;
    }
}

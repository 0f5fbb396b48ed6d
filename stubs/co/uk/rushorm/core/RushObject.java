// Stand-in for RushOrm (not served by any registry): stores each object's declared fields in SQLite.
package co.uk.rushorm.core;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import java.lang.reflect.Field;

public abstract class RushObject {
    private transient long rushId = -1;

    protected RushObject() {
    }

    public void save() {
        ContentValues values = new ContentValues();
        try {
            for (Field field : RushCore.columns(getClass())) {
                Object value = field.get(this);
                if (value == null) {
                    values.putNull(field.getName());
                } else {
                    values.put(field.getName(), String.valueOf(value));
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        String table = RushCore.tableName(getClass());
        synchronized (RushCore.LOCK) {
            SQLiteDatabase db = RushCore.database();
            if (rushId < 0) {
                // "id" lets a row with no values be inserted; it is ignored otherwise.
                rushId = db.insertOrThrow(table, "id", values);
            } else if (values.size() > 0) {
                db.update(table, values, "id = ?", new String[] {String.valueOf(rushId)});
            }
        }
    }

    public void delete() {
        if (rushId < 0) {
            return;
        }
        synchronized (RushCore.LOCK) {
            RushCore.database().delete(RushCore.tableName(getClass()), "id = ?",
                    new String[] {String.valueOf(rushId)});
        }
        rushId = -1;
    }

    long getRushId() {
        return rushId;
    }

    void setRushId(long id) {
        rushId = id;
    }
}

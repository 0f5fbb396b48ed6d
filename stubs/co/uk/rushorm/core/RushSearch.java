// Stand-in for RushOrm (not served by any registry): loads every stored row of a class back into new objects.
package co.uk.rushorm.core;

import android.database.Cursor;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class RushSearch {
    public RushSearch() {
    }

    public <T extends RushObject> List<T> find(Class<T> clazz) {
        List<Field> fields = RushCore.columns(clazz);
        List<T> result = new ArrayList<>();
        synchronized (RushCore.LOCK) {
            try (Cursor cursor = RushCore.database().query(RushCore.tableName(clazz), null,
                    null, null, null, null, "id ASC")) {
                while (cursor.moveToNext()) {
                    T item = newInstance(clazz);
                    item.setRushId(cursor.getLong(cursor.getColumnIndexOrThrow("id")));
                    for (Field field : fields) {
                        int index = cursor.getColumnIndex(field.getName());
                        String text = index < 0 || cursor.isNull(index) ? null : cursor.getString(index);
                        setField(item, field, text);
                    }
                    result.add(item);
                }
            }
        }
        return result;
    }

    private static <T> T newInstance(Class<T> clazz) {
        try {
            Constructor<T> constructor = clazz.getDeclaredConstructor();
            constructor.setAccessible(true);
            return constructor.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("No usable no-arg constructor for " + clazz, e);
        }
    }

    /** The stored classes keep their columns as String fields, so the text goes in as it is. */
    private static void setField(Object target, Field field, String text) {
        try {
            // Stores the column text as it is, so only String fields can be filled; RushOrm itself
            // converts stored values into numeric, boolean and other field types.
            field.set(target, text);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}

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

    private static void setField(Object target, Field field, String text) {
        Class<?> type = field.getType();
        try {
            if (text == null) {
                if (!type.isPrimitive()) {
                    field.set(target, null);
                }
            } else if (type == String.class) {
                field.set(target, text);
            } else if (type == int.class || type == Integer.class) {
                field.set(target, Integer.valueOf(text));
            } else if (type == long.class || type == Long.class) {
                field.set(target, Long.valueOf(text));
            } else if (type == double.class || type == Double.class) {
                field.set(target, Double.valueOf(text));
            } else if (type == float.class || type == Float.class) {
                field.set(target, Float.valueOf(text));
            } else if (type == boolean.class || type == Boolean.class) {
                field.set(target, Boolean.valueOf(text));
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}

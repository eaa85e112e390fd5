// Stand-in for the Aria ORM's DbEntity (shaded as downloads.aria.orm): a subclass's non-static
// fields without @DbIgnore are kept in SQLite, one table per class, created on first use.
package com.melsaro.sdk.downloads.aria.orm;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

public class DbEntity {

    // 该行在表中的 rowid，未保存时为 -1
    private long rowID = -1;

    /**
     * 保存：未保存过则插入，否则更新该行
     */
    public void save() {
        SQLiteDatabase db = table(getClass());
        ContentValues values = new ContentValues();
        try {
            for (Field field : columns(getClass())) {
                Object value = field.get(this);
                if (value == null) {
                    values.putNull(field.getName());
                } else if (value instanceof Boolean) {
                    values.put(field.getName(), (Boolean) value ? 1 : 0);
                } else if (value instanceof Double || value instanceof Float) {
                    values.put(field.getName(), ((Number) value).doubleValue());
                } else if (value instanceof Number) {
                    values.put(field.getName(), ((Number) value).longValue());
                } else {
                    values.put(field.getName(), value.toString());
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        if (rowID == -1 || db.update(getClass().getSimpleName(), values, "rowid=?", new String[]{rowID + ""}) == 0) {
            rowID = db.insert(getClass().getSimpleName(), null, values);
        }
    }

    /**
     * 删除该行
     */
    public void deleteData() {
        table(getClass()).delete(getClass().getSimpleName(), "rowid=?", new String[]{rowID + ""});
        rowID = -1;
    }

    /**
     * 读取该类的全部数据
     */
    public static <T extends DbEntity> List<T> findAllData(Class<T> clazz) {
        List<T> list = new ArrayList<>();
        Cursor cursor = table(clazz).rawQuery("SELECT rowid, * FROM " + clazz.getSimpleName(), null);
        try {
            while (cursor.moveToNext()) {
                T entity = clazz.newInstance();
                ((DbEntity) entity).rowID = cursor.getLong(0);
                for (Field field : columns(clazz)) {
                    int i = cursor.getColumnIndex(field.getName());
                    Class<?> type = field.getType();
                    if (cursor.isNull(i)) {
                        continue;
                    } else if (type == String.class) {
                        field.set(entity, cursor.getString(i));
                    } else if (type == boolean.class || type == Boolean.class) {
                        field.set(entity, cursor.getInt(i) != 0);
                    } else if (type == int.class || type == Integer.class) {
                        field.set(entity, cursor.getInt(i));
                    } else if (type == long.class || type == Long.class) {
                        field.set(entity, cursor.getLong(i));
                    } else if (type == float.class || type == Float.class) {
                        field.set(entity, cursor.getFloat(i));
                    } else if (type == double.class || type == Double.class) {
                        field.set(entity, cursor.getDouble(i));
                    }
                }
                list.add(entity);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        } finally {
            cursor.close();
        }
        return list;
    }

    /**
     * 需要保存的字段：子类中非静态、未标 @DbIgnore 的字段
     */
    private static List<Field> columns(Class<?> clazz) {
        List<Field> fields = new ArrayList<>();
        for (Class<?> c = clazz; c != DbEntity.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (!Modifier.isStatic(field.getModifiers()) && !field.isSynthetic()
                        && !field.isAnnotationPresent(DbIgnore.class)) {
                    field.setAccessible(true);
                    fields.add(field);
                }
            }
        }
        return fields;
    }

    /**
     * 该类的表不存在则创建，返回数据库
     */
    private static SQLiteDatabase table(Class<?> clazz) {
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(clazz.getSimpleName()).append(" (");
        List<Field> fields = columns(clazz);
        for (int i = 0; i < fields.size(); i++) {
            Class<?> type = fields.get(i).getType();
            String column = type == String.class ? " TEXT"
                    : type == float.class || type == double.class || type == Float.class || type == Double.class ? " REAL"
                    : " INTEGER";
            sql.append(i == 0 ? "" : ", ").append(fields.get(i).getName()).append(column);
        }
        DbHelper.db.execSQL(sql.append(")").toString());
        return DbHelper.db;
    }
}

// Stand-in for the host platform's DynamicObject: a property bag whose names compare case-insensitively.
package kd.bos.dataentity.entity;

import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

public class DynamicObject {

    private final DynamicObjectType dynamicObjectType;

    private final Map<String, Object> values = new LinkedHashMap<>();

    public DynamicObject(DynamicObjectType dynamicObjectType) {
        this.dynamicObjectType = dynamicObjectType;
    }

    public DynamicObjectType getDynamicObjectType() {
        return dynamicObjectType;
    }

    /**
     * A dotted name reads the property of exactly that name first, else walks into the referenced
     * object; a reference held as a bare number answers ".id" with that number.
     */
    public Object get(String name) {
        String key = name.trim().toLowerCase(Locale.ROOT);
        int dot = key.indexOf('.');
        if (values.containsKey(key) || dot < 0) {
            return values.get(key);
        }
        Object ref = get(key.substring(0, dot));
        String rest = key.substring(dot + 1);
        if (ref instanceof DynamicObject) {
            return ((DynamicObject) ref).get(rest);
        }
        return ref instanceof Number && "id".equals(rest) ? ref : null;
    }

    public void set(String name, Object value) {
        values.put(name.trim().toLowerCase(Locale.ROOT), value);
    }

    public String getString(String name) {
        Object value = get(name);
        return value == null ? null : String.valueOf(value);
    }

    public long getLong(String name) {
        Object value = get(name);
        if (value == null) {
            return 0L;
        }
        return value instanceof String ? Long.parseLong((String) value) : ((Number) value).longValue();
    }

    public int getInt(String name) {
        return (int) getLong(name);
    }

    public boolean getBoolean(String name) {
        Object value = get(name);
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        return value != null && ("1".equals(value.toString()) || "true".equals(value.toString()));
    }

    public Date getDate(String name) {
        return (Date) get(name);
    }

    /**
     * An absent collection is created empty, typed after its name, and kept.
     */
    public DynamicObjectCollection getDynamicObjectCollection(String name) {
        Object value = get(name);
        if (value == null) {
            value = new DynamicObjectCollection(new DynamicObjectType(name));
            set(name, value);
        }
        return (DynamicObjectCollection) value;
    }

    /**
     * The properties by lower-case name, for the stand-ins that copy or store rows.
     */
    public Map<String, Object> getValues() {
        return values;
    }

    /**
     * A deep copy: referenced objects and collections are copied too.
     */
    public DynamicObject copy() {
        DynamicObject copy = new DynamicObject(dynamicObjectType);
        values.forEach((key, value) -> copy.values.put(key, copyValue(value)));
        return copy;
    }

    public static Object copyValue(Object value) {
        if (value instanceof DynamicObject) {
            return ((DynamicObject) value).copy();
        }
        if (value instanceof DynamicObjectCollection) {
            DynamicObjectCollection source = (DynamicObjectCollection) value;
            DynamicObjectCollection copy = new DynamicObjectCollection(source.getDynamicObjectType());
            source.forEach(row -> copy.add(row.copy()));
            return copy;
        }
        return value;
    }

    @Override
    public String toString() {
        return values.toString();
    }
}

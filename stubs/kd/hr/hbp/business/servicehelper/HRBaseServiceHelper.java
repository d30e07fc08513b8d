// Stand-in for the host platform's data service: keeps the one in-memory store, rows per entity name, by id.
package kd.hr.hbp.business.servicehelper;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.MainEntityType;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;

public class HRBaseServiceHelper {

    private static Map<String, TreeMap<Long, DynamicObject>> store = new HashMap<>();

    private final String entityName;

    public HRBaseServiceHelper(String entityName) {
        this.entityName = entityName;
    }

    /**
     * A copy of the whole store, as a transaction notes it at its start.
     */
    public static Map<String, TreeMap<Long, DynamicObject>> copyStore() {
        Map<String, TreeMap<Long, DynamicObject>> copy = new HashMap<>();
        store.forEach((entity, rows) -> {
            TreeMap<Long, DynamicObject> rowsCopy = new TreeMap<>();
            rows.forEach((id, row) -> rowsCopy.put(id, row.copy()));
            copy.put(entity, rowsCopy);
        });
        return copy;
    }

    @SuppressWarnings("unchecked")
    public static void restoreStore(Map<String, ?> snapshot) {
        store = (Map<String, TreeMap<Long, DynamicObject>>) snapshot;
    }

    /**
     * Empties the store, for tests that start from nothing.
     */
    public static void resetStore() {
        store = new HashMap<>();
    }

    /**
     * The listed fields of a row, under the listed names.
     */
    public static DynamicObject select(DynamicObject row, String selectProperties) {
        DynamicObject selected = new DynamicObject(row.getDynamicObjectType());
        for (String field : selectProperties.split(",")) {
            selected.set(field, DynamicObject.copyValue(row.get(field)));
        }
        return selected;
    }

    private TreeMap<Long, DynamicObject> rows() {
        return store.computeIfAbsent(entityName, name -> new TreeMap<>());
    }

    public DynamicObject generateEmptyDynamicObject() {
        return new DynamicObject(new MainEntityType(entityName));
    }

    public DynamicObject[] loadDynamicObjectArray(QFilter[] filters) {
        return rows().values().stream().filter(row -> Arrays.stream(filters).allMatch(filter -> filter.test(row)))
                .map(DynamicObject::copy).toArray(DynamicObject[]::new);
    }

    public DynamicObject loadDynamicObject(QFilter[] filters) {
        DynamicObject[] rows = loadDynamicObjectArray(filters);
        return rows.length == 0 ? null : rows[0];
    }

    public DynamicObject[] queryOriginalArray(String selectProperties, QFilter[] filters) {
        return Arrays.stream(loadDynamicObjectArray(filters)).map(row -> select(row, selectProperties)).toArray(DynamicObject[]::new);
    }

    public DynamicObject[] query(String selectProperties, QFilter[] filters) {
        return queryOriginalArray(selectProperties, filters);
    }

    public DynamicObjectCollection queryOriginalCollection(String selectProperties, QFilter[] filters) {
        DynamicObjectCollection collection = new DynamicObjectCollection(new MainEntityType(entityName));
        collection.addAll(Arrays.asList(queryOriginalArray(selectProperties, filters)));
        return collection;
    }

    public DynamicObject queryOriginalOne(String selectProperties, QFilter[] filters) {
        DynamicObject[] rows = queryOriginalArray(selectProperties, filters);
        return rows.length == 0 ? null : rows[0];
    }

    public DynamicObject queryOriginalOne(String selectProperties, QFilter filter) {
        return queryOriginalOne(selectProperties, filter.toArray());
    }

    public DynamicObject queryOne(String selectProperties, QFilter[] filters) {
        return queryOriginalOne(selectProperties, filters);
    }

    public int count(String entityName, QFilter[] filters) {
        return new HRBaseServiceHelper(entityName).loadDynamicObjectArray(filters).length;
    }

    /**
     * A row whose id is 0 gets a new id; for an existing id the given properties are written over
     * the stored row.
     */
    public DynamicObject[] save(DynamicObject[] objects) {
        for (DynamicObject object : objects) {
            if (object.getLong("id") == 0) {
                object.set("id", ORM.create().genLongId(entityName));
            }
            DynamicObject stored = rows().get(object.getLong("id"));
            if (stored == null) {
                rows().put(object.getLong("id"), object.copy());
            } else {
                object.getValues().forEach((key, value) -> stored.set(key, DynamicObject.copyValue(value)));
            }
        }
        return objects;
    }

    public DynamicObject saveOne(DynamicObject object) {
        return save(new DynamicObject[]{object})[0];
    }

    public DynamicObject[] update(DynamicObject[] objects) {
        return save(objects);
    }

    public void delete(Object[] ids) {
        for (Object id : ids) {
            rows().remove(((Number) id).longValue());
        }
    }

    public void deleteOne(Object id) {
        delete(new Object[]{id});
    }

    public void deleteByFilter(QFilter[] filters) {
        rows().values().removeIf(row -> Arrays.stream(filters).allMatch(filter -> filter.test(row)));
    }
}

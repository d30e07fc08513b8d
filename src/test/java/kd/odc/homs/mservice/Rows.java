/*
 * Builds rows and maps from alternating name/value arguments and wraps a payload into a message.
 * save, all and byId each reach the store through a new HRBaseServiceHelper for the entity.
 */
package kd.odc.homs.mservice;

import java.io.Serializable;
import java.util.HashMap;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * Rows, maps and messages for the tests, as the host hands them in.
 */
final class Rows {

    private Rows() {
    }

    /**
     * Pairs alternate a String name and its value, as in row("id", 51L, "org", 100L). An odd count
     * throws ArrayIndexOutOfBoundsException on the last name, and a non-String name throws
     * ClassCastException.
     */
    static DynamicObject row(Object... pairs) {
        DynamicObject row = new DynamicObject(new DynamicObjectType("row"));
        for (int index = 0; index < pairs.length; index += 2) {
            row.set((String) pairs[index], pairs[index + 1]);
        }
        return row;
    }

    /**
     * Same pairing rule as row; a repeated name keeps its last value.
     */
    static HashMap<String, Object> map(Object... pairs) {
        HashMap<String, Object> map = new HashMap<>();
        for (int index = 0; index < pairs.length; index += 2) {
            map.put((String) pairs[index], pairs[index + 1]);
        }
        return map;
    }

    static void save(String entity, DynamicObject... rows) {
        new HRBaseServiceHelper(entity).save(rows);
    }

    static DynamicObject[] all(String entity) {
        // No filters are passed, and the tests treat the result as the entity's whole table,
        // indexed by position.
        return new HRBaseServiceHelper(entity).loadDynamicObjectArray(new QFilter[0]);
    }

    static DynamicObject byId(String entity, long id) {
        return new HRBaseServiceHelper(entity).loadDynamicObject(new QFilter("id", "=", id).toArray());
    }

    /**
     * A message as the host delivers it, the content under the given name.
     */
    static DynamicObject message(String contentName, Serializable content) {
        DynamicObject message = new DynamicObject(new DynamicObjectType("message"));
        message.set("number", "MSG-1");
        message.set("msgsubno", "1");
        // The content must be Serializable, which is why callers wrap Arrays.asList in a new
        // ArrayList; a null content is stored as null rather than serialized.
        message.set(contentName, content == null ? null : SerializationUtils.serializeToBase64(content));
        return message;
    }
}

// Stand-in for the business platform's business data service (kd.bos): loads whole objects from the in-memory store.
package kd.bos.servicehelper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.MainEntityType;
import kd.bos.orm.query.QFilter;
import kd.bos.param.ParameterUtils;
import kd.bos.stub.Schema;
import kd.bos.stub.Store;

public class BusinessDataServiceHelper {

    public static Map<Object, DynamicObject> loadFromCache(Object[] pks, String entityNumber) {
        Map<Object, DynamicObject> result = new LinkedHashMap<>();
        for (DynamicObject obj : load(pks, Schema.type(entityNumber))) {
            result.put(obj.getPkValue(), obj);
        }
        return result;
    }

    public static Map<Object, DynamicObject> loadFromCache(String entityNumber, QFilter[] filters) {
        return loadFromCache(entityNumber, null, filters, null);
    }

    public static Map<Object, DynamicObject> loadFromCache(String entityNumber, String selectFields,
            QFilter[] filters) {
        return loadFromCache(entityNumber, selectFields, filters, null);
    }

    /**
     * selectFields is ignored in this stub, so whole stored objects come back; the platform loads
     * only the listed properties.
     */
    public static Map<Object, DynamicObject> loadFromCache(String entityNumber, String selectFields,
            QFilter[] filters, String orderBy) {
        Map<Object, DynamicObject> result = new LinkedHashMap<>();
        for (DynamicObject obj : Store.load(entityNumber, filters, orderBy)) {
            result.put(obj.getPkValue(), obj);
        }
        return result;
    }

    public static DynamicObject loadSingleFromCache(Object pk, String entityNumber) {
        return Store.loadById(entityNumber, pk);
    }

    public static DynamicObject loadSingleFromCache(String entityNumber, QFilter[] filters) {
        return loadSingle(entityNumber, null, filters);
    }

    public static DynamicObject loadSingleFromCache(String entityNumber, String selectFields, QFilter[] filters) {
        return loadSingle(entityNumber, selectFields, filters);
    }

    public static DynamicObject loadSingle(Object pk, String entityNumber) {
        return Store.loadById(entityNumber, pk);
    }

    public static DynamicObject loadSingle(String entityNumber, String selectFields, QFilter[] filters) {
        List<DynamicObject> objs = Store.load(entityNumber, filters, null);
        return objs.isEmpty() ? null : objs.get(0);
    }

    public static DynamicObject[] load(Object[] pks, DynamicObjectType type) {
        List<DynamicObject> objs = new ArrayList<>();
        for (Object pk : pks) {
            DynamicObject obj = Store.loadById(type.getName(), pk);
            if (obj != null) {
                objs.add(obj);
            }
        }
        return objs.toArray(new DynamicObject[0]);
    }

    public static DynamicObject[] load(String entityNumber, String selectFields, QFilter[] filters) {
        return Store.load(entityNumber, filters, null).toArray(new DynamicObject[0]);
    }

    /** A new object of the entity with its schema defaults. */
    public static DynamicObject newDynamicObject(String entityNumber) {
        MainEntityType type = Schema.type(entityNumber);
        return ParameterUtils.createDefaultEntity(type, (DynamicObject) type.createInstance());
    }
}

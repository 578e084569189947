// Stand-in for the business platform's data object (kd.bos): a map-backed object of a schema type that remembers what was set.
package kd.bos.dataentity.entity;

import java.math.BigDecimal;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.stub.Store;

public class DynamicObject {

    private final DynamicObjectType type;
    private final Map<String, Object> values = new LinkedHashMap<>();
    private final Set<String> changed = new LinkedHashSet<>();
    private boolean stored;

    public DynamicObject(DynamicObjectType type) {
        this.type = type;
    }

    public DynamicObjectType getDynamicObjectType() {
        return type;
    }

    public Object getPkValue() {
        Object id = values.get("id");
        return id == null ? Long.valueOf(0L) : id;
    }

    /**
     * The value of a property: a literal key first (query rows, aliases), then a reference (as an object,
     * read from the store when first asked), an entry (a live collection), then a path through references.
     */
    public Object get(String prop) {
        if (values.containsKey(prop)) {
            return values.get(prop);
        }
        if (type != null) {
            String target = type.getRefTarget(prop);
            if (target != null) {
                Object id = values.get(prop + "_id");
                DynamicObject ref = id == null ? null : Store.loadById(target, id);
                values.put(prop, ref);
                return ref;
            }
            DynamicObjectType entryType = type.getEntryType(prop);
            if (entryType != null) {
                DynamicObjectCollection rows = new DynamicObjectCollection(entryType);
                values.put(prop, rows);
                return rows;
            }
        }
        int dot = prop.indexOf('.');
        if (dot > 0) {
            String head = prop.substring(0, dot);
            String rest = prop.substring(dot + 1);
            if ("id".equals(rest) && type != null && type.getRefTarget(head) != null) {
                return refId(head);
            }
            Object headValue = get(head);
            if (headValue instanceof DynamicObject) {
                return ((DynamicObject) headValue).get(rest);
            }
        }
        return null;
    }

    /**
     * Sets a property. A reference takes an object or an id of any type; {@code x_id} sets the id of reference x.
     */
    public void set(String prop, Object value) {
        if (type != null) {
            if (prop.endsWith("_id")) {
                String base = prop.substring(0, prop.length() - 3);
                if (type.getRefTarget(base) != null) {
                    values.put(prop, Store.normId(value));
                    values.remove(base);
                    changed.add(base);
                    return;
                }
            }
            if (type.getRefTarget(prop) != null) {
                if (value instanceof DynamicObject) {
                    values.put(prop, value);
                } else {
                    values.remove(prop);
                }
                values.put(prop + "_id", Store.normId(value));
                changed.add(prop);
                return;
            }
        }
        values.put(prop, value);
        changed.add(prop);
    }

    public String getString(String prop) {
        Object v = raw(prop);
        if (v == null) {
            return null;
        }
        if (v instanceof BigDecimal) {
            return ((BigDecimal) v).toPlainString();
        }
        return v.toString();
    }

    public long getLong(String prop) {
        BigDecimal v = Store.toNumber(raw(prop));
        return v == null ? 0L : v.longValue();
    }

    public int getInt(String prop) {
        BigDecimal v = Store.toNumber(raw(prop));
        return v == null ? 0 : v.intValue();
    }

    public BigDecimal getBigDecimal(String prop) {
        BigDecimal v = Store.toNumber(raw(prop));
        return v == null ? BigDecimal.ZERO : v;
    }

    public boolean getBoolean(String prop) {
        return Store.toBoolean(raw(prop));
    }

    public Date getDate(String prop) {
        return Store.toDate(raw(prop));
    }

    public DynamicObject getDynamicObject(String prop) {
        Object v = get(prop);
        return v instanceof DynamicObject ? (DynamicObject) v : null;
    }

    public DynamicObjectCollection getDynamicObjectCollection(String prop) {
        Object v = get(prop);
        if (v instanceof DynamicObjectCollection) {
            return (DynamicObjectCollection) v;
        }
        DynamicObjectCollection rows = new DynamicObjectCollection();
        if (v instanceof Collection) {
            for (Object o : (Collection<?>) v) {
                if (o instanceof DynamicObject) {
                    rows.add((DynamicObject) o);
                }
            }
        }
        values.put(prop, rows);
        return rows;
    }

    /** The value getters convert: a reference gives its id. */
    private Object raw(String prop) {
        if (type != null && type.getRefTarget(prop) != null) {
            return refId(prop);
        }
        Object v = get(prop);
        return v instanceof DynamicObject ? ((DynamicObject) v).getPkValue() : v;
    }

    private Object refId(String prop) {
        if (values.containsKey(prop + "_id")) {
            return values.get(prop + "_id");
        }
        Object ref = values.get(prop);
        return ref instanceof DynamicObject ? ((DynamicObject) ref).getPkValue() : null;
    }

    /** Stand-in internal (kd.bos.stub.Store): the property values. */
    public Map<String, Object> values() {
        return values;
    }

    /** Stand-in internal (kd.bos.stub.Store): the properties set since the object was loaded or saved. */
    public Set<String> changedProperties() {
        return changed;
    }

    /** Stand-in internal (kd.bos.stub.Store): whether the object was read from or written to the store. */
    public boolean isStored() {
        return stored;
    }

    /** Stand-in internal (kd.bos.stub.Store): marks the object as matching the store. */
    public void markStored() {
        stored = true;
        changed.clear();
        for (Object v : values.values()) {
            if (v instanceof DynamicObjectCollection) {
                ((DynamicObjectCollection) v).markStored();
            }
        }
    }
}

// Stand-in for the business platform's entry/row collection (kd.bos): a live, typed list of data objects.
package kd.bos.dataentity.entity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

public class DynamicObjectCollection extends ArrayList<DynamicObject> {

    private static final long serialVersionUID = 1L;

    private final DynamicObjectType type;
    private transient List<DynamicObject> storedRows = new ArrayList<>();

    public DynamicObjectCollection() {
        this(null);
    }

    public DynamicObjectCollection(DynamicObjectType type) {
        this.type = type;
    }

    public DynamicObjectType getDynamicObjectType() {
        return type;
    }

    /** A new row of this collection's type with its defaults, already appended. */
    public DynamicObject addNew() {
        DynamicObject row = new DynamicObject(type);
        if (type != null) {
            for (Map.Entry<String, Object> e : type.getDefaults().entrySet()) {
                row.set(e.getKey(), e.getValue());
            }
        }
        add(row);
        return row;
    }

    /** Stand-in internal (kd.bos.stub.Store): whether rows were added, removed, replaced or changed since the last load/save. */
    public boolean isModified() {
        if (size() != storedRows.size()) {
            return true;
        }
        for (int i = 0; i < size(); i++) {
            DynamicObject row = get(i);
            if (row != storedRows.get(i) || !row.isStored() || !row.changedProperties().isEmpty()) {
                return true;
            }
            for (Object v : row.values().values()) {
                if (v instanceof DynamicObjectCollection && ((DynamicObjectCollection) v).isModified()) {
                    return true;
                }
            }
        }
        return false;
    }

    void markStored() {
        storedRows = new ArrayList<>(this);
        for (DynamicObject row : this) {
            row.markStored();
        }
    }
}

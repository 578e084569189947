// Stand-in for the business platform's main entity metadata (kd.bos): an entity type of the stand-in schema.
package kd.bos.entity;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;

public class MainEntityType extends DynamicObjectType {

    public MainEntityType(String name, Map<String, String> refs, Map<String, Object> defaults,
            Map<String, DynamicObjectType> entries) {
        super(name, refs, defaults, entries);
    }

    /** A new empty object of this entity (no defaults filled). */
    public Object createInstance() {
        return new DynamicObject(this);
    }
}

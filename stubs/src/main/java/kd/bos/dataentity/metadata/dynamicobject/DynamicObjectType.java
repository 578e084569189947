// Stand-in for the business platform's data entity type (kd.bos): an entity or entry type read from the stand-in schema.
package kd.bos.dataentity.metadata.dynamicobject;

import java.util.Collections;
import java.util.Map;

public class DynamicObjectType {

    private final String name;
    private final Map<String, String> refs;
    private final Map<String, Object> defaults;
    private final Map<String, DynamicObjectType> entries;

    public DynamicObjectType(String name, Map<String, String> refs, Map<String, Object> defaults,
            Map<String, DynamicObjectType> entries) {
        this.name = name;
        this.refs = refs == null ? Collections.<String, String>emptyMap() : refs;
        this.defaults = defaults == null ? Collections.<String, Object>emptyMap() : defaults;
        this.entries = entries == null ? Collections.<String, DynamicObjectType>emptyMap() : entries;
    }

    /** Entity number (or entry name for an entry type). */
    public String getName() {
        return name;
    }

    /** Target entity of a reference property, or null when the property is not a reference. */
    public String getRefTarget(String prop) {
        return refs.get(prop);
    }

    /** Row type of an entry property, or null when the property is not an entry. */
    public DynamicObjectType getEntryType(String prop) {
        return entries.get(prop);
    }

    public Map<String, Object> getDefaults() {
        return defaults;
    }
}

// Stand-in for the business platform's parameter utility (kd.bos): fills the schema defaults into an object.
package kd.bos.param;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.MainEntityType;

public class ParameterUtils {

    public static DynamicObject createDefaultEntity(MainEntityType type, DynamicObject instance) {
        for (Map.Entry<String, Object> e : type.getDefaults().entrySet()) {
            instance.set(e.getKey(), e.getValue());
        }
        return instance;
    }
}

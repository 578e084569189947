// Stand-in-only schema of the business platform stand-in (kd.bos): references, entries and defaults read from JSON resources.
package kd.bos.stub;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.MainEntityType;

public final class Schema {

    /**
     * Entity types are built only from these classpath JSON files, a file that is absent is
     * skipped, and an entity declared in both takes the later file's declaration, whereas the
     * platform builds entity types from its own entity metadata.
     */
    private static final String[] RESOURCES = {"mal-schema.json", "stub-schema.json"};
    private static Map<String, JSONObject> declarations;
    private static final Map<String, MainEntityType> TYPES = new HashMap<>();

    private Schema() {
    }

    /** The type of an entity; an undeclared entity has plain properties only. */
    public static synchronized MainEntityType type(String entity) {
        MainEntityType type = TYPES.get(entity);
        if (type == null) {
            JSONObject decl = declarations().get(entity);
            type = new MainEntityType(entity, refs(decl), defaults(decl), entries(decl));
            TYPES.put(entity, type);
        }
        return type;
    }

    private static DynamicObjectType entryType(String name, JSONObject decl) {
        return new DynamicObjectType(name, refs(decl), defaults(decl), entries(decl));
    }

    private static Map<String, String> refs(JSONObject decl) {
        Map<String, String> refs = new HashMap<>();
        JSONObject node = decl == null ? null : decl.getJSONObject("refs");
        if (node != null) {
            for (String key : node.keySet()) {
                refs.put(key, node.getString(key));
            }
        }
        return refs;
    }

    private static Map<String, Object> defaults(JSONObject decl) {
        Map<String, Object> defaults = new LinkedHashMap<>();
        JSONObject node = decl == null ? null : decl.getJSONObject("defaults");
        if (node != null) {
            defaults.putAll(node);
        }
        return defaults;
    }

    private static Map<String, DynamicObjectType> entries(JSONObject decl) {
        Map<String, DynamicObjectType> entries = new HashMap<>();
        JSONObject node = decl == null ? null : decl.getJSONObject("entries");
        if (node != null) {
            for (String key : node.keySet()) {
                entries.put(key, entryType(key, node.getJSONObject(key)));
            }
        }
        return entries;
    }

    private static Map<String, JSONObject> declarations() {
        if (declarations == null) {
            declarations = new HashMap<>();
            for (String resource : RESOURCES) {
                try (InputStream in = Schema.class.getClassLoader().getResourceAsStream(resource)) {
                    if (in == null) {
                        continue;
                    }
                    JSONObject all = JSON.parseObject(readAll(in));
                    for (String entity : all.keySet()) {
                        declarations.put(entity, all.getJSONObject(entity));
                    }
                } catch (IOException e) {
                    throw new IllegalStateException("cannot read schema " + resource, e);
                }
            }
        }
        return declarations;
    }

    static String readAll(InputStream in) throws IOException {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }
}

// Stand-in-only data loader of the business platform stand-in (kd.bos): fills the in-memory store from a JSON data file.
package kd.bos.stub;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

public final class DataLoader {

    private DataLoader() {
    }

    /** Empties the store. */
    public static void clear() {
        Store.clear();
    }

    /**
     * Clears the store and loads a data file (a file path, else a classpath resource) through the save path:
     * {"context": {"userId", "orgId", "tenantId", "accountId"}, "data": {"entity": [row, ...]}}.
     */
    public static void load(String file) {
        // Clearing and reloading here replaces every row in the store, and the context block
        // writes user, org, tenant and account straight onto RequestContext, values that the
        // platform takes from the signed-in session.
        JSONObject doc = JSON.parseObject(read(file), Feature.OrderedField);
        Store.clear();
        JSONObject context = doc.getJSONObject("context");
        if (context != null) {
            RequestContext ctx = RequestContext.get();
            if (context.containsKey("userId")) {
                ctx.setCurrUserId(context.getLongValue("userId"));
            }
            if (context.containsKey("orgId")) {
                ctx.setOrgId(context.getLongValue("orgId"));
            }
            if (context.containsKey("tenantId")) {
                ctx.setTenantId(context.getString("tenantId"));
            }
            if (context.containsKey("accountId")) {
                ctx.setAccountId(context.getString("accountId"));
            }
        }
        JSONObject data = doc.getJSONObject("data");
        if (data == null) {
            return;
        }
        for (String entity : data.keySet()) {
            JSONArray rows = data.getJSONArray(entity);
            for (int i = 0; i < rows.size(); i++) {
                DynamicObject obj = BusinessDataServiceHelper.newDynamicObject(entity);
                fill(obj, rows.getJSONObject(i));
                SaveServiceHelper.save(new DynamicObject[] {obj});
            }
        }
    }

    private static void fill(DynamicObject obj, Map<String, Object> row) {
        for (Map.Entry<String, Object> e : row.entrySet()) {
            String key = e.getKey();
            Object value = e.getValue();
            if (obj.getDynamicObjectType().getEntryType(key) != null && value instanceof List) {
                DynamicObjectCollection entries = obj.getDynamicObjectCollection(key);
                for (Object entryRow : (List<?>) value) {
                    @SuppressWarnings("unchecked")
                    Map<String, Object> entryValues = (Map<String, Object>) entryRow;
                    fill(entries.addNew(), entryValues);
                }
            } else {
                obj.set(key, value);
            }
        }
    }

    private static String read(String file) {
        File f = new File(file);
        try (InputStream in = f.isFile() ? new FileInputStream(f)
            : DataLoader.class.getClassLoader().getResourceAsStream(file.startsWith("/") ? file.substring(1) : file)) {
            if (in == null) {
                throw new IllegalArgumentException("no data file " + file);
            }
            return Schema.readAll(in);
        } catch (IOException e) {
            throw new IllegalStateException("cannot read data file " + file, e);
        }
    }
}

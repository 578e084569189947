// Stand-in-only in-memory data store of the business platform stand-in (kd.bos): rows by entity and id, queries, loads and saves.
package kd.bos.stub;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.orm.query.QFilter;

public final class Store {

    private static final Pattern INTEGER = Pattern.compile("-?\\d{1,19}");
    private static final Pattern NUMBER = Pattern.compile("[-+]?(\\d+\\.?\\d*|\\.\\d+)([eE][-+]?\\d+)?");
    private static final long FIRST_ID = 1000000L;
    private static final long EXPLICIT_ID_LIMIT = 1000000000L;

    /**
     * Every table lives only in this static map, so all rows vanish when clear runs or the process
     * exits, unlike the platform's data services, which read and write a database.
     */
    private static final Map<String, Map<Object, Map<String, Object>>> TABLES = new HashMap<>();
    private static long nextId = FIRST_ID;

    private Store() {
    }

    /** Empties the store. */
    public static synchronized void clear() {
        TABLES.clear();
        nextId = FIRST_ID;
    }

    // ------------------------------------------------------------------ loads

    /** The whole object with that id, or null. */
    public static synchronized DynamicObject loadById(String entity, Object id) {
        Map<String, Object> row = table(entity).get(normId(id));
        return row == null ? null : toObject(Schema.type(entity), row);
    }

    /** Whole objects matching all filters; header order-by items sort the objects, entry items the rows inside each. */
    public static synchronized List<DynamicObject> load(String entity, QFilter[] filters, String orderBy) {
        DynamicObjectType type = Schema.type(entity);
        List<Map<String, Object>> headers = new ArrayList<>();
        for (Map<String, Object> header : table(entity).values()) {
            if (test(type, header, Collections.<String, Map<String, Object>>emptyMap(), filters)) {
                headers.add(header);
            }
        }
        List<String[]> headerOrder = new ArrayList<>();
        List<String[]> entryOrder = new ArrayList<>();
        for (String[] item : parseOrderBy(orderBy)) {
            int dot = item[0].indexOf('.');
            if (dot > 0 && type.getEntryType(item[0].substring(0, dot)) != null) {
                entryOrder.add(item);
            } else {
                headerOrder.add(item);
            }
        }
        if (!headerOrder.isEmpty()) {
            final List<String[]> order = headerOrder;
            final DynamicObjectType t = type;
            Collections.sort(headers, new Comparator<Map<String, Object>>() {
                @Override
                public int compare(Map<String, Object> a, Map<String, Object> b) {
                    for (String[] item : order) {
                        int c = compareNullsFirst(first(t, a, item[0], null), first(t, b, item[0], null));
                        if (c != 0) {
                            return "desc".equals(item[1]) ? -c : c;
                        }
                    }
                    return 0;
                }
            });
        }
        List<DynamicObject> result = new ArrayList<>();
        for (Map<String, Object> header : headers) {
            DynamicObject obj = toObject(type, header);
            for (final String[] item : entryOrder) {
                int dot = item[0].indexOf('.');
                final String field = item[0].substring(dot + 1);
                DynamicObjectCollection rows = obj.getDynamicObjectCollection(item[0].substring(0, dot));
                Collections.sort(rows, new Comparator<DynamicObject>() {
                    @Override
                    public int compare(DynamicObject a, DynamicObject b) {
                        int c = compareNullsFirst(a.get(field), b.get(field));
                        return "desc".equals(item[1]) ? -c : c;
                    }
                });
                obj.markStored();
            }
            result.add(obj);
        }
        return result;
    }

    // ---------------------------------------------------------------- queries

    /**
     * Flat rows: one per header times the rows of each entry the select names (sibling entries cross, nested
     * entries within their parent row, an empty entry gives one row of nulls); columns named by alias or path.
     */
    public static synchronized List<DynamicObject> query(String entity, String selectFields, QFilter[] filters,
            String orderBy) {
        final DynamicObjectType type = Schema.type(entity);
        List<String[]> columns = new ArrayList<>();
        Map<String, DynamicObjectType> selectedEntries = new LinkedHashMap<>();
        for (String item : selectFields == null ? new String[0] : selectFields.split(",")) {
            String text = item.trim();
            if (text.isEmpty()) {
                continue;
            }
            String[] parts = text.split("\\s+");
            String path = parts[0];
            String alias = parts.length > 1 ? parts[parts.length - 1] : path;
            columns.add(new String[] {path, alias});
            DynamicObjectType t = type;
            String prefix = "";
            for (String seg : path.split("\\.")) {
                DynamicObjectType entryType = t.getEntryType(seg);
                if (entryType == null) {
                    break;
                }
                prefix = prefix.isEmpty() ? seg : prefix + "." + seg;
                selectedEntries.put(prefix, entryType);
                t = entryType;
            }
        }
        final List<String[]> order = parseOrderBy(orderBy);
        final List<Object[]> matches = new ArrayList<>();
        for (Map<String, Object> header : table(entity).values()) {
            List<Map<String, Map<String, Object>>> bindings = new ArrayList<>();
            bindings.add(new HashMap<String, Map<String, Object>>());
            bindings = bind(header, "", selectedEntries, bindings);
            for (Map<String, Map<String, Object>> bound : bindings) {
                if (test(type, header, bound, filters)) {
                    matches.add(new Object[] {header, bound});
                }
            }
        }
        if (!order.isEmpty()) {
            Collections.sort(matches, new Comparator<Object[]>() {
                @Override
                @SuppressWarnings("unchecked")
                public int compare(Object[] a, Object[] b) {
                    for (String[] item : order) {
                        int c = compareNullsFirst(
                            first(type, (Map<String, Object>) a[0], item[0], (Map<String, Map<String, Object>>) a[1]),
                            first(type, (Map<String, Object>) b[0], item[0], (Map<String, Map<String, Object>>) b[1]));
                        if (c != 0) {
                            return "desc".equals(item[1]) ? -c : c;
                        }
                    }
                    return 0;
                }
            });
        }
        DynamicObjectType rowType = new DynamicObjectType(entity, null, null, null);
        List<DynamicObject> rows = new ArrayList<>();
        for (Object[] match : matches) {
            @SuppressWarnings("unchecked")
            Map<String, Object> header = (Map<String, Object>) match[0];
            @SuppressWarnings("unchecked")
            Map<String, Map<String, Object>> bound = (Map<String, Map<String, Object>>) match[1];
            DynamicObject row = new DynamicObject(rowType);
            for (String[] column : columns) {
                row.values().put(column[1], copy(first(type, header, column[0], bound)));
            }
            rows.add(row);
        }
        return rows;
    }

    private static List<Map<String, Map<String, Object>>> bind(Map<String, Object> header, String prefix,
            Map<String, DynamicObjectType> selectedEntries, List<Map<String, Map<String, Object>>> in) {
        List<Map<String, Map<String, Object>>> current = in;
        for (String entryPath : selectedEntries.keySet()) {
            int dot = entryPath.lastIndexOf('.');
            String parent = dot < 0 ? "" : entryPath.substring(0, dot);
            if (!parent.equals(prefix)) {
                continue;
            }
            String name = entryPath.substring(dot + 1);
            List<Map<String, Map<String, Object>>> next = new ArrayList<>();
            for (Map<String, Map<String, Object>> bound : current) {
                Map<String, Object> parentRow = prefix.isEmpty() ? header : bound.get(prefix);
                List<Map<String, Object>> rows = parentRow == null ? Collections.<Map<String, Object>>emptyList()
                    : rows(parentRow.get(name));
                if (rows.isEmpty()) {
                    Map<String, Map<String, Object>> b = new HashMap<>(bound);
                    b.put(entryPath, null);
                    next.add(b);
                }
                for (Map<String, Object> row : rows) {
                    Map<String, Map<String, Object>> b = new HashMap<>(bound);
                    b.put(entryPath, row);
                    next.add(b);
                }
            }
            current = bind(header, entryPath, selectedEntries, next);
        }
        return current;
    }

    private static boolean test(final DynamicObjectType type, final Map<String, Object> header,
            final Map<String, Map<String, Object>> bound, QFilter[] filters) {
        if (filters == null) {
            return true;
        }
        for (QFilter filter : filters) {
            if (filter != null && !filter.test(path -> values(type, header, path, bound))) {
                return false;
            }
        }
        return true;
    }

    private static Object first(DynamicObjectType type, Map<String, Object> header, String path,
            Map<String, Map<String, Object>> bound) {
        List<Object> values = values(type, header, path, bound);
        return values.isEmpty() ? null : values.get(0);
    }

    /** Candidate values of a path below a header: one per row of each entry that is not bound. */
    private static List<Object> values(DynamicObjectType type, Map<String, Object> header, String path,
            Map<String, Map<String, Object>> bound) {
        List<Object> out = new ArrayList<>();
        collect(type, header, path.trim().split("\\."), 0, "", bound == null
            ? Collections.<String, Map<String, Object>>emptyMap() : bound, out);
        return out;
    }

    private static void collect(DynamicObjectType type, Map<String, Object> row, String[] segs, int i,
            String entryPrefix, Map<String, Map<String, Object>> bound, List<Object> out) {
        if (row == null) {
            out.add(null);
            return;
        }
        String seg = segs[i];
        boolean last = i == segs.length - 1;
        DynamicObjectType entryType = type == null ? null : type.getEntryType(seg);
        if (entryType != null) {
            String entryPath = entryPrefix == null ? null : entryPrefix.isEmpty() ? seg : entryPrefix + "." + seg;
            List<Map<String, Object>> rows;
            if (entryPath != null && bound.containsKey(entryPath)) {
                rows = Collections.singletonList(bound.get(entryPath));
            } else {
                rows = rows(row.get(seg));
                if (rows.isEmpty()) {
                    rows = Collections.singletonList(null);
                }
            }
            for (Map<String, Object> entryRow : rows) {
                if (last || entryRow == null) {
                    out.add(entryRow == null ? null : entryRow.get("id"));
                } else {
                    collect(entryType, entryRow, segs, i + 1, entryPath, bound, out);
                }
            }
            return;
        }
        Object value = row.get(seg);
        if (last) {
            out.add(value);
            return;
        }
        String target = type == null ? null : type.getRefTarget(seg);
        if (target != null) {
            if (i + 1 == segs.length - 1 && "id".equals(segs[i + 1])) {
                out.add(value);
                return;
            }
            Map<String, Object> targetRow = value == null ? null : table(target).get(normId(value));
            collect(Schema.type(target), targetRow, segs, i + 1, null, bound, out);
            return;
        }
        if (value instanceof Map) {
            @SuppressWarnings("unchecked")
            Map<String, Object> nested = (Map<String, Object>) value;
            collect(null, nested, segs, i + 1, null, bound, out);
            return;
        }
        out.add(null);
    }

    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> rows(Object value) {
        List<Map<String, Object>> rows = new ArrayList<>();
        if (value instanceof Collection) {
            for (Object o : (Collection<?>) value) {
                if (o instanceof Map) {
                    rows.add((Map<String, Object>) o);
                }
            }
        }
        return rows;
    }

    private static List<String[]> parseOrderBy(String orderBy) {
        List<String[]> items = new ArrayList<>();
        if (orderBy == null) {
            return items;
        }
        for (String item : orderBy.split(",")) {
            String[] parts = item.trim().split("\\s+");
            if (parts[0].isEmpty()) {
                continue;
            }
            String dir = parts.length > 1 ? parts[1].toLowerCase() : "asc";
            items.add(new String[] {parts[0], dir});
        }
        return items;
    }

    // ------------------------------------------------------------ saves, deletes

    /** Writes an object: a new one whole, a loaded one only the properties set since it was loaded. */
    public static synchronized Object save(DynamicObject obj) {
        String entity = obj.getDynamicObjectType().getName();
        Map<Object, Map<String, Object>> table = table(entity);
        Object id = normId(obj.values().get("id"));
        if (id == null || Long.valueOf(0L).equals(id)) {
            do {
                id = nextId++;
            } while (table.containsKey(id));
            obj.values().put("id", id);
        } else {
            noteExplicitId(id);
            obj.values().put("id", id);
        }
        assignEntryIds(obj);
        Map<String, Object> existing = table.get(id);
        Map<String, Object> row;
        if (existing != null && obj.isStored()) {
            row = copyRow(existing);
            DynamicObjectType type = obj.getDynamicObjectType();
            for (String prop : obj.changedProperties()) {
                if (type.getEntryType(prop) == null) {
                    row.put(prop, type.getRefTarget(prop) != null ? normId(obj.values().get(prop + "_id"))
                        : plain(obj.values().get(prop)));
                }
            }
            for (Map.Entry<String, Object> e : obj.values().entrySet()) {
                if (e.getValue() instanceof DynamicObjectCollection
                    && (((DynamicObjectCollection) e.getValue()).isModified()
                        || obj.changedProperties().contains(e.getKey()))) {
                    row.put(e.getKey(), toRows((DynamicObjectCollection) e.getValue()));
                }
            }
        } else {
            row = toRow(obj);
        }
        table.put(id, row);
        obj.markStored();
        return id;
    }

    /** Removes the row with that id; false when there was none. */
    public static synchronized boolean delete(String entity, Object id) {
        return table(entity).remove(normId(id)) != null;
    }

    private static void assignEntryIds(DynamicObject obj) {
        for (Object v : obj.values().values()) {
            if (v instanceof DynamicObjectCollection) {
                int seq = 1;
                for (DynamicObject entryRow : (DynamicObjectCollection) v) {
                    Object id = normId(entryRow.values().get("id"));
                    if (id == null || Long.valueOf(0L).equals(id)) {
                        id = nextId++;
                    } else {
                        noteExplicitId(id);
                    }
                    entryRow.values().put("id", id);
                    entryRow.values().put("seq", seq++);
                    assignEntryIds(entryRow);
                }
            }
        }
    }

    private static void noteExplicitId(Object id) {
        if (id instanceof Long && (Long) id >= nextId && (Long) id < EXPLICIT_ID_LIMIT) {
            nextId = (Long) id + 1;
        }
    }

    private static Map<String, Object> toRow(DynamicObject obj) {
        DynamicObjectType type = obj.getDynamicObjectType();
        Map<String, Object> row = new LinkedHashMap<>();
        for (Map.Entry<String, Object> e : obj.values().entrySet()) {
            String key = e.getKey();
            Object value = e.getValue();
            String base = key.endsWith("_id") ? key.substring(0, key.length() - 3) : null;
            if (type != null && base != null && type.getRefTarget(base) != null) {
                row.put(base, normId(value));
            } else if (type != null && type.getRefTarget(key) != null) {
                if (!obj.values().containsKey(key + "_id")) {
                    row.put(key, normId(value));
                }
            } else if (value instanceof DynamicObjectCollection) {
                row.put(key, toRows((DynamicObjectCollection) value));
            } else {
                row.put(key, plain(value));
            }
        }
        return row;
    }

    private static List<Map<String, Object>> toRows(DynamicObjectCollection rows) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (DynamicObject entryRow : rows) {
            out.add(toRow(entryRow));
        }
        return out;
    }

    private static DynamicObject toObject(DynamicObjectType type, Map<String, Object> row) {
        DynamicObject obj = new DynamicObject(type);
        for (Map.Entry<String, Object> e : row.entrySet()) {
            String key = e.getKey();
            DynamicObjectType entryType = type == null ? null : type.getEntryType(key);
            if (entryType != null) {
                DynamicObjectCollection rows = new DynamicObjectCollection(entryType);
                for (Map<String, Object> entryRow : rows(e.getValue())) {
                    rows.add(toObject(entryType, entryRow));
                }
                obj.values().put(key, rows);
            } else if (type != null && type.getRefTarget(key) != null) {
                obj.values().put(key + "_id", e.getValue());
            } else {
                obj.values().put(key, copy(e.getValue()));
            }
        }
        obj.markStored();
        return obj;
    }

    private static Map<Object, Map<String, Object>> table(String entity) {
        Map<Object, Map<String, Object>> table = TABLES.get(entity);
        if (table == null) {
            table = new LinkedHashMap<>();
            TABLES.put(entity, table);
        }
        return table;
    }

    private static Object plain(Object value) {
        if (value instanceof DynamicObject) {
            return normId(((DynamicObject) value).getPkValue());
        }
        return copy(value);
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> copyRow(Map<String, Object> row) {
        return (Map<String, Object>) copy(row);
    }

    /** A deep copy of lists and maps (plain values are immutable). */
    private static Object copy(Object value) {
        if (value instanceof Map) {
            Map<String, Object> out = new LinkedHashMap<>();
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                out.put(String.valueOf(e.getKey()), copy(e.getValue()));
            }
            return out;
        }
        if (value instanceof Collection && !(value instanceof DynamicObjectCollection)) {
            List<Object> out = new ArrayList<>();
            for (Object o : (Collection<?>) value) {
                out.add(copy(o));
            }
            return out;
        }
        if (value instanceof Date) {
            return new Date(((Date) value).getTime());
        }
        return value;
    }

    // ------------------------------------------------------- loose conversions

    /** An id as the store keys it: whole numbers as Long, other text as String, an object as its pk. */
    public static Object normId(Object value) {
        if (value == null) {
            return null;
        }
        if (value instanceof DynamicObject) {
            return normId(((DynamicObject) value).getPkValue());
        }
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        String text = value.toString().trim();
        if (text.isEmpty()) {
            return null;
        }
        if (INTEGER.matcher(text).matches()) {
            try {
                return Long.valueOf(text);
            } catch (NumberFormatException e) {
                return text;
            }
        }
        return text;
    }

    public static BigDecimal toNumber(Object value) {
        if (value == null) {
            return null;
        }
        if (value instanceof BigDecimal) {
            return (BigDecimal) value;
        }
        if (value instanceof Double || value instanceof Float) {
            return BigDecimal.valueOf(((Number) value).doubleValue());
        }
        if (value instanceof Number) {
            return BigDecimal.valueOf(((Number) value).longValue());
        }
        if (value instanceof Boolean) {
            return (Boolean) value ? BigDecimal.ONE : BigDecimal.ZERO;
        }
        if (value instanceof Date) {
            return BigDecimal.valueOf(((Date) value).getTime());
        }
        String text = value.toString().trim();
        return NUMBER.matcher(text).matches() ? new BigDecimal(text) : null;
    }

    public static boolean toBoolean(Object value) {
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        if (value instanceof Number) {
            return ((Number) value).doubleValue() != 0;
        }
        if (value == null) {
            return false;
        }
        String text = value.toString().trim();
        return "1".equals(text) || "true".equalsIgnoreCase(text);
    }

    public static Date toDate(Object value) {
        if (value == null || value instanceof Date) {
            return (Date) value;
        }
        if (value instanceof Number) {
            return new Date(((Number) value).longValue());
        }
        String text = value.toString().trim();
        for (String format : new String[] {"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd"}) {
            try {
                return new SimpleDateFormat(format).parse(text);
            } catch (ParseException e) {
                // try the next format
            }
        }
        return null;
    }

    /** Loose equality: numbers by value, booleans as 1/"1"/"true", objects by pk, the rest as text. */
    public static boolean looseEquals(Object a, Object b) {
        a = normValue(a);
        b = normValue(b);
        if (a == null || b == null) {
            return a == null && b == null;
        }
        if (a instanceof Boolean || b instanceof Boolean) {
            return toBoolean(a) == toBoolean(b);
        }
        if (a instanceof Date || b instanceof Date) {
            Date x = toDate(a);
            Date y = toDate(b);
            return x != null && y != null && x.getTime() == y.getTime();
        }
        BigDecimal x = toNumber(a);
        BigDecimal y = toNumber(b);
        if (x != null && y != null) {
            return x.compareTo(y) == 0;
        }
        return a.toString().equals(b.toString());
    }

    /** Loose order: numbers by value, dates by time, the rest as text. */
    public static int compare(Object a, Object b) {
        a = normValue(a);
        b = normValue(b);
        if (a instanceof Date || b instanceof Date) {
            Date x = toDate(a);
            Date y = toDate(b);
            if (x != null && y != null) {
                return x.compareTo(y);
            }
        }
        if (!(a instanceof Boolean) && !(b instanceof Boolean)) {
            BigDecimal x = toNumber(a);
            BigDecimal y = toNumber(b);
            if (x != null && y != null) {
                return x.compareTo(y);
            }
        } else {
            return Boolean.compare(toBoolean(a), toBoolean(b));
        }
        return a.toString().compareTo(b.toString());
    }

    private static int compareNullsFirst(Object a, Object b) {
        if (a == null || b == null) {
            return a == null ? (b == null ? 0 : -1) : 1;
        }
        return compare(a, b);
    }

    private static Object normValue(Object value) {
        if (value instanceof DynamicObject) {
            return normId(((DynamicObject) value).getPkValue());
        }
        if (value instanceof Character) {
            return value.toString();
        }
        return value;
    }
}

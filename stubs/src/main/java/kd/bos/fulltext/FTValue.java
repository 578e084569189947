// Stand-in for the business platform's full-text filter value (kd.bos.fulltext): values and the index field suffix of their type and language.
package kd.bos.fulltext;

import kd.bos.lang.Lang;

public class FTValue {

    private final String suffix;
    private final Object[] values;

    private FTValue(String suffix, Object[] values) {
        this.suffix = suffix;
        this.values = values;
    }

    public static FTValue normal(FTDataType type, Object... values) {
        return new FTValue("_" + type.name().toLowerCase(), values);
    }

    public static FTValue lang(Lang lang, String... values) {
        return new FTValue("_" + lang.name().toLowerCase() + "_" + FTDataType.STRING.name().toLowerCase(), values);
    }

    String getSuffix() {
        return suffix;
    }

    Object[] getValues() {
        return values;
    }
}

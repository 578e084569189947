// Stand-in for the business platform's full-text compare operators (kd.bos.fulltext): EQ is equality, MATCH a contains match.
package kd.bos.fulltext;

public enum FTCompare {
    EQ,
    MATCH
}

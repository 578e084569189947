// Stand-in for the business platform's full-text field data types (kd.bos.fulltext); an index field name ends in _<type>.
package kd.bos.fulltext;

public enum FTDataType {
    STRING
}

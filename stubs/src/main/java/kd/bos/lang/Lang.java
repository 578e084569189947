// Stand-in for the business platform's language enum (kd.bos.lang).
package kd.bos.lang;

public enum Lang {
    zh_CN
}

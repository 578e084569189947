// Stand-in for the business platform's operation message (kd.bos): the pk an error belongs to and its text.
package kd.bos.entity.operate.result;

public interface IOperateInfo {

    Object getPkValue();

    String getMessage();
}

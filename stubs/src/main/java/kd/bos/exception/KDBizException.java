// Stand-in for the business platform's business exception (kd.bos.exception): unchecked, carries the message.
package kd.bos.exception;

public class KDBizException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public KDBizException(String message) {
        super(message);
    }

    public KDBizException(ErrorCode errorCode) {
        super(errorCode.getMessage());
    }
}

/*
 * Base for replies that carry a result code from the JSON key "RC", checked against the command
 * code each subclass expects.
 */
package device.find;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * 返回结果
 */
public abstract class DeviceResult<T extends DeviceInfo> extends ApLinkCommand<T> {
    /**
     * Starts at -1, so a reply without RC is not a success, yet isNotCanceled still reports true.
     */
    @JSONField(name = "RC")
    private int resultCode = -1;

    public int getResultCode() {
        return resultCode;
    }

    public void setResultCode(int resultCode) {
        this.resultCode = resultCode;
    }

    public boolean isSuccess() {
        return resultCode == 0 && getCommandId() ==  getExpectedCode();
    }

    public boolean isNotCanceled() {
        return resultCode != 2;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{" +
                "resultCode=" + resultCode +
                "} " + super.toString();
    }

    public abstract int getExpectedCode();
}

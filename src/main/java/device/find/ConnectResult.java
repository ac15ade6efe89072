/*
 * Reply type whose isSuccess holds only when the reply carries command 30008.
 */
package device.find;

/**
 * 命令码 30008 的结果
 */
public class ConnectResult extends DeviceResult<DeviceInfo> {
    @Override
    public int getExpectedCode() {
        return 30008;
    }
}

/*
 * Reply to command 30007; the constructor fixes that id, and no result-code check applies.
 */
package device.find;

/**
 * 命令码 30007 的结果
 */
public class ScanResult2 extends ApLinkCommand<DeviceInfo> {
    public ScanResult2() {
        setCommandId(30007);
    }
}

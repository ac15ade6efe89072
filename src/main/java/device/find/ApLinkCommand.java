/*
 * Base of the JSON commands sent to a device's access point; the command code is serialized under
 * the key "CID".
 */
package device.find;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * 命令：命令码
 */
public class ApLinkCommand<T extends DeviceInfo> {
    @JSONField(name = "CID")
    private int commandId;

    public int getCommandId() {
        return commandId;
    }

    public void setCommandId(int commandId) {
        this.commandId = commandId;
    }

    @Override
    public String toString() {
        return "ApLinkCommand{commandId=" + commandId + "}";
    }
}

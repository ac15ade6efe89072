package device.find;

/**
 * 连接通道协议
 */
public interface DeviceChannel {
    /**
     * 建立连接
     */
    void connect() throws Exception;

    /**
     * 查询数据
     */
    <T> T request(Object data, Class<T> resultType) throws Exception;

    /**
     * 销毁连接
     */
    void destroy();
}

package unnamed;

import java.util.Map;

/**
 * 文件管理服务对外的接口：已挂载的存储、扫描队列和扫描消息的监听
 */
public interface FileStore {

    public Map<String, ProvinceNode> getVolumes();

    public boolean hasVolume(String folder);

    public void queueScan(String folder);

    public void stopScan();

    public void addListener(MediaScanMessageHandler listener);

    public void removeListener(MediaScanMessageHandler listener);

}

package unnamed;

import com.cocos.funtv.FunApplication;
import com.milavia.tv.utils.DeviceInfoUtil;

/**
 * Passes the device MAC address and application version along with the stack
 * trace source.
 * 
 */
public final class DeviceInfoReporter implements AnrInfoProvider {
	public DeviceInfoReporter(FunApplication application) {
	}

	/**
	 * Writes the device MAC address and app version name into the ANR record. The constructor
	 * argument is not kept; getApp() supplies the context.
	 */
	@Override
	public final void appendDeviceInfo(StackTraceSource stackTraceSource) {
		DiskBasedCache.collectAnrLog(stackTraceSource,
				DeviceInfoUtil.getMacAddress(FunApplication.getApp()),
				DeviceInfoUtil.getAppVersionName());
	}
}

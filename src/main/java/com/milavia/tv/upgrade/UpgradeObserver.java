/*
 * Callback pair marking the start and the end of loading upgrade information.
 */
package com.milavia.tv.upgrade;

/**
 * 升级信息加载的回调
 */
public interface UpgradeObserver {

	interface LoadUpgradeInfoObserver {
		void onLoadStart();

		void onLoadEnd();
	}
}

/*
 * Activity with no screen of its own: it finishes as soon as it is created.
 */
package com.milavia.launcher;

import android.app.Activity;
import android.os.Bundle;

/**
 * 默认禁用的HOME界面：PackageUtil.removeDefaultHome临时启用它，使系统清除默认桌面的设定；被选中时直接关闭
 */
public class MockHomeSwitch extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}

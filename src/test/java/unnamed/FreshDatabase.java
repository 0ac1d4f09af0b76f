package unnamed;

import com.cocos.funtv.FunApplication;

import java.lang.reflect.Field;

/** Opens funtv.db for a test the way the app does at start, on this test's own application. */
public final class FreshDatabase {
	public static void open() throws Exception {
		Field instance = FunDatabaseHelper.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
		FunApplication.initDatabase(FunApplication.getInstance());
	}
}

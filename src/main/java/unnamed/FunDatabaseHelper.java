/*
 * Keeps one shared SQLiteOpenHelper for the app database "funtv.db" at schema version 9, and moves
 * older records into it. On a fresh install, onCreate builds every table at the current layout,
 * then copies history and favorites out of a legacy "fun.db" file if one exists and deletes that
 * file. On an existing install, onUpgrade runs every step whose version is above the stored one,
 * in ascending order. Table copies go through queryRows, which reads rows into Object arrays
 * aligned to a column-name array, and then insertRows or insertRowsForUser, which write them back
 * using that same array.
 */
package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

public class FunDatabaseHelper extends SQLiteOpenHelper {
	/**
	 * 观看历史 记录条目 数据库列别名
	 */
	private static final String[] historyColumns = {
			"media_id",
			"user_id",
			"name_cn",
			"display_type",
			"operation_time",
			"play_time_in_seconds",
			"serial_id",
			"serial_index",
			"serial_title",
			"serial_language",
			"serial_clarity"};
	/**
	 * 常看收藏 数据库列别名
	 */
	private static final String[] favoriteSourceColumns = {
			"media_id",
			"user_id",
			"operation_time",
			"name_cn",
			"display_type"};
	/**
	 * 观看历史表 字段别名
	 */
	private static final String[] historyWatchedColumns = {
			"media_id",
			"name_cn",
			"display_type",
			"operation_time",
			"play_time_in_seconds",
			"serial_id",
			"serial_index",
			"serial_title",
			"serial_language",
			"serial_clarity",
			"max_watched",
			"secondmax_watched"};
	/**
	 * 常看收藏 字段别名
	 */
	private static final String[] favoriteColumns = {
			"media_id",
			"operation_time",
			"name_cn",
			"display_type"};
	/**
	 * 专辑表字段别名
	 */
	private static final String[] specialColumns = {
			"special_id",
			"name_cn",
			"s_pic_url",
			"operation_time"};
	/**
	 * Set through getInstance only; context is overwritten on every getInstance call, even after
	 * instance already exists, and the constructor reads it instead of its own parameter.
	 */
	private static FunDatabaseHelper instance = null;
	/**
	 * 用于查找、打开和删除数据库的上下文
	 */
	private static Context context = null;

	private FunDatabaseHelper(Context context) {
		// The version number 9 here must match the "> 9" check below and the highest step in
		// onUpgrade.
		super(context, "funtv.db", null, 9);

		// 初始化失效数据库
		SQLiteDatabase daoDatabase = openExistingDatabase(
				FunDatabaseHelper.context, "funtv.db");
		// A file whose stored version is above 9 is deleted, so the open that follows creates it
		// from onCreate. Without this, SQLiteOpenHelper's default onDowngrade would throw for that
		// file.
		if (daoDatabase != null && daoDatabase.getVersion() > 9) {

			deleteDatabase(FunDatabaseHelper.context, "funtv.db");
		}
	}

	private String[] retrievalColumns = new String[] {
			"mtype",
			"region",
			"tag",
			"rdate",
			"order",
			"frequency",
			"operation_time"};

	/**
	 * Stores the context before the null check, so the constructor's call to openExistingDatabase
	 * sees a non-null context on first use.
	 */
	public static FunDatabaseHelper getInstance(Context context) {
		FunDatabaseHelper.context = context;
		if (instance == null) {
			synchronized (FunDatabaseHelper.class) {
				if (instance == null)
					instance = new FunDatabaseHelper(context);
			}
		}
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// A fresh database gets the full version-9 schema directly, and onUpgrade is not called
		// for it, so any column added in onUpgrade must also appear here. Every exception is
		// printed and swallowed, so a failed statement leaves the later tables uncreated without
		// an error reaching the caller.
		try {
			db.execSQL("CREATE TABLE IF NOT EXISTS `fun_pathname` ( `_id` INTEGER PRIMARY KEY AUTOINCREMENT, `pathname` varchar NOT NULL)");
			/* 常用收藏 */
			db.execSQL("CREATE TABLE  IF NOT EXISTS fun_favorite" + " ( "
					+ "`_id` INTEGER PRIMARY KEY AUTOINCREMENT, "
					+ "`media_id` varchar(15) NOT NULL, "
					+ "`user_id` int(11) NOT NULL default '0', "
					+ "`operation_time` int(11) NOT NULL, "
					+ "`name_cn` varchar(128) NOT NULL, "
					+ "`display_type` varchar(15) NOT NULL, "
					+ "`ucs_status` tinyint(4) NOT NULL default '0', "
					+ "`is_del` int NOT NULL default '0', "
					+ "`time_stamp` varchar NOT NULL default '', "
					+ "`picurl` varchar NOT NULL default '', "
					+ "`origin` varchar NOT NULL default '')");

			/* 观看历史表 */
			db.execSQL("CREATE TABLE IF NOT EXISTS fun_history "
					+ "(`_id` INTEGER PRIMARY KEY AUTOINCREMENT, "
					+ "`media_id` varchar(15) NOT NULL, "
					+ "`user_id` varchar(15) NOT NULL default '0', "
					+ "`name_cn` varchar(128) NOT NULL, "
					+ "`display_type` varchar(15) NOT NULL , "
					+ "`operation_time` int(11) NOT NULL , "
					+ "`play_time_in_seconds` int(11) NOT NULL default '0', "
					+ "`serial_id` int(11) NOT NULL , "
					+ "`serial_index` int(11) NOT NULL , "
					+ "`serial_title` varchar(128) NOT NULL , "
					+ "`serial_language` varchar(15) NOT NULL , "
					+ "`serial_clarity` varchar(15) NOT NULL, "
					+ "`ucs_status` tinyint(4) NOT NULL default '0', "
					+ "`max_watched` int NOT NULL default '0', "
					+ "`secondmax_watched` int NOT NULL default '0', "
					+ "`is_del` int NOT NULL default '0', "
					+ "`time_stamp` varchar NOT NULL default '', "
					+ "`picurl` varchar NOT NULL default '', "
					+ "`origin` varchar NOT NULL default '')");

			/* 首页视频类别常用标签记录排序 .... */
			db.execSQL("CREATE TABLE IF NOT EXISTS `fun_retrieval` "
					+ "( "
					+ "`media_id` INTEGER PRIMARY KEY AUTOINCREMENT, "
					+ "`mtype` varchar(30) NOT NULL, "
					+ "`region` varchar(30) NOT NULL, "
					+ "`tag` varchar(30) NOT NULL, "
					+ "`rdate` varchar(30) NOT NULL, "
					+ "`order` varchar(30) NOT NULL, "
					+ "`frequency` int(11) default '0', "
					+ "`weightnum` int(11) default '0', "
					+ "`operation_time` int NOT NULL, "
					+ "`user_id` int(11) NOT NULL default '0', "
					+ "`ucs_status` tinyint(4) NOT NULL default '0', "
					+ "`is_del` int NOT NULL default '0', " + "`tab_name` varchar)");

			/* 搜索记录 */
			db.execSQL("CREATE TABLE IF NOT EXISTS `fun_search` "
					+ "( "
					+ "`_id` INTEGER PRIMARY KEY AUTOINCREMENT, "
					+ "`mediaid` varchar(30) NOT NULL, "
					+ "`staffid` varchar(30) NOT NULL, "
					+ "`name_cn` varchar(30) NOT NULL, "
					+ "`from` int(11) NOT NULL, "
					+ "`to` int(11) NOT NULL, "
					+ "`type` varchar(30) NOT NULL, "
					+ "`releasedate` varchar(30) NOT NULL, "
					+ "`mtype` varchar(30) NOT NULL, "
					+ "`picture` varchar NOT NULL, "
					+ "`frequency` int(11) default '0', "
					+ "`operation_time` int NOT NULL, "
					+ "`cutpictime` int(11) NOT NULL default '0', "
					// 新字段 增量id
					+ "`increase` int(11) NOT NULL default '1', "
					+ "`user_id` varchar(15) NOT NULL default '', "
					+ "`ucs_status` tinyint(4) NOT NULL default '0', "
					+ "`is_del` int NOT NULL default '0')");

			/*** account table ***/
			db.execSQL("CREATE TABLE IF NOT EXISTS `fun_account` "
					+ "( "
					+ "`_id` INTEGER PRIMARY KEY AUTOINCREMENT, "
					+ "`account_id` varchar NOT NULL, " 
					+ "`account_name` varchar NOT NULL, "
					+ "`sso_token` varchar NOT NULL)");

			/**
			 * add special
			 */
			db.execSQL("CREATE TABLE IF NOT EXISTS `fun_special` "
					+ "( "
					+ "`_id` INTEGER PRIMARY KEY AUTOINCREMENT, "
					+ "`special_id` varchar(15) NOT NULL, "
					+ "`name_cn` varchar NOT NULL, "
					+ "`s_pic_url` varchar NOT NULL, "
					+ "`operation_time` int NOT NULL, "
					+ "`user_id` int(11) NOT NULL default '0', "
					+ "`ucs_status` tinyint(4) NOT NULL default '0', "
					+ "`is_del` int NOT NULL default '0')");
			/**
			 * 添加私有 播放记录 key vedio_id user_id title plots
			 * operation_time(int) play_time_in_seconds index
			 */
			db.execSQL("CREATE TABLE IF NOT EXISTS fun_vedio_history "
					+ "(`_id` INTEGER PRIMARY KEY AUTOINCREMENT, "
					+ "`vedio_id` varchar(15) NOT NULL, "
					+ "`user_id` varchar(15) NOT NULL default '', "
					+ "`title` varchar(128) NOT NULL, "
					+ "`plots` varchar(128) NOT NULL, "
					+ "`operation_time` int(11) NOT NULL , "
					+ "`play_time_in_seconds` int(11) NOT NULL default '0', "
					+ "`index` int NOT NULL default '0', "
					+ "`ucs_status` tinyint(4) NOT NULL default '0', "
					+ "`is_del` int NOT NULL default '0')");
			/**
			 * add vip
			 */
			db.execSQL("CREATE TABLE IF NOT EXISTS `fun_vip` "
					+ "( "
					+ "`_id` INTEGER PRIMARY KEY AUTOINCREMENT, "
					+ "`tag` int NOT NULL default '0', "
					+ "`picurl` varchar NOT NULL, "
					+ "`timestamp` varchar NOT NULL, "
					+ "`md5` varchar NOT NULL)");

			/**
			 * 浏览历史记录
			 */
			db.execSQL("CREATE TABLE IF NOT EXISTS `home_browse_history` "
					+ "( "
					+ "`_id` INTEGER PRIMARY KEY AUTOINCREMENT, "
					+ "`row_code` varchar NOT NULL, "
					+ "`mediaid` varchar NOT NULL, "
					+ "`date` varchar NOT NULL"
					+ ")");
			// 版本更新后老数据迁移
			if (context != null) {
				// The legacy file is opened only if it is already listed in the app's databases;
				// openExistingDatabase never creates it.
				SQLiteDatabase oldDaoDatabase = openExistingDatabase(context, "fun.db");
				if (oldDaoDatabase != null && oldDaoDatabase.isOpen()
						&& db != null) {
					// 转移历史纪录
					List<Object[]> history = queryRows(oldDaoDatabase,
							"fsc_history", historyColumns);

					// 转移常看收藏
					List<Object[]> favorite = queryRows(oldDaoDatabase,
							"fsc_favorite", favoriteSourceColumns);
					// 转移完成，先关闭数据库，以便在下一步才能够拿来刪掉
					if (oldDaoDatabase != null && oldDaoDatabase.isOpen()) {
						// The legacy handle is closed before deleteDatabase runs; the data was
						// already read into memory by queryRows.
						oldDaoDatabase.close();
					}
					if (history != null && !history.isEmpty()) {
						insertRows(db, "fun_history", history,
								historyColumns);
					}

					if (favorite != null && !favorite.isEmpty()) {
						insertRows(db, "fun_favorite", favorite,
								favoriteSourceColumns);
					}
					// Runs even when both lists are empty, so the legacy file is removed after any
					// successful open.
					deleteDatabase(context, "fun.db");
				}
			}
			// 转移数据完毕
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 查询表数据 (数据源)
	 * 
	 * @param db
	 * @param tableName
	 * @param columns
	 * @return
	 */
	private static List<Object[]> queryRows(SQLiteDatabase db, String tableName,
			String[] columns) {
		// Builds one Object array per row, with each array position matching the same position in
		// columns rather than the table's own column order. Returns null if db is null or the
		// query yields no cursor.
		if (db == null)
			return null;
		Cursor c = null;
		List<Object[]> values = null;
		try {
			c = db.rawQuery("select * from " + tableName, null);
			if (c != null) {
				// 该数据表数据集材料
				values = new ArrayList<Object[]>(0);
				int size = columns.length;
				while (c.moveToNext()) {
					Object[] value = new Object[size];
					// 数据行材料
					for (int i = 0; i < size; ++i) {
						// 某一字段数据值
						int col = c.getColumnIndex(columns[i]);
						// A name missing from the table, for example user_id in a table without
						// it, leaves null at that position.
						if (col != -1) {
							int type = c.getType(col);
							// INTEGER values are read with getInt and TEXT values with getString;
							// REAL, BLOB and NULL all become null.
							if (type == Cursor.FIELD_TYPE_INTEGER)
								value[i] = c.getInt(col);
							else if (type == Cursor.FIELD_TYPE_STRING)
								value[i] = c.getString(col);
							else
								value[i] = null;
						} else {
							value[i] = null;
						}
					}
					values.add(value);
				}
			} else {
				return null;
			}
		} catch (Exception e) {
			// After an exception, values holds the rows read so far, or stays null if the failure
			// came before it was allocated, and that is what is returned.
			e.printStackTrace();
		} finally {
			if (c != null)
				c.close();
		}
		return values;
	}

	/**
	 * 写表项数据 (数据汇)
	 * 
	 * @param db
	 * @param values
	 * @param columns
	 */
	private static void insertRows(SQLiteDatabase db, String tableName,
			List<Object[]> values, String[] columns) {
		// One transaction covers the whole batch. A row that fails a constraint is skipped, and
		// the other inserts and the user_id update are kept.
		if (db == null || !db.isOpen()) {
			return;
		}
		// The same column array that produced the rows from queryRows must be passed here, because
		// position i of each row is bound to columns[i].
		if (values != null && !values.isEmpty() && columns != null
				&& columns.length != 0) {
			try {
				db.beginTransaction();
				for (int i = 0; i < values.size(); ++i) {
					Object[] v = values.get(i);
					StringBuilder sb_sql_s = new StringBuilder("");
					StringBuilder sb_sql_v = new StringBuilder("");
					for (int j = 0; j < columns.length; ++j) {
						sb_sql_s.append(columns[j]).append(',');
						sb_sql_v.append("?,");
					}
					sb_sql_s.deleteCharAt(sb_sql_s.length() - 1);
					sb_sql_v.deleteCharAt(sb_sql_v.length() - 1);
					// For example, favoriteColumns gives "insert into
					// fun_favorite(media_id,operation_time,name_cn,display_type) values(?,?,?,?)";
					// the string is rebuilt for each row but is always the same.
					String sql = "insert into " + tableName + "(" + sb_sql_s
							+ ") values(" + sb_sql_v + ")";
					try {
						// A null that queryRows left in a NOT NULL column, such as name_cn, raises
						// a constraint error here, and only that row is dropped.
						db.execSQL(sql, v);
					} catch (SQLiteConstraintException e) {
						e.printStackTrace();
					}
				}
				// This sets user_id to an empty string on every row of the table, including rows
				// that were there before this batch.
				db.execSQL("UPDATE "+tableName+" SET user_id=?", new String[]{""});
				db.setTransactionSuccessful();
			} catch (Exception e) {
				// Any other exception skips setTransactionSuccessful, so endTransaction rolls back
				// every insert in the batch.
				e.printStackTrace();
			} finally {
				db.endTransaction();
			}
		}
	}

	/**
	 * 读取应用程序中某个文件数据库
	 * 
	 * @param context
	 * @param name 数据库名称
	 * @return
	 */
	private static SQLiteDatabase openExistingDatabase(Context context,
			String name) {
		// Returns null when context is null, when the name is not found, or when opening throws.
		// The StringBuilder text built below is not passed to anything.
		SQLiteDatabase db = null;
		try {
			if (context != null) {
				String[] databases = context.databaseList();
				boolean exist = false;
				for (String d : databases) {
					if (!DiskBasedCache.isBlank(d) && d.equals(name)) {
						exist = true;
						break;
					}
				}
				if (exist) {
					// Reached only after the name was found in databaseList, so OPEN_READWRITE
					// opens the existing file and does not start an empty one.
					db = context.openOrCreateDatabase(name,
							SQLiteDatabase.OPEN_READWRITE, null);
					StringBuilder sb_log = new StringBuilder();
					sb_log.append("database/");
					sb_log.append(name).append(" exist");
				} else {
					StringBuilder sb_log = new StringBuilder();
					sb_log.append("database/");
					sb_log.append(name).append(" not exist");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			StringBuilder sb_log = new StringBuilder();
			sb_log.append("database/");
			sb_log.append(name).append(" not exist");
		}
		return db;
	}

	/**
	 * 删除应用程序中指定的数据库
	 * 
	 * @param context
	 * @param name
	 *            数据库名称
	 * 
	 */
	private static boolean deleteDatabase(Context context, String name) {
		// Returns false without deleting when there is no context or DiskBasedCache.isBlank
		// accepts the name; otherwise it returns Context.deleteDatabase's result.
		if (context != null && !DiskBasedCache.isBlank(name)) {
			return context.deleteDatabase(name);
		}
		return false;
	}

	/**
	 * The version checks are not else-branches, so a file at version 1 runs all eight steps in
	 * order, while a file at version 6 runs only the <7, <8 and <9 steps. Each step relies on the
	 * tables left by the steps before it.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldV, int newV) {

		if (oldV < 2) {
			db.execSQL("CREATE TABLE IF NOT EXISTS `fun_account` "
					+ "( "
					+ "`_id` INTEGER PRIMARY KEY AUTOINCREMENT, "
					+ "`account_id` varchar NOT NULL, " 
					+ "`account_name` varchar NOT NULL, "
					+ "`sso_token` varchar NOT NULL)");

			/*** add special table ***/
			db.execSQL("CREATE TABLE IF NOT EXISTS `fun_special` "
					+ "( "
					+ "`_id` INTEGER PRIMARY KEY AUTOINCREMENT, "
					+ "`special_id` varchar(15) NOT NULL, "
					+ "`name_cn` varchar NOT NULL, "
					+ "`s_pic_url` varchar NOT NULL, "
					+ "`operation_time` int NOT NULL, "
					+ "`user_id` int(11) NOT NULL default '0', "
					+ "`ucs_status` tinyint(4) NOT NULL default '0', "
					+ "`is_del` int NOT NULL default '0')");
			// Unlike the later picurl and origin columns, these are added with plain ALTER TABLE
			// and no existence check.
			db.execSQL("ALTER TABLE fun_history ADD max_watched int NOT NULL default '0'");
			db.execSQL("ALTER TABLE fun_history ADD secondmax_watched int NOT NULL default '0'");
		}
		
		// 版本 2 升级到 版本 3
		if (oldV < 3) {
			db.execSQL("ALTER TABLE fun_retrieval ADD user_id int NOT NULL default '0'");
			db.execSQL("ALTER TABLE fun_retrieval ADD ucs_status int NOT NULL default '0'");
			db.execSQL("ALTER TABLE fun_retrieval ADD is_del int NOT NULL default '0'");
			db.execSQL("UPDATE fun_retrieval SET user_id=?", new String[]{""});
			// Each table's rows are read before its DROP; after the table is recreated they are
			// written back by the inserts further down.
			List<Object[]> history = queryRows(db, "fun_history",
					historyWatchedColumns);
			/********* fun_history ***********/
			db.execSQL("DROP TABLE IF EXISTS fun_history");

			/* 观看历史表 */
			db.execSQL("CREATE TABLE IF NOT EXISTS fun_history "
					+ "(`_id` INTEGER PRIMARY KEY AUTOINCREMENT, "
					+ "`media_id` varchar(15) NOT NULL, "
					+ "`user_id` varchar(15) NOT NULL default '0', "
					+ "`name_cn` varchar(128) NOT NULL, "
					+ "`display_type` varchar(15) NOT NULL , "
					+ "`operation_time` int(11) NOT NULL , "
					+ "`play_time_in_seconds` int(11) NOT NULL default '0', "
					+ "`serial_id` int(11) NOT NULL , "
					+ "`serial_index` int(11) NOT NULL , "
					+ "`serial_title` varchar(128) NOT NULL , "
					+ "`serial_language` varchar(15) NOT NULL , "
					+ "`serial_clarity` varchar(15) NOT NULL, "
					+ "`ucs_status` tinyint(4) NOT NULL default '0', "
					+ "`max_watched` int NOT NULL default '0', "
					+ "`secondmax_watched` int NOT NULL default '0', "
					+ "`is_del` int NOT NULL default '0', "
					+ "`time_stamp` varchar NOT NULL default '', "
					+ "`picurl` varchar NOT NULL default '', "
					+ "`origin` varchar NOT NULL default '')");

			List<Object[]> favorite = queryRows(db, "fun_favorite",
					favoriteColumns);
			/************ 常用收藏 *************/
			db.execSQL("DROP TABLE IF EXISTS fun_favorite");
			db.execSQL("CREATE TABLE  IF NOT EXISTS fun_favorite" + " ( "
					+ "`_id` INTEGER PRIMARY KEY AUTOINCREMENT, "
					+ "`media_id` varchar(15) NOT NULL, "
					+ "`user_id` int(11) NOT NULL default '0', "
					+ "`operation_time` int(11) NOT NULL, "
					+ "`name_cn` varchar(128) NOT NULL, "
					+ "`display_type` varchar(15) NOT NULL, "
					+ "`ucs_status` tinyint(4) NOT NULL default '0', "
					+ "`is_del` int NOT NULL default '0', "
					+ "`time_stamp` varchar NOT NULL default '', " 
					+ "`picurl` varchar NOT NULL default '', "
					+ "`origin` varchar NOT NULL default '')");

			List<Object[]> special = queryRows(db, "fun_special",
					specialColumns);
			/************ 专辑 *************/
			db.execSQL("DROP TABLE IF EXISTS fun_special");
			db.execSQL("CREATE TABLE IF NOT EXISTS `fun_special` "
					+ "( "
					+ "`_id` INTEGER PRIMARY KEY AUTOINCREMENT, "
					+ "`special_id` varchar(15) NOT NULL, "
					+ "`name_cn` varchar NOT NULL, "
					+ "`s_pic_url` varchar NOT NULL, "
					+ "`operation_time` int NOT NULL, "
					+ "`user_id` int(11) NOT NULL default '0', "
					+ "`ucs_status` tinyint(4) NOT NULL default '0', "
					+ "`is_del` int NOT NULL default '0')");

			// insertRows also sets user_id to an empty string on every row, so each table first
			// holds its copied rows with an empty user_id.
			if (history != null && !history.isEmpty()) {
				insertRows(db, "fun_history", history,
						historyWatchedColumns);
			}
			if (favorite != null && !favorite.isEmpty()) {
				insertRows(db, "fun_favorite", favorite,
						favoriteColumns);
			}

			if (special != null && !special.isEmpty()) {
				insertRows(db, "fun_special", special,
						specialColumns);
			}
			// 查询账号id，key=fun_account -> account_id
			String userId = queryAccountId(db);
			// When an account row exists, the history, favorite, retrieval and special rows are
			// inserted a second time with that account id, so each table ends up with one
			// empty-user copy and one account copy of every row.
			if (userId != null) {
				// fun_retrieval was not dropped, and retrievalColumns leaves out its AUTOINCREMENT
				// key media_id, so each copy gets a new key next to the original row.
				List<Object[]> retrieval = queryRows(db, "fun_retrieval",
						retrievalColumns);
				if (history != null && !history.isEmpty()) {
					insertRowsForUser(db, "fun_history", history,
							historyWatchedColumns, userId, false);
				}
				if (favorite != null && !favorite.isEmpty()) {
					insertRowsForUser(db, "fun_favorite", favorite,
							favoriteColumns, userId, false);
				}
				if (retrieval != null && !retrieval.isEmpty()) {
					insertRowsForUser(db, "fun_retrieval", retrieval,
							retrievalColumns, userId, true);
				}
				if (special != null && !special.isEmpty()) {
					insertRowsForUser(db, "fun_special", special,
							specialColumns, userId, false);
				}

			}
		}// 2-3 升级成功
		
		// addColumnIfMissing is used from this step on, so running a step against a table that
		// already has the column does not fail.
		if (oldV < 4) {
			// 添加 time_stamp 字段
			addColumnIfMissing(db, "fun_history", "time_stamp");
			addColumnIfMissing(db, "fun_favorite", "time_stamp");
		}
		
		if (oldV < 5) {
			db.execSQL("ALTER TABLE fun_search ADD increase int NOT NULL default '1'");
			db.execSQL("ALTER TABLE fun_search ADD user_id varchar(15) NOT NULL default ''");
			db.execSQL("ALTER TABLE fun_search ADD ucs_status int NOT NULL default '0'");
			db.execSQL("ALTER TABLE fun_search ADD is_del int NOT NULL default '0'");
			// Rows whose type is "mediaid" are changed to "media"; other type values stay as they
			// are.
			db.execSQL("UPDATE fun_search SET type=? where type=?", new String[]{"media","mediaid"});
			// 添加私有播放记录表
			db.execSQL("CREATE TABLE IF NOT EXISTS fun_vedio_history "
					+ "(`_id` INTEGER PRIMARY KEY AUTOINCREMENT, "
					+ "`vedio_id` varchar(15) NOT NULL, "
					+ "`user_id` varchar(15) NOT NULL default '', "
					+ "`title` varchar(128) NOT NULL, "
					+ "`plots` varchar(128) NOT NULL, "
					+ "`operation_time` int(11) NOT NULL , "
					+ "`play_time_in_seconds` int(11) NOT NULL default '0', "
					+ "`index` int NOT NULL default '0', "
					+ "`ucs_status` tinyint(4) NOT NULL default '0', "
					+ "`is_del` int NOT NULL default '0')");
		}

		if (oldV < 6) {
			// add fun_vip
			db.execSQL("CREATE TABLE IF NOT EXISTS `fun_vip` "
					+ "( "
					+ "`_id` INTEGER PRIMARY KEY AUTOINCREMENT, "
					+ "`tag` int NOT NULL default '0', "
					+ "`picurl` varchar NOT NULL, "
					+ "`timestamp` varchar NOT NULL, "
					+ "`md5` varchar NOT NULL)");
		}
		
		if (oldV < 7) {
			addColumnIfMissing(db, "fun_history", "picurl");
			addColumnIfMissing(db, "fun_favorite", "picurl");
			addColumnIfMissing(db, "fun_history", "origin");
			addColumnIfMissing(db, "fun_favorite", "origin");
			// 更改default origin
            db.execSQL("UPDATE fun_history SET origin=?", new String[]{"obrilor"});
            // Like the fun_history line above, this replaces origin on every existing row, not
            // only on rows that got the new empty default.
            db.execSQL("UPDATE fun_favorite SET origin=?", new String[]{"obrilor"});
		}
		
		if (oldV < 8) {
			addColumnIfMissing(db, "fun_retrieval", "tab_name");
		}
		
		// A new step for version 10 would go after this block, and the version in the constructor
		// and its "> 9" check would need to rise with it.
		if (oldV < 9) {
			// 添加首页浏览历史记录表
			db.execSQL("CREATE TABLE IF NOT EXISTS `home_browse_history` "
					+ "( "
					+ "`_id` INTEGER PRIMARY KEY AUTOINCREMENT, "
					+ "`row_code` varchar NOT NULL, "
					+ "`mediaid` varchar NOT NULL, "
					+ "`date` varchar NOT NULL"
					+ ")");
		}

	}

	/**
	 * 若表中还没有该字段，则添加该字段
	 * @param db
	 * @param table
	 * @param column
	 */
	private static void addColumnIfMissing(SQLiteDatabase db, String table,
			String column) {
		// Treats the column as present when the table's CREATE text in sqlite_master contains the
		// name as a substring, using LIKE, which ignores case for ASCII. A table whose text has no
		// match gets a varchar NOT NULL column with default ''.
		Cursor c = null;
		try {
			c = db.rawQuery(
					"select * from sqlite_master where name = ? and sql like ?",
					new String[] { table, "%" + column + "%" });
			// moveToFirst fails only when no row matched; a SQLiteException from the ALTER is
			// printed and swallowed.
			if (c != null && !c.moveToFirst()) {
				db.execSQL("ALTER TABLE " + table + " ADD " + column
						+ " varchar NOT NULL default ''");
			}
		} catch (SQLiteException e) {
			e.printStackTrace();
		} finally {
			if (c != null)
				c.close();
		}
	}

	/**
	 * 查询fun_account表中用户id ，若没有 则返回null
	 * 
	 * @param db
	 * @return
	 */
	private static String queryAccountId(SQLiteDatabase db) {
		// Reads every fun_account row and keeps the last one's second column, which in this schema
		// is account_id. Returns null when the table is empty or the query throws.
		String strUserId = null;
		Cursor cursor = null;
		try {
			cursor = db.rawQuery("SELECT * FROM fun_account ", null);
			while (null != cursor && cursor.moveToNext()) {
				strUserId = cursor.getString(1);
			}
		} catch (SQLiteException e) {
			e.printStackTrace();
		} finally {
			if (null != cursor) {
				cursor.close();
			}
		}
		return strUserId;
	}

	/**
	 * 写表项数据 (数据汇)，并附加 user_id 字段
	 * 
	 * @param db
	 * @param values
	 * @param newColumns
	 */
	private static void insertRowsForUser(SQLiteDatabase db,
			String tableName, List<Object[]> values, String[] newColumns,
			String userId, boolean isOrder) {
		// Inserts each row with userId bound to an extra user_id column placed last. Unlike
		// insertRows, it does not catch constraint errors per row, so one failing row rolls back
		// the whole batch.
		if (db == null || !db.isOpen()) {
			return;
		}
		if (values != null && !values.isEmpty() && newColumns != null
				&& newColumns.length != 0) {
			try {
				db.beginTransaction();
				for (int i = 0; i < values.size(); ++i) {
					Object[] old_real_values = values.get(i);
					// + 一个新的表字段值user_id
					Object[] v = new Object[old_real_values.length + 1];
					// 只要值
					for (int k = 0; k < old_real_values.length; k++) {
						v[k] = old_real_values[k];
					}
					// The row must have exactly newColumns.length values, so that the appended
					// userId lines up with the trailing "?" for user_id.
					v[v.length - 1] = userId;
					StringBuilder sb_sql_s = new StringBuilder("");
					StringBuilder sb_sql_v = new StringBuilder("");
					for (int j = 0; j < newColumns.length; ++j) {
						if (isOrder) {
							if(newColumns[j].equals("order")){
								// Quotes the column named order, which is an SQL keyword. The
								// change is written back into the caller's array, so later rows
								// and later uses of retrievalColumns see "'order'" and skip this
								// check.
								newColumns[j] = "'order'";
							}
						}
						sb_sql_s.append(newColumns[j]).append(',');
						sb_sql_v.append("?,");
					}
					sb_sql_s.append("user_id");
					sb_sql_v.append("?");
					String sql = "insert into " + tableName + "(" + sb_sql_s
							+ ") values(" + sb_sql_v + ")";
					db.execSQL(sql, v);
				}
				db.setTransactionSuccessful();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				db.endTransaction();
			}
		}
	}
}

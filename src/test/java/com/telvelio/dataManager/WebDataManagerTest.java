/*
 * Drives the data bridge the game calls, inside a simulated Android runtime and against a stub
 * back end, and checks two things: the script each call hands back to the game and the requests
 * that reach the server. Before each test the launcher is started afresh and the static caches are
 * cleared, so every caching assertion counts requests from zero. The game's replies are read by
 * waiting for a script that begins with the callback name and parsing the JSON put in place of
 * replaceData. until() pumps the main looper while background downloads and preloads finish.
 * received() filters the back end's record of requests on the API host by path and query.
 */
package com.telvelio.dataManager;

import static com.milavia.launcher.GameScripts.arg;
import static com.milavia.launcher.GameScripts.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.cocos.funtv.FunApplication;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.javascript.Launcher;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.BackEnd;
import stubserver.ContentRoutes;
import unnamed.DiskBasedCache;
import unnamed.RequestTags;

@RunWith(RobolectricTestRunner.class)
public class WebDataManagerTest {
	/**
	 * Base for the absolute URLs the tests pass to the bridge; its host is the one that the
	 * request counts filter on.
	 */
	private static final String API = "http://ott-api.example";
	private BackEnd backEnd;
	private FunApplication app;
	private AppActivity activity;

	/** The launcher started as Android starts it, in a new process; the game's calls come after. */
	@Before
	public void startApp() throws Exception {
		// Clearing the record of requests and the collected game scripts keeps an earlier test's
		// requests and scripts out of this test's counts and waits.
		backEnd = BackEnd.start();
		backEnd.clearReceived();
		Cocos2dxJavascriptJavaBridge.SCRIPTS.clear();
		// a new process: its caches start empty
		ConstantUtil.clearCacheJson();
		ConstantUtil.clearPictureHT();
		ConstantUtil.clearDetailPageHM();
		ConstantUtil.clearTotalDetailPageHM();
		ConstantUtil.setShowedHomepage(false);
		// The init flag is reset before the start, so the wait below blocks until this start has
		// finished initialising, not an earlier one.
		ConstantUtil.setInitFinished(false);
		app = (FunApplication) RuntimeEnvironment.getApplication();
		// Kept so the app-control test can read the intents this activity starts.
		activity = Launcher.start();
		until(ConstantUtil::isInitFinished);
	}

	@After
	public void serverUp() {
		// Keeps the down state set by the expiry test from carrying into the tests that follow.
		ContentRoutes.setHomePageDown(false);
	}

	@Test
	public void homePageGoesToTheGameAndItsPicturesToDisk() {
		// The game passes the whole script it wants run back to it; replaceData marks where the
		// bridge puts the home JSON.
		WebDataManager.cocosGetHomePageJsonString("home.onGetHomeJsonCallBack('replaceData')");
		JSONObject home = json(waitFor("home.onGetHomeJsonCallBack("));
		JSONArray rows = home.getJSONArray("rows");
		assertEquals("hot_movie", rows.getJSONObject(0).getString("row_code"));
		// The row's item order is passed through as the server gives it, including an item whose
		// mediaid is empty.
		assertEquals(ids("101", "105", "104", ""), ids(rows.getJSONObject(0).getJSONArray("items")));
		// Only one index request in all, counting both the launcher's start and the game's call.
		assertEquals(1, backEnd.received("ott-api.example", "/api/v9/index").size());
		String poster = rows.getJSONObject(0).getJSONArray("items").getJSONObject(0).getString("p_pic");
		// Posters are saved in the background, so the test pumps the looper until the poster has a
		// save path.
		until(() -> IntelligentPagePicStrategy.getCurrentPicSavePath(poster, true) != null);
		assertTrue(!"undefine".equals(WebDataManager.cocosGetHomepageState()));
	}

	@Test
	public void aHomeRowWithoutItemsLeavesTheOtherRowsPicturesAndAReloadDoesNotRepeatThem() {
		// Single-quoted JSON is accepted by the parser; the first row has no items and the second
		// has one.
		NewHomePageStructure home = JSON.parseObject("{'rows':[{'row_code':'ad'},{'row_code':'hot_movie','items':"
				+ "[{'mediaid':'101','stp':'1','mtype':'movie','p_pic':'/p/101.jpg','action_data':'" + API + "/api/v2/subject/101'}]}]}",
				NewHomePageStructure.class);
		// Called twice on the same structure and one entry both times: the item-less row adds
		// nothing and the second call does not add the first call's entry again.
		assertEquals(1, HomePageHandler.getJsonHomeORMObj(home).size());
		assertEquals(1, HomePageHandler.getJsonHomeORMObj(home).size());
		// A row without items has no retrieval URL.
		assertNull(HomePageHandler.getHomeCategoryRetrievalUrl("ad"));
	}

	@Test
	public void expiredHomePageIsFetchedAgainAndWhenTheServerIsDownTheLastOneIsShown() {
		WebDataManager.cocosGetHomePageJsonString("home.onGetHomeJsonCallBack('replaceData')");
		String first = waitFor("home.onGetHomeJsonCallBack(");
		// Removing the cached JSON sends the next call to the server, as an expired entry would.
		ConstantUtil.removeCacheJson("homepage");
		WebDataManager.cocosGetHomePageJsonString("refresh('replaceData')");
		// substring(7) starts at the '(' after the seven letters of refresh, and
		// first.indexOf('(') finds the same point in the other callback, so only the JSON argument
		// is compared.
		assertEquals(first.substring(first.indexOf('(')), waitFor("refresh(").substring(7));
		// The second index request shows the refetch did reach the server.
		assertEquals(2, backEnd.received("ott-api.example", "/api/v9/index").size());

		// With the home route down the bridge still asks the server (count 3) and the game gets
		// the same page as the first time.
		ContentRoutes.setHomePageDown(true);
		ConstantUtil.removeCacheJson("homepage");
		WebDataManager.cocosGetHomePageJsonString("refresh('replaceData')");
		assertEquals(first.substring(first.indexOf('(')), waitFor("refresh(").substring(7));
		assertEquals(3, backEnd.received("ott-api.example", "/api/v9/index").size());
	}

	@Test
	public void menuKeysComeFromTheServerAfterTheHomePage() {
		// Menu keys arrive a while after start; the test waits until the bridge's string has a
		// retMsg field before parsing it.
		until(() -> WebDataManager.cocosGetMenuKeyJsonString().contains("\"retMsg\""));
		JSONObject menu = JSON.parseObject(WebDataManager.cocosGetMenuKeyJsonString());
		assertEquals("电影", menu.getJSONArray("data").getJSONObject(0).getString("mtype_title"));
		// Loading the menu also fills the retrieval condition table with code-to-title pairs.
		assertEquals("科幻", ConstantUtil.getRetrievalCondHT().get("kehuan"));
		assertEquals("按评分", ConstantUtil.getRetrievalCondHT().get("karma"));
	}

	@Test
	public void retrievalListsAreFilteredPagedAndCached() {
		String movies = ContentRoutes.retrievalUrl("movie", "all", "all", "daynum", 1, 2);
		WebDataManager.cocosGetMenuFilterJsonString(movies, "list('replaceData')");
		JSONObject page = json(waitFor("list("));
		assertEquals(ids("101", "105"), ids(page.getJSONArray("data")));
		// totalnum counts every match (3), while this page holds only 2.
		assertEquals("3", page.getString("totalnum"));
		WebDataManager.cocosGetMenuFilterJsonString(movies, "list('replaceData')");
		// An equal page with the server still at one request shows the second answer came from the
		// cache.
		assertEquals(page, json(waitFor("list(")));
		// Matched on pz=2 and pv=101 in the query so that only this list's requests are counted.
		assertEquals(1, received("/api/v4/retrive?", "pz=2&pv=101&channel").size());

		WebDataManager.cocosGetMenuFilterJsonString(ContentRoutes.retrievalUrl("movie", "china", "kehuan", "karma", 1, 20), "list('replaceData')");
		assertEquals(ids("104"), ids((json(waitFor("list("))).getJSONArray("data")));
		WebDataManager.cocosGetMenuFilterJsonString(ContentRoutes.retrievalUrl("opera", "all", "all", "karma", 1, 20), "list('replaceData')");
		// A type with no matches gives an empty data array rather than an error code.
		assertEquals(ids(), ids((json(waitFor("list("))).getJSONArray("data")));
	}

	@Test
	public void aFirstPageWithTabsPreloadsTheOtherTabsAndPagingOnPreloadsTheNextPage() {
		String tv = ContentRoutes.retrievalUrl("tv", "china", "all", "daynum", 1, 1) + "&show_tb=1";
		WebDataManager.cocosGetMenuFilterJsonString(tv, "list('replaceData')");
		// With show_tb=1 the first page carries a toolbar of three tabs.
		assertEquals(3, json(waitFor("list(")).getJSONArray("retrivetoolbar").size());
		String karmaTab = ContentRoutes.retrievalUrl("tv", "china", "all", "karma", 1, 1) + "&show_tb=0";
		WebDataManager.cocosGetMenuFilterJsonString(karmaTab, "tab('replaceData')");
		assertEquals(ids("102"), ids(json(waitFor("tab(")).getJSONArray("data")));
		// After the game asks for the karma tab itself, no preload callback is left waiting under
		// that category.
		assertNull(PreloadRetrievalJson.getInstance().getCallback(StringTools.getCategoryByParseFilterUrl(karmaTab)));
		// The releasedate tab, not requested by the game, is fetched in the background with
		// show_tb=0.
		until(() -> received("/api/v4/retrive?mtype=tv&region=china&tag=all&rdate=all&order=releasedate", "pg=1&pz=1&pv=101&show_tb=0").size() == 1);

		// Position 0 makes the karma category the active one, starting at 0.
		WebDataManager.cocosSetActivePositon(karmaTab, 0);
		until(() -> StringTools.getCategoryByParseFilterUrl(karmaTab).equals(IntelligentPagePicStrategy.getActiveCategory())
				&& IntelligentPagePicStrategy.getActiveScreenStartPos() == 0);
		// At position 5 in a list paged one item at a time, the next page of the same order, page
		// 2, is requested.
		WebDataManager.cocosSetActivePositon(karmaTab, 5);
		until(() -> received("/api/v4/retrive?mtype=tv&region=china&tag=all&rdate=all&order=karma", "pg=2&pz=1&pv=101&show_tb=0").size() == 1);
	}

	@Test
	public void specialAndStaffPagesListTheirMedia() {
		// Special and staff URLs are passed as they are; an unknown special id still gets a
		// callback, with retCode 404 in its JSON.
		WebDataManager.cocosGetMenuFilterJsonString(API + "/api/v5/special/sp1", "special('replaceData')");
		assertEquals(ids("101", "104"), ids((json(waitFor("special("))).getJSONArray("data")));
		WebDataManager.cocosGetMenuFilterJsonString(API + "/api/v3/staff/s2", "staff('replaceData')");
		assertEquals(ids("101", "102", "105"), ids((json(waitFor("staff("))).getJSONArray("data")));
		WebDataManager.cocosGetMenuFilterJsonString(API + "/api/v5/special/sp9", "special('replaceData')");
		assertEquals("404", (json(waitFor("special("))).getString("retCode"));
	}

	@Test
	public void mediaDetailIsCachedAndTheHomeRowPreloadsTheNextOnes() {
		WebDataManager.cocosGetMediaPageJsonString(ContentRoutes.detailUrl("102"), "obrilor", "detail('replaceData')");
		JSONObject detail = json(waitFor("detail("));
		assertEquals(3, detail.getJSONArray("torrents").size());
		assertEquals("super_dvd", detail.getJSONArray("torrents").getJSONObject(2).getJSONArray("clarity_fsps").getJSONObject(1).getString("clarity"));
		// The same detail URL again gives an equal answer while the server count stays at one, so
		// it came from the cache.
		WebDataManager.cocosGetMediaPageJsonString(ContentRoutes.detailUrl("102"), "obrilor", "detail('replaceData')");
		assertEquals(detail, json(waitFor("detail(")));
		assertEquals(1, backEnd.received("ott-api.example", "/api/v3/subject/102").size());
		// An unknown media id answers with retCode 404 inside the JSON.
		WebDataManager.cocosGetMediaPageJsonString(ContentRoutes.detailUrl("999"), "obrilor", "detail('replaceData')");
		assertEquals("404", (json(waitFor("detail("))).getString("retCode"));

		// Focus on position 1 of the hot_movie row starts detail preloads for items of that row:
		// 104 here, 105 in the logged-in test.
		WebDataManager.cocosSetHomePagePositon("hot_movie", 1);
		until(() -> backEnd.received("ott-api.example", "/api/v3/subject/104").size() == 1);
		until(() -> ConstantUtil.getCacheDetailJson("104") != null);
		WebDataManager.cocosGetMediaPageJsonString(ContentRoutes.detailUrl("104"), "obrilor", "detail('replaceData')");
		assertEquals("深海谜踪", (json(waitFor("detail("))).getString("name_cn"));
		// Still one request for 104: the game's own call was served from the preloaded cache.
		assertEquals(1, backEnd.received("ott-api.example", "/api/v3/subject/104").size());
	}

	@Test
	public void aLoggedInUsersPreloadedDetailIsFoundUnderItsId() {
		// With a user logged in, the preload sends the account id as the accountid parameter.
		String account = Accounts.logIn("预加载");
		WebDataManager.cocosSetHomePagePositon("hot_movie", 1);
		until(() -> ConstantUtil.getCacheDetailJson("105") != null);
		assertEquals(account, backEnd.received("ott-api.example", "/api/v3/subject/105").get(0).params.get("accountid"));
		WebDataManager.cocosGetMediaPageJsonString(ContentRoutes.detailUrl("105"), "obrilor", "detail('replaceData')");
		// user_type 1 shows the game got the logged-in answer the preload cached.
		assertEquals(1, json(waitFor("detail(")).getIntValue("user_type"));
		assertEquals(1, backEnd.received("ott-api.example", "/api/v3/subject/105").size());
		// Quitting clears the account table in the background; the wait keeps this test's login
		// from outlasting it.
		WebDataManager.cocosAccountQuit();
		until(DiskBasedCache::isAccountTableEmpty);
	}

	@Test
	public void subjectPageIsCachedUnderItsId() {
		// The subject is asked for by its id, not a URL, and its answer is cached under that id.
		WebDataManager.cocosGetTotalMediaPageJsonString("103", "obrilor", "subject('replaceData')");
		JSONObject subject = json(waitFor("subject("));
		assertEquals("欢乐周末", subject.getJSONObject("data").getString("name_cn"));
		WebDataManager.cocosGetTotalMediaPageJsonString("103", "obrilor", "subject('replaceData')");
		assertEquals(subject, json(waitFor("subject(")));
		// One request to the subject path for two calls.
		assertEquals(1, backEnd.received("api.video.example", "/api/v2/subject/103").size());
	}

	@Test
	public void searchAndHotWordsGoToTheGame() {
		WebDataManager.cocosGetSearchMediaListJsonString(API + "/api/v3/search?keyword=%E9%9B%AA", "search('replaceData')");
		assertEquals(ids("105"), ids((json(waitFor("search("))).getJSONArray("data")));
		WebDataManager.cocosGetHotSearchJsonString(2, "hot('replaceData')");
		assertEquals(ids("101", "105"), ids((json(waitFor("hot("))).getJSONArray("data")));
		WebDataManager.cocosGetSearchMediaListJsonString(API + "/api/v3/search?keyword=", "search('replaceData')");
		// An empty keyword gives retCode as the string 400, an unknown path gives the number 500,
		// which is why they are read with getString and getIntValue.
		assertEquals("400", (json(waitFor("search("))).getString("retCode"));
		WebDataManager.cocosGetSearchMediaListJsonString(API + "/api/v3/nosuch", "search('replaceData')");
		assertEquals(500, (json(waitFor("search("))).getIntValue("retCode"));
	}

	@Test
	public void aPictureIsDownloadedOnceAndTheGameGetsItsPath() throws Exception {
		String still = ContentRoutes.stillUrl("102");
		WebDataManager.cocosGetSavedPicPNameByURL(still, "pic('replaceData')");
		// Strips the callback wrapper and quotes, leaving the bare path.
		String path = waitFor("pic(").replace("pic('", "").replace("')", "");
		assertEquals(IntelligentPagePicStrategy.getCurrentPicSavePath(still, false), path);
		// Reading index 0 also fails on an empty file, so real picture bytes must have been
		// written.
		assertEquals((byte) 0x89, Files.readAllBytes(new File(path).toPath())[0]);
		WebDataManager.cocosGetSavedPicPNameByURL(still, "pic('replaceData')");
		assertEquals("pic('" + path + "')", waitFor("pic("));
		// The second call was answered from disk: one download for two calls.
		assertEquals(1, backEnd.received("img.example", "/pictures/media/list/102/102_530").size());

		String unknown = ContentRoutes.stillUrl("999");
		WebDataManager.cocosGetSavedPicPNameByURL(unknown, "pic('replaceData')");
		// An unknown picture is still requested once, but nothing is left at its save path.
		until(() -> backEnd.received("img.example", "/pictures/media/list/999/").size() == 1);
		assertFalse(new File(IntelligentPagePicStrategy.getCurrentPicSavePath(unknown, false)).exists());
	}

	@Test
	public void clarityThemeSplashAndServerTimeComeFromTheServer() throws Exception {
		// The default clarity comes from the server during start-up; a saved setting then takes
		// its place in what the bridge reports.
		until(() -> "super_dvd".equals(ConstantUtil.getDefaultClarity()));
		WebDataManager.cocosSaveClaritySetting("high_dvd");
		until(() -> "high_dvd".equals(WebDataManager.cocosGetClarity()));

		WebDataManager.cocosGetThemeJson("theme('replaceData')");
		JSONObject red = json(waitFor("theme(")).getJSONArray("theme").getJSONObject(1);
		assertEquals("红色喜庆", red.getString("title"));
		File picture = new File(IntelligentPagePicStrategy.getCurrentPicSavePath(red.getString("url"), false));
		until(picture::exists);
		// The saved theme picture's MD5 must equal the md5 listed in the theme JSON, so the
		// download is complete.
		assertEquals(red.getString("md5"), ImageDownloadHandler.getFileMD5String(picture));

		until(() -> ImageDownloadHandler.getSplashPicPathName(ConstantUtil.getCompPath()) != null);
		// Waits until the splash picture is saved and the loadSplash preference holds the stub's
		// time value.
		until(() -> FuntvSharedPreferences.getInstance().getTimeFromSharePreference("loadSplash") == 1500000100L);

		long now = System.currentTimeMillis() / 1000;
		WebDataManager.getRemoteTime("time('replaceData')");
		// replaceAll drops every non-digit from the script, leaving the seconds the bridge sent,
		// which must not be earlier than the test's own clock read before the call.
		assertTrue(Long.parseLong(waitFor("time(").replaceAll("\\D", "")) >= now);
		// With an empty callback no script is run; the time goes out instead as a broadcast with
		// the serverTimeTag action and a server_time extra.
		WebDataManager.getRemoteTime("");
		until(() -> {
			for (Intent intent : shadowOf(app).getBroadcastIntents()) {
				if (RequestTags.serverTimeTag.equals(intent.getAction())) {
					return Long.parseLong(intent.getStringExtra("server_time")) >= now;
				}
			}
			return false;
		});
	}

	/** The JSON the program put in place of replaceData in the game's callback('replaceData'). */
	private static JSONObject json(String script) {
		return JSON.parseObject((String) arg(script));
	}

	@Test
	public void favouritesGoToTheGameTheirPicturesToDiskAndIntoTheHistoryRow() {
		// Saving is asynchronous, so the check polls until the favourite is there.
		WebDataManager.cocosSaveFavoriteMedia("101", "星际归途", "movie", ContentRoutes.stillUrl("101"), "obrilor");
		until(() -> WebDataManager.cocosHasFavorited("101", "", "obrilor"));
		assertFalse(WebDataManager.cocosHasFavorited("999", "", "obrilor"));
		WebDataManager.cocosGetFavoriteMovieInfo("movies('replaceData')");
		// The favourite list names ids under media_id, hence the overload that takes a key.
		assertEquals(ids("101"), ids(json(waitFor("movies(")).getJSONArray("items"), "media_id"));
		until(() -> IntelligentPagePicStrategy.getCurrentPicSavePath(ContentRoutes.stillUrl("101"), true) != null);
		// The saved favourite also comes first in the combined history-and-favourite row.
		assertEquals("101", JSON.parseObject(WebDataManager.cocosGetUserHistoryAndFavorityMedia()).getJSONArray("items")
				.getJSONObject(0).getString("media_id"));
		WebDataManager.cocosClearFavoriteMovie();
		until(() -> !WebDataManager.cocosHasFavorited("101", "", "obrilor"));
	}

	@Test
	public void appControlOpensOtherAppsAndEndsTheLauncher() {
		// The app's own package counts as installed; an unknown name or the empty string does not.
		assertTrue(WebDataManager.isPkgInstalled("com.milavia.tv"));
		assertFalse(WebDataManager.isPkgInstalled("com.example.none"));
		assertFalse(WebDataManager.isPkgInstalled(""));
		assertTrue(WebDataManager.queryIntentActivity(Intent.ACTION_MAIN));
		assertFalse(WebDataManager.queryIntentActivity("com.example.NONE"));
		WebDataManager.cocosStartActivityByIntent("android.settings.SETTINGS");
		assertEquals("android.settings.SETTINGS", shadowOf(activity).getNextStartedActivity().getAction());
		WebDataManager.cocosStartActivityByComponent("com.example.tv", "com.example.tv.Main");
		assertEquals("com.example.tv.Main", shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

		ComponentName partner = new ComponentName("com.example.partner", "com.example.partner.Home");
		// Registering the partner activity lets it resolve, so popping starts it.
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(partner);
		WebDataManager.setPartenerPackageName(partner.getPackageName());
		WebDataManager.setPartenerActivityName(partner.getClassName());
		WebDataManager.cocosPopActivity();
		assertEquals(partner, shadowOf(activity).getNextStartedActivity().getComponent());
		// When the named partner activity cannot be found, popping finishes the launcher instead.
		WebDataManager.setPartenerActivityName("com.example.partner.None");
		WebDataManager.cocosPopActivity();
		until(activity::isFinishing);
		// Restarting starts the component of the package's launch intent.
		WebDataManager.restartApp(0);
		assertEquals(app.getPackageManager().getLaunchIntentForPackage("com.milavia.tv").getComponent(),
				shadowOf(activity).getNextStartedActivity().getComponent());
	}

	/**
	 * Joins path and query with '?' so one prefix can span both; for example '/api/v4/retrive?'
	 * with 'pz=2&pv=101&channel' picks out one list page's requests.
	 */
	private List<BackEnd.Request> received(String pathAndQueryStart, String queryPart) {
		List<BackEnd.Request> found = new ArrayList<BackEnd.Request>();
		for (BackEnd.Request r : backEnd.received("ott-api.example", "/")) {
			String s = r.path + "?" + r.query;
			if (s.startsWith(pathAndQueryStart) && s.contains(queryPart)) {
				found.add(r);
			}
		}
		return found;
	}

	/**
	 * Builds the expected list to compare with the ids read from JSON; no arguments give an empty
	 * list.
	 */
	private static List<String> ids(String... ids) {
		List<String> list = new ArrayList<String>();
		for (String id : ids) {
			list.add(id);
		}
		return list;
	}

	/**
	 * Media items name their id mediaid; the two-argument form reads any other key.
	 */
	private static List<String> ids(JSONArray items) {
		return ids(items, "mediaid");
	}

	private static List<String> ids(JSONArray items, String key) {
		List<String> list = new ArrayList<String>();
		for (int i = 0; i < items.size(); i++) {
			list.add(items.getJSONObject(i).getString(key));
		}
		return list;
	}

	/** Runs the main looper until the condition holds (10 s at most). */
	static void until(Callable<Boolean> condition) {
		long end = System.currentTimeMillis() + 10000;
		try {
			// The deadline is checked only after a failed check, so a condition that already holds
			// returns without idling.
			while (!condition.call()) {
				if (System.currentTimeMillis() > end) {
					throw new AssertionError("condition not met");
				}
				shadowOf(Looper.getMainLooper()).idle();
				Thread.sleep(20);
			}
		} catch (AssertionError e) {
			throw e;
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}
}

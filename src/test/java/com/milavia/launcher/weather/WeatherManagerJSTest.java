/*
 * Checks WeatherManagerJS, which answers the game by running a given callback script with its
 * jsonData placeholder replaced by JSON, or by posting launcher.eventCenter.onWeatherUpdated.
 * Requests go to a stub back end that counts what it receives. An IP lookup picks the city when
 * none is set. A successful weather answer is sent again without a new fetch, while a failed one
 * is fetched again.
 */
package com.milavia.launcher.weather;

import static org.junit.Assert.assertEquals;
import static com.milavia.launcher.GameScripts.arg;
import static com.milavia.launcher.GameScripts.waitFor;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.cocos.funtv.FunApplication;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.BackEnd;
import unnamed.WeatherManager;

@RunWith(RobolectricTestRunner.class)
public class WeatherManagerJSTest {
	private BackEnd backEnd;

	@Before
	public void setUp() throws Exception {
		// Received requests are cleared so the counts below cover only this test.
		backEnd = BackEnd.start();
		backEnd.clearReceived();
		Cocos2dxJavascriptJavaBridge.SCRIPTS.clear();
	}

	@Test
	public void currentCityIsUnsetUntilOneIsChosen() {
		WeatherManagerJS.loadCurrentCity("city(jsonData)");
		WeatherManagerJS.setCurrentCity("海淀");
		WeatherManagerJS.loadCurrentCity("city(jsonData)");
		// Callbacks arrive in call order: first with every field 'unset', then the chosen city
		// with its area id and province.
		assertEquals(JSON.parse("{'area_id':'unset','name_cn':'unset','prov_cn':'unset'}"), arg(waitFor("city(")));
		assertEquals(JSON.parse("{'area_id':'101010200','name_cn':'海淀','prov_cn':'北京'}"), arg(waitFor("city(")));
	}

	@Test
	public void citySearchListsCitiesOfAProvinceAndDistrictsOfAMunicipality() {
		WeatherManagerJS.loadCitys("广东", "citys(jsonData)");
		WeatherManagerJS.loadCitys("北京", "citys(jsonData)");
		// A province lists its cities; the municipality 北京 lists itself and then its districts.
		assertEquals(JSON.parse("['广州','深圳']"), arg(waitFor("citys(")));
		assertEquals(JSON.parse("['北京','海淀','朝阳']"), arg(waitFor("citys(")));
	}

	@Test
	public void weatherOfTheIpCityGoesToTheGameAndIsReplayedForAnHour() {
		// A null cityCode on the shared WeatherManager makes loadWeather find the city by IP
		// lookup. Exactly one lookup is made, and its city becomes the current one.
		WeatherManager.getInstance(FunApplication.getInstance()).cityCode = null;
		WeatherManagerJS.loadWeather("");
		String weather = waitFor("launcher.eventCenter.onWeatherUpdated(");
		JSONObject json = (JSONObject) arg(weather);
		assertEquals("101280601", json.getString("area_id"));
		assertEquals("深圳", json.getString("name_cn"));
		assertEquals("阵雨", json.getString("weather_day"));
		assertEquals("success", json.getString("status"));
		assertEquals(1, backEnd.received("int.dpool.sina.com.cn", "/iplookup/").size());
		assertEquals("101280601", WeatherManagerJS.getCurrentCity().getString("area_id"));

		// The second call posts the identical script, while the back end has still seen only one
		// weather request.
		WeatherManagerJS.loadWeather("");
		assertEquals(weather, waitFor("launcher.eventCenter.onWeatherUpdated("));
		assertEquals(1, backEnd.received("weather-api.example", "/data/").size());
	}

	@Test
	public void aFailedWeatherIsSentButNotReplayed() {
		WeatherManagerJS.setCurrentCity("宁波");
		// The stub answers 宁波 with a failure, which is sent as status failed.
		WeatherManagerJS.loadWeather("");
		assertEquals("launcher.eventCenter.onWeatherUpdated({\"status\":\"failed\"})",
				waitFor("launcher.eventCenter.onWeatherUpdated("));
		WeatherManagerJS.loadWeather("");
		waitFor("launcher.eventCenter.onWeatherUpdated(");
		// The failed answer is not kept, so the second call fetches again; the chosen city stays
		// set.
		assertEquals(2, backEnd.received("weather-api.example", "/data/").size());
		assertEquals("101210401", WeatherManagerJS.getCurrentCity().getString("area_id"));
	}
}

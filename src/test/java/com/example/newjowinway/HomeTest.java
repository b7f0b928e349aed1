/*
 * Checks the main screen and what hangs off it: the city derived from a located district, notices
 * and ads, automatic login from a saved token, the prompt when that token stops working, version
 * checks and the update download, city choice, the back-key prompt and the envelope the server
 * replies with. The district comes from the amap.district property, which locateAt sets with the
 * location permission and the @After hook clears. launchAt sets the installed version code before
 * MainActivity starts, and the update test ends UpdateService early by throwing Stop from a
 * replaced UtilsLog.spact.
 */
package com.example.newjowinway;

import static com.example.newjowinway.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.example.imageview.ViewFlow;
import com.example.utils.AnalyJson;
import com.example.utils.Myshared;
import com.example.utils.StringUrl;
import com.example.utils.UtilsLog;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {
	/**
	 * Unchecked so it can be thrown from an overridden startActivity, which declares no checked
	 * exceptions, and caught around the service run.
	 */
	static class Stop extends RuntimeException {
	}

	/** The location stand-in answers with its district only when the user granted the location permission. */
	static void locateAt(String district) {
		shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		// The property is process-wide, so clearDistrict removes it after each test.
		System.setProperty("amap.district", district);
	}

	@After
	public void clearDistrict() {
		System.clearProperty("amap.district");
	}

	@Test
	public void locatedDistrictGivesTheCityItsNoticesAndAds() {
		locateAt("崂山区");
		MainActivity m = start(MainActivity.class, null);
		TextView news = m.findViewById(R.id.main_activity_news);
		ViewFlow ads = m.findViewById(R.id.venue_detail_viewflow);
		waitFor(() -> news.length() > 0 && ads.getAdapter() != null);
		// 崂山区 is reported as the city 青岛, which reaches the main screen, the ticket tab through
		// TicketActivity.instance and the saved city.
		assertEquals("青岛", text(m, R.id.main_location));
		assertEquals("青岛", text(TicketActivity.instance, R.id.main_startCity));
		assertEquals("青岛", new Myshared(app()).getString("city", ""));
		// Each notice title is prefixed with * and followed by three spaces, so two notices give
		// this single line.
		assertEquals("*五一假期加开班次   *实名制购票提示   ", news.getText().toString());
		assertEquals(2, ads.getAdapter().getCount());
		news.performClick();
		GongGaoActivity g = start(GongGaoActivity.class, next(m));
		waitFor(() -> texts(g.getWindow().getDecorView()).contains("实名制购票提示\n购票及乘车请携带本人有效身份证件。"));
		ads.setSelection(0);
		// The first ad opens NewsDetail, which shows its title and time and loads the ad's page in
		// the WebView.
		ads.getSelectedView().performClick();
		NewsDetail d = start(NewsDetail.class, next(m));
		assertTrue(texts(d.getWindow().getDecorView()).contains("定制公交上线\n2024-05-01 10:00:00"));
		assertEquals("http://app.example/ad1.html", shadowOf((WebView) d.findViewById(R.id.news_web)).getLastLoadedUrl());
	}

	@Test
	public void savedTokenOfAUserLogsInAndKeepsTheProfile() {
		Myshared s = new Myshared(app());
		s.saveData("token", "tk13900000002b");
		start(MainActivity.class, null);
		// Only the token is saved; MainActivity must log in with it and fill the profile, which
		// sets the state to "1".
		waitFor(() -> "1".equals(s.getString(Myshared.ISLOGINSTATE, "0")));
		assertEquals("李娜", s.getString("truename", ""));
		assertEquals("370203198512152463", s.getString("IDcard", ""));
	}

	@Test
	public void unknownTokenFromTheSecondReplyOnAsksToLogInAgain() {
		Myshared s = new Myshared(app());
		// nanoTime gives a token the server is unlikely to know.
		loginAs("13800000001", "tk-gone-" + System.nanoTime());
		start(MainActivity.class, null);
		// The first failed reply only raises loginCount to 1 without a dialog; the second start
		// must show it.
		waitFor(() -> s.getInt("loginCount", 0) == 1);
		assertNull(dialog());
		MainActivity m = start(MainActivity.class, null);
		waitFor(() -> dialog() != null);
		assertEquals("您的用户名已失效，请重新登陆", shadowOf(dialog()).getTitle());
		// Concatenating the two values checks that both are empty in one assertion.
		assertEquals("", s.getString("token", "") + s.getString("userid", ""));
		assertEquals("0", s.getString(Myshared.ISLOGINSTATE, ""));
		dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals(LoginActivity.class.getName(), next(m).getComponent().getClassName());
	}

	private MainActivity launchAt(int versionCode) {
		// versionCode is changed in the package manager's record before start, so MainActivity
		// compares the server's release with this value.
		shadowOf(app().getPackageManager()).getInternalMutablePackageInfo(app().getPackageName()).versionCode = versionCode;
		MainActivity m = start(MainActivity.class, null);
		// version_id is set once the version reply arrives; idle then lets the steps that follow
		// it run.
		waitFor(() -> ReflectionHelpers.getField(m, "version_id") != null);
		idle();
		return m;
	}

	@Test
	public void updateFollowsTheClientsReleaseAndInstallsTheDownload() throws Exception {
		loginAs("13800000001", "tk13800000001a");
		// At version 2 neither a dialog nor a service appears; at 0 UpdateService starts without
		// asking; at 1 the user is asked first.
		MainActivity m = launchAt(2);
		assertNull(dialog());
		assertNull(shadowOf((Activity) m).getNextStartedService());
		m = launchAt(0);
		assertNull(dialog());
		assertEquals(UpdateService.class.getName(), shadowOf((Activity) m).getNextStartedService().getComponent().getClassName());
		m = launchAt(1);
		assertEquals("版本升级？", shadowOf(dialog()).getTitle());
		assertEquals("修复已知问题，优化购票流程。", shadowOf(dialog()).getMessage());
		dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		Intent service = shadowOf((Activity) m).getNextStartedService();
		assertEquals("http://api.transport.example:3002/files/app.apk", service.getStringExtra("url"));
		// The installer start is the last step before UpdateService calls System.exit: stop there.
		Intent[] installer = new Intent[1];
		// UtilsLog.spact is static, so replacing it sends the installer start to this stub.
		UtilsLog.spact = new Activity() {
			@Override
			public void startActivity(Intent intent) {
				installer[0] = intent;
				throw new Stop();
			}
		};
		try {
			Robolectric.buildService(UpdateService.class, service).create().startCommand(0, 1);
			// waitFor with a false condition keeps running until the Stop thrown from
			// startActivity leaves it.
			waitFor(() -> false);
		} catch (Stop e) {
		}
		// The download lands under external storage as download/cance-vjowinway.apk, holding what
		// the server served for the apk path.
		File apk = new File(Environment.getExternalStorageDirectory(), "download/cance-vjowinway.apk");
		assertEquals("placeholder package /files/app.apk\n", new String(Files.readAllBytes(apk.toPath())));
		assertEquals(Intent.ACTION_VIEW, installer[0].getAction());
		assertEquals("application/vnd.android.package-archive", installer[0].getType());
		// The installer gets a content URI from the app's file provider, not a file path.
		assertEquals("content://com.example.newjowinway.fileProvider/download/cance-vjowinway.apk", installer[0].getData().toString());
	}

	@SuppressWarnings("unchecked")
	private void choose(MainActivity m, String type, String city) {
		Intent req = next(m);
		assertEquals(type, req.getStringExtra("type"));
		CityChooseActivity c = start(CityChooseActivity.class, req);
		ListView list = c.findViewById(R.id.city_list);
		waitFor(() -> list.getAdapter() != null);
		// getPosition finds the index of the city name so the click hits that row; the same index
		// is passed as the id.
		int i = ((ArrayAdapter<String>) list.getAdapter()).getPosition(city);
		list.performItemClick(null, i, i);
		// Result code 1 marks a chosen city, handed back to MainActivity as the reply to req.
		assertEquals(1, shadowOf(c).getResultCode());
		shadowOf((Activity) m).receiveResult(req, 1, shadowOf(c).getResultIntent());
	}

	@Test
	public void chosenCitiesReachTheMainScreenTheTicketTabAndPrefs() {
		locateAt("历下区");
		MainActivity m = start(MainActivity.class, null);
		TextView location = m.findViewById(R.id.main_location);
		// A located 历下区 shows as 历下 on the main screen before any choice.
		waitFor(() -> "历下".equals(location.getText().toString()));
		location.performClick();
		// Type "1" asks for the start city, shared with the location label; type "2" asks for the
		// destination.
		choose(m, "1", "济南");
		TicketActivity t = TicketActivity.instance;
		assertEquals("济南", location.getText().toString());
		assertEquals("济南", text(t, R.id.main_startCity));
		assertEquals("济南", new Myshared(app()).getString("city", ""));
		t.findViewById(R.id.main_startCity).performClick();
		choose(m, "1", "青岛");
		t.findViewById(R.id.main_endCity).performClick();
		choose(m, "2", "潍坊");
		assertEquals("青岛", text(t, R.id.main_startCity));
		assertEquals("潍坊", text(t, R.id.main_endCity));
	}

	@Test
	public void backKeyAsksBeforeLeaving() {
		MainActivity m = start(MainActivity.class, null);
		// A back key press must raise the exit confirmation instead of closing.
		m.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("确定退出吗？", shadowOf(dialog()).getTitle());
	}

	@Test
	public void serverReplyIsTheEnvelopeAnalyJsonReads() {
		AjaxParams p = new AjaxParams();
		p.put("meraccount", "123");
		p.put("method", "123");
		String[] body = new String[1];
		// Requests the city list straight through FinalHttp, outside any screen, to check the raw
		// reply.
		new FinalHttp().get(StringUrl.Cityfocus + "?" + p, new AjaxCallBack<Object>() {
			@Override
			public void onSuccess(Object t) {
				body[0] = t.toString();
			}
		});
		waitFor(() -> body[0] != null);
		// This reply carries Code "0000" and its rows under Table, the two parts AnalyJson reads.
		assertEquals("0000", AnalyJson.getStringResult1(body[0], "Code"));
		List<JSONObject> rows = AnalyJson.getJsonList(body[0], "Table");
		assertTrue(rows.toString(), rows.toString().contains("\"cityname\":\"青岛\""));
	}
}

/*
 * Exercises the custom bus and school bus flows: the tab that opens them, choosing places on the
 * map screen, searching lines, joining one, filing a demand when none fits, and managing students.
 * Each test starts logged in with the city set to 青岛 through @Before, and the @After hook clears
 * the amap.* system properties that set the place the map screen reports. pick, search, items and
 * lineids carry data between screens: a picked place returns to DzActivity as a result with code
 * 3, search builds the intent DzResultActivity reads, and items plus lineids turn its list into
 * line ids for comparison.
 */
package com.example.newjowinway;

import static com.example.newjowinway.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.example.model.CustomizedModel;
import com.example.utils.Myshared;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CustomTest {

	@Before
	public void login() {
		loginAs("13800000001", "tk13800000001a");
		new Myshared(app()).saveData("city", "青岛");
	}

	@After
	public void defaultFix() {
		// System properties are process-wide and outlive a test, so a location set by one test
		// would reach the map screen of the next.
		for (String k : new String[] { "latitude", "longitude", "address" })
			System.clearProperty("amap." + k);
	}

	@Test
	public void useTabOpensCustomBusAndSchoolBus() {
		YueZCActivity y = start(YueZCActivity.class, null);
		y.findViewById(R.id.yuezc_bus).performClick();
		// The bus entry opens DzActivity with type 1 and the city saved in @Before; the school bus
		// entry uses type 2.
		Intent bus = next(y);
		assertEquals(DzActivity.class.getName(), bus.getComponent().getClassName());
		assertEquals(1, bus.getIntExtra("type", 0));
		assertEquals("青岛", bus.getStringExtra("city"));
		y.findViewById(R.id.yuezc_xc).performClick();
		assertEquals(2, next(y).getIntExtra("type", 0));
	}

	@Test
	public void twoPlacesPickedOnTheMapFindNearLinesAndJoinOne() {
		shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		DzActivity dz = start(DzActivity.class, new Intent().putExtra("type", 1).putExtra("city", "青岛"));
		// The start is picked before any amap property is set, so it takes the map screen's
		// default place, named by hand.
		pick(dz, R.id.dz_start, "公司");
		System.setProperty("amap.latitude", "36.1630");
		System.setProperty("amap.longitude", "120.4260");
		System.setProperty("amap.address", "山东省青岛市李沧区李村");
		// With the name left empty, end_name carries the located address instead, as the assertion
		// below expects.
		pick(dz, R.id.dz_end, "");
		dz.findViewById(R.id.main_dzfw_checkLine).performClick();
		Intent q = next(dz);
		assertEquals("公司", q.getStringExtra("start_name"));
		assertEquals("山东省青岛市李沧区李村", q.getStringExtra("end_name"));
		DzResultActivity res = start(DzResultActivity.class, q);
		assertEquals(List.of("BL01", "BL02"), lineids(items(res, R.id.dz_result_list)));
		shadowOf((ListView) res.findViewById(R.id.dz_result_list)).performItemClick(0);
		waitFor(() -> toast() != null);
		// Either message passes, since the same account may have joined this line on an earlier
		// run.
		assertTrue(toast(), toast().matches("参与成功|您已参与该线路"));
	}

	@Test
	public void demandWhereNoLineFitsIsListedUnderMyLines() {
		// A random suffix makes the departure unique, so the demand found under my lines below is
		// the one filed now.
		String from = "黄岛" + new Random().nextInt(1000000);
		DzResultActivity res = start(DzResultActivity.class, search("dzgj", from, "35.9600", "120.1900", "城阳", "36.3070", "120.3960"));
		View none = res.findViewById(R.id.dz_result_none);
		// The none view appearing means no line matched; tapping demand files the request and
		// hides it again.
		waitFor(() -> none.getVisibility() == View.VISIBLE);
		res.findViewById(R.id.dz_result_demand).performClick();
		waitFor(() -> none.getVisibility() == View.GONE);
		assertEquals("需求提交成功", toast());
		boolean listed = false;
		for (CustomizedModel c : items(start(MineWddzActivity.class, new Intent().putExtra("icon", "bus")), R.id.mine_wddz_listView))
			listed |= c.getStart().equals(from) && c.getEnd().equals("城阳") && c.getType().equals("1");
		assertTrue(listed);
	}

	@Test
	public void schoolPickedJoinsASchoolLineWithAStudentListedUnderMySchoolBus() {
		DzActivity dz = start(DzActivity.class, new Intent().putExtra("type", 2).putExtra("city", "青岛"));
		dz.findViewById(R.id.dz_end).performClick();
		Intent i = next(dz);
		assertEquals("青岛", i.getStringExtra("city"));
		GetSchoolActivity gs = start(GetSchoolActivity.class, i);
		gs.findViewById(R.id.head_back).performClick();
		// Going back without a choice returns icon 1, which is fed to DzActivity before a real
		// school is chosen.
		assertEquals(1, shadowOf(gs).getResultIntent().getIntExtra("icon", 0));
		shadowOf(dz).receiveResult(i, shadowOf(gs).getResultCode(), shadowOf(gs).getResultIntent());
		dz.findViewById(R.id.dz_end).performClick();
		gs = start(GetSchoolActivity.class, i = next(dz));
		ListView schools = gs.findViewById(R.id.getschool_list);
		waitFor(() -> schools.getAdapter() != null);
		assertEquals("青岛第二中学", schools.getItemAtPosition(0));
		shadowOf(schools).performItemClick(0);
		shadowOf(dz).receiveResult(i, shadowOf(gs).getResultCode(), shadowOf(gs).getResultIntent());
		dz.findViewById(R.id.dz_start).performClick();
		// Code 3 is the result code pick sees from GetMapActivity; these extras hand over the home
		// place without opening the map.
		shadowOf(dz).receiveResult(next(dz), 3, new Intent().putExtra("name", "家").putExtra("address", "香港中路")
				.putExtra("lat", "36.0671").putExtra("lng", "120.3826"));
		dz.findViewById(R.id.main_dzfw_checkLine).performClick();
		DzResultActivity res = start(DzResultActivity.class, next(dz));
		assertEquals(List.of("XL01"), lineids(items(res, R.id.dz_result_list)));
		shadowOf((ListView) res.findViewById(R.id.dz_result_list)).performItemClick(0);
		Intent choose = next(res);
		// Joining a school line first asks for the student, passing the line's school id.
		assertEquals(ChoosePassenger.class.getName(), choose.getComponent().getClassName());
		assertEquals("xsxx", choose.getStringExtra("icon"));
		assertEquals("SC01", choose.getStringExtra("school_id"));
		ChoosePassenger cp = start(ChoosePassenger.class, choose);
		cp.findViewById(R.id.addperson).performClick();
		String name = addStudent(start(AddPassenger.class, next(cp)));
		// Starting ChoosePassenger again reloads its list so the newly added student appears.
		cp = start(ChoosePassenger.class, choose);
		TicketsTest.row(cp.findViewById(R.id.qpr_listView), R.id.item_qpr_name, name).performClick();
		cp.findViewById(R.id.add).performClick();
		// The chosen student goes back to the result screen, which then completes the join.
		shadowOf(res).receiveResult(choose, shadowOf(cp).getResultCode(), shadowOf(cp).getResultIntent());
		waitFor(() -> "参与成功".equals(toast()));
		boolean listed = false;
		for (CustomizedModel c : items(start(MineWddzActivity.class, new Intent().putExtra("icon", "xc")), R.id.mine_wddz_listView))
			listed |= c.getLineid().equals("XL01") && c.getEnd().equals("青岛第二中学") && c.getType().equals("2");
		assertTrue(listed);
	}

	@Test
	public void studentsAreListedAddedAndEdited() {
		MinePassenger mine = start(MinePassenger.class, new Intent().putExtra("icon", "dz"));
		student(mine, "王小明");
		mine.findViewById(R.id.addperson).performClick();
		AddPassenger add = start(AddPassenger.class, next(mine));
		add.findViewById(R.id.pass_save).performClick();
		// Saving an empty form must be refused with the missing-fields message.
		waitFor(() -> "请填写学生姓名、联系人及电话".equals(toast()));
		String name = addStudent(add);
		mine = start(MinePassenger.class, new Intent().putExtra("icon", "dz"));
		// imageView1 on the student's row opens the edit screen for that entry.
		student(mine, name).findViewById(R.id.imageView1).performClick();
		EditPassenger e = start(EditPassenger.class, next(mine));
		assertEquals(name, text(e, R.id.pass_name));
		assertEquals("13812345678", field(e, "contacttel1").getText().toString());
		type(e, R.id.pass_name, name + "改");
		// pass_sex2 switches the sex, which the list later shows in passid.
		e.findViewById(R.id.pass_sex2).performClick();
		e.findViewById(R.id.pass_save).performClick();
		waitFor(e::isFinishing);
		assertEquals("修改成功", toast());
		View row = student(start(MinePassenger.class, new Intent().putExtra("icon", "dz")), name + "改");
		assertEquals("女", ((TextView) row.findViewById(R.id.passid)).getText().toString());
	}

	@Test
	public void serverRanksLinesPassingNearBothPointsByDistance() {
		// 市政府 → 李村公园: BL02 stops at both, BL01 passes 0.3 and 0.7 km away; BL03 passes neither,
		// BL04 runs the other way, BL05 is in 济南.
		DzResultActivity res = start(DzResultActivity.class, search("dzgj", "市政府", "36.0665", "120.3790", "李村公园", "36.1580", "120.4220"));
		// List.equals compares order, so this pins BL02 ahead of BL01, not just which lines
		// appear.
		assertEquals(List.of("BL02", "BL01"), lineids(items(res, R.id.dz_result_list)));
		// 台东 → 青岛第五十八中学: XL02 passes both but serves 青岛第二中学, so no school line fits.
		res = start(DzResultActivity.class, search("dzxc", "台东", "36.0870", "120.3550", "青岛第五十八中学", "36.0900", "120.4130"));
		assertEquals(List.of(), lineids(items(res, R.id.dz_result_list)));
	}

	/** Taps the view and takes the place GetMapActivity locates (the AMap stand-in's fix), named so. */
	private static void pick(DzActivity dz, int view, String name) {
		dz.findViewById(view).performClick();
		Intent i = next(dz);
		GetMapActivity m = start(GetMapActivity.class, i);
		TextView address = m.findViewById(R.id.getmap_address);
		// The address field is filled only once a location is known, so the wait covers that
		// delay.
		waitFor(() -> address.length() > 0);
		((EditText) m.findViewById(R.id.getmap_name)).setText(name);
		m.findViewById(R.id.getmap_ok).performClick();
		// Result code 3 is passed back unchanged together with the map screen's result intent.
		assertEquals(3, shadowOf(m).getResultCode());
		shadowOf(dz).receiveResult(i, 3, shadowOf(m).getResultIntent());
	}

	/** Fills the student form with a fresh name and saves it; returns the name. */
	private static String addStudent(AddPassenger a) {
		// %06d zero-pads, so 42 gives 学生000042; the random part keeps the name new across runs so
		// the row found later is this one.
		String name = String.format("学生%06d", new Random().nextInt(1000000));
		type(a, R.id.pass_name, name);
		field(a, "contactname1").setText("张伟");
		field(a, "contacttel1").setText("13812345678");
		a.findViewById(R.id.pass_save).performClick();
		waitFor(a::isFinishing);
		assertEquals("添加成功", toast());
		return name;
	}

	private static EditText field(Activity a, String tag) {
		// The student form's contact fields carry tags rather than ids; findViewWithTag searches
		// only inside pass_student and returns null when no view has the tag.
		return a.findViewById(R.id.pass_student).findViewWithTag(tag);
	}

	private static View student(MinePassenger m, String name) {
		return TicketsTest.row(m.findViewById(R.id.person_listView), R.id.textView1, name);
	}

	private static Intent search(String type, String from, String fromLat, String fromLng, String to, String toLat, String toLng) {
		// Coordinates travel as strings and the city is fixed; dzType picks the line kind, "dzgj"
		// or "dzxc" in these tests.
		return new Intent().putExtra("dzType", type).putExtra("city", "青岛").putExtra("start_name", from)
				.putExtra("start_lat", fromLat).putExtra("start_lng", fromLng).putExtra("end_name", to)
				.putExtra("end_lat", toLat).putExtra("end_lng", toLng);
	}

	private static List<CustomizedModel> items(Activity a, int list) {
		ListView l = a.findViewById(list);
		// Only the adapter's presence is awaited, so the list is read as soon as it is set; every
		// item must be a CustomizedModel or the cast fails.
		waitFor(() -> l.getAdapter() != null);
		List<CustomizedModel> out = new ArrayList<>();
		for (int i = 0; i < l.getCount(); i++)
			out.add((CustomizedModel) l.getItemAtPosition(i));
		return out;
	}

	private static List<String> lineids(List<CustomizedModel> lines) {
		List<String> out = new ArrayList<>();
		for (CustomizedModel c : lines)
			out.add(c.getLineid());
		return out;
	}
}

/*
 * Tests the medical-record screens, logged in before every test with AccountTest.login. It walks
 * MainActivity's records tab and its six ViewPager pages, SearchEmrActivity, and AddEmrActivity
 * with the child screens for patient, disease file, advice, tooth positions and courses. next()
 * builds the screen that an activity started last, and back() hands its result to the caller,
 * standing in for Android's activity stack. The writes are checked both on screen and through
 * Backend.find on the stored JSON. Toasts are the sync points: expectToast clears earlier ones
 * first, so a wait is met only by the action under test.
 */
package com.sollelix.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.sollelix.testsupport.Ui.text;
import static com.sollelix.testsupport.Ui.waitUntil;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.sollelix.bean.Course;
import com.sollelix.bean.EmrCase;
import com.sollelix.bean.Patient;
import com.sollelix.testsupport.Backend;
import com.sollelix.testsupport.Gallery;
import com.sollelix.testsupport.Ui;
import com.sollelix.utils.UserInfoUtils;
import com.sollelix.view.PullToRefreshView;
import com.teldarel.soya.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/** J19 records by type, delete, search; J20 create and edit a record (patient, disease file, advice, courses). */
@RunWith(RobolectricTestRunner.class)
public class EmrTest {

	@BeforeClass
	public static void startBackend() {
		Backend.start();
	}

	@Before
	public void logIn() {
		Backend.reset();
		// Every test starts logged in, with the reset data's records in place.
		AccountTest.login("13800000000", "123456", "登录成功");
	}

	// ---- helpers ----

	private static String str(int id) {
		// Reads a string resource, so the toasts are compared with the app's own text.
		return RuntimeEnvironment.getApplication().getString(id);
	}

	/** Clears the toasts seen so far, runs the action, waits for the toast. */
	private static void expectToast(String toast, Runnable action) {
		// Without this, a toast left over from an earlier step could satisfy the wait.
		ShadowToast.reset();
		action.run();
		Ui.waitForToast(toast);
	}

	/** The screen the activity started last, built as Android would start it. */
	private static <T extends Activity> T next(Activity from, Class<T> type) {
		Ui.idle();
		// peek leaves the Intent queued, unlike getNextStartedActivity, so a later check can still
		// see it.
		Intent intent = shadowOf(from).peekNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Hands a finished screen's result back to the screen that started it. */
	private static void back(Activity caller, Activity finished) {
		assertTrue(finished.isFinishing());
		// finished.getIntent() is the Intent it was started with, and receiveResult matches the
		// result to that request.
		shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(),
				shadowOf(finished).getResultIntent());
		// Lets the caller run what its result handler posted before the test goes on.
		Ui.idle();
	}

	private static MainActivity recordsTab() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Ui.click(main, R.id.main_tab_emr);
		return main;
	}

	/** The list of the records tab's page (one CaseListFragment per type, in tab order). */
	private static ListView page(final MainActivity main, final int index) {
		final ViewPager pager = (ViewPager) main.findViewById(R.id.emr_viewPager);
		// The tab holds six pages, one per record type. The wait ends once the adapter has all
		// six.
		waitUntil(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 6);
		waitUntil(() -> {
			// FragmentPagerAdapter tags each page "android:switcher:<pager id>:<position>". The
			// page is ready only once its fragment has a view.
			Fragment f = main.getSupportFragmentManager()
					.findFragmentByTag("android:switcher:" + R.id.emr_viewPager + ":" + index);
			return f != null && f.getView() != null;
		});
		return (ListView) main.getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.emr_viewPager + ":" + index).getView()
				.findViewById(R.id.case_list);
	}

	/** Ends the pager's smooth scroll as a device's frames would (Robolectric draws none): the pager then drops the pages out of reach. */
	private static void endScroll(MainActivity main) {
		ViewPager pager = (ViewPager) main.findViewById(R.id.emr_viewPager);
		// Moves the main looper's clock forward by one second, so the scroller's animation has run
		// its course when computeScroll is called.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		pager.computeScroll();
		pager.computeScroll();
		Ui.idle();
	}

	private static int count(ListView list) {
		// Returns 0 while no adapter is set, so the waits can poll before the first load.
		return list.getAdapter() == null ? 0 : list.getAdapter().getCount();
	}

	private static String name(ListView list, int row) {
		return ((EmrCase) list.getAdapter().getItem(row)).getName();
	}

	private static void pick(int checkBoxId) {
		Dialog d = ShadowDialog.getLatestDialog();
		((CheckBox) d.findViewById(checkBoxId)).setChecked(true);
		d.findViewById(R.id.single_confirm).performClick();
		Ui.idle();
	}

	/** Teeth picked on InputPositionActivity: row 0 top, 1 bottom; column 0-15. */
	private static InputPositionActivity teeth(Activity from, int[][] picked) {
		InputPositionActivity in = next(from, InputPositionActivity.class);
		for (int[] p : picked) {
			// p[0] picks the row (0 is the top row), and p[1] is a child index from 0 to 15 in
			// that row.
			ViewGroup row = (ViewGroup) in.findViewById(p[0] == 0 ? R.id.layout_tooth_top : R.id.layout_tooth_bottom);
			((CheckBox) row.getChildAt(p[1])).setChecked(true);
		}
		Ui.click(in, R.id.input_desirm);
		return in;
	}

	private static AddEmrActivity search(MainActivity main, String keyword) {
		Ui.click(main, R.id.search_emr);
		final SearchEmrActivity search = next(main, SearchEmrActivity.class);
		Ui.type(search, R.id.search_emr, keyword);
		Ui.click(search, R.id.rl_search);
		final ListView results = (ListView) search.findViewById(R.id.listView_case);
		waitUntil(() -> count(results) == 1);
		waitUntil(() -> { // a tap before the record types have loaded opens nothing
			// Clicks again on each poll until an AddEmrActivity Intent is queued.
			results.performItemClick(null, 0, 0);
			Intent started = shadowOf(search).peekNextStartedActivity();
			return started != null && started.getComponent().getClassName().equals(AddEmrActivity.class.getName());
		});
		// The Intent that ended the wait is still queued, so next builds the record from it.
		return next(search, AddEmrActivity.class);
	}

	// ---- J19 ----

	@Test
	public void recordsByTypeRefreshLoadMoreDeleteAndSearch() throws Exception {
		final MainActivity main = recordsTab();
		final ListView dental = page(main, 0);
		waitUntil(() -> count(dental) == 1);
		assertEquals("张伟", name(dental, 0));

		Ui.click(main, R.id.tab_periodontal);
		final ListView periodontal = page(main, 2);
		// The periodontal page's first load shows ten rows.
		waitUntil(() -> count(periodontal) == 10);
		final PullToRefreshView refresh = (PullToRefreshView) ((View) periodontal.getParent())
				.findViewById(R.id.refreshView);
		// Ui.loadMoreAfterAFailure brings the count to eleven; row 10 is the oldest one.
		Ui.loadMoreAfterAFailure(refresh);
		waitUntil(() -> count(periodontal) == 11);
		assertEquals("牙周患者1", name(periodontal, 10));
		refresh.headerRefreshing();
		// Pulling down clears the list at once, before the reload brings back ten rows.
		assertEquals("no row stays of the cleared list", 0, periodontal.getCount());
		waitUntil(() -> count(periodontal) == 10 && !refresh.isHeaderRefreshing());
		refresh.footerLoading();
		waitUntil(() -> count(periodontal) == 11);

		Ui.click(main, R.id.tab_repair);
		endScroll(main);
		final ListView repair = page(main, 4);
		waitUntil(() -> count(repair) == 1);
		assertEquals("刘洋", name(repair, 0));
		// A long press asks for confirmation in a dialog; ok deletes the record.
		repair.getOnItemLongClickListener().onItemLongClick(repair, null, 0, 0);
		expectToast(str(R.string.delete_success),
				() -> ShadowDialog.getLatestDialog().findViewById(R.id.dialog_hint_ok).performClick());
		assertEquals(0, count(repair));
		// RC2 is the id of the record that was deleted, and it is gone from the server's records.
		assertEquals(null, Backend.find("records", "recordId", "RC2"));
		// the pager rebuilt the periodontal page's view: it lists the newest ten again
		Ui.click(main, R.id.tab_periodontal);
		final ListView rebuilt = page(main, 2);
		// A new ListView instance proves the page was rebuilt after endScroll moved it out of
		// reach.
		assertTrue(rebuilt != periodontal);
		waitUntil(() -> count(rebuilt) == 10);
		assertEquals(name(periodontal, 0), name(rebuilt, 0));

		AddEmrActivity record = search(main, "张伟");
		assertEquals("张伟", text(record, R.id.sufferName));
		assertEquals("牙体牙髓", text(record, R.id.classification));
		assertEquals("阳光口腔诊所", text(record, R.id.hosipital));
		assertEquals("注意口腔卫生", text(record, R.id.advice));

		// a search that finds nothing after one that found a record shows no rows
		Ui.click(main, R.id.search_emr);
		final SearchEmrActivity search = next(main, SearchEmrActivity.class);
		final ListView results = (ListView) search.findViewById(R.id.listView_case);
		Ui.type(search, R.id.search_emr, "张伟");
		Ui.click(search, R.id.rl_search);
		waitUntil(() -> count(results) == 1);
		Ui.type(search, R.id.search_emr, "无此患者");
		Ui.click(search, R.id.rl_search);
		// A search with no match shows the no-result layout and leaves no rows from the earlier
		// search.
		waitUntil(() -> search.findViewById(R.id.layout_no_result).getVisibility() == View.VISIBLE);
		assertEquals(0, count(results));
	}

	// ---- J20 ----

	@Test
	public void createRecordWithPatientDiseaseFileAdviceAndTypeThenReopenIt() throws Exception {
		final MainActivity main = recordsTab();
		// Waits until page 0 exists, so the add button opens a record of the dental type.
		page(main, 0);
		Ui.click(main, R.id.add_emr);
		final AddEmrActivity emr = next(main, AddEmrActivity.class);
		assertEquals("阳光口腔诊所", text(emr, R.id.hosipital));
		assertEquals("牙体牙髓", text(emr, R.id.classification));

		// patient information: saving creates the record
		Ui.click(emr, R.id.rl_sufferName);
		final EditSufferActivity suffer = next(emr, EditSufferActivity.class);
		Ui.type(suffer, R.id.et_sufferName, "赵雷");
		Ui.type(suffer, R.id.et_age, "40");
		Ui.type(suffer, R.id.contact_way, "13900000009");
		Ui.click(suffer, R.id.ll_chooseSex);
		// The male choice is stored as gender "1".
		pick(R.id.checkBoxMale);
		Ui.click(suffer, R.id.layout_marital);
		// In the marital dialog, the box with id checkBoxFemale gives the married status shown
		// here, stored as married "2".
		pick(R.id.checkBoxFemale);
		assertEquals("已婚", text(suffer, R.id.tv_marital));
		expectToast(str(R.string.save_success), () -> Ui.click(suffer, R.id.btnSave));
		// Handing the patient back to AddEmrActivity creates the record on the server.
		expectToast(str(R.string.tip_operating_success), () -> back(emr, suffer));
		assertEquals("赵雷", text(emr, R.id.sufferName));
		assertFalse("the reply's token cookie is kept", UserInfoUtils.readToken(emr).isEmpty());
		JSONObject patient = Backend.find("patients", "name", "赵雷");
		assertEquals("1", patient.getString("gender"));
		assertEquals("2", patient.getString("married"));
		// The new record belongs to this patient, and its typeId "1" is page 0's type.
		final JSONObject record = Backend.find("records", "patientId", patient.getString("patientId"));
		assertEquals("1", record.getString("typeId"));

		// disease file with tooth positions
		Ui.click(emr, R.id.rl_details);
		final ConditionActivity condition = next(emr, ConditionActivity.class);
		Ui.type(condition, R.id.etDisease, "牙髓炎");
		Ui.type(condition, R.id.etSickPast, "无");
		Ui.type(condition, R.id.et_record, "36深龋");
		Ui.type(condition, R.id.EtDiagnose, "急性牙髓炎");
		Ui.type(condition, R.id.etPrograms, "根管治疗");
		Ui.click(condition, R.id.add_position);
		// Bottom row, column 10: positionBottomRight "3" below, since columns 8, 9 and 10 are
		// right teeth 1, 2 and 3.
		back(condition, teeth(condition, new int[][] {{1, 10}}));
		expectToast(str(R.string.save_success), () -> Ui.click(condition, R.id.btnSave));
		expectToast(str(R.string.tip_operating_success), () -> back(emr, condition));

		// doctor's advice, the record's own tooth positions, classification
		Ui.click(emr, R.id.rl_charge);
		final DoctorAskedActivity asked = next(emr, DoctorAskedActivity.class);
		Ui.type(asked, R.id.etDisease, "一周后复诊");
		Ui.click(asked, R.id.btnSave);
		expectToast(str(R.string.tip_operating_success), () -> back(emr, asked));
		Ui.click(emr, R.id.rl_toothPosition);
		// Top-row columns 7 and 8 are left tooth 1 and right tooth 1, stored as positionTopLeft
		// and positionTopRight "1".
		final InputPositionActivity in = teeth(emr, new int[][] {{0, 7}, {0, 8}});
		expectToast(str(R.string.tip_operating_success), () -> back(emr, in));
		Ui.click(emr, R.id.rl_classification);
		final PopupWindow types = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		// Row 2 of the type list moves the record to typeId "3", shown as 牙周 when it is reopened.
		expectToast(str(R.string.tip_operating_success), () -> ((ListView) types.getContentView()
				.findViewById(R.id.emr_classification_listView)).performItemClick(null, 2, 2));

		JSONObject saved = Backend.find("records", "recordId", record.getString("recordId"));
		assertEquals("3", saved.getString("typeId"));
		assertEquals("一周后复诊", saved.getString("advice"));
		assertEquals("1", saved.getString("positionTopLeft"));
		assertEquals("1", saved.getString("positionTopRight"));
		JSONObject file = Backend.find("conditions", "patientConditionId", saved.getString("patientConditionId"));
		assertEquals("急性牙髓炎", file.getString("dagnosticResults"));
		// The disease file's own tooth positions are saved apart from the record's.
		assertEquals("3", file.getString("positionBottomRight"));

		// reopened: everything shows again; saving the loaded patient keeps sex and marital status
		final AddEmrActivity again = search(main, "赵雷");
		assertEquals("牙周", text(again, R.id.classification));
		assertEquals("一周后复诊", text(again, R.id.advice));
		assertEquals(View.VISIBLE, again.findViewById(R.id.layout_position).getVisibility());
		Ui.click(again, R.id.rl_details);
		final ConditionActivity file2 = next(again, ConditionActivity.class);
		// The disease file loads asynchronously when it is reopened, so the wait is on its first
		// field.
		waitUntil(() -> text(file2, R.id.etDisease).equals("牙髓炎"));
		assertEquals("根管治疗", text(file2, R.id.etPrograms));
		Ui.click(again, R.id.rl_sufferName);
		final EditSufferActivity suffer2 = next(again, EditSufferActivity.class);
		waitUntil(() -> text(suffer2, R.id.tv_marital).equals("已婚"));
		assertEquals("男", text(suffer2, R.id.tv_sex));
		Ui.type(suffer2, R.id.et_age, "41");
		expectToast(str(R.string.save_success), () -> Ui.click(suffer2, R.id.btnSave));
		// The result Intent carries the Patient that was sent, so the test checks the request as
		// well as the stored row.
		Patient sent = (Patient) shadowOf(suffer2).getResultIntent().getSerializableExtra("patient");
		assertEquals("1", sent.getGender()); // the loaded sex and marital status are sent again
		assertEquals("2", sent.getMarried());
		patient = Backend.find("patients", "name", "赵雷");
		assertEquals("41", patient.getString("age"));
		assertEquals("1", patient.getString("gender"));
		assertEquals("2", patient.getString("married"));
	}

	@Test
	public void courseWithPhotosThenEditItAndDeleteAPhoto() throws Exception {
		final MainActivity main = recordsTab();
		final ListView dental = page(main, 0);
		waitUntil(() -> count(dental) == 1);
		dental.performItemClick(null, 0, 0);
		final AddEmrActivity emr = next(main, AddEmrActivity.class);
		final ListView courses = (ListView) emr.findViewById(R.id.list_course);
		// The course list shows a header row above the courses.
		waitUntil(() -> courses.getAdapter().getCount() == 2); // header + the seed course
		// The time the course list was loaded; the wait before back() counts from it.
		final long loaded = System.currentTimeMillis();

		Ui.click(emr, R.id.btnAddCourse);
		final CreateActivity create = next(emr, CreateActivity.class);
		Ui.type(create, R.id.et_processDetail, "复诊，试戴");
		Ui.click(create, R.id.rl_treatType);
		CheckBox again = (CheckBox) ShadowDialog.getLatestDialog().findViewById(R.id.checkBoxAgain);
		again.setChecked(true);
		// Unticking the other box leaves first visit as the only ticked one, which pick then
		// confirms.
		again.setChecked(false); // unticked again: "first visit" is the ticked one
		pick(R.id.checkBoxFirst);
		assertEquals(str(R.string.treat_first), text(create, R.id.treat_type));
		Ui.click(create, R.id.rl_treatType);
		// The return visit is stored as course type "1", as the check after saving shows.
		pick(R.id.checkBoxAgain);
		assertEquals(str(R.string.treat_again), text(create, R.id.treat_type));
		Backend.offline(true); // no network: the photo is not uploaded and the grid gets no picture for it
		try {
			addPhoto(create, false, "上传失败");
		} finally {
			// Turns the network back on even if the failed upload throws, so the later steps and
			// tests are not left offline.
			Backend.offline(false);
		}
		addPhoto(create, false, str(R.string.upload_success));
		// The photo comes from Gallery.picture() instead of a file Uri.
		addPhoto(create, true, str(R.string.upload_success)); // a gallery that gives no file path
		GridView grid = (GridView) create.findViewById(R.id.gridview_process);
		// The failed upload added no tile: three tiles are the two photos plus the add tile.
		assertEquals(3, grid.getAdapter().getCount()); // two photos and the add tile
		// PhotoActivity.bitmap is static and holds one bitmap for each uploaded photo.
		assertEquals(2, PhotoActivity.bitmap.size());
		grid.performItemClick(grid, 1, 1);
		// Tapping the second tile opens the viewer with its index.
		assertEquals(1, next(create, PhotoActivity.class).getIntent().getIntExtra("ID", -1));
		expectToast(str(R.string.save_success), () -> Ui.click(create, R.id.btnSave));
		// the course list is a GET kept 5 s in xUtils' cache: return as a dentist would, after that
		waitUntil(() -> System.currentTimeMillis() > loaded + 5500);
		back(emr, create);
		waitUntil(() -> courses.getAdapter().getCount() == 3);
		// Row 0 is the header and row 1 is the seed course, so the new course is row 2.
		Course course = (Course) courses.getAdapter().getItem(2);
		assertEquals("复诊，试戴", course.getRemark());
		assertEquals("1", course.getCourseType());
		assertEquals(2, course.getImageList().size());
		// a tap on a course photo not yet in memory: it loads off the UI thread, then the viewer opens
		com.nostra13.universalimageloader.core.ImageLoader.getInstance().clearMemoryCache();
		shadowOf(emr).clearNextStartedActivities();
		GridView courseGrid = (GridView) courses.getAdapter().getView(2, null, courses).findViewById(R.id.gridview_course);
		courseGrid.getAdapter().getView(0, null, courseGrid).findViewById(R.id.item_grida_image).performClick();
		// Nothing has started yet; the viewer opens only after the load off the UI thread has
		// finished.
		assertEquals(null, shadowOf(emr).peekNextStartedActivity());
		waitUntil(() -> shadowOf(emr).peekNextStartedActivity() != null);
		assertEquals(PhotoActivity.class.getName(), shadowOf(emr).getNextStartedActivity().getComponent().getClassName());

		// edit: the first photo is gone from the file host, the grid still shows; delete it and save
		final String kept = course.getImageList().get(1).getContents();
		// Only the local Course object changes, so the edit screen tries to load a picture the
		// file host no longer has.
		course.getImageList().get(0).setContents("http://files.example/gone.png");
		courses.getAdapter().getView(2, null, courses).findViewById(R.id.layout_course_detail).performClick();
		final CreateActivity edit = next(emr, CreateActivity.class);
		final GridView grid2 = (GridView) edit.findViewById(R.id.gridview_process);
		// Three tiles again, two photos plus the add tile, even though one photo failed to load.
		waitUntil(() -> grid2.getAdapter() != null && grid2.getAdapter().getCount() == 3);
		// Deleting also removes the photo from PhotoActivity.bitmap, which drops from two to one.
		edit.deleteImage(0);
		assertEquals(1, PhotoActivity.bitmap.size());
		expectToast(str(R.string.save_success), () -> Ui.click(edit, R.id.btnSave));
		JSONArray photos = Backend.find("courses", "courseId", course.getCourseId()).getJSONArray("attachment");
		assertEquals(1, photos.length());
		// Only the photo that was kept is saved, with its contents unchanged.
		assertEquals(kept, photos.getJSONObject(0).getString("contents"));
	}

	/** Add tile -> pick a file (or a provider's picture) -> crop -> upload, whose toast it waits for. */
	private static void addPhoto(final CreateActivity create, boolean provider, String toast) throws Exception {
		final GridView grid = (GridView) create.findViewById(R.id.gridview_process);
		// The add tile is always last, so before - 1 is its position.
		final int before = grid.getAdapter().getCount();
		// Photos need external storage mounted; without it the pick would not start.
		ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
		grid.performItemClick(grid, before - 1, before - 1);
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		pop.getContentView().findViewById(R.id.btn_pick_photo).performClick();
		Intent pickIntent = shadowOf(create).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pickIntent.getAction());
		File source = File.createTempFile("tooth", ".png");
		writePng(source);
		Uri picked = provider ? Gallery.picture() : Uri.fromFile(source);
		// The result goes to the pick request, which makes the screen start a crop.
		shadowOf(create).receiveResult(pickIntent, Activity.RESULT_OK, new Intent().setData(picked));
		Intent crop = shadowOf(create).getNextStartedActivityForResult().intent;
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		Uri out = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// The crop does not run under Robolectric, so a PNG is written to the crop's EXTRA_OUTPUT
		// path, where the screen will read it.
		writePng(new File(out.getPath()));
		ShadowToast.reset();
		shadowOf(create).receiveResult(crop, Activity.RESULT_OK, new Intent());
		Ui.waitForToast(toast);
		// Only a successful upload adds a tile. A failure leaves the count at before.
		final int added = toast.equals(str(R.string.upload_success)) ? 1 : 0;
		// The wait also ends when the grid has five tiles.
		waitUntil(() -> grid.getAdapter().getCount() == before + added || grid.getAdapter().getCount() == 5);
	}

	private static void writePng(File f) throws Exception {
		f.getParentFile().mkdirs();
		// An 8×8 bitmap, enough to make a valid PNG file.
		Bitmap b = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
		try (FileOutputStream os = new FileOutputStream(f)) {
			// try-with-resources closes the stream even if compress throws.
			b.compress(Bitmap.CompressFormat.PNG, 100, os);
		}
	}

	// ---- the checks of these screens ----

	@Test
	public void checksOfTheRecordScreens() {
		final MainActivity main = recordsTab();
		final ListView dental = page(main, 0);
		waitUntil(() -> count(dental) == 1);
		dental.performItemClick(null, 0, 0);
		final AddEmrActivity emr = next(main, AddEmrActivity.class);

		Ui.click(emr, R.id.rl_sufferName);
		final EditSufferActivity suffer = next(emr, EditSufferActivity.class);
		waitUntil(() -> text(suffer, R.id.et_sufferName).equals("张伟"));
		// A blank name counts as empty, so the save is refused.
		Ui.type(suffer, R.id.et_sufferName, " ");
		expectToast(str(R.string.tip_write_name), () -> Ui.click(suffer, R.id.btnSave));

		Ui.click(emr, R.id.rl_toothPosition);
		final InputPositionActivity in = next(emr, InputPositionActivity.class);
		for (int row : new int[] {R.id.layout_tooth_top, R.id.layout_tooth_bottom}) {
			// Unticks all 32 teeth so that none is chosen.
			for (int i = 0; i < 16; i++) {
				((CheckBox) ((ViewGroup) in.findViewById(row)).getChildAt(i)).setChecked(false);
			}
		}
		expectToast(str(R.string.toast_toothPosition_tip), () -> Ui.click(in, R.id.input_desirm));
		// With no tooth chosen, the screen stays open.
		assertFalse(in.isFinishing());
		// a record's fixed positions: ticked teeth are confirmed as the record's
		InputPositionActivity fix = Robolectric.buildActivity(InputPositionActivity.class, new Intent()
				.putExtra("emrcase", true).putExtra("isFix", true).putExtra("position0", new boolean[16])).setup().get();
		((CheckBox) ((ViewGroup) fix.findViewById(R.id.layout_tooth_top)).getChildAt(3)).setChecked(true);
		Ui.click(fix, R.id.input_desirm);
		assertTrue(fix.isFinishing());

		Ui.click(emr, R.id.rl_charge);
		final DoctorAskedActivity asked = next(emr, DoctorAskedActivity.class);
		Ui.type(asked, R.id.etDisease, "");
		// Empty advice is refused with a toast.
		expectToast(str(R.string.tip_add_content), () -> Ui.click(asked, R.id.btnSave));

		Ui.click(emr, R.id.btnAddCourse);
		final CreateActivity create = next(emr, CreateActivity.class);
		// A course with no content is refused.
		expectToast("填写内容才能保存", () -> Ui.click(create, R.id.btnSave));

		Backend.offline(true); // a change the network does not carry is told, not taken as saved
		Ui.click(emr, R.id.rl_classification);
		final PopupWindow types = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		// Row 2 is the same type change as in the create test; offline it shows the failure toast.
		expectToast("操作失败", () -> ((ListView) types.getContentView()
				.findViewById(R.id.emr_classification_listView)).performItemClick(null, 2, 2));
		// Back online for the clinic check below.
		Backend.offline(false);

		// a dentist without a clinic is sent to complete the data first
		UserInfoUtils.writeClientId(main, "");
		Ui.click(main, R.id.add_emr);
		// The toast comes while the screen is built, so earlier toasts are cleared before next()
		// builds it.
		ShadowToast.reset();
		AddEmrActivity noClinic = next(main, AddEmrActivity.class);
		Ui.waitForToast(str(R.string.tip_write_doctorData));
		// With an empty client id, the record screen closes itself and opens the screen for
		// completing the dentist's data.
		assertTrue(noClinic.isFinishing());
		assertEquals(EditorUserDataActivity.class.getName(),
				shadowOf(noClinic).getNextStartedActivity().getComponent().getClassName());
	}
}

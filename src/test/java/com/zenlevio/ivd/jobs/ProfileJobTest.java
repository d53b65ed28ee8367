/*
 * Edits the profile through its dialogs and checks the result twice: on the reopened screen, and
 * on the server through PersonAction. GraphicsMode NATIVE makes Robolectric decode bitmaps with
 * real graphics code, so the uploaded avatar can be decoded and measured. Other tests cover an
 * empty name, a first ID number, and pull-to-refresh on the me tab while logged out or offline.
 */
package com.zenlevio.ivd.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.lornenia.rms.net.transitory.link.action.base.PersonAction;
import com.zenlevio.ivd.android.MyApplication;
import com.zenlevio.ivd.entity.base.Person;
import com.zenlevio.ivd.phone.JobTest;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import stub.server.StubServer;

import java.text.SimpleDateFormat;
import java.util.Locale;

/** The me tab and the profile show the user's data; each change is saved on the server and shown again. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProfileJobTest extends JobTest {

	@Test
	public void profileChangesAreSavedAndShownAfterReopening() throws Exception {
		steps("photo IMG_0001.jpg");
		String me = login("13800000001");
		assertTrue(me, me.contains("fragment_my_phone TextView \"张三\""));
		String profile = steps("tap fragment_my_personinfo", "wait");
		assertTrue(profile, profile.contains("tv_personal_info_deteofbirth TextView \"1980-05-01\""));
		steps("tap rl_personal_info_name", "type et_personal_info_edit_hint_nameorcard 李四",
				"tap bt_personal_info_edit_nameorcard_submit", "wait",
				"tap rl_personal_info_sex", "tap rb_personal_info_edit_women", "wait",
				"tap rl_personal_info_IDnumber", "type et_personal_info_edit_hint_nameorcard 110101197806010022",
				"tap bt_personal_info_edit_nameorcard_submit", "wait",
				"tap rl_personal_info_dateofbirth", "drag picker_year 80", "drag picker_month -40", "tap picker_submit", "wait");
		// The avatar is replaced from the album: the album option in the dialog, the first image,
		// then the confirm button in the top-right.
		steps("tap bt_personal_info_set", "tap \"从手机相册选择\"", "wait", "item album_grid 0", "tap top_right_text", "wait");
		me = steps("back", "wait");
		assertTrue(me, me.contains("fragment_my_phone TextView \"李四\""));
		String reopened = steps("tap fragment_my_personinfo", "wait");
		assertTrue(reopened, reopened.contains("tv_personal_info_name TextView \"李四\""));
		assertTrue(reopened, reopened.contains("tv_personal_info_sex TextView \"女\""));
		assertTrue(reopened, reopened.contains("tv_personal_info_deteofbirth TextView \"1978-06-01\""));
		assertTrue(reopened, reopened.contains("tv_personal_info_IDnumber TextView \"110101197806010022\""));

		// Reads the person back from the server, so the check covers what was saved and not only
		// what the screen shows.
		String id = MyApplication.getInstance().getCurrentUserId();
		Person person = new PersonAction().getPerson(id);
		assertEquals("李四", person.getName());
		assertEquals("女", person.getSex().getName());
		assertEquals("110101197806010022", person.getCardId());
		// The birthday is a date object, so it is formatted as year-month-day before comparing it
		// as text.
		assertEquals("1978-06-01", new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(person.getBirthday()));
		byte[] photo = new PersonAction().getImage(id);
		Bitmap avatar = BitmapFactory.decodeByteArray(photo, 0, photo.length);
		assertNotNull(avatar);
		// The avatar stored on the server must decode to a bitmap 640 pixels wide.
		assertEquals(640, avatar.getWidth());
	}

	@Test
	public void emptyNameShowsThePhoneNumberOnTheMeTab() throws Exception {
		login("13800000001");
		String profile = steps("tap fragment_my_personinfo", "wait", "tap rl_personal_info_name",
				"type et_personal_info_edit_hint_nameorcard ", "tap bt_personal_info_edit_nameorcard_submit", "wait");
		// The name row ends right after "TextView" with no quoted text, meaning the saved name is
		// empty.
		assertTrue(profile, profile.contains("tv_personal_info_name TextView\n"));
		assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
		String me = steps("back", "wait");
		// With an empty name, the me tab shows the phone number instead.
		assertTrue(me, me.contains("fragment_my_phone TextView \"13800000001\""));
	}

	@Test
	public void anIdCardNumberIsSavedWhereNoneWasStored() throws Exception {
		// This account starts without a stored ID number.
		login("13800000005");
		String profile = steps("tap fragment_my_personinfo", "wait", "tap rl_personal_info_IDnumber",
				"type et_personal_info_edit_hint_nameorcard 110101197806010022", "tap bt_personal_info_edit_nameorcard_submit", "wait");
		assertTrue(profile, profile.contains("tv_personal_info_IDnumber TextView \"110101197806010022\""));
		assertEquals("110101197806010022", new PersonAction().getPerson(MyApplication.getInstance().getCurrentUserId()).getCardId());
	}

	@Test
	public void pullingTheMeTabDownLoggedOutEndsTheRefresh() throws Exception {
		// Pulling down while logged out must still end the refresh, shown by the header's finished
		// text.
		String out = steps("tap main_tab_my", "drag fragment_my_refresh_view 600", "wait");
		assertTrue(out, out.contains("ptr_classic_header_title TextView \"刷新完成\""));
	}

	@Test
	public void pullingTheMeTabDownOfflineEndsTheRefresh() throws Exception {
		login("13800000001");
		// Stopping the server makes the refresh request fail; the header must still reach its
		// finished state.
		StubServer.stop();
		String out = steps("drag fragment_my_refresh_view 600", "wait");
		assertTrue(out, out.contains("ptr_classic_header_title TextView \"刷新完成\""));
	}
}

/*
 * Drives the address screens through JobTest's steps, whose returned screen text is searched with
 * contains. It then reads the account's addresses back from the server with AddressAction. The
 * patient account starts with one address, so adding two shows three rows.
 */
package com.zenlevio.ivd.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lornenia.rms.net.transitory.link.action.base.AddressAction;
import com.zenlevio.ivd.entity.base.Address;
import com.zenlevio.ivd.phone.JobTest;

import org.junit.Test;

import java.util.List;

/** Addresses added with the city picker, edited, and deleted with the swipe menu. */
public class AddressJobTest extends JobTest {

	@Test
	public void addTwoEditOneDeleteOne() throws Exception {
		login("13800000001");
		steps("tap my_btn_address_administration", "wait");
		add("李四", "13900000002", 1, 0, "南京东路100号");
		String two = add("王五", "13900000003", 4, 1, "体育西路8号");
		// Indices 4 and 1 pick the province and the city whose names the new row then shows.
		assertTrue(two, two.contains("addr_list SwipeMenuListView rows=3"));
		assertTrue(two, two.contains("addr_list_item_addr TextView \"广东省深圳市\""));
		String edited = steps("tap addr_list_item_edit", "type addr_edit_detail 示范路12号", "tap top_right_text", "wait");
		assertTrue(edited, edited.contains("addr_list SwipeMenuListView rows=3") && edited.contains("\"示范路12号\""));
		// Row 1 is the first address added here, after the one the account already had; the swipe
		// asks for confirmation before anything is deleted.
		String asked = steps("swipe addr_list 1");
		assertTrue(asked, asked.contains("\"是否删除“李四”？\""));
		String left = steps("tap \"删除\"", "wait");
		assertTrue(left, left.contains("addr_list SwipeMenuListView rows=2") && !left.contains("李四"));

		List<Address> held = new AddressAction().getList("p-patient");
		// The server keeps the edited address the account started with and the second address
		// added.
		assertEquals(2, held.size());
		assertEquals("示范路12号", held.get(0).getDetailAddress());
		assertEquals("深圳市", held.get(1).getCity());
	}

	@Test
	public void emptyFieldIsRefused() throws Exception {
		login("13800000001");
		// City and detail are left empty, so saving only shows the toast; the server still holds
		// just the starting address.
		String refused = steps("tap my_btn_address_administration", "wait", "tap addr_list_add", "type addr_edit_name 李四",
				"type addr_edit_mobile 13900000002", "tap top_right_text");
		assertTrue(refused, refused.contains("[toast] 请填写收件人、电话、所在城市和详细地址"));
		assertEquals(1, new AddressAction().getList("p-patient").size());
	}

	private String add(String name, String mobile, int province, int city, String detail) throws Exception {
		return steps("tap addr_list_add", "type addr_edit_name " + name, "type addr_edit_mobile " + mobile, "tap addr_edit_city",
				"item listView " + province, "item subListView " + city, "type addr_edit_detail " + detail, "tap top_right_text", "wait");
	}
}

/*
 * Takes the delivery address manager end to end for a freshly logged-in member. The list starts
 * empty, and the add form rejects a missing region and a short phone number in one toast before
 * saving. The edit form comes back filled, with the region names joined in one label, and saves a
 * changed name; a marked row is then deleted. After each change the screen is compared with
 * serverList, and pause().resume() makes the manager reload.
 */
package pts.LianShang.orders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;
import static pts.LianShang.TestSupport.row;
import static pts.LianShang.TestSupport.setText;
import static pts.LianShang.TestSupport.start;
import static pts.LianShang.TestSupport.text;
import static pts.LianShang.TestSupport.waitForRows;
import static pts.LianShang.TestSupport.waitForText;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import java.util.Collections;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import pts.LianShang.TestSupport;
import pts.LianShang.adapter.LogisticListAdapter;
import pts.LianShang.data.Interfaces;
import pts.LianShang.data.LogisticsAddressListItemBean;
import pts.LianShang.yjtgw1268.LogisticAddActivity;
import pts.LianShang.yjtgw1268.LogisticManagerActivity;
import pts.LianShang.yjtgw1268.R;

@RunWith(RobolectricTestRunner.class)
public class AddressTest {

	/**
	 * Fetches page 0 of the member's addresses from the server; callers read its list_itemBeans
	 * array.
	 */
	private JSONObject serverList() throws Exception {
		return OrdersSupport.post(Interfaces.URL_LOGISTIC_ADDRESS_LIST, "page=0");
	}

	/** The address manager adds, edits (form filled, region names from the table) and deletes addresses. */
	@Test
	public void addEditDelete() throws Exception {
		TestSupport.loginNewMember();
		ActivityController<LogisticManagerActivity> manager = Robolectric.buildActivity(LogisticManagerActivity.class)
				.setup();
		Activity screen = manager.get();
		ListView list = (ListView) screen.findViewById(R.id.listview_logistics_manager);
		// A new member starts with no addresses, so the list is expected to stay at zero rows.
		waitForRows(list, 0);

		screen.findViewById(R.id.btn_logistics_manager_new).performClick();
		// The form is started by hand from the intent the manager recorded, since the started
		// activity is not launched by itself.
		Activity form = start(LogisticAddActivity.class, shadowOf(screen).getNextStartedActivity());
		setText(form, R.id.edit_logistic_edit_receive, "张三");
		setText(form, R.id.edit_logistic_edit_tel, "1380000");
		setText(form, R.id.edit_logistic_edit_address, "文三路1号");
		setText(form, R.id.edit_logistic_edit_postal, "310000");
		form.findViewById(R.id.btn_logistic_edit_sure).performClick();
		// Both errors come in a single toast: the region is still empty, and 1380000 has 7 digits
		// instead of 11.
		TestSupport.waitForToast("所在地区,不能为空！手机号必须是11位！");
		// The region is picked first and the phone fixed after, so the second submit has nothing
		// left to refuse.
		OrdersSupport.pickRegion(form, "浙江省", "杭州市", "西湖区");
		setText(form, R.id.edit_logistic_edit_tel, "13800000001");
		form.findViewById(R.id.btn_logistic_edit_sure).performClick();
		TestSupport.waitForToast("添加地址成功！");

		manager.pause().resume();
		waitForRows(list, 1);
		assertEquals("张三，13800000001", text(row(list, 0), R.id.tv_item_logistic_name));

		list.performItemClick(null, 0, 0);
		Intent intent = shadowOf(screen).getNextStartedActivity();
		// The default passed here is true, so false can only come from the edit intent.
		assertFalse(intent.getBooleanExtra("isadd", true));
		form = start(LogisticAddActivity.class, intent);
		// The area label joins the three region names with no separator, which gives 浙江省杭州市西湖区.
		waitForText(form, R.id.tv_logistic_edit_area, "浙江省杭州市西湖区");
		assertEquals("310000", text(form, R.id.edit_logistic_edit_postal));
		setText(form, R.id.edit_logistic_edit_receive, "李四");
		form.findViewById(R.id.btn_logistic_edit_sure).performClick();
		TestSupport.waitForToast("修改地址成功！");
		TestSupport.waitForLoopsToEnd(LogisticAddActivity.class);
		// The server holds the new name before the manager reloads its list.
		assertEquals("李四", serverList().getJSONArray("list_itemBeans").getJSONObject(0).getString("name"));

		manager.pause().resume();
		// The wait watches the bean's name because the row count stays at 1 while the edit lands.
		TestSupport.waitFor("the edited row", () -> ((LogisticsAddressListItemBean) list.getAdapter().getItem(0))
				.getName().equals("李四"));
		waitForRows(list, 1);
		// The row's delete toggle marks it, and the manager's delete button then removes it.
		row(list, 0).findViewById(R.id.btn_item_logistic_isdelete).performClick();
		screen.findViewById(R.id.btn_logistics_manager_delete).performClick();
		TestSupport.waitForToast("删除成功！");
		assertEquals(0, list.getAdapter().getCount());
		// The server list must also be empty, not only the adapter.
		assertEquals(0, serverList().getJSONArray("list_itemBeans").length());
		TestSupport.waitForLoopsToEnd(LogisticManagerActivity.class);
		((LogisticListAdapter) list.getAdapter()).addMore(Collections.singletonList(new LogisticsAddressListItemBean()));
		assertEquals(1, list.getCount());
	}
}

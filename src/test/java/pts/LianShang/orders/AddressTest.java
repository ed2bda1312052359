package pts.LianShang.orders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import pts.LianShang.TestSupport;
import pts.LianShang.data.Interfaces;
import pts.LianShang.data.LogisticsAddressListItemBean;
import pts.LianShang.yjtgw1268.LogisticAddActivity;
import pts.LianShang.yjtgw1268.LogisticManagerActivity;
import pts.LianShang.yjtgw1268.R;

@RunWith(RobolectricTestRunner.class)
public class AddressTest {

	private JSONObject serverList() throws Exception {
		return OrdersSupport.post(Interfaces.URL_LOGISTIC_ADDRESS_LIST, "page=0");
	}

	/** Job 3: the manager adds, edits (form filled, region names from the table) and deletes addresses. */
	@Test
	public void addEditDelete() throws Exception {
		TestSupport.loginNewMember();
		ActivityController<LogisticManagerActivity> manager = Robolectric.buildActivity(LogisticManagerActivity.class)
				.setup();
		Activity screen = manager.get();
		ListView list = (ListView) screen.findViewById(R.id.listview_logistics_manager);
		OrdersSupport.row(list, 0, 0);

		screen.findViewById(R.id.btn_logistics_manager_new).performClick();
		Intent intent = shadowOf(screen).getNextStartedActivity();
		Activity form = Robolectric.buildActivity(LogisticAddActivity.class, intent).setup().get();
		OrdersSupport.setText(form, R.id.edit_logistic_edit_receive, "张三");
		OrdersSupport.setText(form, R.id.edit_logistic_edit_tel, "1380000");
		OrdersSupport.setText(form, R.id.edit_logistic_edit_address, "文三路1号");
		OrdersSupport.setText(form, R.id.edit_logistic_edit_postal, "310000");
		form.findViewById(R.id.btn_logistic_edit_sure).performClick();
		TestSupport.waitForToast("所在地区,不能为空！手机号必须是11位！");
		OrdersSupport.pickRegion(form, "浙江省", "杭州市", "西湖区");
		OrdersSupport.setText(form, R.id.edit_logistic_edit_tel, "13800000001");
		form.findViewById(R.id.btn_logistic_edit_sure).performClick();
		TestSupport.waitForToast("添加地址成功！");

		manager.pause().resume();
		TextView name = (TextView) OrdersSupport.row(list, 1, 0).findViewById(R.id.tv_item_logistic_name);
		assertEquals("张三，13800000001", name.getText().toString());

		list.performItemClick(null, 0, 0);
		intent = shadowOf(screen).getNextStartedActivity();
		assertFalse(intent.getBooleanExtra("isadd", true));
		form = Robolectric.buildActivity(LogisticAddActivity.class, intent).setup().get();
		OrdersSupport.waitForText(form, R.id.tv_logistic_edit_area, "浙江省杭州市西湖区");
		assertEquals("310000", ((TextView) form.findViewById(R.id.edit_logistic_edit_postal)).getText().toString());
		OrdersSupport.setText(form, R.id.edit_logistic_edit_receive, "李四");
		form.findViewById(R.id.btn_logistic_edit_sure).performClick();
		TestSupport.waitForToast("修改地址成功！");
		assertEquals("李四", serverList().getJSONArray("list_itemBeans").getJSONObject(0).getString("name"));

		manager.pause().resume();
		TestSupport.waitFor("the edited row", () -> ((LogisticsAddressListItemBean) list.getAdapter().getItem(0))
				.getName().equals("李四"));
		OrdersSupport.row(list, 1, 0).findViewById(R.id.btn_item_logistic_isdelete).performClick();
		screen.findViewById(R.id.btn_logistics_manager_delete).performClick();
		TestSupport.waitForToast("删除成功！");
		assertEquals(0, list.getAdapter().getCount());
		assertEquals(0, serverList().getJSONArray("list_itemBeans").length());
	}
}

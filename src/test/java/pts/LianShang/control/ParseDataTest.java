package pts.LianShang.control;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.os.Parcel;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import pts.LianShang.data.LoginBean;
import pts.LianShang.data.MyOrderBean;
import pts.LianShang.data.PdcDetailBean;
import pts.LianShang.data.PdcDetailBufItem;
import pts.LianShang.data.PdcTypeItemBean;
import pts.LianShang.data.ShopListBean;

@RunWith(RobolectricTestRunner.class)
public class ParseDataTest {

	@Test
	public void failureGivesItsMessageAndNonJsonGivesNull() {
		LoginBean login = ParseData.parseLogin("{\"returns\":\"0\",\"message\":\"密码错误\"}");
		assertEquals("0", login.getReturns());
		assertEquals("密码错误", login.getMessage());
		// a failed list answer: its message, no items, and a count the screens can compare
		ShopListBean shops = ParseData.parseShopList("{\"returns\":\"0\",\"message\":\"无结果\"}");
		assertEquals("无结果", shops.getMessage());
		assertEquals(0, shops.getList().size());
		assertEquals("0", shops.getCount());

		for (String text : new String[] { null, "", "<html>502 Bad Gateway</html>", "[]", "{\"token\":\"t\"}" }) {
			assertNull(ParseData.parseLogin(text));
			assertNull(ParseData.parseShopList(text));
			assertNull(ParseData.parsePdcDetail(text));
			assertNull(ParseData.parsePdcType(text));
		}
	}

	@Test
	public void nestedListsParseIntoTheBeansTheScreensRead() {
		PdcDetailBean detail = ParseData.parsePdcDetail("{\"returns\":\"1\",\"id\":\"7\",\"price\":12.5,"
				+ "\"price_yj\":\"15.00\",\"concent\":\"<p>x</p>\","
				+ "\"list_photoItems\":[{\"image\":\"s1.jpg\",\"img_big\":\"b1.jpg\"},{\"image\":\"s2.jpg\",\"img_big\":\"b2.jpg\"}],"
				+ "\"list_buffItems\":[{\"id\":\"3\",\"name\":\"颜色\",\"array\":{\"白\":\"21\",\"黑\":\"20\",\"红\":\"22\"}}],"
				+ "\"list_pcs\":[{\"num\":\"10\",\"price\":\"11.00\"},{\"num\":\"100\",\"price\":\"9.50\"}]}");
		assertEquals("12.5", detail.getPrice());
		assertEquals("15.00", detail.getPrice_yj());
		assertEquals("<p>x</p>", detail.getConcent());
		assertEquals("s2.jpg", detail.getList_photoItems().get(1).image);
		assertEquals("b2.jpg", detail.getList_photoItems().get(1).getImg_big());
		assertEquals("9.50", detail.getList_pcs().get(1).getPrice());
		PdcDetailBufItem buff = detail.getList_buffItems().get(0);
		assertEquals("3", buff.id);
		assertEquals("颜色", buff.getName());
		// options keep the server's order, also through an intent's parcel
		assertEquals(Arrays.asList("白", "黑", "红"), new ArrayList<String>(buff.getArray().keySet()));
		PdcDetailBufItem parcelled = unparcel(buff, PdcDetailBufItem.CREATOR);
		assertEquals(Arrays.asList("白", "黑", "红"), new ArrayList<String>(parcelled.getArray().keySet()));
		assertEquals("20", parcelled.getArray().get("黑"));

		// category tree: children in list, and they survive the parcel too
		ArrayList<PdcTypeItemBean> types = ParseData.parsePdcType("{\"returns\":\"1\",\"list\":[{\"id\":\"1\",\"name\":\"服装\","
				+ "\"num\":\"2\",\"list\":[{\"id\":\"11\",\"name\":\"男装\",\"num\":\"0\"},{\"id\":\"12\",\"name\":\"女装\",\"num\":\"0\"}]}]}");
		PdcTypeItemBean top = unparcel(types.get(0), PdcTypeItemBean.CREATOR);
		assertEquals("服装", top.getName());
		assertEquals("12", top.getList().get(1).getId());
		assertEquals("0", top.getList().get(1).getNum());

		// pictures of an order are a String[]; rows the page count
		MyOrderBean orders = ParseData.parseMyOrder("{\"returns\":\"1\",\"rows\":\"3\",\"list\":[{\"id\":\"5\",\"status_id\":\"4\","
				+ "\"img\":[\"a.jpg\",\"b.jpg\"]}]}");
		assertEquals("3", orders.getRows());
		assertEquals("4", orders.getList().get(0).getStatus_id());
		assertArrayEquals(new String[] { "a.jpg", "b.jpg" }, orders.getList().get(0).getImg());
	}

	private static <T extends android.os.Parcelable> T unparcel(T item, android.os.Parcelable.Creator<T> creator) {
		Parcel parcel = Parcel.obtain();
		item.writeToParcel(parcel, 0);
		parcel.setDataPosition(0);
		T copy = creator.createFromParcel(parcel);
		parcel.recycle();
		return copy;
	}
}

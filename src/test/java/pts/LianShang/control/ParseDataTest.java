/*
 * Checks how ParseData handles answers with returns 0, and input that is not a JSON object of the
 * expected shape.
 */
package pts.LianShang.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import pts.LianShang.data.LoginBean;
import pts.LianShang.data.ShopListBean;

@RunWith(RobolectricTestRunner.class)
public class ParseDataTest {

	@Test
	public void failureGivesItsMessageAndNonJsonGivesNull() {
		// A returns of 0 still yields a bean that carries the server's message.
		LoginBean login = ParseData.parseLogin("{\"returns\":\"0\",\"message\":\"密码错误\"}");
		assertEquals("0", login.getReturns());
		assertEquals("密码错误", login.getMessage());
		// a failed list answer: its message, no items, and a count the screens can compare
		ShopListBean shops = ParseData.parseShopList("{\"returns\":\"0\",\"message\":\"无结果\"}");
		assertEquals("无结果", shops.getMessage());
		assertEquals(0, shops.getList().size());
		assertEquals("0", shops.getCount());

		// Null, an empty string, HTML, a JSON array and an object without returns must each give
		// null from every parser tried here, with no exception thrown.
		for (String text : new String[] { null, "", "<html>502 Bad Gateway</html>", "[]", "{\"token\":\"t\"}" }) {
			assertNull(ParseData.parseLogin(text));
			assertNull(ParseData.parseShopList(text));
			assertNull(ParseData.parsePdcDetail(text));
			assertNull(ParseData.parsePdcType(text));
		}
	}
}

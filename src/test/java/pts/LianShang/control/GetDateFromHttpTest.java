/*
 * Checks that GetDateFromHttp gives an empty answer from both obtainData and obtainDataForPost
 * when nothing listens on the port. TextUtils.isEmpty accepts null as well as an empty string.
 */
package pts.LianShang.control;

import static org.junit.Assert.assertTrue;

import android.text.TextUtils;

import java.net.ServerSocket;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GetDateFromHttpTest {

	@Test
	public void unreachableServerGivesAnEmptyAnswer() throws Exception {
		// Port 0 makes the system pick a free port. Closing the socket leaves that port with no
		// listener, so the connection is refused.
		ServerSocket socket = new ServerSocket(0);
		int port = socket.getLocalPort();
		socket.close();
		GetDateFromHttp http = new GetDateFromHttp(RuntimeEnvironment.getApplication());
		String url = "http://127.0.0.1:" + port + "/newmallapp/api/login.php";
		assertTrue(TextUtils.isEmpty(http.obtainData(url)));
		assertTrue(TextUtils.isEmpty(http.obtainDataForPost(url, "appkey=x&username=a")));
	}
}

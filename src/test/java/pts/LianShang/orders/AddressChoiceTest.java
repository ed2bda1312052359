/*
 * Checks that the address picker used when confirming an order reloads when it returns to the
 * foreground. With one address in place, tapping new starts the add screen, a second address is
 * added through OrdersSupport, and pause followed by resume plays the return. Choosing the new row
 * must finish with RESULT_OK and carry the chosen address's id and name.
 */
package pts.LianShang.orders;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static pts.LianShang.TestSupport.started;
import static pts.LianShang.TestSupport.waitForRows;

import android.app.Activity;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import pts.LianShang.TestSupport;
import pts.LianShang.yjtgw1268.LogisticAddActivity;
import pts.LianShang.yjtgw1268.MemberSureOrderAddressSelectActivity;
import pts.LianShang.yjtgw1268.R;

@RunWith(RobolectricTestRunner.class)
public class AddressChoiceTest {

	/** Back from adding an address, the address choice lists it and it can be chosen. */
	@Test
	public void newAddressShowsInTheChoice() throws Exception {
		TestSupport.loginNewMember();
		OrdersSupport.addAddress("甲");
		// Keeping the ActivityController lets the test pause and resume this same instance later.
		ActivityController<MemberSureOrderAddressSelectActivity> choice = Robolectric
				.buildActivity(MemberSureOrderAddressSelectActivity.class).setup();
		Activity screen = choice.get();
		ListView list = (ListView) screen.findViewById(R.id.listview_logistics_manager);
		waitForRows(list, 1);

		screen.findViewById(R.id.btn_logistics_manager_new).performClick();
		started(screen, LogisticAddActivity.class);
		// The second address is added through OrdersSupport instead of the started form; its id is
		// kept for the result check.
		String id = OrdersSupport.addAddress("乙");
		// Running onPause and then onResume again is what makes the list pick up the second
		// address.
		choice.pause().resume();
		waitForRows(list, 2);
		TestSupport.waitForLoopsToEnd(MemberSureOrderAddressSelectActivity.class);
		// Row 1 is the address added second; performItemClick with a null view still runs the
		// click listener.
		list.performItemClick(null, 1, 1);
		assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
		assertEquals(id, shadowOf(screen).getResultIntent().getStringExtra("address_id"));
		assertEquals("乙", shadowOf(screen).getResultIntent().getStringExtra("address_name"));
	}
}

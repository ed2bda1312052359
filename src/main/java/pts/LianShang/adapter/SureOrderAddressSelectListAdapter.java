/*
 * Reuses LogisticListAdapter's address rows for choosing a delivery address while confirming an
 * order, with each row's delete control hidden.
 */
package pts.LianShang.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import pts.LianShang.data.LogisticsAddressListItemBean;
import pts.LianShang.yjtgw1268.R;

/**
 * 确认订单时选择收货地址：收货地址列表的行，不带删除选择
 */
public class SureOrderAddressSelectListAdapter extends LogisticListAdapter {

	public SureOrderAddressSelectListAdapter(Context context, List<LogisticsAddressListItemBean> list) {
		super(context, list);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = super.getView(position, convertView, parent);
		// Hidden on every call, recycled rows included, so this overrides whatever visibility the
		// superclass leaves.
		view.findViewById(R.id.btn_item_logistic_isdelete).setVisibility(View.GONE);
		return view;
	}
}

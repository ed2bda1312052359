/*
 * Product detail reply: basic fields, the partner id and tel, photo items, spec groups and price
 * tiers, plus the common status. The nested PhotoItem pairs each image with its large version.
 */
package pts.LianShang.data;

import java.util.ArrayList;
import java.util.List;

/** 商品详情：concent为HTML，list_buffItems为规格，list_pcs为阶梯价 */
public class PdcDetailBean extends ResultBean {

	private String id;
	private String name;
	/**
	 * price and price_yj are both kept as text, so comparing them requires parsing them first.
	 */
	private String price;
	private String price_yj;
	private String concent;
	private String partner_id;
	private String partner_tel;
	private List<PhotoItem> list_photoItems;
	/**
	 * Declared as ArrayList, and PdcDetailBufItem is Parcelable, so this list fits
	 * Bundle.putParcelableArrayList, which takes an ArrayList rather than a List.
	 */
	private ArrayList<PdcDetailBufItem> list_buffItems;
	/**
	 * The price tiers are kept in the order received; nothing here sorts them by num.
	 */
	private List<PdcPCSItemBean> list_pcs;

	/** image为轮播图，img_big为大图 */
	public static class PhotoItem {

		/**
		 * Public field with a getter but no setter, so it can be assigned directly; img_big has
		 * both accessors.
		 */
		public String image;
		private String img_big;

		public String getImage() {
			return image;
		}

		public String getImg_big() {
			return img_big;
		}

		public void setImg_big(String img_big) {
			this.img_big = img_big;
		}
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getPrice_yj() {
		return price_yj;
	}

	public void setPrice_yj(String price_yj) {
		this.price_yj = price_yj;
	}

	public String getConcent() {
		return concent;
	}

	public void setConcent(String concent) {
		this.concent = concent;
	}

	public String getPartner_id() {
		return partner_id;
	}

	public void setPartner_id(String partner_id) {
		this.partner_id = partner_id;
	}

	public String getPartner_tel() {
		return partner_tel;
	}

	public void setPartner_tel(String partner_tel) {
		this.partner_tel = partner_tel;
	}

	public List<PhotoItem> getList_photoItems() {
		return list_photoItems;
	}

	public void setList_photoItems(List<PhotoItem> list_photoItems) {
		this.list_photoItems = list_photoItems;
	}

	public ArrayList<PdcDetailBufItem> getList_buffItems() {
		return list_buffItems;
	}

	public void setList_buffItems(ArrayList<PdcDetailBufItem> list_buffItems) {
		this.list_buffItems = list_buffItems;
	}

	public List<PdcPCSItemBean> getList_pcs() {
		return list_pcs;
	}

	public void setList_pcs(List<PdcPCSItemBean> list_pcs) {
		this.list_pcs = list_pcs;
	}
}

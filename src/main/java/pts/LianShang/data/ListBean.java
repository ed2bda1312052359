/*
 * Generic paged list reply: the common status fields plus items of one type T, which each subclass
 * fixes. rows and count stay as the text received.
 */
package pts.LianShang.data;

import java.util.List;

/** rows为页数，count为条数 */
public class ListBean<T> extends ResultBean {

	private List<T> list;
	private String rows;
	private String count;

	public List<T> getList() {
		return list;
	}

	public void setList(List<T> list) {
		this.list = list;
	}

	public String getRows() {
		return rows;
	}

	public void setRows(String rows) {
		this.rows = rows;
	}

	public String getCount() {
		return count;
	}

	public void setCount(String count) {
		this.count = count;
	}
}

package pts.LianShang.data;

import java.util.List;

/**
 * An answer holding a list of items; {@code rows} is the number of pages,
 * {@code count} the number of items.
 */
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

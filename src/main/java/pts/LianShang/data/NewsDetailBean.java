/*
 * Detail reply for one news item: the id, name and time strings with the content, plus the returns
 * and message status inherited from ResultBean.
 */
package pts.LianShang.data;

/** 新闻详情，content为HTML */
public class NewsDetailBean extends ResultBean {

	private String id;
	private String name;
	private String time;
	private String content;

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

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
}

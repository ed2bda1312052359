/*
 * Immutable name and type pair for one bottom button; the constructor is the only place they are
 * set.
 */
package pts.LianShang.data;

/** 底部按钮，type为home、option、partner、user、more */
public class ButtonBean {

	private String name;
	private String type;

	public ButtonBean(String name, String type) {
		this.name = name;
		this.type = type;
	}

	public String getName() {
		return name;
	}

	public String getType() {
		return type;
	}
}

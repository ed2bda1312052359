package pts.LianShang.data;

/**
 * Every answer of the mall server: {@code returns} is "0" on failure, with {@code message}.
 */
public class ResultBean {

	private String returns;
	private String message;

	public String getReturns() {
		return returns;
	}

	public void setReturns(String returns) {
		this.returns = returns;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}
}

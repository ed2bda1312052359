package pts.LianShang.data;

/**
 * The answer to a login: the member's new token.
 */
public class LoginBean extends ResultBean {

	private String token;

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}
}

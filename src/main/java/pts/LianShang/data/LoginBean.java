/*
 * Login reply: the common status fields plus the token.
 */
package pts.LianShang.data;

public class LoginBean extends ResultBean {

	private String token;

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}
}

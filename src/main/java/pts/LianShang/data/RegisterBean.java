/*
 * Register reply, with the same token and status fields as LoginBean.
 */
package pts.LianShang.data;

public class RegisterBean extends LoginBean {
}

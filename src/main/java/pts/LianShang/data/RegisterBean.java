package pts.LianShang.data;

/**
 * The answer to a registration: like a login, the new member's token.
 */
public class RegisterBean extends LoginBean {
}

package pts.LianShang.data;

/**
 * The answer to adding or editing a delivery address.
 */
public class LogisticsAddressAddBean extends ResultBean {
}

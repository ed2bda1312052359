package pts.LianShang.data;

/**
 * Declared by MainActivity.list_option_partner; nothing fills it yet.
 */
public class OptionPartnerItemBean {
}

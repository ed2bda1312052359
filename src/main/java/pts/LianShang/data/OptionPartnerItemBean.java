package pts.LianShang.data;

/** MainActivity.list_option_partner用，暂无数据 */
public class OptionPartnerItemBean {
}

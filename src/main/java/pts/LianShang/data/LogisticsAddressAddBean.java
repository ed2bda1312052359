package pts.LianShang.data;

/** 添加或修改收货地址 */
public class LogisticsAddressAddBean extends ResultBean {
}

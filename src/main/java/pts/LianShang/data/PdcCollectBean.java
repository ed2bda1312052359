package pts.LianShang.data;

/** 收藏或取消收藏（商品和店铺） */
public class PdcCollectBean extends ResultBean {
}

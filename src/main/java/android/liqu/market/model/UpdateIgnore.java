/*
 * List item type with just a count field and no Gson key annotations.
 */
package android.liqu.market.model;

/**
 * 更新选项为忽略
 */
public class UpdateIgnore implements IItem {

    private static final long serialVersionUID = 3483237280558979810L;

    public int mNum;// 检查更新的时候请求版本号数量
}

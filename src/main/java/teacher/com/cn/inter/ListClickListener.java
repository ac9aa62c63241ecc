package teacher.com.cn.inter;

/**
 * 列表项点击回调
 */
public interface ListClickListener {

	/**
	 * @param flag 操作类型（如 1224 添加图片，1222 查看图片）
	 * @param position 点击的位置
	 * @param subIndex 子项位置
	 * @param type 附加类型
	 */
	void execute(int flag, int position, int subIndex, int type);
}

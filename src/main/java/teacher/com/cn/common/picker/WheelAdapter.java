package teacher.com.cn.common.picker;

/**
 * Wheel adapter interface.
 */
public interface WheelAdapter {
	int getMaximumLength();

	/**
	 * Number of items the wheel can show through getItem.
	 */
	int getItemsCount();

	/**
	 * 
	 * 得到指定index的item
	 * 
	 * @param index item index
	 * @return item text
	 */
	String getItem(int index);
}

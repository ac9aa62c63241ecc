/*
 * Callback interface: an implementer receives a SwipeMenu in create and returns nothing.
 */
package teacher.com.cn.common.view.swipmenulist;

public interface SwipeMenuCreator {
    public void create(SwipeMenu menu);
}

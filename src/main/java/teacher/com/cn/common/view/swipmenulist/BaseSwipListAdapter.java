/*
 * Adapter base that lets subclasses turn swiping off per row; every row can swipe by default.
 */
package teacher.com.cn.common.view.swipmenulist;

import android.widget.BaseAdapter;

public abstract class BaseSwipListAdapter extends BaseAdapter {

    public boolean getSwipEnableByPosition(int position){
        return true;
    }

}

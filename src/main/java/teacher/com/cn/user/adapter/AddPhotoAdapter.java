/*
 * Feeds a photo grid in which each cell shows one ImageDetail, its upload status and, in selection
 * mode, a toggle and a delete button. The photo_type mode decides the layout: in the normal mode
 * one extra trailing cell acts as the add button, and only that mode opens the preview screen from
 * a photo. The caller owns the image list and the selected list; the adapter reads both and never
 * changes them. Taps on the add cell go to the ListClickListener, and toggle taps go to the
 * OnItemClickListener together with that row's delete button.
 */
package teacher.com.cn.user.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import java.util.ArrayList;
import java.util.List;

import teacher.com.cn.R;
import teacher.com.cn.common.util.DeviceInfo;
import teacher.com.cn.common.util.ImageUtils;
import teacher.com.cn.inter.ListClickListener;
import teacher.com.cn.user.activity.PhotoPreview;
import teacher.com.cn.user.entity.ImageDetail;

public class AddPhotoAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    private ListClickListener mListClickListener;
    private OnItemClickListener mOnItemClickListener;

    private List<ImageDetail> mList;
    private List<ImageDetail> selectedDataList;

    private Activity mContext;
    private ViewHolder holder = null;
    private ViewGroup.LayoutParams mLp;
    /**
     * Mode values read by getCount, getView and the click handlers: 1210, 1211 and 1212.
     */
    private int photo_type = 1210;//默认是常规状态，还有选择（1211）和上传中（1212）状态

    public AddPhotoAdapter(Activity context, List<ImageDetail> list, ListClickListener listClickListener, List<ImageDetail> mselectlist) {
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
        mList = list;
        mListClickListener = listClickListener;
        selectedDataList = mselectlist;
    }

    public int getPhoto_type() {
        return photo_type;
    }

    public void setPhoto_type(int photo_type) {
        this.photo_type = photo_type;
    }

    /**
     * In mode 1210 the count is one more than the list size, for the add cell. For example, three
     * images give four cells, and position 3 is the add cell; in the other modes three images give
     * three cells.
     */
    @Override
    public int getCount() {
        int count = 0;
        if (photo_type == 1210) {
            count = mList.size() + 1;
        } else {
            count = mList.size();
        }
        return count;
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself rather than the ImageDetail.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // Reuses a recycled cell only if it carries a ViewHolder tag; otherwise it inflates a new
        // cell and stores the holder on it.
        if (convertView != null && convertView.getTag() != null) {
            holder = (ViewHolder) convertView.getTag();
        } else {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.tel_add_photo_layout, null);
            holder.imageview = (ImageView) convertView.findViewById(R.id.imageview);
            holder.delete_view = (Button) convertView.findViewById(R.id.delete_view);
            holder.toggleButton = (ToggleButton) convertView.findViewById(R.id.toggle_button);
            holder.upload = (TextView) convertView.findViewById(R.id.upload);
            mLp = holder.imageview.getLayoutParams();
            // The image height is a quarter of the display width after a 5*12+5 dp margin. For
            // example, with a 1080 px display and 195 px for that margin, the height is
            // (1080-195)/4 = 221 px.
            int width = (DeviceInfo.getDisplayW(mContext) - DeviceInfo.dipToPx(mContext, 5 * 12 + 5)) / 4;
            mLp.height = width;
            holder.imageview.setLayoutParams(mLp);
            convertView.setTag(holder);
        }

        // The add cell hides the toggle, the delete button and the status label, and shows the add
        // picture.
        if (position == mList.size() && photo_type == 1210) {
            holder.toggleButton.setVisibility(View.GONE);
            holder.imageview.setBackgroundResource(R.drawable.activity_white_with_c_s_p_selector);
            ImageUtils.setImageFast("file://", holder.imageview, R.drawable.addpic_selector);
            holder.delete_view.setVisibility(View.GONE);
            holder.upload.setVisibility(View.GONE);
        } else {
            if (!mList.get(position).getImgUrlMin().equals("") && mList.get(position).getImgUrlMin().contains("http")) {
                ImageUtils.setImageFast(mList.get(position).getImgUrlMin(), holder.imageview, R.drawable.banner);
            } else {
                ImageUtils.setImageFast("file://" + mList.get(position).getPhotoDir(), holder.imageview, R.drawable.banner);
            }

            holder.imageview.setOnClickListener(null);

            holder.imageview.setBackgroundResource(R.drawable.activity_white_with_c_s_p_n);

            //判断每个条目
            holder.toggleButton.setChecked(false);
            // The toggle and the delete button carry their row position as a tag, which
            // ToggleClickListener reads back.
            holder.toggleButton.setTag(position);

            holder.delete_view.setTag(position);

            if (photo_type == 1211) {
                // The toggle takes mLp, the layout params saved from the most recently inflated
                // cell, so it covers the image at the same height.
                holder.toggleButton.setLayoutParams(mLp);
                holder.toggleButton.setVisibility(View.VISIBLE);
                holder.toggleButton.setOnClickListener(new ToggleClickListener(holder.delete_view));
                // The checked state comes from the caller's selected list, so a selection survives
                // cell recycling. The delete button is shown only on selected cells.
                if (selectedDataList.contains(mList.get(position))) {
                    holder.toggleButton.setChecked(true);
                    holder.delete_view.setVisibility(View.VISIBLE);
                } else {
                    holder.toggleButton.setChecked(false);
                    holder.delete_view.setVisibility(View.GONE);
                }
            } else {
                holder.delete_view.setVisibility(View.GONE);
                holder.toggleButton.setChecked(false);
                holder.toggleButton.setVisibility(View.GONE);
            }

            // Upload codes "0" to "3" show a status text, and "4" hides the label. Any other value
            // leaves the label as the recycled cell had it.
            if (mList.get(position).getIsupload().equals("0")) {
                holder.upload.setText("等待中...");
                holder.upload.setVisibility(View.VISIBLE);
            } else if (mList.get(position).getIsupload().equals("1")) {
                holder.upload.setText("上传成功");
                holder.upload.setVisibility(View.VISIBLE);
            } else if (mList.get(position).getIsupload().equals("2")) {
                holder.upload.setText("上传中...");
                holder.upload.setVisibility(View.VISIBLE);
            } else if (mList.get(position).getIsupload().equals("3")) {
                holder.upload.setText("上传失败");
                holder.upload.setVisibility(View.VISIBLE);
            }else if(mList.get(position).getIsupload().equals("4")){
                holder.upload.setVisibility(View.GONE);
            }

        }

        holder.imageview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This check holds only in mode 1210, since the other modes have no cell at
                // position mList.size().
                if (position == mList.size()) {
                    mListClickListener.execute(0x4c8, position, 0, 0);
                } else {
                    switch (photo_type) {
                        case 1210:
                            // Builds one path per image for the preview: the full image URL when
                            // it contains "http", otherwise the local photo path. Because the list
                            // matches mList order, "pos" points at the tapped photo.
                            ArrayList<String> pathList = new ArrayList<String>();
                            for (int i = 0; i < mList.size(); i++) {
                                String path = mList.get(i).getImgUrl();
                                if (path != null && !path.equals("") && path.contains("http")) {
                                    pathList.add(path);
                                } else {
                                    pathList.add(mList.get(i).getPhotoDir());
                                }
                            }
                            Intent intent = new Intent(mContext, PhotoPreview.class);
                            intent.putExtra("pos", position);
                            intent.putExtra("type", 0);
                            intent.putStringArrayListExtra("pathList", pathList);
                            mContext.startActivity(intent);
                            break;
                        // In selection mode a tap on the image does nothing; selecting happens
                        // through the toggle.
                        case 1211:
                            break;
                        case 1212:
                            Toast.makeText(mContext,"图片正在上传,请勿操作",Toast.LENGTH_SHORT).show();
                            break;
                    }

                }
            }
        });
        return convertView;
    }

    public void setOnItemClickListener(OnItemClickListener OnItemClickListener) {
        this.mOnItemClickListener = OnItemClickListener;
    }

    private class ViewHolder {

        ImageView imageview;
        Button delete_view;

        public ToggleButton toggleButton;

        TextView upload;

    }

    public interface OnItemClickListener {
        void onItemClick(ToggleButton toggleButton, int position, boolean isChecked, Button chooseBt);
    }

    /**
     * Holds the delete button of the row it was made for and passes it on, so the callback can
     * show or hide that button.
     */
    private class ToggleClickListener implements View.OnClickListener {
        Button chooseBt;

        public ToggleClickListener(Button choosebt) {
            chooseBt = choosebt;
        }

        @Override
        public void onClick(View view) {
            if (view instanceof ToggleButton) {
                ToggleButton toggleButton = (ToggleButton) view;
                // Reads the row position from the tag set in getView, and checks it against the
                // list size before calling back.
                int position = (Integer) toggleButton.getTag();
                if (mList != null && mOnItemClickListener != null
                        && position < mList.size()) {
                    // Passes the toggle's new checked state; the adapter itself does not update
                    // the selected list.
                    mOnItemClickListener.onItemClick(toggleButton, position,
                            toggleButton.isChecked(), chooseBt);

                }
            }
        }
    }

}

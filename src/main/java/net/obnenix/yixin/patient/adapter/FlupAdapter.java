/*
 * Builds each row of a follow-up list as a two-sided conversation entry. Each row shows the item's
 * time and then either a left half filled from the doctor fields (promoter "1") or a right half
 * filled from the patient fields (promoter "2"), hiding the other half. Row views are looked up
 * once, cached in a FlupViewHodler stored as the view's tag, and reused when the list recycles the
 * row. Head pictures are handed to the shared ImageLoader instance. For an empty or other promoter
 * value, only the time text is set.
 */
package net.obnenix.yixin.patient.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import net.obnenix.yixin.patient.R;
import net.obnenix.yixin.patient.imgloader.ImageLoader;
import net.obnenix.yixin.patient.parsejson.FlupBean;

public class FlupAdapter extends ArrayAdapter<FlupBean.FlupOperationItem> {

    /**
     * Created lazily on the first getView from the adapter's context and reused for every later
     * row.
     */
    private LayoutInflater mInflater;

    /**
     * The list is kept by ArrayAdapter and read back through getItem; getView always inflates
     * layout_flup_adapter_item, so the resource id passed here does not choose the row layout.
     */
    public FlupAdapter(Context context, int resource, List<FlupBean.FlupOperationItem> objects) {
        super(context, resource, objects);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        System.out.println("getView  " + position);

        if (mInflater == null) {
            mInflater = LayoutInflater.from(getContext());
        }

        // Fetched before the recycle check because both branches below fill the row from this same
        // item.
        final FlupBean.FlupOperationItem flupItem = getItem(position);

        FlupViewHodler hodler = null;
        // A null convertView means a fresh row: inflate it and look up all thirteen child views
        // once so recycled rows skip findViewById.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.layout_flup_adapter_item, parent, false);

            hodler = new FlupViewHodler();

            hodler.id_flup_item_time = (TextView) convertView
                    .findViewById(R.id.id_flup_item_time);
            hodler.id_flup_item_left = convertView.findViewById(R.id.id_flup_item_left);
            hodler.id_flup_item_left_pic = (ImageView) convertView
                    .findViewById(R.id.id_flup_item_left_pic);
            hodler.id_flup_item_left_name = (TextView) convertView
                    .findViewById(R.id.id_flup_item_left_name);
            hodler.id_flup_item_left_content = (TextView) convertView
                    .findViewById(R.id.id_flup_item_left_content);
            hodler.id_flup_item_left_feedtitle = (TextView) convertView
                    .findViewById(R.id.id_flup_item_left_feedtitle);
            hodler.id_flup_item_left_feedcontent = (TextView) convertView
                    .findViewById(R.id.id_flup_item_left_feedcontent);

            hodler.id_flup_item_right = convertView.findViewById(R.id.id_flup_item_right);
            hodler.id_flup_item_right_pic = (ImageView) convertView
                    .findViewById(R.id.id_flup_item_right_pic);
            hodler.id_flup_item_right_name = (TextView) convertView
                    .findViewById(R.id.id_flup_item_right_name);
            hodler.id_flup_item_right_content = (TextView) convertView
                    .findViewById(R.id.id_flup_item_right_content);
            hodler.id_flup_item_right_feedtitle = (TextView) convertView
                    .findViewById(R.id.id_flup_item_right_feedtitle);
            hodler.id_flup_item_right_feedcontent = (TextView) convertView
                    .findViewById(R.id.id_flup_item_right_feedcontent);

            // Needed because the recycle branch casts getTag back to the holder; a row built
            // without this tag would fail there.
            convertView.setTag(hodler);
        } else {
            hodler = (FlupViewHodler) convertView.getTag();
        }

        // Set for every item, whatever its promoter value.
        hodler.id_flup_item_time.setText(flupItem.createDate);
        String promoter = flupItem.promoter;
        if (!TextUtils.isEmpty(promoter)) {
            // Both halves get an explicit visibility because a recycled row may still show the
            // opposite side from its previous item.
            if (promoter.equals("1")) {
                hodler.id_flup_item_left.setVisibility(View.VISIBLE);
                hodler.id_flup_item_right.setVisibility(View.GONE);

                // Queues the doctor's head picture into the left image view through the single
                // shared loader for this context.
                ImageLoader.getInstance(getContext())
                        .addTask(flupItem.doctorHeadThumb, hodler.id_flup_item_left_pic);
                hodler.id_flup_item_left_name.setText(flupItem.doctorName);
                hodler.id_flup_item_left_content.setText(flupItem.relationTitle);

                // Title and explanation are hidden separately when empty; the VISIBLE call is
                // needed because a recycled row may have hidden this view for an earlier item.
                if(TextUtils.isEmpty(flupItem.feedbackContent)){
                    hodler.id_flup_item_left_feedtitle.setVisibility(View.GONE);
                }else{
                    hodler.id_flup_item_left_feedtitle.setVisibility(View.VISIBLE);
                    hodler.id_flup_item_left_feedtitle.setText(flupItem.feedbackContent);
                }

                if(TextUtils.isEmpty(flupItem.feedbackExplain)){
                    hodler.id_flup_item_left_feedcontent.setVisibility(View.GONE);
                }else{
                    hodler.id_flup_item_left_feedcontent.setVisibility(View.VISIBLE);
                    hodler.id_flup_item_left_feedcontent.setText(flupItem.feedbackExplain);
                }

            } else if (promoter.equals("2")) {
                // Mirror of the "1" case: the left half is hidden and the right half is filled
                // from the patient name and picture, with the same feedback rules.
                hodler.id_flup_item_left.setVisibility(View.GONE);
                hodler.id_flup_item_right.setVisibility(View.VISIBLE);

                ImageLoader.getInstance(getContext())
                        .addTask(flupItem.patientHeadThumb, hodler.id_flup_item_right_pic);
                hodler.id_flup_item_right_name.setText(flupItem.patientName);
                hodler.id_flup_item_right_content.setText(flupItem.relationTitle);

                if(TextUtils.isEmpty(flupItem.feedbackContent)){
                    hodler.id_flup_item_right_feedtitle.setVisibility(View.GONE);
                }else{
                    hodler.id_flup_item_right_feedtitle.setVisibility(View.VISIBLE);
                    hodler.id_flup_item_right_feedtitle.setText(flupItem.feedbackContent);
                }

                if(TextUtils.isEmpty(flupItem.feedbackExplain)){
                    hodler.id_flup_item_right_feedcontent.setVisibility(View.GONE);
                }else{
                    hodler.id_flup_item_right_feedcontent.setVisibility(View.VISIBLE);
                    hodler.id_flup_item_right_feedcontent.setText(flupItem.feedbackExplain);
                }

            }
        }

        return convertView;
    }

    /**
     * Caches the row's child views so a recycled row is refilled without searching its view tree
     * again.
     */
    class FlupViewHodler {
        public TextView id_flup_item_time;
        public View id_flup_item_left;
        public ImageView id_flup_item_left_pic;
        public TextView id_flup_item_left_name;
        public TextView id_flup_item_left_content;
        public TextView id_flup_item_left_feedtitle;
        public TextView id_flup_item_left_feedcontent;

        public View id_flup_item_right;
        public ImageView id_flup_item_right_pic;
        public TextView id_flup_item_right_name;
        public TextView id_flup_item_right_content;
        public TextView id_flup_item_right_feedtitle;
        public TextView id_flup_item_right_feedcontent;
    }

}

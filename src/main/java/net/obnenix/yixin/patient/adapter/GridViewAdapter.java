/*
 * Shows a grid of image cells for a list of picture addresses, followed by one extra cell holding
 * the addcer drawable. getCount reports one more than the list size, and getView loads the
 * address's image for real positions and draws the fixed picture for the last one.
 */
package net.obnenix.yixin.patient.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import java.util.List;

import net.obnenix.yixin.patient.R;
import net.obnenix.yixin.patient.imgloader.ImageLoader;

public class GridViewAdapter extends ArrayAdapter<String> {

    private LayoutInflater mInflater;

    public GridViewAdapter(Context context, int resource, List<String> objects) {
        super(context, resource, objects);
    }

    @Override
    public int getCount() {
        // One extra cell after the data: three addresses give four cells (positions 0 to 2 load
        // images, position 3 shows the drawable); an empty list still gives one cell.
        return super.getCount() + 1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        System.out.println("getView  " + position);

        if (mInflater == null) {
            mInflater = LayoutInflater.from(getContext());
        }

        // Inflates a new cell on every call; convertView is not reused and the holder is never
        // stored as a tag.
        View view = mInflater.inflate(R.layout.flup_imageview_item, parent, false);

        ViewHolder holder = new ViewHolder();

        holder.id_flup_answer_imageview = (ImageView) view
                .findViewById(R.id.id_flup_answer_imageview);

        // super.getCount is the real list size, since the overridden getCount includes the extra
        // cell; with three items, positions 0 to 2 pass this test.
        if(position<=(super.getCount()-1)){
            String thumb = getItem(position);
            ImageLoader.getInstance(getContext()).addTask(thumb, holder.id_flup_answer_imageview);
        }else {
            holder.id_flup_answer_imageview.setImageResource(R.drawable.addcer);
        }

        return view;
    }

    class ViewHolder {
        public ImageView id_flup_answer_imageview;
    }
}

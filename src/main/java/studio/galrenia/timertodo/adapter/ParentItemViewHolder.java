/*
 * Holds the title text and expand-arrow image of a parent row for the expandable recycler view
 * library, looking both up by ID once when the row is created.
 */
package studio.galrenia.timertodo.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bignerdranch.expandablerecyclerview.ViewHolder.ParentViewHolder;

import studio.galrenia.timertodo.R;

public class ParentItemViewHolder extends ParentViewHolder{
    public TextView titleText;
    public ImageView arrowView;

    public ParentItemViewHolder(View itemView) {
        super(itemView);
        titleText =(TextView) itemView.findViewById(R.id.parent_list_item_crime_title_text_view);
        arrowView =(ImageView) itemView.findViewById(R.id.parent_list_item_expand_arrow);
    }
}

/*
 * Shows app entries (PInfo, each with a name and an icon) as icon-and-name rows in a RecyclerView
 * and narrows them with a search string. The list passed in is kept as apps, while rows come from
 * filteredApps, a separate list that filter rebuilds and that getItemCount and binding read. A tap
 * on a row hands that row's PInfo to the AppPickListener given through setListener, so setListener
 * has to be called before the first tap.
 */
package studio.galrenia.timertodo.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import studio.galrenia.timertodo.PickAppActivity;
import studio.galrenia.timertodo.R;
import studio.galrenia.timertodo.common.AppUtils;
import studio.galrenia.timertodo.entites.PInfo;

public class AppPickAdapter extends RecyclerView.Adapter<AppPickAdapter.AppViewHolder> {
    /**
     * The caller's full list, held by reference; filter reads it but never changes it.
     */
    List<PInfo> apps;
    /**
     * The rows actually shown. It starts as a copy of apps so that clearing it in filter leaves
     * apps intact.
     */
    List<PInfo> filteredApps;
    private Context context;
    private PickAppActivity.AppPickListener listener;

    public AppPickAdapter(List<PInfo> apps, Context context) {
        this.apps = apps;
        filteredApps = new ArrayList<>();
        filteredApps.addAll(apps);
        this.context = context;
    }

    @Override
    public AppViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(AppViewHolder holder, int position) {
        fillViewHolder(holder, position);
    }

    @Override
    public int getItemCount() {
        return filteredApps.size();
    }

    public void setListener(PickAppActivity.AppPickListener listener){
        this.listener = listener;
    }

    /**
     * Inflates item_pick_app without attaching it to parent, because RecyclerView attaches the row
     * itself.
     */
    public AppViewHolder inflateViewHolder(ViewGroup parent,int viewType){
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_pick_app, parent, false);
        return new AppViewHolder(view);
    }

    public void fillViewHolder(final  AppViewHolder holder,final int position){
        holder.bind(filteredApps.get(position));
        // Set on every bind, replacing the listener left from the recycled row's earlier item; it
        // reports the entry at this position in filteredApps.
        holder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onAppSelected(filteredApps.get(position));
            }
        });
    }

    /**
     * text must not be null. Matching ignores case and compares names after
     * AppUtils.removeAccents. If that throws or misses, a plain lowercase match is tried. The
     * added flag keeps an app from being added twice.
     */
    public void filter(String text) {
        filteredApps.clear();
        // Empty text restores every app in its original order.
        if(text.isEmpty()){
            filteredApps.addAll(apps);
        } else{
            text = text.toLowerCase();
            for(PInfo app : apps){
                boolean added = false;
                try {
                    if (AppUtils.removeAccents(app.getAppname()).toLowerCase()
                            .contains(AppUtils.removeAccents(text))) {
                        added = true;
                        filteredApps.add(app);
                    }
                } catch (Exception ex){
                    ex.printStackTrace();
                }
                // The plain match runs only when the accent-free match failed or threw, which
                // keeps each app to one entry.
                if(!added) {
                    if (app.getAppname().toLowerCase().contains(text)) {
                        filteredApps.add(app);
                    }
                }
            }
        }
        // Redraws the whole list, since filtering can change any number of rows.
        notifyDataSetChanged();
    }

    public class AppViewHolder extends RecyclerView.ViewHolder {
        private final View rootView;
        private final ImageView iconView;
        private final TextView nameText;

        public AppViewHolder(View itemView) {
            super(itemView);
            rootView = itemView;
            this.iconView =(ImageView) itemView.findViewById(R.id.ivIcon);
            this.nameText = (TextView) itemView.findViewById(R.id.tvName);
        }

        public void bind(PInfo app){
            this.iconView.setImageDrawable(app.getIcon());
            this.nameText.setText(app.getAppname());
        }
    }
}

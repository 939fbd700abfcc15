package my.com.dalrazo.FragmentActivity.Adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import my.com.dalrazo.R;

/**
 * One row per branch: name, HQ marker, address, telephone and the distance text. The row keeps
 * what FragmentLocate reads back on a click: the branch id in the title's content description,
 * "hq" in the HQ marker's content description, and the latitude and longitude in the distance
 * view's content description and tag.
 */
public class LocationListAdapter extends RecyclerView.Adapter<LocationListAdapter.ViewHolder>
{
    public interface OnClickListener
    {
        void onItemClickListener(View itemView);
    }

    private final Context context;
    private final ArrayList<HashMap<String, String>> list;
    private OnClickListener onClickListener;

    public LocationListAdapter(Context context, ArrayList<HashMap<String, String>> list)
    {
        this.context = context;
        this.list = list;
    }

    public void setOnItemClickAction(OnClickListener onClickListener)
    {
        this.onClickListener = onClickListener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
    {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.row_location, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position)
    {
        HashMap<String, String> item = list.get(position);

        holder.textView_com_title.setText(item.get("name_en"));
        holder.textView_com_title.setContentDescription(item.get("branch_id"));
        holder.textView_address.setText(item.get("address"));
        holder.textView_contact_number.setText(item.get("tel"));

        // "map" holds the distance text and is absent for branches without coordinates. Those
        // rows carry NaN as latitude and longitude: the click handler parses both as doubles, and
        // the map details page puts no marker at a position that is not a number.
        holder.textView_distance.setText(item.get("map"));
        holder.textView_distance.setContentDescription(item.get("lat") != null ? item.get("lat") : "NaN");
        holder.textView_distance.setTag(item.get("long") != null ? item.get("long") : "NaN");

        holder.textView_hq_state.setText("1".equals(item.get("hq")) ? context.getString(R.string.location_hq_text) : "");
        holder.textView_hq_state.setContentDescription(item.get("hq"));

        holder.itemView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (onClickListener != null) onClickListener.onItemClickListener(holder.itemView);
            }
        });
    }

    @Override
    public int getItemCount()
    {
        return list.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder
    {
        TextView textView_com_title, textView_address, textView_distance, textView_contact_number, textView_hq_state;

        ViewHolder(View itemView)
        {
            super(itemView);
            textView_com_title = itemView.findViewById(R.id.textView_com_title);
            textView_address = itemView.findViewById(R.id.textView_address);
            textView_distance = itemView.findViewById(R.id.textView_distance);
            textView_contact_number = itemView.findViewById(R.id.textView_contact_number);
            textView_hq_state = itemView.findViewById(R.id.textView_hq_state);
        }
    }
}

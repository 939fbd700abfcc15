/*
 * Turns a list of maps into two-line rows, each showing a "title" and an optional "subtitle". The
 * click listener receives only the adapter position, so the caller looks the item up in its own
 * list. There is no paging or loading row, so every entry must be a non-null map.
 */
package my.com.dalrazo.RedirectActivities.Adapter;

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
 * One row per item, its "title" over its "subtitle", for the plain list pages (notifications,
 * timeline, records, shakes, prizes).
 */
public class PlainListAdapter extends RecyclerView.Adapter<PlainListAdapter.ViewHolder>
{
    public interface OnItemClickListener
    {
        /**
         * position comes from getAdapterPosition at click time and is -1 while a row is being
         * removed.
         */
        void onItemClick(int position);
    }

    private final Context context;
    private final ArrayList<HashMap<String, String>> list;
    private OnItemClickListener onItemClickListener;

    public PlainListAdapter(Context context, ArrayList<HashMap<String, String>> list)
    {
        this.context = context;
        this.list = list;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener)
    {
        this.onItemClickListener = onItemClickListener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
    {
        // Every row uses plain_list_row, so viewType is ignored.
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.plain_list_row, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position)
    {
        holder.textView_row_title.setText(list.get(position).get("title"));

        String subtitle = list.get(position).get("subtitle");
        holder.textView_row_subtitle.setText(subtitle);
        // A missing or empty subtitle hides its view entirely, so a row with {title: "Win",
        // subtitle: ""} shows one line; a later bind with a value makes it visible again.
        holder.textView_row_subtitle.setVisibility(subtitle == null || subtitle.isEmpty() ? View.GONE : View.VISIBLE);

        // Set on every bind so a recycled row reports its current position.
        holder.itemView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (onItemClickListener != null) onItemClickListener.onItemClick(holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount()
    {
        return list.size();
    }

    /**
     * Looks up the title and subtitle views once per inflated row.
     */
    static class ViewHolder extends RecyclerView.ViewHolder
    {
        TextView textView_row_title, textView_row_subtitle;

        ViewHolder(View itemView)
        {
            super(itemView);
            textView_row_title = itemView.findViewById(R.id.textView_row_title);
            textView_row_subtitle = itemView.findViewById(R.id.textView_row_subtitle);
        }
    }
}

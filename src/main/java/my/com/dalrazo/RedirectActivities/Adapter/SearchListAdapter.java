/*
 * Binds search results to a RecyclerView with three row kinds: a spinner for null entries, a plain
 * header row, and product rows filled from pic, title and url. Only product rows get a click
 * listener, which receives the row view. Binding the last position fires the load-more listener
 * once until loading_status is cleared, so the caller must extend the list and reset the flag
 * between pages.
 */
package my.com.dalrazo.RedirectActivities.Adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;

import my.com.dalrazo.R;

/**
 * Product rows of a search, paged, under a header row (the item whose values are all "-1"), which
 * takes no clicks; a null item is the loading row. A product row keeps its page URL in the
 * title's content description, which SearchProducts reads back on a click.
 */
public class SearchListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{
    public interface OnItemClickListener
    {
        void onItemClick(View view);
    }

    public interface OnLoadMoreListener
    {
        void ScrollMore();
    }

    private static final int VIEW_TYPE_ITEM = 0;
    private static final int VIEW_TYPE_LOADING = 1;
    /**
     * Distinct from the other two constants; onCreateViewHolder inflates row_search_header for it.
     */
    private static final int VIEW_TYPE_HEADER = 2;

    private final Context context;
    private final ArrayList<HashMap<String, String>> list;
    /**
     * Receives the product row's root view; the header and spinner rows never call it.
     */
    private OnItemClickListener onItemClickListener;
    private OnLoadMoreListener onLoadMoreListener;

    /**
     * True while a load-more call is out; the fragment sets it back to false.
     */
    public boolean loading_status = false;

    public SearchListAdapter(Context context, ArrayList<HashMap<String, String>> list)
    {
        this.context = context;
        this.list = list;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener)
    {
        this.onItemClickListener = onItemClickListener;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener)
    {
        this.onLoadMoreListener = onLoadMoreListener;
    }

    @Override
    public int getItemViewType(int position)
    {
        if (list.get(position) == null)
        {
            return VIEW_TYPE_LOADING;
        }
        // Only promotion_id is compared, and every non-null item must have that key; "-1" gives
        // the header and a value such as "42" a product row.
        return list.get(position).get("promotion_id").equals("-1") ? VIEW_TYPE_HEADER : VIEW_TYPE_ITEM;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
    {
        if (viewType == VIEW_TYPE_LOADING)
        {
            return new RecyclerView.ViewHolder(LayoutInflater.from(context).inflate(R.layout.row_loading, parent, false))
            {
            };
        }
        else if (viewType == VIEW_TYPE_HEADER)
        {
            // The header uses an anonymous holder, so it fails the instanceof check in
            // onBindViewHolder and is neither bound nor clickable.
            return new RecyclerView.ViewHolder(LayoutInflater.from(context).inflate(R.layout.row_search_header, parent, false))
            {
            };
        }
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.row_search, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, int position)
    {
        // Header and spinner rows skip this block, so their maps are never read here.
        if (holder instanceof ViewHolder)
        {
            ViewHolder itemHolder = (ViewHolder) holder;
            HashMap<String, String> item = list.get(position);

            // Every product item must have a pic key; an empty value skips Picasso, which refuses
            // an empty path.
            if (!item.get("pic").isEmpty())
            {
                Picasso.get().load(item.get("pic")).into(itemHolder.imageView_product);
            }

            itemHolder.textView_title.setText(item.get("title"));
            // The product URL rides in the title's content description, so the click handler needs
            // no position lookup.
            itemHolder.textView_title.setContentDescription(item.get("url"));

            // Re-set on every bind so a recycled row reports the product it now shows.
            holder.itemView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    if (onItemClickListener != null) onItemClickListener.onItemClick(holder.itemView);
                }
            });
        }

        // Binding the last row asks the fragment for the next page, once until it re-arms.
        if (position == getItemCount() - 1 && !loading_status && onLoadMoreListener != null)
        {
            // Set before the callback, so binding the last row again before a reset starts no
            // second request.
            loading_status = true;
            onLoadMoreListener.ScrollMore();
        }
    }

    @Override
    public int getItemCount()
    {
        // Counts the header and any null spinner entry as well as products.
        return list.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder
    {
        ImageView imageView_product;
        TextView textView_title;

        ViewHolder(View itemView)
        {
            super(itemView);
            imageView_product = itemView.findViewById(R.id.imageView_product);
            textView_title = itemView.findViewById(R.id.textView_title);
        }
    }
}

/*
 * Shows one album's photos as a grid of thumbnails with paging. A null entry becomes a row_loading
 * spinner, and any other entry becomes a row_photo cell loaded from its thumbnail key. A click
 * reports the cell's current adapter position, and binding the last position fires the load-more
 * listener once until loading_status is cleared. Positions line up with the owner's list only
 * while the list and the adapter stay in step.
 */
package my.com.dalrazo.RedirectActivities.Adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;

import my.com.dalrazo.R;

/**
 * Photo thumbnails of one album in a grid, paged; a null item is the loading row. A click hands
 * over the photo's position, which indexes NativeGalleryList's list of images.
 */
public class PhotoListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{
    public interface OnItemClickListener
    {
        /**
         * pos is read with getAdapterPosition at click time; RecyclerView gives -1 (NO_POSITION)
         * while the row is being removed.
         */
        void onPhotoItemClick(View view, int pos);
    }

    public interface OnLoadMoreListener
    {
        /**
         * Fires only while loading_status is false, and the flag is already true when it runs.
         */
        void onPhotoScrollMore();
    }

    private static final int VIEW_TYPE_ITEM = 0;
    private static final int VIEW_TYPE_LOADING = 1;

    private final Context context;
    private final ArrayList<HashMap<String, String>> list;
    private OnItemClickListener onItemClickListener;
    private OnLoadMoreListener onLoadMoreListener;

    /**
     * True while a load-more call is out; the fragment sets it back to false.
     */
    public boolean loading_status = false;

    public PhotoListAdapter(Context context, ArrayList<HashMap<String, String>> list)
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

    /**
     * -1 for the loading row, otherwise the position itself.
     */
    public int getItem(int position)
    {
        // For a list of five photos plus a trailing null, getItem(5) gives -1 and getItem(2) gives
        // 2.
        return list.get(position) == null ? -1 : position;
    }

    @Override
    public int getItemViewType(int position)
    {
        return list.get(position) == null ? VIEW_TYPE_LOADING : VIEW_TYPE_ITEM;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
    {
        if (viewType == VIEW_TYPE_LOADING)
        {
            // An empty anonymous subclass is needed because RecyclerView.ViewHolder is abstract;
            // the spinner binds nothing.
            return new RecyclerView.ViewHolder(LayoutInflater.from(context).inflate(R.layout.row_loading, parent, false))
            {
            };
        }
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.row_photo, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, int position)
    {
        if (holder instanceof ViewHolder)
        {
            HashMap<String, String> item = list.get(position);

            // Every non-null item needs a thumbnail key, and an empty value skips Picasso, which
            // throws on an empty path.
            if (!item.get("thumbnail").isEmpty())
            {
                Picasso.get().load(item.get("thumbnail")).into(((ViewHolder) holder).imageView_photo);
            }

            holder.itemView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // The position is looked up at click time rather than captured at bind, so it
                    // stays right after earlier rows are inserted.
                    if (onItemClickListener != null) onItemClickListener.onPhotoItemClick(holder.itemView, holder.getAdapterPosition());
                }
            });
        }

        // Binding the last row asks the fragment for the next page, once until it re-arms.
        if (position == getItemCount() - 1 && !loading_status && onLoadMoreListener != null)
        {
            // Raised before the callback so repeated binds of the final row do not ask again until
            // the owner resets it.
            loading_status = true;
            onLoadMoreListener.onPhotoScrollMore();
        }
    }

    @Override
    public int getItemCount()
    {
        // Includes the trailing null loading entry when present.
        return list.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder
    {
        ImageView imageView_photo;

        ViewHolder(View itemView)
        {
            super(itemView);
            imageView_photo = itemView.findViewById(R.id.imageView_photo);
        }
    }
}

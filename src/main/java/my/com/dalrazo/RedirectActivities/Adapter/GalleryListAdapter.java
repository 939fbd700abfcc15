/*
 * Binds a paged list of album maps to a RecyclerView. A null entry becomes a spinner row from
 * row_loading, and any other entry becomes a row_gallery cell filled from its picture, title, id,
 * total_photos and url keys. A click passes the whole cell view to the click listener. The bind
 * step also watches for the last position and fires the load-more listener, guarded by
 * loading_status. The owner must therefore change the list and reset that flag before another page
 * can be asked for.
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
 * Album cells of the gallery grid, paged; a null item is the loading row. A cell keeps the
 * picture URL, album id and album URL in its views' content descriptions, which
 * NativeGalleryList reads back on a click.
 */
public class GalleryListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{
    /**
     * Receives the clicked cell's root view, so the receiver reads the album data from its child
     * views rather than from a position.
     */
    public interface OnItemClickListener
    {
        void onItemClick(View view);
    }

    /**
     * Runs at most once per request, because loading_status is already true when it is called.
     */
    public interface OnLoadMoreListener
    {
        void ScrollMore();
    }

    /**
     * Both constants only need to differ; getItemViewType returns them and onCreateViewHolder
     * compares against them.
     */
    private static final int VIEW_TYPE_ITEM = 0;
    private static final int VIEW_TYPE_LOADING = 1;

    private final Context context;
    /**
     * Held by reference, so the caller's later additions or removals show here once the adapter is
     * notified; a null entry stands for the loading row.
     */
    private final ArrayList<HashMap<String, String>> list;
    private OnItemClickListener onItemClickListener;
    private OnLoadMoreListener onLoadMoreListener;

    /**
     * True while a load-more call is out; the fragment sets it back to false.
     */
    public boolean loading_status = false;

    public GalleryListAdapter(Context context, ArrayList<HashMap<String, String>> list)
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
        // With three albums followed by a loading row, getItem(3) is -1 and getItem(1) is 1; a
        // position past the end throws IndexOutOfBoundsException from list.get.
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
            // RecyclerView.ViewHolder is abstract, so an empty anonymous subclass serves the
            // loading row, which has no fields to bind.
            return new RecyclerView.ViewHolder(LayoutInflater.from(context).inflate(R.layout.row_loading, parent, false))
            {
            };
        }
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.row_gallery, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, int position)
    {
        // Loading rows fail this check, so a null map is never read; they take part only in the
        // load-more check below.
        if (holder instanceof ViewHolder)
        {
            ViewHolder itemHolder = (ViewHolder) holder;
            HashMap<String, String> item = list.get(position);

            itemHolder.imageView_gallery_folder.setContentDescription(item.get("picture"));
            // Every non-null item needs a picture key; an empty value skips Picasso, which rejects
            // an empty path.
            if (!item.get("picture").isEmpty())
            {
                Picasso.get().load(item.get("picture")).into(itemHolder.imageView_gallery_folder);
            }

            itemHolder.textView_gallery_title.setText(item.get("title"));
            itemHolder.textView_gallery_title.setContentDescription(item.get("id"));
            // The count is formatted into the gallery_photo_quantity string resource rather than
            // shown raw.
            itemHolder.textView_quantity.setText(context.getString(R.string.gallery_photo_quantity, item.get("total_photos")));
            itemHolder.textView_quantity.setContentDescription(item.get("url"));

            // A new listener is set on every bind, so a recycled cell reports the item it now
            // shows, and onItemClickListener is read at click time.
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
            // Raised before the callback, so any later bind of the last row finds it true until
            // the owner clears it; with ten rows, binding position 9 fires once.
            loading_status = true;
            onLoadMoreListener.ScrollMore();
        }
    }

    @Override
    public int getItemCount()
    {
        // Includes the null loading row, so the last position may be the spinner itself.
        return list.size();
    }

    /**
     * Finds the three cell views once per inflated row, so each bind only sets values.
     */
    static class ViewHolder extends RecyclerView.ViewHolder
    {
        ImageView imageView_gallery_folder;
        TextView textView_gallery_title, textView_quantity;

        ViewHolder(View itemView)
        {
            super(itemView);
            imageView_gallery_folder = itemView.findViewById(R.id.imageView_gallery_folder);
            textView_gallery_title = itemView.findViewById(R.id.textView_gallery_title);
            textView_quantity = itemView.findViewById(R.id.textView_quantity);
        }
    }
}

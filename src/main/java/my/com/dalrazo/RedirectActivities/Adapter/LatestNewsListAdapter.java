/*
 * Binds a paged news list to a RecyclerView. A null entry is shown as a row_loading spinner, and
 * any other entry as a row_news row with thumbnail, title, date and description. The click
 * listener gets the whole row view and reads the stored values back from its children. Binding the
 * last position fires the load-more listener once while loading_status stays false. The owner must
 * then change the list and clear the flag to allow the next page.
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
 * News rows (thumbnail, title, date, description), paged; a null item is the loading row. A row
 * keeps the date, big picture URL, news id and news URL in its views' content descriptions and
 * tag, which NativeNewsList reads back on a click.
 */
public class LatestNewsListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{
    /**
     * v is the row's root view, not the view tapped, so the receiver can reach all four child
     * views from it.
     */
    public interface OnItemClickListener
    {
        void onItemClick(View v);
    }

    /**
     * Not called again until loading_status is set back to false.
     */
    public interface OnLoadMoreListener
    {
        void ScrollMore();
    }

    /**
     * Only the difference matters; a null map maps to VIEW_TYPE_LOADING and everything else to
     * VIEW_TYPE_ITEM.
     */
    private static final int VIEW_TYPE_ITEM = 0;
    private static final int VIEW_TYPE_LOADING = 1;

    private final Context context;
    /**
     * Stored as given, so the caller's appends and removals appear after it notifies the adapter;
     * null marks the spinner row.
     */
    private final ArrayList<HashMap<String, String>> list;
    private OnItemClickListener onItemClickListener;
    private OnLoadMoreListener onLoadMoreListener;

    /**
     * True while a load-more call is out; the fragment sets it back to false.
     */
    public boolean loading_status = false;

    public LatestNewsListAdapter(Context context, ArrayList<HashMap<String, String>> list)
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
        return list.get(position) == null ? VIEW_TYPE_LOADING : VIEW_TYPE_ITEM;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
    {
        if (viewType == VIEW_TYPE_LOADING)
        {
            // RecyclerView.ViewHolder is abstract, so the spinner row uses an empty anonymous
            // subclass with nothing to bind.
            return new RecyclerView.ViewHolder(LayoutInflater.from(context).inflate(R.layout.row_loading, parent, false))
            {
            };
        }
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.row_news, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, int position)
    {
        // Only item rows are filled; the spinner row skips straight to the load-more check, so its
        // null map is never dereferenced.
        if (holder instanceof ViewHolder)
        {
            ViewHolder itemHolder = (ViewHolder) holder;
            HashMap<String, String> item = list.get(position);

            // Every non-null item must carry a thumbnail key; an empty value skips the Picasso
            // request, which does not accept an empty path.
            if (!item.get("thumbnail").isEmpty())
            {
                Picasso.get().load(item.get("thumbnail")).into(itemHolder.imageView_news_thumbnail);
            }

            itemHolder.textView_news_title.setText(item.get("title"));
            // The title's content description holds the full picture URL, distinct from the
            // thumbnail loaded above.
            itemHolder.textView_news_title.setContentDescription(item.get("picture"));
            itemHolder.textView_news_date.setText(item.get("date"));
            itemHolder.textView_news_date.setContentDescription(item.get("date"));
            itemHolder.textView_description.setText(item.get("desc"));
            itemHolder.textView_description.setContentDescription(item.get("id"));
            // The description view carries two values: the id in its content description and the
            // url in its tag.
            itemHolder.textView_description.setTag(item.get("url"));

            // Rebound on each bind so a recycled row never reports a previous item; a null
            // listener makes the click do nothing.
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
            // Set first, so a second bind of the last row before the owner resets it asks for
            // nothing.
            loading_status = true;
            onLoadMoreListener.ScrollMore();
        }
    }

    @Override
    public int getItemCount()
    {
        // Counts the null spinner entry too, so the last bound row can be that spinner.
        return list.size();
    }

    /**
     * Resolves the four row views once per inflation, so binding only assigns values.
     */
    static class ViewHolder extends RecyclerView.ViewHolder
    {
        ImageView imageView_news_thumbnail;
        TextView textView_news_title, textView_news_date, textView_description;

        ViewHolder(View itemView)
        {
            super(itemView);
            imageView_news_thumbnail = itemView.findViewById(R.id.imageView_news_thumbnail);
            textView_news_title = itemView.findViewById(R.id.textView_news_title);
            textView_news_date = itemView.findViewById(R.id.textView_news_date);
            textView_description = itemView.findViewById(R.id.textView_description);
        }
    }
}

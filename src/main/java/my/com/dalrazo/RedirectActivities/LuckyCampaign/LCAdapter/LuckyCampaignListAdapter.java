/*
 * Binds shake campaign data in one of two layouts, chosen once by the mode given at construction,
 * with a null entry shown as a spinner. Mode 0 makes campaign rows from row_lucky_campaign. Any
 * other mode makes record rows from row_shake_record. Every non-null row gets a click listener
 * that reports the view, the position captured at bind and the row type. Each row's progress bar
 * is tagged with that position so the receiver can find it. Binding the last position fires the
 * load-more listener once until loading_status is cleared.
 */
package my.com.dalrazo.RedirectActivities.LuckyCampaign.LCAdapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;

import my.com.dalrazo.R;

/**
 * Shake campaign rows (mode 0) or shake record rows (mode 1), paged; a null item is the loading
 * row. Each row holds a spinner tagged "progress_bar_" + position, and a campaign row keeps in its
 * views' content descriptions and tags what LuckyCampaignList hands to the campaign page.
 */
public class LuckyCampaignListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{
    /**
     * viewType is holder.getItemViewType(), so it equals the adapter's mode for any clicked row.
     */
    public interface onCampaignClick
    {
        void onItemClick(View v, int position, int viewType);
    }

    /**
     * Not called again until the owner sets loading_status back to false.
     */
    public interface OnLoadMoreListener
    {
        void ScrollMore();
    }

    /**
     * Set to 2 rather than 1 so it cannot clash with the two modes, which are returned as view
     * types directly.
     */
    private static final int VIEW_TYPE_LOADING = 2;

    private final Context context;
    private final ArrayList<HashMap<String, String>> list;
    /**
     * Every non-null row uses this value as its view type; 0 means campaign rows, and any other
     * value falls through to record rows.
     */
    private final int mode;
    private onCampaignClick campaignClick;
    private OnLoadMoreListener onLoadMoreListener;

    /**
     * True while a load-more call is out; the fragment sets it back to false.
     */
    public boolean loading_status = false;

    public LuckyCampaignListAdapter(Context context, ArrayList<HashMap<String, String>> list, int mode)
    {
        this.context = context;
        this.list = list;
        this.mode = mode;
    }

    public void onSetItemClickListener(onCampaignClick campaignClick)
    {
        this.campaignClick = campaignClick;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener)
    {
        this.onLoadMoreListener = onLoadMoreListener;
    }

    @Override
    public int getItemViewType(int position)
    {
        // With mode 1, a campaign list of three items plus a null spinner gives types 1, 1, 1, 2.
        return list.get(position) == null ? VIEW_TYPE_LOADING : mode;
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
        else if (viewType == 0)
        {
            // Only viewType 0 reaches this layout, so a mode of 1 never inflates campaign rows.
            return new CampaignViewHolder(LayoutInflater.from(context).inflate(R.layout.row_lucky_campaign, parent, false));
        }
        // Any view type other than 2 and 0 lands here.
        return new RecordViewHolder(LayoutInflater.from(context).inflate(R.layout.row_shake_record, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, final int position)
    {
        // item is null for the spinner row; neither branch below matches its anonymous holder, so
        // it is not read until the null check.
        HashMap<String, String> item = list.get(position);

        if (holder instanceof CampaignViewHolder)
        {
            CampaignViewHolder campaignHolder = (CampaignViewHolder) holder;

            // The banner URL is kept in the content description even when empty, while an empty
            // value skips the Picasso load, since Picasso rejects an empty path.
            campaignHolder.imageView_lucky_campaign_banner.setContentDescription(item.get("banner"));
            if (!item.get("banner").isEmpty())
            {
                Picasso.get().load(item.get("banner")).into(campaignHolder.imageView_lucky_campaign_banner);
            }

            campaignHolder.textView_campaign_title.setText(item.get("title"));
            campaignHolder.textView_campaign_title.setContentDescription(item.get("id"));
            // The title view carries the campaign id as its content description and
            // delivery_options as its tag.
            campaignHolder.textView_campaign_title.setTag(item.get("delivery_options"));

            campaignHolder.textView_campaign_date.setText(item.get("date_start"));
            campaignHolder.textView_campaign_date.setContentDescription(item.get("details"));
            // The date view carries details as its content description and prize_on_off as its
            // tag, besides showing date_start.
            campaignHolder.textView_campaign_date.setTag(item.get("prize_on_off"));

            // Position 3 gives the tag "progress_bar_3"; the tag holds the position of the last
            // bind, so a view can be found with findViewWithTag.
            campaignHolder.progressBar_processing.setTag("progress_bar_" + position);
        }
        else if (holder instanceof RecordViewHolder)
        {
            RecordViewHolder recordHolder = (RecordViewHolder) holder;

            // Record items use the plural key thumbnails, and an empty value skips Picasso.
            if (!item.get("thumbnails").isEmpty())
            {
                Picasso.get().load(item.get("thumbnails")).into(recordHolder.imageView_cam_thumbnail);
            }

            recordHolder.textView_cam_title.setText(item.get("title"));
            recordHolder.textView_cam_title.setContentDescription(item.get("id"));
            recordHolder.textView_cam_date.setText(item.get("date_start"));
            // total_records is formatted through the shake_total_records string resource.
            recordHolder.textView_total_records.setText(context.getString(R.string.shake_total_records, item.get("total_records")));

            recordHolder.progressBar_processing.setTag("progress_bar_" + position);
        }

        // Only the spinner row has a null item, so it never gets a click listener.
        if (item != null)
        {
            holder.itemView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // position is the value captured at bind time, not a fresh adapter position,
                    // so it matches the progress bar tag set above.
                    if (campaignClick != null) campaignClick.onItemClick(holder.itemView, position, holder.getItemViewType());
                }
            });
        }

        // Binding the last row asks the fragment for the next page, once until it re-arms.
        if (position == getItemCount() - 1 && !loading_status && onLoadMoreListener != null)
        {
            // Raised before the callback, so binding the final row again before a reset starts
            // nothing.
            loading_status = true;
            onLoadMoreListener.ScrollMore();
        }
    }

    @Override
    public int getItemCount()
    {
        // Includes the trailing null spinner entry when the owner has added one.
        return list.size();
    }

    /**
     * Holds the banner, title, date and spinner views of a campaign row; the spinner comes from
     * progressBar_campaign_processing.
     */
    static class CampaignViewHolder extends RecyclerView.ViewHolder
    {
        ImageView imageView_lucky_campaign_banner;
        TextView textView_campaign_title, textView_campaign_date;
        ProgressBar progressBar_processing;

        CampaignViewHolder(View itemView)
        {
            super(itemView);
            imageView_lucky_campaign_banner = itemView.findViewById(R.id.imageView_lucky_campaign_banner);
            textView_campaign_title = itemView.findViewById(R.id.textView_campaign_title);
            textView_campaign_date = itemView.findViewById(R.id.textView_campaign_date);
            progressBar_processing = itemView.findViewById(R.id.progressBar_campaign_processing);
        }
    }

    /**
     * Holds the thumbnail, title, date, record count and spinner of a record row; the spinner's id
     * differs from the campaign layout's.
     */
    static class RecordViewHolder extends RecyclerView.ViewHolder
    {
        ImageView imageView_cam_thumbnail;
        TextView textView_cam_title, textView_cam_date, textView_total_records;
        ProgressBar progressBar_processing;

        RecordViewHolder(View itemView)
        {
            super(itemView);
            imageView_cam_thumbnail = itemView.findViewById(R.id.imageView_cam_thumbnail);
            textView_cam_title = itemView.findViewById(R.id.textView_cam_title);
            textView_cam_date = itemView.findViewById(R.id.textView_cam_date);
            textView_total_records = itemView.findViewById(R.id.textView_total_records);
            progressBar_processing = itemView.findViewById(R.id.progressBar_record_processing);
        }
    }
}

/*
 * Shows contact rows of two view types, chosen per row from contact_type: header rows inflate a
 * plain layout and are left unbound, contact rows get an icon-font glyph and the number text. The
 * listener set through onItemClickListener receives the whole row view, from which the caller
 * reads the content descriptions.
 */
package my.com.dalrazo.RedirectActivities.Adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import my.com.dalrazo.Helper.FontManager;
import my.com.dalrazo.R;

/**
 * Contact rows (icon glyph and value) of the contact page. A row of contact_type "0" is the
 * section title before the social links and takes no clicks. Other rows keep the platform key in
 * the icon's content description and the raw value in the value's content description, which
 * ContactUsNative reads back on a click.
 */
public class ContactListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{
    public interface onClickItemListener
    {
        void onSocialAppEventClick(View v);
    }

    /**
     * Returned by getItemViewType and passed back into onCreateViewHolder to choose the layout.
     */
    private static final int VIEW_TYPE_HEADER = 0;
    private static final int VIEW_TYPE_CONTACT = 1;

    private final Context context;
    private final ArrayList<HashMap<String, String>> list;
    private final Typeface typefaceIco;
    private onClickItemListener clickItemListener;

    public ContactListAdapter(Context context, ArrayList<HashMap<String, String>> list)
    {
        this.context = context;
        this.list = list;
        // The icon font is loaded once per adapter and reused by every bound row.
        typefaceIco = FontManager.getTypeface(context, "icofont.ttf");
    }

    public void onItemClickListener(onClickItemListener clickItemListener)
    {
        this.clickItemListener = clickItemListener;
    }

    @Override
    public int getItemViewType(int position)
    {
        // Only the exact string "0" makes a header; a missing contact_type gives null and so a
        // contact row.
        return "0".equals(list.get(position).get("contact_type")) ? VIEW_TYPE_HEADER : VIEW_TYPE_CONTACT;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
    {
        if (viewType == VIEW_TYPE_HEADER)
        {
            // An anonymous subclass is needed because RecyclerView.ViewHolder is abstract; the
            // header needs no view lookups since binding leaves it as inflated.
            return new RecyclerView.ViewHolder(LayoutInflater.from(context).inflate(R.layout.row_contact_header, parent, false))
            {
            };
        }
        return new ContactViewHolder(LayoutInflater.from(context).inflate(R.layout.row_contact, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, int position)
    {
        // Header holders are not ContactViewHolder, so they get no text and no click listener.
        if (holder instanceof ContactViewHolder)
        {
            ContactViewHolder contactHolder = (ContactViewHolder) holder;
            HashMap<String, String> item = list.get(position);

            // The typeface is set on every bind so the contact_logo glyph is drawn with the icon
            // font.
            contactHolder.textView_contact_logo.setTypeface(typefaceIco);
            contactHolder.textView_contact_logo.setText(item.get("contact_logo"));
            contactHolder.textView_contact_logo.setContentDescription(item.get("contact_platform"));
            contactHolder.textView_contact_mode.setText(item.get("contact_number"));
            contactHolder.textView_contact_mode.setContentDescription(item.get("contact_number"));

            // A new listener is set on each bind; it captures the holder rather than the position,
            // so a recycled row reports its current views.
            holder.itemView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // A click before a listener is set does nothing.
                    if (clickItemListener != null) clickItemListener.onSocialAppEventClick(holder.itemView);
                }
            });
        }
    }

    @Override
    public int getItemCount()
    {
        return list.size();
    }

    /**
     * Finds the icon and value views once, when the row is inflated, so binding only sets their
     * contents.
     */
    static class ContactViewHolder extends RecyclerView.ViewHolder
    {
        TextView textView_contact_logo, textView_contact_mode;

        ContactViewHolder(View itemView)
        {
            super(itemView);
            textView_contact_logo = itemView.findViewById(R.id.textView_contact_logo);
            textView_contact_mode = itemView.findViewById(R.id.textView_contact_mode);
        }
    }
}

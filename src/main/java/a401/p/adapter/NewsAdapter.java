/*
 * Binds a list of Message objects to RecyclerView rows inflated from news_row. Each row shows its
 * title, and a tap starts an ACTION_VIEW intent for the message's link through the context given
 * to the constructor. The list is kept as given, not copied, so later changes to it show once the
 * adapter is notified.
 */
package a401.p.adapter;

import a401.p.R;
import a401.p.rss.Message;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/** Lists the messages' titles; tapping a row opens its link. */
public class NewsAdapter extends RecyclerView.Adapter<NewsAdapter.ViewHolder> {

    Context mContext;
    List<Message> messages;

    /** page is the page's key, "f1" to "f10"; nothing here needs it. */
    public NewsAdapter(Context mContext, List<Message> messages, String page) {
        this.mContext = mContext;
        this.messages = messages;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.news_row, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // message is final so the click listener made below captures this row's message; a
        // recycled holder gets a new listener on each bind, so a tap never opens the link of the
        // row it showed before.
        final Message message = messages.get(position);
        holder.title.setText(message.getTitle());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The system picks the activity that opens the link from the URI; mContext must be
                // able to start activities, as an Activity context can.
                mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(message.getLink())));
            }
        });
    }

    @Override
    public int getItemCount() {
        return messages.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {

        TextView title;

        ViewHolder(View view) {
            super(view);
            // The title view is looked up once per holder, so binding a recycled row does not
            // search the view tree again.
            title = view.findViewById(R.id.title);
        }
    }
}

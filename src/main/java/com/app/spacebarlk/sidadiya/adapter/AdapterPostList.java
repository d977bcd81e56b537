/*
 * Reuses AdapterProfilePostList.MyViewHolder and its row layout, but binds PostDAO items, which
 * carry the user's like and share flags. Each bind fills the texts, chooses visibility for the
 * description, price and counts, picks button labels and colours from the flags, starts or cancels
 * Picasso loads, then installs click hooks that pass the bound position and post to whichever
 * listeners are set. Listener fields are read at click time, so they can be set after binding.
 */
package com.app.spacebarlk.sidadiya.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.app.spacebarlk.sidadiya.R;
import com.app.spacebarlk.sidadiya.model.PostDAO;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;

import java.text.DecimalFormat;
import java.util.List;

/**
 * Binds each PostDAO of the home feed to a user_post_list_item row. The list is kept by reference,
 * so the adapter must be notified after every change to it.
 */
public class AdapterPostList extends RecyclerView.Adapter<AdapterProfilePostList.MyViewHolder> {

    /**
     * Groups thousands and always shows two decimals, e.g. 2500 gives "2,500.00".
     */
    private DecimalFormat decformat = new DecimalFormat("#,##0.00");

    private Context context;
    private RecyclerView recyclerView;
    private List<PostDAO> postList;

    /**
     * All six start null; a click whose listener is null does nothing.
     */
    private OnItemClickListener mOnItemClickListener;
    private OnShareClickListener mOnShareClickListener;
    private OnLikeClickListener mOnLikeClickListener;
    private OnDescriptionClickListener mOnDescriptionClickListener;
    private OnImageClickListener mOnImageClickListener;
    private OnProfileClickListener mOnProfileClickListener;

    /** The row itself. */
    public interface OnItemClickListener {
        void onItemClick(View view, int position, PostDAO obj);
    }

    /** The share button; view is the Button. */
    public interface OnShareClickListener {
        void onItemClick(View view, int position, PostDAO obj);
    }

    /** The like button; view is the Button. */
    public interface OnLikeClickListener {
        void onItemClick(View view, int position, PostDAO obj);
    }

    /** A long click on the description. */
    public interface OnDescriptionClickListener {
        void onItemClick(View view, int position, PostDAO obj);
    }

    /** The post image. */
    public interface OnImageClickListener {
        void onItemClick(View view, int position, PostDAO obj);
    }

    /** The poster's thumbnail. */
    public interface OnProfileClickListener {
        void onItemClick(View view, int position, PostDAO obj);
    }

    /**
     * Each setter replaces the previous listener; null switches that tap off.
     */
    public void SetOnItemClickListener(final OnItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }

    public void SetOnShareClickListener(final OnShareClickListener listener) {
        this.mOnShareClickListener = listener;
    }

    public void SetOnLikeClickListener(final OnLikeClickListener listener) {
        this.mOnLikeClickListener = listener;
    }

    public void SetOnDescriptionLongClickListener(final OnDescriptionClickListener listener) {
        this.mOnDescriptionClickListener = listener;
    }

    public void SetOnImageClickListener(final OnImageClickListener listener) {
        this.mOnImageClickListener = listener;
    }

    public void SetOnProfileClickListener(final OnProfileClickListener listener) {
        this.mOnProfileClickListener = listener;
    }

    /**
     * The list is stored as given, not copied.
     */
    public AdapterPostList(Context context, RecyclerView recyclerView, List<PostDAO> postList) {
        this.context = context;
        this.recyclerView = recyclerView;
        this.postList = postList;
    }

    @NonNull
    @Override
    public AdapterProfilePostList.MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.user_post_list_item, parent, false);
        // The holder class lives in AdapterProfilePostList, so both adapters share its view
        // lookups and the button colours it saves on creation.
        return new AdapterProfilePostList.MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final AdapterProfilePostList.MyViewHolder holder, final int position) {
        final PostDAO post = postList.get(position);
        holder.name.setText(post.getTitle());
        // A null poster name prints as "By null".
        holder.postedBy.setText("By " + post.getPosted_by());
        holder.timestamp.setText(post.getTimestamp());

        // Null and empty descriptions both hide the whole block with GONE, so it takes no space.
        if (!isEmpty(post.getDescription())) {
            holder.layoutDescription.setVisibility(View.VISIBLE);
            holder.description.setText(post.getDescription());
        } else {
            holder.layoutDescription.setVisibility(View.GONE);
        }

        // A zero price is hidden with GONE, collapsing its space; 2500 shows "Rs 2,500.00".
        if (post.getPrice() == 0) {
            holder.price.setVisibility(View.GONE);
        } else {
            holder.price.setVisibility(View.VISIBLE);
            holder.price.setText("Rs " + decformat.format(post.getPrice()));
        }

        // countText builds the line once; with 0 likes and 0 shares it returns "" and the line is
        // hidden.
        String counts = countText(post.getLikes(), post.getShares());
        holder.likes.setText(counts);
        holder.likes.setVisibility(counts.isEmpty() ? View.GONE : View.VISIBLE);

        // Both text and colour are set on every bind, since rows are recycled.
        int blue = ContextCompat.getColor(holder.itemView.getContext(), R.color.blue_A700);
        // A liked post gets blue; otherwise the holder's saved original colours come back, so a
        // recycled row does not keep an earlier post's blue.
        if (post.isLike()) {
            holder.btnLike.setText("Liked");
            holder.btnLike.setTextColor(blue);
        } else {
            holder.btnLike.setText("Like");
            holder.btnLike.setTextColor(holder.likeTextColors);
        }
        // The shared flag follows the same scheme with its own saved colours.
        if (post.isShared()) {
            holder.btnShare.setText("Shared");
            holder.btnShare.setTextColor(blue);
        } else {
            holder.btnShare.setText("Share");
            holder.btnShare.setTextColor(holder.shareTextColors);
        }

        // User thumbnail
        if (isEmpty(post.getThumbnail())) {
            // Cancelling first keeps a pending load for an earlier post from replacing the default
            // picture set next.
            Picasso.get().cancelRequest(holder.thumbnail);
            holder.thumbnail.setImageResource(R.drawable.ic_default_profile);
        } else {
            // NO_CACHE skips the memory-cache lookup, so each bind loads the thumbnail again; the
            // default picture shows meanwhile.
            Picasso.get().load(post.getThumbnail())
                    .memoryPolicy(MemoryPolicy.NO_CACHE)
                    .placeholder(R.drawable.ic_default_profile)
                    .into(holder.thumbnail);
        }

        // Post image
        if (isEmpty(post.getImage_1())) {
            // The image is collapsed, and the cancel stops a late load for an earlier post from
            // filling it.
            Picasso.get().cancelRequest(holder.image);
            holder.image.setVisibility(View.GONE);
        } else {
            holder.image.setVisibility(View.VISIBLE);
            // fit() waits for the view's measured size and centerCrop() fills it, cutting off
            // overflow, where the profile list uses centerInside.
            Picasso.get().load(post.getImage_1())
                    .placeholder(R.drawable.placeholder)
                    .fit()
                    .centerCrop()
                    .into(holder.image);
        }

        // Listeners are set on every bind so the captured position and post match the row shown.
        holder.layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onItemClick(view, position, post);
                }
            }
        });

        // The long-clickable description would otherwise swallow a plain tap on the row.
        holder.description.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onItemClick(view, position, post);
                }
            }
        });

        // Returning true consumes the long press; with no listener it returns false and the
        // release can be taken as a plain tap.
        holder.description.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                if (mOnDescriptionClickListener != null) {
                    mOnDescriptionClickListener.onItemClick(view, position, post);
                    return true;
                }
                return false;
            }
        });

        // Image, thumbnail, like and share taps each go to their own listener, not to the row
        // listener.
        holder.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mOnImageClickListener != null) {
                    mOnImageClickListener.onItemClick(view, position, post);
                }
            }
        });

        holder.thumbnail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mOnProfileClickListener != null) {
                    mOnProfileClickListener.onItemClick(view, position, post);
                }
            }
        });

        // The tapped Button is passed as the view; nothing here changes the post's flag or the
        // button's label.
        holder.btnLike.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mOnLikeClickListener != null) {
                    mOnLikeClickListener.onItemClick(view, position, post);
                }
            }
        });

        holder.btnShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mOnShareClickListener != null) {
                    mOnShareClickListener.onItemClick(view, position, post);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return postList.size();
    }

    /**
     * Null and "" count as empty; whitespace-only text counts as present.
     */
    private static boolean isEmpty(String s) {
        return s == null || s.equals("");
    }

    /**
     * "1 Like", "2 Likes . 1 Share", "4 Shares"; empty when both counts are 0.
     */
    private static String countText(int likes, int shares) {
        StringBuilder sb = new StringBuilder();
        // Only positive counts are written, so a negative count is dropped like a zero.
        if (likes > 0) {
            sb.append(likes).append(likes == 1 ? " Like" : " Likes");
        }
        if (shares > 0) {
            // The separator goes in only after likes text, e.g. 3 likes and 2 shares gives "3
            // Likes . 2 Shares".
            if (sb.length() > 0) {
                sb.append(" . ");
            }
            sb.append(shares).append(shares == 1 ? " Share" : " Shares");
        }
        return sb.toString();
    }
}

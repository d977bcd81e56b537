/*
 * Fills rows of the user_post_list_item layout from a list of Post objects: title, an optional
 * description, a rupee price, the poster, a timestamp, a round thumbnail and a post image loaded
 * through Picasso, plus one line that counts likes and shares. The list given to the constructor
 * is kept by reference, so getItemCount and each bind read its current contents. Callers register
 * up to four listeners with the Set methods. The row's image, its parent layout and its like and
 * share buttons each forward a click with the bound position and Post, and a click does nothing
 * while its listener is null. Because rows are recycled, binding also resets visibility, button
 * labels and colours, and image loads that an earlier post may have left on the row.
 */
package com.app.spacebarlk.sidadiya.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.spacebarlk.sidadiya.R;
import com.app.spacebarlk.sidadiya.model.Post;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.DecimalFormat;
import java.util.List;

public class AdapterProfilePostList extends RecyclerView.Adapter<AdapterProfilePostList.MyViewHolder> {

    /**
     * Groups thousands and always shows two decimals, so 2500 becomes "2,500.00" and 0.5 becomes
     * "0.50"; here it only formats the price.
     */
    DecimalFormat decformat = new DecimalFormat("#,##0.00");

    private Context context;
    private RecyclerView recyclerView;
    /**
     * Held by reference; the position in onBindViewHolder indexes straight into it, so after the
     * caller changes the list it must notify the adapter before the next bind.
     */
    private List<Post> userPostList;

    private OnItemClickListener mOnItemClickListener;
    private OnImageClickListener mOnImageClickListener;
    private OnLikeClickListener mOnLikeClickListener;
    private OnShareClickListener mOnShareClickListener;

    /**
     * Fired from the row's parent layout, with that layout passed as the view.
     */
    public interface OnItemClickListener {
        void onItemClick(View view, int position, Post post);
    }

    /**
     * Fired from the post image, with the ImageView passed as the view.
     */
    public interface OnImageClickListener {
        void onItemClick(View view, int position, Post post);
    }

    /**
     * Fired from the row's like button; the view passed is that Button.
     */
    public interface OnLikeClickListener {
        void onItemClick(View view, int position, Post post);
    }

    /**
     * Fired from the row's share button; the view passed is that Button.
     */
    public interface OnShareClickListener {
        void onItemClick(View view, int position, Post post);
    }

    /**
     * Each setter replaces any earlier listener, and passing null turns that callback off, because
     * every click handler checks for null first.
     */
    public void SetOnItemClickListener(final OnItemClickListener mItemClickListener) {
        this.mOnItemClickListener = mItemClickListener;
    }

    public void SetOnImageClickListener(final OnImageClickListener mImageClickListener) {
        this.mOnImageClickListener = mImageClickListener;
    }

    public void SetOnLikeClickListener(final OnLikeClickListener mLikeClickListener) {
        this.mOnLikeClickListener = mLikeClickListener;
    }

    public void SetOnShareClickListener(final OnShareClickListener mShareClickListener) {
        this.mOnShareClickListener = mShareClickListener;
    }

    /**
     * The shared row's views; AdapterPostList binds the same row through it.
     */
    public static class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView name, description, price, timestamp, likes, postedBy;
        public ImageView image;
        public CircleImageView thumbnail;
        public RelativeLayout layout, layoutDescription;
        public Button btnLike, btnShare;
        public ColorStateList likeTextColors, shareTextColors;

        public MyViewHolder(View view) {
            super(view);
            name = view.findViewById(R.id.name);
            postedBy = view.findViewById(R.id.chef);
            description = view.findViewById(R.id.description);
            price = view.findViewById(R.id.price);
            likes = view.findViewById(R.id.tv_likes);
            thumbnail = view.findViewById(R.id.thumbnail);
            timestamp = view.findViewById(R.id.timestamp);
            image = view.findViewById(R.id.image);
            layout = view.findViewById(R.id.layout_parent);
            layoutDescription = view.findViewById(R.id.relative_description);
            btnLike = view.findViewById(R.id.btnLike);
            btnShare = view.findViewById(R.id.btn_share);
            // Captured once, before any bind changes them, so onBindViewHolder can give a recycled
            // row's buttons back the colours from the layout.
            likeTextColors = btnLike.getTextColors();
            shareTextColors = btnShare.getTextColors();
        }
    }

    public AdapterProfilePostList(Context context, RecyclerView recyclerView, List<Post> userPostList) {
        this.context = context;
        this.recyclerView = recyclerView;
        this.userPostList = userPostList;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView attaches the row itself; passing parent
        // still lets the layout's own width and height parameters apply.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.user_post_list_item, parent, false);

        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, final int position) {
        // The click handlers below capture this position and post, so a click reports the values
        // from the row's latest bind.
        final Post post = userPostList.get(position);
        holder.name.setText(post.getTitle());

        // A null or empty description hides the whole description block with GONE, so it takes no
        // space in the row.
        if (post.getDescription() != null && !post.getDescription().equals("")) {
            holder.layoutDescription.setVisibility(View.VISIBLE);
            holder.description.setText(post.getDescription());
        } else {
            holder.layoutDescription.setVisibility(View.GONE);
        }

        // A zero price uses INVISIBLE, so the row keeps the price's space; any other price such as
        // 2500 shows as "Rs 2,500.00".
        if (post.getPrice() == 0) {
            holder.price.setVisibility(View.INVISIBLE);
        } else {
            holder.price.setVisibility(View.VISIBLE);
            holder.price.setText("Rs " + decformat.format(post.getPrice()));
        }

        holder.postedBy.setText("By " + post.getPosted_by());

        holder.timestamp.setText(post.getTimestamp());

        // User Thumbnail
        if (post.getThumbnail().equals("")) {
            // Sets the circle view's background, and clears a recycled row's image and its load.
            holder.thumbnail.setBackgroundResource(R.drawable.ic_default_profile);
            Picasso.get().cancelRequest(holder.thumbnail);
            holder.thumbnail.setImageDrawable(null);
        } else {
            // NO_CACHE makes Picasso skip its memory-cache lookup, so every bind requests the
            // thumbnail again instead of reusing a copy held in memory.
            Picasso.get().load(post.getThumbnail())
                    .memoryPolicy(MemoryPolicy.NO_CACHE)
                    .into(holder.thumbnail);
        }

        // With no likes and no shares the counter is only hidden, so any text from an earlier post
        // stays in it unseen.
        if (post.getLikes() == 0 && post.getShares() == 0) {
            holder.likes.setVisibility(View.INVISIBLE);
        } else {
            holder.likes.setVisibility(View.VISIBLE);
        }

        // Each count takes the singular form for 1 and the plural otherwise, and a zero count is
        // left out: likes 1 and shares 3 give "1 Like . 3 Shares", likes 5 and shares 1 give "5
        // Likes . 1 Share", and likes 0 and shares 2 give "2 Shares".
        if (post.getLikes() == 0 && post.getShares() == 0) {
            // nothing to show
        } else if (post.getLikes() == 1) {
            if (post.getShares() == 0) {
                holder.likes.setText(post.getLikes() + " Like");
            } else if (post.getShares() == 1) {
                holder.likes.setText(post.getLikes() + " Like . " + post.getShares() + " Share");
            } else {
                holder.likes.setText(post.getLikes() + " Like . " + post.getShares() + " Shares");
            }
        } else if (post.getShares() == 1) {

            if (post.getLikes() == 0) {
                holder.likes.setText(post.getShares() + " Share");
            } else if (post.getLikes() == 1) {
                holder.likes.setText(post.getLikes() + " Like . " + post.getShares() + " Share");
            } else {
                holder.likes.setText(post.getLikes() + " Likes . " + post.getShares() + " Share");
            }
        } else {
            if (post.getLikes() == 0) {
                holder.likes.setText(post.getShares() + " Shares");
            } else if (post.getShares() == 0) {
                holder.likes.setText(post.getLikes() + " Likes");
            } else {
                holder.likes.setText(post.getLikes() + " Likes . " + post.getShares() + " Shares");
            }
        }

        // Only the image reports to the image listener; taps on the rest of the row go to the item
        // listener on the parent layout.
        holder.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mOnImageClickListener != null) {
                    mOnImageClickListener.onItemClick(view, position, post);
                }
            }
        });

        holder.layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onItemClick(view, position, post);
                }
            }
        });

        // The Post model carries no like or share flags, so a recycled row starts from the
        // default labels and colours; ActivityProfile changes them to "Liked" / "Shared" on a tap.
        holder.btnLike.setText("Like");
        holder.btnShare.setText("Share");
        holder.btnLike.setTextColor(holder.likeTextColors);
        holder.btnShare.setTextColor(holder.shareTextColors);

        // The clicked Button itself is passed as the view.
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

        // load post Image
        if (!post.getImage_1().equals("")) {
            // The placeholder shows until the load ends; fit() waits until the view has a size and
            // scales the image to it, and centerInside keeps the whole image and its aspect ratio
            // inside those bounds.
            Picasso.get().load(post.getImage_1())
                    .placeholder(R.drawable.placeholder)
                    .fit()
                    .centerInside()
                    .into(holder.image);
        } else {
            // A recycled row drops the previous post's image and its pending load.
            Picasso.get().cancelRequest(holder.image);
            holder.image.setImageDrawable(null);
        }
    }

    @Override
    public int getItemCount() {
        // Reads the list's size at each call, so it follows changes to the list passed in.
        return userPostList.size();
    }

}

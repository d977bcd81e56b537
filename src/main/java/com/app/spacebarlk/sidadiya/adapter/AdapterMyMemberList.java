/*
 * Each bind writes the row's text from the Member, resets the picture either to the default image
 * or to a Picasso load, and attaches a tap handler that hands the bound position and member to the
 * optional listener. Because rows are recycled, every view the row shows is set again on every
 * bind.
 */
package com.app.spacebarlk.sidadiya.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.app.spacebarlk.sidadiya.R;
import com.app.spacebarlk.sidadiya.model.Member;
import com.squareup.picasso.Picasso;

import java.util.List;

import de.hdodenhof.circleimageview.CircleImageView;

/**
 * Binds each Member to a member_list_item row with the picture, name, code and level.
 */
public class AdapterMyMemberList extends RecyclerView.Adapter<AdapterMyMemberList.MyViewHolder> {

    private Context context;
    private List<Member> memberList;

    /**
     * Null until set, in which case taps do nothing; it is read when the tap happens.
     */
    private OnItemClickListener mOnItemClickListener;

    public interface OnItemClickListener {
        void onItemClick(View view, int position, Member obj);
    }

    public void SetOnItemClickListener(final OnItemClickListener mItemClickListener) {
        this.mOnItemClickListener = mItemClickListener;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView tvName, tvCode, tvLevel;
        public CircleImageView imageProfile;
        public View layout;

        public MyViewHolder(View view) {
            super(view);
            layout = view.findViewById(R.id.layout_parent);
            imageProfile = view.findViewById(R.id.image_profile);
            tvName = view.findViewById(R.id.tv_name);
            tvCode = view.findViewById(R.id.tv_code);
            tvLevel = view.findViewById(R.id.tv_level);
        }
    }

    /**
     * The list is stored as given, not copied.
     */
    public AdapterMyMemberList(Context context, List<Member> memberList) {
        this.context = context;
        this.memberList = memberList;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.member_list_item, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, final int position) {
        final Member member = memberList.get(position);
        // String concatenation prints a null part as "null", so a first name "Ann" with no last
        // name gives "Ann null".
        holder.tvName.setText(member.getFirstName() + " " + member.getLastName());
        holder.tvCode.setText("Code : " + member.getCode());
        holder.tvLevel.setText("Level " + member.getLevel());

        // A recycled row may still be loading another member's picture. CircleImageView needs noFade.
        Picasso.get().cancelRequest(holder.imageProfile);
        String profile = member.getProfile();
        // A null or empty URL shows the default image directly; the cancel above keeps an older
        // load from replacing it later.
        if (profile == null || profile.isEmpty()) {
            holder.imageProfile.setImageResource(R.drawable.ic_default_profile);
        } else {
            // The placeholder covers the row until loading ends, so the previous member's picture
            // is not left showing.
            Picasso.get().load(profile).noFade().placeholder(R.drawable.ic_default_profile).into(holder.imageProfile);
        }

        // Set on every bind so the position and member it captures are those of the row now shown.
        holder.layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onItemClick(view, position, member);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // Reads the live list size, so changes show only after the adapter is notified.
        return memberList.size();
    }
}

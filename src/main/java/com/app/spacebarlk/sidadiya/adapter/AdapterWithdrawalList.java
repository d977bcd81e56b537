/*
 * Shows a list of Withdraw records in rows of the withdrawal_list_item layout, each with the
 * reference after "#", the amount as "LKR" with two decimals, and an icon for the status code. A
 * tap on the row's ripple layout passes the position and the Withdraw to the listener set through
 * SetOnItemClickListener, and does nothing while that listener is null.
 */
package com.app.spacebarlk.sidadiya.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.spacebarlk.sidadiya.R;
import com.app.spacebarlk.sidadiya.model.Withdraw;
import com.balysv.materialripple.MaterialRippleLayout;

import java.text.DecimalFormat;
import java.util.List;

public class AdapterWithdrawalList extends RecyclerView.Adapter<AdapterWithdrawalList.MyViewHolder> {

    /**
     * Groups thousands and keeps two decimals, so an amount of 15000 shows as "LKR 15,000.00".
     */
    DecimalFormat decformat = new DecimalFormat("#,##0.00");

    private Context context;
    private List<Withdraw> withdrawList;

    private OnItemClickListener mOnItemClickListener;

    public interface OnItemClickListener {
        void onItemClick(View view, int position, Withdraw withdraw);
    }

    public void SetOnItemClickListener(final OnItemClickListener mItemClickListener) {
        this.mOnItemClickListener = mItemClickListener;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView tvReference, tvAmount;
        public MaterialRippleLayout layout;
        public ImageView imageStatus;

        public MyViewHolder(View view) {
            super(view);
            layout = view.findViewById(R.id.layout_parent);
            tvReference = view.findViewById(R.id.tv_reference);
            tvAmount = view.findViewById(R.id.tv_amount);
            imageStatus = view.findViewById(R.id.image_status);
        }
    }

    public AdapterWithdrawalList(Context context, List<Withdraw> withdrawList) {
        this.context = context;
        this.withdrawList = withdrawList;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.withdrawal_list_item, parent, false);

        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, final int position) {
        final Withdraw withdraw = withdrawList.get(position);
        holder.tvReference.setText("#" + withdraw.getReference());
        holder.tvAmount.setText("LKR " + decformat.format(withdraw.getAmount()));

        // Status "0" shows the pending icon, "1" the reject icon and "2" the success icon; any
        // other code sets no image, so a recycled row keeps the icon of the record it showed
        // before.
        if (withdraw.getStatus().equals("0")) {
            holder.imageStatus.setImageResource(R.drawable.ic_pending);
        } else if (withdraw.getStatus().equals("1")) {
            holder.imageStatus.setImageResource(R.drawable.ic_reject);
        } else if (withdraw.getStatus().equals("2")) {
            holder.imageStatus.setImageResource(R.drawable.ic_success);
        }

        // The handler captures this bind's position and record, so a tap reports the values last
        // bound to the row.
        holder.layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onItemClick(view, position, withdraw);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // Size of the list passed to the constructor, read at each call.
        return withdrawList.size();
    }
}

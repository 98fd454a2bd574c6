package ru.belvanor.wot.partners;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ru.belvanor.wot.R;

public class PartnerViewHolder extends RecyclerView.ViewHolder {
    public TextView tvNamePartner;
    public final TextView tvPartnerDesc;
    public ImageView ivIconPartner;
    public final ImageView ivIconDownload;
    public RelativeLayout rlItemPartner;

    public PartnerViewHolder(View itemView) {
        super(itemView);
        this.tvNamePartner = (TextView) itemView.findViewById(R.id.tv_name_partner);
        this.tvPartnerDesc = (TextView) itemView.findViewById(R.id.tv_description_partner);
        this.ivIconPartner = (ImageView) itemView.findViewById(R.id.iv_icon_partner);
        this.ivIconDownload = (ImageView) itemView.findViewById(R.id.iv_icon_download);
        this.rlItemPartner = (RelativeLayout) itemView.findViewById(R.id.rl_item_partner);
    }
}

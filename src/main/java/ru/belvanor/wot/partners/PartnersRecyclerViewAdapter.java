package ru.belvanor.wot.partners;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import ru.garvezo.apkinstalltool.ApplicationController;
import ru.garvezo.protocol.HttpData;
import ru.garvezo.protocol.ProxyApplication;
import ru.garvezo.utils.IPermissionResultListener;
import ru.belvanor.wot.BaseActivity;
import ru.belvanor.wot.R;
import ru.belvanor.wot.utils.Constants;
import ru.belvanor.wot.utils.User;

public class PartnersRecyclerViewAdapter extends RecyclerView.Adapter<PartnerViewHolder> {
    private ArrayList<PartnerBase> listPartners;
    private Activity context;

    public PartnersRecyclerViewAdapter(Activity context, HashMap<Integer, PartnerBase> listPartners) {
        this.context = context;
        this.listPartners = new ArrayList<>();
        for (Map.Entry<Integer, PartnerBase> partner : listPartners.entrySet()) {
            this.listPartners.add(partner.getValue());
        }
    }

    @Override
    public PartnerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_lv_partner, parent, false);
        return new PartnerViewHolder(v);
    }

    @Override
    public void onBindViewHolder(PartnerViewHolder holder, final int position) {
        holder.tvNamePartner.setText(listPartners.get(position).getTitle());
        holder.ivIconPartner.setImageDrawable(ContextCompat.getDrawable(context, listPartners.get(position).getIcon()));
        final int pos = position;
        final int mode = listPartners.get(position).mode;
        final ProxyApplication proxy = HttpData.getInstance().getProxyAplication(listPartners.get(pos).appServerId);
        final ApplicationController appInstall = new ApplicationController(context, proxy != null ? proxy.getPackageName() : "");
        if(proxy != null && mode == PartnerBase.MODE_PROXY && (!appInstall.isInstalled() || proxy.getVersionCode() > appInstall.getVersionCode())){
            holder.ivIconDownload.setVisibility(View.VISIBLE);
            holder.tvPartnerDesc.setVisibility(View.VISIBLE);
            holder.tvPartnerDesc.setText(proxy.getVersionCode() > appInstall.getVersionCode() && appInstall.getVersionCode() > 0
                    ? R.string.update_extension : R.string.install_extension);
            holder.rlItemPartner.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    appInstall.setAutoInstall(true);
                    ((BaseActivity)context).setPermissionResultListener(new IPermissionResultListener() {
                        @Override
                        public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
                            switch (requestCode) {
                                case 0:
                                    // Если запрос отменен, массивы результатов пусты.
                                    if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                                        appInstall.startDownload(context, proxy.getUrl());
                                    }
                                    break;
                            }
                        }
                    });

                    appInstall.startDownload(context, proxy.getUrl());
                }
            });
        } else {
            holder.ivIconDownload.setVisibility(View.GONE);
            holder.tvPartnerDesc.setVisibility(View.GONE);
            holder.rlItemPartner.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(proxy != null) {
                        if(mode == PartnerBase.MODE_PROXY) {
                            Intent launchIntent = new Intent();
                            launchIntent.setPackage(proxy.getPackageName());
                            launchIntent.setAction(proxy.getIntentAction());
                            launchIntent.putExtra("namePlacement", proxy.getPlacement());
                            launchIntent.putExtra("fakeAppId", proxy.getFakeAppID());
                            launchIntent.putExtra("userId", User.getIdAndAppId());
                            launchIntent.putExtra("aID", HttpData.getInstance().getAdvertisingId());
                            launchIntent.putExtra("SessionID", HttpData.getInstance().getSessionId());
                            launchIntent.putExtra("AppID", Constants.ID);
                            launchIntent.putExtra("packageName", context.getPackageName());
                            context.startActivity(launchIntent);
                        } else{
                            listPartners.get(pos).showContent();
                        }
                    } else{
                        listPartners.get(pos).showContent();
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return listPartners.size();
    }
}

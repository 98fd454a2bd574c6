/*
 * Fills a RecyclerView with two fixed agreement rows, the use agreement and the privacy policy,
 * each built from a string resource and a relative URL path. Tapping a row asks the hosting
 * activity's HttpHelper to open that path in WebViewActivity, so the Activity passed in must be a
 * BaseActivity.
 */
package ru.belvanor.wot.agreement;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

import ru.garvezo.protocol.HttpHelper;
import ru.belvanor.wot.BaseActivity;
import ru.belvanor.wot.R;
import ru.belvanor.wot.WebViewActivity;

public class AgreementRVAdapter extends RecyclerView.Adapter<AgreementVH>{

    private Activity context;

    public ArrayList<AgreementInfo> listAgreement;

    private static String USE_AGREEMENT_URL = "/policies";
    private static String PRIVACY_POLICY_URL = "/policies/privacy";

    public AgreementRVAdapter(Activity context) {
        this.context = context;
        listAgreement = new ArrayList<>();
        // Insertion order sets row order: the use agreement is row 0 and the privacy policy is row
        // 1.
        listAgreement.add(new AgreementInfo(context.getResources().getString(R.string.use_agreement), USE_AGREEMENT_URL));
        listAgreement.add(new AgreementInfo(context.getResources().getString(R.string.privacy_policy), PRIVACY_POLICY_URL));
    }

    @Override
    public AgreementVH onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_rv_agreement, parent, false);
        return new AgreementVH(v);
    }

    @Override
    public void onBindViewHolder(AgreementVH holder, final int position) {
        holder.tvNameAgreement.setText(listAgreement.get(position).nameSystem);
        holder.rlItemAgreement.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Casts the stored Activity to BaseActivity to reach its web helper; any other
                // Activity type throws ClassCastException here.
                HttpHelper httpHelper = ((BaseActivity)context).getWebHelper();
                httpHelper.openUrlWithIntent(context, listAgreement.get(position).url, null, false,
                        WebViewActivity.class, "URL", "params request");
            }
        });
    }

    @Override
    public int getItemCount() {
        // The count is fixed at 2 and does not read listAgreement.size(), so entries added to the
        // list later are not shown.
        return 2;
    }
}

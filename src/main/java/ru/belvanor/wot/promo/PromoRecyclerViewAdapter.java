/*
 * Shows one promo card in a RecyclerView: it inflates card_promo, fills its texts from the
 * HttpData singleton, and wires the buttons and share rows. The add-code, share-friends and
 * share-link rows hand their clicks to the PromoClick listener. Copy buttons log an event through
 * the activity's web helper, put text on the clipboard and show a notice. Send buttons pass the
 * context to BaseUtils.
 */
package ru.belvanor.wot.promo;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import ru.garvezo.http.HttpResponse;
import ru.garvezo.protocol.GarvezoRequest;
import ru.garvezo.protocol.HttpData;
import ru.belvanor.wot.BaseActivity;
import ru.belvanor.wot.R;
import ru.belvanor.wot.utils.ActionConstant;
import ru.belvanor.wot.utils.BaseUtils;
import ru.belvanor.wot.utils.Constants;
import ru.belvanor.wot.utils.FlavorUtils;

public class PromoRecyclerViewAdapter extends RecyclerView.Adapter<PromoViewHolder> {
    private static String TAG = PromoRecyclerViewAdapter.class.getSimpleName();
    /**
     * Receives the three row clicks; the view passed on is the tapped row.
     */
    private PromoClick listener;
    private Context context;

    /**
     * The context must be a BaseActivity, because the copy handlers cast it to reach the web
     * helper and the notice; any other context fails with a ClassCastException on the first copy
     * tap.
     */
    public PromoRecyclerViewAdapter(Context context, PromoClick clickListener) {
        listener = clickListener;
        this.context = context;
    }

    @Override
    public PromoViewHolder onCreateViewHolder(ViewGroup parent,
                                              int viewType) {
        // Passing the parent with attachToRoot false lets the layout's params apply, while
        // RecyclerView attaches the view itself.
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.card_promo, parent, false);
        PromoViewHolder holder = new PromoViewHolder(v);
        return holder;
    }

    @Override
    public void onBindViewHolder(final PromoViewHolder holder, int position) {
        final CardView cardPromo = holder.cardView;
        LinearLayout llAddCode = (LinearLayout) cardPromo.findViewById(R.id.ll_add_code);
        // Hides the add-code row when HttpData reports that a promo code cannot be entered.
        if (!HttpData.getInstance().isCanPromo()){
            llAddCode.setVisibility(View.GONE);
        }

        llAddCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.OnAddPromo(v);
            }
        });

        LinearLayout llShare = (LinearLayout) cardPromo.findViewById(R.id.ll_share);
        llShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.OnShareFriends(v);
            }
        });
        final LinearLayout llShareReferrerLink = (LinearLayout) cardPromo.findViewById(R.id.ll_share_link_referrer);
        llShareReferrerLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.OnShareLink(v);
            }
        });
        // Присваиваем нужные значения элементам карточки
        final int promoValue = HttpData.getInstance().getPromoValue();
        TextView tvMyPromo = (TextView) cardPromo.findViewById(R.id.tv_my_promo);
        final String promoCode = HttpData.getInstance().getPromo();
        // The hint format gets three values in order: the user's own code, the promo value as
        // text, and the currency label. FlavorUtils then formats the result, with the code also
        // passed to it.
        String textPromo = String.format(context.getString(R.string.promo_share_hint), promoCode,
                String.valueOf(promoValue), context.getString(R.string.currency_in_history));
        tvMyPromo.setText(FlavorUtils.getFormattingStringPromo(context, textPromo, promoCode));

        TextView tvCountFriends = (TextView) cardPromo.findViewById(R.id.tvCount);
        // The count is turned into text first so that it fills the first slot of promo_share. For
        // example, a count of 3 gives "3" followed by the friend label.
        String count = String.valueOf(HttpData.getInstance().getCountFriends());
        String textFriendsAdded = String.format(context.getString(R.string.promo_share), count,
                context.getString(R.string.friend));
        tvCountFriends.setText(textFriendsAdded);


        Button btnCopyPromo = (Button)cardPromo.findViewById(R.id.btn_promo_copy);
        // Sends the PROMO/ACTION_COPY event with an empty response handler, so any reply is
        // ignored. It then puts the code read at bind time on the clipboard and shows the success
        // notice.
        btnCopyPromo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((BaseActivity)context).getWebHelper().setHttpResponse(HttpResponse.getEmpty())
                        .run(GarvezoRequest.sendEvent( ActionConstant.PROMO, ActionConstant.ACTION_COPY, Constants.ID));
                ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("text from result", promoCode);
                clipboard.setPrimaryClip(clip);
                ((BaseActivity)context).showNotifyActivity(context.getString(R.string.success), context.getString(R.string.promo_copied), 2);
            }
        });

        // Only the context is passed, so BaseUtils fetches the code itself.
        Button btnSendPromo = (Button)cardPromo.findViewById(R.id.btn_promo_send);
        btnSendPromo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BaseUtils.sendPromo(context);
            }
        });

        // Follows the same steps as the promo copy, but logs LINK_REFERRER and builds the link
        // with BaseUtils.getLinkReferrer when the button is clicked.
        Button btnCopyLink = (Button)cardPromo.findViewById(R.id.btn_referrer_link_copy);
        btnCopyLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((BaseActivity)context).getWebHelper().setHttpResponse(HttpResponse.getEmpty())
                        .run(GarvezoRequest.sendEvent( ActionConstant.LINK_REFERRER, ActionConstant.ACTION_COPY, Constants.ID));
                ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("text from result", BaseUtils.getLinkReferrer(context));
                clipboard.setPrimaryClip(clip);
                ((BaseActivity)context).showNotifyActivity(context.getString(R.string.success), context.getString(R.string.link_referrer_copied), 2);
            }
        });

        Button btnSendLink = (Button)cardPromo.findViewById(R.id.btn_referrer_link_send);
        btnSendLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BaseUtils.sendLinkReferrer(context);
            }
        });
    }

    @Override
    public int getItemCount() {
        // A fixed count of one means onBindViewHolder only ever sees position 0.
        return 1;
    }
}

/*
 * Binds a flat list of HistoryInfo rows to a RecyclerView, turning each row into a date header, a
 * payment entry or a native ad slot according to the row's type, which is a layout resource id.
 * Because getItemViewType returns the position, onCreateViewHolder reads the type of the item at
 * that position to choose the layout to inflate, and onBindViewHolder switches on the same type to
 * fill the holder. Payment rows are further split by their action code, which picks the labels,
 * icon and sign of the sum. Some payment rows open ShowMoreInfoActivity on tap, carrying that
 * row's fields as intent extras. The list belongs to the caller and is read directly on every
 * call, so the caller's changes show up once the adapter is notified.
 */
package ru.belvanor.wot.history;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

import ru.garvezo.utils.Log;
import ru.belvanor.wot.R;
import ru.belvanor.wot.utils.FlavorUtils;

public class HistoryRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Activity used to format strings, load resources and icons, and start the details screen.
     */
    private Activity context;
    /**
     * Refers to the most recently bound ad holder; each bind of an ad row replaces it.
     */
    private NativeAdVH nativeAdholder;

    /**
     * Backing list shared with ShowHistoryActivity, which appends pages to it and clears it on
     * refresh; positions index straight into it.
     */
    private ArrayList<HistoryInfo> infos;

    /**
     * Keeps a reference to the caller's list rather than a copy, so rows added later appear after
     * notifyDataSetChanged.
     */
    public HistoryRecyclerViewAdapter(Activity context, ArrayList<HistoryInfo> infos) {
        super();
        this.context = context;

        this.infos = infos;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        Log.d("endless", "onCreateViewHolder viewType=" + viewType);

        // Stays null if the item's type matches none of the three layouts, so every type placed in
        // the list has to be one of these layout ids.
        RecyclerView.ViewHolder vh = null;
        // viewType here is a position, not a layout id, so the item at that index decides the
        // layout. Example: for viewType 3, infos.get(3).getType() picks which holder is built.
        switch (infos.get(viewType).getType()) {
            case R.layout.item_lv_history_date:
                // attachToRoot is false so the row takes its layout params from parent while
                // RecyclerView attaches the view itself.
                vh = new DateHistoryVH(LayoutInflater.from(parent.getContext()).
                        inflate(R.layout.item_lv_history_date, parent, false));
                break;
            case R.layout.item_lv_history_payment:
                vh = new PaymentHistoryVH(LayoutInflater.from(parent.getContext()).
                        inflate(R.layout.item_lv_history_payment, parent, false));
                break;
            case R.layout.item_native_ad:
                vh = new NativeAdVH(LayoutInflater.from(parent.getContext()).
                        inflate(R.layout.item_native_ad, parent, false));
                break;
        }

        return vh;
    }

    // Each position gets its own view type, so onCreateViewHolder can look up the item by it
    @Override
    public int getItemViewType(int position) {

        return position;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

        // The listener captures the bound position, so a tap opens details for that row; the row
        // is looked up by this position only when the tap happens.
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setIntentAndStartActivity(context, position);
            }
        };

        // The same layout id that chose the holder in onCreateViewHolder picks the branch here, so
        // each cast below matches the holder created for this position.
        switch (infos.get(position).getType()) {

            case R.layout.item_lv_history_date:

                // The first header hides its separator line. Each position has its own view type,
                // and RecyclerView only reuses a holder for the same view type, so this GONE state
                // stays with position 0.
                if (position == 0) ((DateHistoryVH) holder).viewLine.setVisibility(View.GONE);
                ((DateHistoryVH) holder).tvDate.setText(infos.get(position).date);
                break;

            case R.layout.item_lv_history_payment:

                // action decides the text, icon and sign of the sum, and whether the row opens
                // details. Only payment requests, paid and failed payouts attach the click listener;
                // every other action clears it, so those rows are not clickable.
                final int action = infos.get(position).action;
                switch (action) {

                    // Action 0 and the referrer share one layout: the id is shown as a user number and the
                    // sum gets a "+ " sign.
                    case 0:
                    case ActionHistoryConstants.ACTION_REFERRER:
                        ((PaymentHistoryVH) holder).tvIdCashout.
                                setText(String.format(context.getString(R.string.number_user), infos.get(position).id));
                        // sum_locale takes three arguments in order: the sign prefix, the row's
                        // sum string and the currency label. The helpers receive ACTION_REFERRER
                        // even for action 0.
                        FlavorUtils.setSumAndDetails(context, (PaymentHistoryVH) holder, context.getResources().getString(R.string.refer),
                                String.format(context.getString(R.string.sum_locale), "+ ", infos.get(position).sum, context.getString(R.string.currency_in_history)),
                                ActionHistoryConstants.ACTION_REFERRER);
                        ((PaymentHistoryVH) holder).ivIconPayment.
                                setImageDrawable(FlavorUtils.getReferrerIcon(context));
                        ((PaymentHistoryVH) holder).rpItem.setOnClickListener(null);
                        FlavorUtils.setVisibilityArrow(((PaymentHistoryVH) holder).ivArrowGo, ActionHistoryConstants.ACTION_REFERRER);
                        break;

                    // Payout-related rows show the id through number_payout, with an empty string
                    // as its second argument.
                    case ActionHistoryConstants.ACTION_REQUEST_PAYMENT:
                        ((PaymentHistoryVH) holder).tvIdCashout.
                                setText(String.format(context.getString(R.string.number_payout), infos.get(position).id, ""));
                        FlavorUtils.setSumAndDetails(context, (PaymentHistoryVH) holder, context.getResources().getString(R.string.application_cashout),
                                String.format(context.getString(R.string.sum_locale), "- ", infos.get(position).sum, context.getString(R.string.currency_in_history)),
                                ActionHistoryConstants.ACTION_REQUEST_PAYMENT);
                        ((PaymentHistoryVH) holder).ivIconPayment.
                                setImageDrawable(FlavorUtils.getRequestPaymentIcon(context, infos.get(position).icon));
                        ((PaymentHistoryVH) holder).rpItem.setOnClickListener(onClickListener);
                        FlavorUtils.setVisibilityArrow(((PaymentHistoryVH) holder).ivArrowGo, ActionHistoryConstants.ACTION_REQUEST_PAYMENT);
                        break;

                    case ActionHistoryConstants.ACTION_REQUEST_PAID:
                        ((PaymentHistoryVH) holder).tvIdCashout.
                                setText(String.format(context.getString(R.string.number_payout), infos.get(position).id, ""));
                        // Paid rows show no amount; an empty string takes the place of the
                        // formatted sum.
                        FlavorUtils.setSumAndDetails(context, (PaymentHistoryVH) holder, context.getResources().getString(R.string.status_paid), "", ActionHistoryConstants.ACTION_REQUEST_PAID);
                        ((PaymentHistoryVH) holder).ivIconPayment.
                                setImageDrawable(FlavorUtils.getRequestPaidIcon(context, infos.get(position).icon));
                        ((PaymentHistoryVH) holder).rpItem.setOnClickListener(onClickListener);
                        FlavorUtils.setVisibilityArrow(((PaymentHistoryVH) holder).ivArrowGo, ActionHistoryConstants.ACTION_REQUEST_PAID);
                        break;
                    case ActionHistoryConstants.ACTION_ERROR_PAYMENT:

                        ((PaymentHistoryVH) holder).tvIdCashout.
                                setText(String.format(context.getString(R.string.number_payout), infos.get(position).id, ""));
                        FlavorUtils.setSumAndDetails(context, (PaymentHistoryVH) holder, context.getResources().getString(R.string.error_payout), "", ActionHistoryConstants.ACTION_ERROR_PAYMENT);
                        ((PaymentHistoryVH) holder).ivIconPayment.
                                setImageDrawable(FlavorUtils.getErrorIcon(context, infos.get(position).icon));
                        ((PaymentHistoryVH) holder).ivAttention.setVisibility(View.VISIBLE);
                        ((PaymentHistoryVH) holder).rpItem.setOnClickListener(onClickListener);
                        FlavorUtils.setVisibilityArrow(((PaymentHistoryVH) holder).ivArrowGo, ActionHistoryConstants.ACTION_ERROR_PAYMENT);
                        break;

                    case ActionHistoryConstants.ACTION_JOIN_FRIEND:
                        ((PaymentHistoryVH) holder).tvIdCashout.
                                setText(context.getResources().getString(R.string.akk_number_text) + " " + infos.get(position).id);
                        FlavorUtils.setSumAndDetails(context, (PaymentHistoryVH) holder, context.getResources().getString(R.string.join_ref), "", ActionHistoryConstants.ACTION_JOIN_FRIEND);
                        ((PaymentHistoryVH) holder).ivIconPayment.
                                setImageDrawable(FlavorUtils.getJoinFriendIcon(context));
                        ((PaymentHistoryVH) holder).ivArrowGo.setVisibility(View.GONE);
                        ((PaymentHistoryVH) holder).rpItem.setOnClickListener(null);
                        FlavorUtils.setVisibilityArrow(((PaymentHistoryVH) holder).ivArrowGo, ActionHistoryConstants.ACTION_JOIN_FRIEND);
                        break;

                    case ActionHistoryConstants.ACTION_PAY_TASKS:
                        ((PaymentHistoryVH) holder).tvIdCashout.
                                setText(context.getResources().getString(R.string.payment_task));
                        FlavorUtils.setSumAndDetails(context, (PaymentHistoryVH) holder, context.getResources().getString(R.string.refill),
                                String.format(context.getString(R.string.sum_locale), "+ ", infos.get(position).sum, context.getString(R.string.currency_in_history)),
                                ActionHistoryConstants.ACTION_PAY_TASKS);
                        ((PaymentHistoryVH) holder).ivIconPayment.
                                setImageDrawable(FlavorUtils.getPayTasksIcon(context));
                        ((PaymentHistoryVH) holder).rpItem.setOnClickListener(null);
                        FlavorUtils.setVisibilityArrow(((PaymentHistoryVH) holder).ivArrowGo, ActionHistoryConstants.ACTION_PAY_TASKS);
                        break;
                    case ActionHistoryConstants.ACTION_PAID_PROMO:
                        ((PaymentHistoryVH) holder).tvIdCashout.
                                setText(context.getResources().getString(R.string.promo_bonus));
                        FlavorUtils.setSumAndDetails(context, (PaymentHistoryVH) holder, context.getResources().getString(R.string.refill),
                                String.format(context.getString(R.string.sum_locale), "+ ", infos.get(position).sum, context.getString(R.string.currency_in_history)),
                                action);
                        ((PaymentHistoryVH) holder).ivIconPayment.
                                setImageDrawable(FlavorUtils.getPromoIcon(context));
                        ((PaymentHistoryVH) holder).rpItem.setOnClickListener(null);
                        FlavorUtils.setVisibilityArrow(((PaymentHistoryVH) holder).ivArrowGo, action);
                        break;
                    case ActionHistoryConstants.ACTION_DAILY_BONUS:
                        ((PaymentHistoryVH) holder).tvIdCashout.
                                setText(context.getResources().getString(R.string.daily_bonus));
                        FlavorUtils.setSumAndDetails(context, (PaymentHistoryVH) holder, context.getResources().getString(R.string.refill),
                                String.format(context.getString(R.string.sum_locale), "+ ", infos.get(position).sum, context.getString(R.string.currency_in_history)),
                                action);
                        ((PaymentHistoryVH) holder).ivIconPayment.
                                setImageDrawable(FlavorUtils.getDayliBonusIcon(context));
                        ((PaymentHistoryVH) holder).rpItem.setOnClickListener(null);
                        FlavorUtils.setVisibilityArrow(((PaymentHistoryVH) holder).ivArrowGo, action);
                        break;
                    case ActionHistoryConstants.ACTION_ADD_FROM_SERVER:
                        ((PaymentHistoryVH) holder).tvIdCashout.
                                setText(context.getResources().getString(R.string.correction_from_sever));
                        FlavorUtils.setSumAndDetails(context, (PaymentHistoryVH) holder, context.getResources().getString(R.string.refill),
                                String.format(context.getString(R.string.sum_locale), "+ ", infos.get(position).sum, context.getString(R.string.currency_in_history)),
                                action);
                        ((PaymentHistoryVH) holder).ivIconPayment.
                                setImageDrawable(FlavorUtils.getRepaymentIcon(context));
                        ((PaymentHistoryVH) holder).rpItem.setOnClickListener(null);
                        FlavorUtils.setVisibilityArrow(((PaymentHistoryVH) holder).ivArrowGo, action);
                        break;
                    // A subtraction is the only server correction shown with "- "; an addition uses "+ ".
                    case ActionHistoryConstants.ACTION_SUB_FROM_SERVER:
                        ((PaymentHistoryVH) holder).tvIdCashout.
                                setText(context.getResources().getString(R.string.correction_from_sever));
                        // The remove label and the request-payment icon, chosen by the row's icon
                        // field, set this correction apart from ACTION_ADD_FROM_SERVER, which uses
                        // refill and the repayment icon.
                        FlavorUtils.setSumAndDetails(context, (PaymentHistoryVH) holder, context.getResources().getString(R.string.remove),
                                String.format(context.getString(R.string.sum_locale), "- ", infos.get(position).sum, context.getString(R.string.currency_in_history)),
                                action);
                        ((PaymentHistoryVH) holder).ivIconPayment.
                                setImageDrawable(FlavorUtils.getRequestPaymentIcon(context, infos.get(position).icon));
                        ((PaymentHistoryVH) holder).rpItem.setOnClickListener(null);
                        FlavorUtils.setVisibilityArrow(((PaymentHistoryVH) holder).ivArrowGo, action);
                        break;
                    // Refunds are identified by payout number, like requests, but get the
                    // repayment icon and no click listener.
                    case ActionHistoryConstants.ACTION_REPAYMENT:
                        ((PaymentHistoryVH) holder).tvIdCashout.
                                setText(String.format(context.getString(R.string.number_payout), infos.get(position).id, ""));
                        FlavorUtils.setSumAndDetails(context, (PaymentHistoryVH) holder, context.getResources().getString(R.string.refunds),
                                String.format(context.getString(R.string.sum_locale), "+ ", infos.get(position).sum, context.getString(R.string.currency_in_history)),
                                action);
                        ((PaymentHistoryVH) holder).ivIconPayment.
                                setImageDrawable(FlavorUtils.getRepaymentIcon(context));
                        ((PaymentHistoryVH) holder).rpItem.setOnClickListener(null);
                        FlavorUtils.setVisibilityArrow(((PaymentHistoryVH) holder).ivArrowGo, action);
                        break;
                    default:
                        ((PaymentHistoryVH) holder).rpItem.setVisibility(View.GONE);
                        break;
                }

                break;

            case R.layout.item_native_ad:

                // Keeps this holder and fills it from whatever native ad the Appodeal wrapper
                // returns at bind time.
                this.nativeAdholder = (NativeAdVH)holder;
                this.nativeAdholder.fillNativeAd();

                break;
        }
    }

    @Override
    public int getItemCount() {

        // The count comes straight from the shared list, so it includes date headers and ad rows
        // as well as payments.
        return infos.size();
    }
    /**
     * Copies the tapped row's fields into extras under fixed string keys, which the details screen
     * has to read back with the same keys and types.
     */
    private void setIntentAndStartActivity(Context context, int position) {

        Intent intent = new Intent(context, ShowMoreInfoActivity.class);
        intent.putExtra("action", infos.get(position).action);
        intent.putExtra("id", infos.get(position).id);
        intent.putExtra("sum", infos.get(position).sum);
        intent.putExtra("extraInfo", infos.get(position).extraInfo);
        intent.putExtra("status", infos.get(position).status);
        intent.putExtra("userRequisites", infos.get(position).userRequisites);
        intent.putExtra("providerPrefix", infos.get(position).providerPrefix);
        intent.putExtra("providerID", infos.get(position).providerID);

        // Started from the context passed in, which is the Activity given to the adapter.
        context.startActivity(intent);
    }
}

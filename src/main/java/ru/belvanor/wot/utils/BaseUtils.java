package ru.belvanor.wot.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import ru.garvezo.http.HttpResponse;
import ru.garvezo.protocol.GarvezoRequest;
import ru.garvezo.protocol.HttpData;
import ru.belvanor.wot.BaseActivity;
import ru.belvanor.wot.R;

public class BaseUtils {

    /**
     * Store link of this app. Its install referrer names the sharing account by its promo code:
     * "utm_source=invite&utm_content=CODE", which the connect request passes to the backend.
     */
    public static String getLinkReferrer(Context context) {
        String referrer = "utm_source=invite&utm_content=" + HttpData.getInstance().getPromo();
        return "https://play.google.com/store/apps/details?id=" + context.getPackageName()
                + "&referrer=" + Uri.encode(referrer);
    }

    /**
     * Shares the account's promo code, its value and the referrer link.
     */
    public static void sendPromo(Context context) {
        share(context, getPromoText(context), null, ActionConstant.PROMO);
    }

    public static void sendLinkReferrer(Context context) {
        share(context, getLinkText(context), null, ActionConstant.LINK_REFERRER);
    }

    static String getPromoText(Context context) {
        return String.format(context.getString(R.string.share_promo_text), HttpData.getInstance().getPromo(),
                String.valueOf(HttpData.getInstance().getPromoValue()), context.getString(R.string.currency_in_history),
                getLinkReferrer(context));
    }

    static String getLinkText(Context context) {
        return String.format(context.getString(R.string.share_link_text), getLinkReferrer(context));
    }

    /**
     * Sends the share event, then offers the text to the app of targetPackage when it is
     * installed, otherwise to the system's chooser.
     */
    static void share(Context context, String text, String targetPackage, int event) {
        ((BaseActivity) context).getWebHelper().setHttpResponse(HttpResponse.getEmpty())
                .run(GarvezoRequest.sendEvent(event, ActionConstant.ACTION_SEND, Constants.ID));
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        if (targetPackage != null) {
            intent.setPackage(targetPackage);
            if (intent.resolveActivity(context.getPackageManager()) == null) {
                intent.setPackage(null);
                targetPackage = null;
            }
        }
        context.startActivity((targetPackage != null) ? intent
                : Intent.createChooser(intent, context.getString(R.string.share_title)));
    }
}

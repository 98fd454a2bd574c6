/*
 * Holds one history row and turns the caller's row kind into the layout resource id that the list
 * uses as its view type. Date rows and native ad rows get their own layouts. Every other kind
 * becomes a payment row, and for action 3 the kind also decides between a repayment and a failed
 * payout.
 */
package ru.belvanor.wot.history;

import ru.belvanor.wot.R;

/**
 * Вспомогательный класс на хранение инфо
 */

public class HistoryInfo {
    public static final int TYPE_DATE = 0;
    public static final int TYPE_NATIVE_AD = 3;

    /**
     * Holds a layout resource id, not the kind number given to the constructor.
     */
    private int type;

    public int id;
    public String name;
    public int action;
    public String sum;
    public String date;
    public String status;
    public String extraInfo;
    public String icon;
    public String detailsOut;
    public String userRequisites;
    public String providerPrefix;
    public int providerID;

    public HistoryInfo(int type, int id, String name, int action, String sum, String date, String status, String extraInfo, String icon, String detailsOut, String providerPrefix, int providerID, String userRequisites) {
        this.id = id;
        this.name = name;
        this.action = action;
        this.sum = sum;
        this.date = date;
        this.status = status;
        this.extraInfo = extraInfo;
        this.icon = icon;
        this.detailsOut = detailsOut;
        this.userRequisites = userRequisites;
        this.providerPrefix = providerPrefix;
        this.providerID = providerID;
        // setType runs last because it reads and may rewrite this.action, so action must already
        // be assigned.
        setType(type);
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        switch(type){
            case TYPE_DATE:
                this.type = R.layout.item_lv_history_date;
                break;
            case TYPE_NATIVE_AD:
                this.type = R.layout.item_native_ad;
                break;
            default:
                // Действие 3 с типом 1 - возврат, с типом 2 - ошибка вывода
                if(this.action == 3 && type == 1){
                    this.action = ActionHistoryConstants.ACTION_REPAYMENT;
                }else if(this.action == 3 && type == 2){
                    this.action = ActionHistoryConstants.ACTION_ERROR_PAYMENT;
                }
                this.type = R.layout.item_lv_history_payment;
        }

    }
}

/*
 * Shows the user's history as a paged list that loads further pages as the user scrolls and starts
 * again on swipe-to-refresh. onCreate wires a RecyclerView, an adapter over listDataHistory, an
 * EndlessRecyclerViewScrollListener whose onLoadMore calls loadDataFromOnePage, and the refresh
 * listener. Each page is requested through the web helper; the success callback parses the JSON
 * into HistoryInfo rows, then appends them and notifies the adapter on the UI thread. Every
 * outcome ends in stopRefresh, which hides the spinner and clears the scroll listener's loading
 * flag.
 */
package ru.belvanor.wot.history;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.garvezo.http.HttpResponse;
import ru.garvezo.protocol.GarvezoRequest;
import ru.belvanor.wot.BaseActivity;
import ru.belvanor.wot.MainActivity;
import ru.belvanor.wot.R;
import ru.belvanor.wot.partners.Appodeal;

public class ShowHistoryActivity extends BaseActivity {

    /**
     * The activity itself, kept as a Context so the anonymous classes below can reach it.
     */
    private final Context context = this;

    private RecyclerView rvHistory;

    /**
     * Same list object the adapter reads; rows are appended on the UI thread and cleared on
     * refresh.
     */
    private ArrayList<HistoryInfo> listDataHistory;
    private HistoryRecyclerViewAdapter adapter;
    private LinearLayout llNoHistory;

    private EndlessRecyclerViewScrollListener scrollListener;

    public SwipeRefreshLayout swipeRefreshLayout;

    /**
     * Data array of the latest response, replaced by each page.
     */
    private JSONArray jsArrOffersData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_template);


        parentActivityClass = MainActivity.class;
        // The history layout is inflated into the template through initView, and all views below
        // are looked up in the returned view.
        View inflated = initView(R.layout.activity_history);

        rvHistory = (RecyclerView) inflated.findViewById(R.id.rv_history);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        rvHistory.setLayoutManager(linearLayoutManager);

        llNoHistory = (LinearLayout) inflated.findViewById(R.id.ll_no_history);

        listDataHistory = new ArrayList<>();

        adapter = new HistoryRecyclerViewAdapter((Activity) context, listDataHistory);

        swipeRefreshLayout = (SwipeRefreshLayout) inflated.findViewById(R.id.swipe_container_history);

        swipeRefreshLayout.setColorSchemeResources(R.color.holo_blue_bright, R.color.holo_green_light,
                R.color.holo_orange_light, R.color.holo_red_light);

        // Gets the layout manager and the swipe layout; each onLoadMore call becomes one request
        // for the given page number.
        scrollListener = new EndlessRecyclerViewScrollListener(linearLayoutManager, swipeRefreshLayout)
        {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {

                loadDataFromOnePage(page);
            }
        };

        rvHistory.addOnScrollListener(scrollListener);
        rvHistory.setAdapter(adapter);

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                adapterRefresh();
            }
        });
    }

    /**
     * Empties the shared list, resets the listener's paging state through reInit, and installs a
     * new adapter over the same list.
     */
    public void adapterRefresh(){

        listDataHistory.clear();
        scrollListener.reInit();

        adapter = new HistoryRecyclerViewAdapter((Activity) context, listDataHistory);

        rvHistory.setAdapter(adapter);
    }

    private void stopRefresh(){
        // Runs on the UI thread because it is called from network callbacks as well as from the UI
        // thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(swipeRefreshLayout.isRefreshing())
                    swipeRefreshLayout.setRefreshing(false);
                // The loading flag is cleared after every response, whether it succeeded, failed
                // or could not connect.
                scrollListener.setLoadingFalse();
            }
        });
    }

    private void loadDataFromOnePage(int page) {

        // Each call installs a fresh response handler on the web helper and then runs the history
        // request for this page.
        getWebHelper().setHttpResponse(new HttpResponse() {
            @Override
            public void onStart() {

                // setRefreshing is posted to the view's queue so that it runs on the UI thread.
                swipeRefreshLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        swipeRefreshLayout.setRefreshing(true);
                    }
                });

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        llNoHistory.setVisibility(View.GONE);
                    }
                });
            }

            @Override
            public void onError(String response, int errorCode) {

                // Errors add no rows; they only end the spinner and the loading state.
                stopRefresh();
            }

            @Override
            public void onSuccess(String response) {

                // The page's items are gathered here and join the adapter's list on the UI thread.
                final ArrayList<HistoryInfo> pageItems = new ArrayList<>();
                try {

                    JSONObject jsonObject = new JSONObject(response);

                    // moreDataExist becomes true only when field e equals 0; a missing e throws
                    // and skips the whole page.
                    scrollListener.moreDataExist = jsonObject.getInt("e") == 0;

                    jsArrOffersData = jsonObject.getJSONArray("data");

                    // The placeholder appears when a page arrives with no items and none were
                    // loaded before.
                    if(jsArrOffersData.length() == 0){

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Checked on the UI thread, where the list changes, so rows from
                                // earlier pages count.
                                if (listDataHistory.isEmpty())
                                    llNoHistory.setVisibility(View.VISIBLE);
                            }
                        });
                    }

                    // Each element is read as a string and parsed again, so elements have to be
                    // JSON objects.
                    for (int i = 0, max = jsArrOffersData.length(); i < max; i++){

                        HistoryInfo historyInfo = null;
                        String jsStrObject = jsArrOffersData.getString(i);

                        JSONObject item = new JSONObject(jsStrObject);

                        int type = item.getInt("type");
                        // A date header carries only the date, passed as the sixth
                        // constructor argument.
                        if (type == HistoryInfo.TYPE_DATE){
                            String date = item.getString("date");

                            historyInfo = new HistoryInfo(type, 0, "", 0,
                                    "", date, "", "", "", "", "", 0, "");

                            pageItems.add(historyInfo);
                        } else if (HistoryInfo.TYPE_NATIVE_AD == type) {

                            // Ad rows are only added when a native ad is available
                            if(Appodeal.getNativeAdSize() > 0) {

                                historyInfo = new HistoryInfo(type, 0, "", 0,
                                        "", "", "", "", "", "", "", 0, "");

                                pageItems.add(historyInfo);
                            }

                        }else {
                            // id, sum, name and action are required: if one is missing the
                            // exception ends parsing of the rest of the page, while rows gathered
                            // earlier in this page are still added.
                            int id = item.getInt("id");
                            String sum = item.getString("sum");
                            String name = item.getString("name");
                            int action = item.getInt("action");
                            String extraInfo = "";
                            // Each optional field falls back to an empty string, or 0 for
                            // providerID, when absent.
                            try{
                                extraInfo = item.getString("extra");
                            }catch (JSONException j){}
                            String status = "";
                            try{
                                status = item.getString("status");
                            }catch (JSONException j){}
                            String icon = "";
                            try{
                                icon = item.getString("icon");
                            }catch (JSONException j){}
                            String detailsOut = "";
                            try{
                                detailsOut = item.getString("detailsOut");
                            }catch (JSONException j){}
                            String userRequisites = "";
                            try{
                                userRequisites = item.getString("userRequisites");
                            }catch (JSONException j){}
                            String providerPrefix = "";
                            try{
                                providerPrefix = item.getString("providerPrefix");
                            }catch (JSONException j){}
                            int providerID = 0;
                            try{
                                providerID = item.getInt("providerID");
                            }catch (JSONException j){}

                            historyInfo = new HistoryInfo(type, id, name, action, sum, "", status,
                                    extraInfo, icon, detailsOut, providerPrefix, providerID, userRequisites);
                            pageItems.add(historyInfo);
                        }
                    }

                } catch (JSONException e) {
                    // The exception is only printed; the append below runs in any case.
                    e.printStackTrace();
                }

                // The adapter is notified only on the UI thread, also after a malformed item.
                // stopRefresh then re-enables paging.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        listDataHistory.addAll(pageItems);
                        adapter.notifyDataSetChanged();
                        stopRefresh();
                    }
                });
            }

            @Override
            public void onConnectionError(String error, String method) {

                // Connection errors also stop refresh, then show a notice built from the
                // connection_error title and the no_connect_message text.
                stopRefresh();

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ((BaseActivity) context).showNotifyActivity(
                                context.getString(R.string.connection_error), context.getString(R.string.no_connect_message),
                                4
                        );
                    }
                });
            }
        }).run(GarvezoRequest.getHistory(page));
    }

}

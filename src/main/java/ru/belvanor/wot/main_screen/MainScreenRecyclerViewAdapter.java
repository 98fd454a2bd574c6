/*
 * Feeds a two-item RecyclerView on the main screen: position 0 is a card of actions and position 1
 * is a card of tasks, because getItemViewType returns the position and getItemCount is fixed at 2.
 * onBindViewHolder fills each card only on the first bind with a non-empty list, inflating one row
 * per list entry into the holder's container. Tapping a task row goes to getClickTask, which picks
 * an activity, a rewarded video or a "/user/click" request by the task's purpose. Tapping a task's
 * purpose icon shows a tooltip, tracked in showingTooltip until its close callback removes it.
 * Task clicks cast the context to BaseActivity, so the adapter must be built with one.
 */
package ru.belvanor.wot.main_screen;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.appodeal.ads.Appodeal;
import com.appodeal.ads.NativeAd;

import it.sephiroth.android.library.tooltip.Tooltip;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import ru.garvezo.protocol.HttpHelper;
import ru.garvezo.utils.Log;
import ru.belvanor.wot.BaseActivity;
import ru.belvanor.wot.InstructionPCTaskActivity;
import ru.belvanor.wot.R;
import ru.belvanor.wot.WebViewActivity;
import ru.belvanor.wot.actions.ActionsViewHolder;
import ru.belvanor.wot.actions.BaseActionInfo;
import ru.belvanor.wot.history.NativeAdVH;
import ru.belvanor.wot.our_tasks.ContainerTasksViewHolder;
import ru.belvanor.wot.our_tasks.PurposeConstants;
import ru.belvanor.wot.our_tasks.TaskInfo;
import ru.belvanor.wot.utils.FlavorUtils;
import ru.belvanor.wot.utils.GraphicUtils;

public class MainScreenRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * View type and position of the actions card. Because getItemViewType returns the position,
     * these two values also fix the order of the cards: actions first, tasks second.
     */
    private static final int ACTIONS = 0;
    private static final int TASKS = 1;
    private static String TAG = "MainScreenRecyclerViewAdapter";
    private ArrayList<BaseActionInfo> listActions;
    private ArrayList<TaskInfo> listTask;
    private Context context;
    /**
     * Set after the actions loop runs with a non-empty list. Later binds then skip the loop, so
     * the same rows are not appended to the container again.
     */
    private boolean isInitActionCard;
    /**
     * Set once the task rows have been built, even if every row was dropped, so the tasks card is
     * filled at most once.
     */
    private boolean isInitTaskCard;
    /**
     * Maps a key made of the purpose icon's view ID, an underscore and the row index (for row 3,
     * the ID followed by "_3") to the shown tooltip's ID. A present key means that row's tooltip
     * is open, so further taps on the icon show nothing new.
     */
    private HashMap<String, Integer> showingTooltip;


    /**
     * The lists are stored as given, with no copy, so their contents at the first bind of each
     * card decide which rows appear.
     */
    public MainScreenRecyclerViewAdapter(Context context, ArrayList<TaskInfo> listTask, ArrayList<BaseActionInfo> listAction) {
        super();
        this.context = context;
        this.listTask = listTask;
        this.listActions = listAction;
        showingTooltip = new HashMap<>();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        // Any type other than ACTIONS gets the tasks card. This relies on getItemViewType
        // returning the position.
        if (viewType == ACTIONS) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_actions_main, parent, false);
            holder = new ActionsViewHolder(v);


        } else {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_tasks, parent, false);
            holder = new ContainerTasksViewHolder(v);
        }
        return holder;


    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int pos) {

        // Position 1 is the tasks card. The actions branch below tests holder.getItemViewType()
        // instead, which gives the same value here since type equals position.
        if (getItemViewType(pos) == TASKS) {


            final ContainerTasksViewHolder containerTasksViewHolder = (ContainerTasksViewHolder) holder;
            LayoutInflater inflater = LayoutInflater.from(context);

            // An empty task list hides the whole card, and the init flag stays false so a later
            // bind can still fill it.
            if (listTask.size() != 0) {


                if (!isInitTaskCard) {
                    // Declared outside the loop, but every branch of the switch assigns it a new
                    // row or null, so a row from an earlier iteration is never added twice.
                    LinearLayout child = null;
                    for (int i = 0; i < listTask.size(); i++) {
                        final int purposeTask = listTask.get(i).purpose;


                        // Every purpose but AD_IN_TASK is a task row, and AD_IN_TASK is a native ad
                        // row. Any other purpose adds nothing.
                        switch (purposeTask) {
                            case PurposeConstants.TASK_FOR_ANDROID:
                            case PurposeConstants.TASK_FOR_PC:
                            case PurposeConstants.VIDEO_TASK:
                            case PurposeConstants.REWARDED_VIDEO_TASK:
                            case PurposeConstants.TASK_IN_ANDROID_BROWSER:


                                child = (LinearLayout) inflater.inflate(R.layout.item_task, null, false);

                                TextView tvNameTask = (TextView) child.findViewById(R.id.tv_name_task);
                                TextView tvCondition = (TextView) child.findViewById(R.id.tv_task_conditions);
                                TextView tvReward = (TextView) child.findViewById(R.id.tv_task_reward);
                                TextView tvPurposeTask = (TextView) child.findViewById(R.id.tv_purpose_task);
                                ImageView icon = (ImageView) child.findViewById(R.id.iv_task_icon);
                                final ImageView ivPurposeTask = (ImageView) child.findViewById(R.id.iv_purpose_task);
                                setImageAndTextPurposeTask(purposeTask, tvPurposeTask, ivPurposeTask);
                                // Effectively final copy of the index for the listeners; it is the
                                // task's index in listTask and is used to look the task up again
                                // on click.
                                final int finalI = i;
                                ivPurposeTask.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // Same key format that onTooltipClose rebuilds from the
                                        // anchor view and position, so the entry can be found and
                                        // removed when the tooltip closes.
                                        String viewID = ivPurposeTask.getId() + "_" + finalI;

                                        if (!showingTooltip.containsKey(viewID)) {
                                            Tooltip.TooltipView tooltipView = createTooltip(context, purposeTask, ivPurposeTask, finalI);
                                            showingTooltip.put(viewID, tooltipView.getTooltipId());
                                            tooltipView.show();
                                        }
                                    }
                                });

                                tvNameTask.setText(listTask.get(i).name);
                                tvCondition.setText(listTask.get(i).condition);
                                // Fills the get_reward_format string with the task's reward and
                                // the currency label.
                                tvReward.setText(String.format(context.getString(R.string.get_reward_format), listTask.get(i).reward,
                                        context.getResources().getString(R.string.currency_in_history)));
                                // The stock task image is used when the icon string is empty or
                                // GraphicUtils cannot turn it into a drawable.
                                Drawable drawable = GraphicUtils.recognitionImage(context, listTask.get(i).icon, true);
                                if (TextUtils.isEmpty(listTask.get(i).icon) || drawable == null)
                                    FlavorUtils.setBaseImageTask(context, icon);
                                else
                                    icon.setImageDrawable(drawable);

                                // The click target is the rl_task area of the row, not the purpose
                                // icon, which has its own tooltip listener.
                                View container = child.findViewById(R.id.rl_task);
                                container.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        getClickTask(purposeTask, finalI);
                                    }
                                });



//                                For Appodeal Videos
                                if (listTask.get(i).purpose == PurposeConstants.REWARDED_VIDEO_TASK) {
                                    // A rewarded-video row is dropped when no rewarded video is
                                    // loaded. This is checked only during the one-time fill, so a
                                    // video that loads later does not add the row.
                                    if (!Appodeal.isLoaded(Appodeal.REWARDED_VIDEO)) {
                                        child = null;
                                    }
                                }

                                break;

                            case PurposeConstants.AD_IN_TASK:
                                child = (LinearLayout) inflater.inflate(R.layout.item_native_ad, null, false);
                                // The ad row is kept only when the partner wrapper reports at
                                // least one native ad and returns a non-null item. Otherwise the
                                // inflated row is discarded and nothing is added.
                                if (ru.belvanor.wot.partners.Appodeal.getNativeAdSize() > 0) {
                                    NativeAd nativeAd = ru.belvanor.wot.partners.Appodeal.getNativeAdItem();
                                    if (nativeAd == null) {
                                        child = null;
                                    } else {
                                        NativeAdVH nativeAdVH = new NativeAdVH(child);
                                        nativeAdVH.fillNativeAd(nativeAd);
                                    }
                                } else {
                                    child=null;
                                }

                                break;

                            default:
                                child = null;
                                break;
                        }
                        if (child != null)
                            containerTasksViewHolder.llContainerTasks.addView(child);
                    }
                    // The progress bar is hidden and visibility is decided from the number of rows
                    // actually added, not from the list size. For example, a list holding only a
                    // rewarded video with none loaded yields zero rows and a hidden card.
                    isInitTaskCard = true;
                    containerTasksViewHolder.progressBar.setVisibility(View.GONE);
                    Log.d("listtask", String.valueOf(containerTasksViewHolder.llContainerTasks.getChildCount()));
                    if (containerTasksViewHolder.llContainerTasks.getChildCount() == 0) {
                        containerTasksViewHolder.cardViewTasks.setVisibility(View.GONE);
                    } else {
                        containerTasksViewHolder.cardViewTasks.setVisibility(View.VISIBLE);
                    }
                }


            } else {
                containerTasksViewHolder.cardViewTasks.setVisibility(View.GONE);
            }
        } else if (holder.getItemViewType() == ACTIONS) {
            // Unlike tasks, every action gets a row with no filtering by type, and this card's
            // visibility is never changed.
            LinearLayout child = null;
            ActionsViewHolder actionsViewHolder = (ActionsViewHolder) holder;
            LayoutInflater inflater = LayoutInflater.from(context);
            if (listActions.size() != 0) {
                if (!isInitActionCard) {
                    for (int i = 0; i < listActions.size(); i++) {
                        child = (LinearLayout) inflater.inflate(R.layout.item_action, null, false);
                        TextView tvNameAction = (TextView) child.findViewById(R.id.tv_name_action);
                        TextView tvDescriptionAction = (TextView) child.findViewById(R.id.tv_description_action);
                        ImageView icon = (ImageView) child.findViewById(R.id.iv_action);
                        tvNameAction.setText(listActions.get(i).nameActions);
                        tvDescriptionAction.setText(listActions.get(i).description);
                        icon.setImageDrawable(listActions.get(i).icon);
                        View container = child.findViewById(R.id.rl_action);

                        final int finalI = i;
                        container.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // The action decides what a tap does; the adapter only forwards it
                                // by index.
                                listActions.get(finalI).onClick();
                            }
                        });

                        actionsViewHolder.llContainerActions.addView(child);

                    }
                }
                // Placed inside the size check, so an empty action list at first bind leaves the
                // card open to being filled by a later bind.
                isInitActionCard = true;

            }
        }
    }

    /**
     * Sets the label and icon shown next to a task. The two Android purposes share one look, and the
     * two video purposes share another. Other purposes keep whatever the layout defines.
     */
    private void setImageAndTextPurposeTask(int purposeTask, TextView textView, ImageView imageView) {

        switch (purposeTask) {
            case PurposeConstants.TASK_FOR_ANDROID:
            case PurposeConstants.TASK_IN_ANDROID_BROWSER:
                textView.setText(context.getString(R.string.task_android));
                imageView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_android_task));

                break;
            case PurposeConstants.TASK_FOR_PC:
                textView.setText(context.getString(R.string.task_pc));
                imageView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_pc_task));

                break;
            case PurposeConstants.VIDEO_TASK:
                textView.setText(context.getString(R.string.task_video));
                imageView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_video_task));
                break;
            case PurposeConstants.REWARDED_VIDEO_TASK:
                textView.setText(context.getString(R.string.task_video));
                imageView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_video_task));
                break;
        }
    }

    /**
     * Handles a tap on a task row. The context must be a BaseActivity because of the casts here.
     * Every purpose except TASK_FOR_PC and REWARDED_VIDEO_TASK sends the task ID as OfferID to "/user/click".
     */
    private void getClickTask(int purposeTask, int position) {
        // Both the helper and the OfferID parameter are prepared before the switch, though only
        // the two URL branches use them.
        HttpHelper httpHelper = ((BaseActivity) context).getWebHelper();
        HashMap<String, String> paramsRequest = new HashMap<String, String>();
        paramsRequest.put("OfferID", String.valueOf(listTask.get(position).ID));

        switch (purposeTask) {


            case PurposeConstants.TASK_FOR_PC:
                Intent intentTaskPC = new Intent(context, InstructionPCTaskActivity.class);
                // Builds one string from label and value pairs (title, ID, icon, condition,
                // reward) using format_info_task. InstructionPCTaskActivity receives it as the
                // single TASK_INFO extra.
                String taskPCInfo = String.format(context.getString(R.string.format_info_task),
                        InstructionPCTaskActivity.TITLE_TASK, listTask.get(position).name,
                        InstructionPCTaskActivity.ID_TASK, listTask.get(position).ID,
                        InstructionPCTaskActivity.ICON_TASK, listTask.get(position).icon,
                        InstructionPCTaskActivity.CONDITION_TASK, listTask.get(position).condition,
                        InstructionPCTaskActivity.REWARD_TASK, listTask.get(position).reward);
                intentTaskPC.putExtra(InstructionPCTaskActivity.TASK_INFO, taskPCInfo);
                context.startActivity(intentTaskPC);
                break;

            case PurposeConstants.REWARDED_VIDEO_TASK:
                // A new partner wrapper is created on each tap, bound to the current activity, to
                // show the rewarded video.
                ru.belvanor.wot.partners.Appodeal appodeal = new ru.belvanor.wot.partners.Appodeal((BaseActivity) context);
                appodeal.showRewardedVideo();
                break;

            // TASK_IN_ANDROID_BROWSER uses the overload without a target activity. The default branch,
            // which covers TASK_FOR_ANDROID and VIDEO_TASK, opens the URL in WebViewActivity instead.
            case PurposeConstants.TASK_IN_ANDROID_BROWSER:
                httpHelper.openUrlWithIntent(context, "/user/click", paramsRequest, true);
                break;

            default:
                httpHelper.openUrlWithIntent(context, "/user/click", paramsRequest, true, WebViewActivity.class,
                        "URL", "params request");
                break;
        }
    }

    @Override
    public int getItemCount() {
        // Always two cards whatever the list sizes. An empty tasks card is hidden by visibility
        // rather than removed from the adapter.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Position doubles as view type, which lets onCreateViewHolder pick the layout by
        // position: 0 gives the actions card and anything else the tasks card.
        return position;

    }

    /**
     * Builds but does not show a tooltip anchored above the given view. Its text follows the same
     * purpose-to-string choice as setImageAndTextPurposeTask, and the close callback clears this
     * view and position's entry from showingTooltip.
     */
    private Tooltip.TooltipView createTooltip(Context context, int purposeTask, final View view, final int position) {
        // Stays empty for purposes not matched below, such as AD_IN_TASK.
        String hint = "";

        switch (purposeTask) {
            case PurposeConstants.TASK_FOR_ANDROID:
            case PurposeConstants.TASK_IN_ANDROID_BROWSER:
                hint = context.getResources().getString(R.string.task_android);
                break;
            case PurposeConstants.TASK_FOR_PC:
                hint = context.getResources().getString(R.string.task_pc);
                break;
            case PurposeConstants.VIDEO_TASK:
                hint = context.getResources().getString(R.string.task_video);
                break;
            case PurposeConstants.REWARDED_VIDEO_TASK:
                hint = context.getResources().getString(R.string.task_video);
                break;
        }


        // Tooltip width is capped at a third of the screen width; for example, a 1080-pixel-wide
        // screen gives at most 360 pixels.
        final DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // The close policy closes the tooltip on a touch inside it, consuming that touch, or after
        // 5000 ms. Either way onTooltipClose runs and frees the row's key.
        Tooltip.TooltipView tooltipView = Tooltip.make(context,
                new Tooltip.Builder()
                        .anchor(view, Tooltip.Gravity.TOP)
                        .closePolicy(Tooltip.ClosePolicy.TOUCH_INSIDE_CONSUME, 5000L)
                        .text(hint)
                        .withArrow(true)
                        .withOverlay(false)
                        .maxWidth(metrics.widthPixels / 3)
                        .withCallback(new Tooltip.Callback() {

                            // Only closing changes adapter state; the shown, hidden and failed
                            // callbacks do nothing.
                            @Override
                            public void onTooltipShown(Tooltip.TooltipView tooltipView) {

                            }

                            @Override
                            public void onTooltipHidden(Tooltip.TooltipView tooltipView) {

                            }

                            @Override
                            public void onTooltipClose(Tooltip.TooltipView tooltipView, boolean fromUser, boolean containsTouch) {
                                // Rebuilds the key from the anchor view's ID and the row position,
                                // matching the key stored on tap, and removes it so the icon can
                                // open a tooltip again. Removal goes through the iterator so the
                                // map is not changed directly while being iterated.
                                Iterator<Map.Entry<String, Integer>> it = showingTooltip.entrySet().iterator();
                                while (it.hasNext()) {
                                    Map.Entry<String, Integer> entry = it.next();

                                    if (entry.getKey().equals(view.getId() + "_" + position)) {
                                        it.remove();
                                    }
                                }
                            }

                            @Override
                            public void onTooltipFailed(Tooltip.TooltipView tooltipView) {

                            }
                        }).build());


        return tooltipView;
    }


}

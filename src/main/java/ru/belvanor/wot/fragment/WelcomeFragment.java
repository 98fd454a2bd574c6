/*
 * Shows one welcome page, with a title and an optional image taken from the fragment's arguments,
 * plus a full-page tap area that restarts the host activity's connection after an error. The
 * two-argument factory packs the title and drawable id into the arguments bundle, onCreate unpacks
 * them into fields, and onCreateView binds them to the inflated layout.
 */
package ru.belvanor.wot.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ru.belvanor.wot.LoadingActivityTemplate;
import ru.belvanor.wot.R;

public class WelcomeFragment extends Fragment {
    final String TAG = "WelcomeFragment";

    private static final String ARGUMENT_PAGE_NUMBER = "arg_page_number";
    private static final String ARG_DRAWABLE ="drawable";
    private static final String ARG_TITLE="title";
    /**
     * Both fields are filled in onCreate from the arguments and read in onCreateView, so their
     * defaults (null title, id 0) show through whenever the arguments lack these keys.
     */
    private String title;
    private int drawable;

    private int pageNumber;

    public static WelcomeFragment newInstance(String title,int imageDrawable) {
        WelcomeFragment sampleSlide = new WelcomeFragment();

        Bundle args = new Bundle();
        args.putCharSequence(ARG_TITLE, title);
        args.putInt(ARG_DRAWABLE,imageDrawable);
        sampleSlide.setArguments(args);

        return sampleSlide;
    }
    /**
     * Stores only the page number. onCreate never reads that key, so the title stays null and the
     * drawable id stays 0: the page shows no image.
     */
    public static WelcomeFragment newInstance(int position) {
        WelcomeFragment sampleSlide = new WelcomeFragment();

        Bundle args = new Bundle();
        args.putInt(ARGUMENT_PAGE_NUMBER, position);
        sampleSlide.setArguments(args);

        return sampleSlide;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A missing or empty bundle leaves both fields at their defaults, so the page gets no
        // title text and no image.
        if (getArguments() != null && getArguments().size() != 0){
            drawable = getArguments().getInt(ARG_DRAWABLE);
            title = getArguments().getString(ARG_TITLE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_welcome, null);
        TextView tvTitle = (TextView)v.findViewById(R.id.title);
        ImageView ivLogo = (ImageView)v.findViewById(R.id.img_logo);
        RelativeLayout rlConteiner = (RelativeLayout)v.findViewById(R.id.main);


        tvTitle.setText(title);

        // Resource id 0 is never a valid drawable, so it means "no image" and the layout's own
        // image content is left as it is.
        if (drawable != 0) ivLogo.setImageDrawable(ContextCompat.getDrawable(getActivity(),drawable));

        rlConteiner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is cleared before the retry starts, so later taps do nothing until the
                // flag is set again. The cast requires the host context to be a
                // LoadingActivityTemplate.
                if(LoadingActivityTemplate.IS_ERROR){
                    LoadingActivityTemplate.IS_ERROR = false;
                    ((LoadingActivityTemplate)getContext()).initAndConnect();
                }
            }
        });

        return v;
    }


}

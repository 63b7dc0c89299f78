/*
 * Shows a game's description, read from the PARAMS_TEXT argument in onAttach and set on the
 * game_desc TextView when the view is created.
 */
package com.pelvoto.zhuangjibibei.ui.main;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelvoto.zhuangjibibei.R;

/**
 * 游戏简介视图
 */
public class TextFragment extends Fragment {

    public static final String PARAMS_TEXT = "PARAM_TEXT";
    private String mText;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Read in onAttach, which runs before onCreateView uses mText. Without arguments set by
        // the creator, getArguments returns null and this throws.
        mText = getArguments().getString(PARAMS_TEXT);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_text, null);
        TextView tv = (TextView)view.findViewById(R.id.game_desc);
        tv.setText(mText);
        return view;
    }
}

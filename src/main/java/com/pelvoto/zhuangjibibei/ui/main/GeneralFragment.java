/*
 * Contract for fragments that receive loaded data and report load state.
 */
package com.pelvoto.zhuangjibibei.ui.main;

import android.support.v4.app.Fragment;

public abstract class GeneralFragment extends Fragment {

    public abstract void buildComponent(Object obj);
    public abstract boolean isLoad();

}

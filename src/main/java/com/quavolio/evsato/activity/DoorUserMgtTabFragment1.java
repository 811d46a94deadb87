/*
 * Inflates door_user_mgt_tab1_fragment as this fragment's view without attaching it to the
 * container, since the fragment manager attaches it itself; the class holds no state or logic.
 */
package com.quavolio.evsato.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.quavolio.evsato.R;

public class DoorUserMgtTabFragment1 extends Fragment {


    @Nullable @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.door_user_mgt_tab1_fragment, container, false);

        return view;
    }
}

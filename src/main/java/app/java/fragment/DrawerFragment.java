package app.java.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import app.java.vpn.R;

/**
 * The drawer menu of the connect screens. Each row hands its own view id to the host activity,
 * which must implement DrawerListener and decides what the row opens.
 */
public class DrawerFragment extends Fragment {

    public interface DrawerListener {
        void onDrawerListener(int menuID);
    }

    private static final int[] MENU_ROWS = {
            R.id.rl_my_account, R.id.rl_like_us, R.id.rl_share, R.id.rl_tic_tac_toe, R.id.rl_faq,
            R.id.rl_privacy_policy, R.id.rl_about, R.id.rl_report, R.id.rl_split_tunneling
    };

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_drawer, container, false);
        for (int id : MENU_ROWS) {
            view.findViewById(id).setOnClickListener(v ->
                    ((DrawerListener) getActivity()).onDrawerListener(v.getId()));
        }
        return view;
    }
}

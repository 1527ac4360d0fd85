/*
 * Binds a game-library entry to a list row by putting its name into the name text.
 */
package com.gc.gamemonitor.parent.ui.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.gc.gamemonitor.parent.R;
import com.gc.gamemonitor.parent.domain.GameLibraryList;
import com.gc.gamemonitor.parent.ui.holder.base.BaseListViewHolder;
import com.gc.gamemonitor.parent.utils.CommonUtils;

public class GameLibraryHolder extends BaseListViewHolder<GameLibraryList.GameInfoBean> {

    private ImageView mIvGameIcon;
    private TextView mTvGameName;

    @Override
    public View initView() {
        View rootView = CommonUtils.inflateView(R.layout.item_library_game_info);
        findViews(rootView);
        return rootView;
    }

    /**
     * The views are looked up once per inflated row and reused on every refreshView.
     */
    private void findViews(View rootView) {
        mIvGameIcon = (ImageView) rootView.findViewById(R.id.iv_game_icon);
        mTvGameName = (TextView) rootView.findViewById(R.id.tv_game_name);
    }

    @Override
    public void refreshView(GameLibraryList.GameInfoBean data) {
        mTvGameName.setText(data.name);
    }
}

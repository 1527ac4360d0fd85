/*
 * Shows GameInfoBean entries in a list. Each row is built by a new GameLibraryHolder that takes no
 * arguments.
 */
package com.gc.gamemonitor.parent.ui.adapter;

import com.gc.gamemonitor.parent.domain.GameLibraryList.GameInfoBean;
import com.gc.gamemonitor.parent.ui.adapter.base.BaseListViewAdapter;
import com.gc.gamemonitor.parent.ui.holder.GameLibraryHolder;
import com.gc.gamemonitor.parent.ui.holder.base.BaseListViewHolder;

import java.util.ArrayList;

/**
 * 游戏商店
 */
public class GameLibraryAdapter extends BaseListViewAdapter<GameInfoBean> {

	public GameLibraryAdapter(ArrayList<GameInfoBean> listData) {
		super(listData);
	}

	@Override
	public ArrayList<GameInfoBean> onLoadMore() {
		return null;
	}

	@Override
	public BaseListViewHolder getHolder(int position) {
		// Position is unused, so every call yields an identical holder.
		return new GameLibraryHolder();
	}

}

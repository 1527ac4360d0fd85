/*
 * Shows a paged, searchable list of games loaded from the server and keeps it in step with the
 * user's scrolling, pull-to-refresh and search. Every load goes through getGameListFromServer,
 * which sends limit, offset and searchKeywork and handles the answer in a callback. A fresh load
 * replaces the rows and a load-more appends them. The shared fields offset, isLoadToLast,
 * isLoadingMore and requestCount decide which page is asked for next, whether a further page may
 * be sent, and whether an answer is still current. findViews must run before initData and
 * initListener, since both use the bound views.
 */
package com.gc.gamemonitor.parent.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.gc.gamemonitor.parent.R;
import com.gc.gamemonitor.parent.domain.GameLibraryList;
import com.gc.gamemonitor.parent.protocol.http.GetGameListProtocol;
import com.gc.gamemonitor.parent.protocol.http.base.BaseHttpProtocol;
import com.gc.gamemonitor.parent.ui.activities.base.BaseActivity;
import com.gc.gamemonitor.parent.ui.adapter.GameLibraryAdapter;
import com.gc.gamemonitor.parent.ui.views.LettersIndexBar;
import com.gc.gamemonitor.parent.utils.CommonUtils;
import com.gc.gamemonitor.parent.utils.LogKit;
import com.gc.gamemonitor.parent.utils.RefreshUtils;

import java.util.ArrayList;

public class GameLibraryActivity extends BaseActivity {
    private ImageView mIvBack;
    private LinearLayout mLlFeedback;
    private ListView mLvGameLibraryList;
    /**
     * Rows shown in the list; set to the first answer's results and afterwards only cleared and
     * appended to, never reassigned.
     */
    private ArrayList<GameLibraryList.GameInfoBean> listGame;
    private GameLibraryAdapter gameLibraryAdapter;
    /**
     * Page size and the start of the next page; offset grows by limit after each shown answer (0,
     * 20, 40, …) and returns to 0 on a refresh or search.
     */
    private int limit = 20;
    private int offset = 0;
    private LettersIndexBar mLettersIndexBar;
    private TextView mTvCheckedLetter;
    private SwipeRefreshLayout mSrlRefresh;
    /**
     * Set once an answer carries no next link; it blocks load-more until a refresh or a search
     * clears it.
     */
    private boolean isLoadToLast = false;
    /**
     * True while a load-more or a fresh load is pending, so scrolling cannot send a second
     * request.
     */
    private boolean isLoadingMore = false;
    /**
     * Numbers the list requests; only the answer to the last one is shown, so the answer of a page
     * asked before a refresh or search is dropped.
     */
    private int requestCount = 0;
    private EditText mEtSearchKeywork;
    private String searchKeywork = "";
    private ScrollView mSvContent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game_library);
        findViews();
        initData();
        initListener();
    }

    private void findViews() {
        mIvBack = findViewById(R.id.iv_back);
        mLlFeedback = findViewById(R.id.ll_feedback);
        mLvGameLibraryList = findViewById(R.id.lv_game_library_list);
        mLettersIndexBar = findViewById(R.id.index_letters);
        mTvCheckedLetter = findViewById(R.id.tv_checked_letter);
        mSrlRefresh = findViewById(R.id.srl_refresh);
        RefreshUtils.setRefreshStyle(mSrlRefresh);
        mEtSearchKeywork = findViewById(R.id.et_search_keyword);
        mSvContent = findViewById(R.id.sv_content);
    }

    private void initData() {
        getGameListFromServer(false);
    }

    /**
     * With isLoadMore false it starts over at offset 0 with the spinner shown, and the answer
     * replaces the rows; with true it asks for the page at the current offset and appends it. Both
     * kinds send the current searchKeywork.
     */
    private void getGameListFromServer(final boolean isLoadMore) {
        if (!isLoadMore) {
            offset = 0;
            isLoadingMore = true;
            mSrlRefresh.setRefreshing(true);
            RefreshUtils.hideRefresh(mSrlRefresh);
        }

        // Taking a new number makes any earlier request that is still pending stale.
        final int request = ++requestCount;
        GetGameListProtocol getGameListProtocol = new GetGameListProtocol(limit, offset, searchKeywork);
        getGameListProtocol.execute(new BaseHttpProtocol.IResultExecutor<GameLibraryList>() {
            @Override
            public void execute(GameLibraryList dataBean, int code) {
                // For example, a load-more sent as request 3 and then a refresh sent as 4: when 3
                // answers, requestCount is 4, so it is dropped and leaves offset and the rows
                // untouched.
                if (request != requestCount) {
                    return;
                }
                if (listGame == null) {
                    listGame = dataBean.results;
                } else {
                    // A fresh load replaces the rows; a load-more keeps them and adds the new page
                    // after them.
                    if (!isLoadMore) {
                        listGame.clear();
                    }
                    listGame.addAll(dataBean.results);
                }
                if (gameLibraryAdapter == null) {
                    gameLibraryAdapter = new GameLibraryAdapter(listGame);
                    mLvGameLibraryList.setAdapter(gameLibraryAdapter);
                } else {
                    gameLibraryAdapter.notifyDataSetChanged();
                }
                // Advanced only for an answer that is shown, so a dropped request leaves the next
                // page where it was.
                offset += limit;
                // no next page link means everything has been loaded
                if (TextUtils.isEmpty(dataBean.next)) {
                    isLoadToLast = true;
                }
                mSrlRefresh.setRefreshing(false);
                isLoadingMore = false;
            }

            @Override
            public void executeResultError(String errorResult, int code) {
                if (request != requestCount) {
                    return;
                }
                // offset is not advanced here, so the next load-more asks for the same page again.
                mSrlRefresh.setRefreshing(false);
                isLoadingMore = false;
            }
        });
    }

    private void initListener() {
        mIvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mLlFeedback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intentAddLackGameActivity = new Intent(CommonUtils.getContext(), AddLackGameActivity.class);
                startActivity(intentAddLackGameActivity);
            }
        });
        mLvGameLibraryList.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                int lastVisiblePosition = mLvGameLibraryList.getLastVisiblePosition();
                LogKit.v("lastVisiblePosition:" + lastVisiblePosition);
                // load the next page once the last item becomes visible
                if (gameLibraryAdapter != null && !isLoadToLast && !isLoadingMore) {
                    // getCount() - 1 is the index of the last row, so this holds as soon as the
                    // final row is on screen; no load-more is sent while a page or a reload is
                    // pending.
                    if (lastVisiblePosition >= gameLibraryAdapter.getCount() - 1) {
                        isLoadingMore = true;
                        getGameListFromServer(true);
                    }
                }
            }
        });
        mSrlRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Clears the end flag and the keyword, then reloads the unfiltered list from the
                // first page.
                isLoadToLast = false;
                searchKeywork = "";
                mEtSearchKeywork.setText("");
                getGameListFromServer(false);
            }
        });
        mEtSearchKeywork.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the search key triggers a reload; returning true consumes it, and other
                // actions fall through. The keyword stays set, so later load-more pages are
                // filtered the same way.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    isLoadToLast = false;
                    searchKeywork = v.getText().toString();
                    getGameListFromServer(false);
                    return true;
                }
                return false;
            }
        });
    }
}

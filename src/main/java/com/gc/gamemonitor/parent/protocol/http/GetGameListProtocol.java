/*
 * Searches the game library one page at a time. The limit, offset and search text are all placed
 * in the query string, and the reply is read as a GameLibraryList.
 */
package com.gc.gamemonitor.parent.protocol.http;

import com.gc.gamemonitor.parent.domain.GameLibraryList;
import com.gc.gamemonitor.parent.protocol.http.base.BaseHttpProtocol;

/**
 * @Description 获取游戏列表接口
 */
public class GetGameListProtocol extends BaseHttpProtocol<GameLibraryList> {

    private int limit;
    private int offset;
    private String search;

    public GetGameListProtocol(int limit, int offset, String search) {
        this.limit = limit;
        this.offset = offset;
        this.search = search;
    }

    @Override
    public String getUrlString() {
        // The search text is concatenated as given, and a null search becomes the text "null". For
        // example, limit 20, offset 0 and search "abc" end the URL with
        // "?limit=20&offset=0&search=abc".
        return "http://203.0.113.10:8000/game-list/?limit=" + limit + "&offset=" + offset + "&search=" + search;
    }

    @Override
    public String getParametersJsonString() {
        return "";
    }

    @Override
    public Class<GameLibraryList> getClassOfT() {
        return GameLibraryList.class;
    }

    @Override
    public String getMethodType() {
        return "GET";
    }
}

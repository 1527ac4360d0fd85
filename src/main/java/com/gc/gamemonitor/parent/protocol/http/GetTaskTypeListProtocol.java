/*
 * Fetches the list of task types with a parameterless GET and an empty body, and decodes the reply
 * as a TaskTypeList. It has no constructor arguments, so every instance issues the same request.
 */
package com.gc.gamemonitor.parent.protocol.http;

import com.gc.gamemonitor.parent.domain.TaskTypeList;
import com.gc.gamemonitor.parent.protocol.http.base.BaseHttpProtocol;

/**
 * 获取任务类型列表
 */
public class GetTaskTypeListProtocol extends BaseHttpProtocol<TaskTypeList>{

    @Override
    public String getUrlString() {
        return "http://203.0.113.10:8000/types-list/";
    }

    @Override
    public String getParametersJsonString() {
        return "";
    }

    @Override
    public Class<TaskTypeList> getClassOfT() {
        return TaskTypeList.class;
    }

    @Override
    public String getMethodType(){
        return "GET";
    }
}

/*
 * Wraps a list of QueryCodeResultBean entries that share the same request and response types. The
 * list is null until set.
 */
package com.veltaren.api.entity;

import java.util.List;

public class QueryCodeResultListBean<T, E> {
    private List<QueryCodeResultBean<T, E>> asyncQueryResList;

    public List<QueryCodeResultBean<T, E>> getAsyncQueryResList() {
        return asyncQueryResList;
    }

    public void setAsyncQueryResList(List<QueryCodeResultBean<T, E>> asyncQueryResList) {
        this.asyncQueryResList = asyncQueryResList;
    }
}

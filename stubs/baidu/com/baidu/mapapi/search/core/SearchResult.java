// Stand-in for the Baidu search SDK's SearchResult: the error code a search answer carries.
package com.baidu.mapapi.search.core;

public class SearchResult {
    public ERRORNO error = ERRORNO.NO_ERROR;

    public enum ERRORNO { NO_ERROR, AMBIGUOUS_ROURE_ADDR }
}

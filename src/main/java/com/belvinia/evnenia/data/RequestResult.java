package com.belvinia.evnenia.data;

import com.belvinia.evnenia.api.ApiResponse;
import com.belvinia.evnenia.api.ApiResult;

/**
 * The result of a data request: an ApiResult under the name the data screens use.
 */
public class RequestResult<T> extends ApiResult<T> {

    /** The same result, copied from an Api class's answer. */
    static <T> RequestResult<T> of(ApiResponse response) {
        RequestResult<T> result = new RequestResult<T>();
        result.setList(response.getList());
        result.setTotal(response.getTotal());
        result.setMessage(response.getMessage());
        result.setCode(response.getCode());
        result.setStatus(response.getStatus());
        return result;
    }
}

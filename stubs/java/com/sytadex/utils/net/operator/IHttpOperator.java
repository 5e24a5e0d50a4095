/* Working replacement for the sytadex net library's operator (not the real library): turns an answer's body into an IResponse. */
package com.sytadex.utils.net.operator;

import com.sytadex.utils.net.request.THttpRequest;
import com.sytadex.utils.net.response.IResponse;

public interface IHttpOperator {

    /** Called with the raw body of a 2xx answer; a thrown exception is reported through onException. */
    IResponse operateHttpResponse(THttpRequest request, byte[] body) throws Exception;
}

/* Working replacement for the sytadex net library's answer (not the real library): what onFinish hands the caller. */
package com.sytadex.utils.net.response;

public interface IResponse {

    /** The answer as the request's operator made it (for example a JSONObject), or the body text without one. */
    Object getResponse();
}

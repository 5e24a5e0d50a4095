package com.evrotia.commerce.tokencoin.params;

import com.evrotia.commerce.tokencoin.TokenCoinInitParams;

/**
 * The builder of {@link TokenCoinInitParams} under the name the app uses.
 */
public class InitParamsBuilder extends TokenCoinInitParams.Builder {
}

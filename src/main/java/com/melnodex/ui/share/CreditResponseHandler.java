/*
 * Shows the server's reply to a share-credit request as a toast. A transport failure shows the
 * error text, where a null becomes "null" through string concatenation.
 */
package com.melnodex.ui.share;

import com.loopj.android.http.TextHttpResponseHandler;
import com.melnodex.util.json.JsonResult;
import com.melnodex.util.StringUtils;
import com.melnodex.util.ToastUtils;
import com.melnodex.util.crypto.Codec;

import org.apache.http.Header;

final class CreditResponseHandler extends TextHttpResponseHandler {
    @Override
    public void onFailure(int statusCode, Header[] headers, String errorResponse, Throwable e) {
        ToastUtils.postToast("" + errorResponse);
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, String responseString) {
        // An empty body shows no toast at all. Otherwise the decrypted body is parsed as a JSON
        // result, and code 200 gets a different message from any other code.
        if (!StringUtils.isEmpty(responseString)) {
            JsonResult result = JsonResult.parse(Codec.decrypt(responseString));
            if (result.code == 200) {
                ToastUtils.postToast("");
            } else {
                ToastUtils.postToast("" + result.code);
            }
        }
    }
}

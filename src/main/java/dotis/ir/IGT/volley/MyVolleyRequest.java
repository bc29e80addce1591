package dotis.ir.IGT.volley;

import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.toolbox.StringRequest;

public class MyVolleyRequest extends StringRequest {
    public MyVolleyRequest(Context context, String url, Response.Listener<String> onSuccess, Response.ErrorListener onError) {
        super(Method.GET, url, onSuccess, onError);
    }

    @Override
    public Request<?> setRetryPolicy(RetryPolicy retryPolicy) {
        // The requested policy is ignored; a fixed 10 s timeout with one retry is always used
        retryPolicy = new DefaultRetryPolicy(10000, 1, 1.0F);
        // With backoff multiplier 1.0 Volley adds the current timeout on retry: 10 s for the first
        // attempt, 20 s for the retry.
        return super.setRetryPolicy(retryPolicy);
    }
}

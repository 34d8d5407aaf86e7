package com.calletro.reactnative.utils

import com.android.volley.Response
import com.android.volley.VolleyError
import com.android.volley.toolbox.StringRequest

/**
 * The receiver is the URL. The request defaults to GET and is only built here; the caller must add
 * it to a queue.
 */
fun String.request(success: String.() -> Unit, error: Exception.() -> Unit): StringRequest {
    return StringRequest(this, Response.Listener<String> { response -> success(response) }, Response.ErrorListener { it: VolleyError -> error(it) })
}

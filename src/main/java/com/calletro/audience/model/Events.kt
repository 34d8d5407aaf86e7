/*
 * Wraps a list of events so that Gson serializes it under the key "events".
 */
package com.calletro.audience.model

import com.google.gson.annotations.SerializedName

class Events(@SerializedName("events") private val eventsList: List<Event>)

package com.drasabex.app.data

/** One page of a listing, with the number of the next page, or null on the last. */
data class PagedResult<T>(val items: List<T>, val nextPage: Int?)

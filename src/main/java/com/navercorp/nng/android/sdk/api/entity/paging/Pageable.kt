package com.navercorp.nng.android.sdk.api.entity.paging

/** Marks an entity that is read from the whole response object (its content and its paging). */
interface Pageable

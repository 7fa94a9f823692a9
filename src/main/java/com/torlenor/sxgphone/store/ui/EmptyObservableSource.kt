/*
 * A Long observable source whose subscribe does nothing, so it emits no items.
 */
package com.torlenor.sxgphone.store.ui

import io.reactivex.ObservableSource
import io.reactivex.Observer

object EmptyObservableSource : ObservableSource<Long> {
    override fun subscribe(observer: Observer<in Long>) {

    }
}

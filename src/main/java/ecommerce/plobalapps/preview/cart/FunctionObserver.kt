package ecommerce.plobalapps.preview.cart

import androidx.lifecycle.Observer
import kotlin.jvm.internal.FunctionAdapter

/**
 * Adapts a `(T) -> Unit` function to an [Observer]. Implementing
 * `FunctionAdapter` makes `==`/`hashCode` delegate to the underlying lambda.
 */
internal class FunctionObserver<T>(private val fn: (T) -> Unit) :
    Observer<T>, FunctionAdapter {
    override fun getFunctionDelegate(): Function<*> = fn
    /**
     * Two wrappers around the same lambda are equal, so a fresh wrapper still matches when an
     * observer is removed.
     */
    override fun equals(other: Any?): Boolean = other is Observer<*> && other is FunctionAdapter &&
            getFunctionDelegate() == other.getFunctionDelegate()
    /**
     * The hash follows the lambda to stay consistent with equals.
     */
    override fun hashCode(): Int = getFunctionDelegate().hashCode()
    override fun onChanged(value: T) { fn(value) }
}

/*
 * Injects dependencies into each fragment that is an InjectableFragment just before it attaches,
 * using the nearest injector found above it. The search checks enclosing fragments from the
 * nearest outward, then the host activity, then the application. It throws
 * IllegalArgumentException when none of them implements HasAndroidInjector. Fragments of any other
 * type pass through untouched.
 */
package app.inject.fragment

import android.app.Activity
import android.content.Context
import android.util.Log
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import core.base.InjectableFragment
import dagger.android.HasAndroidInjector
import dagger.internal.Preconditions

class FragmentInjectionCallbacks : FragmentManager.FragmentLifecycleCallbacks() {
    override fun onFragmentPreAttached(
        fm: FragmentManager,
        f: Fragment,
        context: Context
    ) {
        if (f is InjectableFragment) {
            // Use the parent first
            var parent: Fragment? = f.parentFragment
            var injector: HasAndroidInjector? = null
            while (parent != null) {
                if (parent is HasAndroidInjector) {
                    injector = parent
                    break
                }
                parent = parent.parentFragment
            }
            if (injector == null) { // No parent fragment implements HasAndroidInjector, find the host activity
                val activity: Activity? = f.activity
                injector = if (activity is HasAndroidInjector) {
                    activity
                } else if (activity!!.application is HasAndroidInjector) {
                    activity.application as HasAndroidInjector
                } else {
                    throw IllegalArgumentException(
                        String.format(
                            "No injector was found for %s",
                            f.javaClass.canonicalName
                        )
                    )
                }
            }
            // The debug message is built and logged only when logging for this tag is enabled at
            // DEBUG level.
            if (Log.isLoggable(
                    "dagger.android.support",
                    Log.DEBUG
                )
            ) {
                Log.d(
                    "dagger.android.support",
                    String.format(
                        "An injector for %s was found in %s",
                        f.javaClass.canonicalName, injector.javaClass.canonicalName
                    )
                )
            }
            val androidInjector = injector.androidInjector()
            // A null androidInjector() fails here, naming the injector's class, before inject is
            // reached.
            Preconditions.checkNotNull(
                androidInjector,
                "%s.androidInjector() returned null",
                injector.javaClass
            )
            androidInjector.inject(f)
        }
    }
}

package com.mx.draberex.utils

import androidx.annotation.IdRes
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

/**
 * Shows one of several fragments in a container, hiding the others. A fragment is created the
 * first time it is switched to and kept (by its tag) afterwards.
 */
class FragmentSwitcher(@IdRes private val containerId: Int, private val fm: FragmentManager) {

    private val fragmentClasses = LinkedHashMap<String, Class<out Fragment>>()

    fun addFragment(tag: String, clazz: Class<out Fragment>): FragmentSwitcher {
        fragmentClasses[tag] = clazz
        return this
    }

    fun switchFragment(tag: String) {
        val clazz = fragmentClasses[tag] ?: throw IllegalArgumentException("no fragment added for $tag")
        val transaction = fm.beginTransaction()
        fragmentClasses.keys.filter { it != tag }.forEach { other ->
            fm.findFragmentByTag(other)?.let { transaction.hide(it) }
        }
        val target = fm.findFragmentByTag(tag)
        if (target == null) {
            transaction.add(containerId, fm.fragmentFactory.instantiate(clazz.classLoader!!, clazz.name), tag)
        } else {
            transaction.show(target)
        }
        transaction.commitNowAllowingStateLoss()
    }
}

/*
 * Builds an activity's UI and presenter reflectively from the activity's own generic arguments.
 * onCreate inflates the binding through its static inflate and places its root under a plain
 * TextView title in a vertical layout. It then constructs the presenter with a no-argument
 * constructor and sets this activity as the presenter's view.
 */
package com.insfollow.getinsta

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import app.presenter.coroutine.GenericTypeUtils
import com.belvonor.installer.GetInstaInstaller
import com.darkmagic.android.framework.uix.BasePresenter
import com.darkmagic.android.framework.uix.activity.DarkmagicActivityBasePresenter

/**
 * An activity whose content is a title bar above the view binding's root, with a presenter made
 * from the type arguments and attached with this activity as its view.
 */
abstract class BaseMVPActivity<Binding : Any, Presenter : DarkmagicActivityBasePresenter<*>> : Activity() {

    lateinit var mViewContainer: Binding

    lateinit var presenter: Presenter

    lateinit var titleBar: TitleBar

    class TitleBar(val titleText: TextView?)

    @Suppress("UNCHECKED_CAST")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        (application as GetInstaInstaller).applyImmersiveFlags(window)
        // The binding is the first type argument, the presenter the one that is a BasePresenter.
        val bindingClass = GenericTypeUtils.findGenericArgumentClass(javaClass, Any::class.java)!!
        /**
         * invoke is called with a null receiver, so inflate must be a static method taking only a
         * LayoutInflater.
         */
        mViewContainer = bindingClass.getMethod("inflate", LayoutInflater::class.java)
            .invoke(null, layoutInflater) as Binding
        /**
         * getRoot is the getter of the binding's root property, looked up by name.
         */
        val root = bindingClass.getMethod("getRoot").invoke(mViewContainer) as View

        /**
         * No text is set on the title view here.
         */
        val title = TextView(this)
        titleBar = TitleBar(title)
        val content = LinearLayout(this)
        content.orientation = LinearLayout.VERTICAL
        content.addView(title)
        content.addView(root)
        setContentView(content)

        val presenterClass = GenericTypeUtils.findGenericArgumentClass(javaClass, BasePresenter::class.java)!!
        /**
         * The presenter class needs a no-argument constructor, or getDeclaredConstructor throws
         * NoSuchMethodException.
         */
        presenter = presenterClass.getDeclaredConstructor().newInstance() as Presenter
        (presenter as DarkmagicActivityBasePresenter<Any>).view = this
    }
}

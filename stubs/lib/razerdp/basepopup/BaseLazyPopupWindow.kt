// Stand-in for razerdp BasePopup's BaseLazyPopupWindow (razerdp.basepopup), absent from the served BasePopup 3.1.8:
// only the members this app calls, built on the served BasePopupWindow.
package razerdp.basepopup

import android.content.Context
import android.view.View

/**
 * A BasePopupWindow whose content view comes from onCreateContentView(), called once on the first show, so
 * that the subclass is fully constructed before onViewCreated runs.
 */
abstract class BaseLazyPopupWindow(context: Context) : BasePopupWindow(context) {

    private var contentCreated = false

    abstract fun onCreateContentView(): View

    private fun createContent() {
        if (contentCreated) return
        contentCreated = true
        setContentView(onCreateContentView())
    }

    override fun showPopupWindow() {
        createContent()
        super.showPopupWindow()
    }

    override fun showPopupWindow(anchorView: View?) {
        createContent()
        super.showPopupWindow(anchorView)
    }

    override fun showPopupWindow(x: Int, y: Int) {
        createContent()
        super.showPopupWindow(x, y)
    }
}

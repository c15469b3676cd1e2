/*
 * Shows or hides the grid overlay from its button, using the button's selected state as the on/off
 * flag and swapping its icon to match.
 */
package com.dormevo.scan.allround.result

import android.view.View
import android.widget.ImageView
import com.grid.overlay.GridView
import com.zj.magnifier.moremultiple.R

class GridToggle(private val activity: CardCaptureActivity) : (() -> Unit) {
    override fun invoke() {
        // Selected means the grid is showing, so this branch hides it.
        if (activity.findViewById<ImageView>(R.id.iv_cameta_gril).isSelected) {
            activity.findViewById<ImageView>(R.id.iv_cameta_gril)
                .setImageResource(R.mipmap.ic_grid_off)
            activity.findViewById<GridView>(R.id.gridview).visibility = View.GONE
        } else {
            activity.findViewById<ImageView>(R.id.iv_cameta_gril)
                .setImageResource(R.mipmap.ic_grid_on)
            activity.findViewById<GridView>(R.id.gridview).visibility = View.VISIBLE
        }
        // Flipped after the branch so the check above reads the old state.
        activity.findViewById<ImageView>(R.id.iv_cameta_gril).isSelected =
            !activity.findViewById<ImageView>(R.id.iv_cameta_gril).isSelected
    }
}

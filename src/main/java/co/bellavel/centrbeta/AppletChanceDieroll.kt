/*
 * Shows a six-sided die rolled at random, with an option to forbid the same face twice in a row.
 * pastNumber and canRepeat are top-level, so they outlive the activity and are shared by every
 * instance of it. roll runs once on creation and on each tap of the layout, while the checkbox
 * only updates canRepeat.
 */
package co.bellavel.centrbeta

import android.os.Bundle
import android.view.animation.AnimationUtils
import android.widget.CheckBox
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout

/**
 * Last face shown. It starts at 0, which no roll can produce, so the first roll never counts as a
 * repeat.
 */
private var pastNumber = 0
internal var canRepeat = false

class AppletChanceDieroll : AppCompatActivity() {

    private fun roll(){
        val rolled = (1..6).random()
        val dieIcon = findViewById<ImageView>(R.id.dieIcon)

        // Roll again if repeats are off and the last number came up
        if (!canRepeat && pastNumber == rolled) roll() else {
            when (rolled) {
                1 -> {
                    dieIcon.setImageResource(R.drawable.icon_dice1)
                    dieIcon.contentDescription =
                        getString(R.string.applet_chance_dieRoll_rolled1)
                }
                2 -> {
                    dieIcon.setImageResource(R.drawable.icon_dice2)
                    dieIcon.contentDescription =
                        getString(R.string.applet_chance_dieRoll_rolled2)
                }
                3 -> {
                    dieIcon.setImageResource(R.drawable.icon_dice3)
                    dieIcon.contentDescription =
                        getString(R.string.applet_chance_dieRoll_rolled3)
                }
                4 -> {
                    dieIcon.setImageResource(R.drawable.icon_dice4)
                    dieIcon.contentDescription =
                        getString(R.string.applet_chance_dieRoll_rolled4)
                }
                5 -> {
                    dieIcon.setImageResource(R.drawable.icon_dice5)
                    dieIcon.contentDescription =
                        getString(R.string.applet_chance_dieRoll_rolled5)
                }
                6 -> {
                    dieIcon.setImageResource(R.drawable.icon_dice6)
                    dieIcon.contentDescription =
                        getString(R.string.applet_chance_dieRoll_rolled6)
                }
            }
            // Set only on the branch that updates the icon, so pastNumber always matches the face
            // on screen.
            pastNumber = rolled
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        theme(this)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.applet_chance_dieroll)

        roll()

        findViewById<CheckBox>(R.id.repeatCheckBox).setOnCheckedChangeListener { _, isChecked ->
            click(this)
            canRepeat = isChecked
        }

        findViewById<ConstraintLayout>(R.id.constraintLayout).setOnClickListener {
            click(this)
            roll()
            findViewById<ImageView>(R.id.dieIcon).startAnimation(AnimationUtils.loadAnimation(this,
                R.anim.scale_down_smoothout))
        }
    }
}

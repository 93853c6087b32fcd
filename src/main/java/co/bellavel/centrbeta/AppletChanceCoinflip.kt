/*
 * Shows a coin that lands on heads or tails at random, setting its image and spoken description
 * together. flip runs once when the screen is created and again on each tap anywhere on the
 * layout, and each tap also plays the shrink animation.
 */
package co.bellavel.centrbeta

import android.os.Bundle
import android.view.animation.AnimationUtils
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout

class AppletChanceCoinflip : AppCompatActivity() {

    private fun flip(){
        val coinIcon = findViewById<ImageView>(R.id.coinIcon)

        // (1..2).random() gives 1 or 2 with equal odds, and both cases are handled, so the image
        // and the description always change together.
        when ((1..2).random()) {
            1 -> {
                coinIcon.setImageResource(R.drawable.icon_heads)
                coinIcon.contentDescription = getString(R.string.applet_chance_coinFlip_heads)
            }
            2 -> {
                coinIcon.setImageResource(R.drawable.icon_tails)
                coinIcon.contentDescription = getString(R.string.applet_chance_coinFlip_tails)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        theme(this)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.applet_chance_coinflip)

        // Generate after creation
        flip()

        findViewById<ConstraintLayout>(R.id.constraintLayout).setOnClickListener {
            click(this)
            flip()
            // The animation starts after flip has set the new face, so it plays on the result just
            // rolled.
            findViewById<ImageView>(R.id.coinIcon).startAnimation(AnimationUtils.loadAnimation(this,
                R.anim.scale_down_smoothout))
        }
    }
}

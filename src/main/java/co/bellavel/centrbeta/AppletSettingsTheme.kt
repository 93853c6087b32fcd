/*
 * Lets the user pick an app theme from buttons grouped in four horizontally scrolling rows, and
 * set a switch that chooses between background images and high contrast. The choice is saved as
 * one "theme" string in the "settings" preferences, shaped palette_suffix. onCreate reads the
 * stored string, marks its palette through selection, and wires every button so that a tap moves
 * the highlight and records only the palette prefix in newTheme. selection keeps the switch
 * consistent with palettes that force its state, and it pins the row's selector view over the
 * chosen button. Done joins newTheme with the switch's suffix; an unchanged value closes the
 * screen, while a changed one is saved only after the user confirms a full relaunch.
 */
package co.bellavel.centrbeta

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.HorizontalScrollView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SwitchCompat
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet

/**
 * Keeps no fields: the picked palette lives in a local captured by the click lambdas, and the rest
 * of the state is read back from the views when needed.
 */
@Suppress("DEPRECATION")
class AppletSettingsTheme : AppCompatActivity() {

    /**
     * Builds the picker in a fixed order: apply the theme, inflate, mark the stored palette, set
     * the switch from the stored suffix, then attach the listeners. theme(this) runs before
     * super.onCreate and setContentView, so whatever theme it sets is in effect when the layout is
     * inflated.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        theme(this)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.applet_settings_theme)

        val defaultScrollView = findViewById<HorizontalScrollView>(R.id.defaultScrollView)
        val pastelScrollView = findViewById<HorizontalScrollView>(R.id.pastelScrollView)
        val neonScrollView = findViewById<HorizontalScrollView>(R.id.neonScrollView)
        val funScrollView = findViewById<HorizontalScrollView>(R.id.funScrollView)
        // Clipping each row to its outline keeps the scrolled buttons drawn only within the row's
        // outline.
        defaultScrollView.clipToOutline = true
        pastelScrollView.clipToOutline = true
        neonScrollView.clipToOutline = true
        funScrollView.clipToOutline = true

        val sharedPreferences = getSharedPreferences("settings", MODE_PRIVATE)
        // The default is used when no theme has been saved yet; the values Done writes have the
        // form palette_suffix, e.g. "sand_highcontrast".
        val currentTheme = sharedPreferences.getString("theme", "centrBeta_standard") ?: "centrBeta_standard"
        val backgroundImageSwitch = findViewById<SwitchCompat>(R.id.backgroundImageSwitch)
        val doneButton = findViewById<Button>(R.id.doneButton)

        // Keeps the palette part with its trailing underscore: "sand_highcontrast" splits to
        // "sand", giving "sand_". If the user presses Done without touching a palette, the stored
        // palette is kept and only the suffix can change. A value with no underscore is kept
        // whole, with "_" added.
        var newTheme = currentTheme.split("_")[0] + "_"

        val centr = findViewById<Button>(R.id.centr)
        val centrBeta = findViewById<Button>(R.id.centrBeta)
        // Material You needs Android 12; older versions fall back to the centrBeta button
        val materialYou = if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S) {
            findViewById<Button>(R.id.materialYou)
        } else centrBeta
        val seaChantilly = findViewById<Button>(R.id.seaChantilly)
        val sand = findViewById<Button>(R.id.sand)
        val primrose = findViewById<Button>(R.id.primrose)
        val caper = findViewById<Button>(R.id.caper)
        val madang = findViewById<Button>(R.id.madang)
        val magicMint = findViewById<Button>(R.id.magicMint)
        val blizzardBlue = findViewById<Button>(R.id.blizzardBlue)
        val cornflower = findViewById<Button>(R.id.cornflower)
        val picnicPurple = findViewById<Button>(R.id.picnicPurple)
        val eastSide = findViewById<Button>(R.id.eastSide)
        val pinkPerfect = findViewById<Button>(R.id.pinkPerfect)
        val kobi = findViewById<Button>(R.id.kobi)
        val cookiesNCream = findViewById<Button>(R.id.cookiesNCream)
        val scarlet = findViewById<Button>(R.id.scarlet)
        val mangoTango = findViewById<Button>(R.id.mangoTango)
        val yellowFellow = findViewById<Button>(R.id.yellowFellow)
        val chlorophyll = findViewById<Button>(R.id.chlorophyll)
        val malachite = findViewById<Button>(R.id.malachite)
        val mizu = findViewById<Button>(R.id.mizu)
        val azureRadiance = findViewById<Button>(R.id.azureRadiance)
        val toreaBay = findViewById<Button>(R.id.toreaBay)
        val electricViolet = findViewById<Button>(R.id.electricViolet)
        val pinkPizzazz = findViewById<Button>(R.id.pinkPizzazz)
        val razzmatazz = findViewById<Button>(R.id.razzmatazz)
        val christmas = findViewById<Button>(R.id.christmas)
        val halloween = findViewById<Button>(R.id.halloween)
        val love = findViewById<Button>(R.id.love)
        val nature = findViewById<Button>(R.id.nature)
        val winter = findViewById<Button>(R.id.winter)
        val party = findViewById<Button>(R.id.party)

        // Branches are tested top to bottom and the first substring match wins, so a stored
        // "centrBeta_standard" reaches the centrBeta branch because it doesn't contain "centr_".
        // An unrecognised value highlights centrBeta, while newTheme still holds that value's own
        // prefix.
        when {
            currentTheme.contains("centr_") -> selection(centr)
            currentTheme.contains("centrBeta_") -> selection(centrBeta)
            // Before Android 12 materialYou is the centrBeta button, so a stored materialYou theme
            // highlights centrBeta there.
            currentTheme.contains("materialYou_") -> selection(materialYou)
            currentTheme.contains("seaChantilly_") -> selection(seaChantilly)
            currentTheme.contains("sand_") -> selection(sand)
            currentTheme.contains("primrose_") -> selection(primrose)
            currentTheme.contains("caper_") -> selection(caper)
            currentTheme.contains("madang_") -> selection(madang)
            currentTheme.contains("magicMint_") -> selection(magicMint)
            currentTheme.contains("blizzardBlue_") -> selection(blizzardBlue)
            currentTheme.contains("cornflower_") -> selection(cornflower)
            currentTheme.contains("picnicPurple_") -> selection(picnicPurple)
            currentTheme.contains("eastSide_") -> selection(eastSide)
            currentTheme.contains("pinkPerfect_") -> selection(pinkPerfect)
            currentTheme.contains("kobi_") -> selection(kobi)
            currentTheme.contains("cookiesNCream_") -> selection(cookiesNCream)
            currentTheme.contains("scarlet_") -> selection(scarlet)
            currentTheme.contains("mangoTango_") -> selection(mangoTango)
            currentTheme.contains("yellowFellow_") -> selection(yellowFellow)
            currentTheme.contains("chlorophyll_") -> selection(chlorophyll)
            currentTheme.contains("malachite_") -> selection(malachite)
            currentTheme.contains("mizu_") -> selection(mizu)
            currentTheme.contains("azureRadiance_") -> selection(azureRadiance)
            currentTheme.contains("toreaBay_") -> selection(toreaBay)
            currentTheme.contains("electricViolet_") -> selection(electricViolet)
            currentTheme.contains("pinkPizzazz_") -> selection(pinkPizzazz)
            currentTheme.contains("razzmatazz_") -> selection(razzmatazz)
            currentTheme.contains("christmas_") -> selection(christmas)
            currentTheme.contains("halloween_") -> selection(halloween)
            currentTheme.contains("love_") -> selection(love)
            currentTheme.contains("nature_") -> selection(nature)
            currentTheme.contains("winter_") -> selection(winter)
            currentTheme.contains("party_") -> selection(party)
            else -> selection(centrBeta)
        }

        // Runs after selection, so the stored suffix overwrites any checked state that selection
        // forced for seasonal or materialYou palettes; the enabled state that selection set is
        // left as it is.
        backgroundImageSwitch.isChecked = currentTheme.contains("standard")
        // The switch toggles itself, and this listener only adds the click call; its checked state
        // is read when Done is pressed.
        backgroundImageSwitch.setOnClickListener {
            click(this)
        }
        // A disabled switch ignores taps, so a tap on the container explains the lock with a
        // toast; while the switch is enabled this listener does nothing.
        findViewById<ConstraintLayout>(R.id.backgroundImageContainer).setOnClickListener {
            if (!backgroundImageSwitch.isEnabled) Toast.makeText(
                this,
                getString(R.string.error_cannotChangeBackgroundImageState),
                Toast.LENGTH_LONG
            ).show()
        }

        // Every palette button does the same three steps: click, move the highlight (which may
        // force the switch), and record the palette prefix. Nothing is saved until Done.
        centr.setOnClickListener {
            click(this)
            selection(centr)
            newTheme = "centr_"
        }
        centrBeta.setOnClickListener {
            click(this)
            selection(centrBeta)
            newTheme = "centrBeta_"
        }
        // Before Android 12 materialYou refers to the centrBeta button, so this listener replaces
        // the one set just above for centrBeta, and the version check makes it record "centrBeta_"
        // there.
        materialYou.setOnClickListener {
            click(this)
            selection(materialYou)
            newTheme = if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S) {
                "materialYou_"
            } else "centrBeta_"
        }
        seaChantilly.setOnClickListener {
            click(this)
            selection(seaChantilly)
            newTheme = "seaChantilly_"
        }
        sand.setOnClickListener {
            click(this)
            selection(sand)
            newTheme = "sand_"
        }
        primrose.setOnClickListener {
            click(this)
            selection(primrose)
            newTheme = "primrose_"
        }
        caper.setOnClickListener {
            click(this)
            selection(caper)
            newTheme = "caper_"
        }
        madang.setOnClickListener {
            click(this)
            selection(madang)
            newTheme = "madang_"
        }
        magicMint.setOnClickListener {
            click(this)
            selection(magicMint)
            newTheme = "magicMint_"
        }
        blizzardBlue.setOnClickListener {
            click(this)
            selection(blizzardBlue)
            newTheme = "blizzardBlue_"
        }
        cornflower.setOnClickListener {
            click(this)
            selection(cornflower)
            newTheme = "cornflower_"
        }
        picnicPurple.setOnClickListener {
            click(this)
            selection(picnicPurple)
            newTheme = "picnicPurple_"
        }
        eastSide.setOnClickListener {
            click(this)
            selection(eastSide)
            newTheme = "eastSide_"
        }
        pinkPerfect.setOnClickListener {
            click(this)
            selection(pinkPerfect)
            newTheme = "pinkPerfect_"
        }
        kobi.setOnClickListener {
            click(this)
            selection(kobi)
            newTheme = "kobi_"
        }
        cookiesNCream.setOnClickListener {
            click(this)
            selection(cookiesNCream)
            newTheme = "cookiesNCream_"
        }
        scarlet.setOnClickListener {
            click(this)
            selection(scarlet)
            newTheme = "scarlet_"
        }
        mangoTango.setOnClickListener {
            click(this)
            selection(mangoTango)
            newTheme = "mangoTango_"
        }
        yellowFellow.setOnClickListener {
            click(this)
            selection(yellowFellow)
            newTheme = "yellowFellow_"
        }
        chlorophyll.setOnClickListener {
            click(this)
            selection(chlorophyll)
            newTheme = "chlorophyll_"
        }
        malachite.setOnClickListener {
            click(this)
            selection(malachite)
            newTheme = "malachite_"
        }
        mizu.setOnClickListener {
            click(this)
            selection(mizu)
            newTheme = "mizu_"
        }
        azureRadiance.setOnClickListener {
            click(this)
            selection(azureRadiance)
            newTheme = "azureRadiance_"
        }
        toreaBay.setOnClickListener {
            click(this)
            selection(toreaBay)
            newTheme = "toreaBay_"
        }
        electricViolet.setOnClickListener {
            click(this)
            selection(electricViolet)
            newTheme = "electricViolet_"
        }
        pinkPizzazz.setOnClickListener {
            click(this)
            selection(pinkPizzazz)
            newTheme = "pinkPizzazz_"
        }
        razzmatazz.setOnClickListener {
            click(this)
            selection(razzmatazz)
            newTheme = "razzmatazz_"
        }
        // Seasonal palettes go through selection, which checks and locks the switch, so Done saves
        // them with the standard suffix, e.g. "christmas_standard".
        christmas.setOnClickListener {
            click(this)
            selection(christmas)
            newTheme = "christmas_"
        }
        halloween.setOnClickListener {
            click(this)
            selection(halloween)
            newTheme = "halloween_"
        }
        love.setOnClickListener {
            click(this)
            selection(love)
            newTheme = "love_"
        }
        nature.setOnClickListener {
            click(this)
            selection(nature)
            newTheme = "nature_"
        }
        winter.setOnClickListener {
            click(this)
            selection(winter)
            newTheme = "winter_"
        }
        party.setOnClickListener {
            click(this)
            selection(party)
            newTheme = "party_"
        }

        doneButton.setOnClickListener {
            click(this)
            // The suffix comes from the switch at the moment Done is pressed. For example, "sand_"
            // with the switch on becomes "sand_standard".
            // newTheme keeps only the palette, so a second Done after a cancelled relaunch doesn't
            // append the suffix twice.
            val chosenTheme = newTheme + if (backgroundImageSwitch.isChecked) "standard" else "highcontrast"
            // An unchanged string closes the screen without a dialog. For example, opening with
            // "sand_standard" and pressing Done untouched rebuilds "sand_standard" and finishes.
            // The comparison is against the value read in onCreate.
            if (chosenTheme == currentTheme) finish() else AlertDialog.Builder(
                this,
                R.style.AlertDialogCentr
            )
                .setTitle(R.string.dialog_relaunch_title)
                .setMessage(R.string.dialog_relaunch_message)
                .setPositiveButton(R.string.misc_relaunch) { _, _ ->
                    click(this)

                    // apply writes the preference in the background but updates the in-memory
                    // value at once, so reads in this process see the new theme right away.
                    sharedPreferences.edit().putString("theme", chosenTheme).apply()
                    // The launcher intent already carries NEW_TASK, which CLEAR_TASK needs to take
                    // effect; together they replace the current task, so every screen is recreated
                    // under the new theme. The !! throws if the package has no launcher activity.
                    val launchIntent = baseContext.packageManager
                        .getLaunchIntentForPackage(baseContext.packageName)
                    launchIntent!!.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    launchIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                    startActivity(launchIntent)
                }
                .setNeutralButton(R.string.misc_cancel) { _, _ ->
                    click(this)
                }
                .show()
        }
    }

    /**
     * Applies one selection to the views: it sets the switch rules for the chosen palette, shows
     * only its row's selector and pins that selector over the chosen button. getResourceName
     * returns "package:id/entry", so the part after "/" is the button's id name, e.g. "christmas".
     * Seasonal names force the switch on and materialYou forces it off, and both disable it; any
     * other name re-enables the switch without changing whether it's checked. Views are looked up
     * on every call, so this must run after setContentView.
     */
    private fun selection(selected: View) {
        val defaultSelector = findViewById<View>(R.id.defaultSelector)
        val pastelSelector = findViewById<View>(R.id.pastelSelector)
        val neonSelector = findViewById<View>(R.id.neonSelector)
        val funSelector = findViewById<View>(R.id.funSelector)

        val backgroundImageSwitch = findViewById<SwitchCompat>(R.id.backgroundImageSwitch)
        val seasonalThemes = listOf("christmas", "halloween", "love", "nature", "winter", "party")
        val materialYouThemes = listOf("materialYou")
        // On devices before Android 12 the materialYou button passed in is centrBeta, whose id
        // name isn't in either list, so the switch stays usable there.
        if (selected.resources.getResourceName(selected.id).split("/")[1] in seasonalThemes) {
            backgroundImageSwitch.isChecked = true; backgroundImageSwitch.isEnabled = false
        } else if (selected.resources.getResourceName(selected.id).split("/")[1] in materialYouThemes) {
            backgroundImageSwitch.isChecked = false; backgroundImageSwitch.isEnabled = false
        } else backgroundImageSwitch.isEnabled = true

        val defaultConstraintLayout =
            findViewById<ConstraintLayout>(R.id.defaultConstraintLayout)
        val pastelConstraintLayout = findViewById<ConstraintLayout>(R.id.pastelConstraintLayout)
        val neonConstraintLayout = findViewById<ConstraintLayout>(R.id.neonConstraintLayout)
        val funConstraintLayout = findViewById<ConstraintLayout>(R.id.funConstraintLayout)

        // The row is found from the button's grandparent, which must be one of the four scroll
        // views; a button anywhere else still updates the switch but moves no selector. Only the
        // current row's selector is visible, and the other rows' selectors keep their old
        // constraints while hidden.
        val constraintSet = ConstraintSet()
        if (selected.parent.parent == findViewById<View>(R.id.defaultScrollView)) {
            defaultSelector.visibility = View.VISIBLE
            pastelSelector.visibility = View.INVISIBLE
            neonSelector.visibility = View.INVISIBLE
            funSelector.visibility = View.INVISIBLE

            // Cloning copies the row's current constraints, so only the selector's four edges
            // change. Each edge of the selector is aligned with the same edge of the selected
            // button, with zero margin.
            constraintSet.clone(defaultConstraintLayout)
            constraintSet.connect(R.id.defaultSelector, ConstraintSet.TOP, selected.id, ConstraintSet.TOP, 0)
            constraintSet.connect(R.id.defaultSelector, ConstraintSet.BOTTOM, selected.id, ConstraintSet.BOTTOM, 0)
            constraintSet.connect(R.id.defaultSelector, ConstraintSet.START, selected.id, ConstraintSet.START, 0)
            constraintSet.connect(R.id.defaultSelector, ConstraintSet.END, selected.id, ConstraintSet.END, 0)
            constraintSet.applyTo(defaultConstraintLayout)
        } else if (selected.parent.parent == findViewById<View>(R.id.pastelScrollView)) {
            defaultSelector.visibility = View.INVISIBLE
            pastelSelector.visibility = View.VISIBLE
            neonSelector.visibility = View.INVISIBLE
            funSelector.visibility = View.INVISIBLE

            constraintSet.clone(pastelConstraintLayout)
            constraintSet.connect(R.id.pastelSelector, ConstraintSet.TOP, selected.id, ConstraintSet.TOP, 0)
            constraintSet.connect(R.id.pastelSelector, ConstraintSet.BOTTOM, selected.id, ConstraintSet.BOTTOM, 0)
            constraintSet.connect(R.id.pastelSelector, ConstraintSet.START, selected.id, ConstraintSet.START, 0)
            constraintSet.connect(R.id.pastelSelector, ConstraintSet.END, selected.id, ConstraintSet.END, 0)
            constraintSet.applyTo(pastelConstraintLayout)
        } else if (selected.parent.parent == findViewById<View>(R.id.neonScrollView)) {
            defaultSelector.visibility = View.INVISIBLE
            pastelSelector.visibility = View.INVISIBLE
            neonSelector.visibility = View.VISIBLE
            funSelector.visibility = View.INVISIBLE

            constraintSet.clone(neonConstraintLayout)
            constraintSet.connect(R.id.neonSelector, ConstraintSet.TOP, selected.id, ConstraintSet.TOP, 0)
            constraintSet.connect(R.id.neonSelector, ConstraintSet.BOTTOM, selected.id, ConstraintSet.BOTTOM, 0)
            constraintSet.connect(R.id.neonSelector, ConstraintSet.START, selected.id, ConstraintSet.START, 0)
            constraintSet.connect(R.id.neonSelector, ConstraintSet.END, selected.id, ConstraintSet.END, 0)
            constraintSet.applyTo(neonConstraintLayout)
        } else if (selected.parent.parent == findViewById<View>(R.id.funScrollView)) {
            defaultSelector.visibility = View.INVISIBLE
            pastelSelector.visibility = View.INVISIBLE
            neonSelector.visibility = View.INVISIBLE
            funSelector.visibility = View.VISIBLE

            constraintSet.clone(funConstraintLayout)
            constraintSet.connect(R.id.funSelector, ConstraintSet.TOP, selected.id, ConstraintSet.TOP, 0)
            constraintSet.connect(R.id.funSelector, ConstraintSet.BOTTOM, selected.id, ConstraintSet.BOTTOM, 0)
            constraintSet.connect(R.id.funSelector, ConstraintSet.START, selected.id, ConstraintSet.START, 0)
            constraintSet.connect(R.id.funSelector, ConstraintSet.END, selected.id, ConstraintSet.END, 0)
            // applyTo replaces this row's constraints, so the selector moves over the new button
            // on the next layout pass.
            constraintSet.applyTo(funConstraintLayout)
        }
    }
}

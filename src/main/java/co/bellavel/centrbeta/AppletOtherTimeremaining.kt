/*
 * Turns time already spent and a completion percentage from the slider into an estimate of the
 * time still left. Each field's watcher stores its value in a local total captured by all the
 * listeners. Hours above 23 are carried into days, and minutes above 59 into hours, by rewriting
 * the fields. Each watcher then calls calculate with all three totals and the slider value. The
 * slider listener recalculates with the new percentage, and calculate scales the spent minutes by
 * 100 over the percentage and formats the difference.
 */
package co.bellavel.centrbeta

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.google.android.material.slider.Slider

/**
 * Estimates remaining time from time already spent and a completion percentage on the slider; the
 * three inputs are days, hours and minutes spent.
 */
class AppletOtherTimeremaining: AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        // Called before super.onCreate and setContentView, so whatever it sets on the activity is
        // in place before the layout is inflated.
        theme(this)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.applet_other_timeremaining)

        val slider = findViewById<Slider>(R.id.slider)
        val daysInput = findViewById<EditText>(R.id.days)
        val hoursInput = findViewById<EditText>(R.id.hours)
        val minutesInput = findViewById<EditText>(R.id.minutes)
        val outputText = findViewById<TextView>(R.id.outputText)

        // Shared by all four listeners, so a change in one field is seen by every later
        // recalculation; each stays 0 until its field holds text.
        var timeDoneDays = 0
        var timeDoneHours = 0
        var timeDoneMinutes = 0

        // Days

        daysInput.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                if (s.toString().isNotEmpty()) {
                    timeDoneDays = s.toString().toInt()

                    calculate(timeDoneDays, timeDoneHours, timeDoneMinutes, slider.value.toInt())
                }
                else {
                    // An emptied field counts as zero rather than keeping its last value.
                    timeDoneDays = 0
                }

                calculate(timeDoneDays, timeDoneHours, timeDoneMinutes, slider.value.toInt())
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) { }
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) { }
        })

        // Hours

        hoursInput.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                if (s.toString().isNotEmpty()) {
                    timeDoneHours = s.toString().toInt()

                    // For example, typing 30 adds 1 to the days and leaves 6 hours. Writing the
                    // fields back runs the watchers again, and the rewritten value is below 24, so
                    // this branch does not repeat.
                    if (timeDoneHours > 23) {
                        timeDoneDays += timeDoneHours / 24
                        timeDoneHours %= 24

                        hoursInput.setText(timeDoneHours.toString())
                        daysInput.setText(timeDoneDays.toString())
                    }

                    calculate(timeDoneDays, timeDoneHours, timeDoneMinutes, slider.value.toInt())
                }
                else {
                    timeDoneHours = 0
                }

                calculate(timeDoneDays, timeDoneHours, timeDoneMinutes, slider.value.toInt())
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) { }
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) { }
        })

        // Minutes

        minutesInput.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                if (s.toString().isNotEmpty()) {
                    timeDoneMinutes = s.toString().toInt()

                    // The same carry applies: 135 minutes adds 2 hours and leaves 15. Rewriting
                    // the hours field runs its watcher, which in turn carries into days if the new
                    // hours total exceeds 23.
                    if (timeDoneMinutes > 59) {
                        timeDoneHours += timeDoneMinutes / 60
                        timeDoneMinutes %= 60

                        minutesInput.setText(timeDoneMinutes.toString())
                        hoursInput.setText(timeDoneHours.toString())
                    }

                    calculate(timeDoneDays, timeDoneHours, timeDoneMinutes, slider.value.toInt())
                }
                else {
                    timeDoneMinutes = 0
                }

                calculate(timeDoneDays, timeDoneHours, timeDoneMinutes, slider.value.toInt())
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) { }
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) { }
        })

        slider.addOnChangeListener { _, value, _ ->
            if (value != 100F) {
                calculate(timeDoneDays, timeDoneHours, timeDoneMinutes, value.toInt())
            }
            else {
                outputText.text = getString(R.string.misc_done)
            }
        }
    }

    /**
     * Looks up the output view itself, so any listener can call it with just the four numbers.
     */
    fun calculate(timeDoneDays: Int, timeDoneHours: Int, timeDoneMinutes: Int, completionPercentage: Int) {
        val outputText = findViewById<TextView>(R.id.outputText)

        val timeDoneInMinutes = ((timeDoneDays * 24) * 60) + (timeDoneHours * 60) + timeDoneMinutes
        // Projected total time is done*100/percent, with integer division truncating; for example,
        // 120 minutes at 25% gives 480 - 120 = 360 minutes left. A percentage of 0 divides by 1,
        // and that result is replaced by the instructions below.
        val timeRemainingInMinutes: Int = ((timeDoneInMinutes * 100) / (if (completionPercentage == 0) 1 else completionPercentage)) - timeDoneInMinutes
        var timeRemainingToDisplay = ""
        var timeRemainingDays = timeRemainingInMinutes / 1440
        var timeRemainingHours = (timeRemainingInMinutes % 1440) / 60
        var timeRemainingMinutes = (timeRemainingInMinutes % 1440) % 60

        // Shows the widest unit present, each part padded to two digits: 360 minutes falls in
        // 60..1439 and shows "06h 00m", while 1500 shows "01d 01h 00m".
        if (timeRemainingInMinutes >= 1440) {
            timeRemainingToDisplay = "${timeRemainingDays.toString().padStart(2, '0')}d ${timeRemainingHours.toString().padStart(2, '0')}h ${timeRemainingMinutes.toString().padStart(2, '0')}m"
        }
        else if (timeRemainingInMinutes in 60..1439) {
            timeRemainingToDisplay = "${timeRemainingHours.toString().padStart(2, '0')}h ${timeRemainingMinutes.toString().padStart(2, '0')}m"
        }
        else {
            timeRemainingToDisplay = "${timeRemainingMinutes.toString().padStart(2, '0')}m"
        }

        outputText.text = if (completionPercentage == 0) getString(R.string.instructions_timeRemaining_dragSlider) else timeRemainingToDisplay
    }
}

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
 * three inputs are days, hours and minutes spent, though the days field is held as
 * percentageInput.
 */
class AppletOtherTimeremaining: AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        theme(this)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.applet_other_timeremaining)

        val slider = findViewById<Slider>(R.id.slider)
        val percentageInput = findViewById<EditText>(R.id.days)
        val timeDoneInput = findViewById<EditText>(R.id.hours)
        val timeDoneInputMinutes = findViewById<EditText>(R.id.minutes)
        val outputText = findViewById<TextView>(R.id.outputText)

        var timeDoneDays = 0
        var timeDoneHours = 0
        var timeDoneMinutes = 0

        // Days

        percentageInput.addTextChangedListener(object : TextWatcher {
            // An empty field counts as zero so clearing it still refreshes the output; calculate
            // runs twice when the field is non-empty.
            override fun afterTextChanged(editableToDo: Editable?) {
                if (editableToDo.toString().isNotEmpty()) {
                    timeDoneDays = editableToDo.toString().toInt()

                    calculate(timeDoneDays, timeDoneHours, timeDoneMinutes, slider.value.toInt())
                }
                else {
                    timeDoneDays = 0
                }

                calculate(timeDoneDays, timeDoneHours, timeDoneMinutes, slider.value.toInt())
            }

            override fun beforeTextChanged(textToDo: CharSequence?, startToDo: Int, countToDo: Int, afterToDo: Int) { }
            override fun onTextChanged(textToDo: CharSequence?, startToDo: Int, beforeToDo: Int, countToDo: Int) { }
        })

        // Hours

        timeDoneInput.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(editableToDo: Editable?) {
                if (editableToDo.toString().isNotEmpty()) {
                    timeDoneHours = editableToDo.toString().toInt()

                    // Hours above 23 carry into days, e.g. 50 hours becomes 2 days and 2 hours;
                    // setText then re-enters these watchers, which see values already in range.
                    if (timeDoneHours > 23) {
                        timeDoneDays += timeDoneHours / 24
                        timeDoneHours %= 24

                        timeDoneInput.setText(timeDoneHours.toString())
                        percentageInput.setText(timeDoneDays.toString())
                    }

                    calculate(timeDoneDays, timeDoneHours, timeDoneMinutes, slider.value.toInt())
                }
                else {
                    timeDoneHours = 0
                }

                calculate(timeDoneDays, timeDoneHours, timeDoneMinutes, slider.value.toInt())
            }

            override fun beforeTextChanged(textToDo: CharSequence?, startToDo: Int, countToDo: Int, afterToDo: Int) { }
            override fun onTextChanged(textToDo: CharSequence?, startToDo: Int, beforeToDo: Int, countToDo: Int) { }
        })

        // Minutes

        timeDoneInputMinutes.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(editableToDo: Editable?) {
                if (editableToDo.toString().isNotEmpty()) {
                    timeDoneMinutes = editableToDo.toString().toInt()

                    // Minutes above 59 carry into hours, e.g. 135 becomes 2 hours and 15 minutes;
                    // writing the hours field can in turn carry into days.
                    if (timeDoneMinutes > 59) {
                        timeDoneHours += timeDoneMinutes / 60
                        timeDoneMinutes %= 60

                        timeDoneInputMinutes.setText(timeDoneMinutes.toString())
                        timeDoneInput.setText(timeDoneHours.toString())
                    }

                    calculate(timeDoneDays, timeDoneHours, timeDoneMinutes, slider.value.toInt())
                }
                else {
                    timeDoneMinutes = 0
                }

                calculate(timeDoneDays, timeDoneHours, timeDoneMinutes, slider.value.toInt())
            }

            override fun beforeTextChanged(textToDo: CharSequence?, startToDo: Int, countToDo: Int, afterToDo: Int) { }
            override fun onTextChanged(textToDo: CharSequence?, startToDo: Int, beforeToDo: Int, countToDo: Int) { }
        })

        // At exactly 100 percent nothing remains, so a fixed message replaces the calculation.
        slider.addOnChangeListener { _, value, _ ->
            if (value != 100F) {
                calculate(timeDoneDays, timeDoneHours, timeDoneMinutes, value.toInt())
            }
            else {
                outputText.text = getString(R.string.misc_done)
            }
        }
    }

    fun calculate(totalTimeDays: Int, totalTimeHours: Int, totalTimeMinutes: Int, completionPercentage: Int) {
        val outputText = findViewById<TextView>(R.id.outputText)

        val entireTimeInMinutes = ((totalTimeDays * 24) * 60) + (totalTimeHours * 60) + totalTimeMinutes
        // Total time is spent * 100 / percent, minus what is spent. With 60 minutes at 25 percent:
        // 6000 / 25 - 60 = 180. Integer division truncates, and zero is replaced by 1 only to
        // avoid dividing by zero.
        val timeRemainingInMinutes: Int = ((entireTimeInMinutes * 100) / (if (completionPercentage == 0) 1 else completionPercentage)) - entireTimeInMinutes
        var timeRemainingToDisplay = ""
        var timeRemainingDays = timeRemainingInMinutes / 1440
        var timeRemainingHours = (timeRemainingInMinutes % 1440) / 60
        var timeRemainingMinutes = (timeRemainingInMinutes % 1440) % 60

        // Days are shown only from one full day, hours only from 60 minutes, and each shown field
        // is padded to two digits.
        if (timeRemainingInMinutes >= 1440) {
            timeRemainingToDisplay = "${timeRemainingDays.toString().padStart(2, '0')}d ${timeRemainingHours.toString().padStart(2, '0')}h ${timeRemainingMinutes.toString().padStart(2, '0')}m"
        }
        else if (timeRemainingInMinutes in 60..1439) {
            timeRemainingToDisplay = "${timeRemainingHours.toString().padStart(2, '0')}h ${timeRemainingMinutes.toString().padStart(2, '0')}m"
        }
        else {
            timeRemainingToDisplay = "${timeRemainingMinutes.toString().padStart(2, '0')}m"
        }

        // At 0 percent the computed figure is meaningless, so the drag instruction is shown
        // instead.
        outputText.text = if (completionPercentage == 0) getString(R.string.instructions_timeRemaining_dragSlider) else timeRemainingToDisplay
    }
}

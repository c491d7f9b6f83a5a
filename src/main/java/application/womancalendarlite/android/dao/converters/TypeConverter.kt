/*
 * Maps field by field between the StateForDay model and the Room Day entity in both directions.
 * Converter calls toDay when building entities and toStateForDay when rebuilding its date-keyed
 * map.
 */
package application.womancalendarlite.android.dao.converters

import application.womancalendarlite.android.dao.repository.room.Day
import application.WomanCalendarLite.support.parameters.StateForDay
import java.util.TreeMap

/**
 * The arguments are positional, so their order must match Day's constructor; the date becomes the
 * entity key, and the note builder is stored as plain text.
 */
fun StateForDay.toDay(date: Int): Day {
    return Day(
        date,
        note.toString(),
        isNoteSet,
        height,
        heightOldState,
        isSetHeight,
        weight,
        weightOldState,
        isSetWeight,
        temperature,
        temperatureOldState,
        isSetTemperature,
        sex,
        menstruation,
        ovulation,
        mucus,
        moods,
        pills,
        symptoms
    )
}

fun Day.toStateForDay(): StateForDay {
    return StateForDay().apply {
        // A fresh builder is made so edits to the returned state do not reach the entity's note.
        note = StringBuilder(this@toStateForDay.note)
        isNoteSet = this@toStateForDay.noteSet
        height = this@toStateForDay.height
        heightOldState = this@toStateForDay.heightOldState
        isSetHeight = this@toStateForDay.isSetHeight
        weight = this@toStateForDay.weight
        weightOldState = this@toStateForDay.weightOldState
        isSetWeight = this@toStateForDay.isSetWeight
        temperature = this@toStateForDay.temperature
        isSetTemperature = this@toStateForDay.isSetTemperature
        temperatureOldState = this@toStateForDay.temperatureOldState
        sex = this@toStateForDay.sex
        menstruation = this@toStateForDay.menstruation
        ovulation = this@toStateForDay.ovulation
        mucus = this@toStateForDay.mucus
        // New lists are made so the returned state does not share mutable collections with the
        // entity; the symptoms are copied into a TreeMap, which keeps them ordered by key.
        moods = ArrayList(this@toStateForDay.moods)
        pills = ArrayList(this@toStateForDay.pills)
        symptoms = TreeMap(this@toStateForDay.symptoms)
    }
}

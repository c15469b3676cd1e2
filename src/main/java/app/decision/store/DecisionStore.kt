/*
 * Stores two lists in preferences as Gson JSON: plain decision strings and historical
 * DecisionRecord entries. Each getter returns an empty collection when the stored string is null
 * or empty. Each saver writes an empty string for empty input, so both sides treat emptiness the
 * same way. addHistoricalDecision reads the whole list, appends to it and writes it back.
 */
package app.decision.store

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

import app.core.helper.PrefsUtil
import app.model.NotebookStore
import app.calendar.model.schedule.bean.DecisionRecord

/**
 * Holds no cached copy, so each call reads or writes preferences directly.
 */
object DecisionStore {
    @JvmStatic
    fun getDecisions(): Array<String> {
        val json = PrefsUtil.getString("xwtq_decision")
        if (json.isNullOrEmpty()) {
            return arrayOf()
        }
        val type = object : TypeToken<Array<String>>() {}.type
        // Malformed stored JSON makes Gson throw here instead of returning an empty array.
        return Gson().fromJson<Array<String>>(json, type)
    }

    @JvmStatic
    fun getHistoricalDecisions(): ArrayList<DecisionRecord> {
        val json = PrefsUtil.getString("xwtq_historical_decisions")
        if (json.isNullOrEmpty()) {
            return arrayListOf()
        }
        val type = object : TypeToken<List<DecisionRecord>>() {}.type
        return Gson().fromJson(json, type)
    }

    fun saveHistoricalDecisions(decisions: List<DecisionRecord>){
        if (decisions.isEmpty()) {
            PrefsUtil.putString( "xwtq_historical_decisions", "")
        } else {
            PrefsUtil.putString("xwtq_historical_decisions", Gson().toJson(decisions))
        }
    }

    fun saveDecisions(decisions: Array<String>) {
        if (decisions.isEmpty()) {
            PrefsUtil.putString("xwtq_decision", "")
        } else {
            PrefsUtil.putString( "xwtq_decision", Gson().toJson(decisions))
        }
    }

    fun currentRecord():DecisionRecord{
        // currentTime must return at least seven elements (index 6 the second), or this call
        // throws. The first three fields are left blank.
        val arr = NotebookStore.currentTime()
        // index 4 is not used
        return DecisionRecord("","","",arr[0],arr[1],arr[2],arr[3],arr[5],arr[6])
    }

    /**
     * The new record goes at the end, so stored order follows insertion, and duplicates are kept.
     */
    fun addHistoricalDecision(decision:DecisionRecord){
        val decisions = getHistoricalDecisions()
        decisions.add(decision)
        saveHistoricalDecisions(decisions)
    }
}

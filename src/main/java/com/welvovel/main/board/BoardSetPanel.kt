/*
 * Builds the board's settings panel from view_board_set: two eight-swatch colour lists and three
 * seek bars. Each change is saved to SettingsStore before the single OnActionListener hears of it.
 * The seek bars start from the stored values, so the panel opens showing the current settings. The
 * close button and the AI box only notify the listener; nothing here stores the AI choice.
 */
package com.welvovel.main.board

import android.content.Context
import android.view.LayoutInflater
import android.widget.CheckBox
import android.widget.FrameLayout
import android.widget.SeekBar
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.welvovel.base.store.SettingsStore
import com.welvovel.main.R

/**
 * The board's settings: text and background colour (palette indexes of AppConfig.getColor), text
 * size, reading-line height and speed, each stored in SettingsStore before the listener is told,
 * and the AI switch.
 */
class BoardSetPanel(context: Context) : FrameLayout(context) {

    interface OnActionListener {
        fun onAI(ai: Boolean)
        fun onClose()
        fun onTextColor(color: Int)
        fun onBgColor(color: Int)
        fun onTextSize(size: Int)
        fun onTextHeight(size: Int)
        fun onTextSpeed(size: Int)
    }

    /**
     * Null until setListener is called. Changes made before then are still saved but reach no one.
     */
    private var mListener: OnActionListener? = null

    fun setListener(listener: OnActionListener) {
        mListener = listener
    }

    init {
        LayoutInflater.from(context).inflate(R.layout.view_board_set, this)
        findViewById<TextView>(R.id.tv_set_close).setOnClickListener { mListener?.onClose() }
        findViewById<CheckBox>(R.id.cb_ai).setOnCheckedChangeListener { _, checked -> mListener?.onAI(checked) }
        colorList(R.id.rv_text_color) {
            SettingsStore.webTextColor = it
            mListener?.onTextColor(it)
        }
        colorList(R.id.rv_bg_color) {
            SettingsStore.webTextBgColor = it
            mListener?.onBgColor(it)
        }
        seekBar(R.id.seek_text_size, R.id.tv_text_size, SettingsStore.webTextZoom) {
            SettingsStore.webTextZoom = it
            mListener?.onTextSize(it)
        }
        seekBar(R.id.seek_text_height, R.id.tv_text_height, SettingsStore.webTextHeight) {
            SettingsStore.webTextHeight = it
            mListener?.onTextHeight(it)
        }
        seekBar(R.id.seek_text_speed, R.id.tv_text_speed, SettingsStore.webTextSpeed) {
            SettingsStore.webTextSpeed = it
            mListener?.onTextSpeed(it)
        }
    }

    private fun colorList(id: Int, onPick: (Int) -> Unit) {
        val adapter = BoardAdapter()
        // Items are palette indexes 0..7, and the click position itself is what gets stored and
        // reported, so tapping position 3 saves colour 3.
        adapter.setNewData((0..7).toList())
        adapter.setOnItemClickListener { _, _, position -> onPick(position) }
        findViewById<RecyclerView>(id).apply {
            layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
            this.adapter = adapter
        }
    }

    private fun seekBar(id: Int, labelId: Int, value: Int, onChange: (Int) -> Unit) {
        val label = findViewById<TextView>(labelId)
        label.text = value.toString()
        findViewById<SeekBar>(id).apply {
            // Progress is set before the listener is attached, so the initial value is not echoed
            // back into SettingsStore or the listener.
            progress = value
            setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
                override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                    label.text = progress.toString()
                    // Runs for user drags and programmatic changes alike, since fromUser is
                    // ignored. It runs on every step of a drag, so each intermediate value is
                    // stored.
                    onChange(progress)
                }

                override fun onStartTrackingTouch(seekBar: SeekBar) {}

                override fun onStopTrackingTouch(seekBar: SeekBar) {}
            })
        }
    }
}

/*
 * Fills each item_wifi row from a Wi-Fi ScanResult: the SSID as text, a signal icon chosen from
 * its level, and a lock icon chosen from its capabilities string.
 */
package com.branezo.settings.adapter

import android.net.wifi.ScanResult
import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.branezo.settings.R
import com.branezo.settings.util.Utils

class WifiListAdapter(data: ArrayList<ScanResult>)
    : BaseQuickAdapter<ScanResult, BaseViewHolder>(R.layout.item_wifi, data) {
    override fun convert(holder: BaseViewHolder, item: ScanResult) {
        holder.setText(R.id.tv_wifi_name, item.SSID)
        Utils.setWifiSignalIcon(item.level, holder.getView<ImageView>(R.id.iv_signal))
        Utils.setWifiLockStatus(item.capabilities, holder.getView<ImageView>(R.id.iv_lock))
    }
}

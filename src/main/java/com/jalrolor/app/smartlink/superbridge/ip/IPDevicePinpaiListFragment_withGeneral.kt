/*
 * Lists brands for the 2.4G module, sending details of the current iCLICK remote with the brand
 * query, then opens the IP model list. requestDeviceList runs the query by the category's protocol
 * type, and openNextStep hands StudyController's selected record to IPDeviceModelListFragment.
 */
package com.jalrolor.app.smartlink.superbridge.ip

import app.device.command.DeviceControllerObject
import app.device2.ProductApi
import study.StudyController
import app.util.ApiResponse
import com.jalrolor.app.smartlink.iclick.choose.iclickdevice.iCLICKChooseDevicePinpaiListFragment_withGeneral
import iclick.remote.ICLickRemoteHelper

/**
 * 2.4G模块品牌列表：查询品牌时附带当前 iCLICK 信息，下一步跳转到 IP 型号列表。
 */
class IPDevicePinpaiListFragment_withGeneral : iCLICKChooseDevicePinpaiListFragment_withGeneral() {
    override fun openNextStep() {
        // Uses the record stored in StudyController, so the selected brand must already be saved
        // there when this runs.
        IPDeviceModelListFragment.launch(requireContext(), StudyController.getInstance().selectedRecord)
    }

    override fun requestDeviceList(): ApiResponse {

        //iCLICK信息
        val queryParam = HashMap<String, String>()
        val remote: DeviceControllerObject? = ICLickRemoteHelper.currentRemote
        // With no current remote, the query goes out with an empty parameter map.
        if (remote != null) {
            queryParam.put("iclick_mac", remote.mac)
            queryParam.put(
                "template_id",
                ICLickRemoteHelper.getRemoteCategory(remote).toString()
            )
            val remoteInfo = ICLickRemoteHelper.parseRemoteInfo(remote)
            queryParam.put("iCLICK_Type", remoteInfo.model)
        }

        return ProductApi.queryBrandsByProtocol(categoryObject.protocolType, queryParam, null)
    }
}

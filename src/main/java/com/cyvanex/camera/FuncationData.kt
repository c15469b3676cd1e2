package com.cyvanex.camera

/**
 * 获取功能列表
 * @param isagin 为0时加载所有功能，否则按界面类型加载
 * @param contentType 界面类型
 */
fun CameraViewModel.getFuncationData(isagin: Int, contentType: Int) {
    val funcationList = mutableListOf<String>()
    // Zero adds all three entries; any other value adds at most one, chosen by contentType.
    if (isagin==0){
       funcationList.add("文件扫描")
        funcationList.add("")
       funcationList.add("文字识别")
    }else{
        // A contentType outside 0–2 publishes an empty list.
        when(contentType) {
            0 -> {
                funcationList.add("文件扫描")
            }
            1 -> {
                funcationList.add("")
            }
            2 -> {
                funcationList.add("文字识别")
            }
        }
    }
    this.funcationList.value = funcationList
}

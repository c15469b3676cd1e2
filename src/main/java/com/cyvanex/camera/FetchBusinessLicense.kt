package com.cyvanex.camera

import com.app.userprofile.BusinessLicenseResponse
import com.app.userprofile.result.Result2

/**
 * 识别营业执照
 * @param access_token 访问令牌
 * @param body 请求参数
 */
suspend  fun CameraViewModel.businessLicense(access_token :String, body : HashMap<String,String> ): Result2<BusinessLicenseResponse> {
    // Returns the repository's Result2 unchanged, with no extra error handling here.
    return cameraRepository.getBusinessLicense(access_token,body)
}
